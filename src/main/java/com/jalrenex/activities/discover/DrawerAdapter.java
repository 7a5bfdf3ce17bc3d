/*
 * Plain ArrayAdapter over a fixed String array: each row is inflated from the given layout and
 * shows one menu name, in array order.
 */
package com.jalrenex.activities.discover;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Rows of the sliding menu. The row layout's root must be a TextView: the menu compares the
 * tapped row's text with its item names.
 */
public class DrawerAdapter extends ArrayAdapter<String> {

    public DrawerAdapter(Context context, int resource, String[] values) {
        super(context, resource, values);
    }
}
