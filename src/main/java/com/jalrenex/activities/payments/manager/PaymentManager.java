/*
 * Runs the pay-or-free booking step for a reserved matchup space. initChargeAndShowDialog shows a
 * confirmation dialog whose title states the total. Yes sends either a free booking or a card
 * charge. No dismisses the dialog, notifies the activity and sends a reservation of zero spaces.
 * All three requests report to one callback: a "payment done" reply shows a popup, sets RESULT_OK,
 * marks ReserveActivity as paid and returns to MainActivity after two seconds, while other replies
 * and failures go to showPopupMsg. The activity must implement OnAlertClickListener.
 */
package com.jalrenex.activities.payments.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;

import com.jalrenex.activities.ProgressBarActivity;
import com.jalrenex.activities.R;
import com.jalrenex.activities.discover.MainActivity;
import com.jalrenex.activities.models.ActivityModel;
import com.jalrenex.activities.models.MatchupModel;
import com.jalrenex.activities.models.PaymentCardModel;
import com.jalrenex.activities.networking.NetworkCallback;
import com.jalrenex.activities.networking.NetworkHelper;
import com.jalrenex.activities.payments.ReserveActivity;
import com.jalrenex.activities.utils.AppusLog;
import com.jalrenex.activities.utils.CodeDescription;

import org.json.JSONObject;

public class PaymentManager<T extends ProgressBarActivity> {
    public enum PaymentType{
        NO_PAY, PAY, FREE
    }

    private OnAlertClickListener onAlertClickListener;
    private String mChargeId = "";
    private PaymentCardModel mCard;

    private T mContext;
    private ActivityModel mActivityModel;
    private MatchupModel matchupModel;
    private AlertDialog mAlertDialog;
    /**
     * Set just before a charge request and cleared by either callback outcome, so tapping Yes
     * again while a charge is pending sends nothing.
     */
    private boolean chargeInProgress = false;

    /**
     * A reply counts as paid only when message is "success" and description is "payment done"; any
     * other body is passed to showPopupMsg, which reads a responsecode instead.
     */
    private NetworkCallback callback = new NetworkCallback() {
        @Override
        public void successResponseReceived(JSONObject content) {
            chargeInProgress = false;
            String message = content.optString("message");
            String description = content.optString("description");
            if (message.equals("success") && description.equals("payment done")) { // server responcecode
                mContext.showActionBarPopup("payment done", ProgressBarActivity.POPUP_TYPE_INFORMATION);
                mContext.setResult(Activity.RESULT_OK);
                // The return to MainActivity runs 2000 ms later so the popup stays visible.
                // CLEAR_TOP removes activities above an existing MainActivity, and the extra asks
                // it to start MY_ACTIVITIES.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(mContext, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra(MainActivity.FRAGMENT_TO_START, MainActivity.MY_ACTIVITIES);
                        mContext.startActivity(intent);
                        mContext.overridePendingTransition(R.anim.activ_back_in, R.anim.activ_back_out);
                    }
                }, 2000L);

                // The static flag is set right after the delayed return is posted, so it is
                // already true when that return runs.
                ReserveActivity.hasPaid = true;
            } else {
                showPopupMsg(content);
            }
            // Hides the progress bar shown by the Yes handler, in both branches.
            mContext.hideProgressBar();
        }

        @Override
        public void errorResponseReceived() {
            chargeInProgress = false;
            showPopupMsg(null);
            mContext.hideProgressBar();
        }
    };

    public PaymentManager(T parentActivity, ActivityModel activityModel, MatchupModel matchupModel, PaymentCardModel card) {
        this.matchupModel = matchupModel;
        mContext = parentActivity;
        mActivityModel = activityModel;
        onAlertClickListener = (OnAlertClickListener)parentActivity;
        mCard = card;
    }

    /**
     * The dialog is kept in mAlertDialog so the No handler can dismiss it. A cost of "0" shows a
     * total of 0.00 in the title but still books through the free path. Any other cost that is not
     * a number makes parseDouble throw before the dialog appears.
     */
    private void showPaymentChoiceDialog(final int quantity, final String matchupCost, final String tranId, final String matchupId) {
        String dialogTitle;
        // An empty cost or "Free" shows the free text. Otherwise the total is unit cost times
        // quantity, in money form: cost "15" with quantity 3 shows the symbol followed by 45.00,
        // "12.50" with 2 shows 25.00.
        if (matchupCost.equals("") || matchupCost.equalsIgnoreCase("Free"))
            dialogTitle = mContext.getResources().getString(R.string.payment_free);
        else
            dialogTitle = mContext.getResources().getString(R.string.payment_options1)
                    + matchupModel.getMatchupCostSymbol() + String.format("%.2f", Double.parseDouble(matchupCost) * quantity)
                    + mContext.getResources().getString(R.string.payment_options2);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(dialogTitle);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mContext.showProgressBar();
                // "Free", an empty cost and "0" all take the free booking path, which uses no
                // card. Any other cost charges the card from mCard, so mCard must be non-null by
                // then.
                if (matchupCost.equalsIgnoreCase("Free") || matchupCost.equals("") || matchupCost.equals("0")) {
                    NetworkHelper.matchupSpacePay(mContext, tranId, matchupId,
                            mActivityModel.getEventId(), quantity, matchupCost, PaymentType.FREE, callback);

                } else if (!chargeInProgress) {
                    {
                        chargeInProgress = true;
                        NetworkHelper.stripeChargeMatchupSpacePay(mContext, mActivityModel,
                                matchupModel, matchupId, tranId, quantity,
                                matchupCost, mCard.getId(), callback);
                    }
                }
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mAlertDialog.dismiss();
                onAlertClickListener.onDismiss();
                // The zero-space reservation uses the activity model's matchup id, not the
                // matchupId argument, and its reply is handled by the same callback.
                NetworkHelper.matchupSpaceReserve(mContext, mActivityModel.getMatchupId(), 0, callback);
            }
        });
        builder.setCancelable(true);
        mAlertDialog = builder.create();
        mAlertDialog.show();
    }

    /**
     * show() returns at once, so the progress bar is hidden again right away; it appears again
     * only when Yes is tapped.
     */
    public void initChargeAndShowDialog(int quantity, String matchupCost, String tranId, String matchupId){
        mContext.showProgressBar();
        showPaymentChoiceDialog(quantity, matchupCost, tranId, matchupId);
        mContext.hideProgressBar();
    }

    /**
     * Reads response.content[0].responsecode from the reply. If any step of that path is missing,
     * the exception is printed and the generic error popup is shown. Code "200" counts as a
     * successful reservation: it sets RESULT_OK and returns to MainActivity after two seconds,
     * without the MY_ACTIVITIES extra. Any other code shows CodeDescription's message and popup
     * type for it. Null content, passed on a network failure, also shows the generic error.
     */
    private void showPopupMsg(JSONObject content) {
        if(content != null){
            String responseMsg = null;
            try {
                // optJSONObject returns null when "response" is absent, so the chained call throws
                // a NullPointerException, which the catch below handles.
                responseMsg = content.optJSONObject("response").getJSONArray("content")
                        .getJSONObject(0).getString("responsecode");
            } catch (Exception e) {
                e.printStackTrace();
            }
            mContext.hideProgressBar();
            if(responseMsg != null) {
                if (responseMsg.equals("200")){ //server responcecode
                    mContext.showActionBarPopup(mContext.getString(R.string.resp_success_reservation), CodeDescription.getTypeMessage(responseMsg));
                    AppusLog.i(mContext.getLocalClassName()," payment is done. Response message = "+CodeDescription.getResponseMessage(responseMsg));
                    mContext.setResult(Activity.RESULT_OK);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(mContext, MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            mContext.startActivity(intent);
                            mContext.overridePendingTransition(R.anim.activ_back_in, R.anim.activ_back_out);
                        }
                    }, 2000L);
                }
                else {
                    mContext.showActionBarPopup(CodeDescription.getResponseMessage(responseMsg), CodeDescription.getTypeMessage(responseMsg));
                }
            } else {
                mContext.showActionBarPopup(mContext.getString(R.string.something_went_wrong), ProgressBarActivity.POPUP_TYPE_ERROR);
            }
        } else {
            mContext.showActionBarPopup(mContext.getString(R.string.something_went_wrong), ProgressBarActivity.POPUP_TYPE_ERROR);
        }
    }

    /**
     * Implemented by the activity given to the constructor, and called when the user declines
     * payment.
     */
    public interface OnAlertClickListener{
        void onDismiss();
    }
}
