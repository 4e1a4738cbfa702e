// Stand-in for the Play Services GoogleMap, a map renderer: a plain stand-in that draws nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Every method body here is empty, unlike Play Services, where the map draws markers and moves its
 * camera.
 */
public final class GoogleMap {
    private final UiSettings uiSettings = new UiSettings();

    GoogleMap() {
    }

    /** Clears the map. */
    public void clear() {
    }

    public void c() {
    }

    /** Sets whether the my-location layer shows. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    /** Adds a marker. */
    public void addMarker(MarkerOptions options) {
    }

    /** Moves the camera. */
    public void moveCamera(CameraUpdate update) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }
}
