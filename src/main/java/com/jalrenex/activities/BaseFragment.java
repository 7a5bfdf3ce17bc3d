/*
 * Tracks the device's coarse, low-power location for fragments and forwards progress-bar, title
 * and sliding-menu calls to the host activity when it implements the matching type. onCreate picks
 * the best enabled provider, seeds the coordinates from its last known fix (or a PAUtils fallback)
 * and registers for updates; onResume and onPause then register and remove updates around
 * visibility. Subclasses read getLatitude and getLongitude, which stay 0.0 until a non-null fix
 * arrives, and share two flags: one mirrors showProgressBar and hideProgressBar, the other is set
 * by callers.
 */
package com.jalrenex.activities;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jalrenex.activities.utils.PAUtils;
import com.jalrenex.activities.utils.interfaces.SlidingMenuInterface;

public class BaseFragment extends Fragment implements LocationListener {
	/**
	 * Both stay 0.0 until onLocationChanged receives a non-null Location, and callers cannot tell
	 * that apart from a real fix at 0,0.
	 */
	private double mCurrentlat = 0.0;
	private double mCurrentlong = 0.0;
	private boolean isDataLoading = false;
	private boolean isNoMoreActivities = false;
	private LocationManager mLocationManager;
	private String mLocationProvider;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getCurrentLocation();
	}

	/**
	 * Skipped when the fragment is not attached, since the system service comes from the activity.
	 * Called again from onProviderEnabled and after the location-settings result, so a provider
	 * enabled later gets picked up.
	 */
	private void getCurrentLocation() {
		if (getActivity() == null)
			return;

		mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		if (mLocationManager != null) {
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_COARSE);
			criteria.setPowerRequirement(Criteria.POWER_LOW);

			// Passing true limits the choice to enabled providers; null means none matches, and
			// then neither a fix nor updates are requested.
			mLocationProvider = mLocationManager.getBestProvider(criteria, true);
			if (mLocationProvider != null) {

				Location location = mLocationManager.getLastKnownLocation(mLocationProvider);
				if (location == null) {

					// fall back when the best provider has no last known location
					location = PAUtils.getLastKnownLocation(getActivity());
				}

				// Seeds the coordinates right away instead of waiting for the first update; a null
				// location leaves them unchanged.
				onLocationChanged(location);

				// Request location update
				mLocationManager.requestLocationUpdates(mLocationProvider, 1000, 100, this);
			}
		}

	}

	@Override
	public void onResume() {
		super.onResume();

		// Asks for finer updates, every 400 ms or 1 m, while visible; mLocationProvider is only
		// set once getCurrentLocation found a provider, so mLocationManager is non-null here.
		if (mLocationProvider != null)
			mLocationManager.requestLocationUpdates(mLocationProvider, 400, 1, this);
	}

	@Override
	public void onPause() {

		// Stops all updates for this listener while the fragment is not in the foreground.
		if (mLocationProvider != null)
			mLocationManager.removeUpdates(this);

		super.onPause();
	}

	@Override
	public void onLocationChanged(Location location) {
		if (location != null) {
			mCurrentlat = location.getLatitude();
			mCurrentlong = location.getLongitude();
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
		getCurrentLocation();
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	public double getLatitude() {
		return mCurrentlat;
	}

	public double getLongitude() {
		return mCurrentlong;
	}

	/**
	 * The flag is set even when the host is not a ProgressBarActivity and nothing is shown.
	 */
	public void showProgressBar() {
		isDataLoading = true;
		if (getActivity() instanceof ProgressBarActivity)
			((ProgressBarActivity) getActivity()).showProgressBar();
	}

	public void hideProgressBar() {
		isDataLoading = false;
		if (getActivity() instanceof ProgressBarActivity)
			((ProgressBarActivity) getActivity()).hideProgressBar();
	}

	/**
	 * Returns null when the host activity does not implement SlidingMenuInterface, so callers must
	 * check.
	 */
	public SlidingMenu getSlidingMenu() {

		if (getActivity() instanceof SlidingMenuInterface) {

			return ((SlidingMenuInterface) getActivity()).getSlidingMenu();
		} else
			return null;
	}

	public boolean isDataLoading() {
		return isDataLoading;
	}

	public void setTitle(String title) {
		if (getActivity() instanceof ProgressBarActivity) {

			((ProgressBarActivity) getActivity()).setTitle(title);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Location settings result
		if (requestCode == PAUtils.LOCATION_REQUEST) {
			getCurrentLocation();
		}
	}

	public boolean isNoMoreActivities() {
		return isNoMoreActivities;
	}

	public void setIsNoMoreActivities(boolean noMoreActivities) {
		isNoMoreActivities = noMoreActivities;
	}

}
