/*
 * Action menu for an activity model, shown as a dialog whose rows come from the TypeDialog values
 * it is given. Each row is a TextView tagged with its type; the shared onClick reads the tag,
 * closes this dialog, then edits, invites, opens a ShareDialog or sends an attendance push.
 * Messages are built from the model's event text and begin time, and results appear through the
 * host ProgressBarActivity's progress bar and popups. sendWhoAttends chains two network calls: a
 * push to the invited friends, then, on success, a notification record.
 */
package com.jalrenex.activities.utils.pickers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrenex.activities.ProgressBarActivity;
import com.jalrenex.activities.R;
import com.jalrenex.activities.event.EditEventActivity;
import com.jalrenex.activities.invite.InviteFriendsActivity;
import com.jalrenex.activities.models.ActivityModel;
import com.jalrenex.activities.models.InvitedFriendModel;
import com.jalrenex.activities.networking.NetworkCallback;
import com.jalrenex.activities.networking.NetworkHelper;
import com.jalrenex.activities.social.SocialSharing;
import com.jalrenex.activities.utils.PAUtils;
import com.parse.ParseException;
import com.parse.SendCallback;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

import org.json.JSONObject;

public class NavigationPickerDialog<T extends ProgressBarActivity> extends AlertDialog implements
        View.OnClickListener {

    /**
     * T is bound to ProgressBarActivity so progress and popup calls reach the host directly.
     */
    private T mActivity;
    private ShareDialog shareDialog;
    /**
     * The in-app share and sendWhoAttends both iterate this, so it must be set before either runs.
     */
    private Collection<InvitedFriendModel> mInvitedFriends;
    private ActivityModel mModel;
    /**
     * Menu rows to build, in order; read only in onCreate.
     */
    private TypeDialog mTypes[];
    private SocialSharing mSharing;
    private boolean isWhoIn = true;
    private String mAnswer;
    private CheckNotificationCallback checkNotification;

    /**
     * Only this constructor sets isWhoIn; the others keep the default of true, which asks "Who's
     * in?". With false, the answer picked (an attendance tab's label) is sent as "I'm <answer>".
     */
    public NavigationPickerDialog(T activity, ActivityModel model, boolean isWhoIn, String answer,
                                  Collection<InvitedFriendModel> invitedFriendModels) {
        super(activity);
        mActivity = activity;
        mModel = model;
        this.isWhoIn = isWhoIn;
        mAnswer = answer;
        mInvitedFriends = invitedFriendModels;
    }

    /**
     * Leaves mInvitedFriends null, so ShareDialog receives false for its friend-list flag.
     */
    public NavigationPickerDialog(T activity, ActivityModel model, TypeDialog[] types) {
        super(activity);
        mActivity = activity;
        mModel = model;
        mTypes = types;
    }

    public NavigationPickerDialog(T activity, ActivityModel model, TypeDialog[] types, Collection<InvitedFriendModel> invitedFriendModels) {
        super(activity);
        mActivity = activity;
        mModel = model;
        mTypes = types;
        mInvitedFriends = invitedFriendModels;
    }

    public void setCheckNotification(CheckNotificationCallback checkNotification) {
        this.checkNotification = checkNotification;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.matchup_details_picker, null);
        setContentView(view);

        LinearLayout matchupActionContainer = (LinearLayout) view.findViewById(R.id.matchup_action_container);

        // Rows appear in the order of mTypes. EDIT is added only when the model's owner GUID
        // matches the current user's GUID, ignoring case; other types are always added.
        for (TypeDialog t : mTypes) {
            if (t != TypeDialog.EDIT ||
                    (mModel.getUserGuid().equalsIgnoreCase(PAUtils.getGUID(mActivity)))) {
                inflateDialogType(matchupActionContainer, t);
            }
        }

        view.findViewById(R.id.cancel_sharing).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();

            }
        });

        // SocialSharing reports through sharingProgressController, which forwards to the host
        // activity.
        mSharing = new SocialSharing(mActivity, sharingProgressController);
    }

    @Override
    public void onClick(View v) {
        // inflateDialogType tagged every row with its TypeDialog, so each click here carries one.
        TypeDialog type = (TypeDialog) v.getTag();

        switch (type) {
            case EDIT:
                dismiss();
                Intent intent = new Intent(mActivity, EditEventActivity.class);
                intent.putExtra("event", mModel);
                mActivity.startActivity(intent);
                mActivity.overridePendingTransition(R.anim.activ_in, R.anim.activ_out);
                break;
            case ACTIVITY_INFO:
                dismiss();
                break;
            case SHARE:
                dismiss();
                // Kept in a field so onShareSelected can dismiss it after a choice; the flag says
                // whether a friend list exists.
                shareDialog = new ShareDialog(mActivity, onShareSelected, mInvitedFriends != null);
                shareDialog.show();
                break;
            case INVITE:
                dismiss();
                Intent inviteIntent = new Intent(mActivity, InviteFriendsActivity.class);
                inviteIntent.putExtra(InviteFriendsActivity.INVITE_FROM_OTHER_ACTIVITIES, mModel);
                mActivity.startActivity(inviteIntent);
                mActivity.overridePendingTransition(R.anim.activ_in, R.anim.activ_out);
                break;
            case WHO_ATTENDING:
                dismiss();
                sendWhoAttends();
                break;
        }
    }

    /**
     * Builds "<event> at <time> <date>" with "hh:mm aa" and "MM-dd-yyyy". The begin date is Unix
     * seconds, times 1000 for Date's milliseconds; an unparsable value drops the time part. The
     * format widths pad short values, so an empty time part still leaves trailing spaces.
     */
    private String getShareMessage() {
        DateFormat dateFormatter;
        DateFormat timeFormatter;
        String timeDateStr;
        timeDateStr = " at ";
        {
            long beginDate;
            try {
                beginDate = Long.parseLong(mModel.getMatchupUnixBeginDate()) * 1000;
                dateFormatter = new SimpleDateFormat("MM-dd-yyyy");
                timeFormatter = new SimpleDateFormat("hh:mm aa");
                timeDateStr += timeFormatter.format(new Date(beginDate)) + " "
                        + dateFormatter.format(new Date(beginDate));

            } catch (NumberFormatException ex) {
                timeDateStr = "";
            }
        }

        return String.format("%1s %2s", mModel.getEventWhat(), timeDateStr);
    }

    /**
     * Handles a choice in the ShareDialog and then always dismisses it. The in-app option sends a
     * push only when at least one GUID was collected; the set drops duplicates, but unlike
     * sendWhoAttends it keeps the current user's GUID.
     */
    View.OnClickListener onShareSelected = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.post_in_app_sharing:
                    HashSet<String> friendIds = new HashSet<String>();
                    for (InvitedFriendModel friend : mInvitedFriends) {
                        friendIds.add(friend.getUserGuid());
                    }
                    if (friendIds.size() > 0) {
                        NetworkHelper.sendPushWithMessage(getShareMessage(), friendIds, PAUtils.getCurrentUserInfo(mActivity),
                                mModel, new SendCallback() {
                            @Override
                            public void done(ParseException e) {
                                // Parse reports success with a null exception.
                                if (e == null) {
                                    mActivity.showActionBarPopup(mActivity.getString(R.string.message_sent), ProgressBarActivity.POPUP_TYPE_INFORMATION);
                                } else {
                                    mActivity.showActionBarPopup(mActivity.getString(R.string.something_went_wrong), ProgressBarActivity.POPUP_TYPE_ERROR);
                                }

                            }
                        });
                    }
                    break;
                case R.id.sms_sharing:
                    PAUtils.sendSMSMessage(mActivity, getShareMessage());
                    break;
                case R.id.twitter_sharing:
                    mSharing.postTweet(getShareMessage());
                    break;
                case R.id.facebook_sharing:
                    mSharing.postToFacebook(getShareMessage());
                    break;
                case R.id.email_sharing:
                    PAUtils.sendEmailMessage(mActivity, getShareMessage());
                    break;
            }
            shareDialog.dismiss();

        }
    };

    /**
     * Forwards SocialSharing progress to the host activity. The popup gets POPUP_TYPE_INFORMATION on
     * success paths and POPUP_TYPE_ERROR on error paths.
     */
    SocialSharing.ProgressController sharingProgressController = new SocialSharing.ProgressController() {

        @Override
        public void showProgress() {
            mActivity.showProgressBar();

        }

        @Override
        public void hideProgress() {
            mActivity.hideProgressBar();

        }

        @Override
        public void messageSent() {
            mActivity.showActionBarPopup(mActivity.getString(R.string.message_sent), ProgressBarActivity.POPUP_TYPE_INFORMATION);
        }

        @Override
        public void onError() {
            mActivity.showActionBarPopup(mActivity.getString(R.string.something_went_wrong), ProgressBarActivity.POPUP_TYPE_ERROR);
        }

    };

    public enum TypeDialog {
        EDIT,
        ACTIVITY_INFO,
        SHARE,
        INVITE,
        WHO_ATTENDING
    }

    /**
     * Creates one labelled, tagged row for the given type, then adds a divider after it, so the
     * last row is followed by a divider too. The row gets this dialog as its click listener.
     */
    private void inflateDialogType(LinearLayout where, TypeDialog typeDialog) {

        TextView textView = null;

        switch (typeDialog) {
            case ACTIVITY_INFO:
                textView = inflateItemView();
                textView.setText(mActivity.getString(R.string.activity_info));
                textView.setTag(TypeDialog.ACTIVITY_INFO);
                break;
            case SHARE:
                textView = inflateItemView();
                textView.setText(mActivity.getString(R.string.share));
                textView.setTag(TypeDialog.SHARE);
                break;
            case EDIT:
                textView = inflateItemView();
                textView.setText(mActivity.getString(R.string.edit_activity));
                textView.setTag(TypeDialog.EDIT);
                break;
            case INVITE:
                textView = inflateItemView();
                textView.setText(mActivity.getString(R.string.sharemenu_invite_and_manage_friends));
                textView.setTag(TypeDialog.INVITE);
                break;
            case WHO_ATTENDING:
                textView = inflateItemView();
                textView.setText(mActivity.getString(R.string.ask_who_attend));
                textView.setTag(TypeDialog.WHO_ATTENDING);
                break;
        }

        if (textView != null) {
            where.addView(textView);
            addDivider(where);
            textView.setOnClickListener(this);
        }
    }

    /**
     * Each call inflates a fresh row; with a null root the XML root's layout params are not
     * applied.
     */
    private TextView inflateItemView() {
        LayoutInflater inflater = mActivity.getLayoutInflater();
        return (TextView) inflater.inflate(R.layout.matchup_details_picker_item, null);
    }

    private void addDivider(LinearLayout where) {
        View divider = new View(mActivity);
        // Height 1 is in pixels, not dp.
        divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
        divider.setBackgroundColor(mActivity.getResources().getColor(R.color.light_grey_transparent_x2));
        where.addView(divider);
    }

    /**
     * Public, so a caller can send the attendance message without the menu. Uses "h:mmaa" rather
     * than getShareMessage's "hh:mm aa", so the time reads like 7:05PM.
     */
    public void sendWhoAttends() {
        DateFormat dateFormatter;
        DateFormat timeFormatter;
        String timeDateStr;
        timeDateStr = " at ";
        {
            long beginDate;
            try {
                beginDate = Long.parseLong(mModel.getMatchupUnixBeginDate()) * 1000;
                dateFormatter = new SimpleDateFormat("MM-dd-yyyy");
                timeFormatter = new SimpleDateFormat("h:mmaa");
                timeDateStr += timeFormatter.format(new Date(beginDate)) + " "
                        + dateFormatter.format(new Date(beginDate));

            } catch (NumberFormatException ex) {
                timeDateStr = "";
            }
        }

        // Built once and captured by the callback so the push and the notification carry the same
        // text.
        final String message = getMessageWhoIn(timeDateStr, isWhoIn);

        // On push success the notification is created, with an empty string as its fifth argument,
        // and sendWhoAttendCallback finishes the flow; on failure the flow stops here with the
        // error popup.
        final SendCallback callback = new SendCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    NetworkHelper.createNotificationWithMessage(mActivity,
                            mModel.getEventId(),
                            message,
                            mModel.getMatchupId(),
                            "",
                            mModel.getMatchupUnixBeginDate(),
                            mModel.getMatchupUnixEndDate(),
                            sendWhoAttendCallback
                    );
                } else {
                    mActivity.hideProgressBar();
                    mActivity.showActionBarPopup(mActivity.getString(R.string.something_went_wrong), ProgressBarActivity.POPUP_TYPE_ERROR);
                }

            }
        };

        String guid = PAUtils.getGUID(mActivity);

        // Collects invited friends' GUIDs, dropping duplicates and the sender's own, so the sender
        // gets no push. An empty set is still sent.
        HashSet<String> friendIds = new HashSet<>();
        for (InvitedFriendModel friend : mInvitedFriends) {
            friendIds.add(friend.getUserGuid());
        }
        friendIds.remove(guid);

        NetworkHelper.sendPushWithMessage(message, friendIds, PAUtils.getCurrentUserInfo(mActivity), mModel, callback);

    }

    private String getMessageWhoIn(String timeDateStr, boolean isWhoIn) {
        return isWhoIn ? String.format("Who's in? \n%1s %2s", mModel.getEventWhat(), timeDateStr) : "I'm " + mAnswer.toLowerCase(Locale.US);
    }

    /**
     * Last step of sendWhoAttends: hides the progress bar, shows a popup, and on success also
     * tells checkNotification if one was set.
     */
    NetworkCallback sendWhoAttendCallback = new NetworkCallback() {

        @Override
        public void successResponseReceived(JSONObject response) {
            mActivity.hideProgressBar();
            mActivity.showActionBarPopup(mActivity.getString(R.string.message_sent), ProgressBarActivity.POPUP_TYPE_INFORMATION);
            if (checkNotification != null) {
                checkNotification.onWhoAttendingCallback();
            }
        }

        @Override
        public void errorResponseReceived() {
            mActivity.hideProgressBar();
            mActivity.showActionBarPopup(mActivity.getString(R.string.something_went_wrong), ProgressBarActivity.POPUP_TYPE_ERROR);
        }

    };

    /**
     * Lets the caller react once an attendance message has been fully sent.
     */
    public interface CheckNotificationCallback {
        void onWhoAttendingCallback();
    }

}
