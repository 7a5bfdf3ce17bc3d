/*
 * Lets the user pick a place on a Google map in one of two modes, held in the static activeMode.
 * In new-facility mode a tap drops a single marker and reverse-geocodes it into the address
 * fields, and the add button returns a freshly built FacilityModel and FacilityDetailsModel with
 * an is_new_facility flag. In facilities-map mode the loaded facilities are drawn as markers, and
 * markerFacilities links each marker id to its facility. A marker tap then shows a bottom popup
 * that returns that facility, and moving the camera offers a new search at the map centre. The
 * mode switches use the map that onViewCreated obtains, so they need that method to have run.
 */
package com.jalrenex.activities.discover.add_event;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jalrenex.activities.R;
import com.jalrenex.activities.discover.BaseFacilityFragment;
import com.jalrenex.activities.models.FacilityDetailsModel;
import com.jalrenex.activities.models.FacilityModel;
import com.jalrenex.activities.utils.PAUtils;
import com.jalrenex.activities.utils.interfaces.UpdateObserver;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class PickFacilityMapFragment extends BaseFacilityFragment implements UpdateObserver {

	/** Google map object. */
	private GoogleMap mMap;
	
	/** Popup window object. */
	private PopupWindow mPopupWindowDialog;
	
	/** Popup dialog view object [facility_list_item.xml]. */
	private View mPopupViewDialog;
	
	/** Bottom container frame for popup container. */
	private FrameLayout mBottomFrame;
	
	/** Facility big picture. */
	private ImageView facilityImage;
	
	/** Facility open state . */
	private TextView openState;
	
	/** Facility distance. */
	private TextView distance;
	
	/** Facility name. */
	private TextView name;
	
	/** Search button. */
	private Button mSearchButton;
	
	/** Facility object. */
	private FacilityModel currFacility;
	
	// MODES
	/** Add new facility mode. */
	public static int NEW_FACILITY_MODE = 0;
	/** Facilities map mode. */
	public static int FACILITIES_MAP_MODE = 1;
	
	/** Active map mode. */
	private static int activeMode;
	
	/** Layout. */
	private LinearLayout layout;
	/** Text view location title . */
	private EditText eventLocTitle;
	/** Text view location street . */
	private TextView addressLoc;
	/** Text view location city . */
	private TextView cityLoc;
	/** Text view location code . */
	private TextView cityCode;
	/** Text view location postal code . */
	private TextView cityPostalCode;
	/** Add this location. */
	private ImageView addButton;
	/** Parsed address. */
	private Address address;
	
	/** Hash map, that determines marker id equals facility object. */
	private HashMap<String, FacilityModel> markerFacilities = new HashMap<String, FacilityModel>();
	/** Flag that skips the first camera change in facilities map mode. */
	private boolean isFirstStart = true;
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saved so that after recreation the restored value, not the field default of true,
		// decides whether the next camera change shows the search button.
		outState.putBoolean("isFirstStart", isFirstStart);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		// The maps library is initialized here, before onViewCreated places markers built with
		// BitmapDescriptorFactory.
		MapsInitializer.initialize(getActivity().getApplicationContext());
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.pick_facility_map_fragment,
				container, false);
		 
		// The popup content is inflated without a parent because it is shown in a PopupWindow, not
		// in this fragment's layout. Its text and image views are looked up once and then refilled
		// by drawData on each marker tap.
		mPopupViewDialog = inflater.inflate(R.layout.facility_list_item, null);
		
		mBottomFrame = (FrameLayout) v.findViewById(R.id.bottom_container);
		
		facilityImage = (ImageView) mPopupViewDialog.findViewById(R.id.facility_image);
		openState = (TextView) mPopupViewDialog.findViewById(R.id.facilty_open_state);
		distance = (TextView) mPopupViewDialog.findViewById(R.id.facility_distance);
		name = (TextView) mPopupViewDialog.findViewById(R.id.facility_name);
		mSearchButton = (Button) v.findViewById(R.id.search_button);
		layout = (LinearLayout) v.findViewById(R.id.new_location_data);
		eventLocTitle = (EditText) v.findViewById(R.id.event_location);
		addressLoc = (TextView) v.findViewById(R.id.address_location);
		cityLoc = (TextView) v.findViewById(R.id.city_location);
		cityCode = (TextView) v.findViewById(R.id.city_code);
		cityPostalCode = (TextView) v.findViewById(R.id.city_post_number);
		addButton = (ImageView) v.findViewById(R.id.add_location);
	
		// Returns the facility from the most recent marker tap.
		mPopupViewDialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent returnIntent = new Intent();
				returnIntent.putExtra("facility", currFacility);
				getActivity().setResult(Activity.RESULT_OK, returnIntent);
				getActivity().finish();
			}
		});

		return v;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) 
	{
		super.onViewCreated(view, savedInstanceState);
			
		PAUtils.checkLocationAvailability(this);

		mMap = (((MapFragment) getFragmentManager().findFragmentById(
				R.id.google_map_fragment)).getMap());

		UiSettings settings = mMap.getUiSettings();
		settings.setZoomControlsEnabled(true);
		
		// Each view creation starts in new-facility mode before the popup exists, which is why
		// that method checks the popup for null. Because activeMode is static, this also changes
		// the mode for any other instance.
		enableNewFacilityMode();
		
		// The popup fills the parent's width, and its height comes from the facility_item_height
		// dimension.
		mPopupWindowDialog = new PopupWindow(mPopupViewDialog, LayoutParams.MATCH_PARENT,
				(int) getResources().getDimension(R.dimen.facility_item_height));
		
		mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			
			@Override
			public boolean onMarkerClick(Marker marker) {
				// Marker taps open the popup only in facilities-map mode. Returning false keeps
				// the map's default marker handling, which moves the camera to the marker and
				// opens its info window.
				if (activeMode == FACILITIES_MAP_MODE) {
					currFacility = markerFacilities.get(marker.getId());
					drawData(currFacility);
				}
				return false;
			}
		});
		
		mSearchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
	            // Searches around the camera centre. Locale.US keeps a dot as the decimal
	            // separator, and %f prints six decimals, so 52.5, 13.4 becomes
	            // "ll=52.500000,13.400000". The button stays hidden until the next camera change
	            // shows it again.
	            CameraPosition posit = mMap.getCameraPosition();
	            setFilterLocationString(String.format(Locale.US, "ll=%f,%f", posit.target.latitude, posit.target.longitude));
	            // Only the list is cleared here; existing markers stay on the map until the
	            // facilities are drawn again.
	            getFacilities().clear();
	            getActivities();
	            
	            mSearchButton.setVisibility(View.GONE);
			}
		});
		
		mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

			@Override
			public void onMapClick(LatLng latLng) {
				if (activeMode == FACILITIES_MAP_MODE) {
					if ((mPopupWindowDialog != null)) {
						mPopupWindowDialog.dismiss();
					}	
				} else if (activeMode == NEW_FACILITY_MODE) {
					// The previous pick is removed first, so this mode has at most one tapped
					// marker. Hue 180 gives a cyan pin.
					mMap.clear();
					mMap.addMarker(new MarkerOptions()
							.icon(BitmapDescriptorFactory.defaultMarker(180))
							.position(new LatLng(latLng.latitude, latLng.longitude)));
					
					// If geocoding finds nothing, address is null. fillLocationData then blanks
					// the fields, and the add button does nothing until a later tap resolves an
					// address.
					address = getAddressFromCoord(latLng);
					fillLocationData(address);
	
					// The listener's methods are empty. The panel is made visible, and then the
					// animation slides it in.
					final Animation animTranslate = AnimationUtils
							.loadAnimation(getActivity(), R.anim.location_data_translate);
					layout.setVisibility(View.VISIBLE);
					animTranslate.setAnimationListener(new Animation.AnimationListener() {
	
						@Override
						public void onAnimationStart(Animation animation) {
						}
	
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
	
						@Override
						public void onAnimationEnd(Animation animation) {
						}
					});
	
					layout.startAnimation(animTranslate);

				}
			}
		});
		
		// On recreation the loaded facilities are drawn again whatever the mode, and the saved
		// skip flag replaces the field default.
		if (savedInstanceState != null) {
			drawFacilities();
			isFirstStart =  savedInstanceState.getBoolean("isFirstStart");
		} 
		
		mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
			
			@Override
			public void onCameraChange(CameraPosition cameraPosition) {
				// In facilities-map mode the first change after entering the mode is swallowed,
				// such as the programmatic move in enableFacilitiesMapMode. Every later change,
				// including moves caused by marker taps, shows the search button.
				if (activeMode == FACILITIES_MAP_MODE) 
				{
					if (!isFirstStart)
					{
						mSearchButton.setVisibility(View.VISIBLE);	
					}
					else
					{
						isFirstStart = false;
					}				
				}				
			}
		});
		
		// Runs after enableNewFacilityMode, so this move to getLatitude and getLongitude comes
		// after any move to the GPS fix made there.
		animateCameraToCords(getLatitude(), getLongitude());
		
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The coordinates come from the geocoded Address, not the tapped point. The title
				// is whatever was typed in eventLocTitle, including an empty string.
				if (address != null) {
					FacilityModel facility = new FacilityModel();
					FacilityDetailsModel facilityDetails = new FacilityDetailsModel();
					
					facility.setBussinessName(eventLocTitle.getText().toString());	
					
					facilityDetails.setFacilityBusinessName(eventLocTitle.getText().toString());
					facilityDetails.setFacilityLat(Double.toString(address.getLatitude()));
					facilityDetails.setFacilityLong(Double.toString(address.getLongitude()));
					facilityDetails.setFacilityAddress1(address.getThoroughfare());
					facilityDetails.setFacilityCity(address.getLocality());
					facilityDetails.setFacilityState(address.getAdminArea());
					facilityDetails.setFacilityPostalcode(address.getPostalCode());
					
					Intent returnIntent = new Intent();
					returnIntent.putExtra("facility", facility);
					returnIntent.putExtra("facility_details", facilityDetails);
					// The intent carries both models plus is_new_facility set to true, whereas the
					// list and popup paths return only "facility".
					returnIntent.putExtra("is_new_facility", true);
					
					getActivity().setResult(Activity.RESULT_OK, returnIntent);
					getActivity().finish();
				}
			}
		});
	}
	
	@Override
	public void clearFacilities() {
		getFacilities().clear();
		// Unlike the search button, this also removes markers. markerFacilities keeps its entries
		// until the next drawFacilities.
		mMap.clear();
	}
	
	/**
	 * Change map mode.
	 */
	public void changeMode() {
		// Any mode other than facilities-map, including the default 0, switches to facilities-map
		// mode.
		if (activeMode == FACILITIES_MAP_MODE) {
			enableNewFacilityMode();
		} else {
			enableFacilitiesMapMode();
		}
	}
	
	/**
	 * Enable facilities map mode. 
	 */
	public void enableFacilitiesMapMode() {
		activeMode = FACILITIES_MAP_MODE;
		// Re-arms the skip so the camera move below does not show the search button.
		isFirstStart = true;
		drawFacilities();
		
		// The new-location panel belongs to the other mode, so it is hidden here.
		if (layout.getVisibility() == View.VISIBLE) {
			layout.setVisibility(View.GONE);
		}
		animateCameraToCords(getLatitude(), getLongitude());
	}
	
	/**
	 * Enable new facility map mode.
	 */
	public void enableNewFacilityMode() {
		activeMode = NEW_FACILITY_MODE;
		
		// Removes all markers, but markerFacilities keeps its entries, which only drawFacilities
		// resets.
		mMap.clear();
		
		if (mSearchButton.getVisibility() == View.VISIBLE) {
			mSearchButton.setVisibility(View.GONE);
		}
		
		if (mPopupWindowDialog != null) {
			mPopupWindowDialog.dismiss();
		}
	
		try {

			LocationManager locationManager = (LocationManager) getActivity()
					.getSystemService(Context.LOCATION_SERVICE);
			// With no last GPS fix, location is null. The NullPointerException caught below then
			// skips the marker and the camera move, leaving an empty map and the fields as they
			// were.
			Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			double longitude = location.getLongitude();
			double latitude = location.getLatitude();

			Geocoder geocoder = new Geocoder(
					getActivity().getBaseContext(), Locale.getDefault());
			
			try {	
				// Asks for at most one address. An IOException leaves address and the fields
				// unchanged, while the marker is still placed.
				List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
				
				if (addresses != null && addresses.size() > 0) {					
					address = addresses.get(0);
					
					fillLocationData(address);
				}
	
			} catch (IOException e) {
				e.printStackTrace();
			}

			mMap.addMarker(new MarkerOptions()
					.icon(BitmapDescriptorFactory.defaultMarker(180))
					.position(new LatLng(latitude, longitude))
					.title("Your location"));

			animateCameraToCords(latitude, longitude);

		} catch (NullPointerException e) {

		}
	}
	
	/**
	 * Parse latitude and longitude to address.
	 */
	public Address getAddressFromCoord(LatLng latLng) {
		Geocoder geoCoder = new Geocoder(getActivity(), Locale.getDefault());

		try {
			List<Address> addresses = geoCoder.getFromLocation(
					latLng.latitude, latLng.longitude, 1);

			if (addresses != null && addresses.size() > 0) {
				return addresses.get(0);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Null when there is no match, no geocoder backend, or the geocoder throws.
		return null;
	}
	
	/**
	 * Fill out new facility data fields.
	 */
	public void fillLocationData(Address address) {
		// Null clears all four fields, so a failed lookup does not leave the previous address
		// showing.
		if (address != null) {
			addressLoc.setText(address.getThoroughfare());
			cityLoc.setText(address.getLocality());
			cityCode.setText(address.getAdminArea());
			cityPostalCode.setText(address.getPostalCode());
		} else {
			addressLoc.setText("");
			cityLoc.setText("");
			cityCode.setText("");
			cityPostalCode.setText("");
		}
	}
	
	/**
	 * Draw facilities on new coordinates.
	 */
	public void drawFacilities() {
		// Rebuilds both the markers and markerFacilities from getFacilities, so ids of earlier
		// markers no longer map to anything.
		mMap.clear();
		markerFacilities.clear();
		
		ArrayList<FacilityModel> facilities = getFacilities();
        for (FacilityModel facility : facilities) {
            // Facility coordinates are held as strings and parsed here. A place without them gets
            // no marker.
            try {
                Marker m = mMap.addMarker(new MarkerOptions()
                        .position(new LatLng(Double.parseDouble(facility.getLatitude()),
                                Double.parseDouble(facility.getLongitude())))
                        .title(facility.getBussinessName()));

                markerFacilities.put(m.getId(), facility);
            } catch (NumberFormatException e) {
            }
        }
	}
	
	private void drawData(FacilityModel facility) {
		// Dismissed first, so a second marker tap replaces the popup rather than showing over it.
		mPopupWindowDialog.dismiss();
		
		String s = facility.isClosed() ? getActivity().getString(R.string.closed) :
			getActivity().getString(R.string.open);
		
		openState.setText(s);
		distance.setText(facility.getDistance());
		name.setText(facility.getBussinessName());
		
		// The photo URL is built from the facility's id. The same error drawable is shown while
		// loading, for an empty URI and on failure.
		String url = "https://api.example/custom/photos/"
				+ facility.getYelpId() + ".jpg";
		
		DisplayImageOptions options = new DisplayImageOptions.Builder().
				showImageOnLoading(R.drawable.error_image).
				showImageForEmptyUri(R.drawable.error_image).
				showImageOnFail(R.drawable.error_image).
				build();
		
		ImageLoader.getInstance().displayImage(url, facilityImage, options);
		
		// Shown at the bottom edge of the bottom frame's window with no offset.
		mPopupWindowDialog.showAtLocation(mBottomFrame, Gravity.BOTTOM, 0, 0);
	}
	
	public void animateCameraToCords(Double latitude, Double longitude) {
		if (mMap != null) {
			try {
				// Zoom level 12. The call does nothing until onViewCreated has obtained the map.
				CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
						new LatLng(latitude, longitude), 12);
				mMap.animateCamera(cameraUpdate);
			} catch (NumberFormatException e) {
	
			}
		}
	}
	
	@Override
	public void updateData() {
		// Redraws markers from the current facilities whatever the mode, new-facility mode
		// included.
		drawFacilities();
	}
	
	@Override
	public void onDestroyView() {
		// The popup lives in its own window, so it is dismissed before this fragment's views are
		// destroyed.
		if (mPopupWindowDialog != null) {
			mPopupWindowDialog.dismiss();
		}
		super.onDestroyView();
	}
}
