/*
 * Shows one event taken from the launching intent: its message thread with a send box, the friends
 * who accepted, three attendance tabs and a popup that steps through pending notifications one at
 * a time. onCreate reads the event, builds the views and tabs, then starts three independent
 * server requests. Each NetworkCallback field refills a shared list in place and refreshes its
 * adapter or the visibility of the empty view and attendance header. mInvitedFriends is also
 * handed to every NavigationPickerDialog opened here. Posting a message pushes it to invited
 * friends first and stores it only if the push succeeds.
 */
package com.jalrenex.activities.event;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalrenex.activities.ProgressBarActivity;
import com.jalrenex.activities.R;
import com.jalrenex.activities.models.AcceptedFriendModel;
import com.jalrenex.activities.models.ActivityModel;
import com.jalrenex.activities.models.InvitedFriendModel;
import com.jalrenex.activities.models.MessageModel;
import com.jalrenex.activities.models.NotificationModel;
import com.jalrenex.activities.models.UserModel;
import com.jalrenex.activities.networking.NetworkCallback;
import com.jalrenex.activities.networking.NetworkHelper;
import com.jalrenex.activities.social.SocialSharing;
import com.jalrenex.activities.utils.PAUtils;
import com.jalrenex.activities.utils.ResizeAnimation;
import com.jalrenex.activities.utils.pickers.NavigationPickerDialog;
import com.jalrenex.activities.utils.pickers.NavigationPickerDialog.CheckNotificationCallback;
import com.jalrenex.activities.utils.pickers.NavigationPickerDialog.TypeDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.parse.ParseException;
import com.parse.SendCallback;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles clicks from the action bar, the attendance header and the clip button through onClick.
 * It also receives onWhoAttendingCallback from the who-attending dialog so it can fetch
 * notifications again.
 */
public class EventDetailsActivity extends ProgressBarActivity implements OnClickListener, CheckNotificationCallback {

    /**
     * Request code checked in onActivityResult; an OK result under it is passed on to this
     * activity's own caller.
     */
    public final static int REQUEST_HAS_UPDATE = 12100121;
    private ListView mMessageListView;
    private FrameLayout mNotificationLayout;
    private EditText mCurrentMessage;
    /**
     * Set from the intent extra at the very start of onCreate; initViews, the network requests and
     * the action bar title all dereference it, so it must be non-null.
     */
    private ActivityModel mEvent;
    /**
     * Backing list of MessagesAdapter; getMessagesCallback clears and refills it, so the adapter
     * keeps the same reference.
     */
    private ArrayList<MessageModel> mMessageList = new ArrayList<MessageModel>();
    /**
     * Queue of pending notifications: showNotification takes and removes the first entry, and
     * respondNotificationCallback shows the next one while any remain.
     */
    private ArrayList<NotificationModel> mNotificationList = new ArrayList<NotificationModel>();
    /**
     * Shared by reference with every NavigationPickerDialog this activity opens;
     * invitedFriendsCallback refills it in place, and sending a message removes the current user's
     * entry.
     */
    private ArrayList<InvitedFriendModel> mInvitedFriends = new ArrayList<InvitedFriendModel>();
    /**
     * Backing list of EventFriendAdapter, refilled in place by acceptedFriendsCallback.
     */
    private ArrayList<AcceptedFriendModel> mAcceptedFriends = new ArrayList<>();
    private ListView mEventFriendList;
    /**
     * Created on the first successful message load, then only notified on later loads.
     */
    private MessagesAdapter mMessagesAdapter;
    private EventFriendAdapter mFriendsAdapter;
    /**
     * Starts false, so the first header tap expands the friend choice area; onClick flips it after
     * each tap.
     */
    private boolean isCollapsed = false;
    private NotificationModel notification;
    private TabHost mTabHost;

    /**
     * Picks the background layout for each tab in createTabView.
     */
    enum TabPositions {
        LEFT_TAB, CENTER_TAB, RIGHT_TAB
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The event must be read first, since the views, tabs and requests built next all read
        // mEvent.
        getEventInfo();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_details);
        // initViews must run before getInfo, because the callbacks use mFriendsAdapter,
        // mMessageListView and mNotificationLayout, which it assigns.
        initViews();
        initTabs();
        getInfo();
    }

    /**
     * setup() must come before addTab because this TabHost is found by id rather than hosted by a
     * TabActivity; tabs are added left, center, right.
     */
    private void initTabs() {
        mTabHost = (TabHost) findViewById(R.id.tabhost);
        mTabHost.setup();
        setupTab(getString(R.string.in_event), TabPositions.LEFT_TAB);
        setupTab(getString(R.string.maybe_event), TabPositions.CENTER_TAB);
        setupTab(getString(R.string.out_event), TabPositions.RIGHT_TAB);
        // Adding the first tab makes it current, which would call any listener already attached,
        // so attaching it only now keeps setup from sending an answer.
        mTabHost.setOnTabChangedListener(new OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                if (tabId.equals(getString(R.string.in_event))) {

                } else if (tabId.equals(getString(R.string.maybe_event))) {

                } else if (tabId.equals(getString(R.string.out_event))) {

                }
                // Every tab change sends the answer picked: the tab id is its label.
                sendInAttends(tabId);
            }
        });
    }

    /**
     * Builds a picker dialog holding the event, the chosen tab label and the shared invited list,
     * and sends the answer through it without showing the dialog.
     */
    private void sendInAttends(String answer) {
        NavigationPickerDialog pickerDialog = new NavigationPickerDialog<>(this, mEvent, false, answer, mInvitedFriends);
        pickerDialog.sendWhoAttends();
    }

    /**
     * The tab gets a custom indicator view and points at the placeholder R.id.empty, so switching
     * tabs changes no content and only records the choice.
     */
    private void setupTab(final String tag, TabPositions position) {
        View tabview = createTabView(mTabHost.getContext(), tag, position);

        TabSpec setContent = mTabHost.newTabSpec(tag).setIndicator(tabview).setContent(R.id.empty);
        mTabHost.addTab(setContent);
    }


    /**
     * Inflates the background layout for the position with no parent and sets its tabsText label;
     * every TabPositions value has a case, so layout is never left at 0.
     */
    private View createTabView(Context context, final String text, TabPositions position) {
        int layout = 0;
        switch (position) {
            case LEFT_TAB:
                layout = R.layout.tab_left_blue_bg;
                break;
            case CENTER_TAB:
                layout = R.layout.tab_center_bg;
                break;
            case RIGHT_TAB:
                layout = R.layout.tab_right_blue_bg;
                break;
        }
        View view = LayoutInflater.from(context).inflate(layout, null);
        TextView tv = (TextView) view.findViewById(R.id.tabsText);
        tv.setText(text);
        return view;
    }

    /**
     * The friends adapter is bound here to the still-empty mAcceptedFriends list, while the
     * messages adapter is only set later by getMessagesCallback.
     */
    private void initViews() {

        mEventFriendList = (ListView) findViewById(R.id.event_friend_list);
        mFriendsAdapter = new EventFriendAdapter(this, mAcceptedFriends);
        mEventFriendList.setAdapter(mFriendsAdapter);

        mMessageListView = (ListView) findViewById(R.id.messages_list);

        mNotificationLayout = (FrameLayout) findViewById(R.id.invite_popup);

        TextView friendsAreInTv = (TextView) findViewById(R.id.friends_attend_tv);

        mCurrentMessage = (EditText) findViewById(R.id.message_et);

        Button sendButton = (Button) findViewById(R.id.send_button);

        sendButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Whitespace-only input counts as empty; otherwise the untrimmed text is sent.
                if (mCurrentMessage.getText().toString().trim().equals("")) {
                    showActionBarPopup(getString(R.string.empty_chat_message), POPUP_TYPE_ERROR);
                } else {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mCurrentMessage.getWindowToken(), 0);
                    sendPushAndMessageTogether(mCurrentMessage.getText().toString());
                }
            }
        });

        String attendStr;
        // The count string is shown as given, and null or empty falls back to 0; for example "4"
        // gives "4 friends are in" with "in" rendered bold by Html.fromHtml.
        if (mEvent.getMatchupFriendsCount() != null && !mEvent.getMatchupFriendsCount().isEmpty()) {
            attendStr = mEvent.getMatchupFriendsCount() + " friends are <b>in</b>";
        } else {
            attendStr = "0 friends are <b>in</b>";
        }
        friendsAreInTv.setText(Html.fromHtml(attendStr));

        // No messages adapter is set yet, so for a past or undated event the empty view shows
        // until messages arrive.
        showInfoMessage();

        findViewById(R.id.clip_button).setOnClickListener(this);
        findViewById(R.id.friends_attend_header).setOnClickListener(this);
    }

    /**
     * The requests run concurrently and their callbacks may arrive in any order; each callback
     * refills only its own list.
     */
    private void getInfo() {
        getFriendsList();
        getMessages();
        checkNotification();
    }

    private void getMessages() {
        showProgressBar();
        NetworkHelper.getMessagesByEventId(this, mEvent.getEventId(), getMessagesCallback);
    }

    /**
     * Also called from onWhoAttendingCallback, so notifications created through the who-attending
     * dialog are queued and shown.
     */
    private void checkNotification() {
        showProgressBar();
        NetworkHelper.getUserNotification(this, mEvent.getFacilityId(), mEvent.getMatchupId(), "", mEvent.getEventId(), notificationCallback);
    }

    private void getFriendsList() {
        // Two separate requests: the invited list feeds the dialogs and push recipients, and the
        // accepted list feeds the visible friends list.
        NetworkHelper.receiveEventFriendsAttending(this, mEvent.getMatchupId(), 0, 1000, invitedFriendsCallback);
        NetworkHelper.receiveEventFriendsAccepted(this, mEvent.getEventId(), mEvent.getMatchupId(), acceptedFriendsCallback);
    }

    /**
     * Runs in two stages: the Parse push goes out first, and sendEventMessage is called only from
     * its SendCallback once the push succeeds. A failed push hides the progress bar, shows an
     * error and stores nothing.
     */
    private void sendPushAndMessageTogether(final String message) {
        showProgressBar();
        SendCallback callback = new SendCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    // The message timestamp is the current time in milliseconds when the push
                    // completes, not when the button was tapped.
                    GregorianCalendar cal = new GregorianCalendar();
                    long time = cal.getTimeInMillis();
                    if (message != null && !message.isEmpty()) {
                        NetworkHelper.sendEventMessage(EventDetailsActivity.this, mEvent.getEventId(), message, time, sendMessageCallback);
                    }
                } else {
                    hideProgressBar();
                    showActionBarPopup(getString(R.string.something_went_wrong), POPUP_TYPE_ERROR);
                }
            }
        };
        UserModel user = PAUtils.getCurrentUserInfo(this);
        // Each %Ns only sets a minimum width of 1, so values print as they are; event "Run", first
        // name F, last name L and message "hi" give "Run\r\n F L: hi".
        String push = String.format("%1s\r\n %2s: %3s", mEvent.getEventWhat(), user.getUserFname() + " " + user.getUserLname(), message);

        String guid = PAUtils.getGUID(this);
        // Drops the sender from the shared invited list so the push does not go back to them; the
        // loop breaks right after remove, since continuing a for-each over a modified ArrayList
        // throws ConcurrentModificationException. The entry stays removed until the list is
        // fetched again.
        for (InvitedFriendModel invitedFriendModel : mInvitedFriends) {
            if (invitedFriendModel.getUserGuid().equals(guid)) {
                mInvitedFriends.remove(invitedFriendModel);
                break;
            }
        }
        // The set drops duplicate guids so each friend appears once in the push request.
        HashSet<String> friendIds = new HashSet<>();
        for (InvitedFriendModel friend : mInvitedFriends) {
            friendIds.add(friend.getUserGuid());
        }
        NetworkHelper.sendPushWithMessage(push, friendIds, user, mEvent, callback);
    }

    /**
     * Maps SocialSharing progress and result events onto this activity's progress bar and popups.
     */
    SocialSharing.ProgressController sharingProgressController = new SocialSharing.ProgressController() {
        @Override
        public void showProgress() {
            showProgressBar();
        }

        @Override
        public void hideProgress() {
            hideProgressBar();
        }

        @Override
        public void messageSent() {
            showActionBarPopup(getString(R.string.message_sent), POPUP_TYPE_INFORMATION);
        }

        @Override
        public void onError() {
            showActionBarPopup(getString(R.string.message_post_error), POPUP_TYPE_ERROR);
        }
    };

    /**
     * Refills mInvitedFriends in place, so dialogs already holding the reference see the new
     * entries; null content only hides the progress bar.
     */
    NetworkCallback invitedFriendsCallback = new NetworkCallback() {
        @Override
        public void successResponseReceived(JSONObject content) {
            hideProgressBar();
            if (content != null) {
                JSONArray data = PAUtils.parseGetResponse(content);
                Gson gson = new Gson();
                Type collectionType = new TypeToken<Collection<InvitedFriendModel>>() {
                }.getType();
                Collection<InvitedFriendModel> items = gson.fromJson(data.toString(), collectionType);
                mInvitedFriends.clear();
                mInvitedFriends.addAll(items);
                showInfoMessage();
            }
        }

        @Override
        public void errorResponseReceived() {
            hideProgressBar();
            showActionBarPopup(getString(R.string.something_went_wrong), POPUP_TYPE_ERROR);

        }
    };

    NetworkCallback acceptedFriendsCallback = new NetworkCallback() {
        @Override
        public void successResponseReceived(JSONObject content) {
            hideProgressBar();
            if (content != null) {
                // Expects a response object that holds a content array of accepted friends.
                JSONArray data = content.optJSONObject("response").optJSONArray("content");
                Gson gson = new Gson();
                Type collectionType = new TypeToken<Collection<AcceptedFriendModel>>() {
                }.getType();
                Collection<AcceptedFriendModel> items = gson.fromJson(data.toString(), collectionType);
                mAcceptedFriends.clear();
                mAcceptedFriends.addAll(items);
                // The adapter was built over this same list, so notifying it is enough to show the
                // new rows.
                mFriendsAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void errorResponseReceived() {
            hideProgressBar();
            showActionBarPopup(getString(R.string.something_went_wrong), POPUP_TYPE_ERROR);

        }
    };

    /**
     * On success reloads the whole thread and only then clears the input; on error the typed text
     * stays so it can be sent again.
     */
    NetworkCallback sendMessageCallback = new NetworkCallback() {
        @Override
        public void successResponseReceived(JSONObject response) {
            hideProgressBar();
            showActionBarPopup(getString(R.string.message_sent), POPUP_TYPE_INFORMATION);
            getMessages();
            mCurrentMessage.getText().clear();
        }

        @Override
        public void errorResponseReceived() {
            hideProgressBar();
            showActionBarPopup(getString(R.string.something_went_wrong), POPUP_TYPE_ERROR);
        }
    };

    NetworkCallback getMessagesCallback = new NetworkCallback() {

        @Override
        public void successResponseReceived(JSONObject response) {
            hideProgressBar();
            JSONArray data = PAUtils.parseResponse(response);
            if (data != null) {
                Gson gson = new Gson();
                Type collectionType = new TypeToken<Collection<MessageModel>>() {
                }.getType();
                Collection<MessageModel> messages = gson.fromJson(data.toString(), collectionType);
                // Hides the empty view early when messages exist; showInfoMessage below then
                // settles the final visibility from the event date and the adapter count.
                if (messages.size() > 0) {
                    findViewById(R.id.empty_view_container).setVisibility(View.GONE);
                }
                mMessageList.clear();
                mMessageList.addAll(messages);
                // Reverses the order the server returned before display.
                Collections.reverse(mMessageList);
                // The adapter is created once over mMessageList, and later loads only notify it.
                if (mMessagesAdapter == null) {
                    mMessagesAdapter = new MessagesAdapter(EventDetailsActivity.this, mMessageList);
                    mMessageListView.setAdapter(mMessagesAdapter);
                } else {
                    mMessagesAdapter.notifyDataSetChanged();
                }
                showInfoMessage();
            }
        }

        @Override
        public void errorResponseReceived() {
            hideProgressBar();
            showActionBarPopup(getString(R.string.something_went_wrong), POPUP_TYPE_ERROR);
        }
    };

    /**
     * Stores every returned notification and shows the first; the rest wait in mNotificationList
     * until the user answers.
     */
    NetworkCallback notificationCallback = new NetworkCallback() {

        @Override
        public void successResponseReceived(JSONObject response) {
            hideProgressBar();
            JSONArray data = PAUtils.parseResponse(response);
            if (data != null) {
                Gson gson = new Gson();
                Type collectionType = new TypeToken<Collection<NotificationModel>>() {
                }.getType();
                Collection<NotificationModel> notifications = gson.fromJson(data.toString(), collectionType);
                mNotificationList.clear();
                mNotificationList.addAll(notifications);
                if (notifications.size() > 0) {
                    showNotification();
                }
            }
        }

        @Override
        public void errorResponseReceived() {
            hideProgressBar();
            showActionBarPopup(getString(R.string.something_went_wrong), POPUP_TYPE_ERROR);
        }
    };

    /**
     * After an answer is accepted the popup is hidden and, if more notifications are queued, the
     * next one is shown in the same layout.
     */
    NetworkCallback respondNotificationCallback = new NetworkCallback() {
        @Override
        public void successResponseReceived(JSONObject content) {
            showActionBarPopup(getString(R.string.response_sent), POPUP_TYPE_INFORMATION);
            hideProgressBar();
            mNotificationLayout.setVisibility(View.GONE);
            if (mNotificationList.size() > 0) {
                showNotification();
            }
        }

        @Override
        public void errorResponseReceived() {
            hideProgressBar();
            showActionBarPopup(getString(R.string.something_went_wrong), POPUP_TYPE_ERROR);
        }
    };

    /**
     * The caller must make sure the list is non-empty, since get(0) throws otherwise. The entry is
     * removed before display, so the list only ever holds notifications not yet shown.
     */
    private void showNotification() {
        NotificationModel notification = mNotificationList.get(0);
        if (notification != null) {
            mNotificationList.remove(notification);
            mNotificationLayout.setVisibility(View.VISIBLE);
            TextView posterInfo = (TextView) mNotificationLayout.findViewById(R.id.poster_info_tv);
            TextView message = (TextView) mNotificationLayout.findViewById(R.id.message_text_tv);
            // The created date is read as epoch milliseconds and printed as month/day plus a
            // 12-hour time with an AM/PM marker in the US locale.
            Date date = new Date(notification.getNotificationCreatedUtcDate());
            SimpleDateFormat format = new SimpleDateFormat("MM/dd 'at' hh:mm aa", Locale.US);
            String info = notification.getUserFname() + " " + notification.getUserLname() + " " + format.format(date);
            message.setText(notification.getNotificationMessage());
            posterInfo.setText(info);
            ImageView imageView = (ImageView) mNotificationLayout.findViewById(R.id.friend_photo);
            // The blank profile image is used while loading, for an empty URL and on failure; the
            // photo is drawn rounded and cached in memory.
            DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_profile_blank_121)
                    .showImageForEmptyUri(R.drawable.ic_profile_blank_121).showImageOnFail(R.drawable.ic_profile_blank_121).cacheInMemory(true)
                    .displayer(new RoundedBitmapDisplayer(100, 2)).build();
            ImageLoader.getInstance().displayImage(notification.getUserPhoto(), imageView, options);
            Button in = (Button) mNotificationLayout.findViewById(R.id.button_in);
            Button maybe = (Button) mNotificationLayout.findViewById(R.id.button_maybe);
            Button out = (Button) mNotificationLayout.findViewById(R.id.button_out);
            // Labels and values are comma-separated and paired by index; each string needs at
            // least three entries or the indexing below throws ArrayIndexOutOfBoundsException, and
            // entries past the third are ignored.
            String[] names = notification.getNotificationOptions().split(",");
            String[] values = notification.getNotificationOptionsvalue().split(",");
            in.setText(names[0]);
            maybe.setText(names[1]);
            out.setText(names[2]);
            setValueClick(in, values[0], notification.getNotificationId());
            setValueClick(maybe, values[1], notification.getNotificationId());
            setValueClick(out, values[2], notification.getNotificationId());
        }
    }

    /**
     * Each button sends its own value with the notification id; respondNotificationCallback then
     * hides the popup or moves to the next notification.
     */
    private void setValueClick(View v, final String value, final String notificationId) {
        v.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                EventDetailsActivity.this.showProgressBar();
                NetworkHelper.respondToNotification(EventDetailsActivity.this, value, notificationId, respondNotificationCallback);
            }
        });
    }

    /**
     * With no intent or no "event" extra, mEvent stays null.
     */
    private void getEventInfo() {
        Intent startIntent = getIntent();
        if (startIntent != null) {
            mEvent = startIntent.getParcelableExtra("event");
        }
    }

    /**
     * The title comes from the event, and the back button, the more-options button and the title
     * all route to this activity's onClick.
     */
    @Override
    protected void setupActionBar() {
        super.setupActionBar();
        setTitle(mEvent.getEventWhat());
        ImageView back = getLeftImageActionButton();
        back.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_back2x));
        back.setOnClickListener(this);

        ImageView info = getRightImageActionButton();
        info.setImageDrawable(getResources().getDrawable(R.drawable.ic_more_options_48));
        info.setOnClickListener(this);
        getTitleTv().setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id; ids not listed are ignored.
        switch (v.getId()) {
            case R.id.actionbar_action_image_left:
                finish();
                break;
            case R.id.actionbar_action_image_right:
                // The menu dialog offers edit, invite and share, and receives the shared invited
                // list.
                TypeDialog[] actionRightDialogs = {TypeDialog.EDIT, TypeDialog.INVITE, TypeDialog.SHARE};
                NavigationPickerDialog menuDialog = new NavigationPickerDialog<>(this, mEvent, actionRightDialogs, mInvitedFriends);
                menuDialog.show();
                break;
            case R.id.title_actionbar:
                // Opens EventFriendsActivity with the same event under the "event" extra that
                // getEventInfo reads.
                Intent friendsIntent = new Intent(this, EventFriendsActivity.class);
                friendsIntent.putExtra("event", mEvent);
                startActivity(friendsIntent);
                break;
            case R.id.friends_attend_header:
                // Trace: on the first tap isCollapsed is false, so showEventChoiceData(false)
                // expands and the flag becomes true; the next tap collapses.
                showEventChoiceData(isCollapsed);
                isCollapsed = !isCollapsed;
                break;
            case R.id.clip_button:
                // Registering this activity as the notification callback lets the dialog trigger
                // onWhoAttendingCallback, which fetches notifications again.
                TypeDialog[] clipDialogs = {TypeDialog.WHO_ATTENDING};
                NavigationPickerDialog whoAttendingDialog = new NavigationPickerDialog<>(this, mEvent, clipDialogs, mInvitedFriends);
                whoAttendingDialog.setCheckNotification(this);
                whoAttendingDialog.show();
                break;
            default:
                break;
        }
    }

    private void setValueClick(final String value, final String notificationId) {
        showProgressBar();
        NetworkHelper.respondToNotification(this, value, notificationId, respondNotificationCallback);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Marks this activity's own result OK, so the activity that started this one sees the
        // update when this one finishes.
        if (requestCode == REQUEST_HAS_UPDATE && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
        }
    }

    /**
     * The end date is in Unix seconds; multiplying by 1000 makes it comparable with
     * currentTimeMillis, so "60" becomes 60000 ms. A non-numeric string makes parseLong throw
     * NumberFormatException.
     */
    private void showInfoMessage() {
        // Past or undated events show the messages area; upcoming events show the attendance header
        if (mEvent.getMatchupUnixEndDate() == null
                || mEvent.getMatchupUnixEndDate().isEmpty()
                || (Long.parseLong(mEvent.getMatchupUnixEndDate()) * 1000) < System.currentTimeMillis()) {
            // The empty view stays hidden only when the messages adapter exists and has rows.
            if (mMessageListView != null
                    && mMessageListView.getAdapter() != null
                    && mMessageListView.getAdapter().getCount() > 0) {
                findViewById(R.id.empty_view_container).setVisibility(View.GONE);
            } else {
                findViewById(R.id.empty_view_container).setVisibility(View.VISIBLE);
            }
            findViewById(R.id.friends_attend_header).setVisibility(View.GONE);

        } else {
            findViewById(R.id.empty_view_container).setVisibility(View.GONE);
            findViewById(R.id.friends_attend_header).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Invoked by the who-attending dialog; fetches notifications again so new ones are queued and
     * shown.
     */
    @Override
    public void onWhoAttendingCallback() {
        checkNotification();
    }

    /**
     * measure(0, 0) measures with an unspecified spec, giving the container's full content height,
     * which shown() uses as its expand target.
     */
    private void showEventChoiceData(boolean needToCollapse) {
        final View choiceContainer = findViewById(R.id.event_choice_container);
        choiceContainer.measure(0, 0);
        choiceContainer.clearAnimation();
        // needToCollapse is the current isCollapsed flag passed in from onClick.
        if (needToCollapse) {
            hide(choiceContainer);
        } else {
            shown(choiceContainer);
        }
    }

    /**
     * Two 300 ms stages: first the friend list fades out while the message list and send bar fade
     * in, then ResizeAnimation with 0 runs on the container and the friend list is set GONE.
     */
    private void hide(final View view) {
        view.clearAnimation();
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
        valueAnimator.setDuration(300);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mEventFriendList.setVisibility(View.VISIBLE);
                mEventFriendList.setAlpha((float) animation.getAnimatedValue());
                mMessageListView.setAlpha(1 - (float) animation.getAnimatedValue());
                findViewById(R.id.send_message_layout).setAlpha(1 - (float) animation.getAnimatedValue());
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The resize starts only after the fade ends, so the friend list is fully
                // transparent before the container changes.
                Animation resizeAnimation = new ResizeAnimation(view, 0);
                resizeAnimation.setDuration(300);
                view.startAnimation(resizeAnimation);
                mEventFriendList.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        valueAnimator.start();

    }

    /**
     * Runs in the reverse order of hide: ResizeAnimation first runs with the height measured in
     * showEventChoiceData, then a 300 ms fade brings the friend list in and dims the message list
     * and send bar.
     */
    private void shown(final View view) {
        view.clearAnimation();
        Animation animation = new ResizeAnimation(view, view.getMeasuredHeight());
        animation.setDuration(300);
        animation.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Made visible when the resize starts, because hide left it GONE.
                mEventFriendList.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
                valueAnimator.setDuration(300);
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // Alpha goes from 0 to 1 for the friend list and from 1 to 0 for the
                        // message side, the inverse of hide.
                        mEventFriendList.setAlpha((float) animation.getAnimatedValue());
                        mMessageListView.setAlpha(1 - (float) animation.getAnimatedValue());
                        findViewById(R.id.send_message_layout).setAlpha(1 - (float) animation.getAnimatedValue());
                    }
                });
                valueAnimator.start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(animation);

    }
}
