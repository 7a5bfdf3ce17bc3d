/*
 * Keeps a quantity spinner in step with the server's free-space count for one matchup.
 * spinnerSetup must run before any count reply arrives, because it creates the adapter that the
 * count callback refreshes. getAvailableQuantity fetches the count; its callback fills or re-marks
 * the shared FreeSpaceBeen list and unlocks the screen. reserveSpace locks the screen and sends
 * the reservation; on success it stores the transaction id and fetches the count again. The
 * context must be a ReserveProgressBarActivity, because the callbacks cast it to lock and unlock
 * the screen.
 */
package com.jalrenex.activities.payments.manager;

import android.app.Activity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.jalrenex.activities.ProgressBarActivity;
import com.jalrenex.activities.R;
import com.jalrenex.activities.networking.NetworkCallback;
import com.jalrenex.activities.networking.NetworkHelper;
import com.jalrenex.activities.payments.ReserveProgressBarActivity;
import com.jalrenex.activities.payments.adapter.FreeSpaceBeen;
import com.jalrenex.activities.payments.adapter.QuantityAdapter;
import com.jalrenex.activities.utils.CodeDescription;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class QuantityManager<T extends ProgressBarActivity> {

    private int mEventId;
    private int mMatchupId;
    private T mContext;
    /**
     * Stays empty until a reservation reply supplies tran_id; callers read it through getTranId.
     */
    private String tranId = "";
    private QuantityAdapter adapter;
    private View spinnerBorder;
    private Spinner mSpinner;
    /**
     * The adapter holds this same list, so it is changed in place and never replaced.
     */
    private ArrayList<FreeSpaceBeen> mCapacityArray = new ArrayList<>();

    public QuantityManager(T context, int matchupId, int eventId) {
        mContext = context;
        mMatchupId = matchupId;
        mEventId = eventId;
    }

    public Spinner getSpinner() {
        return mSpinner;
    }

    public void spinnerSetup(Activity activity, int spinerId) {
        mSpinner = (Spinner) activity.findViewById(spinerId);
        adapter = new QuantityAdapter(mContext, R.layout.quantity_spinner_item, mCapacityArray);
        mSpinner.setAdapter(adapter);
    }

    public ArrayAdapter getAdapter(){
        return adapter;
    }

    private NetworkCallback quantityCountCallback = new NetworkCallback() {
        @Override
        public void successResponseReceived(JSONObject content) {
            // If parsing fails, capacity stays 0 and the spinner is still updated with that value.
            int capacity = 0;
            try {
                // space_available is read before responsecode, so a missing or non-numeric count
                // skips the popup and only hides the progress bar.
                capacity = Integer.parseInt(content.optJSONObject("response").getJSONArray("content").getJSONObject(0).getString("space_available"));
                String responseMsg = content.optJSONObject("response").getJSONArray("content").getJSONObject(0).getString("responsecode");
                showPopupMsg(responseMsg);
            } catch (Exception e) {
                mContext.hideProgressBar();
                e.printStackTrace();
            }
            updateSpinner(capacity);
        }

        @Override
        public void errorResponseReceived() {
            // A failed count leaves the spinner as it was and only unlocks the screen.
            showPopupMsg(null);
            ((ReserveProgressBarActivity)mContext).unlockScreen();
        }
    };

    public void getAvailableQuantity(){
        mContext.showProgressBar();
        NetworkHelper.getQuantityCount(mContext, mMatchupId, quantityCountCallback);
    }

    /**
     * The list is filled on the first call; later calls only re-mark availability and keep its
     * length. For example, a first capacity of 3 gives entries 0 to 3, all available. A later
     * capacity of 1 keeps four entries, with 0 and 1 available and 2 and 3 not. A first capacity
     * below 1 gives a single unavailable entry 0, and later counts only re-mark that one entry.
     */
    private ArrayAdapter getCapacityArray(int capacity){
        if(mCapacityArray.size() != 0){
            for(FreeSpaceBeen been : mCapacityArray){
                if(been.getPosition() <= capacity){
                    been.setAvailable(true);
                } else {
                    been.setAvailable(false);
                }
            }
        } else {
            if(capacity < 1){
                if(mCapacityArray.size() > 0){
                    mCapacityArray.clear();
                }
                mCapacityArray.add(new FreeSpaceBeen(0, false));
            } else {
                mCapacityArray.clear();
                // Capacity plus one entries, so every quantity from 0 up to the capacity itself is
                // offered.
                for (int i = 0; i < capacity + 1; i++) {
                    mCapacityArray.add(new FreeSpaceBeen(i, true));
                }
            }
        }
        // Returned so updateSpinner can call notifyDataSetChanged; it is null if spinnerSetup has
        // not run.
        return getAdapter();
    }

    private void updateSpinner(int capacity){
        getCapacityArray(capacity).notifyDataSetChanged();
        ((ReserveProgressBarActivity)mContext).unlockScreen();
    }

    /**
     * Nothing is sent when the spinner has no selection. reservCount is passed on as given and is
     * not read from the spinner.
     */
    public void unlockAndReserveSpace(int reservCount){
        if(mSpinner.getSelectedItem() != null){
            reserveSpace(reservCount);
        }
    }

    /**
     * The screen stays locked until updateSpinner runs after the follow-up count has loaded, or
     * until the reservation or that count fails.
     */
    private void reserveSpace(int count){
        ((ReserveProgressBarActivity)mContext).lockScreen(mContext);
        mContext.showProgressBar();
        NetworkHelper.matchupSpaceReserve(mContext, String.valueOf(mMatchupId), count, reserveCallback);
    }

    public String getTranId(){
        return tranId;
    }

    private NetworkCallback reserveCallback = new NetworkCallback() {
        @Override
        public void successResponseReceived(JSONObject content) {
            try {
                String responseMsg = content.optJSONObject("response").getJSONArray("content").getJSONObject(0).getString("responsecode");
                showPopupMsg(responseMsg);
                // Read after the responsecode line, so if that line throws, the previous tranId is
                // kept; otherwise a missing tran_id gives an empty string.
                tranId = content.optJSONObject("response").optJSONArray("content").optJSONObject(0).optString("tran_id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Fetches the count again so the spinner reflects the space just reserved; that
            // request's callback is what unlocks the screen.
            getAvailableQuantity();
            mContext.hideProgressBar();
        }

        @Override
        public void errorResponseReceived() {
            showPopupMsg(null);
            ((ReserveProgressBarActivity)mContext).unlockScreen();
        }
    };

    /**
     * The progress bar is hidden first. A null code means nothing could be read, and the generic
     * error popup is shown.
     */
    private void showPopupMsg(String responseMsg){
        mContext.hideProgressBar();
        if(responseMsg != null) {
            mContext.showActionBarPopup(CodeDescription.getResponseMessage(responseMsg), CodeDescription.getTypeMessage(responseMsg));
        } else {
            mContext.showActionBarPopup(mContext.getString(R.string.something_went_wrong), ProgressBarActivity.POPUP_TYPE_ERROR);
        }
    }

    /**
     * Returns the selected entry's position, which equals the chosen quantity. It returns 0 when
     * there is no spinner or no selection, because the exception from a null selection is caught.
     */
    public int getCurrentQuantity(){
        int quantity = 0;
        if (getSpinner() != null) {
            try {
                quantity = ((FreeSpaceBeen)getSpinner().getSelectedItem()).getPosition();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return quantity;
    }

    /**
     * The border view is looked up once and cached. It fades in over 250 ms, then reverses on four
     * repeats, giving five 250 ms passes (in, out, in, out, in) or 1250 ms in all, and is hidden
     * when the animation ends.
     */
    public void animateSpinner(){
        if(spinnerBorder == null){
            spinnerBorder = mContext.findViewById(R.id.spinner_border);
        }
        if(spinnerBorder != null){
            Animation animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setRepeatCount(4);
            animation.setDuration(250);
            animation.setRepeatMode(Animation.REVERSE);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    spinnerBorder.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    spinnerBorder.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            spinnerBorder.startAnimation(animation);
        }
    }
}
