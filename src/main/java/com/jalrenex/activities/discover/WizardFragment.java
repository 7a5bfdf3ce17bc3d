/*
 * Drives a two-step form for creating an activity: the user picks a sport from a server-supplied
 * tag list, then a facility from places loaded by location, then saves. A small state machine
 * (SPORTS, PLACES, DONE) decides which list and panels are visible. Focus changes, item clicks and
 * the keyboard's Next action move between states. Both text fields filter their lists as the user
 * types. The sports and places lists live in fields shared with the adapters, so each change to
 * them is followed by notifyDataSetChanged.
 */
package com.jalrenex.activities.discover;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrenex.activities.ProgressBarActivity;
import com.jalrenex.activities.R;
import com.jalrenex.activities.models.ActivityModel;
import com.jalrenex.activities.models.FacilityModel;
import com.jalrenex.activities.networking.NetworkCallback;
import com.jalrenex.activities.networking.NetworkHelper;
import com.jalrenex.activities.utils.PAUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Step values held in state; showSports, showPlaces and showDone are the only methods that assign
 * it.
 */
public class WizardFragment extends BaseFacilityFragment {
    private static final int SPORTS = 0;
    private static final int PLACES = 1;
    private static final int DONE = 2;

    private EditText mSportsEditText;
    private EditText mPlacesEditText;
    private LinearLayout mPlacesLinearLayout;
    private LinearLayout mSaveTextLinearLayout;
    private ListView mItemsListViewSport;
    private ListView mItemsListViewPlace;

    private FacilityModel mCurrentFacilityModel;

    private ArrayAdapter<String> mSportsAdapter;
    private PlacesAdapter mPlacesAdapter;

    private ArrayList<String> mSports = new ArrayList<String>();
    private ArrayList<String> mAllSports = new ArrayList<String>();

    private ArrayList<FacilityModel> mQueriedPlaces = new ArrayList<FacilityModel>();
    private int state = SPORTS;

    private boolean saveInProgress = false;
    /**
     * When the sports field loses focus during the sports step, the form advances to places. When
     * it regains focus from a later step, the form returns to sports, which also clears the place
     * text.
     */
    private View.OnFocusChangeListener mSportsFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus && state != SPORTS) {
                showSports();
            } else if (!hasFocus && state == SPORTS) {
                showPlaces();
            }
        }
    };

    /**
     * Regaining focus after a place was picked reopens the place list; showPlaces then clears the
     * text and the chosen facility.
     */
    private View.OnFocusChangeListener mPlacesFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus && state == DONE) { //gain focus
                showPlaces();
            }
        }
    };

    /**
     * position indexes mQueriedPlaces, the same list the places adapter shows, so the clicked row
     * and the stored facility match.
     */
    private AdapterView.OnItemClickListener mPlacesClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            mCurrentFacilityModel = mQueriedPlaces.get(position);
            mPlacesEditText.setText(mQueriedPlaces.get(position).getBussinessName());
            showDone();
            hideKeyboard();
        }

    };

    /**
     * setText fires mEditSportsWatcher, so mSports is refiltered to entries containing the chosen
     * name before the facility fetch starts.
     */
    private AdapterView.OnItemClickListener mSportsClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            mSportsEditText.setText(mSports.get(position));
            setCurrentTag(mSportsEditText.getText().toString());

            // Facilities from an earlier sport are dropped so the fetch below fills the list for
            // the new tag only.
            getFacilities().clear();

            getActivitiesByLocation(new ActivityUpdateListener() {
                @Override
                public void onActivityHasUpdate() {
                    // The callback can arrive after the fragment is detached; without the check,
                    // showPlaces would touch views of a dead screen.
                    if (getActivity() != null) {
                        showPlaces();
                    }
                }
            });

            hideKeyboard();
        }
    };

    private TextView.OnEditorActionListener mSportsEditorActionListener = new TextView.OnEditorActionListener() {
        public boolean onEditorAction(TextView v, int actionId,
                                      KeyEvent event) {
            // Returning true consumes the Next key so the default focus move does not also run.
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                showPlaces();
                return true;
            }
            return false;
        }
    };

    private TextWatcher mEditSportsWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Every edit, including programmatic setText calls, refilters the sports list.
            queryForSports(s.toString());
        }
    };

    private TextWatcher mEditPlacesWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // showPlaces and showSports call setText(""), so this also runs on each step change;
            // an empty query copies every facility into the list.
            addMoreActivitiesToList();
            queryForPlaces(s.toString());
        }
    };

    /**
     * saveInProgress is reset on both outcomes so save() can run again after either a success or
     * an error.
     */
    private NetworkCallback addEventCallback = new NetworkCallback() {
        @Override
        public void successResponseReceived(JSONObject content) {
            saveInProgress = false;
            if (getActivity() != null) {
                ((MainActivity) getActivity()).showMyActivitiesFragment();
                mSportsEditText.getText().clear();
            }
        }

        @Override
        public void errorResponseReceived() {
            saveInProgress = false;
            if (getActivity() != null) {
                ((ProgressBarActivity) getActivity()).showActionBarPopup(getActivity().getString(R.string.service_error), ProgressBarActivity.POPUP_TYPE_ERROR);
            }
        }
    };

    /**
     * The base class fetch runs only when PAUtils reports location is available.
     */
    @Override
    public void getActivitiesByLocation() {
        if (PAUtils.checkLocationAvailability(this, (ProgressBarActivity) getActivity())) {
            super.getActivitiesByLocation();
        }
    }

    /**
     * Rebuilds mQueriedPlaces by case-insensitive substring match on the business name. For
     * example, "gym" keeps "City Gym" and drops "Pool Hall"; an empty query keeps all facilities.
     */
    private void queryForPlaces(String s) {
        mQueriedPlaces.clear();

        if (s.isEmpty()) {
            mQueriedPlaces.addAll(getFacilities());
        } else {
            for (FacilityModel f : getFacilities())
                if (f.getBussinessName().toLowerCase().contains(s.toLowerCase())) {
                    mQueriedPlaces.add(f);
                }
        }

        mPlacesAdapter.notifyDataSetChanged();
    }

    private void queryForSports(String s) {
        // mAllSports is filled from mSports only while it is empty. Filtering reads from this copy,
        // so each keystroke narrows the full list rather than the previous result.
        if (mAllSports.size() == 0) {
            mAllSports.addAll(mSports);
        }

        // An empty query refetches from the server instead of restoring mAllSports.
        if (s.isEmpty()) {
            getSportsList();
        } else {
            mSports.clear();
            for (String sport : mAllSports) {
                if (sport.toLowerCase().contains(s.toLowerCase())) {
                    mSports.add(sport);
                }
            }
        }

        mSportsAdapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Layout only; views are looked up in onViewCreated.
        return inflater.inflate(R.layout.fragment_discover_form, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mSportsEditText = (EditText) view.findViewById(R.id.sports_edit_text);
        mPlacesEditText = (EditText) view.findViewById(R.id.places_edit_text);
        mPlacesLinearLayout = (LinearLayout) view.findViewById(R.id.places_ll);
        mSaveTextLinearLayout = (LinearLayout) view.findViewById(R.id.save_text_ll);
        mItemsListViewSport = (ListView) view.findViewById(R.id.auto_complete_list_view_sport);
        mItemsListViewPlace = (ListView) view.findViewById(R.id.auto_complete_list_view_place);

        // Each adapter wraps the fragment's own list instance, so later clear/add calls on mSports
        // or mQueriedPlaces show up after notifyDataSetChanged without creating a new adapter.
        mSportsAdapter = new ArrayAdapter<String>(getActivity(), R.layout.row_discover_form_list, mSports);
        mPlacesAdapter = new PlacesAdapter(getActivity(), R.layout.row_discover_form_list, mQueriedPlaces);

        getActivitiesByLocation();

        mItemsListViewSport.setAdapter(mSportsAdapter);
        mItemsListViewPlace.setAdapter(mPlacesAdapter);

        mItemsListViewSport.setOnItemClickListener(mSportsClickListener);
        mItemsListViewPlace.setOnItemClickListener(mPlacesClickListener);

        mItemsListViewPlace.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Loads another page once the last row is on screen. For example, first 5 plus 5
                // visible against 10 total gives 10 >= 10, so a page is requested unless the
                // no-more flag is set. Scrolling back away from the end resets that flag.
                if (!isDataLoading()) {
                    if (visibleItemCount > 0) {
                        if ((firstVisibleItem + visibleItemCount) >= totalItemCount && !isNoMoreActivities()) {
                            addMoreActivitiesToList();
                        } else if ((firstVisibleItem + visibleItemCount) < totalItemCount) {
                            setIsNoMoreActivities(false);
                        }
                    }
                }
            }
        });

        mPlacesEditText.addTextChangedListener(mEditPlacesWatcher);
        mPlacesEditText.setOnFocusChangeListener(mPlacesFocusChangeListener);

        mSportsEditText.setOnEditorActionListener(mSportsEditorActionListener);
        mSportsEditText.addTextChangedListener(mEditSportsWatcher);
        mSportsEditText.setOnFocusChangeListener(mSportsFocusChangeListener);

        // Only changes how the text is displayed; the stored text, and so the filter and saved
        // value, keep their case.
        mSportsEditText.setAllCaps(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The sports tags are requested once the activity exists, because NetworkHelper.getFilters
        // is passed getActivity().
        getSportsList();
    }

    private void showSports() {
        state = SPORTS;

        changeEditTextColor(mSportsEditText, android.R.color.black);
        changeEditTextColor(mPlacesEditText, android.R.color.black);
        mPlacesLinearLayout.setVisibility(View.GONE);
        mSaveTextLinearLayout.setVisibility(View.GONE);

        mItemsListViewSport.setVisibility(View.VISIBLE);
        mItemsListViewPlace.setVisibility(View.GONE);

        // Going back to sports discards the typed or picked place.
        mPlacesEditText.setText("");

        // Left-aligned while editing; showPlaces centers it once it becomes a fixed choice.
        mSportsEditText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
    }

    private void showPlaces() {
        state = PLACES;

        changeEditTextColor(mSportsEditText, R.color.darker_green);
        mSportsEditText.setGravity(Gravity.CENTER);

        mPlacesLinearLayout.setVisibility(View.VISIBLE);
        mItemsListViewSport.setVisibility(View.GONE);
        mItemsListViewPlace.setVisibility(View.VISIBLE);
        mPlacesEditText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

        mSaveTextLinearLayout.setVisibility(View.GONE);

        mPlacesEditText.requestFocus();
        mPlacesEditText.setText("");
        // The place is chosen anew, so an earlier pick no longer seeds the saved activity.
        mCurrentFacilityModel = null;
    }

    /**
     * Marks a place as picked and shows the save panel. It does not clear mCurrentFacilityModel,
     * which save() reads.
     */
    private void showDone() {
        state = DONE;

        changeEditTextColor(mPlacesEditText, R.color.darker_green);
        mPlacesEditText.setGravity(Gravity.CENTER);
        mItemsListViewSport.setVisibility(View.GONE);
        mSaveTextLinearLayout.setVisibility(View.VISIBLE);
    }

    private void getSportsList() {
        NetworkCallback filtersReceived = new NetworkCallback() {
            @Override
            public void successResponseReceived(JSONObject content) {
                JSONObject arrayObject = content.optJSONObject("array");
                JSONArray filtersArray = arrayObject.optJSONArray("data");

                // The HashSet collapses duplicate tag_type values, so each sport appears once. Its
                // iteration order is unspecified, so the list order is not that of the response.
                HashSet<String> objects = new HashSet<String>();
                for (int i = 0; i < filtersArray.length(); i++) {
                    JSONObject o = filtersArray.optJSONObject(i);
                    objects.add(o.optString("tag_type"));
                }

                mSports.clear();
                mSports.addAll(objects);

                // The response may arrive before onViewCreated has created the adapter.
                if (mSportsAdapter != null) {
                    mSportsAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void errorResponseReceived() {
            }
        };

        NetworkHelper.getFilters(getActivity(), filtersReceived);
    }

    /**
     * color is a resource id; it is resolved to a colour value here.
     */
    private void changeEditTextColor(EditText edit, int color) {
        edit.setTextColor(getResources().getColor(color));
    }

    public void save() {
        // Ignores repeated taps while a request is outstanding; addEventCallback clears the flag.
        if (!saveInProgress) {
            String eventWhat = mSportsEditText.getText().toString(), eventWhere = mPlacesEditText.getText().toString();

            if (eventWhat.isEmpty() || eventWhere.isEmpty()) {
                ((ProgressBarActivity) getActivity()).showActionBarPopup(getActivity().getString(R.string.enter_event_name), ProgressBarActivity.POPUP_TYPE_ERROR);
            } else {
                String facility = mPlacesEditText.getText().toString();

                ActivityModel model;
                // A picked facility seeds the model with its details. Otherwise only the typed
                // name is sent, as a blank model with the business name set below.
                if (mCurrentFacilityModel != null) {
                    model = new ActivityModel(mCurrentFacilityModel);
                } else {
                    model = new ActivityModel();
                }
                model.setEventWhat(eventWhat);
                model.setFacilityBusinessName(facility);

                saveInProgress = true;
                NetworkHelper.addNewActivity(getActivity(), null, model, null, addEventCallback);
            }
        }
    }

    /**
     * Empties both the source facilities and the filtered view of them, then refreshes both lists.
     */
    @Override
    public void clearFacilities() {
        getFacilities().clear();
        mQueriedPlaces.clear();
        mSportsAdapter.notifyDataSetChanged();
        mPlacesAdapter.notifyDataSetChanged();
    }

    @Override
    public void addFacilitiesToExistCollection(Collection<FacilityModel> newFacilities) {
        super.addFacilitiesToExistCollection(newFacilities);
        sortActivities();
        // Reapplies the current place text so newly added facilities that match it appear at once,
        // in sorted order.
        queryForPlaces(mPlacesEditText.getText().toString());
    }

    private void hideKeyboard() {
        // Passes the focused view so the keyboard opened for that field is the one hidden.
        PAUtils.hideSoftKeyboard(getActivity(), getActivity().getWindow().getCurrentFocus());
    }

    /**
     * Row view for facilities that shows only the business name, in the android.R.id.text1 view of
     * the row layout.
     */
    class PlacesAdapter extends ArrayAdapter<FacilityModel> {
        private ArrayList<FacilityModel> places;
        private int layout;

        public PlacesAdapter(Context context, int resource, ArrayList<FacilityModel> objects) {
            super(context, resource, objects);
            // Keeps the same list reference as the superclass, so getCount and getItem both read
            // mQueriedPlaces.
            this.places = objects;
            this.layout = resource;
        }

        @Override
        public int getCount() {
            return places.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused; a row is inflated only when none is passed in.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(layout, parent, false);
            }

            TextView label = (TextView) convertView.findViewById(android.R.id.text1);
            label.setText(getItem(position).getBussinessName());

            return convertView;
        }
    }
}
