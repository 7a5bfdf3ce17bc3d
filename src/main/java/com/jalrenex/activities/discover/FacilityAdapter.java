/*
 * Binds each facility to a list row. A row shows open or closed text, the distance from a stored
 * location with the mi unit string, the business name, a tag summary and an image from the shared
 * ImageLoader. The adapter works on the list it is given, so its owner changes rows by editing
 * that list and calling notifyDataSetChanged.
 */
package com.jalrenex.activities.discover;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.jalrenex.activities.R;
import com.jalrenex.activities.models.FacilityModel;
import com.jalrenex.activities.utils.AppusLog;
import com.jalrenex.activities.utils.PAUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class FacilityAdapter extends ArrayAdapter<FacilityModel> {
	
	private ArrayList<FacilityModel> items = new ArrayList<FacilityModel>();
	private Context  context;
	private LatLng currentLocation;
	private static final String TAG = "FacilityAdapter";
	
	public FacilityAdapter(Context context, ArrayList<FacilityModel> objects, LatLng currentLocation) {
		super(context,  0, objects);
		this.context = context;
		this.currentLocation = currentLocation;
		// Keeps the caller's list itself, and getCount reads its size, so edits by the owner show
		// after notifyDataSetChanged.
		items = objects;
	}
	
	/**
	 * Rows are not refreshed here; the new location is used as each row is next bound.
	 */
	public void setCurrentLocation(LatLng currentLocation) {
		this.currentLocation = currentLocation;
	}

	@Override
	public int getCount() {
		return items.size();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Rows are recycled, so every field below is set on each bind, including blank text, to
		// keep a previous facility's values from showing.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.facility_list_item, parent,false);
        }
		
		try {
			ImageView facilityImage = (ImageView) convertView.findViewById(R.id.facility_image);
			TextView openState = (TextView) convertView.findViewById(R.id.facilty_open_state);
			TextView distance = (TextView) convertView.findViewById(R.id.facility_distance);
			TextView name = (TextView) convertView.findViewById(R.id.facility_name);
			TextView tag = (TextView) convertView.findViewById(R.id.facility_tag);
			
			FacilityModel facility = items.get(position);
			String openText;
			if(facility.isClosed()) {
				openText = context.getString(R.string.closed);
			} else {
				openText = context.getString(R.string.open);
			}
			openState.setText(openText);
			// Unparsable coordinates blank only the distance text, and the rest of the row still
			// binds.
			try {
				double lat = Double.parseDouble(facility.getLatitude());
				double longitude = Double.parseDouble(facility.getLongitude());
				LatLng coords = new LatLng(lat, longitude);
				distance.setText(PAUtils.getDistance(currentLocation, coords) + getContext().getString(R.string.mi_type));
			} catch(NumberFormatException ex) {
				distance.setText("");
			}
			
			name.setText(facility.getBussinessName());
			// Example: tags Pool, Gym and Spa show "Pool and 2 more"; a single tag shows just its
			// value; no tags clear the text.
			if(facility.getTags().size() > 0) {
				if (facility.getTags().size() >= 2) {
					tag.setText(facility.getTags().get(0).getTagValue() + " and "+ (facility.getTags().size()-1)+" more");
				} else {
					tag.setText(facility.getTags().get(0).getTagValue());
				}
	
			} else {
				tag.setText("");
			}
					
		
			// The image address is built from the facility's id. The loader caches on disk and in
			// memory and shows error_image while loading, for an empty address and on failure.
			String url = "https://photos.example/custom/photos/"+facility.getYelpId()+".jpg";
			
			DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.error_image)
				.showImageForEmptyUri(R.drawable.error_image)
				.showImageOnFail(R.drawable.error_image)
				.cacheOnDisk(true)
				.cacheInMemory(true)
				.build();
		
			
			ImageLoader imageLoader = ImageLoader.getInstance(); 
			imageLoader.displayImage(url, facilityImage, options);

		} catch (IndexOutOfBoundsException e) {
			// An out-of-range position is only logged, and the row is returned as it was inflated
			// or recycled.
			AppusLog.e(TAG , e.getMessage());
		}
		return convertView;
	}
	
	
}
