/*
 * Stand-in for the Parse SDK's com.parse.Parse (its push server can't be had here): there is no
 * server to connect to, so initializing sets nothing up.
 */
package com.parse;

import android.content.Context;

public class Parse {

    private Parse() {
    }

    public static void initialize(Context context, String applicationId, String clientKey) {
    }
}
