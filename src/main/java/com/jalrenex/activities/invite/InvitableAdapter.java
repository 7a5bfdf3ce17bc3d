/*
 * Draws each user as a row with a full name and a plus icon, and keeps the set of checked users
 * for the invite screen. The fragment calls addChecked, removeChecked and isItemChecked with a row
 * position, and each method looks up the user at that position in the shared list. So the check
 * state stays with the user when the list is filtered or re-sorted.
 */
package com.jalrenex.activities.invite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrenex.activities.R;
import com.jalrenex.activities.models.UserModel;

import java.util.ArrayList;

/**
 * Rows of users with an invite toggle icon. Checked state is tracked by the user at a row position.
 */
public class InvitableAdapter extends ArrayAdapter<UserModel> {


    /**
     * The same list the fragment refills, so positions always index its current contents.
     */
    private final ArrayList<UserModel> mItems;
    private final Context mContext;
    /**
     * Holds user objects; contains and remove use UserModel's equals, and remove drops only the
     * first match.
     */
    private ArrayList<UserModel> checkedItems = new ArrayList<>();

    public InvitableAdapter(Context context, ArrayList<UserModel> objects) {
        super(context, 0, objects);
        mItems = objects;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public UserModel getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)
                    mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView =
                    inflater.inflate(R.layout.invite_friend_list_item, parent, false);
        }

        // get the item for the selected position
        UserModel item = getItem(position);

        TextView userName = (TextView) convertView.findViewById(R.id.friend_name_tv);
        // A null last name becomes an empty string, leaving the first name followed by a space.
        userName.setText(item.getUserFname() + " " + (item.getUserLname() != null ? item.getUserLname() : ""));

        ImageView inviteButton = (ImageView) convertView.findViewById(R.id.invite_user_button);

        // Both branches set the icon because rows are recycled and may still show an earlier
        // user's state.
        if (isItemChecked(position)) {
            inviteButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_plus_pressed2x));
        }

        else {
            inviteButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_plus2x));
        }

        return convertView;
    }

    /**
     * Duplicates are not checked for here; the fragment calls this only when isItemChecked is
     * false.
     */
    public void addChecked(int pos) {
        checkedItems.add(mItems.get(pos));
    }

    public void removeChecked(int pos) {
        checkedItems.remove(mItems.get(pos));
    }

    public boolean isItemChecked(int pos) {
        return checkedItems.contains(mItems.get(pos));
    }
}
