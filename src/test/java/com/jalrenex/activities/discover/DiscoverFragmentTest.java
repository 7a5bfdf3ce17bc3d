/*
 * Runs DiscoverFragment inside MainActivity against the local backend. With location off, it asks
 * for location to be enabled and then shows its filter popup; with a last-known location, its list
 * fills one page at a time from nearby places. The rest of the test drives the filter popup
 * through a tag and zip filter, a zip with no results, starred places and back to all, checking
 * the rows, the title and the paging offset after each reply.
 */
package com.jalrenex.activities.discover;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.jalrenex.activities.Network;
import com.jalrenex.activities.R;
import com.jalrenex.activities.facility.PlaceActivity;
import com.jalrenex.activities.models.FacilityModel;
import com.jalrenex.activities.networking.NetworkHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DiscoverFragmentTest {

    @BeforeClass
    public static void backend() {
        Network.backend();
    }

    /**
     * Reads the adapter's items rather than the visible rows, so every loaded place is counted.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(((FacilityModel) list.getItemAtPosition(i)).getBussinessName());
        }
        return names;
    }

    /** The filter popup the fragment opens; a tap on its view with this id. */
    private static View popup(Application app, int id) {
        // getLatestPopupWindow returns the popup shown most recently, so after showFilterPopup
        // this finds that popup's views.
        return shadowOf(app).getLatestPopupWindow().getContentView().findViewById(id);
    }

    @Test
    public void aHostedListPagesNearbyPlacesAndItsFiltersReloadIt() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        LocationManager locations = app.getSystemService(LocationManager.class);
        // Location off first, so that the fragment shows the no-location dialog.
        shadowOf(locations).setLocationEnabled(false);
        // The field is static and outlives activities within a run, so it is reset before the
        // screen is built.
        MainActivity.active_fragment = MainActivity.WIZARD; // as in a fresh process
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DiscoverFragment discover = new DiscoverFragment();
        main.getFragmentManager().beginTransaction().replace(R.id.fragment_container, discover).commit();
        Network.settle(main);
        AlertDialog noLocation = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.gps_network_not_enabled), shadowOf(noLocation).getTitle().toString());
        // Declining the dialog leads on to the filter popup, which the next step closes.
        noLocation.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Network.settle(main);
        popup(app, R.id.close_filter_popup).performClick();

        shadowOf(locations).setLocationEnabled(true);
        Location marina = new Location(LocationManager.GPS_PROVIDER);
        marina.setLatitude(37.806);
        marina.setLongitude(-122.442);
        // Second run with a GPS fix in place, so the fragment has a position to search around.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, marina);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        discover = new DiscoverFragment();
        // A limit of 5 makes each page hold five places, so reaching the fifth row asks for the
        // next page.
        discover.setFilterLimit(5);
        main.getFragmentManager().beginTransaction().replace(R.id.fragment_container, discover).commit();
        main.getFragmentManager().executePendingTransactions();
        final ListView list = (ListView) main.findViewById(R.id.facilities_list);
        Network.await(() -> list.getCount() == 5);
        // Selecting the last of the five rows reaches the bottom of the list, which triggers the
        // next page.
        list.setSelection(4);
        Network.await(() -> list.getCount() > 5);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent place = shadowOf(main).getNextStartedActivity();
        assertEquals(PlaceActivity.class.getName(), place.getComponent().getClassName());
        FacilityModel first = (FacilityModel) list.getItemAtPosition(0);
        // The list passes the clicked FacilityModel on to PlaceActivity as the facility extra.
        assertEquals(first, place.getParcelableExtra("facility"));
        // Stars the first place directly through the backend, so the starred filter can find it
        // later.
        Network.reply(cb -> NetworkHelper.switchStarredFacility(app, first.getId(), cb));

        discover.showFilterPopup();
        Network.settle(main);
        ListView tags = (ListView) popup(app, R.id.filters_listview);
        // Scans the popup's tags for Tennis, and the last match wins.
        int tennis = -1;
        for (int i = 0; i < tags.getCount(); i++) {
            tennis = "Tennis".equals(tags.getItemAtPosition(i)) ? i : tennis;
        }
        // The item view comes from the adapter because the popup's list may not have laid out its
        // rows yet.
        tags.performItemClick(tags.getAdapter().getView(tennis, null, tags), tennis, tennis);
        ((EditText) popup(app, R.id.zipcode_et)).setText("94122");
        popup(app, R.id.apply_filter_popup).performClick();
        assertEquals(0, list.getCount()); // the old rows go at once, before the reply
        Network.settle(main);
        assertEquals(Arrays.asList("Sunset Court House"), names(list));
        assertEquals("Tennis+94122", main.getTitleTv().getText().toString());
        // Its next page came back empty: at the bottom again, no further page is asked for.
        assertEquals(5, discover.getFilterOffset());
        // Scrolling back to the top and onto the same single row must not request another page.
        list.setSelection(0);
        Network.settle(main);
        // Still 5: the list was ended by an empty page, so moving the selection asked for nothing
        // more.
        assertEquals(5, discover.getFilterOffset());

        discover.showFilterPopup();
        ((EditText) popup(app, R.id.zipcode_et)).setText("10001");
        popup(app, R.id.apply_filter_popup).performClick();
        Network.settle(main);
        // A zip with no matching place leaves the list empty, and the list's empty view is shown.
        assertEquals(0, list.getCount());
        assertEquals(View.VISIBLE, main.findViewById(android.R.id.empty).getVisibility());

        discover.showFilterPopup();
        // The starred filter replaces the search and lists only the place starred above.
        popup(app, R.id.filter_show_starred_button).performClick();
        Network.settle(main);
        assertEquals(Arrays.asList(first.getBussinessName()), names(list));
        assertEquals(app.getString(R.string.favorites_titel), main.getTitleTv().getText().toString());

        discover.showFilterPopup();
        popup(app, R.id.filter_show_all_act_button).performClick();
        Network.settle(main);
        // Showing all places reloads from the first page, so the count is back to the limit of 5.
        assertEquals(5, list.getCount());
    }
}
