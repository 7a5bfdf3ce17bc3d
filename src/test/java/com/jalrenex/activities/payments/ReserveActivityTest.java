/*
 * Exercises the reservation screen against the test backend. Each test creates an activity through
 * NetworkHelper, reads it back as My Activities lists it, opens ReserveActivity with it and drives
 * the quantity spinner, Pay and the dialogs. Choosing a quantity places a hold, which the tests
 * read straight from the backend's holds rows, and paying turns it into a bookings row. The open
 * and choose helpers wait for replies to settle and for the lock dialog to close, so later
 * assertions see final replies rather than ones still in flight.
 */
package com.jalrenex.activities.payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalrenex.activities.Network;
import com.jalrenex.activities.R;
import com.jalrenex.activities.discover.MainActivity;
import com.jalrenex.activities.facility.MatchupDetailsActivity;
import com.jalrenex.activities.models.ActivityModel;
import com.jalrenex.activities.models.MatchupModel;
import com.jalrenex.activities.networking.NetworkHelper;
import com.jalrenex.activities.networking.VolleySingleton;
import com.jalrenex.activities.payments.adapter.FreeSpaceBeen;
import com.jalrenex.activities.utils.CodeDescription;
import com.jalrenex.activities.utils.PAUtils;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ReserveActivityTest {

    /**
     * Obtains the shared backend once, before the class's first request.
     */
    @BeforeClass
    public static void backend() {
        Network.backend();
    }

    /**
     * Set again before each test; every helper below uses it both for requests and for the user's
     * GUID.
     */
    private Application app;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Waits until the GUID is set, because mine() filters backend rows by it and an empty GUID
        // would match none of them.
        Network.await(() -> !PAUtils.getGUID(app).isEmpty());
        CodeDescription.init(app); // as StartActivity does
    }

    /** A public activity the user created at a club, 4 spaces at this cost, as My Activities lists it. */
    private ActivityModel myActivity(String cost) throws Exception {
        ActivityModel model = new ActivityModel();
        model.setEventWhat("Doubles " + cost);
        model.setFacilityYelpId("bayview-racquet-club-san-francisco");
        // Begins one day (86400 s) from now in Unix seconds and ends an hour (3600 s) later; for
        // example, now=1000 s gives begin 87400 and end 91000.
        long begin = System.currentTimeMillis() / 1000 + 86400;
        model.setMatchupUnixBeginDate(String.valueOf(begin));
        model.setMatchupUnixEndDate(String.valueOf(begin + 3600));
        model.setMatchupUnixHasTime("1");
        // Capacity 4 is why the spinner ends with five entries, quantities 0 to 4.
        model.setMatchupCapacityMax("4");
        // The cost is passed as given: the tests use "" and "Free" for free matchups and "9.75"
        // for a paid one.
        model.setMatchupCost(cost);
        model.setMatchupCostSymbol("$");
        model.setMatchupOpenRegistration("1");
        // The event id comes from the first content entry of the add reply. The activity is then
        // read back from My Activities so it carries fields the backend filled in, such as the
        // matchup id the other helpers filter by.
        String eventId = Network.reply(cb -> NetworkHelper.addNewActivity(app, null, model, null, cb))
                .getJSONObject("response").getJSONArray("content").getJSONObject(0).getString("event_id");
        return myActivities(eventId);
    }

    /**
     * Parses My Activities' content array with Gson and returns the entry with this event id. A
     * missing event fails the test with an AssertionError rather than returning null.
     */
    private ActivityModel myActivities(String eventId) throws Exception {
        JSONArray data = Network.reply(cb -> NetworkHelper.getMyActivities(app, cb))
                .getJSONObject("response").getJSONArray("content");
        List<ActivityModel> all = new Gson().fromJson(data.toString(), new TypeToken<List<ActivityModel>>() {
        }.getType());
        for (ActivityModel a : all) {
            if (a.getEventId().equals(eventId)) {
                return a;
            }
        }
        throw new AssertionError("not in My Activities: " + eventId);
    }

    private ReserveActivity open(Intent intent) throws Exception {
        // Shown only once its first loads (cards, spaces) are in: laid out with the spaces before the cards, a paid
        // matchup's spinner is reset to 0 from its own listener, which Robolectric's setSelection calls again at once.
        ActivityController<ReserveActivity> controller = Robolectric.buildActivity(ReserveActivity.class, intent)
                .create().start().postCreate(null).resume();
        Network.settle(controller.get());
        // Only after those replies are in is the activity made visible and resumed as the top
        // activity.
        ReserveActivity screen = controller.visible().topActivityResumed(true).get();
        // A count above 2 is taken to mean the spaces reply has filled the spinner; with capacity
        // 4 the count reaches 5.
        Network.await(() -> ((Spinner) screen.findViewById(R.id.qua_spinner)).getCount() > 2);
        return screen;
    }

    /** Chooses n in the quantity spinner and waits until the screen is unlocked again. */
    private void choose(ReserveActivity screen, int n) throws Exception {
        Network.settle(screen); // an earlier hold or release has had its reply
        ((Spinner) screen.findViewById(R.id.qua_spinner)).setSelection(n);
        // Idling the main looper runs the queued selection work, so the latest dialog afterwards
        // is the lock shown while the hold is placed.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog lock = ShadowDialog.getLatestDialog();
        // The lock stays up until the hold has its reply, so waiting for it to close waits for the
        // hold.
        Network.await(() -> !lock.isShowing());
        // The choice is sent twice (by Robolectric's setSelection, then by the layout): the second hold and its count
        // have had their replies too, so they can't overwrite the popup a later step waits for.
        Network.settle(screen);
    }

    /** The user's rows of this table (holds, bookings) on the matchup. */
    private List<Map<String, String>> mine(String table, String matchupId) {
        // Filters on both the matchup id and the current GUID, so rows left by earlier tests for
        // other matchups or users don't count.
        return Network.backend().rows(table).stream().filter(row -> row.get("matchup_id").equals(matchupId)
                && row.get("user_guid").equals(PAUtils.getGUID(app))).collect(Collectors.toList());
    }

    /**
     * Returns the held quantity as the backend stores it, for example "2" after choosing 2. It
     * returns null when there is no hold, such as after a release.
     */
    private String hold(String matchupId) {
        List<Map<String, String>> holds = mine("holds", matchupId);
        return holds.isEmpty() ? null : holds.get(0).get("space");
    }

    /**
     * Reads the action bar popup, where the screen shows statuses such as "payment done" or an
     * error string.
     */
    private static String popup(Activity screen) {
        return ((TextView) screen.getActionBar().getCustomView().findViewById(R.id.action_bar_popup_text)).getText().toString();
    }

    /**
     * If Pay shows no new dialog, this returns whichever alert dialog was latest before, or null
     * if there was none.
     */
    private static AlertDialog pay(ReserveActivity screen) {
        screen.findViewById(R.id.pay_button).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void choosingTwoHoldsThemAndReserveNowBooksTheFreeMatchup() throws Exception {
        ActivityModel activity = myActivity("");
        ReserveActivity screen = open(new Intent(app, ReserveActivity.class).putExtra("activity_model", activity));
        Spinner spinner = (Spinner) screen.findViewById(R.id.qua_spinner);
        // Position 4 holds a FreeSpaceBeen whose position is 4, so entries map one to one to
        // quantities 0 to 4.
        assertEquals(5, spinner.getCount());
        assertEquals(4, ((FreeSpaceBeen) spinner.getItemAtPosition(4)).getPosition());

        choose(screen, 2);
        assertEquals("2", hold(activity.getMatchupId()));
        // The latest dialog, the lock used while holding, must not be cancellable by the user.
        assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
        // The action bar countdown must be showing once a hold exists.
        View countdown = screen.getActionBar().getCustomView().findViewById(R.id.transaction_layout);
        assertEquals(View.VISIBLE, countdown.getVisibility());

        AlertDialog dialog = pay(screen);
        // A free matchup's confirm dialog is titled payment_free rather than showing a price.
        assertEquals(app.getString(R.string.payment_free), shadowOf(dialog).getTitle());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Network.await(() -> !mine("bookings", activity.getMatchupId()).isEmpty());
        // The booking records the held quantity, "2".
        assertEquals("2", mine("bookings", activity.getMatchupId()).get(0).get("quantity"));
        Network.await(() -> "payment done".equals(popup(screen)));
        // After "payment done", the screen starts MainActivity only after a delay. Idling two
        // seconds of looper time lets that start run, and its FRAGMENT_TO_START must be 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra(MainActivity.FRAGMENT_TO_START, 0));

        // Reading My Activities again shows the booking: has_paid is "1" and 2 of the 4 spaces are
        // left.
        ActivityModel paid = myActivities(activity.getEventId());
        assertEquals("1", paid.getHasPaid());
        assertEquals("2", paid.getMatchupSpaceAvailable());
    }

    @Test
    public void aCostOfFreeIsReservedWithoutACard() throws Exception {
        // The literal cost "Free" is shown as the total and is booked through the payment_free
        // dialog, as an empty cost is.
        ActivityModel activity = myActivity("Free");
        ReserveActivity screen = open(new Intent(app, ReserveActivity.class).putExtra("activity_model", activity));
        assertEquals("Free", ((TextView) screen.findViewById(R.id.cost_total)).getText().toString());
        choose(screen, 1);
        AlertDialog dialog = pay(screen);
        assertEquals(app.getString(R.string.payment_free), shadowOf(dialog).getTitle());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Network.await(() -> !mine("bookings", activity.getMatchupId()).isEmpty());
    }

    @Test
    public void anActivityCancelledMeanwhileClosesTheScreen() throws Exception {
        ActivityModel activity = myActivity("");
        // The event is deleted before the screen opens, so the screen's own loads find it gone;
        // once they settle, the screen must be finishing.
        Network.reply(cb -> NetworkHelper.deleteUserFacility(app, activity.getEventId(), cb));
        ReserveActivity screen = Robolectric.buildActivity(ReserveActivity.class,
                new Intent(app, ReserveActivity.class).putExtra("activity_model", activity)).setup().get();
        Network.settle(screen);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anActivityWithoutAnEventIdShowsAnErrorAndPayDoesNotCrash() throws Exception {
        // The matchup comes from Bayview's reserve info while the ActivityModel is empty, so the
        // screen has no event id. Pay must then show something_went_wrong instead of throwing.
        String bayview = Network.facility(app, "Bayview").getId();
        JSONArray rows = PAUtils.parseGetResponse(Network.reply(cb -> NetworkHelper.facilityReserveInfo(app, bayview, cb)));
        MatchupModel matchup = new Gson().fromJson(rows.getJSONObject(0).toString(), MatchupModel.class);
        ReserveActivity screen = Robolectric.buildActivity(ReserveActivity.class, new Intent(app, ReserveActivity.class)
                .putExtra("matchup", matchup).putExtra("activity_model", new ActivityModel())).setup().get();
        Network.settle(screen);
        screen.findViewById(R.id.pay_button).performClick();
        assertEquals(app.getString(R.string.something_went_wrong), popup(screen));
    }

    @Test
    public void aFailedHoldOrCountUnlocksTheScreen() throws Exception {
        ActivityModel activity = myActivity("");
        ReserveActivity screen = open(new Intent(app, ReserveActivity.class).putExtra("activity_model", activity));
        Spinner spinner = (Spinner) screen.findViewById(R.id.qua_spinner);
        // The hold goes through, but the network is gone for the count that follows it.
        RequestQueue queue = VolleySingleton.getInstance(app).getRequestQueue();
        queue.stop(); // the hold's reply can't be handled before the network goes
        System.setProperty("robolectric.useRealSpinnerSelection", "true"); // chosen once, as on a device
        try {
            // The finally block restores the default selection behaviour and restarts the queue
            // even if selecting throws, so later steps and tests don't inherit a stopped queue.
            spinner.setSelection(1);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            System.clearProperty("robolectric.useRealSpinnerSelection");
            queue.start();
        }
        Dialog lock = ShadowDialog.getLatestDialog();
        // The hold row must reach the backend first. Running offline with an empty body then makes
        // only the count that follows fail, and the lock must still be gone afterwards.
        Network.await(() -> hold(activity.getMatchupId()) != null);
        Network.offline(screen, () -> {
        });
        assertFalse(lock.isShowing());

        // The hold itself fails.
        Network.offline(screen, () -> {
            // Choosing 2 while offline makes the hold request itself fail, and again no dialog may
            // be left showing.
            spinner.setSelection(2);
            shadowOf(Looper.getMainLooper()).idle();
        });
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void whenTimeRunsOutTheScreenClosesEvenIfTheLastTickIsLate() throws Exception {
        ReserveActivity screen = open(new Intent(app, ReserveActivity.class).putExtra("activity_model", myActivity("")));
        choose(screen, 1);
        TextView count = screen.getActionBar().getCustomView().findViewById(R.id.time_count);
        // Advances one second of looper time per pass, at most 300 passes, until the countdown
        // reads "2".
        for (int s = 0; s < 300 && !count.getText().toString().equals("2"); s++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2)); // the main thread is busy through the tick showing 1
        // Because the clock skips past the tick that would show 1, the screen must close from the
        // elapsed time rather than from seeing every tick. Its result carries need_to_update 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(screen.isFinishing());
        assertEquals(1, shadowOf(screen).getResultIntent().getIntExtra("need_to_update", 0));
    }

    @Test
    public void aCardChargeIsRefusedUntilApprovedAndCentsReadAsMoney() throws Exception {
        // The card is added first so a paid matchup has one to select; the test waits until the
        // selected-card container shows it.
        Network.addCard(app, "4242424242424242");
        ActivityModel activity = myActivity("9.75");
        ReserveActivity screen = open(new Intent(app, ReserveActivity.class).putExtra("activity_model", activity));
        Network.await(() -> screen.findViewById(R.id.selected_card_container).getVisibility() == View.VISIBLE);

        choose(screen, 3);
        // Three spaces at 9.75 each total 29.25, shown as "$29.25".
        assertEquals("$29.25", ((TextView) screen.findViewById(R.id.cost_total)).getText().toString());
        screen.findViewById(R.id.pay_button).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog()); // the terms box is not ticked
        ((CheckBox) screen.findViewById(R.id.term_and_conditions_checkbox)).setChecked(true);

        AlertDialog dialog = pay(screen);
        // With the terms box ticked, Pay asks to confirm the same total.
        assertEquals("Pay $29.25 for this reservation?", shadowOf(dialog).getTitle());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The backend refuses charges until approveCharges(true). The refusal shows the _6000
        // string, makes no booking and keeps the hold of 3, so Pay can be retried.
        String refused = app.getString(R.string._6000);
        Network.await(() -> popup(screen).equals(refused));
        assertTrue(mine("bookings", activity.getMatchupId()).isEmpty());
        assertEquals("3", hold(activity.getMatchupId()));

        // Approval is switched off again in finally, so later tests still see charges refused.
        Network.backend().approveCharges(true);
        try {
            pay(screen).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Network.await(() -> !mine("bookings", activity.getMatchupId()).isEmpty());
        } finally {
            Network.backend().approveCharges(false);
        }
        // The booking amount is stored in cents: $29.25 becomes "2925".
        assertEquals("2925", mine("bookings", activity.getMatchupId()).get(0).get("amount"));
        assertEquals("1", myActivities(activity.getEventId()).getHasPaid());
    }

    @Test
    public void noAndCancelReleaseTheHeldMatchupReachedFromItsDetails() throws Exception {
        ActivityModel activity = myActivity("");
        // Reaches the screen the way the app does: MatchupDetailsActivity for the facility's
        // "Morning doubles" matchup starts it, and that recorded intent opens ReserveActivity.
        JSONArray rows = PAUtils.parseGetResponse(Network.reply(cb -> NetworkHelper.facilityReserveInfo(app, activity.getFacilityId(), cb)));
        List<MatchupModel> matchups = new Gson().fromJson(rows.toString(), new TypeToken<List<MatchupModel>>() {
        }.getType());
        MatchupModel morning = matchups.stream().filter(m -> m.getMatchupName().equals("Morning doubles")).findFirst().get();
        Intent details = new Intent(app, MatchupDetailsActivity.class).putExtra("matchup", morning)
                .putExtra("activity_model", activity);
        MatchupDetailsActivity detailsScreen = Robolectric.buildActivity(MatchupDetailsActivity.class, details).setup().get();
        detailsScreen.findViewById(R.id.reserve_button).performClick();
        ReserveActivity screen = open(shadowOf(detailsScreen).getNextStartedActivity());
        TextView refund = (TextView) screen.findViewById(R.id.text_view_for_policy);
        // The refund policy text arrives asynchronously, so it is polled for.
        Network.await(() -> refund.getText().toString().contains("Full refund up to 24 hours"));

        choose(screen, 2);
        assertEquals("2", hold(morning.getMatchupId()));
        // Answering No in the confirm dialog must release the hold, so its backend row disappears.
        pay(screen).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Network.await(() -> hold(morning.getMatchupId()) == null);

        choose(screen, 1);
        assertEquals("1", hold(morning.getMatchupId()));
        // Cancel in the action bar must also release the hold, and then finish with RESULT_OK.
        screen.findViewById(R.id.actionbar_action_left).performClick();
        Network.await(screen::isFinishing);
        assertNull(hold(morning.getMatchupId()));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }
}
