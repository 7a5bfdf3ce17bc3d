/*
 * Stand-in for Google Maps' com.google.android.gms.maps.model.MarkerOptions (the Maps SDK can't be
 * had here): keeps what a marker is built from.
 */
package com.google.android.gms.maps.model;

/**
 * Has no snippet, anchor or getIcon, all of which the SDK's MarkerOptions offers.
 */
public final class MarkerOptions {

    private LatLng mPosition;
    private String mTitle;
    private BitmapDescriptor mIcon;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions title(String title) {
        mTitle = title;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        mIcon = icon;
        return this;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }
}
