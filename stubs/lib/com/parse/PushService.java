/*
 * Stand-in for the Parse SDK's com.parse.PushService (its push server can't be had here): keeps the
 * activity a push notification opens.
 */
package com.parse;

import android.app.Activity;
import android.content.Context;

public class PushService {

    private static Class<? extends Activity> sDefaultPushCallback;

    private PushService() {
    }

    public static void setDefaultPushCallback(Context context, Class<? extends Activity> cls) {
        sDefaultPushCallback = cls;
    }

    static Class<? extends Activity> getDefaultPushCallback() {
        return sDefaultPushCallback;
    }
}
