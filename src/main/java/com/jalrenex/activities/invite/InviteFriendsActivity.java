/*
 * Hosts the invite screen for one event: a search box, two tabs, and the contacts fragment in the
 * first tab. onCreate reads the event from the launching intent before building the views, and the
 * fragment later reads it through getEvent. Each change of the search text is passed to
 * ContactListFragment.search, which filters the list shown there.
 */
package com.jalrenex.activities.invite;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.SearchView;
import android.widget.TabHost;
import android.widget.TextView;

import com.jalrenex.activities.ProgressBarActivity;
import com.jalrenex.activities.R;
import com.jalrenex.activities.models.ActivityModel;

public class InviteFriendsActivity extends ProgressBarActivity {

    private TabHost mTabHost;
    public static final String INVITE_FROM_OTHER_ACTIVITIES = "event_from_add";

    /**
     * Chooses which background layout a tab indicator uses.
     */
    enum TabPositions {LEFT_TAB, RIGHT_TAB}

    private ActivityModel mEvent;

    private ContactListFragment mContactListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            Intent data = getIntent();
            // The event is read first from the "event" parcelable extra.
            mEvent = data.getParcelableExtra("event");
            try {
                if (mEvent == null) {
                    // Without that extra, the event comes from the INVITE_FROM_OTHER_ACTIVITIES
                    // extra instead.
                    mEvent = (ActivityModel) data.getExtras().get(INVITE_FROM_OTHER_ACTIVITIES);
                } else {
                    // When both extras are present, the parcelable event is kept and only its id
                    // is taken from the second one.
                    mEvent.setEventId(((ActivityModel) data.getExtras().get(INVITE_FROM_OTHER_ACTIVITIES)).getEventId());
                }
            } catch (Exception e) {

            }

            // The layout is set up only when an intent is present.
            setContentView(R.layout.invite_friends_activity);
            initSearchView();
            initTabHost();
            // The fragment is looked up after the layout is inflated; the search listener uses
            // this field.
            mContactListFragment = (ContactListFragment) getFragmentManager().findFragmentById(R.id.contacts_tab);
        }
    }

    @Override
    protected void setupActionBar() {
        super.setupActionBar();
        setTitle(getString(R.string.invite));
        getLeftActionButton().setText(getString(R.string.back));
        getLeftActionButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initTabHost() {
        mTabHost = (TabHost) findViewById(R.id.tabhost);
        mTabHost.setup();
        setupTab(getString(R.string.contacts), R.id.contacts_tab, TabPositions.LEFT_TAB);
        // Two tabs, each showing a view already present in the layout by id, with left and right
        // background styles.
        setupTab(getString(R.string.facebook), R.id.facebook_tab, TabPositions.RIGHT_TAB);

        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {

            }
        });
    }

    /**
     * The tag doubles as the tab id and as the indicator text.
     */
    private void setupTab(String tag, int content, TabPositions position) {
        View tabview = createTabView(mTabHost.getContext(), tag, position);

        TabHost.TabSpec setContent = mTabHost.newTabSpec(tag)
                .setIndicator(tabview)
                .setContent(content);

        mTabHost.addTab(setContent);
    }

    private static View createTabView(Context context, String text, TabPositions position) {
        int layout = 0;
        // Only the two enum values exist, so layout is always set before inflating.
        switch (position) {
            case LEFT_TAB:
                layout = R.layout.tab_left_grey_bg;
                break;
            case RIGHT_TAB:
                layout = R.layout.tab_right_grey_bg;
                break;
        }

        // Inflated without a parent because TabHost attaches the indicator itself.
        View view = LayoutInflater.from(context).inflate(layout, null);
        TextView tv = (TextView) view.findViewById(R.id.tabsText);
        tv.setText(text);
        return view;
    }

    private void initSearchView() {
        SearchView searchView = (SearchView) findViewById(R.id.search_widget);
        final InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Asks for the keyboard to be hidden for the search field when the screen opens.
        mgr.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the SearchView; filtering already
                // happens on each change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filters the contact list on every keystroke, and an empty string restores the
                // full list.
                mContactListFragment.search(newText);
                return false;
            }
        });
    }

    /**
     * Read by ContactListFragment in onActivityCreated; null if neither intent extra supplied an
     * event.
     */
    public ActivityModel getEvent() {
        return mEvent;
    }
}
