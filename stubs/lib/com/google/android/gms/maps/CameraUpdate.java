/*
 * Stand-in for Google Maps' com.google.android.gms.maps.CameraUpdate (the Maps SDK can't be had
 * here): the camera position a move goes to.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    final CameraPosition mPosition;

    CameraUpdate(CameraPosition position) {
        mPosition = position;
    }
}
