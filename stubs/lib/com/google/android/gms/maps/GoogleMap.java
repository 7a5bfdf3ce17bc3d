/*
 * Stand-in for Google Maps' com.google.android.gms.maps.GoogleMap (the Maps SDK and its renderer
 * can't be had here): a plain map that keeps its markers, camera and listeners and draws nothing.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        /** Returns true when the click was consumed. */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    private final List<Marker> mMarkers = new ArrayList<>();
    private final UiSettings mUiSettings = new UiSettings();
    // Ids keep counting across clear(), so an id never names two markers.
    private int mNextMarkerId;
    private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), 0);
    private OnMapClickListener mOnMapClickListener;
    private OnMarkerClickListener mOnMarkerClickListener;
    private OnCameraChangeListener mOnCameraChangeListener;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        // Accepts options with no position set, where the Maps SDK throws
        // IllegalArgumentException.
        Marker marker = new Marker("m" + mNextMarkerId++, options);
        mMarkers.add(marker);
        return marker;
    }

    /** Removes all markers. */
    public void clear() {
        mMarkers.clear();
    }

    /**
     * Moves the camera at once, then reports the change as a real map does when its animation
     * ends.
     */
    public void animateCamera(CameraUpdate update) {
        mCameraPosition = update.mPosition;
        if (mOnCameraChangeListener != null) {
            mOnCameraChangeListener.onCameraChange(mCameraPosition);
        }
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mOnMapClickListener = listener;
    }

    /**
     * The listener is only kept: nothing here ever calls it, whereas the real map calls it when a
     * marker is tapped.
     */
    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mOnCameraChangeListener = listener;
    }

    /**
     * A tap on the map's view. The stand-in has no projection, so the tapped point is the camera
     * target.
     */
    void onMapViewClick() {
        if (mOnMapClickListener != null) {
            mOnMapClickListener.onMapClick(mCameraPosition.target);
        }
    }
}
