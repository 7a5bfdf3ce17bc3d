/*
 * Edit screen for a saved payment card, built on the add-card screen's hooks. The field setters at
 * the end of onCreate read mCard, which only setupCardViews assigns, so that hook must have run
 * inside super.onCreate. saveCard copies the fields back into mCard and sends it through
 * NetworkHelper.updatePaymentCard with the inherited cardCallback. createResultIntent then returns
 * that same object as the reply.
 */
package com.jalrenex.activities.payments;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.jalrenex.activities.R;
import com.jalrenex.activities.models.PaymentCardModel;
import com.jalrenex.activities.networking.NetworkHelper;

/**
 * Edits the holder name and billing address of the card passed in EDIT_CARD. A saved card comes
 * back in UPDATED_CARD; leaving without saving returns no Intent, so the list keeps its row.
 * <p>
 * The billing address fields, the action bar and the reply check come from AddCardActivity; the
 * card itself is shown, not typed, and its number, expiry and CVC cannot change.
 */
public class EditCardActivity extends AddCardActivity {

    private PaymentCardModel mCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHolderNameEt.setText(mCard.getName());
        mAddress1Et.setText(mCard.getAddressLine1());
        mAddress2Et.setText(mCard.getAddressLine2());
        mCityEt.setText(mCard.getAddressCity());
        mStateEt.setText(mCard.getAddressState());
        mZipEt.setText(mCard.getAddressZip());
        mCountryEt.setText(mCard.getAddressCountry());
    }

    /**
     * Sets the layout and shows the card being edited above the billing address.
     */
    @Override
    protected void setupCardViews() {
        setContentView(R.layout.edit_card_activity);
        // The launching Intent must carry extras holding a PaymentCardModel under EDIT_CARD.
        // getExtras() is dereferenced and the value cast without a check.
        mCard = (PaymentCardModel) getIntent().getExtras().get(PaymentMethodActivity.EDIT_CARD);

        TextView cardNumber = (TextView) findViewById(R.id.card_number);
        // Only the brand and the last four digits are shown. For example, brand "Visa" with last4
        // "4242" reads "Visa **** **** **** 4242".
        cardNumber.setText(mCard.getBrand() + " **** **** **** " + mCard.getLast4());
    }

    @Override
    protected void setupActionBar() {
        super.setupActionBar();
        setTitle(getString(R.string.card_edit_title));
        getLeftActionButton().setText(getString(R.string.back));
    }

    /**
     * Nothing is required here; as for a new card, the name and address are sent only when filled
     * in.
     */
    @Override
    protected void saveCard() {
        // The values are written into mCard itself, the object createResultIntent later puts in
        // the reply, so the reply carries the text as typed here.
        mCard.setName(getText(mHolderNameEt));
        mCard.setAddressLine1(getText(mAddress1Et));
        mCard.setAddressLine2(getText(mAddress2Et));
        mCard.setAddressCity(getText(mCityEt));
        mCard.setAddressState(getText(mStateEt));
        mCard.setAddressZip(getText(mZipEt));
        mCard.setAddressCountry(getText(mCountryEt));
        showProgressBar();
        // The answer is handled by cardCallback, which comes from the superclass.
        NetworkHelper.updatePaymentCard(this, mCard, cardCallback);
    }

    /**
     * The card as saved, in UPDATED_CARD, so the list can replace its row.
     */
    @Override
    protected Intent createResultIntent() {
        Intent intent = new Intent();
        intent.putExtra(PaymentMethodActivity.UPDATED_CARD, mCard);
        return intent;
    }
}
