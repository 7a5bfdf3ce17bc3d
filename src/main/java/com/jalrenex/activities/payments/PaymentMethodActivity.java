/*
 * Shows the user's saved payment cards in a swipeable list and lets them add, edit or delete
 * cards. Cards come from the server as a JSON "data" array, which Gson parses into mCardsList;
 * that list backs the adapter, so each change to it is followed by notifyDataSetChanged. Adding
 * and editing go through startActivityForResult, and onActivityResult either replaces the edited
 * card or clears the list and fetches it again. Every successful change calls setHasUpdate, so the
 * activity that opened this screen gets RESULT_OK. The swipe listener tracks opened and closed
 * positions so that only one row stays open.
 */
package com.jalrenex.activities.payments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalrenex.activities.ProgressBarActivity;
import com.jalrenex.activities.R;
import com.jalrenex.activities.models.PaymentCardModel;
import com.jalrenex.activities.networking.NetworkCallback;
import com.jalrenex.activities.networking.NetworkHelper;
import com.jalrenex.activities.payments.adapter.PaymentAdapter;
import com.jalrenex.activities.payments.adapter.swipehelper.BaseSwipeListViewListener;
import com.jalrenex.activities.payments.adapter.swipehelper.SwipeListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentMethodActivity extends ProgressBarActivity implements View.OnClickListener, PaymentAdapter.SampleListener {

    private SwipeListView mCardListView;
    /**
     * The adapter holds this same list, so additions and removals here appear on screen only after
     * notifyDataSetChanged.
     */
    private ArrayList<PaymentCardModel> mCardsList = new ArrayList<PaymentCardModel>();


    public static final int REQUEST_ADD_CARD = 10011022;
    public static final int REQUEST_UPDATE = 10011011;
    public static final String UPDATED_CARD = "updated_card";
    public static final String EDIT_CARD = "edit_card";



    /**
     * Stays -1 until a row first opens; afterwards it holds the position of the row most recently
     * opened.
     */
    private int openItem = -1;
    private int lastOpenedItem = -1;
    private int lastClosedItem = -1;
    private PaymentAdapter mPaymentAdapter;
    /**
     * Set in onEditClick and read in onActivityResult; it must still index the edited card when
     * the result comes back.
     */
    private int updatePosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_method_activity);

        initViews();
    }

    private void initViews() {
        mCardListView = (SwipeListView) findViewById(R.id.payment_list);
        mPaymentAdapter = new PaymentAdapter(PaymentMethodActivity.this, R.layout.swipe_card_listview_item, mCardsList);
        mCardListView.setAdapter(mPaymentAdapter);
        // Runs after the adapter is attached, so cards appended by the fetch show up through the
        // adapter.
        checkCardsIfNull();

        mCardListView.setSwipeListViewListener(swipeListViewListener);
        findViewById(R.id.add_card_container).setOnClickListener(this);
    }

    @Override
    protected void setupActionBar() {
        super.setupActionBar();
        getLeftActionButton().setText(getString(R.string.cancel));
        getLeftActionButton().setOnClickListener(this);
        getRightActionButton().setOnClickListener(this);
        setTitle(getString(R.string.payment_methods));
    }

    BaseSwipeListViewListener swipeListViewListener = new BaseSwipeListViewListener() {
        @Override
        public void onOpened(int position, boolean toRight) {
            lastOpenedItem = position;
            // Keep only one item open at a time
            if (openItem > -1) {
                if (lastOpenedItem != lastClosedItem) {
                    mCardListView.closeAnimate(openItem);
                }
            }
            openItem = position;
        }

        @Override
        public void onClosed(int position, boolean fromRight) {

        }

        @Override
        public void onListChanged() {

        }

        @Override
        public void onMove(int position, float x) {

        }

        @Override
        public void onStartOpen(int position, int action, boolean right) {

        }

        @Override
        public void onStartClose(int position, boolean right) {
            // Recorded when closing begins, so the checks in onOpened and onClickFrontView skip a
            // row that is already closing.
            lastClosedItem = position;
        }

        @Override
        public void onClickFrontView(int position) {

            // Tapping any front view closes the open row, unless the last opened row has already
            // started to close.
            if (openItem > -1) {
                if (lastOpenedItem != lastClosedItem) {
                    mCardListView.closeAnimate(openItem);
                }
            }

        }

        @Override
        public void onClickBackView(int position) {

        }

        @Override
        public void onDismiss(int[] reverseSortedPositions) {
            // Positions arrive from highest to lowest, so each removal leaves the lower indices
            // still to be removed unchanged. For {4, 1}, index 4 goes first, and index 1 still
            // names the same card.
            for (int position : reverseSortedPositions) {
                mCardsList.remove(position);
            }
            mPaymentAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onClick(View v) {
        // The left action button cancels the screen. The right button also has this listener but
        // matches no case, so it does nothing.
        switch (v.getId()) {
            case R.id.actionbar_action_left:
                finish();
                break;
            case R.id.add_card_container:
                Intent intent = new Intent(PaymentMethodActivity.this, AddCardActivity.class);
                startActivityForResult(intent, REQUEST_ADD_CARD);
                overridePendingTransition(R.anim.activ_in, R.anim.activ_out);
                break;
        }
    }

    private void checkCardsIfNull() {
        // Either callback hides the progress bar again.
        showProgressBar();
        NetworkHelper.getPaymentCards(PaymentMethodActivity.this, new NetworkCallback() {

            @Override
            public void successResponseReceived(JSONObject response) {
                hideProgressBar();
                if (response != null) {
                    JSONArray content = null;
                    try {
                        // Throws if "data" is missing or is not an array; content then stays null,
                        // and no cards are added.
                        content = response.getJSONArray("data");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    hideProgressBar();
                    if (content != null) {
                        Gson gson = new Gson();
                        Type collectionType = new TypeToken<Collection<PaymentCardModel>>() {
                        }.getType();
                        Collection<PaymentCardModel> cards = gson.fromJson(content.toString(), collectionType);
                        // Appends rather than replaces, so a second fetch needs the list cleared
                        // first.
                        mCardsList.addAll(cards);
                        mPaymentAdapter.notifyDataSetChanged();
                        if (mCardListView.getAdapter().getCount() > 0) {
                            mCardListView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            public void errorResponseReceived() {
                hideProgressBar();
            }
        });
        // Runs as soon as the request has been started, so it only sees cards already in the list.
        // The success callback checks again after new cards are added.
        if (mCardListView.getAdapter().getCount() > 0) {
            mCardListView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onEditClick(int position) {
        updatePosition = position;
        Intent intent = new Intent(PaymentMethodActivity.this, EditCardActivity.class);
        intent.putExtra(EDIT_CARD, mCardsList.get(position));
        startActivityForResult(intent, REQUEST_UPDATE);
        overridePendingTransition(R.anim.activ_in, R.anim.activ_out);
    }

    @Override
    public void onRemoveClick(final int position) {
        showProgressBar();
        // The card object is kept, not just its index, so the removal on success targets this
        // card.
        final PaymentCardModel card = mCardsList.get(position);
        NetworkHelper.deletePaymentCard(PaymentMethodActivity.this, card, new NetworkCallback() {

            @Override
            public void successResponseReceived(JSONObject content) {
                showActionBarPopup(getString(R.string.card_removed_succes), POPUP_TYPE_INFORMATION);


                try {
                    // Removes the card that was deleted, after the server confirmed the delete;
                    // the index captured at click time may point at another card by then.
                    mCardsList.remove(card);
                    mPaymentAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                }
                // Marks the result as OK so the caller knows the cards changed.
                setHasUpdate();

                hideProgressBar();
            }

            @Override
            public void errorResponseReceived() {
                showActionBarPopup(getString(R.string.something_went_wrong), POPUP_TYPE_ERROR);
                hideProgressBar();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result without a data intent is ignored, whatever its request code.
        if (data != null) {
            if (requestCode == REQUEST_UPDATE) {
                PaymentCardModel model = (PaymentCardModel) data.getExtras().get(UPDATED_CARD);
                mCardsList.set(updatePosition, model);
                setHasUpdate();
            }
            if (requestCode == REQUEST_ADD_CARD) {
                // Cleared because checkCardsIfNull appends, and otherwise the cards would appear
                // twice.
                mCardsList.clear();
                checkCardsIfNull();
                setHasUpdate();
            }
            mPaymentAdapter.notifyDataSetChanged();
        }
    }

    private void setHasUpdate() {
        Intent intent = new Intent();
        // The intent carries no extras; only the RESULT_OK code tells the caller something
        // changed.
        setResult(RESULT_OK, intent);
    }
}
