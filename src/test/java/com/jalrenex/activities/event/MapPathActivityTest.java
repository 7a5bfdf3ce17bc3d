/*
 * Robolectric test of MapPathActivity, reached from the place line on EventFriendsActivity. open
 * builds the friends screen for an event, clicks its address and builds whichever activity that
 * click started, so the map screen gets the same intent the app would give it. A GPS fix is put in
 * the shadow LocationManager before opening. Markers are read by reflection from the map's private
 * mMarkers list, and the camera position from the MapFragment's map. One event has a place with
 * coordinates and another has a place typed by name.
 */
package com.jalrenex.activities.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;
import com.jalrenex.activities.Network;
import com.jalrenex.activities.R;
import com.jalrenex.activities.models.ActivityModel;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapPathActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void backend() {
        Network.backend();
    }

    /** The way there as the event card's place opens it. */
    private MapPathActivity open(ActivityModel event) throws Exception {
        EventFriendsActivity card = Robolectric.buildActivity(EventFriendsActivity.class,
                new Intent(app, EventFriendsActivity.class).putExtra("event", event)).setup().get();
        Network.settle(app);
        // This click starts the map screen; getNextStartedActivity then takes that intent from the
        // shadow.
        card.findViewById(R.id.matchup_adress).performClick();
        return Robolectric.buildActivity(MapPathActivity.class, shadowOf(card).getNextStartedActivity()).setup().get();
    }

    private static GoogleMap map(MapPathActivity screen) {
        return ((MapFragment) screen.getFragmentManager().findFragmentById(R.id.map_path)).getMap();
    }

    /** The map's markers, kept by the stand-in, which draws none. */
    private static List<String> markers(MapPathActivity screen) throws Exception {
        // Reads a field named mMarkers on the GoogleMap class found on the test classpath; a
        // renamed field makes this throw NoSuchFieldException.
        Field kept = GoogleMap.class.getDeclaredField("mMarkers");
        kept.setAccessible(true);
        List<String> markers = new ArrayList<>();
        // Each marker becomes "title lat,lng", so order and position compare as plain strings.
        for (Marker marker : (List<Marker>) kept.get(map(screen))) {
            markers.add(marker.getTitle() + " " + marker.getPosition().latitude + "," + marker.getPosition().longitude);
        }
        return markers;
    }

    @Test
    public void theMapShowsThePlaceAndTheUserWithTheCameraFramingBoth() throws Exception {
        Network.user(app, "Ann", "Lee");
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.7749);
        here.setLongitude(-122.4194);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The provider is enabled and given a last known fix before the screen is built, so the
        // fix is there at setup.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        MapPathActivity screen = open(Network.event(app, "Tennis", "bayview-racquet-club-san-francisco"));
        List<String> markers = markers(screen);
        assertEquals(2, markers.size());
        // The place marker comes first, at the club's coordinates.
        assertEquals("Bayview Racquet Club 37.733,-122.404", markers.get(0));
        // The user's marker comes second, titled with the map_path_my_location string.
        assertEquals(screen.getString(R.string.map_path_my_location) + " 37.7749,-122.4194", markers.get(1));
        // The camera is midway, at a town-wide zoom for places about 4 km apart.
        assertEquals((37.7330 + 37.7749) / 2, map(screen).getCameraPosition().target.latitude, 1e-9);
        float zoom = map(screen).getCameraPosition().zoom;
        // Zoom is checked against a range rather than an exact value, and the failure message
        // shows the actual zoom.
        assertTrue(String.valueOf(zoom), zoom > 11 && zoom < 13);

        // A place typed in by name has no coordinates: the screen says so and marks nothing.
        screen = open(Network.event(app, "Catch", "Joe's backyard"));
        // Not even the user's own marker is added when the place cannot be located.
        assertEquals(0, markers(screen).size());
        assertEquals(screen.getString(R.string.location_problem), ((TextView) screen.getActionBar().getCustomView()
                .findViewById(R.id.action_bar_popup_text)).getText().toString());
    }
}
