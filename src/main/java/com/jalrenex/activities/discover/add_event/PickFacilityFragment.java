/*
 * Shows nearby facilities in a paged list and returns the one the user taps to the hosting
 * activity as the "facility" extra with RESULT_OK. Loading goes through the inherited fetch calls.
 * A first start fetches by location, reaching the bottom of the list asks for more, and a search
 * submit resets tag, location string and offset before clearing the list and fetching again. The
 * adapter is built on the list that getFacilities returns, and each change to that list is
 * followed by notifyDataSetChanged. The first visible row is saved across recreation and reapplied
 * once the adapter is set.
 */
package com.jalrenex.activities.discover.add_event;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.jalrenex.activities.R;
import com.jalrenex.activities.discover.BaseFacilityFragment;
import com.jalrenex.activities.discover.FacilityAdapter;
import com.jalrenex.activities.models.FacilityDetailsModel;
import com.jalrenex.activities.models.FacilityModel;
import com.jalrenex.activities.networking.NetworkCallback;
import com.jalrenex.activities.utils.AppusLog;
import com.jalrenex.activities.utils.interfaces.UpdateObserver;

import org.json.JSONObject;

public class PickFacilityFragment extends BaseFacilityFragment 
	implements View.OnClickListener, UpdateObserver {
	
	/** Facility object. */
	private FacilityModel facility;
	
	/** Facility details object. */
	private FacilityDetailsModel facilityDetailed;
	
	/** Facilities list view. */
	private ListView mFacilitiesListView;
	
	/** Facility adapter. */
	private FacilityAdapter mFacilityAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.pick_facility_fragment, container, false);
	}
	
	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        initSearchView(view);
        
		// The first visible row is restored from "listPosition", written in onSaveInstanceState.
		// On a first start it stays 0.
		int currentScroll = 0;
        
		mFacilitiesListView = (ListView) view.findViewById(R.id.facilities_list);	
		
		// The adapter receives the facility list and the position from getLatitude and
		// getLongitude, which are read once here.
		mFacilityAdapter = new FacilityAdapter(getActivity(), getFacilities(),
				new LatLng(getLatitude(), getLongitude()));
		
		if (savedInstanceState != null) {
			currentScroll =  savedInstanceState.getInt("listPosition");

		} else {
			// Only a first start fetches data. On recreation, only the saved list position is
			// applied.
			getActivitiesByLocation();
		}

		mFacilitiesListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
				// Nothing is requested while a load is in progress. A callback with no visible
				// rows is ignored: with an empty list, 0 + 0 >= 0 would otherwise count as
				// reaching the bottom.
				if (isDataLoading() || visibleItemCount <= 0) {
					return;
				}
				
				// The last row is visible when the sum reaches the total, e.g. first 15 + visible
				// 6 = 21 of 21. Above the bottom the end flag is cleared, so paging is re-armed
				// after scrolling away from the bottom.
				if ((firstVisibleItem + visibleItemCount) >= totalItemCount 
						&& !isNoMoreActivities()) {
					addMoreActivitiesToList();
				} else if ((firstVisibleItem + visibleItemCount) < totalItemCount) {
					setIsNoMoreActivities(false);
				}
			}
		});
		
		mFacilitiesListView.setAdapter(mFacilityAdapter);	
		// Applied after the adapter is set, so the restored index refers to its rows.
		mFacilitiesListView.setSelection(currentScroll);
		mFacilitiesListView.setEmptyView(view.findViewById(android.R.id.empty));

		mFacilitiesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The clicked position is used directly as an index into getFacilities, so list
				// rows and facilities correspond one to one.
				facility = getFacilities().get(position);
				setResult();
			}
		});
    }
	
	@Override
	public void clearFacilities() {
		getFacilities().clear();
		mFacilityAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Init search view.
	 * 
	 * @param view
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initSearchView(View view) {
		SearchView searchView = (SearchView) view.findViewById(R.id.search_widget);
		
		InputMethodManager mgr = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
	    mgr.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
		
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			
			@Override
			public boolean onQueryTextSubmit(String query) {			
				// The search uses the stored coordinates, not a map centre. Double concatenation
				// gives, for example, "ll=52.5,13.4". Offset 0 and the cleared list make the query
				// start over from the beginning.
				String coordsString = "ll=" + getLatitude() + "," + getLongitude();
				setCurrentTag(query);
				setFilterLocationString(coordsString);
				setFilterOffset(0);
				clearFacilities();
				getActivities();
				return true;
			}
			
			@Override
			public boolean onQueryTextChange(String newText) {
				// Returning false leaves typing to the widget's default handling; only a submitted
				// query triggers a search.
				return false;
			}
		});
	}
	
	/**
	 * Set facility data and finish activity with OK code.
	 * 
	 */
	private void setResult() {
		Intent intent = new Intent();
		// Only the picked FacilityModel is returned, under the "facility" key.
		intent.putExtra("facility", facility);
		
		getActivity().setResult(Activity.RESULT_OK, intent);
		getActivity().finish();
	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("listPosition", mFacilitiesListView.getFirstVisiblePosition());
	}
	
	@Override
	public void updateData() {
		// The adapter exists only after onViewCreated, so an update that arrives earlier is
		// ignored.
		if (mFacilityAdapter != null) {
			mFacilityAdapter.notifyDataSetChanged();
		}
	}
	
	/** Callback for the facility details request. */
	private NetworkCallback facilityInfoCallback = new NetworkCallback() {

		@Override
		public void successResponseReceived(JSONObject content) {
			if (content != null) {
				JSONObject data = content.optJSONObject("array").optJSONObject("data");
				Gson g = new Gson();
				
		    	facilityDetailed = g.fromJson(data.toString(),
		    			FacilityDetailsModel.class);
			}
			
			setResult(); 
		}

		@Override
		public void errorResponseReceived() {
			AppusLog.e(getClass().getName(), "Facility info getting problem.");
			getActivity().setResult(Activity.RESULT_CANCELED, null);
			getActivity().finish();
		}
	};
}
