/*
 * Shows invited friends as list rows with a full name and a rounded avatar. getView reuses the
 * recycled row when one is passed in and inflates friend_small_list_item only otherwise. It then
 * rebinds the name and photo for the position from the same list that was handed to ArrayAdapter.
 */
package com.jalrenex.activities.facility;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrenex.activities.R;
import com.jalrenex.activities.models.InvitedFriendModel;
import com.jalrenex.activities.utils.PAUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

public class FriendsAdapter extends ArrayAdapter<InvitedFriendModel> {

	private final Context mContext;

	private final ArrayList<InvitedFriendModel> mItems;

	public FriendsAdapter(Context context, ArrayList<InvitedFriendModel> objects) {
		super(context, 0, objects);
		mItems = objects;
		mContext = context;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public InvitedFriendModel getItem(int position) {
		return  mItems.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView = convertView;

		// Every row uses one layout, so any recycled view can be rebound; child views are looked
		// up again on each call.
		if (rowView == null) {

			LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.friend_small_list_item,
				parent, false);
		}

		final InvitedFriendModel item = getItem(position);
		
		final TextView friendName = (TextView) rowView.findViewById(R.id.friend_name_tv);
		
		// First and last name joined by one space; a null part prints as "null".
		friendName.setText(item.getUserFname() + " " + item.getUserLname());
		
		ImageView avatar = (ImageView) rowView.findViewById(R.id.friend_photo);

		// Radius 100 and margin 2 pass through PAUtils.convertDpToPixel with the context before
		// reaching RoundedBitmapDisplayer, which takes pixel values.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_profile_blank_121) // resource
																		// or
																		// drawable
				.showImageForEmptyUri(R.drawable.ic_profile_blank_121) // resource
																		// or
																		// drawable
				.showImageOnFail(R.drawable.ic_profile_blank_121) // resource or
																	// drawable
				.cacheInMemory(true)
				.displayer(
						new RoundedBitmapDisplayer(
								PAUtils.convertDpToPixel(100, mContext), PAUtils
										.convertDpToPixel(2, mContext)))
				.build();
		// Starting a load shows the placeholder first, so a recycled row does not keep the
		// previous friend's photo while the new one loads.
		ImageLoader.getInstance().displayImage(item.getUserPhoto(), avatar,
				options);

		return rowView;

	}

}
