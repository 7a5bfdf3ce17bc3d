/*
 * Collects the card fields from the form, checks that the four required ones are non-empty after
 * trimming, and sends a StripeCardModel through NetworkHelper.setupPaymentCard. A progress bar is
 * shown just before the request and hidden in both callback branches. onCreate calls
 * setupCardViews first so that the layout exists before the billing fields are looked up.
 * cardCallback then decides between finishing with createResultIntent and showing an error popup.
 */
package com.jalrenex.activities.payments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrenex.activities.ProgressBarActivity;
import com.jalrenex.activities.R;
import com.jalrenex.activities.models.StripeCardModel;
import com.jalrenex.activities.networking.NetworkCallback;
import com.jalrenex.activities.networking.NetworkHelper;

import org.json.JSONObject;

/**
 * Card form: number, expiry, CVC, holder name and billing address. A saved card ends the screen
 * with RESULT_OK and an empty Intent, so the callers reload their card lists.
 * <p>
 * EditCardActivity reuses the billing address fields, the action bar and the reply handling, and
 * overrides setupCardViews, saveCard and createResultIntent.
 */
public class AddCardActivity extends ProgressBarActivity {

    /**
     * Set only by this class's setupCardViews and read only by this class's saveCard; a subclass
     * that overrides both leaves them null.
     */
    private EditText mCardNumberEt;
    private EditText mExpMonthEt;
    private EditText mExpYearEt;
    private EditText mCvcEt;
    /**
     * Protected so a subclass can read the shared billing fields once onCreate has found them.
     */
    protected EditText mHolderNameEt;
    protected EditText mAddress1Et;
    protected EditText mAddress2Et;
    protected EditText mCityEt;
    protected EditText mStateEt;
    protected EditText mZipEt;
    protected EditText mCountryEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the lookups below: it calls setContentView, and findViewById returns
        // null until a layout is set.
        setupCardViews();
        // Both card layouts end with card_billing_fields.
        mHolderNameEt = (EditText) findViewById(R.id.holder_name_et);
        mAddress1Et = (EditText) findViewById(R.id.address1_et);
        mAddress2Et = (EditText) findViewById(R.id.address2_et);
        mCityEt = (EditText) findViewById(R.id.city_et);
        mStateEt = (EditText) findViewById(R.id.state_et);
        mZipEt = (EditText) findViewById(R.id.zip_et);
        mCountryEt = (EditText) findViewById(R.id.country_et);
    }

    /**
     * Sets the layout and finds the fields above the billing address: number, expiry and CVC.
     */
    protected void setupCardViews() {
        setContentView(R.layout.add_card_activity);
        mCardNumberEt = (EditText) findViewById(R.id.card_number_et);
        mExpMonthEt = (EditText) findViewById(R.id.exp_month_et);
        mExpYearEt = (EditText) findViewById(R.id.exp_year_et);
        mCvcEt = (EditText) findViewById(R.id.cvc_et);
    }

    @Override
    protected void setupActionBar() {
        super.setupActionBar();
        setTitle(getString(R.string.card_add_title));
        TextView cancel = getLeftActionButton();
        TextView save = getRightActionButton();
        cancel.setText(getString(R.string.cancel));
        save.setText(getString(R.string.save));
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A virtual call, so a subclass's own saveCard runs from the same Save button.
                saveCard();
            }
        });
    }

    /**
     * Number, expiry and CVC are required; the name and address are sent only when filled in.
     */
    protected void saveCard() {
        StripeCardModel card = new StripeCardModel();
        // getText trims, so a field holding only spaces counts as empty in the check below.
        card.setCardNumber(getText(mCardNumberEt));
        card.setExpMonth(getText(mExpMonthEt));
        card.setExpYear(getText(mExpYearEt));
        card.setCvc(getText(mCvcEt));
        card.setCardHolderName(getText(mHolderNameEt));
        card.setAddress1(getText(mAddress1Et));
        card.setAddress2(getText(mAddress2Et));
        card.setCity(getText(mCityEt));
        card.setState(getText(mStateEt));
        card.setZip(getText(mZipEt));
        card.setCountry(getText(mCountryEt));

        // Example: number and expiry filled but CVC blank shows the card_fill_required popup and
        // sends nothing, with no progress bar shown.
        if (card.getCardNumber().isEmpty() || card.getExpMonth().isEmpty() || card.getExpYear().isEmpty()
                || card.getCvc().isEmpty()) {
            showActionBarPopup(getString(R.string.card_fill_required), POPUP_TYPE_ERROR);
            return;
        }
        showProgressBar();
        NetworkHelper.setupPaymentCard(this, card, cardCallback);
    }

    protected static String getText(EditText editText) {
        // Trims surrounding whitespace, so stray spaces from the keyboard do not reach the
        // request.
        return editText.getText().toString().trim();
    }

    /**
     * The Intent a saved card ends the screen with: an empty one here, the callers reload their
     * lists.
     */
    protected Intent createResultIntent() {
        return new Intent();
    }

    /**
     * As for the customer request, a reply whose message is "failure" is a refusal; its
     * description, when there is one, is what the popup shows.
     */
    NetworkCallback cardCallback = new NetworkCallback() {

        @Override
        public void successResponseReceived(JSONObject response) {
            hideProgressBar();
            // A null reply is a failure here; a missing message key gives optString's empty
            // string, so that reply counts as success.
            if (response != null && !response.optString("message").equals("failure")) {
                setResult(RESULT_OK, createResultIntent());
                finish();
            } else {
                // Example: {"message":"failure","description":"Card declined"} shows "Card
                // declined"; the same reply without a description, or a null reply, shows
                // something_went_wrong.
                String description = response != null ? response.optString("description") : "";
                showActionBarPopup(description.isEmpty() ? getString(R.string.something_went_wrong) : description,
                        POPUP_TYPE_ERROR);
            }
        }

        @Override
        public void errorResponseReceived() {
            hideProgressBar();
            // No reply or an HTTP error: the form stays filled, so the user can tap Save again.
            showActionBarPopup(getString(R.string.something_went_wrong), POPUP_TYPE_ERROR);
        }
    };
}
