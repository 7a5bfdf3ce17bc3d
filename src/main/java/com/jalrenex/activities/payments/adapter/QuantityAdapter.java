/*
 * Supplies quantity choices to a spinner. The closed spinner shows the row number, and each
 * drop-down row shows the number centred on white: black when its entry is available, red when it
 * is not. The list passed in is kept and read directly, so changes made to it elsewhere show after
 * notifyDataSetChanged.
 */
package com.jalrenex.activities.payments.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrenex.activities.R;

import java.util.ArrayList;

public class QuantityAdapter extends BaseReserveAdapter<FreeSpaceBeen> {
    private ArrayList<FreeSpaceBeen> mArray;

    public QuantityAdapter(Context context, int resource, ArrayList<FreeSpaceBeen> objects) {
        super(context, resource, objects);
        mArray = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null){
            convertView = getLayout(parent);
        }
        TextView currentView = (TextView) convertView.findViewById(R.id.text_qs);
        // Shows the position rather than a value from the entry; QuantityManager builds entries
        // whose position equals their index.
        currentView.setText(String.valueOf(position));

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // A new TextView is built on every call and convertView is ignored, so drop-down rows are
        // never recycled.
        TextView label = new TextView(mContext);
        label.setBackgroundResource(android.R.color.white);

        int defaultMargin = (int) mContext.getResources().getDimension(R.dimen.default_margin);

        label.setPadding(defaultMargin, defaultMargin, defaultMargin, defaultMargin);

        if(mArray.get(position).isAvailable()){
            label.setTextColor(Color.BLACK);
        } else {
            label.setTextColor(Color.RED);
        }
        label.setText(String.valueOf(position));
        label.setGravity(Gravity.CENTER);
        return label;
    }
}
