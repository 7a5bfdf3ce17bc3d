/*
 * Binds a list of saved payment cards to rows that show the brand and a masked number ending in
 * the card's last four digits, each row with remove and edit buttons. A row view is inflated once
 * and then reused through a holder kept in its tag. Each bind attaches new button listeners that
 * report that row's position. The listener is the Context passed in, so that Context must
 * implement SampleListener or the constructor throws a ClassCastException.
 */
package com.jalrenex.activities.payments.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.jalrenex.activities.R;
import com.jalrenex.activities.models.PaymentCardModel;

import java.util.ArrayList;

public class PaymentAdapter extends ArrayAdapter {
    private Context mContext;
    private int layoutResourceId;
    private ArrayList<PaymentCardModel> mData;
    private SampleListener mSampleListener;

    /**
     * Both callbacks receive the list position rather than the card, so the receiver looks the
     * card up in its own list.
     */
    public interface SampleListener{
        void onRemoveClick(int position);
        void onEditClick(int position);
    }

    public PaymentAdapter(Context context, int resource, ArrayList<PaymentCardModel> objects) {
        super(context, resource, objects);
        mContext = context;
        mData = objects;
        this.layoutResourceId = resource;
        mSampleListener = (SampleListener)context;
    }

    public View getView(final int position, View v, ViewGroup parent) {
        RecordHolder holder = null;
        // A new row is inflated and its child views are found once; a recycled row reuses the
        // holder stored in its tag.
        if (v == null) {
            v =  LayoutInflater.from(mContext).inflate(layoutResourceId, parent, false);
            holder = new RecordHolder();
            holder.textItem = (TextView) v.findViewById(R.id.card_number);
            holder.delete = (Button) v.findViewById(R.id.delete_button);
            holder.edit = (Button) v.findViewById(R.id.edit_button);
            v.setTag(holder);
        }
        else {
            holder = (RecordHolder) v.getTag();
        }
        PaymentCardModel card = mData.get(position);
        // For brand "Visa" and last four "4242", the row reads "Visa **** **** **** 4242".
        String item = card.getBrand()+ " **** **** **** " + mData.get(position).getLast4();
        holder.textItem.setText(item);
        // Listeners are replaced on every bind because a recycled row may have shown another
        // position before.
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSampleListener.onRemoveClick(position);
            }
        });
        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSampleListener.onEditClick(position);
            }
        });
        return v;
    }

    private static class RecordHolder {
        TextView textItem;
        Button delete;
        Button edit;
    }
}
