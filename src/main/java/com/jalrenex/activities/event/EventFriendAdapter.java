/*
 * Renders an event's friends as list rows, each with a full name, a rounded profile photo and a
 * colored In/Maybe/Out badge. getView reuses a recycled row when one is given and fills in the
 * name. It then either passes the photo URL to the shared ImageLoader through prepareImageView or
 * resets the photo to the blank image, and finally maps the friend's status string to a badge. The
 * list passed to the constructor is the one given to ArrayAdapter, and getCount and getItem read
 * it directly.
 */
package com.jalrenex.activities.event;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrenex.activities.R;
import com.jalrenex.activities.models.AcceptedFriendModel;
import com.jalrenex.activities.utils.PAUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

public class EventFriendAdapter extends ArrayAdapter {


    private final Context mContext;

    private ArrayList<AcceptedFriendModel> mItems;

    public EventFriendAdapter(Context context,
                         ArrayList<AcceptedFriendModel> objects) {
        super(context, 0, objects);
        this.mItems = objects;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Local sentinel: -1 means no recognized status. It is reset on every call, so one row's
        // status never carries over to the next row.
        int choiceButton=-1;

        View listItem = convertView;
        if (listItem == null)
            listItem = LayoutInflater.from(mContext).inflate(
                    R.layout.friends_event_list_item, parent, false);

        AcceptedFriendModel model = (AcceptedFriendModel) getItem(position);

        TextView name = (TextView) listItem
                .findViewById(R.id.friend_name_tv);



        // Missing names are written back into the model as empty strings, so first name "Ann" with
        // a null last name displays as "Ann " rather than "Ann null".
        if (model.getUserFname() == null)
            model.setUserFname("");
        if (model.getUserLname() == null)
            model.setUserLname("");
        name.setText(model.getUserFname() + " " + model.getUserLname());

        // A photo is requested only for a non-empty URL; otherwise a recycled row drops the
        // previous friend's photo and shows the blank profile image.
        if (model.getUserPhoto() != null && !model.getUserPhoto().isEmpty()) {
            prepareImageView(listItem, model);
        } else {
            ImageView photo = (ImageView) listItem.findViewById(R.id.friend_photo);
            ImageLoader.getInstance().cancelDisplayTask(photo);
            photo.setImageResource(R.drawable.ic_profile_blank_121);
        }

        Button choice = (Button) listItem.findViewById(R.id.choice_btn);
        // The badge only displays the status and takes no taps.
        choice.setClickable(false);
        if (model.getStatus() != null) {
            String status = model.getStatus();
            choice.setVisibility(View.VISIBLE);
            // The string switch is case-sensitive, so "in" or any other value leaves -1 and the
            // second switch hides the badge.
            switch (status) {
                case "In":
                    choiceButton = 0;
                    break;
                case "Maybe":
                    choiceButton = 1;
                    break;
                case "Out":
                    choiceButton = 2;
                    break;
            }

            switch (choiceButton) {
                case -1:
                    choice.setVisibility(View.GONE);
                    break;
                case 0:
                    choice.setText("In");
                    choice.setBackgroundResource(R.drawable.button_small_green_stretchable2x);
                    break;
                case 1:
                    choice.setText("Maybe");
                    choice.setBackgroundResource(R.drawable.button_small_brown_stretchable2x);
                    break;
                case 2:
                    choice.setText("Out");
                    choice.setBackgroundResource(R.drawable.button_small_red_stretchable2x);
                    break;
            }
        }

        return listItem;
    }

    /**
     * Options are rebuilt on each call. The blank profile image shows while loading, for an empty
     * URI and on failure, and bitmaps are kept in the memory cache. RoundedBitmapDisplayer gets a
     * 55dp corner radius and a 2dp margin, both converted to pixels for this context.
     */
    private void prepareImageView(View listItem, Object model) {
        ImageView friend = (ImageView) listItem
                .findViewById(R.id.friend_photo);

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_profile_blank_121)
                .showImageForEmptyUri(R.drawable.ic_profile_blank_121)
                .showImageOnFail(R.drawable.ic_profile_blank_121)
                .cacheInMemory(true)
                .displayer(new RoundedBitmapDisplayer(PAUtils.convertDpToPixel(55F, mContext), PAUtils.convertDpToPixel(2F, mContext)))
                .build();

        ImageLoader loader = ImageLoader.getInstance();
        loader.displayImage(((AcceptedFriendModel) model).getUserPhoto(), friend, options);
    }

}
