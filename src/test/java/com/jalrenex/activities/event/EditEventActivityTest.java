/*
 * Checks that the event's creator reaches the edit screen from the event details menu and finds it
 * filled from the event. It then checks that a save is refused without a name and otherwise writes
 * the changes to the backend. The edit screen is built from the very intent the details screen
 * started, so the test also covers what that intent carries. A second edit, started from the saved
 * copy, checks that turning public off is stored.
 */
package com.jalrenex.activities.event;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.jalrenex.activities.Network;
import com.jalrenex.activities.R;
import com.jalrenex.activities.models.ActivityModel;
import com.jalrenex.activities.utils.pickers.NavigationPickerDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class EditEventActivityTest {

    @BeforeClass
    public static void backend() {
        Network.backend();
    }

    @Test
    public void theCreatorsEditComesFilledAndSavesTheChanges() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        Network.user(app, "Ann", "Lee");
        ActivityModel event = Network.event(app, "Tennis", "bayview-racquet-club-san-francisco");
        EventDetailsActivity details = Robolectric.buildActivity(EventDetailsActivity.class,
                new Intent(app, EventDetailsActivity.class).putExtra("event", event)).setup().get();
        Network.settle(app);
        details.getRightImageActionButton().performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.matchup_action_container)
                .findViewWithTag(NavigationPickerDialog.TypeDialog.EDIT).performClick();
        // getNextStartedActivity hands over the intent the EDIT row launched; its component shows
        // which screen was opened.
        Intent editing = shadowOf(details).getNextStartedActivity();
        assertEquals(EditEventActivity.class.getName(), editing.getComponent().getClassName());
        final EditEventActivity edit = Robolectric.buildActivity(EditEventActivity.class, editing).setup().get();

        EditText name = (EditText) edit.findViewById(R.id.event_name);
        Switch open = (Switch) edit.findViewById(R.id.event_public_toggle);
        // The begin date is stored in Unix seconds; multiplying by 1000 gives the milliseconds
        // Date expects.
        long begin = Long.parseLong(event.getMatchupUnixBeginDate()) * 1000;
        assertEquals("Tennis", name.getText().toString());
        assertEquals("Bayview Racquet Club", ((TextView) edit.findViewById(R.id.event_location)).getText().toString());
        // The date field reads the start date and time, a dash, then the end time one hour later;
        // for example, an 18:30 start shows dd-MM-yyyy 18:30-19:30, both sides formatted in the
        // default time zone.
        assertEquals(new SimpleDateFormat("dd-MM-yyyy HH:mm").format(new Date(begin)) + "-"
                        + new SimpleDateFormat("HH:mm").format(new Date(begin + 3600 * 1000)),
                ((TextView) edit.findViewById(R.id.event_date)).getText().toString());
        // The switch mirrors the stored flag, where "1" means open registration.
        assertEquals("1".equals(event.getMatchupOpenRegistration()), open.isChecked());

        // Refused: a save with the name cleared asks for the name.
        TextView popup = (TextView) edit.getActionBar().getCustomView().findViewById(R.id.action_bar_popup_text);
        name.setText("");
        edit.getRightActionButton().performClick();
        assertEquals(edit.getString(R.string.fill_event_what), popup.getText().toString());

        name.setText("Tennis finals");
        ((EditText) edit.findViewById(R.id.event_description)).setText("Court 3");
        open.setChecked(true);
        edit.getRightActionButton().performClick();
        Network.await(() -> edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // Read back from the backend rather than from the screen, so the assertions check what the
        // save actually sent.
        ActivityModel saved = Network.activity(app, event.getEventId());
        assertEquals("Tennis finals", saved.getEventWhat());
        assertEquals("Court 3", saved.getEventDetails());
        assertEquals("1", saved.getMatchupOpenRegistration());
        // The date and place were not touched, so they must come back unchanged.
        assertEquals(event.getMatchupUnixBeginDate(), saved.getMatchupUnixBeginDate());
        assertEquals("Bayview Racquet Club", saved.getFacilityBusinessName());

        // Public turned off again is stored as 0.
        final EditEventActivity again = Robolectric.buildActivity(EditEventActivity.class,
                new Intent(editing).putExtra("event", saved)).setup().get();
        ((Switch) again.findViewById(R.id.event_public_toggle)).setChecked(false);
        // The second screen is built from a copy of the edit intent whose event extra is replaced
        // by the saved model, so it starts with open registration on.
        again.getRightActionButton().performClick();
        Network.await(() -> again.isFinishing());
        assertEquals("0", Network.activity(app, event.getEventId()).getMatchupOpenRegistration());
    }
}
