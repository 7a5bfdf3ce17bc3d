/*
 * Builds or edits an event from a name, a location, a date and time range, a description, a cost
 * and a public switch, and sends it to the server through NetworkHelper. Once name and location
 * are filled, a focus change creates a bare event to get its event and matchup ids. After that
 * isUpdate is set, and each later save is sent as an update. The save button checks the fields,
 * then either waits for a create already on its way, creates first and then sends the details, or
 * sends the details as an update. Location and date come back from PickFacilityActivity and
 * DatePickerActivity through onActivityResult, and a currency picker writes the cost into its
 * label. The user profile fetched in onCreate goes with each create and update request.
 */
package com.jalrenex.activities.discover.add_event;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalrenex.activities.ProgressBarActivity;
import com.jalrenex.activities.R;
import com.jalrenex.activities.invite.InviteFriendsActivity;
import com.jalrenex.activities.models.ActivityModel;
import com.jalrenex.activities.models.FacilityDetailsModel;
import com.jalrenex.activities.models.FacilityModel;
import com.jalrenex.activities.models.UserModel;
import com.jalrenex.activities.networking.NetworkCallback;
import com.jalrenex.activities.networking.NetworkHelper;
import com.jalrenex.activities.utils.AppusLog;
import com.jalrenex.activities.utils.PAUtils;
import com.jalrenex.activities.utils.pickers.CurrencyPickerFragment;
import com.paymentkit.util.ViewUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddActivityActivity extends ProgressBarActivity implements View.OnClickListener {

    protected EditText mEventName;

    /**
     * Shows an existing facility's name; it is swapped out of mEventLocContainer when a new
     * facility is picked.
     */
    protected Button mEventLocation;

    protected TextView mEventDate;

    protected RelativeLayout mEventLocContainer;

    /**
     * Full model sent by sendInfo; it is built on the first call and reused by later ones, so its
     * facility fields carry over between saves.
     */
    protected ActivityModel model;

    protected EditText mEventDescription;

    protected TextView mEventCost;

    protected Button mEventInviteFriends;

    protected Switch mEventPublicToogle;

    protected Switch mEventAttendeesToogle;

    protected UserModel mUserInfo;

    protected FacilityModel mFacilityModel;

    protected FacilityDetailsModel mFacilityDetails;

    /**
     * Inflated once in initViews without being attached; showLocationData swaps it into the
     * location container in place of the button.
     */
    protected LinearLayout mEventNewLocationData;

    /**
     * Request codes for the two pickers; onActivityResult tests only PICK_DATE, and reads any
     * other result that carries data as a facility pick.
     */
    public static final int PICK_FACILITY = 1223;

    public static final int PICK_DATE = 1234;

    private static final String TAG = AddActivityActivity.class.getName();

    /**
     * Pattern for the strings from DatePickerActivity, joined as the date, a space, then a time.
     */
    public static final String DATE_PARSE_FORMAT = "dd-MM-yyyy HH:mm";

    /**
     * Keys read from the first element of the create response's content array.
     */
    public static final String EVENT_ID = "event_id";

    public static final String MATHCUP_ID = "matchup_id";

    /**
     * Keys of the map that DatePickerActivity returns, also used to read mPickedDate.
     */
    public static final String DATE = "date";

    public static final String START_TIME = "startTime";

    public static final String END_TIME = "endTime";

    private boolean isUpdate = false;

    // Set while the create request is on its way; a save tapped meanwhile waits for its ids.
    private boolean isCreating = false;

    /**
     * Set when save is tapped while a create is on its way; the early-create callback then calls
     * sendInfo once the ids are stored.
     */
    private boolean sendWhenCreated = false;

    /**
     * Copied from saveActivityIfHasId; when false, the create callback closes the screen instead
     * of leaving it open.
     */
    private boolean needToContinue = true;

    /**
     * Both ids stay null until a create request succeeds; inviting friends needs at least one of
     * them, and sendInfo puts them on the full model.
     */
    protected String mEventId = null;

    protected String mMatchupId = null;

    /**
     * Comes from the facility picker result; it picks which location view is shown and which
     * ActivityModel constructor sendInfo uses.
     */
    private boolean isNewFacility = false;

    /**
     * Raw map from the date picker, holding DATE, START_TIME and END_TIME as text.
     */
    private Map mPickedDate;

    /**
     * Bound to the thread that creates the activity; used only to delay closing after a successful
     * save.
     */
    private Handler mHandler = new Handler();

    // Creates the event on the server as soon as name and location are filled in
    private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Skipped while the create request is on its way and once isUpdate is set, which happens
            // when the server returns ids, so later focus changes don't create the event again.
            if (v.getVisibility() == View.VISIBLE && !mEventName.getText().toString().equals("")
                    && !mEventLocation.getText().equals("") && !isUpdate && !isCreating) {
                saveActivityIfHasId(true);
            }
        }
    };

    /**
     * The profile request is asynchronous, so mUserInfo stays null until profileCallback runs;
     * views must exist before setListeners attaches to them.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_activity);
        getUserInfo();
        initViews();
        setListeners();
        ViewUtils.hideSoftKeyboard(this);
    }

    /**
     * Reads the stored user id from shared preferences and fetches the profile, which is delivered
     * to profileCallback.
     */
    private void getUserInfo() {
        String userId = PAUtils.getStringFromSP(this, "user_id");
        NetworkHelper.getUserProfileInfo(this, userId, profileCallback);
    }

    protected void initViews() {
        mEventName = (EditText) findViewById(R.id.event_name);
        mEventLocation = (Button) findViewById(R.id.event_location);
        mEventDate = (TextView) findViewById(R.id.event_date);
        mEventLocContainer = (RelativeLayout) findViewById(R.id.location_container);
        mEventDescription = (EditText) findViewById(R.id.event_description);
        mEventCost = (TextView) findViewById(R.id.event_cost);
        mEventInviteFriends = (Button) findViewById(R.id.event_invite_friends);
        mEventPublicToogle = (Switch) findViewById(R.id.event_public_toggle);
        mEventName.setOnFocusChangeListener(onFocusChangeListener);
        mEventLocation.setOnFocusChangeListener(onFocusChangeListener);
        // Inflated with attachToRoot false, so the layout exists but is not shown until
        // showLocationData adds it.
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mEventNewLocationData = (LinearLayout) layoutInflater
                .inflate(R.layout.new_location_layout, mEventLocContainer, false);
        mEventNewLocationData.setVisibility(View.VISIBLE);
    }

    private void setListeners() {
        mEventLocation.setOnClickListener(this);
        mEventDate.setOnClickListener(this);
        mEventCost.setOnClickListener(this);
        mEventInviteFriends.setOnClickListener(this);
    }

    protected void setupActionBar() {
        super.setupActionBar();
        setTitle(getString(R.string.my_activities));

        // Cancel closes without setting a result.
        getLeftActionButton().setText(getString(R.string.cancel));
        getLeftActionButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getRightActionButton().setText(getString(R.string.save));
        getRightActionButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAndSend();
            }
        });

    }

    /**
     * Runs from the save button: shows an error when name or location is empty, otherwise chooses
     * how to send based on isCreating and isUpdate.
     */
    private void checkAndSend() {
        String message = "";

        if (mEventName.getText().toString().equals("")) {
            message = getString(R.string.fill_event_what);
        }

        // The location view is looked up by id each time because that id belongs to the Button, or
        // to the EditText in the new-location layout once that layout is shown. The location
        // message is set last, so it wins when both fields are empty.
        if ((findViewById(R.id.event_location) instanceof Button) && ((Button) findViewById(R.id.event_location))
                .getText().toString().equals("")) {
            message = getString(R.string.fill_location);
        } else if ((findViewById(R.id.event_location) instanceof EditText) && ((EditText) findViewById(R.id.event_location))
                .getText().toString().equals("")) {
            message = getString(R.string.fill_location);
        }

        // Example: both fields filled, no create on its way and isUpdate false, so
        // saveActivityBefore creates the event and its callback sends the details.
        if (!message.equals("")) {
            showActionBarPopup(message, POPUP_TYPE_ERROR);
        } else if (isCreating) {
            // The create request on its way brings the ids; the full details follow it.
            sendWhenCreated = true;
        } else if (!isUpdate) {
            saveActivityBefore();
        } else {
            sendInfo();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.event_location:
                Intent intent = new Intent(this, PickFacilityActivity.class);
                startActivityForResult(intent, PICK_FACILITY);
                overridePendingTransition(R.anim.activ_in, R.anim.activ_out);
                break;
            case R.id.event_date:
                Intent datePickerIntent = new Intent(this, DatePickerActivity.class);
                startActivityForResult(datePickerIntent, PICK_DATE);
                overridePendingTransition(R.anim.activ_in, R.anim.activ_out);
                break;
            case R.id.event_cost:
                showCurrency();
                break;
            case R.id.event_invite_friends:
                checkMainDataAndCallInvite();
                break;
            // The add button inside the new-location layout opens the same facility picker with
            // the same request code.
            case R.id.add_location:
                Intent addLocationIntent = new Intent(this, PickFacilityActivity.class);
                startActivityForResult(addLocationIntent, PICK_FACILITY);
                overridePendingTransition(R.anim.activ_in, R.anim.activ_out);
                break;
        }
    }

    /**
     * Puts the Button back only if the new-location layout had replaced it, with removeAllViews
     * dropping that layout first. mFacilityModel must be set.
     */
    public void showExistingLocation() {
        if (mEventLocation.getParent() != mEventLocContainer) {
            mEventLocContainer.removeAllViews();
            mEventLocContainer.addView(mEventLocation);
        }
        mEventLocation.setText(mFacilityModel.getBussinessName());
    }

    /**
     * Replaces the button with the new-location layout and fills its fields from mFacilityDetails,
     * which must be set; the add button's listener is set again on each call.
     */
    public void showLocationData() {
        if (mEventNewLocationData.getParent() != mEventLocContainer) {
            mEventLocContainer.removeAllViews();
            mEventLocContainer.addView(mEventNewLocationData);

        }
        EditText eventLocTitle = (EditText) mEventNewLocationData.findViewById(R.id.event_location);
        TextView addressLoc = (TextView) mEventNewLocationData.findViewById(R.id.address_location);
        TextView cityLoc = (TextView) mEventNewLocationData.findViewById(R.id.city_location);
        TextView cityCode = (TextView) mEventNewLocationData.findViewById(R.id.city_code);
        TextView cityPostalCode = (TextView) mEventNewLocationData.findViewById(R.id.city_post_number);
        ImageView addLocationButton = (ImageView) mEventNewLocationData.findViewById(R.id.add_location);
        addLocationButton.setOnClickListener(this);
        eventLocTitle.setText(mFacilityDetails.getFacilityBusinessName());
        addressLoc.setText(mFacilityDetails.getFacilityAddress1());
        cityLoc.setText(mFacilityDetails.getFacilityCity());
        cityCode.setText(mFacilityDetails.getFacilityState());
        cityPostalCode.setText(mFacilityDetails.getFacilityPostalcode());
    }

    /**
     * Fills the shared model from the form and the picked date, then creates or updates it
     * depending on isUpdate.
     */
    private void sendInfo() {

        long beginDate = 0, endDate = 0;
        // Times are converted only when all three parts are present; otherwise begin and end stay
        // 0 and the event is marked as having no time.
        if (mPickedDate != null && mPickedDate.get(START_TIME) != null && mPickedDate.get
                (END_TIME) != null && mPickedDate.get(DATE) != null) {

            String beginTime = mPickedDate.get(START_TIME).toString();
            String endTime = mPickedDate.get(END_TIME).toString();
            String date = mPickedDate.get(DATE).toString();
            // Parsing uses the device's default time zone.
            DateFormat formatter = new SimpleDateFormat(DATE_PARSE_FORMAT);

            try {
                // Milliseconds are divided by 1000 to give Unix seconds, dropping any remainder.
                // If the first parse fails, both stay 0; if only the second fails, the begin time
                // is kept and the end stays 0.
                beginDate = formatter.parse(date + " " + beginTime).getTime() / 1000L;
                endDate = formatter.parse(date + " " + endTime).getTime() / 1000L;
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }

        // The model is made once: from the new facility's details, from the existing facility
        // model, or empty when a new facility came without details.
        if (model == null) {
            if (isNewFacility && mFacilityDetails != null) {
                model = new ActivityModel(mFacilityDetails);
            } else if (!isNewFacility) {
                model = new ActivityModel(mFacilityModel);
            } else {
                model = new ActivityModel();
            }
        }
        model.setEventWhat(mEventName.getText().toString());
        model.setEventDetails(mEventDescription.getText().toString());
        model.setMatchupUnixBeginDate(String.valueOf(beginDate));
        model.setMatchupUnixEndDate(String.valueOf(endDate));
        model.setMatchupUnixHasTime(String.valueOf(beginDate != 0L ? 1 : 0));
        model.setMatchupScoringId("");
        // The cost label is read as a symbol and an amount separated by a space, so "$ 15" gives
        // symbol "$" and cost "15"; an empty label or "Free" gives cost "0" and no symbol.
        String costStr = mEventCost.getText().toString();
        String cost, symbol;
        if (costStr.equals("") || costStr.equals("Free")) {
            cost = "0";
        } else {
            cost = costStr.split(" ")[1];
            cost = cost.replace(" ", "");
        }
        if (costStr.equals("") || costStr.equals("Free")) {
            symbol = "";
        } else {
            symbol = costStr.split(" ")[0];
            symbol = symbol.replace(" ", "");
        }
        model.setMatchupCost(cost);
        model.setMatchupCostSymbol(symbol);
        model.setMatchupOpenRegistration(mEventPublicToogle.isChecked() ? "1" : "0");

        // The facility's own name is kept on a first save; on an update the shown location field's
        // text replaces it.
        if (model.getFacilityBusinessName() == null || model.getFacilityBusinessName().isEmpty() || isUpdate) {
            model.setFacilityBusinessName(((TextView) findViewById(R.id.event_location)).getText().toString());
        }

        model.setEventId(mEventId);

        // The Yelp id and facility id come from the picked facility when the model lacks them or
        // on an update, and only when a facility model was picked.
        if (((model != null && model.getFacilityYelpId() == null) || model.getFacilityYelpId()
                .isEmpty() || isUpdate) && mFacilityModel != null) {
            model.setFacilityYelpId((mFacilityModel.getYelpId()));
        }
        if (((model.getFacilityId() == null) || model.getFacilityId().isEmpty() || isUpdate) && mFacilityModel != null) {
            model.setFacilityId(mFacilityModel.getId());
        }
        model.setMatchupId(mMatchupId);
        // addActivityCallback hides the progress bar again on success or on error.
        showProgressBar();
        addOrUpdate(model, isUpdate);
    }

    /**
     * Sets RESULT_OK and closes 400 ms after a successful save, once the success popup has been
     * shown.
     */
    private void finishDelayed() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setResult(RESULT_OK);
                finish();
            }
        }, 400);
    }

    /**
     * The picker is handed mEventCost, whose text sendInfo parses later; the dismiss hook does
     * nothing.
     */
    private void showCurrency() {
        CurrencyPickerFragment newFragment = new CurrencyPickerFragment();
        newFragment.setTextView(mEventCost);
        newFragment.show(getFragmentManager(), "currencyPicker");
        CurrencyPickerFragment.DismissAdditional dismissAdditional = new CurrencyPickerFragment
                .DismissAdditional() {
            @Override
            public void onDialogDismissed() {
            }
        };
        newFragment.setDismissAdditional(dismissAdditional);
    }

    /**
     * Replaces the picked date map; it takes the same shape that onActivityResult stores.
     */
    protected void setDateData(Map data) {
        mPickedDate = data;
    }

    /**
     * Switches later saves to updates; the create callbacks call it once ids arrive.
     */
    protected void setIsUpdate() {
        isUpdate = true;
    }

    protected void setIsAdd() {
        isUpdate = false;
    }

    /**
     * Needs the ids from a create, then passes a small model with name, location text and both ids
     * to InviteFriendsActivity under "event_from_add".
     */
    private void checkMainDataAndCallInvite() {

        if (mEventId == null && mMatchupId == null) {
            showActionBarPopup(getString(R.string.fill_location_and_event), POPUP_TYPE_ERROR);
        } else {
            Intent intent = new Intent(this, InviteFriendsActivity.class);
            ActivityModel model = new ActivityModel();
            model.setFacilityBusinessName(((TextView) findViewById(R.id.event_location)).getText().toString());
            model.setEventWhat(mEventName.getText().toString());
            model.setEventId(mEventId);
            model.setMatchupId(mMatchupId);

            intent.putExtra("event_from_add", model);
            startActivity(intent);
        }
    }

    /**
     * Both branches report to addActivityCallback, which closes the screen on success; the update
     * branch sets mEventId on the model again before sending.
     */
    private void addOrUpdate(ActivityModel model, boolean isUpdate) {
        if (!isUpdate) {
            NetworkHelper.addNewActivity(this, mFacilityModel, model, mUserInfo, addActivityCallback);
        } else {
            model.setEventId(mEventId);
            NetworkHelper.updateUserFacility(this, mFacilityModel, model, mUserInfo, addActivityCallback);
        }
    }

    /**
     * Result of the full create or update: success shows a popup and closes after a delay, while
     * an error keeps the form open for another try.
     */
    protected NetworkCallback addActivityCallback = new NetworkCallback() {
        @Override
        public void successResponseReceived(JSONObject content) {
            showActionBarPopup(getString(R.string.success_created), POPUP_TYPE_INFORMATION);
            hideProgressBar();
            finishDelayed();
        }

        @Override
        public void errorResponseReceived() {
            showActionBarPopup(getString(R.string.something_went_wrong), POPUP_TYPE_ERROR);
            hideProgressBar();
        }
    };

    /**
     * needToContinueEdit false closes the screen once the ids come back; true keeps it open for
     * further editing, or sends the full details when a save was tapped meanwhile.
     */
    private void saveActivityIfHasId(boolean needToContinueEdit) {
        needToContinue = needToContinueEdit;
        showProgressBar();
        isCreating = true;
        // Only the name and the location text are sent, enough for the server to return ids.
        ActivityModel model = new ActivityModel();
        model.setEventWhat(mEventName.getText().toString());
        model.setFacilityBusinessName(mEventLocation.getText().toString());

        NetworkHelper.addNewActivity(this, mFacilityModel, model, mUserInfo, addActivityIfHaveMainData);
    }

    /**
     * Handles the early create started by a focus change. Ids are taken from response.content[0];
     * on any error they stay null and isUpdate stays false, so a later focus change or save
     * creates again.
     */
    protected NetworkCallback addActivityIfHaveMainData = new NetworkCallback() {
        @Override
        public void successResponseReceived(JSONObject content) {
            isCreating = false;
            JSONObject object = null;
            try {
                object = content.optJSONObject("response").getJSONArray("content")
                        .getJSONObject(0);
            } catch (JSONException e) {
                e.printStackTrace();
                showActionBarPopup(getString(R.string.something_went_wrong), POPUP_TYPE_ERROR);
                hideProgressBar();
                return;
            }
            try {
                mEventId = object.getString(EVENT_ID);
                mMatchupId = object.getString(MATHCUP_ID);
                // From here on, saves are updates; the details follow at once only if save was
                // tapped while the create was on its way.
                setIsUpdate();
                if (!needToContinue) {
                    finish();
                } else if (sendWhenCreated) {
                    sendInfo();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showActionBarPopup(getString(R.string.something_went_wrong), POPUP_TYPE_ERROR);
            } finally {
                hideProgressBar();
            }
        }

        @Override
        public void errorResponseReceived() {
            isCreating = false;
            hideProgressBar();
        }
    };

    /**
     * Used when save is tapped before any create: the same minimal create, but its callback sends
     * the full details right away.
     */
    private void saveActivityBefore() {
        showProgressBar();
        isCreating = true;

        ActivityModel model = new ActivityModel();
        model.setEventWhat(mEventName.getText().toString());
        model.setFacilityBusinessName(mEventLocation.getText().toString());
        NetworkHelper.addNewActivity(this, mFacilityModel, model, mUserInfo, addActivityBeforeSave);
    }

    /**
     * Stores the ids as addActivityIfHaveMainData does, then calls sendInfo, which sends an update
     * because setIsUpdate has already run.
     */
    protected NetworkCallback addActivityBeforeSave = new NetworkCallback() {
        @Override
        public void successResponseReceived(JSONObject content) {
            isCreating = false;
            JSONObject object = null;
            try {
                object = content.optJSONObject("response").getJSONArray("content")
                        .getJSONObject(0);
            } catch (JSONException e) {
                e.printStackTrace();
                showActionBarPopup(getString(R.string.something_went_wrong), POPUP_TYPE_ERROR);
                hideProgressBar();
                return;
            }
            try {
                mEventId = object.getString(EVENT_ID);
                mMatchupId = object.getString(MATHCUP_ID);
                setIsUpdate();
                sendInfo();
            } catch (JSONException e) {
                e.printStackTrace();
                showActionBarPopup(getString(R.string.something_went_wrong), POPUP_TYPE_ERROR);
            } finally {
                hideProgressBar();
            }
        }

        @Override
        public void errorResponseReceived() {
            isCreating = false;
            hideProgressBar();
        }
    };

    /**
     * Parses array.data of the profile reply into mUserInfo with Gson; a failure is only logged,
     * leaving mUserInfo null.
     */
    protected NetworkCallback profileCallback = new NetworkCallback() {
        @Override
        public void successResponseReceived(JSONObject content) {
            if (content != null) {
                JSONObject data = content.optJSONObject("array").optJSONObject("data");
                Gson g = new Gson();
                mUserInfo = g.fromJson(data.toString(), UserModel.class);
            }
        }

        @Override
        public void errorResponseReceived() {
            AppusLog.e(TAG, "Error when getting profile info");
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results without data, such as a picker closed without a result, change nothing.
        if (data != null) {
            if (requestCode == PICK_DATE && resultCode == RESULT_OK) {
                mPickedDate = (Map) data.getExtras().get(DatePickerActivity.DATE_DATA);
                if (mPickedDate != null) {
                    // Shown as the date, a space, then the start and end times joined by a dash.
                    mEventDate.setText(mPickedDate.get(DATE) + " " +
                            mPickedDate.get(START_TIME) + "-" + mPickedDate.get(END_TIME));
                }
            } else {
                // Any other result with data is read as a facility pick; its extras decide between
                // the new-location layout and the button.
                isNewFacility = data.getBooleanExtra("is_new_facility", false);
                mFacilityModel = (FacilityModel) data.getParcelableExtra("facility");
                mFacilityDetails = (FacilityDetailsModel) data.getParcelableExtra("facility_details");

                if (isNewFacility) {
                    showLocationData();
                } else {
                    showExistingLocation();
                }
            }
        }
    }

}
