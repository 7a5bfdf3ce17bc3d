/*
 * Walks the place picker end to end under Robolectric. A simulated GPS location sits near the
 * backend's places, and the test covers the nearby list, its tag search, a new place made by
 * tapping the map, that place carried through an activity save, and finally the map view with its
 * markers and a search around the camera. A Geocoder shadow answers reverse lookups from one
 * static address, which the test swaps between taps. The steps share the application and backend
 * state, so they must run in this order; the activity saved in the middle step is read back
 * afterwards.
 */
package com.jalrenex.activities.discover.add_event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.jalrenex.activities.Network;
import com.jalrenex.activities.R;
import com.jalrenex.activities.models.ActivityModel;
import com.jalrenex.activities.models.FacilityDetailsModel;
import com.jalrenex.activities.models.FacilityModel;
import com.jalrenex.activities.models.FacilityTag;
import com.jalrenex.activities.networking.NetworkHelper;
import com.jalrenex.activities.utils.PAUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PickFacilityActivityTest.StreetGeocoder.class)
public class PickFacilityActivityTest {

    /** The device's geocoder (Robolectric's keeps addresses per instance; the app makes a new one per tap). */
    @Implements(Geocoder.class)
    public static class StreetGeocoder {
        /**
         * Static so that every Geocoder the app creates sees the same value; while it is null
         * every lookup returns null, otherwise this same Address object is returned.
         */
        static Address street;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            if (street == null) {
                return null; // as a device's may when nothing matches
            }
            street.setLatitude(latitude);
            street.setLongitude(longitude);
            return Collections.singletonList(street);
        }
    }

    @BeforeClass
    public static void backend() {
        Network.backend();
    }

    @Test
    public void listsNearbyPlacesSearchesByTagMakesANewPlaceAndPicksOnTheMap() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.7749);
        here.setLongitude(-122.4194);
        // The provider is enabled and the location simulated before the activity is built, so the
        // location is already present when the screen starts.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).simulateLocation(here);

        PickFacilityActivity pick = Robolectric.buildActivity(PickFacilityActivity.class,
                new Intent(app, PickFacilityActivity.class)).setup().get();
        final ListView list = (ListView) pick.findViewById(R.id.facilities_list);
        Network.await(() -> list.getAdapter().getCount() > 0);
        boolean near = false;
        // nearer holds the previous distance and starts at 0, so the first row always passes; each
        // later row must be at least as far, e.g. 0.4, 1.2, 1.2 passes but 1.2, 0.4 fails.
        double nearer = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            FacilityModel facility = (FacilityModel) list.getAdapter().getItem(i);
            double distance = Double.parseDouble(facility.getDistance());
            assertTrue("nearest first", distance >= nearer);
            nearer = distance;
            // Distances arrive as strings and are parsed; the flag needs only one row to be this
            // place at a distance under 2.
            near |= facility.getBussinessName().equals("Mission Hoops Center") && distance < 2;
        }
        assertTrue(near);
        ((SearchView) pick.findViewById(R.id.search_widget)).setQuery("Tennis", true);
        // tennis() is also true for an empty list, so the count check keeps the wait from ending
        // before results arrive.
        Network.await(() -> list.getAdapter().getCount() > 0 && tennis(list));
        // The page after the three came back empty: at the bottom again, no further page is asked for.
        PickFacilityFragment listed = (PickFacilityFragment) pick.getFragmentManager().findFragmentById(R.id.pick_fragment);
        Network.settle(pick);
        list.setSelection(0);
        Network.settle(pick);
        assertEquals(10, listed.getFilterOffset());

        // The map opens in new-place mode: a tap where the Geocoder finds nothing is refused; a tap on an
        // address returns it by name.
        pick.getRightImageActionButton().performClick();
        MapFragment mapFragment = (MapFragment) pick.getFragmentManager().findFragmentById(R.id.google_map_fragment);
        // With no address the lookup yields null, so the tap leaves nothing to add and the add
        // press sets no result.
        StreetGeocoder.street = null;
        mapFragment.getView().performClick();
        pick.findViewById(R.id.add_location).performClick();
        assertNull(shadowOf(pick).getResultIntent());

        Address address = new Address(Locale.US);
        address.setThoroughfare("Dolores St");
        address.setLocality("San Francisco");
        address.setAdminArea("CA");
        address.setPostalCode("94110");
        StreetGeocoder.street = address;
        mapFragment.getView().performClick();
        // The address line shows the thoroughfare alone, not the city, state or postal code set
        // with it.
        assertEquals("Dolores St", ((TextView) pick.findViewById(R.id.address_location)).getText().toString());
        ((EditText) pick.findViewById(R.id.new_location_data).findViewById(R.id.event_location)).setText("Dolores Park");
        pick.findViewById(R.id.add_location).performClick();
        Intent result = shadowOf(pick).getResultIntent();
        // The result marks the place as new and carries both the FacilityModel, named from the
        // typed field, and the details holding the geocoded postal code.
        assertTrue(result.getBooleanExtra("is_new_facility", false));
        assertEquals("Dolores Park", ((FacilityModel) result.getParcelableExtra("facility")).getBussinessName());
        FacilityDetailsModel details = result.getParcelableExtra("facility_details");
        assertEquals("94110", details.getFacilityPostalcode());

        // The new place is where an activity saved with it takes place.
        Network.await(() -> !PAUtils.getGUID(app).isEmpty());
        final AddActivityActivity add = Robolectric.buildActivity(AddActivityActivity.class,
                new Intent(app, AddActivityActivity.class)).setup().get();
        ((EditText) add.findViewById(R.id.event_name)).setText("Frisbee");
        add.findViewById(R.id.event_location).performClick();
        // The location tap started the picker; that intent is consumed here and answered with the
        // result captured above, as if the picker had returned it.
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK, result);
        add.getRightActionButton().performClick();
        Network.await(() -> add.isFinishing());
        // Reads the first entry of the user's activities from the backend reply and maps it with
        // Gson, to check what the save stored.
        ActivityModel saved = new Gson().fromJson(Network.reply(cb -> NetworkHelper.getMyActivities(app, cb))
                .getJSONObject("response").getJSONArray("content").getJSONObject(0).toString(), ActivityModel.class);
        assertEquals("Dolores Park", saved.getFacilityBusinessName());
        assertEquals("Dolores St", saved.getFacilityAddress1());

        // Picking again, the map toggle shows the nearby places that have coordinates (a place a user
        // named has none) as markers; a marker's popup returns its place.
        PickFacilityActivity again = Robolectric.buildActivity(PickFacilityActivity.class,
                new Intent(app, PickFacilityActivity.class)).setup().get();
        final ListView nearby = (ListView) again.findViewById(R.id.facilities_list);
        Network.await(() -> nearby.getAdapter().getCount() > 0);
        int placed = 0;
        for (int i = 0; i < nearby.getAdapter().getCount(); i++) {
            // Counts the rows with a non-empty latitude; only those are expected to become
            // markers.
            placed += ((FacilityModel) nearby.getAdapter().getItem(i)).getLatitude().isEmpty() ? 0 : 1;
        }
        again.findViewById(R.id.map_switcher).performClick();
        assertEquals(View.VISIBLE, again.findViewById(R.id.pick_map_frame).getVisibility());
        GoogleMap map = ((MapFragment) again.getFragmentManager().findFragmentById(R.id.google_map_fragment)).getMap();
        // kept reads the map's private marker list, since the test cannot otherwise see what the
        // fragment drew.
        List<Marker> markers = kept(map, "mMarkers");
        assertEquals(placed, markers.size());
        // Its search asks around the camera, written with a decimal point whatever the device's locale.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(37.76, -122.44), 12));
        Locale locale = Locale.getDefault();
        // German formatting uses a decimal comma, so a locale-dependent format would give
        // 37,760000; the old default is restored in finally so the rest of the run keeps its
        // original locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            again.findViewById(R.id.search_button).performClick();
        } finally {
            Locale.setDefault(locale);
        }
        Network.settle(again);
        // Six decimals per coordinate: 37.76 is written 37.760000 and -122.44 is written
        // -122.440000.
        assertEquals("ll=37.760000,-122.440000", ((PickFacilityMapFragment) again.getFragmentManager()
                .findFragmentById(R.id.pick_map_fragment)).getFilterLocationString());
        // The listener the fragment registered is called directly with the first marker, and the
        // popup it opens is then tapped.
        GoogleMap.OnMarkerClickListener onMarker = kept(map, "mOnMarkerClickListener");
        onMarker.onMarkerClick(markers.get(0));
        shadowOf(app).getLatestPopupWindow().getContentView().performClick();
        FacilityModel picked = shadowOf(again).getResultIntent().getParcelableExtra("facility");
        // The place returned is the one whose name the marker shows as its title.
        assertEquals(markers.get(0).getTitle(), picked.getBussinessName());
    }

    /**
     * True only when every row has a tag of type Tennis; a row without one returns false at once,
     * and an empty list returns true.
     */
    private static boolean tennis(ListView list) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            boolean tagged = false;
            for (FacilityTag tag : ((FacilityModel) list.getAdapter().getItem(i)).getTags()) {
                tagged |= tag.getTagType().equals("Tennis");
            }
            if (!tagged) {
                return false;
            }
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    private static <T> T kept(GoogleMap map, String name) throws Exception {
        Field field = GoogleMap.class.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(map);
    }
}
