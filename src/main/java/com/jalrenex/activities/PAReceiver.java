/*
 * Turns a Parse push broadcast into a notification that opens the pushed event's details screen.
 * onReceive stores the notification manager and, only for push-receive actions, builds the base
 * notification through the superclass's getNotification. createNotification then reads the push
 * JSON for an event id, and getModel fetches the matching activity over the network.
 * setModelToIntent attaches that activity to a tap intent and posts the notification. The manager
 * field is set in onReceive and read later inside the asynchronous network callback, so onReceive
 * must have run first.
 */
package com.jalrenex.activities;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalrenex.activities.event.EventDetailsActivity;
import com.jalrenex.activities.models.ActivityModel;
import com.jalrenex.activities.networking.NetworkCallback;
import com.jalrenex.activities.networking.NetworkHelper;
import com.jalrenex.activities.utils.PAUtils;
import com.parse.ParsePushBroadcastReceiver;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PAReceiver extends ParsePushBroadcastReceiver {
    /**
     * Set on each onReceive and used later from the network callback in setModelToIntent.
     */
    private NotificationManager notificationManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Other actions, such as push opens, produce nothing here, because super.onReceive is
        // never called.
        if (intent.getAction().equals(ParsePushBroadcastReceiver.ACTION_PUSH_RECEIVE)){
            createNotification(intent, context, getNotification(context, intent));
        }
    }

    private void createNotification(Intent intent, final Context context, final Notification notificationFromReceive) {
        // Parse stores the push payload as a JSON string under this extra. A payload without
        // event_id throws JSONException, which is printed, and the push is then dropped.
        final String json = intent.getExtras().getString("com.parse.Data");
        if(!json.isEmpty()) {
            try {
                final JSONObject jsonObject = new JSONObject(json);
                String eventId = jsonObject.getString("event_id");
                getModel(context, eventId, jsonObject, notificationFromReceive);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void getModel(final Context context, final String eventId, final JSONObject object, final Notification notificationFromReceive) {
        NetworkHelper.getActivityByEventId(context, eventId, new NetworkCallback() {
            @Override
            public void successResponseReceived(JSONObject content) {
                JSONArray data = PAUtils.parseGetPushResponse(content);
                Gson g = new Gson();
                Type collectionType = new TypeToken<Collection<ActivityModel>>(){}.getType();
                Collection<ActivityModel> activities = g.fromJson(data.toString(), collectionType);
                // Only the first activity of the decoded list is used. A null or empty result
                // posts no notification.
                if(activities != null && !activities.isEmpty()) {
                    setModelToIntent(context, new ArrayList<>(activities).get(0), object, notificationFromReceive);
                }
            }

            // A failed lookup posts nothing, so that push never appears.
            @Override
            public void errorResponseReceived() {

            }
        });
    }

    private void setModelToIntent(Context context, ActivityModel event, JSONObject jsonObject, Notification notificationFromReceive) {
        // Auto-cancel removes the notification once it is tapped. Default sound is added on top of
        // whatever defaults the base notification already carries.
        notificationFromReceive.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationFromReceive.defaults |= Notification.DEFAULT_SOUND;
        Intent i = new Intent(context, EventDetailsActivity.class);
        i.putExtra("event", event);
        // Request code 0 with FLAG_UPDATE_CURRENT makes each new push overwrite the extras of the
        // earlier pending intent. Notify id 0 likewise replaces the previous notification, so only
        // the latest event is shown.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        try {
            // The title joins alert, first name and last name. For example, alert A with names F
            // and L gives "A from F L". The text line is left empty, and a missing key skips the
            // notification.
            notificationFromReceive.setLatestEventInfo(context, jsonObject.getString("alert") + " from " +
                    jsonObject.getString("user_fname") + " " + jsonObject.getString("user_lname"), "", pendingIntent);
            notificationManager.notify(0, notificationFromReceive);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
