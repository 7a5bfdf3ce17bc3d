/*
 * Shows payment cards as selectable rows for a reservation. Tapping a row does four things: it
 * reports the card to the Context, which must implement CardSelector; it remembers the card as
 * selected; it clears the selection on every card text view bound so far and marks the tapped one;
 * and it refreshes the list. On each bind, a row's selected state comes from whether its card is
 * the remembered one.
 */
package com.jalrenex.activities.payments.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrenex.activities.R;
import com.jalrenex.activities.models.PaymentCardModel;

import java.util.ArrayList;
import java.util.List;

public class ReserveAdapter extends BaseReserveAdapter {

    private CardSelector mCardSelector;
    /**
     * One view is added on every getView call, including repeat binds of a recycled row, so the
     * list keeps growing while the adapter is in use.
     */
    private List<View> totalViews = new ArrayList<>();
    private PaymentCardModel mSelectedItem;

    public interface CardSelector{
        void isCardSelected(PaymentCardModel cardModel);
    }

    public ReserveAdapter(Context context, int resource, ArrayList<PaymentCardModel> objects) {
        super(context, resource, objects);
        mCardSelector = (CardSelector)context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = getLayout(parent);
        }

        // The base adapter is used without a type argument, so getItem returns Object and needs
        // this cast.
        final PaymentCardModel item = (PaymentCardModel) getItem(position);

        final View currentView = convertView.findViewById(R.id.card_number);
        totalViews.add(currentView);
        ((TextView)currentView).setText(new StringBuilder(" ").
                append(item.getBrand()).append(" **** **** **** "). append(item.getLast4()).toString());
        // The selection follows the card, not the recycled row view.
        currentView.setSelected(item == mSelectedItem);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCardSelector.isCardSelected(item);
                mSelectedItem = item;
                for(View view : totalViews){
                    view.setSelected(false);
                }

                currentView.setSelected(true);
                // The refresh rebinds the visible rows, so each row's selection is set again from
                // mSelectedItem.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }
}
