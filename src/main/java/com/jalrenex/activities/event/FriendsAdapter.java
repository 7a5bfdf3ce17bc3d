/*
 * Serves either invited or accepted friends to a list, and the constructor's argument order
 * decides which: context first stores an InvitedFriendModel list, list first stores an
 * AcceptedFriendModel list. The one non-null field drives getCount, getItem and the branch in
 * getView. That branch fills the friend's name, then either loads a rounded photo through the
 * shared ImageLoader or resets the row to the blank profile image. Rows come from
 * friend_big_list_item and are reused when a recycled view is passed in.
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
import com.jalrenex.activities.models.AcceptedFriendModel;
import com.jalrenex.activities.models.InvitedFriendModel;
import com.jalrenex.activities.utils.PAUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

public class FriendsAdapter extends ArrayAdapter {


    private final Context mContext;

    /**
     * Only one of these two lists is set per instance; a null mItems means the adapter is in
     * accepted mode.
     */
    private ArrayList<InvitedFriendModel> mItems;
    private ArrayList<AcceptedFriendModel> mAcceptedItems;

    public FriendsAdapter(Context context,
                          ArrayList<InvitedFriendModel> objects) {
        super(context, 0, objects);
        this.mItems = objects;
        this.mContext = context;
    }
    public FriendsAdapter( ArrayList<AcceptedFriendModel> objects, Context context) {
        super(context, 0, objects);
        this.mAcceptedItems = objects;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        // The count comes from the caller's list, so after the owner refills it,
        // notifyDataSetChanged shows the new size.
        return mItems==null ? mAcceptedItems.size() :mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems==null ? mAcceptedItems.get(position) :mItems.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View listItem = convertView;
        if (listItem == null)
            listItem = LayoutInflater.from(mContext).inflate(
                    R.layout.friend_big_list_item, parent, false);
        if(mItems!=null) {
            InvitedFriendModel model = (InvitedFriendModel) getItem(position);

            TextView name = (TextView) listItem
                    .findViewById(R.id.friend_name_tv);


            // Null names are replaced in the model itself, so first name "Ann" with no last name
            // shows as "Ann ".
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
                showBlankImage(listItem);
            }
        }else{
            // Accepted rows take the same name and photo steps, using the AcceptedFriendModel
            // getters.
            AcceptedFriendModel model = (AcceptedFriendModel) getItem(position);

            TextView name = (TextView) listItem
                    .findViewById(R.id.friend_name_tv);


            if (model.getUserFname() == null)
                model.setUserFname("");
            if (model.getUserLname() == null)
                model.setUserLname("");
            name.setText(model.getUserFname() + " " + model.getUserLname());

            if (model.getUserPhoto() != null && !model.getUserPhoto().isEmpty()) {
                prepareImageView(listItem, model);
            } else {
                showBlankImage(listItem);
            }

        }




        return listItem;

    }

    /**
     * Cancelling the pending load keeps a slower load for the row's earlier friend from replacing
     * the blank image after it is set.
     */
    private void showBlankImage(View listItem) {
        ImageView friend = (ImageView) listItem.findViewById(R.id.friend_photo);
        ImageLoader.getInstance().cancelDisplayTask(friend);
        friend.setImageResource(R.drawable.ic_profile_blank_121);
    }

    /**
     * The options show the blank image while loading, for an empty URI and on failure, and cache
     * bitmaps in memory. Photos are rounded with a 60dp radius and a 2dp margin, both converted to
     * pixels.
     */
    private void prepareImageView(View listItem, Object model) {
        ImageView friend = (ImageView) listItem
                .findViewById(R.id.friend_photo);

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_profile_blank_121)
                .showImageForEmptyUri(R.drawable.ic_profile_blank_121)
                .showImageOnFail(R.drawable.ic_profile_blank_121)
                .cacheInMemory(true)
                .displayer(new RoundedBitmapDisplayer(PAUtils.convertDpToPixel(60F, mContext), PAUtils.convertDpToPixel(2F, mContext)))
                .build();

        ImageLoader loader = ImageLoader.getInstance();


        // model is typed Object, so instanceof picks the getter, and anything that is not invited
        // is cast as accepted.
        if(model instanceof  InvitedFriendModel) {
            loader.displayImage(((InvitedFriendModel) model).getUserPhoto(), friend, options);
        }else{
            loader.displayImage(((AcceptedFriendModel) model).getUserPhoto(), friend, options);

        }
    }

}
