/*
 * Drives FacilityMapFragment inside a MainActivity. The map starts at 0,0 with the search button
 * hidden. Moving the camera shows the button, and a tap searches around the camera target. A
 * marker tap opens a popup whose click starts PlaceActivity with that facility. No marker can be
 * tapped on screen, so kept reads the GoogleMap's private marker list and marker-click listener by
 * reflection. The test reads the marker list once and then relies on that same list object being
 * emptied by a later search.
 */
package com.jalrenex.activities.discover;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.jalrenex.activities.Network;
import com.jalrenex.activities.R;
import com.jalrenex.activities.facility.PlaceActivity;
import com.jalrenex.activities.models.FacilityModel;
import com.jalrenex.activities.utils.PAUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class FacilityMapFragmentTest {

    /**
     * Runs once before any test in the class, so every test works against the same Network
     * backend.
     */
    @BeforeClass
    public static void backend() {
        Network.backend();
    }

    /** What the Maps stand-in keeps under this field (it draws no markers to tap). */
    private static Object kept(GoogleMap map, String field) throws Exception {
        // getDeclaredField finds only fields declared on GoogleMap itself, and a wrong name throws
        // NoSuchFieldException, failing the test; setAccessible is what lets a private field be
        // read.
        Field kept = GoogleMap.class.getDeclaredField(field);
        kept.setAccessible(true);
        return kept.get(map);
    }

    @Test
    public void aHostedMapWithoutALocationSearchesAroundTheCameraAndAMarkerOpensItsPlace() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // Resetting the static field makes the activity open on the wizard whatever an earlier
        // test in the same run left in it.
        MainActivity.active_fragment = MainActivity.WIZARD; // as in a fresh process
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FacilityMapFragment facilities = new FacilityMapFragment();
        main.getFragmentManager().beginTransaction().replace(R.id.fragment_container, facilities).commit();
        // The commit is asynchronous, so executing it now is what lets the map fragment be found
        // on the next line.
        main.getFragmentManager().executePendingTransactions();
        GoogleMap map = ((MapFragment) main.getFragmentManager().findFragmentById(R.id.map_google_fragment)).getMap();
        // The camera target's latitude plus longitude is zero, as at its 0,0 start when no
        // location is known.
        assertEquals(0.0, map.getCameraPosition().target.latitude + map.getCameraPosition().target.longitude, 0);
        View search = main.findViewById(R.id.search_button);
        assertEquals(View.GONE, search.getVisibility());

        // Moving the camera to 37.76,-122.44 at zoom 12 is what makes the search button appear.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(37.76, -122.44), 12));
        assertEquals(View.VISIBLE, search.getVisibility());
        Locale locale = Locale.getDefault();
        // Under this locale a default number format writes 37,760000, so the later check for dots
        // shows the filter string ignores the locale; the finally restores the default for the
        // tests that follow.
        Locale.setDefault(Locale.GERMANY); // a comma before the decimals
        try {
            search.performClick();
        } finally {
            Locale.setDefault(locale);
        }
        // Waits on main before the checks that depend on the search reply.
        Network.settle(main);
        assertEquals("ll=37.760000,-122.440000", facilities.getFilterLocationString());
        @SuppressWarnings("unchecked")
        List<Marker> markers = (List<Marker>) kept(map, "mMarkers");
        assertEquals(7, markers.size());

        ((GoogleMap.OnMarkerClickListener) kept(map, "mOnMarkerClickListener")).onMarkerClick(markers.get(2));
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertEquals(markers.get(2).getTitle(), ((TextView) popup.getContentView().findViewById(R.id.facility_name)).getText().toString());
        // Clicking the popup's content starts PlaceActivity, carrying the facility as a Parcelable
        // under "facility", whose name must match the marker title.
        popup.getContentView().performClick();
        Intent place = shadowOf(main).getNextStartedActivity();
        assertEquals(PlaceActivity.class.getName(), place.getComponent().getClassName());
        assertEquals(markers.get(2).getTitle(), ((FacilityModel) place.getParcelableExtra("facility")).getBussinessName());

        // A place a user named has no coordinates: a search that finds it draws no marker for it.
        Network.await(() -> !PAUtils.getGUID(app).isEmpty());
        Network.event(app, "Golf", "Glen Park Green");
        facilities.clearFacilities();
        // "location=" gives a search with nothing after the key, and the tag narrows it to the
        // named place. One facility is found, but it has no coordinates, so the shared marker list
        // ends empty.
        facilities.setFilterLocationString("location=");
        facilities.setCurrentTag("Glen Park Green");
        facilities.getActivities();
        Network.settle(main);
        assertEquals(1, facilities.getFacilities().size());
        assertEquals(0, markers.size());
    }
}
