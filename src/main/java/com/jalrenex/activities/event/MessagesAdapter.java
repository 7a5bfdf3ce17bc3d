/*
 * Renders chat messages as list rows. getView chooses a layout by comparing the device GUID from
 * PAUtils with the author's GUID, then fills a poster line (name plus formatted time), the message
 * text and a rounded avatar loaded by Universal Image Loader. The adapter reads the same list it
 * hands to ArrayAdapter, so changes to that list show up in count and items.
 */
package com.jalrenex.activities.event;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrenex.activities.R;
import com.jalrenex.activities.models.MessageModel;
import com.jalrenex.activities.utils.PAUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MessagesAdapter extends ArrayAdapter<MessageModel> {

	private final Context mContext;

	/**
	 * Same list object given to the superclass; a position outside 0..size-1 makes getItem throw
	 * IndexOutOfBoundsException.
	 */
	private final ArrayList<MessageModel> mItems;

	public MessagesAdapter(Context context, ArrayList<MessageModel> objects) {
		super(context, 0, objects);
		mItems = objects;
		mContext = context;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public MessageModel getItem(int position) {
		return  mItems.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final MessageModel item = getItem(position);

		String guid = PAUtils.getGUID(mContext);
		boolean isMyMessage = guid.equals(item.getUserGuid());
		LayoutInflater inflater = (LayoutInflater) mContext
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View rowView;
		// Messages whose author GUID equals the device GUID use message_list_item; all others use
		// message_list_item_left. A new row is inflated on every call.
		if (isMyMessage) {

			rowView = inflater.inflate(R.layout.message_list_item,
			parent, false);
		} else {
			rowView = inflater.inflate(R.layout.message_list_item_left,
			parent, false);

		}
		TextView posterInfoTv = ((TextView) rowView.findViewById(R.id.poster_info_tv));
		TextView messageTextTv = ((TextView) rowView.findViewById(R.id.message_text_tv));
		// The stored value is read as milliseconds since the epoch; a null or non-numeric string
		// makes Long.valueOf throw NumberFormatException.
		Date date = new Date(Long.valueOf(item.getMessageUnixDate()).longValue());
		SimpleDateFormat sdf = new SimpleDateFormat("h:mma 'at' MM/dd/yyyy", Locale.US);
		final Calendar calendar = Calendar.getInstance();
		// Formats in the device's default time zone: hour without a leading zero, minutes, an
		// English AM/PM marker, the word "at", then month/day/year.
		sdf.setTimeZone(calendar.getTimeZone());

		String info = item.getUserFname() + " " + item.getUserLname() + " " + sdf.format(date);
		posterInfoTv.setText(info);
		messageTextTv.setText(item.getMessageText());

		ImageView avatar = (ImageView) rowView.findViewById(R.id.friend_photo);

		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_profile_blank_121) // resource or drawable
		.showImageForEmptyUri(R.drawable.ic_profile_blank_121) // resource or
					// drawable
		.showImageOnFail(R.drawable.ic_profile_blank_121) // resource or
				// drawable
		.cacheInMemory(true)
		.displayer(
		new RoundedBitmapDisplayer(100, 2))
		.build();
		// The shared ImageLoader must already be initialised with a configuration. A null or empty
		// URL, or a failed load, shows the blank profile drawable; RoundedBitmapDisplayer takes
		// 100 and 2 as corner radius and margin in pixels.
		ImageLoader.getInstance().displayImage(item.getUserPhoto(), avatar,
				options);
		
		return rowView;

	}

}
