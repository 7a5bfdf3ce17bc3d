/*
 * Stand-in for Google Maps' com.google.android.gms.maps.model.Marker (the Maps SDK can't be had
 * here): a marker placed on the stand-in GoogleMap.
 */
package com.google.android.gms.maps.model;

/**
 * Lacks the SDK's remove, setPosition and showInfoWindow.
 */
public final class Marker {

    private final String mId;
    private final LatLng mPosition;
    private final String mTitle;

    /**
     * Made by GoogleMap.addMarker, which hands out the ids.
     */
    public Marker(String id, MarkerOptions options) {
        mId = id;
        mPosition = options.getPosition();
        mTitle = options.getTitle();
    }

    /** Unique among the markers of one map and stable for the marker's life. */
    public String getId() {
        return mId;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }
}
