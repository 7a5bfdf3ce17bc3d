/*
 * Shows one facility passed in through the launching intent, with a map of its location, the
 * distance from the user, a starred toggle and three tabs for reservable matchups, other
 * activities and info HTML. onCreate reads the intent, builds the layout and tabs, then starts
 * network requests whose callbacks fill fields and build each tab once their data arrives. A
 * location fix gives the distance shown before the address, and a new fix rebuilds that text. The
 * starred icon depends on two replies that may come in either order, so both the starred-list
 * callback and prepareInfoTab check the facility id against the starred set. Returning from a
 * matchup screen with RESULT_OK reloads the data and passes RESULT_OK on to this screen's caller.
 */
package com.jalrenex.activities.facility;

import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalrenex.activities.ProgressBarActivity;
import com.jalrenex.activities.R;
import com.jalrenex.activities.models.ActivityModel;
import com.jalrenex.activities.models.FacilityDetailsModel;
import com.jalrenex.activities.models.FacilityModel;
import com.jalrenex.activities.models.FacilityTag;
import com.jalrenex.activities.models.MatchupModel;
import com.jalrenex.activities.networking.NetworkCallback;
import com.jalrenex.activities.networking.NetworkHelper;
import com.jalrenex.activities.utils.AppusLog;
import com.jalrenex.activities.utils.PAUtils;
import com.jalrenex.activities.utils.ResizeAnimation;
import com.jalrenex.activities.utils.ViewExpandAnimator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class PlaceActivity extends ProgressBarActivity implements View.OnClickListener, LocationListener {

    private static final String TAG = "ProgressBarActivity";
    /**
     * Request code for the matchup details screen; onActivityResult matches on it to reload the
     * data after a change there.
     */
    private static final int MATCHUP_HAS_UPDATE = 1010111;
    private ExpandableStickyListHeadersListView expandableStickyListHeadersListView;
    private StickyListHeadersAdapter mAdapter;
    private ArrayList<MatchupModel> mMatchupsList;
    private FacilityModel mFacility;
    private ActivityModel mActivityModel;
    private String mAddressString = "";
    private FacilityDetailsModel mFacilityDetails;
    /**
     * Set to false when the matchup header has no image or there are no matchups, and it then
     * stays false, so onTabChanged never shows the header again.
     */
    private boolean isLayoutDatails = true;
    private GoogleMap mMap;
    private View mMapView;
    /**
     * Tracks which of the two heights switchMapFullscreen last animated to; onClick also reads it
     * to decide whether back collapses the map or closes the screen.
     */
    private boolean mIsMapFullscreen = false;
    /**
     * Zero in both coordinates means no fix yet, and setupAddress then keeps its placeholder
     * distance.
     */
    private double mCurrentLat = 0;
    private double mCurrentLong = 0;
    private LocationManager mLocationManager;
    private String mLocationProvider;
    private ImageView mStarredButton;
    /**
     * Facility ids from the starred-list reply; only non-empty ids are added.
     */
    private HashSet<String> mStarredFacilities = new HashSet<String>();
    private ArrayList<FacilityTag> mTags;
    private TabHost mTabHost;
    /**
     * Handles the facility details reply: parses array.data into mFacilityDetails and shows the
     * star button, which setupActionBar left invisible. prepareInfoTab runs even when content is
     * null.
     */
    private NetworkCallback facilityInfoCallback = new NetworkCallback() {

        @Override
        public void successResponseReceived(JSONObject content) {

            if (content != null) {
                JSONObject data = content.optJSONObject("array").optJSONObject("data");
                Gson g = new Gson();
                mFacilityDetails = g.fromJson(data.toString(), FacilityDetailsModel.class);

                mStarredButton.setVisibility(View.VISIBLE);

            }
            prepareInfoTab();
        }

        @Override
        public void errorResponseReceived() {
            AppusLog.e(TAG, "Facility info getting problem.");
        }
    };
    /**
     * Parses the reserve reply into mMatchupsList, sorted by begin date, then builds the reserve
     * tab, which also runs with a null or empty list.
     */
    private NetworkCallback reserveCallback = new NetworkCallback() {

        @Override
        public void successResponseReceived(JSONObject content) {
            if (content != null) {

                JSONArray data = PAUtils
                        .parseGetResponse(content);

                Gson gson = new Gson();
                Type collectionType = new TypeToken<Collection<MatchupModel>>() {
                }.getType();
                Collection<MatchupModel> matchups = gson.fromJson(data.toString(), collectionType);

                mMatchupsList = new ArrayList<MatchupModel>();
                if (matchups != null) {
                    mMatchupsList.addAll(matchups);
                    // Sorts ascending by the begin date parsed as a long, e.g. "200" against "100"
                    // gives 1 and "100" against "200" gives -1. Equal or unparsable dates compare
                    // as 0. After sorting, the first item is the earliest matchup, and
                    // prepareReserveTab uses it for the header.
                    Collections.sort(mMatchupsList, new Comparator<MatchupModel>() {
                        @Override
                        public int compare(MatchupModel lhs, MatchupModel rhs) {
                            int ret = 0;
                            try {
                                long prevTime = Long.parseLong(lhs.getMatchupUnixBeginDate());
                                long nextTime = Long.parseLong(rhs.getMatchupUnixBeginDate());
                                ret = prevTime > nextTime ? 1 : 0;
                                if (ret == 0)
                                    ret = prevTime == nextTime ? 0 : -1;
                            } catch (NumberFormatException e) {
                            }
                            return ret;
                        }
                    });
                }

            }

            prepareReserveTab();
        }

        @Override
        public void errorResponseReceived() {
            AppusLog.e(TAG, "Reserve info getting problem.");
        }
    };
    /**
     * Handles the other-activities reply; on success it fills mTags from response.content. On
     * error mTags keeps its last value, so on a first failure the tab is built without an adapter
     * and shows its empty view.
     */
    private NetworkCallback otherCallback = new NetworkCallback() {

        @Override
        public void successResponseReceived(JSONObject content) {
            if (content != null) {

                JSONArray data = content.optJSONObject("response")
                        .optJSONArray("content");
                Gson g = new Gson();
                Type collectionType = new TypeToken<Collection<FacilityTag>>() {
                }.getType();
                Collection<FacilityTag> tags = g.fromJson(data.toString(), collectionType);

                mTags = new ArrayList<FacilityTag>();
                if (tags != null) {
                    mTags.addAll(tags);
                }
            }
            prepareOtherTab();
        }

        @Override
        public void errorResponseReceived() {
            prepareOtherTab();
        }
    };
    /**
     * Handles the reply to a starred toggle. starred_action "REMOVE" sets the plain star and "ADD"
     * the pressed star; any other message or action leaves the icon unchanged.
     */
    NetworkCallback switchCallback = new NetworkCallback() {

        @Override
        public void successResponseReceived(JSONObject content) {


            try {
                JSONObject response = content.getJSONObject("response");
                if (response.getString("message").equals("success")) {
                    String action = response.getJSONArray("content")
                            .getJSONObject(0).getString("starred_action");
                    if (action.equals("REMOVE")) {
                        mStarredButton.setImageDrawable(getResources()
                                .getDrawable(R.drawable.ic_star2x));
                    } else if (action.equals("ADD")) {
                        mStarredButton.setImageDrawable(getResources()
                                .getDrawable(R.drawable.ic_star_pressed2x));
                    }
                }
            } catch (JSONException e) {

            }

            AppusLog.e(TAG, "Facility info getting problem.");
        }

        @Override
        public void errorResponseReceived() {
            AppusLog.e(TAG, "Facility info getting problem.");
        }
    };
    /**
     * Adds every facility_id from the reply to mStarredFacilities and presses the star if this
     * facility is among them. prepareInfoTab makes the same check, so the icon is right whichever
     * reply arrives second.
     */
    NetworkCallback starredCallback = new NetworkCallback() {

        @Override
        public void successResponseReceived(JSONObject content) {
            if (content != null) {

                JSONArray data = PAUtils
                        .parseGetResponse(content);

                for (int i = 0; i < data.length(); i++) {
                    JSONObject starred = data.optJSONObject(i);
                    if (starred != null) {
                        String id = starred.optString("facility_id");
                        if (!id.equals(""))
                            mStarredFacilities.add(id);
                    }
                }
            }
            if (mStarredFacilities.contains(mFacility.getId()))
                mStarredButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_star_pressed2x));
        }

        @Override
        public void errorResponseReceived() {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PAUtils.checkLocationAvailability(this);

        // mFacility must be set before setupActionBar runs, because that override reads the
        // business name from it.
        getFacilityInfo();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.place_activity);
        // Location is read before setupAddress and initMap so the distance can be filled from a
        // last known fix. initTabHost must come before loadData, whose callbacks look up views
        // inside the tabs.
        getCurrentLocation();
        initTabHost();
        loadData();
        setupAddress();
        initMap();
        NetworkHelper.getStarredFacilities(this, starredCallback);
    }

    /**
     * Reads the facility and activity model parcelables from the intent; with no intent both
     * fields stay null.
     */
    private void getFacilityInfo() {
        Intent startIntent = getIntent();
        if (startIntent != null) {
            mFacility = startIntent.getParcelableExtra("facility");
            mActivityModel = startIntent.getParcelableExtra("activity_model");
        }
    }

    /**
     * Builds "<distance> mi. <address>", e.g. "1.2 mi. 5 Main St", and bolds everything up to and
     * including the first "mi.", which is characters 0 to 7 here. The distance stays "??? mi."
     * when the coordinates fail to parse, are null or no fix has arrived, so the bold span still
     * has a "mi." to end on.
     */
    private void setupAddress() {
        String distance = "??? mi.";

        try {

            double lat = Double.parseDouble(mFacility.getLatitude());
            double longitude = Double
                    .parseDouble(mFacility.getLongitude());

            // A zero latitude or longitude is read as no current fix.
            if (mCurrentLat != 0 && mCurrentLong != 0) {
                LatLng currentLocation = new LatLng(mCurrentLat, mCurrentLong);
                LatLng coords = new LatLng(lat, longitude);
                distance = PAUtils.getDistance(currentLocation, coords) + " mi.";
            }
        } catch (NumberFormatException e) {
            AppusLog.e(TAG, "Wrong coordinates in facility.");
        } catch (NullPointerException e) {
            AppusLog.e(TAG, "Wrong coordinates in facility.");
        }
        mAddressString = distance + " " + mFacility.getAddress();
        TextView address = (TextView) findViewById(R.id.matchup_adress);

        // Bold the leading distance part
        SpannableStringBuilder str = new SpannableStringBuilder(mAddressString);
        str.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, mAddressString.indexOf("mi.") + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        address.setText(str);
    }

    /**
     * Picks the best enabled provider for coarse accuracy and low power, and passes its last known
     * location to onLocationChanged, which falls back to PAUtils when that is null.
     * mLocationProvider stays null if no provider qualifies, and onResume and onPause then skip
     * location updates.
     */
    private void getCurrentLocation() {
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (mLocationManager != null) {
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_COARSE);
            criteria.setPowerRequirement(Criteria.POWER_LOW);
            mLocationProvider = mLocationManager.getBestProvider(criteria, true);
            if (mLocationProvider != null) {
                Location location = mLocationManager.getLastKnownLocation(mLocationProvider);
                onLocationChanged(location);
            }
        }
    }

    private void initTabHost() {
        // init TabHost
        mTabHost = (TabHost) findViewById(R.id.tabhost);
        // A TabHost found by id must have setup() called before tabs are added.
        mTabHost.setup();
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                // The matchup details header, filled from the reserve tab's matchups, is visible
                // only on the reserve tab while isLayoutDatails holds, and hidden on the others.
                if (tabId.equals(getString(R.string.reserve_tab)) && isLayoutDatails) {
                    hideMatchupDetailsLayout(false);
                } else {
                    hideMatchupDetailsLayout(true);
                }
            }

        });

        // Each tab's tag is its localized title, and onTabChanged compares against that same
        // string to find the reserve tab.
        setupTab(getString(R.string.reserve_tab), R.id.tab1, PlaceActivity.TabPositions.LEFT_TAB);
        setupTab(getString(R.string.other_tab), R.id.tab2, PlaceActivity.TabPositions.CENTER_TAB);
        setupTab(getString(R.string.info_tab), R.id.tab3, PlaceActivity.TabPositions.RIGHT_TAB);

    }

    private void setupTab(String tag, int content, PlaceActivity.TabPositions position) {
        View tabview = createTabView(mTabHost.getContext(), tag, position);
        TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tag).setIndicator(tabview).setContent(content);
        mTabHost.addTab(tabSpec);
    }

    /**
     * Inflates the indicator layout for the tab's position, left, center or right, and puts the
     * title in its tabsText view.
     */
    private static View createTabView(final Context context, final String text, PlaceActivity.TabPositions position) {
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

            default:
                break;
        }
        View view = LayoutInflater.from(context).inflate(layout, null);

        TextView tv = (TextView) view.findViewById(R.id.tabsText);
        tv.setText(text);
        return view;
    }

    /**
     * The star starts invisible; facilityInfoCallback shows it once details arrive, and clicking
     * it sends a starred toggle request.
     */
    @Override
    protected void setupActionBar() {
        super.setupActionBar();
        setTitle(mFacility.getBussinessName());

        ImageView back = getLeftImageActionButton();
        back.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_back2x));
        back.setOnClickListener(this);

        mStarredButton = getRightImageActionButton();

        mStarredButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_star2x));
        mStarredButton.setVisibility(View.INVISIBLE);

        mStarredButton.setOnClickListener(this);

    }

    /**
     * Initialize map.
     */
    private void initMap() {
        mMapView = findViewById(R.id.map);
        TextView address = (TextView) findViewById(R.id.matchup_adress);
        SpannableStringBuilder str = new SpannableStringBuilder(mAddressString);
        str.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, mAddressString.indexOf("mi.") + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        address.setText(str);

        // Gets the map from the fragment only once; a later call reuses mMap.
        if (mMap == null) {
            mMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
        }

        // Tapping the map toggles it between header height and full height.
        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

            @Override
            public void onMapClick(LatLng point) {
                switchMapFullscreen();
            }
        });
        // Adds a marker at the facility coordinates and zooms the camera to level 12 on it. If the
        // coordinates do not parse, the map has no marker and the camera does not move.
        if (mMap != null) {
            try {
                double longitude = Double
                        .parseDouble(mFacility.getLongitude());
                double lat = Double.parseDouble(mFacility.getLatitude());
                mMap.addMarker(new MarkerOptions()
                        .position(new LatLng(lat, longitude)));
                MapsInitializer.initialize(this);
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(lat, longitude), 12);
                mMap.animateCamera(cameraUpdate);
            } catch (NumberFormatException e1) {
                AppusLog.e(TAG, "Error when parsing facility coordinates.");
            }

        }

    }

    /**
     * Make map fullscreen and view to normal size.
     */
    private void switchMapFullscreen() {
        // Animates the map view for 400 ms either back to the header height or up to its parent's
        // full height, and swaps the back icon to match. The flag flips only after the animation
        // has started, so it always names the state the map is moving to.
        ResizeAnimation resizeAnimation;
        if (mIsMapFullscreen) {
            getLeftImageActionButton().setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_back2x));
            resizeAnimation = new ResizeAnimation(mMapView, (int) getResources().getDimension(R.dimen.animated_header_height));
            resizeAnimation.setDuration(400);
            mMapView.startAnimation(resizeAnimation);
        } else {
            getLeftImageActionButton().setImageDrawable(getResources().getDrawable(R.drawable.ic_arrows_icon2x));
            resizeAnimation = new ResizeAnimation(mMapView, ((View) mMapView.getParent()).getHeight());
            resizeAnimation.setDuration(400);
            mMapView.startAnimation(resizeAnimation);
        }
        mIsMapFullscreen = !mIsMapFullscreen;
    }

    /**
     * The reserve request needs the facility's own id. Without one, an empty reserve tab is built
     * at once, and prepareInfoTab may request the reserve data later using the id from the
     * details. The other-activities and details requests use the Yelp id. Called again from
     * onActivityResult after a matchup changes.
     */
    private void loadData() {
        if (mFacility != null) {
            if (mFacility.getId() != null)
                NetworkHelper.facilityReserveInfo(this, mFacility.getId(), reserveCallback);
            else
                prepareReserveTab();
            NetworkHelper.facilityOtherActivities(this, mFacility.getYelpId(),
                    otherCallback);
            NetworkHelper.receiveFacilityInfo(this, mFacility.getYelpId(),
                    facilityInfoCallback);
            loadInfoWebView();
        }
    }

    /**
     * Shows the progress bar until the info reply is handled; the finally block and the error path
     * both hide it again.
     */
    private void loadInfoWebView() {
        showProgressBar();

        final WebView webView = (WebView) findViewById(R.id.tab3).findViewById(R.id.webview);

        NetworkHelper.getInfoTabHTML(this, mFacility.getId(), new NetworkCallback() {

            @Override
            public void successResponseReceived(JSONObject content) {
                try {
                    if (content != null) {

                        String html = "<html><body>";
                        String mime = "text/html";
                        String encoding = "utf-8";
                        String webContent = "";

                        // Takes the info HTML from the first item of response.content and wraps it
                        // in html and body tags; it is loaded with a null base URL.
                        webContent = content.optJSONObject("response").optJSONArray("content").getJSONObject(0).getString("info");


                        html += webContent + "</body></html>";
                        webView.loadDataWithBaseURL(null, html, mime, encoding, null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    hideProgressBar();
                }
            }

            @Override
            public void errorResponseReceived() {
                hideProgressBar();
            }
        });
    }

    /**
     * The header image and text come from the first, that is earliest, matchup. An empty image URL
     * hides the header, and setting isLayoutDatails to false keeps it hidden on later tab changes.
     */
    private void prepareReserveTab() {

        RelativeLayout reserveTab = (RelativeLayout) findViewById(R.id.tab1);

        expandableStickyListHeadersListView = (ExpandableStickyListHeadersListView) reserveTab.findViewById(R.id.matchup_list);
        expandableStickyListHeadersListView.setEmptyView(reserveTab.findViewById(android.R.id.empty));

        ImageView imageView = (ImageView) findViewById(R.id.matchup_image);
        TextView headerDescription = (TextView) findViewById(R.id.matchup_details);

        ViewExpandAnimator animator = new ViewExpandAnimator();
        // Links the map view to the list's scrolling; prepareOtherTab does the same for the tags
        // grid.
        animator.attachAnimation(mMapView, expandableStickyListHeadersListView);

        if (mMatchupsList != null && mMatchupsList.size() > 0) {


            String imageUrl = mMatchupsList.get(0).getResourceTypeImageUrl();

            headerDescription.setText(mMatchupsList.get(0).getResourceType());

            if (imageUrl.equals("")) {
                isLayoutDatails = false;
                hideMatchupDetailsLayout(true);
            } else {
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.drawable.error_image)
                        .showImageForEmptyUri(R.drawable.error_image)
                        .showImageOnFail(R.drawable.error_image)
                        .build();
                ImageLoader.getInstance().displayImage(imageUrl, imageView, options);
            }
            mAdapter = new PlaceAdapter(this, mMatchupsList);
            expandableStickyListHeadersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // A matchup whose open-registration value is empty or "0" does nothing on tap;
                    // a null value is treated as open.
                    MatchupModel item = mMatchupsList.get(position);
                    if (item.getMatchupOpenRegistration() != null) {
                        if (item.getMatchupOpenRegistration().isEmpty() || item.getMatchupOpenRegistration().equals("0"))
                            return;
                    }

                    Intent intent = new Intent(PlaceActivity.this, MatchupDetailsActivity.class);
                    intent.putExtra("matchup", item);
                    intent.putExtra("matchup_address", mAddressString);
                    intent.putExtra("activity_model", mActivityModel);
                    // The result comes back through onActivityResult under MATCHUP_HAS_UPDATE.
                    startActivityForResult(intent, MATCHUP_HAS_UPDATE);
                    overridePendingTransition(R.anim.activ_in, R.anim.activ_out);
                }
            });
            expandableStickyListHeadersListView.setAdapter(mAdapter);
        } else {
            isLayoutDatails = false;
            hideMatchupDetailsLayout(true);
        }

    }

    /**
     * Builds the tags grid and its empty view. The adapter is set only when mTags is non-null, so
     * the grid otherwise shows the empty view.
     */
    private void prepareOtherTab() {
        RelativeLayout otherTab = (RelativeLayout) findViewById(R.id.tab2);
        GridView tagsGrid = (GridView) otherTab.findViewById(R.id.tags_grid);
        ViewExpandAnimator animator = new ViewExpandAnimator();
        animator.attachAnimation(mMapView, tagsGrid);
        tagsGrid.setEmptyView(otherTab.findViewById(android.R.id.empty));
        if (mTags != null) {
            TagAdapter adapter = new TagAdapter(this, mTags);
            tagsGrid.setAdapter(adapter);
        }
    }

    /**
     * When the facility arrived without an id, it takes the id from the details and asks for the
     * reserve data with it. The starred check runs here as well, since the starred list may have
     * arrived before the id was known.
     */
    private void prepareInfoTab() {
        if (mFacilityDetails != null) {
            if (mFacility.getId() == null) {
                if (mFacilityDetails.getFacilityId() != null) {
                    mFacility.setId(String.valueOf(mFacilityDetails.getFacilityId()));
                    NetworkHelper.facilityReserveInfo(this, String.valueOf(mFacilityDetails.getFacilityId()), reserveCallback);
                }
            }
            if (mStarredFacilities.contains(mFacility.getId()))
                mStarredButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_star_pressed2x));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from the location settings screen
        if (requestCode == PAUtils.LOCATION_REQUEST) {
            getCurrentLocation();
        }
        // After a matchup changed, reloads all tabs and reports RESULT_OK to this screen's caller
        // as well.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case MATCHUP_HAS_UPDATE:
                    loadData();
                    setResult(RESULT_OK);
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks for updates at most every 400 ms or every 1 metre, and only while the screen is
        // resumed; onPause removes them.
        if (mLocationProvider != null)
            mLocationManager.requestLocationUpdates(mLocationProvider, 400, 1, this);
    }

    @Override
    public void onPause() {
        if (mLocationProvider != null)
            mLocationManager.removeUpdates(this);
        super.onPause();
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location == null)
            location = PAUtils.getLastKnownLocation(this);
        if (location != null) {
            mCurrentLat = location.getLatitude();
            mCurrentLong = location.getLongitude();
            setupAddress();
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_action_image_left:

                if (!mIsMapFullscreen)
                    finish();
                else
                    switchMapFullscreen();
                break;
            case R.id.actionbar_action_image_right:

                NetworkHelper.switchStarredFacility(this,
                        mFacility.getId(), switchCallback);

                break;
            default:
                break;
        }
    }

    /**
     * GONE removes the header from layout, so the content below it moves up, unlike INVISIBLE.
     */
    private void hideMatchupDetailsLayout(boolean hide) {
        final View matchupDetailLayout = findViewById(R.id.matchup_details_layout);
        if (hide)
            matchupDetailLayout.setVisibility(View.GONE);
        else
            matchupDetailLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Picks the indicator background for each tab; initTabHost gives the reserve, other and info
     * tabs one value each.
     */
    enum TabPositions {
        LEFT_TAB, CENTER_TAB, RIGHT_TAB;
    }
}
