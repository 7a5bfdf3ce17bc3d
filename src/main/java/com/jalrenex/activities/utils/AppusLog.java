/*
 * Thin static wrappers over android.util.Log at the debug, error and info levels, each passing the
 * message through String.valueOf before it reaches Log.
 */
package com.jalrenex.activities.utils;

import android.util.Log;

/**
 * The app's log calls. Same signatures as android.util.Log, but a null message is logged as
 * "null" instead of throwing (callers pass e.getMessage(), which may be null).
 */
public class AppusLog {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
