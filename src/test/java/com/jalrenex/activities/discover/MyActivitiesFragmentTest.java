/*
 * Checks the My Activities list reached from MainActivity. It covers what a row shows and starts,
 * how the pay button changes once a space is booked, swipe-to-delete, and when the app message
 * screen opens. Each test signs up its own user, creates events through NetworkHelper or
 * Network.event, then builds the screen with myActivities, which clicks the tab and waits.
 * Network.reply runs one NetworkHelper call and returns its response, so ids such as event_id and
 * tran_id can be reused later. Backend rows are read directly to check what was stored.
 */
package com.jalrenex.activities.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrenex.activities.Network;
import com.jalrenex.activities.R;
import com.jalrenex.activities.event.EventDetailsActivity;
import com.jalrenex.activities.event.MapPathActivity;
import com.jalrenex.activities.facility.PlaceActivity;
import com.jalrenex.activities.models.ActivityModel;
import com.jalrenex.activities.models.FacilityModel;
import com.jalrenex.activities.networking.NetworkHelper;
import com.jalrenex.activities.payments.ReserveActivity;
import com.jalrenex.activities.payments.manager.PaymentManager;
import com.jalrenex.activities.utils.PAUtils;
import com.jalrenex.activities.utils.WebActivityAppMessage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MyActivitiesFragmentTest {

    @BeforeClass
    public static void backend() {
        Network.backend();
    }

    /** MainActivity with the My Activities tab tapped, once its list has loaded. */
    private static MainActivity myActivities() throws Exception {
        // Setup runs the whole lifecycle before the tab is clicked; settle afterwards lets the
        // list load.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.my_activities_button).performClick();
        Network.settle(main);
        return main;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void myActivityRowsOpenTheirScreensAndShowReservedOnceBookedAfterAPull() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        Network.signUp(app, "ann_mine");
        // The "Sunday league" matchup must already be in the backend's matchups rows; get throws
        // if none matches, failing the test.
        Map<String, String> league = Network.backend().rows("matchups").stream()
                .filter(m -> "Sunday league".equals(m.get("matchup_name"))).findFirst().get();
        ActivityModel football = new ActivityModel();
        football.setEventWhat("Football");
        football.setMatchupId(league.get("matchup_id"));
        football.setFacilityId(league.get("facility_id"));
        // The event_id read from the first object of the parsed reply is the one later expected
        // inside ReserveActivity's extra.
        String eventId = PAUtils.parseResponse(Network.reply(cb -> NetworkHelper.addNewActivity(app, null, football, null, cb)))
                .getJSONObject(0).getString("event_id");

        MainActivity main = myActivities();
        ListView list = (ListView) main.findViewById(R.id.my_activities_list);
        // getChildAt(0) is the first laid-out row view, which exists only once the list has been
        // drawn.
        View row = list.getChildAt(0);
        assertEquals(1, list.getCount());
        assertEquals("Football", text(row, R.id.matchup_name));
        assertEquals("Presidio Park Fields", text(row, R.id.matchup_adress));
        // The name opens EventDetailsActivity and the address opens MapPathActivity; each click is
        // checked against the next started intent in turn.
        row.findViewById(R.id.matchup_name).performClick();
        assertEquals(EventDetailsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        row.findViewById(R.id.matchup_adress).performClick();
        assertEquals(MapPathActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Before any booking the reserved label is hidden and the pay button reads as the reserve
        // string.
        assertEquals(View.GONE, row.findViewById(R.id.reserved_tv).getVisibility());
        assertEquals(app.getString(R.string.reserve), text(row, R.id.pay_button));
        // The pay button starts ReserveActivity with this row's ActivityModel under
        // "activity_model".
        row.findViewById(R.id.pay_button).performClick();
        Intent reserve = shadowOf(main).getNextStartedActivity();
        assertEquals(ReserveActivity.class.getName(), reserve.getComponent().getClassName());
        assertEquals(eventId, ((ActivityModel) reserve.getParcelableExtra("activity_model")).getEventId());

        // Reserving one space returns a tran_id. Paying that transaction for this event as FREE,
        // with an empty string for the argument before the type, books the space.
        String tranId = PAUtils.parseResponse(Network.reply(cb -> NetworkHelper.matchupSpaceReserve(app,
                league.get("matchup_id"), 1, cb))).getJSONObject(0).getString("tran_id");
        Network.reply(cb -> NetworkHelper.matchupSpacePay(app, tranId, league.get("matchup_id"), eventId, 1, "",
                PaymentManager.PaymentType.FREE, cb));
        ((MyActivitiesFragment) main.getFragmentManager().findFragmentById(R.id.fragment_container)).onRefresh();
        Network.settle(main);
        // The list has built new views, so the row is fetched again instead of reusing the old
        // one.
        row = list.getChildAt(0);
        // Once booked, the reserved label shows and the pay button is hidden.
        assertEquals(View.VISIBLE, row.findViewById(R.id.reserved_tv).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.pay_button).getVisibility());
    }

    @Test
    public void aSwipedOpenRowIsDeletedAndTheLastOneLeavesTheEmptyView() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        Network.signUp(app, "ann_delete");
        String eventId = Network.event(app, "Squash", "mission-hoops-center-san-francisco").getEventId();

        MainActivity main = myActivities();
        ListView list = (ListView) main.findViewById(R.id.my_activities_list);
        assertEquals(1, list.getCount());
        // With no spaces set it can't be reserved: its button checks the place's availability.
        assertEquals(app.getString(R.string.check_availability), text(list.getChildAt(0), R.id.pay_button));
        // This button starts PlaceActivity, and the facility it carries is matched by its Yelp id.
        list.getChildAt(0).findViewById(R.id.pay_button).performClick();
        Intent place = shadowOf(main).getNextStartedActivity();
        assertEquals(PlaceActivity.class.getName(), place.getComponent().getClassName());
        assertEquals("mission-hoops-center-san-francisco", ((FacilityModel) place.getParcelableExtra("facility")).getYelpId());
        // The swipe leaves the row's front view shifted left, a negative translationX, exposing
        // the delete button.
        Network.swipe(list, 0);
        assertTrue(list.getChildAt(0).findViewById(R.id.front).getTranslationX() < 0);
        list.getChildAt(0).findViewById(R.id.delete_button).performClick();
        Network.settle(main);
        // The delete reply shows the delete_done message in the action bar popup.
        assertEquals(app.getString(R.string.delete_done), ((TextView) main.getActionBar().getCustomView()
                .findViewById(R.id.action_bar_popup_text)).getText().toString());
        assertEquals(0, list.getCount());
        // With no rows left, the emptyGetStarted view is shown in place of the list.
        assertEquals(View.VISIBLE, main.findViewById(R.id.emptyGetStarted).getVisibility());
        // The backend row is kept, and deleting sets its event_active to "0".
        assertEquals("0", Network.backend().rows("events").stream()
                .filter(e -> eventId.equals(e.get("event_id"))).findFirst().get().get("event_active"));
    }

    @Test
    public void theAppMessageOpensWhenOneIsHeldAndTheLastIsADayOld() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        Network.signUp(app, "ann_message");
        MainActivity first = myActivities();
        // With no app message held, the first screen starts nothing.
        assertNull(shadowOf(first).getNextStartedActivity());

        // The backend now holds a message; the finally clears it so later tests see none.
        Network.backend().appMessage("<p>Courts closed on Monday</p>");
        try {
            // Storing the last message time as one day ago means the next screen opens the held
            // message. Its HTML is carried under "message" to WebActivityAppMessage; 0 is
            // MODE_PRIVATE.
            app.getSharedPreferences("pa_prefs", 0).edit().putLong(PAUtils.LAST_APP_MESSAGE_TIME,
                    System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1)).commit();
            MainActivity main = myActivities();
            Intent message = shadowOf(main).getNextStartedActivity();
            assertEquals(WebActivityAppMessage.class.getName(), message.getComponent().getClassName());
            assertEquals("<p>Courts closed on Monday</p>", message.getStringExtra("message"));
            WebActivityAppMessage screen = Robolectric.buildActivity(WebActivityAppMessage.class, message).setup().get();
            // The screen's left action button finishes it.
            screen.getLeftActionButton().performClick();
            assertTrue(screen.isFinishing());
        } finally {
            Network.backend().appMessage("");
        }
    }
}
