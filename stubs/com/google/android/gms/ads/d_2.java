// Stand-in for the Play Services ad size value (obfuscated name d_2): a width and a height.
package com.google.android.gms.ads;

public final class d_2 {
    private final int width;
    private final int height;

    public d_2(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int a() {
        return width;
    }

    public int b() {
        return height;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof d_2 && ((d_2) other).width == width && ((d_2) other).height == height;
    }

    @Override
    public int hashCode() {
        return width * 31 + height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
