/*
 * Shows a list of ActivityModel entries fetched from the server in a swipeable list with
 * pull-to-refresh. onViewCreated wires the list, adapter, swipe listener and refresh layout.
 * onResume and onRefresh then call getActivities, which parses the "content" array under
 * "response" with Gson into the mActivities list that the adapter shares, and notifies the
 * adapter. Adapter callbacks open event details or delete an entry through
 * NetworkHelper.deleteUserFacility and then reload. Network callbacks use swipeLayout and
 * mAdapter, so they rely on onViewCreated having set both first.
 */
package com.jalrenex.activities.discover;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalrenex.activities.ProgressBarActivity;
import com.jalrenex.activities.R;
import com.jalrenex.activities.event.EventDetailsActivity;
import com.jalrenex.activities.models.ActivityModel;
import com.jalrenex.activities.networking.NetworkCallback;
import com.jalrenex.activities.networking.NetworkHelper;
import com.jalrenex.activities.payments.adapter.swipehelper.BaseSwipeListViewListener;
import com.jalrenex.activities.payments.adapter.swipehelper.SwipeListView;
import com.jalrenex.activities.utils.PAUtils;
import com.jalrenex.activities.utils.WebActivityAppMessage;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyActivitiesFragment extends Fragment implements
        MyActivitiesListAdapter.MyActivitiesListener,
        SwipeRefreshLayout.OnRefreshListener {


    private SwipeListView mActivitiesSwipeListView;
    private MyActivitiesListAdapter mAdapter;
    private SwipeRefreshLayout swipeLayout;

    /**
     * Same list instance is handed to the adapter, so every update clears, fills or removes in
     * place and then notifies; assigning a new list here would leave the adapter showing the old
     * one.
     */
    private ArrayList<ActivityModel> mActivities = new ArrayList<ActivityModel>();
    /**
     * Position of the row currently swiped open, or -1 if none has been opened yet; the two fields
     * below record the latest open and start-close events so a row that just started closing is
     * not closed again.
     */
    private int openItem = -1;
    private int lastOpenedItem = -1;
    private int lastClosedItem = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps mActivities and the swipe state across configuration
        // changes instead of rebuilding the fragment.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_activities, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            ((MainActivity) getActivity()).directHideProgressBar();
        }
        // Reloads on every resume, so returning from the details, reserve or place screens shows
        // fresh data.
        getActivities();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (view != null) {
            // Looked up in the host activity's view hierarchy, not in the fragment's own view.
            mActivitiesSwipeListView = (SwipeListView) getActivity().findViewById(R.id.my_activities_list);
            swipeLayout = (android.support.v4.widget.SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
            swipeLayout.setOnRefreshListener(this);
            View emptyView = view.findViewById(R.id.emptyGetStarted);
            // The adapter and swipe listener are only created when both views exist; otherwise
            // mAdapter stays null.
            if (emptyView != null && mActivitiesSwipeListView != null) {
                mActivitiesSwipeListView.setEmptyView(emptyView);
                mAdapter = new MyActivitiesListAdapter(getActivity(), mActivities,
                        R.layout.my_activity_swipe_item, this);
                mActivitiesSwipeListView.setAdapter(mAdapter);
                mActivitiesSwipeListView.setSwipeListViewListener(swipeListViewListener);
                // Offset is display width minus 90 dp; e.g. a 1080 px wide display at xdpi 480
                // gives 1080 - 270 = 810.
                mActivitiesSwipeListView.setOffsetLeft(getActivity().getWindow().getWindowManager().getDefaultDisplay().getWidth() - dpToPx(90));
            }
            checkWebMessage();
        }
    }

    private void checkWebMessage() {
        // The app message is only requested when PAUtils reports it is time to show it; a
        // non-empty "message" in the first element of response.content opens WebActivityAppMessage
        // with that text.
        if (PAUtils.getApplicationMessageTime(getActivity(), System.currentTimeMillis())) {
            NetworkHelper.getAppMessage(getActivity(), new NetworkCallback() {

                @Override
                public void successResponseReceived(JSONObject content) {
                    hideProgressBar();
                    if (content != null) {
                        try {
                            if (!content.optJSONObject("response").optJSONArray("content").getJSONObject(
                                    0).getString("message").equals("")) {
                                Intent intent = new Intent(getActivity(), WebActivityAppMessage.class);

                                intent.putExtra("message", (content.optJSONObject("response").optJSONArray("content").getJSONObject(
                                        0).getString("message")));
                                startActivity(intent);
                            }

                        } catch (JSONException e) {
                            // A missing array element or "message" key ends here without opening
                            // anything.
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void errorResponseReceived() {
                    hideProgressBar();
                }
            });
        }
    }

    /**
     * Converts with the horizontal physical dpi (xdpi / 160), not the logical density; e.g. 90 dp
     * at xdpi 320 gives 90 * 2 = 180, rounded and returned as a float.
     */
    private float dpToPx(int dp) {
        DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
        return Math.round(dp * (displayMetrics.xdpi/ DisplayMetrics.DENSITY_DEFAULT));
    }

    BaseSwipeListViewListener swipeListViewListener = new BaseSwipeListViewListener() {
        @Override
        public void onOpened(int position, boolean toRight) {
            lastOpenedItem = position;
            if (openItem > -1 && lastOpenedItem != lastClosedItem) {
                mActivitiesSwipeListView.closeAnimate(openItem);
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
            lastClosedItem = position;
        }

        @Override
        public void onClickFrontView(int position) {
            // Tapping a row's front closes the open row under the same rule; openItem keeps its
            // value.
            if (openItem > -1 && lastOpenedItem != lastClosedItem) {
                mActivitiesSwipeListView.closeAnimate(openItem);
            }
        }

        @Override
        public void onClickBackView(int position) {
        }

        @Override
        public void onDismiss(int[] reverseSortedPositions) {
            // Positions arrive in descending order, so each removal leaves the indices still to be
            // removed unchanged.
            for (int position : reverseSortedPositions) {
                mActivities.remove(position);
            }
            mAdapter.notifyDataSetChanged();
        }
    };

    private void showProgressBar() {
        if (getActivity() instanceof ProgressBarActivity) {
            ((ProgressBarActivity) getActivity()).showProgressBar();
        }
    }

    private void hideProgressBar() {
        // Also stops the pull-to-refresh spinner, which needs swipeLayout from onViewCreated.
        swipeLayout.setRefreshing(false);
        if (getActivity() instanceof ProgressBarActivity) {
            ((ProgressBarActivity) getActivity()).hideProgressBar();
        }
    }

    /**
     * Used on resume and refresh; an empty or null result leaves the current list untouched, so
     * stale entries stay visible.
     */
    private void getActivities() {
        showProgressBar();
        NetworkCallback activitiesReceived = new NetworkCallback() {

            @Override
            public void successResponseReceived(JSONObject content) {
                hideProgressBar();
                JSONArray data = content.optJSONObject("response").optJSONArray("content");
                Gson g = new Gson();
                // The TypeToken subclass carries the generic Collection<ActivityModel> type that
                // Gson needs to build the elements.
                Type collectionType = new TypeToken<Collection<ActivityModel>>() {
                }.getType();

                Collection<ActivityModel> activities = g.fromJson(data.toString(), collectionType);

                if (activities != null && activities.size() > 0) {
                    mActivities.clear();
                    mActivities.addAll(activities);
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void errorResponseReceived() {
                hideProgressBar();
            }
        };
        NetworkHelper.getMyActivities(getActivity(), activitiesReceived);

    }

    /**
     * Unlike the overload above, this always replaces the list, even with an empty result, so
     * deleting the last entry empties the list; the adapter is notified only when isNeedNotify is
     * true.
     */
    private void getActivities(boolean isNeedNotify) {
        showProgressBar();
        NetworkCallback activitiesReceived = new NetworkCallback() {

            @Override
            public void successResponseReceived(JSONObject content) {
                hideProgressBar();
                JSONArray data = content.optJSONObject("response").optJSONArray("content");
                Gson g = new Gson();
                Type collectionType = new TypeToken<Collection<ActivityModel>>() {
                }.getType();

                Collection<ActivityModel> activities = g.fromJson(data.toString(), collectionType);

                mActivities.clear();
                mActivities.addAll(activities);
                if (isNeedNotify) {
                    mAdapter.notifyDataSetChanged();
                }

            }

            @Override
            public void errorResponseReceived() {
                hideProgressBar();
            }
        };
        NetworkHelper.getMyActivities(getActivity(), activitiesReceived);

    }

    @Override
    public void onItemClick(ActivityModel model) {
        Intent intent = new Intent(getActivity(), EventDetailsActivity.class);
        // The model travels under the "event" key.
        intent.putExtra("event", model);
        getActivity().startActivity(intent);
    }

    @Override
    public void onRemoveClick(ActivityModel model) {

        showProgressBar();
        // Deletes by the model's event id; a non-null success shows the confirmation popup and
        // reloads with getActivities(true) so the list is redrawn even if it is now empty.
        NetworkHelper.deleteUserFacility(getActivity(), model.getEventId(), new NetworkCallback() {

            @Override
            public void successResponseReceived(JSONObject content) {
                hideProgressBar();
                if (content != null) {
                    if (getActivity() instanceof ProgressBarActivity) {
                        ((ProgressBarActivity) getActivity()).showActionBarPopup(getString(R.string.delete_done), ProgressBarActivity.POPUP_TYPE_INFORMATION);
                    }
                    getActivities(true);
                }
            }

            @Override
            public void errorResponseReceived() {
                hideProgressBar();
            }
        });
    }

    @Override
    public void onRefresh() {
        getActivities();
    }
}
