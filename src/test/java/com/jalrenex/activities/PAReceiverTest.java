/*
 * Feeds the app's push receiver broadcasts like the ones Parse delivers, then checks the
 * notification it posts and the screen that notification opens. Two users are made, Ann sends Bob
 * pushes about two events through NetworkHelper, and the payloads recorded in ParsePush.SENT are
 * replayed on the device after Bob signs in. The test covers a push without an event, a push for
 * the tennis event, and a later push for the golf event that must open golf.
 */
package com.jalrenex.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.jalrenex.activities.event.EventDetailsActivity;
import com.jalrenex.activities.models.ActivityModel;
import com.jalrenex.activities.models.UserModel;
import com.jalrenex.activities.networking.NetworkHelper;
import com.jalrenex.activities.utils.PAUtils;
import com.parse.ParsePush;
import com.parse.ParsePushBroadcastReceiver;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PAReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void backend() {
        Network.backend();
    }

    private void receive(String payload) throws Exception {
        // setPackage limits the broadcast to this app, so only its own receivers get it.
        app.sendBroadcast(new Intent(ParsePushBroadcastReceiver.ACTION_PUSH_RECEIVE).setPackage(app.getPackageName())
                .putExtra(ParsePushBroadcastReceiver.KEY_PUSH_DATA, payload));
        // settle runs the receiver and any requests it queues before the test looks at
        // notifications.
        Network.settle(app);
    }

    @Test
    public void aPushAboutAnEventShowsANotificationThatOpensIt() throws Exception {
        UserModel bob = Network.user(app, "Bob", "Ray");
        // Ann is signed in last, so she creates the events and sends the pushes.
        Network.user(app, "Ann", "Lee");
        ActivityModel event = Network.event(app, "Tennis", "bayview-racquet-club-san-francisco");
        NetworkHelper.sendPushWithMessage("Who's in?", Collections.singleton(bob.getUserGuid()),
                PAUtils.getCurrentUserInfo(app), event, e -> { });
        // The last entry of SENT is the push just sent, and its data is kept as the payload to
        // replay.
        String payload = ParsePush.SENT.get(ParsePush.SENT.size() - 1).data.toString();
        ActivityModel golf = Network.event(app, "Golf", "bayview-racquet-club-san-francisco");
        NetworkHelper.sendPushWithMessage("Who's in?", Collections.singleton(bob.getUserGuid()),
                PAUtils.getCurrentUserInfo(app), golf, e -> { });
        String golfPayload = ParsePush.SENT.get(ParsePush.SENT.size() - 1).data.toString();
        // Switches the device to Bob, the recipient, before any push is received.
        Network.signIn(app, bob);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // A push that names no event shows nothing.
        receive("{\"alert\":\"Hello\",\"user_fname\":\"Ann\",\"user_lname\":\"Lee\"}");
        assertEquals(0, shadowOf(notifications).size());

        receive(payload);
        // getNotification takes a notification id, so the receiver posts the event push under id
        // 0.
        Notification shown = shadowOf(notifications).getNotification(0);
        assertEquals("Who's in? from Ann Lee", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        EventDetailsActivity details = Robolectric.buildActivity(EventDetailsActivity.class, open).setup().get();
        Network.settle(app);
        // The title is filled only after the screen's own request for the event returns, which is
        // why settle runs first.
        assertEquals("Tennis", details.getTitleTv().getText().toString());

        // The next push, about another event, opens that one.
        receive(golfPayload);
        // Id 0 again, now holding the golf notification, because the later push replaced the
        // earlier one.
        open = shadowOf(shadowOf(notifications).getNotification(0).contentIntent).getSavedIntent();
        details = Robolectric.buildActivity(EventDetailsActivity.class, open).setup().get();
        Network.settle(app);
        assertEquals("Golf", details.getTitleTv().getText().toString());
    }
}
