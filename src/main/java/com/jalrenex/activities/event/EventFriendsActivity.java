/*
 * Shows one event's summary card above two tabs listing invited and accepted friends, and lets the
 * user answer the event's invitation notification. onCreate reads the event from the intent, binds
 * the two list views and builds the summary. It then starts requests for accepted friends and for
 * the event's notification, and initTabHost requests invited friends; switching tabs refetches
 * that tab's list. Each request shows the progress bar and its callback hides it. The notification
 * request is chained: its callback stores the first notification and fetches responses, and that
 * callback stores the last response, then shows the answer buttons, each of which posts its value
 * back.
 */
package com.jalrenex.activities.event;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalrenex.activities.ProgressBarActivity;
import com.jalrenex.activities.R;
import com.jalrenex.activities.models.AcceptedFriendModel;
import com.jalrenex.activities.models.ActivityModel;
import com.jalrenex.activities.models.InvitedFriendModel;
import com.jalrenex.activities.models.NotificationModel;
import com.jalrenex.activities.models.NotificationResponseModel;
import com.jalrenex.activities.networking.NetworkCallback;
import com.jalrenex.activities.networking.NetworkHelper;
import com.jalrenex.activities.utils.PAUtils;
import com.jalrenex.activities.utils.ViewExpandAnimator;
import com.jalrenex.activities.utils.pickers.NavigationPickerDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventFriendsActivity extends ProgressBarActivity implements View.OnClickListener {

    private static final String TAG = "EventFriendsActivity";
    private TabHost mTabHost;
    private ListView mInvitedListView;
    private ListView mAcceptedListView;
    /**
     * Both lists belong to this activity and are handed to the adapters once. Callbacks refill
     * them in place, so each adapter keeps pointing at the same list.
     */
    private ArrayList<InvitedFriendModel> invitedFriends = new ArrayList<>();
    private ArrayList<AcceptedFriendModel> acceptedFriends = new ArrayList<>();
    private ActivityModel mEvent;
    /**
     * First notification returned for the event; showNotification reads its labels, values and id
     * from here.
     */
    private NotificationModel notification;
    /**
     * Last entry of the notification response list, set only when that list is non-empty.
     */
    private NotificationResponseModel notificationResponse;
    /**
     * The picker's shown/hidden state for this screen; the layout starts with the picker hidden.
     */
    private boolean responseIsHided=true;

    NetworkCallback invitedFriendsCallback = new NetworkCallback() {
        @Override
        public void successResponseReceived(JSONObject content) {
            hideProgressBar();
            // A null body skips the update and leaves the previously shown list unchanged.
            if (null != content) {
                invitedFriends.clear();
                invitedFriends.addAll(parseFriendsResponse(content));
                // The first response creates the adapter. Later responses refill the list it holds
                // in place and only call notifyDataSetChanged on the existing one.
                if(mInvitedListView.getAdapter()==null) {
                    FriendsAdapter adapter = new FriendsAdapter(EventFriendsActivity.this, invitedFriends);
                    mInvitedListView.setAdapter(adapter);
                }else{
                    ((ArrayAdapter)mInvitedListView.getAdapter()).notifyDataSetChanged();
                }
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
            if (null != content) {
                acceptedFriends.clear();
                acceptedFriends.addAll(parseAcceptedResponse(content));
                if(mAcceptedListView.getAdapter()==null) {
                    // This argument order selects the accepted-list constructor of FriendsAdapter.
                    FriendsAdapter adapter = new FriendsAdapter(acceptedFriends, EventFriendsActivity.this);
                    mAcceptedListView.setAdapter(adapter);
                }else{
                    ((ArrayAdapter)mAcceptedListView.getAdapter()).notifyDataSetChanged();
                }
            }
        }

        @Override
        public void errorResponseReceived() {
            hideProgressBar();
            showActionBarPopup(getString(R.string.something_went_wrong), POPUP_TYPE_ERROR);
        }
    };
    NetworkCallback getEventNotificationCallback = new NetworkCallback() {
        @Override
        public void successResponseReceived(JSONObject content) {
            hideProgressBar();
            if(null != content){
                // Gson needs the TypeToken to keep the NotificationModel element type of the
                // generic collection.
                JSONArray data = PAUtils.parseGetResponse(content);
                Gson gson = new Gson();
                Type collectionType = new TypeToken<Collection<NotificationModel>>(){}.getType();
                Collection<NotificationModel> items = gson.fromJson(data.toString(), collectionType);
                ArrayList<NotificationModel> notifications = new ArrayList<>();
                notifications.addAll(items);
                // With no notification the chain stops here, so showNotification is not reached.
                if(notifications.size()>0){
                    notification = notifications.get(0);
                    // The progress bar was hidden just above and is shown again for the chained
                    // request.
                    showProgressBar();
                    NetworkHelper.getNotificationResponse(EventFriendsActivity.this, getNotificationResponseCallback);
                }
            }
        }

        @Override
        public void errorResponseReceived() {
            hideProgressBar();
            showActionBarPopup(getString(R.string.something_went_wrong), POPUP_TYPE_ERROR);
        }
    };

    NetworkCallback getNotificationResponseCallback = new NetworkCallback() {
        @Override
        public void successResponseReceived(JSONObject content) {
            hideProgressBar();
            if(null != content){
                JSONArray data = PAUtils.parseGetResponse(content);
                Gson gson = new Gson();
                Type collectionType = new TypeToken<Collection<NotificationResponseModel>>(){}.getType();
                Collection<NotificationResponseModel> items = gson.fromJson(data.toString(), collectionType);
                ArrayList<NotificationResponseModel> notifications = new ArrayList<>();
                notifications.addAll(items);
                if(notifications.size()>0){
                    // When several responses exist, the last one in the returned order is kept.
                    notificationResponse = notifications.get(notifications.size()-1);
                }
            }
            // This runs for any successful reply, even a null body or an empty list, because the
            // buttons depend on notification rather than on this response.
            showNotification();
        }

        @Override
        public void errorResponseReceived() {
            hideProgressBar();
            showActionBarPopup(getString(R.string.something_went_wrong), POPUP_TYPE_ERROR);

        }
    };

    NetworkCallback respondNotificationCallback = new NetworkCallback() {
        @Override
        public void successResponseReceived(JSONObject content) {
            showActionBarPopup(getString(R.string.response_sent), POPUP_TYPE_INFORMATION);
            hideProgressBar();
        }

        @Override
        public void errorResponseReceived() {
            hideProgressBar();
            showActionBarPopup(getString(R.string.something_went_wrong), POPUP_TYPE_ERROR);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mEvent is assigned before super.onCreate. The list views are found before
        // initEventDetails because it attaches expand animators to them.
        if(getIntent()!=null){
            mEvent = getIntent().getParcelableExtra("event");
            super.onCreate(savedInstanceState);
            setContentView(R.layout.view_friends_switcher);
            mInvitedListView = (ListView) findViewById(R.id.tab1);
            mAcceptedListView = (ListView) findViewById(R.id.tab2);
            initEventDetails();
            // Accepted friends load now even though the invited tab is set up first, and
            // initTabHost fetches the invited list separately.
            getAcceptedFriends();
            getNotificationData();
            initTabHost();
        }
    }

    private void initEventDetails() {

        LinearLayout linearLayout = (LinearLayout)findViewById(R.id.event_friend_container);
        // The summary view built from the event goes into the container, and each list view then
        // gets its own ViewExpandAnimator tied to that container.
        linearLayout.addView(PAUtils.prepareActivityView(EventFriendsActivity.this, mEvent, false));
        ViewExpandAnimator inviteAnimator = new ViewExpandAnimator();
        inviteAnimator.attachAnimation(linearLayout, mInvitedListView);
        ViewExpandAnimator acceptedAnimation = new ViewExpandAnimator();
        acceptedAnimation.attachAnimation(linearLayout, mAcceptedListView);
    }

    private void getNotificationData() {
        showProgressBar();
        NetworkHelper.getNotificationByEventId(this, mEvent.getMatchupId(), getEventNotificationCallback);
    }

    private void prepareReserveTab() {



    }

    private void showNotification() {
        // Each call makes the response area visible and replaces its click listeners, so a
        // repeated call simply rebinds the buttons.
        final View responseLayout = findViewById(R.id.response_layout);
        responseLayout.setVisibility(View.VISIBLE);

        final View responsePicker = findViewById(R.id.response_picker);

        // Tapping the response area switches the picker between shown and hidden, tracked by
        // responseIsHided.
        responseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(responseIsHided){
                    responsePicker.setVisibility(View.VISIBLE);
                    responseIsHided=false;
                }else{
                    responsePicker.setVisibility(View.GONE);
                    responseIsHided=true;
                }
            }
        });

        Button in = (Button) findViewById(R.id.button_in);
        Button maybe = (Button) findViewById(R.id.button_maybe);
        Button out = (Button) findViewById(R.id.button_out);

        // Labels and values are parallel comma-separated lists read by position: entry 0 goes to
        // the in button, 1 to maybe and 2 to out. For example, options "Yes,Maybe,No" with values
        // "1,2,3" make the maybe button send "2".
        final String[] names = notification.getNotificationOptions().split(",");
        final String[] values = notification.getNotificationOptionsvalue().split(",");

        in.setText(names[0]);
        maybe.setText(names[1]);
        out.setText(names[2]);

        setValueClick(in, values[0], notification.getNotificationId());
        setValueClick(maybe, values[1], notification.getNotificationId());
        setValueClick(out, values[2], notification.getNotificationId());

    }

    /**
     * Each button captures its own value and the notification id, so a tap sends that pair and the
     * shared callback reports success or error.
     */
    private void setValueClick(View v, final String value, final String notificationId) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgressBar();
                NetworkHelper.respondToNotification(EventFriendsActivity.this,
                        value, notificationId, respondNotificationCallback);
            }
        });
    }

    @Override
    protected void setupActionBar() {
        super.setupActionBar();
        setTitle(mEvent.getEventWhat());

        ImageView back = getLeftImageActionButton();
        back.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_back2x));
        // Both action images route to this activity's onClick, which tells them apart by view id.
        back.setOnClickListener(this);

        ImageView edit = getRightImageActionButton();
        edit.setImageDrawable(getResources().getDrawable(R.drawable.ic_more_options_48));
        edit.setOnClickListener(this);
    }

    private void initTabHost() {
        mTabHost = (TabHost) findViewById(R.id.tabhost);
        mTabHost.setup();

        setupTab(getString(R.string.invited), R.id.tab1, TabPositions.LEFT_TAB);
        setupTab(getString(R.string.accepted), R.id.tab2, TabPositions.RIGHT_TAB);
        // Tab tags are the localized labels, so tabId is compared against the same strings used in
        // setupTab. A tab change reloads that tab's list from the server.
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                if (tabId.equals(getString(R.string.invited))) {
                    getInvitedFriends();
                } else if (tabId.equals(getString(R.string.accepted))) {
                    getAcceptedFriends();
                }
            }
        });
        getInvitedFriends();
    }

    private void getInvitedFriends() {
        showProgressBar();
        // Invited friends are looked up by matchup id, while accepted friends use both the event
        // and matchup ids.
        NetworkHelper.receiveEventFriendsAttending(this, mEvent.getMatchupId(), 0, 40, invitedFriendsCallback);
    }

    private void getAcceptedFriends() {
        showProgressBar();
        NetworkHelper.receiveEventFriendsAccepted(this, mEvent.getEventId(), mEvent.getMatchupId(), acceptedFriendsCallback);
    }

    private ArrayList<InvitedFriendModel> parseFriendsResponse(JSONObject content) {
        // PAUtils.parseGetResponse extracts the array from the response envelope, then Gson maps
        // each element; an empty array yields an empty list.
        JSONArray data = PAUtils.parseGetResponse(content);
        Gson gson = new Gson();
        Type collectionType = new TypeToken<Collection<InvitedFriendModel>>(){}.getType();
        ArrayList<InvitedFriendModel> friends = new ArrayList<InvitedFriendModel>();
        Collection<InvitedFriendModel> items = gson.fromJson(data.toString(), collectionType);
        friends.addAll(items);
        return friends;
    }

    private ArrayList<AcceptedFriendModel> parseAcceptedResponse(JSONObject content) {
        // Unlike parseFriendsResponse, this reads the array directly from response.content in the
        // body.
        JSONObject response = content.optJSONObject("response");
        JSONArray data = response.optJSONArray("content");
        Gson gson = new Gson();
        Type collectionType = new TypeToken<Collection<AcceptedFriendModel>>(){}.getType();
        ArrayList<AcceptedFriendModel> friends = new ArrayList<AcceptedFriendModel>();
        Collection<AcceptedFriendModel> items = gson.fromJson(data.toString(), collectionType);
        friends.addAll(items);
        return friends;
    }

    private void setupTab(final String tag, int content, TabPositions position) {
        // The tag serves as both the tab id and its label, and position picks the left or right
        // background.
        View tabview = createTabView(mTabHost.getContext(), tag, position);
        TabHost.TabSpec setContent = mTabHost.newTabSpec(tag).setIndicator(tabview).setContent(content);
        mTabHost.addTab(setContent);

    }

    private static View createTabView(final Context context, final String text, TabPositions position) {
        int layout = 0;
        switch (position){
            case LEFT_TAB:
                layout = R.layout.tab_left_grey_bg;
                break;
            case RIGHT_TAB:
                layout = R.layout.tab_right_grey_bg;
                break;
        }
        // Inflated with no parent because setIndicator and addTab attach the view to the TabHost
        // afterwards.
        View view = LayoutInflater.from(context).inflate(layout, null);
        TextView tv = (TextView) view.findViewById(R.id.tabsText);
        tv.setText(text);
        return view;
    }

    /**
     * Selects which tab background layout createTabView inflates.
     */
    enum TabPositions {
        LEFT_TAB, RIGHT_TAB
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.actionbar_action_image_left:
                finish();
                break;
            case R.id.actionbar_action_image_right:
                // The right action opens the navigation picker for this event with edit, invite
                // and share options, in that order.
                NavigationPickerDialog.TypeDialog[] dialogs = {NavigationPickerDialog.TypeDialog.EDIT,
                        NavigationPickerDialog.TypeDialog.INVITE,
                        NavigationPickerDialog.TypeDialog.SHARE};
                NavigationPickerDialog pickerDialog = new NavigationPickerDialog<>(this, mEvent, dialogs);
                pickerDialog.show();
                break;
        }
    }

}
