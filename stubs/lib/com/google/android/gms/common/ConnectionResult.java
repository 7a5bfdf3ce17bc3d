/*
 * Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult (a device
 * service that can't be had here): the SUCCESS code only.
 */
package com.google.android.gms.common;

/**
 * Defines no error codes such as SERVICE_MISSING.
 */
public class ConnectionResult {

    /** The services are present and usable. */
    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
