package com.jalrenex.activities.payments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrenex.activities.ProgressBarActivity;
import com.jalrenex.activities.R;
import com.jalrenex.activities.models.PaymentCardModel;
import com.jalrenex.activities.networking.NetworkCallback;
import com.jalrenex.activities.networking.NetworkHelper;

import org.json.JSONObject;

/**
 * Edits the holder name and billing address of the card passed in EDIT_CARD. A saved card comes
 * back in UPDATED_CARD; leaving without saving returns no Intent, so the list keeps its row.
 */
public class EditCardActivity extends ProgressBarActivity {

    private PaymentCardModel mCard;
    private EditText mHolderNameEt;
    private EditText mAddress1Et;
    private EditText mAddress2Et;
    private EditText mCityEt;
    private EditText mStateEt;
    private EditText mZipEt;
    private EditText mCountryEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_card_activity);
        mCard = (PaymentCardModel) getIntent().getExtras().get(PaymentMethodActivity.EDIT_CARD);

        TextView cardNumber = (TextView) findViewById(R.id.card_number);
        cardNumber.setText(mCard.getBrand() + " **** **** **** " + mCard.getLast4());
        mHolderNameEt = (EditText) findViewById(R.id.holder_name_et);
        mAddress1Et = (EditText) findViewById(R.id.address1_et);
        mAddress2Et = (EditText) findViewById(R.id.address2_et);
        mCityEt = (EditText) findViewById(R.id.city_et);
        mStateEt = (EditText) findViewById(R.id.state_et);
        mZipEt = (EditText) findViewById(R.id.zip_et);
        mCountryEt = (EditText) findViewById(R.id.country_et);

        mHolderNameEt.setText(mCard.getName());
        mAddress1Et.setText(mCard.getAddressLine1());
        mAddress2Et.setText(mCard.getAddressLine2());
        mCityEt.setText(mCard.getAddressCity());
        mStateEt.setText(mCard.getAddressState());
        mZipEt.setText(mCard.getAddressZip());
        mCountryEt.setText(mCard.getAddressCountry());
    }

    @Override
    protected void setupActionBar() {
        super.setupActionBar();
        setTitle(getString(R.string.card_edit_title));
        TextView back = getLeftActionButton();
        TextView save = getRightActionButton();
        back.setText(getString(R.string.back));
        save.setText(getString(R.string.save));
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                saveCard();
            }
        });
    }

    private void saveCard() {
        mCard.setName(getText(mHolderNameEt));
        mCard.setAddressLine1(getText(mAddress1Et));
        mCard.setAddressLine2(getText(mAddress2Et));
        mCard.setAddressCity(getText(mCityEt));
        mCard.setAddressState(getText(mStateEt));
        mCard.setAddressZip(getText(mZipEt));
        mCard.setAddressCountry(getText(mCountryEt));
        showProgressBar();
        NetworkHelper.updatePaymentCard(this, mCard, cardCallback);
    }

    private static String getText(EditText editText) {
        return editText.getText().toString().trim();
    }

    /**
     * Same check as AddCardActivity: a "failure" message is a refusal, shown with its description.
     */
    NetworkCallback cardCallback = new NetworkCallback() {

        @Override
        public void successResponseReceived(JSONObject response) {
            hideProgressBar();
            if (response != null && !response.optString("message").equals("failure")) {
                Intent intent = new Intent();
                intent.putExtra(PaymentMethodActivity.UPDATED_CARD, mCard);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                String description = response != null ? response.optString("description") : "";
                showActionBarPopup(description.isEmpty() ? getString(R.string.something_went_wrong) : description,
                        POPUP_TYPE_ERROR);
            }
        }

        @Override
        public void errorResponseReceived() {
            hideProgressBar();
            showActionBarPopup(getString(R.string.something_went_wrong), POPUP_TYPE_ERROR);
        }
    };
}
