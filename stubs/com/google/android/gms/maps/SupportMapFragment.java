// Stand-in for the Play Services SupportMapFragment, a map renderer; nothing is drawn: an empty view and a map that keeps nothing.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    /** The map. */
    public final GoogleMap getMap() {
        // This is never null here, unlike Play Services, whose getMap can give null before the map
        // is ready.
        return map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }
}
