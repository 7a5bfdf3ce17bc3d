/*
 * Walks the wizard on MainActivity from a sport pick to a created activity. With location off, the
 * action bar shows the location-disabled message on two lines that fit inside the bar. Pressing
 * Discover with nothing entered shows the enter-name prompt on the negative alert background. With
 * a last known GPS fix, picking Tennis lists places, typing narrows them, and Discover creates the
 * event and switches to My Activities. A second pass types a sport and place by hand. popup reads
 * the bar's text, and shown renders each list row through the adapter to read its text1.
 */
package com.jalrenex.activities.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrenex.activities.Network;
import com.jalrenex.activities.R;
import com.jalrenex.activities.utils.PAUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WizardFragmentTest {

    @BeforeClass
    public static void backend() {
        Network.backend();
    }

    private static String popup(MainActivity main) {
        return ((TextView) main.getActionBar().getCustomView().findViewById(R.id.action_bar_popup_text)).getText().toString();
    }

    private static List<String> shown(ListView list) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are built from the adapter, so every entry is read, not only those laid out on
            // screen.
            labels.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(android.R.id.text1)).getText().toString());
        }
        return labels;
    }

    /**
     * The two-line and height checks below need text measured by native graphics.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text widths
    public void aPickedSportAndPlaceBecomeAnActivityInMyActivities() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        Network.signUp(app, "ann_wizard");
        LocationManager locations = app.getSystemService(LocationManager.class);
        // Location is turned off before the activity is built, so the message appears during
        // setup.
        shadowOf(locations).setLocationEnabled(false);
        MainActivity lost = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(app.getString(R.string.location_disabled), popup(lost));
        TextView message = lost.getActionBar().getCustomView().findViewById(R.id.action_bar_popup_text);
        assertEquals(2, message.getLineCount()); // both lines fit in the bar
        // The text layout's height fits within the view's height less its padding, so neither line
        // is clipped.
        assertTrue(message.getLayout().getHeight() <= message.getHeight() - message.getPaddingTop() - message.getPaddingBottom());
        lost.findViewById(R.id.discover_button).performClick();
        assertEquals(app.getString(R.string.enter_event_name), popup(lost));
        // getCreatedFromResId names the drawable resource the background was loaded from.
        assertEquals(R.drawable.alert_negative, shadowOf(lost.getActionBar().getCustomView()
                .findViewById(R.id.action_bar_popup_background).getBackground()).getCreatedFromResId());

        shadowOf(locations).setLocationEnabled(true);
        Location marina = new Location(LocationManager.GPS_PROVIDER);
        marina.setLatitude(37.806);
        marina.setLongitude(-122.442);
        // The last known GPS fix is set before the activity is built, so the wizard can read it at
        // setup.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, marina);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView sports = (ListView) main.findViewById(R.id.auto_complete_list_view_sport);
        Network.await(() -> shown(sports).contains("Tennis"));
        Network.settle(app); // the first load, of every place, is in before a sport is picked
        int tennis = shown(sports).indexOf("Tennis");
        // The item is clicked by its position, with no view, after finding Tennis among the shown
        // labels.
        sports.performItemClick(null, tennis, tennis);
        final ListView places = (ListView) main.findViewById(R.id.auto_complete_list_view_place);
        // Waits until the place list is visible and holds exactly the three Tennis places.
        Network.await(() -> places.getVisibility() == View.VISIBLE && places.getCount() == 3);
        assertEquals(Arrays.asList("Marina Clay Courts", "Sunset Court House", "Bayview Racquet Club"), shown(places));
        ((EditText) main.findViewById(R.id.places_edit_text)).setText("sun");
        // The wizard is found by its fragment tag "Wizard", not by container id.
        WizardFragment wizard = (WizardFragment) main.getFragmentManager().findFragmentByTag("Wizard");
        Network.await(() -> !wizard.isDataLoading());
        assertEquals(Arrays.asList("Sunset Court House"), shown(places));
        // Index 0 is Sunset Court House, the only entry left after filtering.
        places.performItemClick(null, 0, 0);
        main.findViewById(R.id.discover_button).performClick();
        Network.await(() -> main.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof MyActivitiesFragment);
        final ListView mine = (ListView) main.findViewById(R.id.my_activities_list);
        Network.await(() -> mine.getCount() == 1);
        View row = mine.getAdapter().getView(0, null, mine);
        assertEquals("Tennis", ((TextView) row.findViewById(R.id.matchup_name)).getText().toString());
        assertEquals("Sunset Court House", ((TextView) row.findViewById(R.id.matchup_adress)).getText().toString());
        // The GUID identifies this install's events in the backend; exactly one Tennis event must
        // carry it.
        String guid = PAUtils.getGUID(app);
        assertEquals(1, Network.backend().rows("events").stream()
                .filter(e -> guid.equals(e.get("user_guid")) && "Tennis".equals(e.get("event_what"))).count());

        // Back in the wizard, which keeps its last pick, a place typed by hand is saved as typed.
        main.findViewById(R.id.discover_button).performClick();
        // The Discover button, pressed on My Activities, returns to the wizard; executing the
        // transaction puts its fields in place.
        main.getFragmentManager().executePendingTransactions();
        EditText what = (EditText) main.findViewById(R.id.sports_edit_text);
        what.setText("Golf");
        // The keyboard's next action moves on from the sport field with the typed name kept.
        what.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        ((EditText) main.findViewById(R.id.places_edit_text)).setText("Dolores Park");
        main.findViewById(R.id.discover_button).performClick();
        Network.settle(app);
        String golf = Network.backend().rows("events").stream().filter(e -> guid.equals(e.get("user_guid"))
                && "Golf".equals(e.get("event_what"))).findFirst().get().get("event_id");
        // Network.activity reads back the stored event, whose place name must be the typed text.
        assertEquals("Dolores Park", Network.activity(app, golf).getFacilityBusinessName());
    }
}
