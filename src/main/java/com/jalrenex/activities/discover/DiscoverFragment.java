/*
 * Shows the shared facility list in a paging ListView and offers a full-screen filter popup with
 * tag, zip code, show-all and starred choices. The facility list, paging offset, chosen tag and
 * location string live in BaseFacilityFragment. This fragment sets them through setCurrentTag,
 * setFilterOffset and setFilterLocationString, edits getFacilities in place, and then asks the
 * base to load. Filter tags are requested when the view is created and fill an adapter that each
 * popup reuses. The base's error listener and the location-dialog dismiss callback both lead the
 * user into the filter popup.
 */
package com.jalrenex.activities.discover;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.android.gms.maps.model.LatLng;
import com.jalrenex.activities.R;
import com.jalrenex.activities.facility.PlaceActivity;
import com.jalrenex.activities.models.FacilityModel;
import com.jalrenex.activities.networking.NetworkCallback;
import com.jalrenex.activities.networking.NetworkHelper;
import com.jalrenex.activities.utils.PAUtils;
import com.jalrenex.activities.utils.interfaces.FacilityServiceErrorListener;
import com.jalrenex.activities.utils.interfaces.UpdateObserver;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the click listener for the popup's buttons, UpdateObserver so data changes refresh
 * the list, and LocationDialogDismissListener so the popup reopens after a location dialog closes.
 */
public class DiscoverFragment extends BaseFacilityFragment implements View.OnClickListener, UpdateObserver, LocationDialogDismissListener {
	
	private ListView mFacilitiesListView;
	private ListView mFilterListView;
	private FacilityAdapter mFacilityAdapter;
	
	/**
	 * A new popup window and content view are made on each showFilterPopup call. onClick reads the
	 * zip field from mPopupViewDialog, so this field must hold the content of the popup that is
	 * currently shown.
	 */
	private PopupWindow mPopupWindowDialog;
	private View mPopupViewDialog;
	
	private FilterAdapter filterAdapter;
	/**
	 * Backing list of filterAdapter. The filters response fills this same list object, and the
	 * popup's row click maps a position straight to a tag in it.
	 */
	private ArrayList<String>mFilterTags;

	/**
	 * Created only on the first call, so later calls show the same dialog again instead of
	 * creating a new one.
	 */
	private AlertDialog myAlertDialog;
	/**
	 * Stops showFilterPopup from stacking a second popup. Only the popup's dismiss listener clears
	 * it.
	 */
	private boolean isPopupWindowShown = false;
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The first visible row is saved. onViewCreated restores it, and it needs
		// mFacilitiesListView already set.
		outState.putInt("listPosition", mFacilitiesListView.getFirstVisiblePosition());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.disvover_fragment, container, false);
	}
	
	@Override
	public void onLocationChanged(Location location) {
		super.onLocationChanged(location);
		
		// A location may arrive before onViewCreated has made the adapter, and the null check
		// skips it then. The adapter does not redraw here, so new distances appear as rows are
		// next bound.
		if(location != null && mFacilityAdapter != null) {
			mFacilityAdapter.setCurrentLocation(new LatLng(location.getLatitude(), location.getLongitude()));
		}
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Registers this fragment with PAUtils as its location-failed callback.
		PAUtils.setLocationFailedCallback(this);
		setFacilityServiceErrorListener(facilityServiceErrorListener);
		// Builds filterAdapter, which showFilterPopup needs, and starts the tag request early so
		// the popup list can be filled before it opens.
		getFilters();
		int currentScroll = 0;
		mFacilitiesListView = (ListView) view.findViewById(R.id.facilities_list);
		mFacilitiesListView.setEmptyView(view.findViewById(android.R.id.empty));
		
		// The adapter wraps the base's facility list itself. Clearing or appending to
		// getFacilities and then calling notifyDataSetChanged is how the list view changes.
		mFacilityAdapter = new FacilityAdapter(getActivity(), getFacilities(), new LatLng(getLatitude(), getLongitude()));
		// On recreation only the list position comes back and no location load is made. A fresh
		// start loads by location.
		if(savedInstanceState != null) {
			currentScroll = savedInstanceState.getInt("listPosition");
		} else {
			getActivitiesByLocation();
		}
		
		mFacilitiesListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Nothing is requested while a load runs or before any row is laid out. Example:
				// first 0, 10 visible, 10 total gives 10 >= 10, so the next page is requested
				// unless the end flag is set.
				if(!isDataLoading() && (visibleItemCount > 0)) {
					if (((firstVisibleItem + visibleItemCount) >= totalItemCount) && !isNoMoreActivities()) {
						addMoreActivitiesToList();
					} else if ((firstVisibleItem + visibleItemCount) < totalItemCount) {
						// A position above the bottom clears the end flag, so scrolling down again
						// retries paging.
						setIsNoMoreActivities(false);
					}
				}
				
			}
		});
	
		mFacilitiesListView.setAdapter(mFacilityAdapter);
		mFacilitiesListView.setEmptyView(view.findViewById(android.R.id.empty));
		mFacilitiesListView.setSelection(currentScroll);
		mFacilitiesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(), PlaceActivity.class);
				// The position indexes getFacilities directly, because that is the adapter's
				// backing list.
				FacilityModel facilityModel = getFacilities().get(position);
				intent.putExtra("facility", facilityModel);
				getActivity().startActivity(intent);				
			}
		});
	}
	
	@Override
	public void getActivitiesByLocation() {
		// A load starts only when PAUtils reports location available; otherwise nothing is
		// requested from here.
		if(PAUtils.checkLocationAvailability(this)) {
			super.getActivitiesByLocation();
		}
	}

	

	@Override
	public void clearFacilities() {
		// The list is cleared in place, so the adapter holding the same list sees the change.
		getFacilities().clear();
		mFacilityAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Registered in onViewCreated. A facility-service error sends the user toward choosing a
	 * filter by hand.
	 */
	FacilityServiceErrorListener facilityServiceErrorListener = new FacilityServiceErrorListener() {
		
		@Override
		public void onError() {
			showPickByFilterDialog();
		}
	};
	
	/**
	 * A new builder is made on each call, but the dialog is created only the first time, so later
	 * calls reshow the first dialog. Nothing happens while the fragment has no activity.
	 */
	private void showPickByFilterDialog() {
        if(getActivity() != null) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
            dialog.setTitle(getActivity().getResources().getString(R.string.location_problem));
            dialog.setMessage(getActivity().getResources().getString(R.string.location_problem_message));
            dialog.setPositiveButton(getActivity().getResources().getString(R.string.open_filters), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                	showFilterPopup();
                }
            });

            dialog.setNegativeButton(getActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    myAlertDialog.dismiss();
                }
            });
            
            if (myAlertDialog == null) {
            	myAlertDialog = dialog.create();
            }

            if (!myAlertDialog.isShowing()) {
            	myAlertDialog.show();
            }
        }
    }
	
	/**
	 * Creates the empty tag list and its adapter first, then asks NetworkHelper for the filters.
	 * The callback fills the list asynchronously.
	 */
	private void getFilters() {
		mFilterTags = new ArrayList<String>();
		filterAdapter = new FilterAdapter(getActivity(), 0, mFilterTags);
		
		NetworkCallback  filtersReceived = new NetworkCallback() {
			
			@Override
			public void successResponseReceived(JSONObject content) {
				// Expects content.array.data to be an array of objects that each have a tag_type
				// field.
				JSONObject obj = content.optJSONObject("array");
				JSONArray arr =  obj.optJSONArray("data");
				// The set drops repeated tag types, so each type gets one row. Example: types A,
				// B, A give two rows. The set's iteration order, not the response order, decides
				// the row order.
				HashSet<String> tagTypes = new HashSet<String>();
				for(int i=0; i<arr.length(); i++) {
					JSONObject jsn = arr.optJSONObject(i);
					tagTypes.add(jsn.optString("tag_type"));
				}
				mFilterTags.addAll(tagTypes);
		
				filterAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void errorResponseReceived() {
				
			}
		};
		
		NetworkHelper.getFilters(getActivity(), filtersReceived);
	}
	
	public void showFilterPopup() {
		// Opens only when no popup is shown and the fragment is attached. The popup is focusable
		// and fills the content view, with a blurred snapshot of the sliding menu content as its
		// background.
		if(!isPopupWindowShown && getActivity() != null) {
            isPopupWindowShown = true;
			// Each opening resets the chosen tag, so an earlier selection does not carry into this
			// popup.
			setCurrentTag("");
			mPopupViewDialog = View.inflate(getActivity(), R.layout.filter_popup, null);
			mPopupWindowDialog = new PopupWindow(mPopupViewDialog, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			mPopupWindowDialog.setFocusable(true);
			final View view = getSlidingMenu().getContent();
			// The drawing cache supplies the snapshot bitmap; the dismiss listener destroys it.
			view.buildDrawingCache();
			final Bitmap entireView = view.getDrawingCache();
			ImageView background = (ImageView) mPopupViewDialog.findViewById(R.id.filter_popup_background);
			background.setBackgroundDrawable(new BitmapDrawable(entireView));
			PAUtils.applyBlur(background, getActivity());
	
			mPopupViewDialog.findViewById(R.id.close_filter_popup).setOnClickListener(this);
			mPopupViewDialog.findViewById(R.id.filter_show_all_act_button).setOnClickListener(this);
			mPopupViewDialog.findViewById(R.id.filter_show_starred_button).setOnClickListener(this);
	        mPopupViewDialog.findViewById(R.id.apply_filter_popup).setOnClickListener(this);
	
			mFilterListView = (ListView) mPopupViewDialog.findViewById(R.id.filters_listview);
			
			if(mFilterListView != null) {
				mFilterListView.setAdapter(filterAdapter);
	
				mFilterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						view.setSelected(true);
						// A row tap only stores the tag. Nothing loads until Apply is pressed.
						setCurrentTag(mFilterTags.get(position));
					}
				});
			}
			
	
			mPopupWindowDialog.showAtLocation((View) getActivity().getWindow().getDecorView().findViewById(android.R.id.content),Gravity.TOP, 0, 0);
			// Any dismissal, whether from a button or otherwise, frees the snapshot and lets the
			// popup open again.
			mPopupWindowDialog.setOnDismissListener(new PopupWindow.OnDismissListener(){
	
				@Override
				public void onDismiss() {
					view.destroyDrawingCache();
					isPopupWindowShown = false;
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close_filter_popup:
			if(mPopupWindowDialog != null) {
				mPopupWindowDialog.dismiss();
			}
			break;
			
		case R.id.apply_filter_popup:
			String newTitle = getCurrentTag();
			EditText zipEt = (EditText) mPopupViewDialog.findViewById(R.id.zipcode_et);
			String zip = zipEt.getText().toString();
			String coordsString;
			// The location query comes from the zip field or, when it is empty, the current
			// coordinates. Example: tag Park with zip 12345 gives location=12345 and the title
			// Park+12345. An empty zip gives ll=lat,lng and the title Park.
			if(zip.equals("")) {
				coordsString = "ll=" + getLatitude() + "," + getLongitude();
			} else {
				coordsString = "location=" + zip;
				if(!newTitle.equals("")) {
					newTitle+="+";
				}
				newTitle+=zip;
			}
			// Paging goes back to the first page and the list is emptied before the load runs with
			// the new location and tag.
			setFilterLocationString(coordsString);
			setFilterOffset(0);
			clearFacilities();

			getActivities();
			mPopupWindowDialog.dismiss();
			// An empty title, meaning no tag and no zip, keeps the current title.
			if(!newTitle.equals("")) {
				setTitle(newTitle);
			}
			break;
		case R.id.filter_show_all_act_button:
			// Show-all drops the tag and reloads by location, which still needs location to be
			// available.
			setCurrentTag("");
			setFilterOffset(0);
			getActivitiesByLocation();
			mPopupWindowDialog.dismiss();
			break;

		case R.id.filter_show_starred_button:
			// The starred load does not reset the tag or the paging offset.
			getStarredActivities(0, 40);
			mPopupWindowDialog.dismiss();
			setTitle(getString(R.string.favorites_titel));
			break;
		}
		
	}

	@Override
	public void updateData() {
		// Runs when shared data changes. The null check covers calls made before the view exists.
		if(mFacilityAdapter != null) {
			mFacilityAdapter.notifyDataSetChanged();
		}
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returning from the location request retries the location load; any other request code
		// only reaches the base.
		if(requestCode == PAUtils.LOCATION_REQUEST) {
			getActivitiesByLocation();
		}
	}
	
	@Override
	public void onPopupDismiss() {
		showFilterPopup();
	}
}
