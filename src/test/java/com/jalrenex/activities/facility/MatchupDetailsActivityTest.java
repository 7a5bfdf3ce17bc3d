/*
 * Robolectric test of MatchupDetailsActivity, reached from PlaceActivity's reserve list. A fresh
 * user is signed up, an open public activity with an invitee known only by email is added at a
 * facility, and the place screen is opened for that facility. row finds a matchup by name in the
 * sticky list, and tap clicks it and builds the screen it started, or returns null when nothing
 * started. The test then checks a closed matchup, the details header, the friends list and the
 * action sheet. Last comes a reserve round trip, whose result flows from ReserveActivity through
 * the details screen back to PlaceActivity.
 */
package com.jalrenex.activities.facility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrenex.activities.Network;
import com.jalrenex.activities.R;
import com.jalrenex.activities.models.ActivityModel;
import com.jalrenex.activities.models.FacilityModel;
import com.jalrenex.activities.models.InvitedFriendModel;
import com.jalrenex.activities.models.MatchupModel;
import com.jalrenex.activities.models.UserModel;
import com.jalrenex.activities.networking.NetworkHelper;
import com.jalrenex.activities.payments.ReserveActivity;
import com.jalrenex.activities.payments.manager.PaymentManager;
import com.jalrenex.activities.utils.PAUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class MatchupDetailsActivityTest {

    @BeforeClass
    public static void backend() {
        Network.backend();
    }

    /** Where the facility's reserve list shows the matchup of that name. */
    private static int row(StickyListHeadersListView list, String name) {
        // Linear search over adapter positions; if names repeat, the first match wins.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MatchupModel) list.getAdapter().getItem(i)).getMatchupName().equals(name)) {
                return i;
            }
        }
        // Fails with the missing name instead of returning a position, so a matchup absent from
        // the seed data is reported clearly.
        throw new AssertionError(name + " not listed");
    }

    /** Taps the matchup's row; returns the screen it started, or null. */
    private static MatchupDetailsActivity tap(PlaceActivity place, String name) throws Exception {
        StickyListHeadersListView list = place.findViewById(R.id.matchup_list);
        // The click goes to the wrapped ListView with a null view and id 0; only the position
        // matters to the listener.
        list.getWrappedList().performItemClick(null, row(list, name), 0);
        // getNextStartedActivity removes the intent from the shadow's queue, so each tap sees only
        // its own start.
        Intent next = shadowOf(place).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        MatchupDetailsActivity details = Robolectric.buildActivity(MatchupDetailsActivity.class, next).setup().get();
        Network.settle(place);
        return details;
    }

    @Test
    public void showsAMatchupWhoIsInvitedTheSheetAndTheFreeSpaceAfterReserving() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A suffix made from nanoTime in base 36 keeps repeated runs against the same backend from
        // reusing a user name.
        Network.signUp(app, "ann" + Long.toString(System.nanoTime(), 36));
        FacilityModel sunset = Network.facility(app, "Sunset Court");
        // Ann's public activity there the day after tomorrow at 6:30pm, with Dana invited by email.
        Calendar start = Calendar.getInstance();
        // Two days ahead at 18:30 local time; the seconds and milliseconds keep their current
        // values.
        start.add(Calendar.DAY_OF_MONTH, 2);
        start.set(Calendar.HOUR_OF_DAY, 18);
        start.set(Calendar.MINUTE, 30);
        ActivityModel rally = new ActivityModel(sunset);
        rally.setEventWhat("Shuttle rally");
        // Dates go to the backend as unix seconds in strings, hence the division by 1000; the end
        // is 3600 seconds, one hour, after the start.
        rally.setMatchupUnixBeginDate(String.valueOf(start.getTimeInMillis() / 1000));
        rally.setMatchupUnixEndDate(String.valueOf(start.getTimeInMillis() / 1000 + 3600));
        rally.setMatchupUnixHasTime("1");
        rally.setMatchupOpenRegistration("1");
        // The new event id is read from the first object of the parsed add response and is needed
        // for the invite.
        String eventId = PAUtils.parseResponse(Network.reply(cb -> NetworkHelper.addNewActivity(app, sunset, rally, null, cb)))
                .getJSONObject(0).getString("event_id");
        // A user built only from a name and an email, with no id set.
        UserModel dana = new UserModel();
        dana.setUserFname("Dana");
        dana.setUserLname("Reyes");
        dana.setUserEmail("dana.reyes@mail.example");
        Network.reply(cb -> NetworkHelper.invitePAUser(app, dana, eventId, "ADD", cb));

        PlaceActivity place = Robolectric.buildActivity(PlaceActivity.class,
                new Intent(app, PlaceActivity.class).putExtra("facility", sunset)).setup().get();
        Network.settle(app);
        // Closed to registration: the row says so and a tap opens nothing.
        StickyListHeadersListView list = place.findViewById(R.id.matchup_list);
        // Doubles night is not created here. It comes from the backend's data for this facility
        // and is closed to registration.
        View closed = list.getAdapter().getView(row(list, "Doubles night"), null, list.getWrappedList());
        assertEquals(View.VISIBLE, closed.findViewById(R.id.matchup_closed_container).getVisibility());
        // null because the click on the closed row started no activity.
        assertNull(tap(place, "Doubles night"));

        MatchupDetailsActivity details = tap(place, "Shuttle rally");
        assertEquals("Shuttle rally", ((TextView) details.findViewById(R.id.header_simplified_title)).getText().toString());
        assertEquals("Free", ((TextView) details.findViewById(R.id.header_simplified_price)).getText().toString());
        // end_time shows 6:30pm, matching the 18:30 start set above.
        assertEquals("6:30pm", ((TextView) details.findViewById(R.id.header_simplified_end_time)).getText().toString());
        ListView friends = details.findViewById(R.id.friends_attending_list);
        // Two attendees, the creator first and the emailed invitee second.
        assertEquals(2, friends.getAdapter().getCount());
        String[] names = {"Ann Lee", "Dana Reyes"};
        for (int i = 0; i < names.length; i++) {
            InvitedFriendModel friend = (InvitedFriendModel) friends.getAdapter().getItem(i);
            assertEquals(names[i], friend.getUserFname() + " " + friend.getUserLname());
        }
        // The right action button shows the sheet as a Dialog, which ShadowDialog.getLatestDialog
        // returns.
        details.getRightImageActionButton().performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        ViewGroup actions = sheet.findViewById(R.id.matchup_action_container);
        int[] items = {R.string.activity_info, R.string.sharemenu_invite_and_manage_friends, R.string.share};
        for (int i = 0; i < items.length; i++) {  // each row is followed by a divider
            // Text rows sit at even child indexes: i = 0, 1, 2 reads children 0, 2 and 4.
            assertEquals(details.getString(items[i]), ((TextView) actions.getChildAt(2 * i)).getText().toString());
        }

        // Beginners hour (free, 6 places): reserve opens ReserveActivity; back from booking 2 there,
        // the free space is asked again and the facility's list shows it.
        details = tap(place, "Beginners hour");
        // This seeded matchup shows its no_user_empty_view.
        assertEquals(View.VISIBLE, details.findViewById(R.id.no_user_empty_view).getVisibility());
        details.findViewById(R.id.reserve_button).performClick();
        Intent reserve = shadowOf(details).getNextStartedActivity();
        assertEquals(ReserveActivity.class.getName(), reserve.getComponent().getClassName());
        // The reserve intent carries the matchup as a parcelable under "matchup".
        MatchupModel matchup = reserve.getParcelableExtra("matchup");
        assertEquals("Beginners hour", matchup.getMatchupName());
        // Expected free space after booking 2 places; for example, 6 free becomes "4".
        String left = String.valueOf(Integer.parseInt(matchup.getFreeSpace()) - 2);
        // Booking goes straight through NetworkHelper instead of driving ReserveActivity. The
        // reserve call returns a tran_id, and the pay call needs it along with the FREE payment
        // type.
        String tranId = PAUtils.parseResponse(Network.reply(cb -> NetworkHelper.matchupSpaceReserve(app, matchup.getMatchupId(), 2, cb)))
                .getJSONObject(0).getString("tran_id");
        Network.reply(cb -> NetworkHelper.matchupSpacePay(app, tranId, matchup.getMatchupId(), null, 2, "",
                PaymentManager.PaymentType.FREE, cb));
        // Delivers RESULT_OK as though ReserveActivity had returned; the details screen then asks
        // the backend for the free space again.
        shadowOf(details).receiveResult(reserve, Activity.RESULT_OK, null);
        Network.settle(app);
        // The details screen sets its own result carrying the refreshed matchup, and the place
        // screen consumes it next.
        Intent result = shadowOf(details).getResultIntent();
        assertEquals(left, ((MatchupModel) result.getParcelableExtra("matchup")).getFreeSpace());
        details.finish();
        // Hands that result to the place screen by hand, with the request code 1010111.
        place.onActivityResult(1010111, Activity.RESULT_OK, result);
        Network.settle(app);
        View beginners = list.getAdapter().getView(row(list, "Beginners hour"), null, list.getWrappedList());
        // The row combines the new free count with the total, for example "4 spaces left of 6
        // total".
        assertEquals(left + " spaces left of 6 total", ((TextView) beginners.findViewById(R.id.matchup_space_available)).getText().toString());
    }
}
