/*
 * Robolectric tests of the event friends screens, run against the backend that Network provides.
 * Each test creates users and an event, builds EventDetailsActivity or EventFriendsActivity with
 * the event as the "event" extra, and calls Network.settle after every build or tab change so that
 * queued replies arrive before anything is asserted. The user made last by Network.user acts until
 * Network.signIn switches to another, so the order of these calls decides who invites and who
 * answers. Rows are read by asking the list adapter for views directly rather than from laid-out
 * children.
 */
package com.jalrenex.activities.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.jalrenex.activities.Network;
import com.jalrenex.activities.R;
import com.jalrenex.activities.models.ActivityModel;
import com.jalrenex.activities.models.UserModel;
import com.jalrenex.activities.networking.NetworkHelper;
import com.jalrenex.activities.utils.PAUtils;

import org.json.JSONArray;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventFriendsActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs once before any test in the class, so the backend exists before users or events are
     * created.
     */
    @BeforeClass
    public static void backend() {
        Network.backend();
    }

    /**
     * Builds a fresh view for the adapter position, passing no recycled view, and returns the text
     * of its friend_name_tv.
     */
    private static String name(ListView list, int row) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.friend_name_tv)).getText().toString();
    }

    /** Binds row second into the view that showed row first's loaded photo, as a list reusing its rows does. */
    private static boolean reusedRowShowsBlankPhoto(ListView list, int first, int second) throws Exception {
        // The first bind gets no convert view, so it starts from a clean row.
        View row = list.getAdapter().getView(first, null, list);
        ImageView photo = row.findViewById(R.id.friend_photo);
        // Waits until row first's photo has loaded, which shows as a drawable whose class name
        // contains Rounded. Without this wait, the rebind below could race the load and the check
        // would prove nothing.
        Network.await(() -> photo.getDrawable().getClass().getName().contains("Rounded"));
        // Hands the same row back as convertView, so the adapter must replace the image it left
        // there.
        list.getAdapter().getView(second, row, list);
        // True only when the rebound image was created from the blank profile resource.
        return shadowOf(photo.getDrawable()).getCreatedFromResId() == R.drawable.ic_profile_blank_121;
    }

    @Test
    public void aRowReusedForAFriendWithoutAPhotoShowsTheBlankImage() throws Exception {
        // bob is created first and has no photo. The second user, made next, is the one acting for
        // the following calls.
        UserModel bob = Network.user(app, "Bob", "Ray");
        Network.user(app, "Ann", "Lee");
        File file = File.createTempFile("ann", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 20 by 20 bitmap compressed at quality 100 is enough to give the acting user a
            // photo.
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // Network.reply runs the request with its callback and returns the reply, so the upload
        // has finished before the event is made.
        Network.reply(cb -> NetworkHelper.uploadPhoto(app, file.getPath(), cb));
        ActivityModel event = Network.event(app, "Tennis", "bayview-racquet-club-san-francisco");
        // The acting user invites bob, so both of them belong to the event.
        Network.reply(cb -> NetworkHelper.invitePAUser(app, bob, event.getEventId(), "ADD", cb));
        Intent intent = new Intent(app, EventDetailsActivity.class).putExtra("event", event);
        EventDetailsActivity details = Robolectric.buildActivity(EventDetailsActivity.class, intent).setup().get();
        Network.settle(app);
        ((TabHost) details.findViewById(R.id.tabhost)).setCurrentTab(2);
        // On the maker's details screen, tab 2 records an answer; the second test shows this for
        // Out. Settle lets that request finish.
        Network.settle(app);
        // From here on, bob is the acting user.
        Network.signIn(app, bob);
        details = Robolectric.buildActivity(EventDetailsActivity.class, intent).setup().get();
        Network.settle(app);
        ((TabHost) details.findViewById(R.id.tabhost)).setCurrentTab(1);
        // As bob, tab 1 records his answer, so the accepted panel now lists both people.
        Network.settle(app);

        // A fresh details screen reloads the panel with both answers, the photo owner first.
        details = Robolectric.buildActivity(EventDetailsActivity.class, intent).setup().get();
        Network.settle(app);
        ListView panel = details.findViewById(R.id.event_friend_list);
        assertEquals("Bob Ray", name(panel, 1));
        // Row 0 has the uploaded photo and row 1 (bob) has none, so the recycled row must fall
        // back to the blank image.
        assertTrue(reusedRowShowsBlankPhoto(panel, 0, 1));
        // The same recycled-row check runs on the invited tab of the friends screen.
        EventFriendsActivity screen = Robolectric.buildActivity(EventFriendsActivity.class,
                new Intent(app, EventFriendsActivity.class).putExtra("event", event)).setup().get();
        Network.settle(app);
        ListView invited = screen.findViewById(R.id.tab1);
        assertEquals("Bob Ray", name(invited, 1));
        assertTrue(reusedRowShowsBlankPhoto(invited, 0, 1));
    }

    @Test
    public void invitedAndAcceptedListsShowTheEventsPeopleAndRefreshOnEachTab() throws Exception {
        UserModel bob = Network.user(app, "Bob", "Ray");
        Network.user(app, "Ann", "Lee");
        ActivityModel event = Network.event(app, "Tennis", "bayview-racquet-club-san-francisco");
        EventDetailsActivity details = Robolectric.buildActivity(EventDetailsActivity.class,
                new Intent(app, EventDetailsActivity.class).putExtra("event", event)).setup().get();
        Network.settle(app);
        // Clicking the title starts EventFriendsActivity. Its intent is kept and rebuilt later for
        // bob.
        details.getTitleTv().performClick();
        Intent friends = shadowOf(details).getNextStartedActivity();
        EventFriendsActivity screen = Robolectric.buildActivity(EventFriendsActivity.class, friends).setup().get();
        Network.settle(app);
        ListView invited = screen.findViewById(R.id.tab1);
        ListView accepted = screen.findViewById(R.id.tab2);
        // Only the maker is invited so far, and nobody has answered yet.
        assertEquals(1, invited.getAdapter().getCount());
        assertEquals("Ann Lee", name(invited, 0));
        assertEquals(0, accepted.getAdapter().getCount());

        // Ann invites Bob and says she is out; each tab shows the change when picked again.
        Network.reply(cb -> NetworkHelper.invitePAUser(app, bob, event.getEventId(), "ADD", cb));
        ((TabHost) details.findViewById(R.id.tabhost)).setCurrentTab(2);
        // The answer is given on the details screen while the friends screen stays open with its
        // old lists.
        Network.settle(app);
        TabHost tabs = screen.findViewById(R.id.tabhost);
        tabs.setCurrentTab(1); // what a tap on a tab does (Robolectric's TabHost draws no tab views)
        Network.settle(app);
        // Selecting the accepted tab reloads it, and it now holds the maker, who answered Out.
        assertEquals(1, accepted.getAdapter().getCount());
        assertEquals("Ann Lee", name(accepted, 0));
        tabs.setCurrentTab(0);
        Network.settle(app);
        // Back on the invited tab, the reload adds bob after the maker, giving 2 rows.
        assertEquals(2, invited.getAdapter().getCount());
        assertEquals("Bob Ray", name(invited, 1));

        // EventDetails' accepted panel shows each answer as a badge.
        details = Robolectric.buildActivity(EventDetailsActivity.class,
                new Intent(app, EventDetailsActivity.class).putExtra("event", event)).setup().get();
        Network.settle(app);
        ListView panel = details.findViewById(R.id.event_friend_list);
        // Row 0's choice badge shows Out, the answer given with tab 2 above.
        assertEquals("Out", ((TextView) panel.getAdapter().getView(0, null, panel).findViewById(R.id.choice_btn)).getText().toString());

        // Bob, asked and not yet answered, gets the answer bar and picks In there.
        Network.signIn(app, bob);
        // The same friends intent is rebuilt with bob signed in, and his invite is still
        // unanswered.
        screen = Robolectric.buildActivity(EventFriendsActivity.class, friends).setup().get();
        Network.settle(app);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.response_layout).getVisibility());
        // The bar is clicked before its In button is read and pressed.
        screen.findViewById(R.id.response_layout).performClick();
        Button in = screen.findViewById(R.id.button_in);
        assertEquals("In", in.getText().toString());
        in.performClick();
        Network.settle(app);
        // The answer is read back from the server, not the UI. After the In click, the first
        // entry's nr_response must be "1".
        JSONArray answers = PAUtils.parseGetResponse(Network.reply(cb -> NetworkHelper.getNotificationResponse(app, cb)));
        assertEquals("1", answers.getJSONObject(0).getString("nr_response"));
    }
}
