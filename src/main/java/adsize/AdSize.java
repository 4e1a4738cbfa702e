/*
 * Wraps a Google Mobile Ads AdSize in an immutable value type, with a fixed set of preset
 * dimensions and a public constructor for any SDK size. Width, height, equality, hash and text all
 * delegate to the wrapped object, so two wrappers are equal exactly when their SDK sizes are
 * equal.
 */
package adsize;

@Deprecated
public final class AdSize {
    /**
     * Unlike the other presets, which pass width then height in pixels (BANNER is 320 wide and 50
     * high), this one passes -1 and -2 to the SDK constructor.
     */
    public static final AdSize FULL_WIDTH_AUTO = new AdSize(-1, -2);
    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);
    public static final AdSize FULL_BANNER = new AdSize(468, 60);
    public static final AdSize LEADERBOARD = new AdSize(728, 90);
    public static final AdSize WIDE_SKYSCRAPER = new AdSize(160, 600);
    private final com.google.android.gms.ads.AdSize adSize;

    private AdSize(int width, int height) {
        this(new com.google.android.gms.ads.AdSize(width, height));
    }

    public AdSize(com.google.android.gms.ads.AdSize size) {
        this.adSize = size;
    }

    public final int getHeight() {
        return this.adSize.getHeight();
    }

    public final int getWidth() {
        return this.adSize.getWidth();
    }

    /**
     * Null or any object that is not this AdSize type yields false; hashCode uses the same wrapped
     * object, so equal wrappers always have equal hashes.
     */
    public final boolean equals(Object other) {
        boolean result;
        if (other instanceof AdSize) {
            AdSize otherSize = (AdSize)other;
            result = this.adSize.equals(otherSize.adSize);
        } else {
            result = false;
        }

        return result;
    }

    public final int hashCode() {
        return this.adSize.hashCode();
    }

    public final String toString() {
        return this.adSize.toString();
    }
}
