/*
 * Stand-in for Google Maps' com.google.android.gms.maps.model.BitmapDescriptor (the Maps SDK can't
 * be had here): an opaque marker image.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
