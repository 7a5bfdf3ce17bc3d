/*
 * Stand-in for Google Maps' com.google.android.gms.maps.MapFragment (the Maps SDK and its renderer
 * can't be had here): a fragment showing a flat map-coloured view, holding one GoogleMap.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {

    private static final int MAP_BACKGROUND = 0xFFE5E3DF;

    private final GoogleMap mMap = new GoogleMap();

    public MapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(getActivity());
        view.setBackgroundColor(MAP_BACKGROUND);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMap.onMapViewClick();
            }
        });
        return view;
    }

    /** The same map for the fragment's whole life. */
    public GoogleMap getMap() {
        // Never null, even before onCreateView has run, whereas the Maps SDK's getMap can return
        // null until the map is ready.
        return mMap;
    }
}
