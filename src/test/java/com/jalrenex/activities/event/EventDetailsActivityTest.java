/*
 * Exercises the event details screen under Robolectric: the chat thread and sending, the
 * attendance prompts sent from the action sheet and tabs, the queue of incoming notification
 * popups, and a layout case without an end date. Each test makes its users and event on the shared
 * backend, invites Bob where needed, and opens the screen with open(), which settles the
 * application before returning. Pushes are checked by reading ParsePush.SENT's size first and
 * looking only at entries added after it, since the static list also holds earlier pushes. Stored
 * rows are read straight from the backend tables.
 */
package com.jalrenex.activities.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.jalrenex.activities.Network;
import com.jalrenex.activities.R;
import com.jalrenex.activities.models.ActivityModel;
import com.jalrenex.activities.models.UserModel;
import com.jalrenex.activities.networking.NetworkHelper;
import com.jalrenex.activities.utils.pickers.NavigationPickerDialog;
import com.parse.ParsePush;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EventDetailsActivityTest {

    /**
     * One facility id used for every event in this class.
     */
    private static final String PLACE = "bayview-racquet-club-san-francisco";

    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void backend() {
        Network.backend();
    }

    /**
     * Builds the screen with the event as its extra and settles the application before returning,
     * so every test asserts after that step.
     */
    private EventDetailsActivity open(ActivityModel event) throws Exception {
        EventDetailsActivity screen = Robolectric.buildActivity(EventDetailsActivity.class,
                new Intent(app, EventDetailsActivity.class).putExtra("event", event)).setup().get();
        Network.settle(app);
        return screen;
    }

    /**
     * Reads the action bar popup text, where the screen writes its refusal messages.
     */
    private static String popup(EventDetailsActivity screen) {
        return ((TextView) screen.getActionBar().getCustomView().findViewById(R.id.action_bar_popup_text)).getText().toString();
    }

    @Test
    public void chatShowsTheThreadAndSendsANonBlankMessageToTheOtherInvitees() throws Exception {
        UserModel bob = Network.user(app, "Bob", "Ray");
        UserModel ann = Network.user(app, "Ann", "Lee");
        ActivityModel event = Network.event(app, "Tennis", PLACE);
        Network.reply(cb -> NetworkHelper.invitePAUser(app, bob, event.getEventId(), "ADD", cb));
        Network.reply(cb -> NetworkHelper.sendEventMessage(app, event.getEventId(), "Court 3", System.currentTimeMillis(), cb));
        // Bob signs in after the message was sent, so the thread is seen from his side and the
        // earlier message belongs to another user.
        Network.signIn(app, bob);

        EventDetailsActivity screen = open(event);
        ListView messages = screen.findViewById(R.id.messages_list);
        assertEquals(1, messages.getAdapter().getCount());
        LinearLayout annsRow = (LinearLayout) messages.getAdapter().getView(0, null, messages);
        // Masking keeps only the horizontal part of the gravity, so vertical flags cannot affect
        // the check; left marks a message from someone else.
        assertEquals(Gravity.LEFT, annsRow.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);

        EditText box = screen.findViewById(R.id.message_et);
        // Snapshot of the push count, so only pushes sent from here on are checked.
        int pushes = ParsePush.SENT.size();
        box.setText("   ");
        screen.findViewById(R.id.send_button).performClick();
        Network.settle(app);
        // Whitespace alone counts as empty: the popup shows the refusal and no push is sent.
        assertEquals(screen.getString(R.string.empty_chat_message), popup(screen));
        assertEquals(pushes, ParsePush.SENT.size());

        box.setText("I'll bring balls");
        screen.findViewById(R.id.send_button).performClick();
        Network.settle(app);
        ParsePush.Sent push = ParsePush.SENT.get(pushes);
        // Only Ann is addressed; Bob, the sender, is left out.
        assertEquals(Collections.singletonList(ann.getUserGuid()), push.containedIn.get("user_guid"));
        // The alert is the event name, CRLF, then the sender's full name and the text.
        assertEquals("Tennis\r\n Bob Ray: I'll bring balls", push.data.getString("alert"));
        assertEquals(2, messages.getAdapter().getCount());
        LinearLayout bobsRow = (LinearLayout) messages.getAdapter().getView(1, null, messages);
        assertEquals("I'll bring balls", ((TextView) bobsRow.findViewById(R.id.message_text_tv)).getText().toString());
        assertEquals(Gravity.RIGHT, bobsRow.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        // The input is cleared after a successful send.
        assertEquals("", box.getText().toString());
        boolean stored = false;
        // The message must also be in the backend messages table under Bob's guid.
        for (Map<String, String> row : Network.backend().rows("messages")) {
            stored |= row.get("message_user_guid").equals(bob.getUserGuid()) && row.get("message_text").equals("I'll bring balls");
        }
        assertTrue(stored);
    }

    @Test
    public void anEventWithABeginDateButNoEndDateOpensOnItsMessages() throws Exception {
        Network.user(app, "Ann", "Lee");
        ActivityModel event = Network.event(app, "Tennis", PLACE);
        // Only the end date is blanked; the begin date stays set, and this case hides the
        // attendance header.
        event.setMatchupUnixEndDate("");
        EventDetailsActivity screen = open(event);
        assertEquals(View.GONE, screen.findViewById(R.id.friends_attend_header).getVisibility());
    }

    @Test
    public void askWhosInThenEachAttendanceTabSendsItsOwnAnswerToTheOthers() throws Exception {
        UserModel bob = Network.user(app, "Bob", "Ray");
        UserModel ann = Network.user(app, "Ann", "Lee");
        ActivityModel event = Network.event(app, "Tennis", PLACE);
        Network.reply(cb -> NetworkHelper.invitePAUser(app, bob, event.getEventId(), "ADD", cb));
        EventDetailsActivity screen = open(event);
        int pushes = ParsePush.SENT.size();

        // Ann is on the invited list herself (she made the event): the push leaves her out.
        screen.findViewById(R.id.clip_button).performClick();
        ViewGroup sheet = ShadowDialog.getLatestDialog().findViewById(R.id.matchup_action_container);
        assertEquals(255, ((ColorDrawable) ((View) sheet.getParent()).getBackground()).getAlpha()); // opaque under its rows
        // The sheet's rows are tagged with their action; the loop clicks only the one tagged
        // WHO_ATTENDING.
        for (int i = 0; i < sheet.getChildCount(); i++) {
            if (sheet.getChildAt(i).getTag() == NavigationPickerDialog.TypeDialog.WHO_ATTENDING) {
                sheet.getChildAt(i).performClick();
            }
        }
        Network.settle(app);
        TabHost tabs = screen.findViewById(R.id.tabhost);
        tabs.setCurrentTab(2); // what a tap on "Out" does (Robolectric's TabHost draws no tab views)
        Network.settle(app);

        // Two pushes are expected: the question from the sheet, then the answer sent by switching
        // to the third tab.
        assertEquals(pushes + 2, ParsePush.SENT.size());
        assertTrue(ParsePush.SENT.get(pushes).data.getString("alert").startsWith("Who's in? \nTennis"));
        assertEquals("I'm out", ParsePush.SENT.get(pushes + 1).data.getString("alert"));
        List<String> stored = new ArrayList<>();
        for (int i = pushes; i < pushes + 2; i++) {
            assertEquals(Collections.singletonList(bob.getUserGuid()), ParsePush.SENT.get(i).containedIn.get("user_guid"));
        }
        for (Map<String, String> row : Network.backend().rows("notifications")) {
            if (row.get("notification_event_id").equals(event.getEventId())) {
                assertEquals(bob.getUserGuid(), row.get("notification_recipients"));
                stored.add(row.get("notification_message").split(" \n")[0]);
            }
        }
        // Order matters: the rows for this event must be the question and then the answer, each
        // addressed to Bob alone.
        assertEquals(Arrays.asList("Who's in?", "I'm out"), stored);
    }

    @Test
    public void notificationsShowOneByOneAndEachOptionStoresItsAnswer() throws Exception {
        UserModel bob = Network.user(app, "Bob", "Ray");
        Network.user(app, "Ann", "Lee");
        ActivityModel event = Network.event(app, "Tennis", PLACE);
        Network.reply(cb -> NetworkHelper.invitePAUser(app, bob, event.getEventId(), "ADD", cb));
        // Two notifications are queued for Bob in this order; the popup is expected to show them
        // one at a time.
        for (String message : new String[]{"Who's in? \nTennis", "I'm in"}) {
            Network.reply(cb -> NetworkHelper.createNotificationWithMessage(app, event.getEventId(), message, event.getMatchupId(),
                    "", event.getMatchupUnixBeginDate(), event.getMatchupUnixEndDate(), cb));
        }
        Network.signIn(app, bob);

        EventDetailsActivity screen = open(event);
        View invite = screen.findViewById(R.id.invite_popup);
        TextView message = invite.findViewById(R.id.message_text_tv);
        assertEquals(View.VISIBLE, invite.getVisibility());
        assertEquals("Who's in? \nTennis", message.getText().toString());
        // The poster line begins with the creator's full name.
        assertTrue(((TextView) invite.findViewById(R.id.poster_info_tv)).getText().toString().startsWith("Ann Lee "));
        assertEquals("Maybe", ((TextView) invite.findViewById(R.id.button_maybe)).getText().toString());
        // Answering Maybe moves the popup on to the next queued message instead of closing it.
        invite.findViewById(R.id.button_maybe).performClick();
        Network.settle(app);
        assertEquals(View.VISIBLE, invite.getVisibility());
        assertEquals("I'm in", message.getText().toString());
        invite.findViewById(R.id.button_in).performClick();
        Network.settle(app);

        // With the queue empty, the popup stays closed.
        assertEquals(View.GONE, invite.getVisibility());
        List<String> answers = new ArrayList<>();
        for (Map<String, String> row : Network.backend().rows("notification_responses")) {
            if (row.get("nr_user_guid").equals(bob.getUserGuid())) {
                answers.add(row.get("nr_response"));
            }
        }
        // Maybe is stored as "2" and In as "1", in the order they were answered.
        assertEquals(Arrays.asList("2", "1"), answers);
    }
}
