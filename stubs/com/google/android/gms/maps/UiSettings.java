// Stand-in for the Play Services map UiSettings, part of a map renderer: a plain stand-in.
package com.google.android.gms.maps;

public final class UiSettings {
    UiSettings() {
    }

    public void a() {
    }
}
