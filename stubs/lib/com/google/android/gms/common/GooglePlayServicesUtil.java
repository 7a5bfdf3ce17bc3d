/*
 * Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesUtil (a device
 * service that can't be had here): the services always count as available.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    /**
     * The stand-in's services are always there.
     */
    public static int isGooglePlayServicesAvailable(Context context) {
        // Always SUCCESS here, where the real check can report missing or outdated services.
        return ConnectionResult.SUCCESS;
    }

    /**
     * Nothing can be installed or updated through the stand-in, so no error is recoverable.
     */
    public static boolean isUserRecoverableError(int errorCode) {
        return false;
    }

    /**
     * A plain dialog naming the error; requestCode is unused because the dialog starts nothing.
     */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services are not available (error " + errorCode + ").")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
