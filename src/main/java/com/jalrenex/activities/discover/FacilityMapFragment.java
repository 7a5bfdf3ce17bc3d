/*
 * Keeps a map from marker id to facility so a tapped marker can fill a popup made from the
 * list-row layout, and a tap on that popup opens the place screen. drawFacilities rebuilds all
 * markers from the base fragment's list, and updateData calls it. Camera changes after the first
 * one reveal the search button, which reloads around the camera center. The popup is dismissed on
 * map taps, before each redraw of its content and when the view is destroyed.
 */
package com.jalrenex.activities.discover;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jalrenex.activities.R;
import com.jalrenex.activities.facility.PlaceActivity;
import com.jalrenex.activities.models.FacilityModel;
import com.jalrenex.activities.utils.AppusLog;
import com.jalrenex.activities.utils.PAUtils;
import com.jalrenex.activities.utils.interfaces.UpdateObserver;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Map view of the shared facility list: one marker per facility with coordinates, a bottom popup
 * for the tapped marker, and a button to search around the camera center.
 */
public class FacilityMapFragment extends BaseFacilityFragment implements UpdateObserver{

	private GoogleMap mMap;
	private FrameLayout  mBottomFrame;
	private View mPopupViewDialog;
	private PopupWindow mPopupWindowDialog;
	private ImageView facilityImage;
	private TextView openState;
	private TextView distance;
	private TextView name;
	private FacilityModel currFacility;
	private Button mSearchButton;
	/**
	 * The first camera change after a start is ignored and only clears this flag. Later changes
	 * show the search button. The flag is saved across recreation.
	 */
	private boolean isFirstStart = true;
	
	/**
	 * Keyed by Marker id. drawFacilities rebuilds it whenever markers are redrawn, because
	 * mMap.clear removes the old markers.
	 */
	private HashMap<String, FacilityModel> markerFacilities = new HashMap<String, FacilityModel>();
	
	public void hidePopup() {
		if(mPopupWindowDialog != null) {
			mPopupWindowDialog.dismiss();
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("isFirstStart", isFirstStart);
		super.onSaveInstanceState(outState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.discover_map, container, false);
		// The popup content is a list-row layout inflated without a parent. The view fields below
		// point into it, and drawData refills them.
		mPopupViewDialog = inflater.inflate(R.layout.facility_list_item, null);
		mBottomFrame = (FrameLayout) v.findViewById(R.id.bottom_container);
		facilityImage = (ImageView) mPopupViewDialog.findViewById(R.id.facility_image);
		openState = (TextView) mPopupViewDialog.findViewById(R.id.facilty_open_state);
		distance = (TextView) mPopupViewDialog.findViewById(R.id.facility_distance);
		name = (TextView) mPopupViewDialog.findViewById(R.id.facility_name);
		mSearchButton = (Button) v.findViewById(R.id.search_button);
		mPopupViewDialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					Intent intent = new Intent(getActivity(), PlaceActivity.class);
					// Passes the facility set by the most recent marker tap.
					intent.putExtra("facility", currFacility);
	                getActivity().startActivity(intent);
			}
		});
		return v;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mMap = ((MapFragment) getFragmentManager().findFragmentById(
				R.id.map_google_fragment)).getMap();
		
		mMap.getUiSettings().setZoomControlsEnabled(false);
		// The popup's height matches a list row through the facility_item_height dimension.
		mPopupWindowDialog = new PopupWindow(mPopupViewDialog, ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.facility_item_height));
		
		mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			
			@Override
			public boolean onMarkerClick(Marker marker) {
				// Returning false keeps the map's default marker handling, such as showing the
				// title, alongside the popup.
				currFacility = markerFacilities.get(marker.getId());
				
				drawData(currFacility);
				return false;
			}
		});
		
		mSearchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CameraPosition position = mMap.getCameraPosition();
				// Locale.US keeps a dot as the decimal separator. Example: a center at 40.5,
				// -73.25 gives ll=40.500000,-73.250000.
				setFilterLocationString(String.format(Locale.US, "ll=%f,%f", position.target.latitude, position.target.longitude));
				// The list is cleared in place before the load. The button stays hidden until the
				// camera moves again.
				getFacilities().clear();
				getActivities();
				mSearchButton.setVisibility(View.GONE);
			}
		});
		
		mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
			
			@Override
			public void onMapClick(LatLng latLng) {
				if(mPopupWindowDialog != null) {
					mPopupWindowDialog.dismiss();
				}	
			}
		});
		
		// On recreation the markers are redrawn from the kept list, and the saved flag replaces
		// the default true.
		if(savedInstanceState != null) {
			drawFacilities();
			isFirstStart = savedInstanceState.getBoolean("isFirstStart");
		}
		mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
			
			@Override
			public void onCameraChange(CameraPosition cameraPosition) {
				if(!isFirstStart) {
					mSearchButton.setVisibility(View.VISIBLE);
				} else {
					isFirstStart = false;
				}
			}
		});
		// Centers on the current location at each view creation. drawFacilities may later move the
		// camera to the first facility.
		animateCameraToCords(getLatitude(), getLongitude());
	}
		
	@Override
	public void clearFacilities() {
		getFacilities().clear();
		// Removes the markers, but markerFacilities keeps its entries until drawFacilities runs.
		mMap.clear();
	}
	
	public void drawFacilities() {
		// Clearing both together keeps marker ids and map entries in step.
		mMap.clear();
		markerFacilities.clear();
		ArrayList<FacilityModel> facilities = getFacilities();
		
		
		for(FacilityModel facility : facilities) {
			// A place without parsable coordinates gets no marker.
			try {
				Marker marker = mMap.addMarker(new MarkerOptions().position(new LatLng(Double.parseDouble(facility.getLatitude()), Double.parseDouble(facility.getLongitude()))).title(facility.getBussinessName()));
				markerFacilities.put(marker.getId(), facility);
			} catch (NumberFormatException ex) {
			}
		}
		
		// The camera moves to the first facility in the list when its coordinates parse; a parse
		// failure is logged.
		if(facilities.size() > 0) {
			FacilityModel model = facilities.get(0);
			
			try {
				double lat = Double.parseDouble(model.getLatitude());
				double longitude = Double.parseDouble(model.getLongitude());
				animateCameraToCords(lat, longitude);
			} catch (NumberFormatException ex) {
				AppusLog.e("FacilityMapFragment", ex.getMessage());
				
			}
		}

	}
	
	private void drawData(FacilityModel facility) {
		// Dismissing first lets showAtLocation below show the same popup again with the new
		// content.
		mPopupWindowDialog.dismiss();
		String openText;
		if(facility.isClosed()) {
			openText = getActivity().getString(R.string.closed);
		} else {
			openText = getActivity().getString(R.string.open);
		}
		openState.setText(openText);
		// The distance is measured from the base's current coordinates to the facility.
		String currentDistance = PAUtils.getDistance(new LatLng(getLatitude(), getLongitude()), new LatLng(Double.parseDouble(facility.getLatitude()), Double.parseDouble(facility.getLongitude()))) + getString(R.string.mi_type);
		distance.setText(currentDistance);
		name.setText(facility.getBussinessName());
		String url = "https://photos.example/custom/photos/"+facility.getYelpId()+".jpg";
		DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.error_image)
			.showImageForEmptyUri(R.drawable.error_image)
			.showImageOnFail(R.drawable.error_image)
			.build();
	
		
		ImageLoader imageLoader = ImageLoader.getInstance(); 
		imageLoader.displayImage(url, facilityImage, options);
    	mPopupWindowDialog.showAtLocation(mBottomFrame, Gravity.BOTTOM, 0, 0); 
    	

	}
	
	public void animateCameraToCords(Double latitude, Double longitude) {
		
		// The camera does not move until mMap is set.
		if(mMap != null) {
			try {
				CameraUpdate cameraUpdate=CameraUpdateFactory.newLatLngZoom(new LatLng(latitude,
						longitude), 12);
				mMap.animateCamera(cameraUpdate);
			}  catch (NumberFormatException ex) {
				
			}
		}
	}

	@Override
	public void updateData() {
		drawFacilities();
	}
	
	@Override
	public void onDestroyView() {
		// The popup is dismissed before the view is torn down, because it is shown over this
		// fragment's views.
		hidePopup();
		super.onDestroyView();
	}

}
