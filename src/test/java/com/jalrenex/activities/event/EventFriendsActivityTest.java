package com.jalrenex.activities.event;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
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

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventFriendsActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void backend() {
        Network.backend();
    }

    private static String name(ListView list, int row) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.friend_name_tv)).getText().toString();
    }

    @Test
    public void invitedAndAcceptedListsShowTheEventsPeopleAndRefreshOnEachTab() throws Exception {
        UserModel bob = Network.user(app, "Bob", "Ray");
        Network.user(app, "Ann", "Lee");
        ActivityModel event = Network.event(app, "Tennis", "bayview-racquet-club-san-francisco");
        EventDetailsActivity details = Robolectric.buildActivity(EventDetailsActivity.class,
                new Intent(app, EventDetailsActivity.class).putExtra("event", event)).setup().get();
        Network.settle(app);
        details.getTitleTv().performClick();
        Intent friends = shadowOf(details).getNextStartedActivity();
        EventFriendsActivity screen = Robolectric.buildActivity(EventFriendsActivity.class, friends).setup().get();
        Network.settle(app);
        ListView invited = screen.findViewById(R.id.tab1);
        ListView accepted = screen.findViewById(R.id.tab2);
        assertEquals(1, invited.getAdapter().getCount());
        assertEquals("Ann Lee", name(invited, 0));
        assertEquals(0, accepted.getAdapter().getCount());

        // Ann invites Bob and says she is out; each tab shows the change when picked again.
        Network.reply(cb -> NetworkHelper.invitePAUser(app, bob, event.getEventId(), "ADD", cb));
        ((TabHost) details.findViewById(R.id.tabhost)).setCurrentTab(2);
        Network.settle(app);
        TabHost tabs = screen.findViewById(R.id.tabhost);
        tabs.setCurrentTab(1); // what a tap on a tab does (Robolectric's TabHost draws no tab views)
        Network.settle(app);
        assertEquals(1, accepted.getAdapter().getCount());
        assertEquals("Ann Lee", name(accepted, 0));
        tabs.setCurrentTab(0);
        Network.settle(app);
        assertEquals(2, invited.getAdapter().getCount());
        assertEquals("Bob Ray", name(invited, 1));

        // EventDetails' accepted panel shows each answer as a badge.
        details = Robolectric.buildActivity(EventDetailsActivity.class,
                new Intent(app, EventDetailsActivity.class).putExtra("event", event)).setup().get();
        Network.settle(app);
        ListView panel = details.findViewById(R.id.event_friend_list);
        assertEquals("Out", ((TextView) panel.getAdapter().getView(0, null, panel).findViewById(R.id.choice_btn)).getText().toString());

        // Bob, asked and not yet answered, gets the answer bar and picks In there.
        Network.signIn(app, bob);
        screen = Robolectric.buildActivity(EventFriendsActivity.class, friends).setup().get();
        Network.settle(app);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.response_layout).getVisibility());
        screen.findViewById(R.id.response_layout).performClick();
        Button in = screen.findViewById(R.id.button_in);
        assertEquals("In", in.getText().toString());
        in.performClick();
        Network.settle(app);
        JSONArray answers = PAUtils.parseGetResponse(Network.reply(cb -> NetworkHelper.getNotificationResponse(app, cb)));
        assertEquals("1", answers.getJSONObject(0).getString("nr_response"));
    }
}
