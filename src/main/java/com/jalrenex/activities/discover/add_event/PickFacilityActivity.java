/*
 * Hosts the facility-picking screen, which holds a list fragment and a map fragment and shows or
 * hides the map by the visibility of its frame. The static activeFragment records which of the two
 * is in front. Every switch goes through showFacilitiesListMap or hideFacilitiesListMap, so the
 * flag and the frame stay in step. Showing the map first copies the list fragment's current
 * facilities into the map fragment, so the map draws whatever the list has loaded. Data updates go
 * to the list fragment only.
 */
package com.jalrenex.activities.discover.add_event;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jalrenex.activities.ProgressBarActivity;
import com.jalrenex.activities.R;
import com.jalrenex.activities.utils.interfaces.UpdateObserver;

public class PickFacilityActivity extends ProgressBarActivity implements UpdateObserver {

	/** List layout. */
	private PickFacilityFragment pickFacilityFragment;
	
	/** Map layout. */
	private PickFacilityMapFragment pickFacilityMapFragment;
	
	/** Constant for pickFacility fragment layout. */
	private static final int PICK_FACILITY_FRAG = 0; 
	
	/** Constant for map pickFacility fragment layout. */
	private static final int FACILITY_MAP_FRAG = 1;
	
	/** Currently shown fragment. */
	private static int activeFragment;
	
	/** Map frame container. */
	private FrameLayout mMapFrame;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pick_facility);
	
		pickFacilityFragment = ((PickFacilityFragment)getFragmentManager()
				.findFragmentById(R.id.pick_fragment));
		
		pickFacilityMapFragment = ((PickFacilityMapFragment)getFragmentManager()
				.findFragmentById(R.id.pick_map_fragment));
		
		mMapFrame = (FrameLayout) findViewById(R.id.pick_map_frame);
		
		// activeFragment is static, so this reset on each creation also changes the value seen by
		// any other live instance of this activity.
		activeFragment = PICK_FACILITY_FRAG;
		
		ImageView mapToogler = (ImageView) findViewById(R.id.map_switcher);
		
		mapToogler.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// From the list, the facilities are handed to the map before
				// enableFacilitiesMapMode, so its drawFacilities call draws the copied list. From
				// the map, only the frame is hidden, and the map keeps its current mode.
				if (activeFragment == PICK_FACILITY_FRAG) {
					showFacilitiesListMap();
					pickFacilityMapFragment.enableFacilitiesMapMode();
				} else {
					hideFacilitiesListMap();
				}
			}
		});
	}
	
	/**
	 * Update facilities list adapter.
	 */
	@Override
	public void updateData() {
		// Forwarded only to the list fragment; the map redraws only when its own updateData or a
		// mode switch is called.
		pickFacilityFragment.updateData();
	}
	
	/** Overriding action bar. */
	@Override
	protected void setupActionBar() {
		super.setupActionBar();
		
		setTitle(getString(R.string.location));
		
		getLeftImageActionButton().setImageDrawable(getResources().getDrawable(
				R.drawable.ic_arrow_back2x));
		
		getLeftImageActionButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PickFacilityActivity.this.finish();
			}
		});
		
		getRightImageActionButton().setImageDrawable(getResources().getDrawable(
				R.drawable.ic_cross));
		
		getRightImageActionButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the toggler, this shows the map without switching its mode, so it opens
				// in whichever mode the map fragment last had. Once the map is in front, the same
				// button flips between the map's two modes.
				if (activeFragment == PICK_FACILITY_FRAG) {
					showFacilitiesListMap();
				} else if (activeFragment == FACILITY_MAP_FRAG) {
					pickFacilityMapFragment.changeMode();
				}
			}
		});
	}
	
	/**
	 * Display map.
	 */
	public void showFacilitiesListMap() {
		pickFacilityMapFragment.setFacilities(pickFacilityFragment.getFacilities());
		mMapFrame.setVisibility(View.VISIBLE);
		activeFragment = FACILITY_MAP_FRAG;
	}
	
	/**
	 * Hide map.
	 */
	public void hideFacilitiesListMap() {
		if (mMapFrame.getVisibility() == View.VISIBLE) {
			mMapFrame.setVisibility(View.GONE);
		}
		activeFragment = PICK_FACILITY_FRAG;
	}
}
