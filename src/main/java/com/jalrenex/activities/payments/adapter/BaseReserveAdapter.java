/*
 * Generic ArrayAdapter base that keeps the context and the row layout resource it was built with.
 * Subclasses call getLayout to inflate a new row from that resource.
 */
package com.jalrenex.activities.payments.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Base of the reservation screen's adapters: keeps the context and the row layout, and inflates
 * new rows from that layout for the subclasses' getView.
 */
public class BaseReserveAdapter<T> extends ArrayAdapter<T> {
    protected Context mContext;
    private int mResource;

    public BaseReserveAdapter(Context context, int resource, ArrayList<T> objects) {
        super(context, resource, objects);
        mContext = context;
        mResource = resource;
    }

    public View getLayout(ViewGroup parent){
        LayoutInflater inf = LayoutInflater.from(mContext);
        // attachToRoot is false, so the parent only supplies layout params. The list adds the row
        // itself, and attaching here would make inflate return the parent instead of the row.
        return inf.inflate(mResource, parent, false);
    }
}
