/*
 * Stand-in for Google Maps' com.google.android.gms.maps.UiSettings (the Maps SDK can't be had here):
 * keeps the setting; the stand-in map shows no controls.
 */
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean mZoomControlsEnabled = true;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        mZoomControlsEnabled = enabled;
    }
}
