/*
 * Stand-in for the Parse SDK's com.parse.ParsePushBroadcastReceiver (its push server can't be had
 * here): builds the notification for a received push.
 */
package com.parse;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class ParsePushBroadcastReceiver extends BroadcastReceiver {

    public static final String ACTION_PUSH_RECEIVE = "com.parse.push.intent.RECEIVE";
    /** The intent extra holding the push's JSON payload. */
    public static final String KEY_PUSH_DATA = "com.parse.Data";

    /** The base receiver does nothing; subclasses handle the pushes they want. */
    @Override
    public void onReceive(Context context, Intent intent) {
    }

    /**
     * A notification titled with the app's label, showing the payload's "alert" and opening the
     * default push callback activity, if one is set.
     */
    protected Notification getNotification(Context context, Intent intent) {
        String alert = "";
        try {
            alert = new JSONObject(intent.getStringExtra(KEY_PUSH_DATA)).optString("alert");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApplicationInfo info = context.getApplicationInfo();
        // Ignores any "title" in the payload, which the SDK's receiver shows in place of the app
        // label.
        Notification.Builder builder = new Notification.Builder(context)
                .setContentTitle(info.loadLabel(context.getPackageManager()))
                .setContentText(alert)
                .setSmallIcon(info.icon != 0 ? info.icon : android.R.drawable.sym_def_app_icon);
        if (PushService.getDefaultPushCallback() != null) {
            Intent open = new Intent(context, PushService.getDefaultPushCallback());
            builder.setContentIntent(PendingIntent.getActivity(context, 0, open, 0));
        }
        return builder.build();
    }
}
