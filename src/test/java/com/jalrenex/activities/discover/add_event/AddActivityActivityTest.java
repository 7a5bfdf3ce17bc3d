/*
 * Drives AddActivityActivity against the backend. The first test checks the refusals when nothing
 * is filled in. It then picks a place through PickFacilityActivity, a date and times through
 * DatePickerActivity and its dialogs, and a price through CurrencyPickerDialog. After saving, it
 * reads the activity back through getMyActivities to check every stored field. The second test
 * checks that an invite sent after a new place replaced a picked one carries the new place. The
 * third turns the price pickers one by one and checks the cost shown after each. Pick screens
 * answer through receiveResult with the intent the add screen started, as the system would deliver
 * them.
 */
package com.jalrenex.activities.discover.add_event;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalrenex.activities.Network;
import com.jalrenex.activities.R;
import com.jalrenex.activities.models.ActivityModel;
import com.jalrenex.activities.models.FacilityDetailsModel;
import com.jalrenex.activities.models.FacilityModel;
import com.jalrenex.activities.networking.NetworkHelper;
import com.jalrenex.activities.utils.PAUtils;
import com.jalrenex.activities.utils.pickers.CurrencyPickerDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;

@RunWith(RobolectricTestRunner.class)
public class AddActivityActivityTest {

    @BeforeClass
    public static void backend() {
        Network.backend();
    }

    @Test
    public void createsTheActivityWithPlaceDateAndPriceAndListsIt() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // Waits for the GUID first, for the reason given in the third test.
        Network.await(() -> !PAUtils.getGUID(app).isEmpty());
        AddActivityActivity add = Robolectric.buildActivity(AddActivityActivity.class,
                new Intent(app, AddActivityActivity.class)).setup().get();
        // The action bar popup text is where every refusal and success message below is read.
        TextView popup = (TextView) add.getActionBar().getCustomView().findViewById(R.id.action_bar_popup_text);

        // Refused: with neither name nor place, a save asks for the place and sends nothing, and
        // inviting asks to save the activity and its place first.
        int events = Network.backend().rows("events").size();
        // The right action button saves; with no place it only shows fill_location, and the event
        // count stays unchanged.
        add.getRightActionButton().performClick();
        assertEquals(add.getString(R.string.fill_location), popup.getText().toString());
        assertEquals(events, Network.backend().rows("events").size());
        // Inviting needs both a name and a place, so it asks for both.
        add.findViewById(R.id.event_invite_friends).performClick();
        assertEquals(add.getString(R.string.fill_location_and_event), popup.getText().toString());

        ((EditText) add.findViewById(R.id.event_name)).setText("Sunday doubles");
        add.findViewById(R.id.event_location).performClick();
        // The same intent builds the picker and is passed to receiveResult, so the result matches
        // the request.
        Intent pickPlace = shadowOf(add).getNextStartedActivity();
        Activity pick = Robolectric.buildActivity(PickFacilityActivity.class, pickPlace).setup().get();
        final ListView list = (ListView) pick.findViewById(R.id.facilities_list);
        // Waits for the facilities to load before clicking the first one, whose result intent goes
        // back to the add screen.
        Network.await(() -> list.getAdapter().getCount() > 0);
        shadowOf(list).performItemClick(0);
        shadowOf(add).receiveResult(pickPlace, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
        // The place name shown now is compared later with the stored facility business name.
        String place = ((TextView) add.findViewById(R.id.event_location)).getText().toString();

        add.findViewById(R.id.event_date).performClick();
        Intent pickDate = shadowOf(add).getNextStartedActivity();
        Activity dates = Robolectric.buildActivity(DatePickerActivity.class, pickDate).setup().get();
        dates.findViewById(R.id.date_txt).performClick();
        Network.await(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog day = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months count from zero, so 4 is May, which shows as 05 below.
        day.updateDate(2031, 4, 18);
        day.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Triples of view id, hour and minute: the start is 12:30 and the end is 14:00, and the
        // loop steps by three.
        int[] times = {R.id.start_time_txt, 12, 30, R.id.end_time_txt, 14, 0};
        for (int i = 0; i < times.length; i += 3) {
            dates.findViewById(times[i]).performClick();
            // The test waits for a showing TimePickerDialog, because a dismissed earlier dialog
            // can still be the latest one until the new one opens.
            Network.await(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog
                    && ShadowDialog.getLatestDialog().isShowing());
            TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
            time.updateTime(times[i + 1], times[i + 2]);
            time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling the main looper applies the picked time before the next field is clicked.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The date screen's right action button sets its result intent, which is passed back to
        // the add screen.
        dates.findViewById(R.id.actionbar_action_right).performClick();
        shadowOf(add).receiveResult(pickDate, Activity.RESULT_OK, shadowOf(dates).getResultIntent());
        // The date shows as day-month-year, then start and end on a 24-hour clock.
        assertEquals("18-05-2031 12:30-14:00", ((TextView) add.findViewById(R.id.event_date)).getText().toString());

        add.findViewById(R.id.event_cost).performClick();
        Network.await(() -> ShadowDialog.getLatestDialog() instanceof CurrencyPickerDialog);
        Dialog price = ShadowDialog.getLatestDialog();
        // The pickers' container background must be fully opaque, alpha 255.
        assertEquals(255, ((ColorDrawable) ((View) price.findViewById(R.id.firstPicker).getParent()).getBackground()).getAlpha());
        // Pairs of picker id and value: 12 whole, 50 cents and symbol index 1 give "$ 12.50".
        // NumberPicker.setValue does not notify its listener, so the listener is called by hand.
        int[] pickers = {R.id.firstPicker, 12, R.id.secondPicker, 50, R.id.symbolPicker, 1};
        for (int i = 0; i < pickers.length; i += 2) {
            NumberPicker picker = (NumberPicker) price.findViewById(pickers[i]);
            picker.setValue(pickers[i + 1]);
            shadowOf(picker).getOnValueChangeListener().onValueChange(picker, 0, pickers[i + 1]);
        }
        // Cancelling closes the dialog; the cost field was already updated by the listeners.
        price.cancel();
        assertEquals("$ 12.50", ((TextView) add.findViewById(R.id.event_cost)).getText().toString());

        ((EditText) add.findViewById(R.id.event_description)).setText("Bring balls");
        ((Switch) add.findViewById(R.id.event_public_toggle)).setChecked(true);
        // Leaving the name and coming back creates the activity once; a save meanwhile waits for it.
        add.findViewById(R.id.event_description).requestFocus();
        // Focus leaving the name and coming back starts the creation once. The save right after
        // must wait for it, so the event count grows by exactly one.
        add.findViewById(R.id.event_name).requestFocus();
        add.getRightActionButton().performClick();
        Network.await(() -> add.isFinishing());
        // A finished save returns RESULT_OK and shows the success_created message.
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertEquals(add.getString(R.string.success_created), popup.getText().toString());
        assertEquals(events + 1, Network.backend().rows("events").size());

        // The first entry of the response's content array is read back as an ActivityModel through
        // Gson.
        ActivityModel saved = new Gson().fromJson(Network.reply(cb -> NetworkHelper.getMyActivities(app, cb))
                .getJSONObject("response").getJSONArray("content").getJSONObject(0).toString(), ActivityModel.class);
        assertEquals("Sunday doubles", saved.getEventWhat());
        assertEquals(place, saved.getFacilityBusinessName());
        assertEquals("Bring balls", saved.getEventDetails());
        // The checked public switch is stored as "1", and the price as "12.50" with its symbol
        // held separately.
        assertEquals("1", saved.getMatchupOpenRegistration());
        assertEquals("12.50", saved.getMatchupCost());
        assertEquals("$", saved.getMatchupCostSymbol());
        // 12:30, not 00:30 (the parse format once read the hour on a 12-hour clock).
        SimpleDateFormat minute = new SimpleDateFormat("dd-MM-yyyy HH:mm");
        // The stored begin and end are Unix seconds, so the parsed milliseconds in the default
        // time zone are divided by 1000.
        assertEquals(minute.parse("18-05-2031 12:30").getTime() / 1000, Long.parseLong(saved.getMatchupUnixBeginDate()));
        assertEquals(minute.parse("18-05-2031 14:00").getTime() / 1000, Long.parseLong(saved.getMatchupUnixEndDate()));
    }

    @Test
    public void anInviteAfterANewPlaceReplacedThePickedOneNamesTheNewPlace() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        Network.await(() -> !PAUtils.getGUID(app).isEmpty());
        AddActivityActivity add = Robolectric.buildActivity(AddActivityActivity.class,
                new Intent(app, AddActivityActivity.class)).setup().get();
        EditText name = (EditText) add.findViewById(R.id.event_name);
        name.setText("Picnic");
        add.findViewById(R.id.event_location).performClick();
        // The pick result is built directly, with Network.facility supplying the named facility
        // under "facility".
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("facility", Network.facility(app, "Marina Clay Courts")));
        // Focus leaving the name with a place picked creates the activity; settle waits for that
        // reply.
        name.requestFocus(); // leaving the name with a place picked creates the activity
        add.findViewById(R.id.event_description).requestFocus();
        Network.settle(add);

        // The new place is sent as a facility plus its details, flagged with is_new_facility, and
        // it replaces the place picked before.
        FacilityModel park = new FacilityModel();
        park.setBussinessName("Dolores Park");
        FacilityDetailsModel details = new FacilityDetailsModel();
        details.setFacilityBusinessName("Dolores Park");
        add.findViewById(R.id.event_location).performClick();
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .putExtra("facility", park).putExtra("facility_details", details).putExtra("is_new_facility", true));
        // Invite starts a screen with the ActivityModel under "event_from_add", whose place must
        // be the new one.
        add.findViewById(R.id.event_invite_friends).performClick();
        ActivityModel invited = shadowOf(add).getNextStartedActivity().getParcelableExtra("event_from_add");
        assertEquals("Dolores Park", invited.getFacilityBusinessName());
    }

    @Test
    public void thePriceTakesAmountCentsAndSymbolAndABlankSymbolMeansFree() throws Exception {
        // The first start has its guid: arriving in a later test, the reply would ask for a Stripe customer with this
        // test's application, for which VolleySingleton stops the request queue of the test then running.
        Network.await(() -> !PAUtils.getGUID(RuntimeEnvironment.getApplication()).isEmpty());
        AddActivityActivity add = Robolectric.buildActivity(AddActivityActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddActivityActivity.class)).setup().get();
        TextView cost = (TextView) add.findViewById(R.id.event_cost);
        cost.performClick();
        Network.await(() -> ShadowDialog.getLatestDialog() instanceof CurrencyPickerDialog);
        Dialog price = ShadowDialog.getLatestDialog();
        // Pairs of picker id and value, one expected text per pair. Symbol 3 shows "€ 0.00", then
        // 7 whole and 5 cents give "€ 7.05", and symbol 0 shows "Free".
        int[] turns = {R.id.symbolPicker, 3, R.id.firstPicker, 7, R.id.secondPicker, 5, R.id.symbolPicker, 0};
        String[] shown = {"€ 0.00", "€ 7.00", "€ 7.05", "Free"};
        for (int i = 0; i < turns.length; i += 2) {
            NumberPicker picker = (NumberPicker) price.findViewById(turns[i]);
            // The current value is passed as the listener's old value, as a real turn would report
            // it.
            int old = picker.getValue();
            picker.setValue(turns[i + 1]);
            shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, turns[i + 1]);
            // i / 2 turns the pair index into the matching entry of shown.
            assertEquals(shown[i / 2], cost.getText().toString());
        }
    }
}
