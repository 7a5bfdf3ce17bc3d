/*
 * Runs the reservation checkout screen. It shows a matchup's name, place and time, lets the user
 * pick a quantity and a saved payment card, and hands the charge to PaymentManager. onCreate
 * either uses the matchup from the intent or fetches it by id. initViews then wires the views,
 * sets up the quantity spinner through QuantityManager, and loads the cards and any refund policy
 * over the network. The first non-zero quantity starts the TimerManager countdown in the action
 * bar. Cancelling or going back releases the reserved space unless hasPaid is set, and results
 * from AddCardActivity or PaymentMethodActivity reload the card list.
 */
package com.jalrenex.activities.payments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalrenex.activities.R;
import com.jalrenex.activities.models.ActivityModel;
import com.jalrenex.activities.models.MatchupModel;
import com.jalrenex.activities.models.PaymentCardModel;
import com.jalrenex.activities.networking.NetworkCallback;
import com.jalrenex.activities.networking.NetworkHelper;
import com.jalrenex.activities.payments.adapter.ReserveAdapter;
import com.jalrenex.activities.payments.manager.PaymentManager;
import com.jalrenex.activities.payments.manager.PaymentManager.PaymentType;
import com.jalrenex.activities.payments.manager.QuantityManager;
import com.jalrenex.activities.payments.manager.TimerManager;
import com.jalrenex.activities.utils.PAUtils;
import com.jalrenex.activities.utils.WebActivity;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for its own views, as ReserveAdapter's card selector, and as
 * PaymentManager's alert listener, whose onDismiss resets the quantity.
 */
public class ReserveActivity extends ReserveProgressBarActivity implements View.OnClickListener, ReserveAdapter.CardSelector, PaymentManager.OnAlertClickListener {

    /**
     * Request code for both card screens; onActivityResult reloads the cards only for this code
     * and only when the result carries data.
     */
    private static int REQUEST_HAS_UPDATE = 10011010;
    private MatchupModel mMatchupModel;
    private ActivityModel mActivityModel;
    private ArrayList<PaymentCardModel> mCards = new ArrayList<PaymentCardModel>();
    private PaymentCardModel mSelectedCard;
    private ReserveAdapter mPaymentAdapter;
    private View mSelectedCardContainer;
    private View mAddCardContainer;
    private View mResizedCardContainer;
    /**
     * Spinner position of the chosen quantity, not the item's text; setCurrentCost multiplies the
     * unit cost by it, so the total starts at zero.
     */
    private int currentQuantity = 0;
    private int mMatchupId;
    private int mEventId;
    private QuantityManager mQuantityManager;
    private CheckBox mCheckBox;
    /**
     * Countdown label in the action bar, set in setupActionBar, which the base class onCreate runs
     * before initViews builds the TimerManager on it.
     */
    private TextView mRightBtnWatcher;
    /**
     * The action bar shows this value before the countdown starts, and TimerManager counts down
     * from it.
     */
    public int totalTimeSec = 300;
    private RelativeLayout terms;
    /**
     * Static, so every instance of this screen shares it; initViews resets it to false, and while
     * it is true leaving the screen skips releasing the space.
     */
    public static boolean hasPaid = false;
    private TimerManager mTimer;
    private TextView refundText;
    private TextView refundHeader;
    private TextView termsAndConditions;
    /**
     * Set once the card request has answered, with success or failure; it gates
     * showAddCardMessage.
     */
    private boolean cardIsUpdated = false;

    /**
     * Receives the saved cards: it reads the "data" array, appends the parsed cards to mCards, and
     * then either selects the first card or shows the add card picker when there are none.
     */
    private NetworkCallback cardCallback = new NetworkCallback() {
        @Override
        public void successResponseReceived(JSONObject response) {
            if (response != null) {
                JSONArray content = null;
                try {
                    content = response.getJSONArray("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs even when "data" is missing, balancing the showProgressBar call in
                // initCardsList.
                hideProgressBar();
                if (content != null) {
                    Gson g = new Gson();
                    Type collectionType = new TypeToken<Collection<PaymentCardModel>>() {
                    }.getType();
                    Collection<PaymentCardModel> cards = g.fromJson(content.toString(), collectionType);
                    // Appends rather than replaces; onActivityResult clears mCards before a reload
                    // so entries are not doubled.
                    mCards.addAll(cards);
                    mPaymentAdapter.notifyDataSetChanged();
                    if (mCards.size() == 0) {
                        setupPickerCard();
                    } else {
                        setupSelectedCard(mCards.get(0));
                    }

                    cardIsUpdated = true;
                }
            }
        }

        @Override
        public void errorResponseReceived() {
            // A failed load still counts as answered, so a later pay tap can prompt the user to
            // add a card.
            cardIsUpdated = true;
            hideProgressBar();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reserve_activity);
        // Both extras are read here; mActivityModel is dereferenced on either path below, so the
        // intent must carry it.
        mMatchupModel = getIntent().getParcelableExtra("matchup");
        mActivityModel = getIntent().getParcelableExtra("activity_model");

        // Without a matchup in the intent, it is fetched by id and the views are built only when
        // it arrives; a failed fetch, or one that finds no matchup, closes the screen.
        if (mMatchupModel == null) {
            NetworkHelper.facilityReserveInfoById(this, mActivityModel.getMatchupId(), new NetworkCallback() {
                @Override
                public void successResponseReceived(JSONObject content) {
                    if (content != null) {
                        JSONArray data = PAUtils.parseGetResponse(content);
                        if (data == null || data.length() == 0) {
                            finish();
                            return;
                        }
                        Gson gson = new Gson();
                        Type collectionType = new TypeToken<Collection<MatchupModel>>() {
                        }.getType();
                        Collection<MatchupModel> matchups = gson.fromJson(data.toString(), collectionType);
                        if (matchups != null) {
                            // Only the first matchup of the response is used.
                            mMatchupModel = new ArrayList<MatchupModel>(matchups).get(0);
                            initViews();
                        }
                    } else {
                        finish();
                    }
                }

                @Override
                public void errorResponseReceived() {
                    finish();
                }
            });
        } else {
            initViews();
        }

    }

    /**
     * Builds every view from mMatchupModel and mActivityModel, so it runs only once the matchup is
     * known.
     */
    private void initViews() {
        hasPaid = false;
        // The timer counts down from totalTimeSec but is not started here; the quantity spinner
        // starts it.
        mTimer = new TimerManager(mRightBtnWatcher, totalTimeSec, this);
        Button payBtn = (Button) findViewById(R.id.pay_button);
        payBtn.setOnClickListener(this);
        ImageView addBtn = (ImageView) findViewById(R.id.add_card_btn);
        addBtn.setOnClickListener(this);
        TextView matchupName = (TextView) findViewById(R.id.matchup_name);
        TextView matchupNameDetails = (TextView) findViewById(R.id.matchup_name_details);
        TextView matchupAddress = (TextView) findViewById(R.id.matchup_address);
        TextView matthupDetails = (TextView) findViewById(R.id.matchup_details);

        refundHeader = (TextView) findViewById(R.id.textview_refund_header);
        refundText = (TextView) findViewById(R.id.text_view_for_policy);
        termsAndConditions = (TextView) findViewById(R.id.terms_txt);
        // Wraps the terms and privacy policy strings in <u> tags so Html.fromHtml underlines them;
        // a tap on this text opens WebActivity in onClick.
        String termsHtml = getString(R.string.i_agree_to) + " <u>" + getString(R.string.terms) + "</u> "
                + getString(R.string.and) + " <u>" + getString(R.string.privacy_policy) + "</u>";

        termsAndConditions.setText(Html.fromHtml(termsHtml));
        terms = (RelativeLayout) findViewById(R.id.terms_container);
        matchupName.setText(mMatchupModel.getMatchupName());
        matchupNameDetails.setText(mActivityModel.getFacilityBusinessName());
        matchupAddress.setText(mActivityModel.getFacilityAddress1());

        // The matchup times are Unix seconds held as strings; multiplying by 1000 gives the
        // milliseconds Date expects, so 3600 becomes 3,600,000.
        Date beginDate = new Date(Long.valueOf(mMatchupModel.getMatchupUnixBeginDate()) * 1000);
        Date endDate = new Date(Long.valueOf(mMatchupModel.getMatchupUnixEndDate()) * 1000);
        Calendar cal = Calendar.getInstance();
        // Both formatters use the device's default zone and English names, so a time prints like
        // "9:05PM" and the date as full weekday, short month, day and year.
        TimeZone tz = cal.getTimeZone();

        SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE MMM dd yyyy", Locale.ENGLISH);
        SimpleDateFormat timeFormat = new SimpleDateFormat("h:mmaa", Locale.ENGLISH);

        dateFormat.setTimeZone(tz);
        timeFormat.setTimeZone(tz);
        String date = dateFormat.format(beginDate);
        String beginTime = timeFormat.format(beginDate);
        String endTime = timeFormat.format(endDate);

        matthupDetails.setText(mMatchupModel.getResourceName() + "\n" + date + "\n" + beginTime + " - " + endTime);

        // Must run before setCurrentCost, which reads the spinner this creates.
        setupQuantity();

        mSelectedCardContainer = findViewById(R.id.selected_card_container);
        mAddCardContainer = findViewById(R.id.add_card_container);
        findViewById(R.id.add_card_btn).setOnClickListener(this);
        mResizedCardContainer = findViewById(R.id.resized_container);
        mSelectedCardContainer.setOnClickListener(this);
        mAddCardContainer.setOnClickListener(this);

        setCurrentCost();
        // Starts the card request; its callback later chooses between the selected card view and
        // the picker.
        initCardsList();
        initCheckBox();
        setupPayNowButton(payBtn);

        //hiding terms and conditions when server returns flag for existing policies
        if (mMatchupModel.getHasTermsPrivacyPolicy() != null) {
            if (mMatchupModel.getHasTermsPrivacyPolicy().equals("1")) {
                terms.setVisibility(View.GONE);

            }
        }

        // loading the refund policy when the facility has one
        if(mMatchupModel.getHasRefundPolicy().equals("1")){
            NetworkHelper.getRefundPolicyByFacilityId(this, mMatchupModel.getFacilityId(), new NetworkCallback() {

                @Override
                public void successResponseReceived(JSONObject content) {
                    if (content != null) {

                        // The policy is read from response.content[0].refundpolicy. Each <li>
                        // becomes a line break, a bullet and two non-breaking spaces, and five
                        // listed characters are removed before Html.fromHtml renders it.
                        String refund = content.optJSONObject("response").optJSONArray("content").optJSONObject(0).optString("refundpolicy")
                                .replaceAll("<li>", "<br>&#8226; &#160;&#160;")
                                .replaceAll("</li>", "</br>")
                                .replaceAll("\u00e2", "")
                                .replaceAll("\u0080", "")
                                .replaceAll("\u0093", "")
                                .replaceAll("\u0098", "")
                                .replaceAll("\u0099", "");

                        refundText.setText(Html.fromHtml(refund));
                    }
                }
                @Override
                public void errorResponseReceived() {
                    // A failed policy request closes the whole screen, not just the policy text.
                    finish();
                }
            });
        }
     }


    /**
     * The box always starts unchecked; for free matchups the pay button checks it itself.
     */
    private void initCheckBox() {
        mCheckBox = (CheckBox) findViewById(R.id.term_and_conditions_checkbox);
        mCheckBox.setChecked(false);
        findViewById(R.id.terms_txt).setOnClickListener(this);
    }

    private void setupPayNowButton(Button payBtn) {
        // Only free matchups relabel the button; paid ones keep the layout's text.
        if (getPaymentType(mMatchupModel) == PaymentType.FREE) {
            payBtn.setText(getString(R.string.reserve_now));
        }
    }

    private PaymentType getPaymentType(MatchupModel model) {
        // Only "", "0" and "Free" (any case) count as free, as in PaymentManager; a cost such as
        // "0.00" is treated as PAY.
        return (!model.getMatchupCost().equals("") && !model.getMatchupCost().equals("0") && !model.getMatchupCost().equalsIgnoreCase("Free") ? PaymentType.PAY : PaymentType.FREE);
    }

    @Override
    protected void setupActionBar() {
        super.setupActionBar();
        setTitle(getString(R.string.activity));
        TextView leftBtn = getLeftActionButton();
        leftBtn.setText(getString(R.string.cancel));
        leftBtn.setOnClickListener(this);
        mRightBtnWatcher = getWatcherTv();
        mRightBtnWatcher.setText(String.valueOf(totalTimeSec));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_action_left:
                // Cancel releases the held space before closing, as the back button does.
                unlockMatchupSpaceAndFinish();
                break;
            case R.id.pay_button:

                // Free matchups need no terms agreement, so the box is checked for them before the
                // checks below.
                if (getPaymentType(mMatchupModel).equals(PaymentType.FREE)) {
                    mCheckBox.setChecked(true);
                }

                // Checks run in order: a card (paid only), then a quantity manager and a quantity
                // other than position 0, then the terms box; only the first failing one is flagged.
                if (mCards.size() == 0 && getPaymentType(mMatchupModel).equals(PaymentType.PAY)) {
                    showAddCardMessage();
                } else if (mQuantityManager == null) {
                    showActionBarPopup(getString(R.string.something_went_wrong), POPUP_TYPE_ERROR);
                } else if (mQuantityManager.getSpinner().getSelectedItemPosition() == 0) {
                    mQuantityManager.animateSpinner();
                } else if (!mCheckBox.isChecked()) {
                    starTermsAndConditionsAnimation();
                } else {
                    // For a free matchup with no saved cards, mSelectedCard is still null here
                    // because no card was ever selected.
                    PaymentManager paymentManager = new PaymentManager(this, mActivityModel, mMatchupModel, mSelectedCard);
                    paymentManager.initChargeAndShowDialog(mQuantityManager.getCurrentQuantity(), mMatchupModel.getMatchupCost(), mQuantityManager.getTranId(),mMatchupModel.getMatchupId());
                }
                break;
            case R.id.add_card_container:
            case R.id.add_card_btn:

                // With no saved cards the user goes straight to adding one, otherwise to the card
                // list; either way the result returns to onActivityResult under
                // REQUEST_HAS_UPDATE.
                Intent intent;
                if (mCards.size() == 0) {
                    intent = new Intent(this, AddCardActivity.class);
                } else {
                    intent = new Intent(this, PaymentMethodActivity.class);
                }
                startActivityForResult(intent, REQUEST_HAS_UPDATE);
                overridePendingTransition(R.anim.activ_in, R.anim.activ_out);
                break;
            case R.id.selected_card_container:
                // Tapping the chosen card switches back to the picker so another one can be
                // chosen.
                setupPickerCard();
                break;
            case R.id.terms_txt:
                Intent intent2 = new Intent(this, WebActivity.class);
                startActivity(intent2);
                overridePendingTransition(R.anim.activ_in, R.anim.activ_out);
                break;
        }

    }

    /**
     * Unless the reservation is paid, asks the server to set this matchup's reserved space to 0
     * and closes once it answers. Only a successful release or a paid reservation returns
     * RESULT_OK to the caller.
     */
    private void unlockMatchupSpaceAndFinish() {
        if (!hasPaid) {
            NetworkHelper.matchupSpaceReserve(this, mMatchupModel.getMatchupId(), 0, new NetworkCallback() {
                @Override
                public void successResponseReceived(JSONObject content) {
                    setResult(Activity.RESULT_OK);
                    finish();
                }

                @Override
                public void errorResponseReceived() {
                    finish();
                }
            });
        } else {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    private void initCardsList() {
        // Paired with hideProgressBar in cardCallback; the base class counts both calls, so the
        // bar stays up while other loads run.
        super.showProgressBar();
        NetworkHelper.getPaymentCards(this, cardCallback);
        // Each call creates a new adapter over the same mCards list.
        mPaymentAdapter = new ReserveAdapter(this, R.layout.debit_card_item, mCards);
        ListView cardList = (ListView) findViewById(R.id.card_list);
        cardList.setAdapter(mPaymentAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            if (requestCode == REQUEST_HAS_UPDATE) {
                // The cards are cleared and fetched again, and the quantity goes back to position
                // 0, so the user chooses again against the updated card list.
                mCards.clear();
                initCardsList();
                if (mQuantityManager != null)
                    mQuantityManager.getSpinner().setSelection(0);
            }
            mPaymentAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void isCardSelected(PaymentCardModel model) {
        setupSelectedCard(model);
    }

    /**
     * Shows the unit price and the total as the cost symbol plus the amount. For a cost of "12.5"
     * at spinner position 3, the total reads as the symbol and "37.50". For a paid matchup,
     * getMatchupCost must parse as a double.
     */
    private void setCurrentCost() {
        if (getPaymentType(mMatchupModel) == PaymentType.PAY) {

            ((TextView) findViewById(R.id.cost_total)).setText(mMatchupModel.getMatchupCostSymbol() + String.format("%.2f", currentQuantity * Double.parseDouble(mMatchupModel.getMatchupCost())));
            ((TextView) findViewById(R.id.current_cost)).setText(mMatchupModel.getMatchupCostSymbol() + mMatchupModel.getMatchupCost());
        } else {
            ((TextView) findViewById(R.id.cost_total)).setText("Free");
            ((TextView) findViewById(R.id.current_cost)).setText("Free");
        }
        // A selected quantity item of "0" shows the total as free even for a paid matchup. Without
        // a quantity manager (ids that are not numbers) there is no spinner.
        if (mQuantityManager != null && mQuantityManager.getSpinner().getSelectedItem() != null && String.valueOf(mQuantityManager.getSpinner().getSelectedItem()).equals("0")) {
            ((TextView) findViewById(R.id.cost_total)).setText("Free");
        }
    }

    /**
     * Shows the chosen card as its brand and last four digits, hides the picker and shows the
     * terms row.
     */
    private void setupSelectedCard(PaymentCardModel model) {
        mSelectedCard = model;
        mSelectedCardContainer.setVisibility(View.VISIBLE);
        findViewById(R.id.terms_container).setVisibility(View.VISIBLE);
        mAddCardContainer.setVisibility(View.GONE);
        mResizedCardContainer.setVisibility(View.GONE);
        ((TextView) mSelectedCardContainer.findViewById(R.id.selected_card)).setText(model.getBrand() + " **** **** **** " + model.getLast4());
    }

    /**
     * Hides the chosen card and the terms row and shows the add card area; the resized container
     * appears only when cards exist.
     */
    private void setupPickerCard() {
        mSelectedCardContainer.setVisibility(View.GONE);
        findViewById(R.id.terms_container).setVisibility(View.GONE);
        mAddCardContainer.setVisibility(View.VISIBLE);
        if (mCards.size() > 0) {
            mResizedCardContainer.setVisibility(View.VISIBLE);
        }


    }


    /**
     * When either id is not an integer, it shows an error and returns, leaving mQuantityManager
     * null; onClick and setCurrentCost check for that.
     */
    private void setupQuantity() {
        try {
            mMatchupId = Integer.parseInt(mMatchupModel.getMatchupId());
            mEventId = Integer.parseInt(mActivityModel.getEventId());
        } catch (NumberFormatException e) {
            showActionBarPopup(getString(R.string.something_went_wrong), POPUP_TYPE_ERROR);
            return;
        }
        mQuantityManager = new QuantityManager(this, mMatchupId, mEventId);
        mQuantityManager.spinnerSetup(this, R.id.qua_spinner);
        mQuantityManager.getAvailableQuantity();
        mQuantityManager.getSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A paid matchup without a card cannot take a quantity: the spinner goes back to
                // position 0 and the user is told to add a card.
                if (mCards.size() == 0 && getPaymentType(mMatchupModel) == PaymentType.PAY) {
                    mQuantityManager.getSpinner().setSelection(0);
                    showAddCardMessage();
                } else {
                    currentQuantity = position;
                    setCurrentCost();
                    // Only the first non-zero pick starts the countdown; later picks leave it
                    // running.
                    if (position != 0 && !mTimer.isTimerStarted()) {
                        //starting the reservation countdown and showing it
                        mTimer.startTimer();
                        RelativeLayout transactiolLayout =
                                (RelativeLayout) findViewById(R.id.action_bar_reserve_id).findViewById(R.id.transaction_layout);
                        transactiolLayout.setVisibility(View.VISIBLE);
                    }
                    //unlock old selected value when new one pressed.
                    mQuantityManager.unlockAndReserveSpace(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void onDismiss() {
        mQuantityManager.getSpinner().setSelection(0);
        mQuantityManager.getAvailableQuantity();
    }

    private void showAddCardMessage() {
        // Stays silent until the card request has answered, so no prompt appears while cards are
        // still loading.
        if (cardIsUpdated) {
            animateAddBtn();
            showActionBarPopup(getString(R.string.add_card_to_continue), POPUP_TYPE_INFORMATION);
        }
    }

    /**
     * Pulses the terms row background from transparent to alpha 100 and back. Each pass takes 250
     * ms, and four reversing repeats give five passes over 1250 ms ending at 100, after which the
     * end listener sets the alpha to 0.
     */
    private void starTermsAndConditionsAnimation() {
        View view = findViewById(R.id.terms_container);
        Drawable background = getResources().getDrawable(R.drawable.no_select_attention);
        view.setBackgroundDrawable(background);
        ValueAnimator anim = ValueAnimator.ofInt(0, 100);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                background.setAlpha(0);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                background.setAlpha((Integer) animation.getAnimatedValue());
            }
        });
        anim.setRepeatMode(ValueAnimator.REVERSE);
        anim.setRepeatCount(4);
        anim.setDuration(250);
        anim.start();
    }

    /**
     * Blinks the add card border in the same way, from 0 to full opacity over five 250 ms passes;
     * the border is visible only while the animation runs.
     */
    private void animateAddBtn() {
        final ImageView addCardBtn = (ImageView) findViewById(R.id.add_card_border);

        if (addCardBtn != null) {
            Animation animation = new AlphaAnimation(0, 1);
            animation.setRepeatCount(4);
            animation.setDuration(250);
            animation.setRepeatMode(Animation.REVERSE);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    addCardBtn.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    addCardBtn.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            addCardBtn.startAnimation(animation);
        }
    }


    @Override
    public void onBackPressed() {
        unlockMatchupSpaceAndFinish();
    }


}
