/*
 * Robolectric tests of PlaceActivity, the facility screen with a map header and three tabs: the
 * reserve list, a tags grid and an info web view. open builds the screen with the facility as the
 * "facility" extra and settles pending requests before returning it. Each test waits until PAUtils
 * holds a GUID before calling the backend, adds activities through NetworkHelper, and reads stored
 * rows from Network.backend(). Together they cover distance, the map, sorting and day headers, the
 * empty state, and starring a facility passed without its id.
 */
package com.jalrenex.activities.facility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.jalrenex.activities.Network;
import com.jalrenex.activities.R;
import com.jalrenex.activities.models.ActivityModel;
import com.jalrenex.activities.models.FacilityModel;
import com.jalrenex.activities.models.MatchupModel;
import com.jalrenex.activities.networking.NetworkHelper;
import com.jalrenex.activities.utils.PAUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class PlaceActivityTest {

    @BeforeClass
    public static void backend() {
        Network.backend();
    }

    private static PlaceActivity open(Application app, FacilityModel facility) throws Exception {
        PlaceActivity place = Robolectric.buildActivity(PlaceActivity.class,
                new Intent(app, PlaceActivity.class).putExtra("facility", facility)).setup().get();
        Network.settle(app);
        return place;
    }

    @Test
    public void showsDistanceMapMatchupsUnderTheirDayTagsAndInfo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(37.7749);
        here.setLongitude(-122.4194);
        // A simulated network-provider fix gives the screen a position to measure the distance
        // from.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        // Backend rows such as stars are keyed by this GUID, so nothing is sent until it exists.
        Network.await(() -> !PAUtils.getGUID(app).isEmpty());
        FacilityModel bayview = Network.facility(app, "Bayview");

        // Someone's activity there the day after the seeded 9:00 doubles, at the same hour.
        Calendar start = Calendar.getInstance();
        // Takes the seeded Morning doubles start, stored in unix seconds; if several rows share
        // that name, the last one wins.
        for (Map<String, String> m : Network.backend().rows("matchups")) {
            if (m.get("matchup_name").equals("Morning doubles")) {
                start.setTimeInMillis(Long.parseLong(m.get("matchup_unix_begin_date")) * 1000);
            }
        }
        // One day later at the same hour, so Early hit falls under the next day's header.
        start.add(Calendar.DAY_OF_MONTH, 1);
        ActivityModel early = new ActivityModel(bayview);
        early.setEventWhat("Early hit");
        early.setMatchupUnixBeginDate(String.valueOf(start.getTimeInMillis() / 1000));
        early.setMatchupUnixEndDate(String.valueOf(start.getTimeInMillis() / 1000 + 3600));
        early.setMatchupUnixHasTime("1");
        Network.reply(cb -> NetworkHelper.addNewActivity(app, bayview, early, null, cb));

        PlaceActivity place = open(app, bayview);
        // 3.01 mi is measured from the simulated fix to the facility and is followed by its first
        // address line.
        assertEquals("3.01 mi. 1200 Bay Shore Blvd", ((TextView) place.findViewById(R.id.matchup_adress)).getText().toString());
        MapFragment mapFragment = (MapFragment) place.getFragmentManager().findFragmentById(R.id.map);
        LatLng target = mapFragment.getMap().getCameraPosition().target;
        // The header map is centred on the facility itself.
        assertEquals(37.733, target.latitude, 1e-9);
        assertEquals(-122.404, target.longitude, 1e-9);

        // Reserve tab: sorted by start, one header per day (other tests' activities may be listed too).
        StickyListHeadersAdapter matchups = ((StickyListHeadersListView) place.findViewById(R.id.matchup_list)).getAdapter();
        // Each name maps to its last position, so rows left by other tests do not upset the order
        // checks.
        Map<String, Integer> at = new HashMap<>();
        for (int i = 0; i < matchups.getCount(); i++) {
            MatchupModel m = (MatchupModel) matchups.getItem(i);
            at.put(m.getMatchupName(), i);
            // Begin times never decrease from one row to the next; equal times pass.
            assertTrue(i == 0 || Long.parseLong(m.getMatchupUnixBeginDate())
                    >= Long.parseLong(((MatchupModel) matchups.getItem(i - 1)).getMatchupUnixBeginDate()));
        }
        assertTrue(at.get("Morning doubles") < at.get("Early hit") && at.get("Early hit") < at.get("Evening clinic"));
        // Header ids are per day: Early hit is a day after Morning doubles and shares its day with
        // Evening clinic.
        assertNotEquals(matchups.getHeaderId(at.get("Morning doubles")), matchups.getHeaderId(at.get("Early hit")));
        assertEquals(matchups.getHeaderId(at.get("Early hit")), matchups.getHeaderId(at.get("Evening clinic")));
        // Club ladder final falls on a later day than Evening clinic.
        assertNotEquals(matchups.getHeaderId(at.get("Evening clinic")), matchups.getHeaderId(at.get("Club ladder final")));

        // A tap grows the map to the screen; the back arrow brings it back, then closes.
        View map = place.findViewById(R.id.map);
        // The map's resting height is the animated header dimension.
        int header = (int) place.getResources().getDimension(R.dimen.animated_header_height);
        assertEquals(header, map.getHeight());
        map.performClick();
        // Advancing the main looper by one second lets the grow animation finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Fully grown means the map is as tall as its parent.
        assertEquals(((View) map.getParent()).getHeight(), map.getHeight());
        // The first back press shrinks the map instead of finishing the screen.
        place.getLeftImageActionButton().performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(header, map.getHeight());
        assertFalse(place.isFinishing());

        TabHost tabs = place.findViewById(R.id.tabhost);
        tabs.setCurrentTab(1);
        GridView tags = place.findViewById(R.id.tags_grid);
        // Bayview has two tags.
        assertEquals(2, tags.getAdapter().getCount());
        tabs.setCurrentTab(2);
        WebView info = place.findViewById(R.id.webview);
        // The info tab loads HTML with a base URL, and the description paragraph must appear
        // inside it.
        assertTrue(shadowOf(info).getLastLoadDataWithBaseURL().data.contains("<p>Four clay and two hard courts, lit until 10pm.</p>"));

        // With the map already small, back now finishes the screen.
        place.getLeftImageActionButton().performClick();
        assertTrue(place.isFinishing());
    }

    @Test
    public void aFacilityWithNoMatchupsShowsItsEmptyTabsAndNoHeader() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Network.await(() -> !PAUtils.getGUID(app).isEmpty());
        // A new place comes with an activity not yet dated, as AddActivityActivity's first save makes it.
        ActivityModel picnic = new ActivityModel();
        picnic.setEventWhat("Frisbee");
        picnic.setFacilityBusinessName("Dolores Park Courts");
        picnic.setFacilityAddress1("19th St and Dolores St");
        // The facility argument is null, so the place is identified by the business name and
        // address set on the activity.
        Network.reply(cb -> NetworkHelper.addNewActivity(app, null, picnic, null, cb));

        PlaceActivity place = open(app, Network.facility(app, "Dolores Park Courts"));
        // The distance reads ??? for this facility, followed by its address line.
        assertEquals("??? mi. 19th St and Dolores St", ((TextView) place.findViewById(R.id.matchup_adress)).getText().toString());
        StickyListHeadersListView list = place.findViewById(R.id.matchup_list);
        // When the place has no dated matchups, no adapter is set on the list at all.
        assertNull(list.getAdapter());
        // Each tab shows its own empty view, and the details header stays gone on both.
        assertEquals(View.VISIBLE, place.findViewById(R.id.tab1).findViewById(android.R.id.empty).getVisibility());
        assertEquals(View.GONE, place.findViewById(R.id.matchup_details_layout).getVisibility());
        ((TabHost) place.findViewById(R.id.tabhost)).setCurrentTab(1);
        assertEquals(View.VISIBLE, place.findViewById(R.id.tab2).findViewById(android.R.id.empty).getVisibility());
        assertEquals(View.GONE, place.findViewById(R.id.matchup_details_layout).getVisibility());
    }

    @Test
    public void aFacilityWithoutItsIdGetsItThenStarsAndUnstars() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Network.await(() -> !PAUtils.getGUID(app).isEmpty());
        FacilityModel bayview = Network.facility(app, "Bayview");
        // The real id is kept for checking star rows before it is cleared on the model.
        String id = bayview.getId();
        bayview.setId(null);  // a place handed on with its Yelp id only

        PlaceActivity place = open(app, bayview);
        // At least 3 matchups means the screen found the facility's rows even though it was given
        // no id.
        assertTrue(((StickyListHeadersListView) place.findViewById(R.id.matchup_list)).getAdapter().getCount() >= 3);
        ImageView star = place.getRightImageActionButton();
        assertEquals(View.VISIBLE, star.getVisibility());
        // Starting unstarred, three clicks go starred, unstarred, starred. A pressed icon must
        // match a stars row for this GUID and the real id.
        int[] icons = {R.drawable.ic_star_pressed2x, R.drawable.ic_star2x, R.drawable.ic_star_pressed2x};
        for (int icon : icons) {
            star.performClick();
            Network.settle(app);
            assertEquals(icon, shadowOf(star.getDrawable()).getCreatedFromResId());
            boolean starred = false;
            for (Map<String, String> row : Network.backend().rows("stars")) {
                // The |= lets any matching row count, wherever it sits among other tests' rows.
                starred |= row.get("user_guid").equals(PAUtils.getGUID(app)) && row.get("facility_id").equals(id);
            }
            assertEquals(icon == R.drawable.ic_star_pressed2x, starred);
        }

        // A fresh screen for the same facility shows the star that the last click stored.
        PlaceActivity again = open(app, Network.facility(app, "Bayview"));
        assertEquals(R.drawable.ic_star_pressed2x, shadowOf(again.getRightImageActionButton().getDrawable()).getCreatedFromResId());
    }
}
