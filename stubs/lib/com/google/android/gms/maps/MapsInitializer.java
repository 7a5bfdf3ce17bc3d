/*
 * Stand-in for Google Maps' com.google.android.gms.maps.MapsInitializer (the Maps SDK can't be had
 * here). The stand-in map needs no setup.
 */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static void initialize(Context context) {
    }
}
