/*
 * Shows each FacilityTag as a one-line row, writing the tag's value into the single TextView of
 * tag_list_item. getCount and getItem read the list passed to the constructor directly.
 */
package com.jalrenex.activities.facility;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalrenex.activities.R;
import com.jalrenex.activities.models.FacilityTag;

import java.util.ArrayList;

public class TagAdapter extends ArrayAdapter<FacilityTag> {
    private ArrayList<FacilityTag> items;
    private Context mContext;

    public TagAdapter(Context context, ArrayList<FacilityTag> objects) {
        super(context, 0, objects);
        // Same list instance the superclass holds, so count and items follow whatever that list
        // contains when the view asks.
        items = objects;
        mContext = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public FacilityTag getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A layout is inflated only when no recycled row is given; the text is overwritten on
        // every call, so a reused row shows the current tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)
                    mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView =
                    inflater.inflate(R.layout.tag_list_item, parent, false);
        }

        // get the item for the selected position
        FacilityTag item = getItem(position);

        TextView tagTv = (TextView) convertView.findViewById(R.id.tag_name_tv);

        tagTv.setText(item.getTagValue());

        return convertView;
    }
}
