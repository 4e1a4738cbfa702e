// Stand-in for the Play Services GoogleMap (obfuscated name c_2), a map renderer: a plain stand-in that draws nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.MarkerOptions;

public final class c_2 {
    private final UiSettings uiSettings = new UiSettings();

    c_2() {
    }

    /** Clears the map. */
    public void b() {
    }

    public void c() {
    }

    /** Sets whether the my-location layer shows. */
    public void a(boolean enabled) {
    }

    /** Adds a marker. */
    public void a(MarkerOptions options) {
    }

    /** Moves the camera. */
    public void a(a_2 update) {
    }

    public UiSettings d() {
        return uiSettings;
    }
}
