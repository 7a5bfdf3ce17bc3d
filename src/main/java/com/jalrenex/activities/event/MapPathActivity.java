/*
 * Reads the parcelled activity from the launching Intent, puts a facility marker on the map
 * fragment, then picks the camera target from the last known position. The facility's coordinates
 * arrive as text and are parsed first; if they are not numbers, an error popup is shown and no
 * marker is added. With a position, the camera aims at the plain average of the two latitudes and
 * of the two longitudes, zoomed by getZoom from the straight-line distance in metres. The action
 * bar's left button closes the screen.
 */
package com.jalrenex.activities.event;

import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jalrenex.activities.ProgressBarActivity;
import com.jalrenex.activities.R;
import com.jalrenex.activities.models.ActivityModel;
import com.jalrenex.activities.utils.PAUtils;

/**
 * Map of the way to an activity's place: a marker on the facility and one on the user's last known
 * position, with the camera framing both. Without a known position the camera centres on the
 * facility.
 */
public class MapPathActivity extends ProgressBarActivity {

    /**
     * Zoom for the facility alone, and the range a path's zoom is kept in.
     */
    private static final float FACILITY_ZOOM = 14;
    private static final float MIN_ZOOM = 2;
    private static final float MAX_ZOOM = 16;
    /**
     * Metres around the equator: the width of the whole world at zoom 0.
     */
    private static final double EARTH_CIRCUMFERENCE = 40075016;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the fragment lookup below, which finds the map by its id
        // inside this layout.
        setContentView(R.layout.map_path_activity);
        ActivityModel event = getIntent().getParcelableExtra("event");
        GoogleMap map = ((MapFragment) getFragmentManager().findFragmentById(R.id.map_path)).getMap();

        LatLng facility;
        // Both coordinates must parse; a non-numeric string ends onCreate here with only the error
        // popup, before any marker is placed.
        try {
            facility = new LatLng(Double.parseDouble(event.getFacilityLat()),
                    Double.parseDouble(event.getFacilityLong()));
        } catch (NumberFormatException e) {
            showActionBarPopup(getString(R.string.location_problem), POPUP_TYPE_ERROR);
            return;
        }
        map.addMarker(new MarkerOptions().position(facility).title(event.getFacilityBusinessName()));

        // A null result takes the facility-only branch at FACILITY_ZOOM, with no second marker.
        Location location = PAUtils.getLastKnownLocation(this);
        if (location == null) {
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(facility, FACILITY_ZOOM));
        } else {
            LatLng user = new LatLng(location.getLatitude(), location.getLongitude());
            map.addMarker(new MarkerOptions().position(user).title(getString(R.string.map_path_my_location)));
            LatLng middle = new LatLng((facility.latitude + user.latitude) / 2,
                    (facility.longitude + user.longitude) / 2);
            float[] distance = new float[1];
            // distanceBetween fills distance[0] with the metres between the two points, which
            // getZoom turns into a zoom level.
            Location.distanceBetween(facility.latitude, facility.longitude, user.latitude, user.longitude, distance);
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(middle, getZoom(distance[0])));
        }
    }

    /**
     * At zoom 0 the whole equator spans 256 dp and each step halves that. The zoom chosen puts about
     * twice the distance in 256 dp, so a phone-wide map shows both markers clear of its edges.
     * 5 km gives about 12.
     */
    private static float getZoom(float distance) {
        // A zero distance, with both markers on the same spot, would make the formula infinite, so
        // it maps straight to MAX_ZOOM.
        if (distance <= 0) {
            return MAX_ZOOM;
        }
        float zoom = (float) (Math.log(EARTH_CIRCUMFERENCE / (2 * distance)) / Math.log(2));
        // Clamping keeps extremes usable: 1 m gives about 24.3, capped to 16; 20,000 km gives
        // about 0.003, raised to 2.
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    @Override
    protected void setupActionBar() {
        super.setupActionBar();
        setTitle(getString(R.string.location));
        TextView back = getLeftActionButton();
        back.setText(getString(R.string.back));
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
