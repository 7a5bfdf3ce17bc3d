/*
 * Shows each filter tag string as one TextView row. It reads from the list passed in, so the owner
 * can fill that list later and call notifyDataSetChanged.
 */
package com.jalrenex.activities.discover;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalrenex.activities.R;

import java.util.ArrayList;

public class FilterAdapter extends ArrayAdapter<String>{
	
	ArrayList<String> items = new ArrayList<String>();
	Context  context;

	public FilterAdapter(Context context, int resource,	ArrayList<String> objects) {
		super(context, resource, objects);
		this.context = context;
		items = objects;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		TextView tv;
        if (convertView == null) {
                // Both new and recycled rows are cast to TextView, so the filter_list_item layout
                // must have a TextView as its root.
                tv = (TextView) inflater.inflate(R.layout.filter_list_item, parent,false);
         
        } else {
                tv = (TextView) convertView;
        }
        tv.setText(items.get(position));
        return tv;
	}
	
}
