/*
 * Hosts the main screen, which has a fragment container showing either a setup wizard or the
 * signed-in user's activity list, plus a left sliding menu with profile names and photo,
 * navigation items and a sign-in/out button. onCreate reads the stored user id first, because the
 * menu items, sign button and list switch all branch on it. It then picks the starting fragment
 * from the launch intent, then the saved state, then the stored activity count, so the last of
 * these that applies wins. The static active_fragment records which fragment is showing: both show
 * methods set it, and the Discover tab reads it. Profile data comes from stored preferences or,
 * when none is stored, from a network request whose callback fills in the menu names.
 */
package com.jalrenex.activities.discover;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jalrenex.activities.ProgressBarActivity;
import com.jalrenex.activities.R;
import com.jalrenex.activities.login.SignInActivity;
import com.jalrenex.activities.login.SignUpActivity;
import com.jalrenex.activities.login.StartActivity;
import com.jalrenex.activities.models.UserModel;
import com.jalrenex.activities.networking.NetworkCallback;
import com.jalrenex.activities.networking.NetworkHelper;
import com.jalrenex.activities.payments.PaymentMethodActivity;
import com.jalrenex.activities.profile.ProfileActivity;
import com.jalrenex.activities.utils.AppusLog;
import com.jalrenex.activities.utils.PAUtils;
import com.jalrenex.activities.utils.WebActivity;
import com.jalrenex.activities.utils.interfaces.SlidingMenuInterface;
import com.jalrenex.activities.utils.interfaces.UpdateObserver;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.json.JSONObject;

/**
 * Implements SlidingMenuInterface so other code can reach the menu through getSlidingMenu, and
 * UpdateObserver so updates are passed on to whichever fragment sits in the container.
 */
public class MainActivity extends ProgressBarActivity implements SlidingMenuInterface, UpdateObserver {

    private static final String TAG = "MainActivity";

    /**
     * Values of active_fragment; a FRAGMENT_TO_START extra of 1 opens the activity list, while 0
     * or a missing extra keeps the current value.
     */
    public static final int WIZARD = 0;
    public static final int MY_ACTIVITIES = 1;
    /**
     * Static, so it is shared by every instance of this activity and outlives any one of them; it
     * is also written to the saved-state bundle.
     */
    public static int active_fragment = WIZARD;

    /**
     * Tags passed to replace, so that the list fragment can be found again by tag after the
     * activity is rebuilt.
     */
    private static final String MY_ACTIVITIES_TAB = "MyActivities";
    private static final String WIZARD_TAB = "Wizard";

    private WizardFragment wizardFragment;
    private MyActivitiesFragment myActivitiesFragment;

    private SlidingMenu mSlidingMenu;
    private ImageView discoverButton;
    private TextView myActivitiesButton;
    private View mIntructionView;
    private PopupWindow mPopupWindowDialog;
    /**
     * Intent extra key read in onCreate; its value is WIZARD or MY_ACTIVITIES.
     */
    public static String FRAGMENT_TO_START = "fragment_to_start";
    /**
     * Only saved and restored in this class; static like active_fragment.
     */
    private static boolean isMapShown = false;

    private UserModel userInfo;
    private String userId;

    /**
     * Taps on the counted instruction sheet now showing; each such sheet starts it again at 1.
     */
    private static int tapCount = 1;

    /**
     * Fills in the menu after the profile request that prepareUserInfo sends when no user info is
     * stored.
     */
    NetworkCallback profileCallback = new NetworkCallback() {
        @Override
        public void successResponseReceived(JSONObject content) {
            if (content != null) {
                // The profile sits under array.data in the response; storing it through
                // PAUtils.setUserInfo lets the next prepareUserInfo read it locally instead of
                // requesting it again.
                JSONObject data = content.optJSONObject("array").optJSONObject("data");

                Gson gson = new Gson();
                userInfo = gson.fromJson(data.toString(), UserModel.class);

                updateUserNames();

                if (userInfo != null) {
                    PAUtils.setUserInfo(MainActivity.this, userInfo);
                }
            }
        }

        // A failure is only logged, and the menu names keep whatever they showed before.
        @Override
        public void errorResponseReceived() {
            AppusLog.e(TAG, "Error when getting profile info");
        }
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys match the ones read back in onCreate.
        outState.putInt("active_fragment", active_fragment);
        outState.putBoolean("isMapShown", isMapShown);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null && getIntent().getExtras() != null) {
            // For example, an extra of 1 switches to MY_ACTIVITIES, while 0 or no extra leaves the
            // static value as it was.
            active_fragment = getIntent().getExtras().getInt(FRAGMENT_TO_START, 0) == 0 ? active_fragment :
                    getIntent().getExtras().getInt(FRAGMENT_TO_START);
        }
        setContentView(R.layout.activity_main);
        // Must run before setupSlidingMenu, because the menu items and sign button call
        // userId.equals, so userId has to be set first.
        prepareUserInfo();
        setupSlidingMenu();
        setupNavigationTabs();

        // A restored state overrides the intent extra.
        if( savedInstanceState != null ) {
            active_fragment = savedInstanceState.getInt("active_fragment");
            isMapShown = savedInstanceState.getBoolean("isMapShown");
        }

        // Runs after the restore, so a stored activity count overrides both the extra and the
        // saved state.
        setupStartLayout();

        if (active_fragment == WIZARD) {
            showInstructionIfNeed();
            showWizardFragment();
        } else {
            showMyActivitiesFragment();
        }

        // The two-tap sheet depends only on the first_start preference, whichever fragment was
        // chosen above.
        showInstructionIfNeed(2);
    }

    private void setupStartLayout() {
        // has_activities holds a count as text: "3" selects MY_ACTIVITIES, "0" selects WIZARD, and
        // a missing or non-numeric value leaves active_fragment unchanged.
        String hasActivities = PAUtils.getStringFromSP(MainActivity.this, "has_activities");
        if (hasActivities != null) {
            try {
                int countActivities = Integer.parseInt(hasActivities);
                if (countActivities > 0) {
                    active_fragment = MY_ACTIVITIES;
                } else {
                    active_fragment = WIZARD;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    private void showInstructionIfNeed() {
        if (PAUtils.isFirstBoot(MainActivity.this)) {
            showInstructionSheet();
        }
    }

    private void showInstructionIfNeed(int tapCountToHide) {
        if (PAUtils.getStringFromSP(MainActivity.this, "first_start").equals("yes")) {
            showInstructionSheet(tapCountToHide);
        }
    }

    /**
     * One-tap variant: any tap on the full-screen sheet dismisses it.
     */
    private void showInstructionSheet() {
        mIntructionView = View.inflate(this, R.layout.instruction_popup, null);
        mPopupWindowDialog = new PopupWindow(mIntructionView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindowDialog.setFocusable(true);
        // Showing is posted to the layout's message queue so it runs once the activity's views are
        // attached, since showAtLocation needs an attached window.
        findViewById(R.id.main_layout).post(new Runnable() {
            @Override
            public void run() {
                mPopupWindowDialog.showAtLocation((View) MainActivity.this.getWindow().getDecorView().findViewById(android.R.id.content),
                        Gravity.TOP, 0, 0);
            }
        });

        mIntructionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPopupWindowDialog.dismiss();
            }
        });
    }

    /**
     * Multi-tap variant. With tapCountToHide 2, the first tap finds tapCount 1, swaps the picture
     * to the My Activities instructions and raises the count to 2; the second tap matches and
     * dismisses the sheet.
     */
    private void showInstructionSheet(final int tapCountToHide) {
        tapCount = 1;
        mIntructionView = View.inflate(this, R.layout.instruction_popup, null);
        mPopupWindowDialog = new PopupWindow(mIntructionView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindowDialog.setFocusable(true);
        findViewById(R.id.main_layout).post(new Runnable() {
            @Override
            public void run() {
                mPopupWindowDialog.showAtLocation((View) MainActivity.this.getWindow().getDecorView().findViewById(android.R.id.content),
                        Gravity.TOP, 0, 0);
            }
        });

        mIntructionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tapCount == tapCountToHide) {
                    mPopupWindowDialog.dismiss();
                } else {
                    ((ImageView)mPopupWindowDialog.getContentView().findViewById(R.id.instruction)).setImageResource(R.drawable.my_activities_instructions);
                }
                tapCount++;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back sends the whole task to the background instead of finishing, so this screen is kept
        // rather than destroyed.
        moveTaskToBack(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the photo and names on every return, picking up changes stored while another
        // activity was in front.
        setProfilePicture();
    }

    private void prepareUserInfo() {
        userId = PAUtils.getStringFromSP(MainActivity.this, "user_id");
        AppusLog.d(TAG, "User session started. Guid: " + PAUtils.getGUID(MainActivity.this) + ", user id: " + userId);
        // An empty id means nobody is signed in; stored user info is then cleared and no request
        // is sent.
        if (userId.equals("")) {
            PAUtils.clearUserInfo(MainActivity.this);
        } else {
            // Stored info is used directly; otherwise it is fetched, and profileCallback stores
            // it.
            if (PAUtils.getCurrentUserInfo(MainActivity.this) == null) {
                NetworkHelper.getUserProfileInfo(MainActivity.this, userId, profileCallback);
            } else {
                userInfo = PAUtils.getCurrentUserInfo(MainActivity.this);
            }
        }
    }

    private void setupNavigationTabs() {
        discoverButton = (ImageView) MainActivity.this.findViewById(R.id.discover_button);
        discoverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping Discover while the wizard is already showing calls its save instead of
                // replacing it again.
                if (active_fragment == WIZARD) {
                    wizardFragment.save();
                } else {
                    showWizardFragment();
                }
            }
        });

        myActivitiesButton = (TextView) MainActivity.this.findViewById(R.id.my_activities_button);
        myActivitiesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMyActivitiesFragment();
            }
        });
    }

    private void showWizardFragment() {
        active_fragment = WIZARD;
        // Greys the My Activities label; showMyActivitiesFragment turns it aqua.
        myActivitiesButton.setTextColor(getResources().getColor(R.color.middle_grey));

        setTitle(getString(R.string.get_started));

        // One instance is reused across tab switches, so the wizard keeps its state in this field.
        if (wizardFragment == null) {
            wizardFragment = new WizardFragment();
        }
        getFragmentManager().beginTransaction().replace(R.id.fragment_container, wizardFragment, WIZARD_TAB).commit();
        // The title is clickable only while the wizard is shown; the list method turns this off.
        getTitleTv().setClickable(true);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void showMyActivitiesFragment() {
        hideProgressBar();
        // Resets the counter inherited from ProgressBarActivity along with hiding its progress
        // bar.
        mLoadLaunchedCount = 0;
        getTitleTv().setClickable(false);
        // Without a signed-in user the list is not shown and the activity finishes instead.
        if (!userId.equals("")) {
            active_fragment = MY_ACTIVITIES;
            hideTitleArrow();
            if (myActivitiesFragment == null) {
                // After a rebuild the field is null, but the FragmentManager may still hold the
                // old fragment under MY_ACTIVITIES_TAB; reusing it avoids creating a second copy.
                myActivitiesFragment = (MyActivitiesFragment) getFragmentManager().findFragmentByTag(MY_ACTIVITIES_TAB);
                if (myActivitiesFragment == null) {
                    myActivitiesFragment = new MyActivitiesFragment();
                }
            }
            setTitle(getString(R.string.my_activities));
            myActivitiesButton.setTextColor(getResources().getColor(R.color.aqua));
            getFragmentManager().beginTransaction().replace(R.id.fragment_container, myActivitiesFragment, MY_ACTIVITIES_TAB).commit();
        } else {
            finish();
        }
    }

    @Override
    protected void setupActionBar() {
        super.setupActionBar();
        // The left action-bar button, given the profile icon, toggles the sliding menu; taps
        // before the menu is built do nothing.
        ImageView toggleDrawer = getLeftImageActionButton();
        toggleDrawer.setImageDrawable(getResources().getDrawable(R.drawable.ic_profile2x));
        toggleDrawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSlidingMenu != null) {
                    if (mSlidingMenu.isMenuShowing()) {
                        mSlidingMenu.showContent();
                    } else {
                        mSlidingMenu.showMenu();
                    }
                }
            }
        });
    }

    private void setupSlidingMenu() {
        mSlidingMenu = new SlidingMenu(this);
        mSlidingMenu.setMode(SlidingMenu.LEFT);
        mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        mSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        mSlidingMenu.setShadowDrawable(R.drawable.shadow);
        mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        // The menu behind the content moves at 0.35 of the slide distance, giving a parallax
        // effect.
        mSlidingMenu.setBehindScrollScale(0.35f);
        // SLIDING_WINDOW attaches the menu to the whole window, so the action bar slides together
        // with the content.
        mSlidingMenu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
        mSlidingMenu.setMenu(R.layout.menu);

        // Needs the menu layout set just above, because the sign button lives inside it.
        setupSignButton();

        ListView drawerItems = (ListView) mSlidingMenu.findViewById(android.R.id.list);

        String[] values;
        // The item set follows the sign-in state read in onCreate.
        if (userId.equals("")) {
            values= getResources().getStringArray(R.array.logged_out_menu_items);
        } else {
            values= getResources().getStringArray(R.array.logged_in_menu_items);
        }

        DrawerAdapter adapter = new DrawerAdapter(this, R.layout.list_item, values);
        drawerItems.setAdapter(adapter);
        drawerItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView tv = (TextView) view;
                // Items are matched by their displayed text against string resources, so their
                // order in the arrays does not matter, and text matching no branch does nothing.
                // Only the two fragment items close the menu before acting.
                if (tv.getText().equals(getResources().getString(R.string.get_started))) {
                    mSlidingMenu.showContent();
                    showWizardFragment();
                } else if (tv.getText().equals(getResources().getString(R.string.my_activities))) {
                    mSlidingMenu.showContent();
                    showMyActivitiesFragment();
                } else if (tv.getText().equals(getResources().getString(R.string.payment_methods))) {
                    Intent intent = new Intent(MainActivity.this, PaymentMethodActivity.class);
                    startActivity(intent);
                } else if (tv.getText().equals(getResources().getString(R.string.account_history)) ||
                        tv.getText().equals(getResources().getString(R.string.contact_us))) {
                    // These items have no action
                } else if (tv.getText().equals(getResources().getString(R.string.profile))) {
                    Intent intent = new Intent(MainActivity.this, ProfileActivity.class);
                    startActivity(intent);
                } else if (tv.getText().equals(getResources().getString(R.string.terms_policy))) {
                    Intent intent = new Intent(MainActivity.this, WebActivity.class);
                    startActivity(intent);
                } else if (tv.getText().equals(getResources().getString(R.string.sign_up))) {
                    Intent intent = new Intent(MainActivity.this, SignUpActivity.class);
                    // CLEAR_TOP removes any activities above an existing sign-up screen instead of
                    // stacking a new one on top.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else if (tv.getText().equals(getResources().getString(R.string.help))) {
                    Intent intent = new Intent(MainActivity.this, WebActivity.class);
                    intent.putExtra("external_url", "http://app.example/help");
                    startActivity(intent);
                }
            }
        });

    }

    private void setProfilePicture() {
        // Runs only for a signed-in user; the photo address is built from the stored GUID, not
        // from the user id.
        if (mSlidingMenu != null && (userId != null && !userId.isEmpty())) {
            ImageView userPic = (ImageView) mSlidingMenu.findViewById(R.id.navigation_drawer_user_photo);
            String urlMask = "http://api.app.example/profile_images/%1$s/resized.jpg";
            String url = String.format(urlMask, PAUtils.getGUID(MainActivity.this));
            // Disk and memory caching are both off, so the photo is downloaded again on each
            // resume and a newly uploaded one shows up. The profile placeholder covers loading, an
            // empty address and failure, and the displayer rounds the picture with a 100 dp corner
            // radius and a 2 dp margin, converted to pixels.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.ic_user_profile_photo)
                    .showImageForEmptyUri(R.drawable.ic_user_profile_photo)
                    .showImageOnFail(R.drawable.ic_user_profile_photo)
                    .cacheOnDisk(false)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .cacheInMemory(false)
                    .displayer(new RoundedBitmapDisplayer(PAUtils.convertDpToPixel(100f, MainActivity.this), PAUtils.convertDpToPixel(2f, MainActivity.this))).build();
            ImageLoader.getInstance().displayImage(url, userPic, options);
            // Re-reads the stored user, so names changed in another screen appear in the menu.
            userInfo = PAUtils.getCurrentUserInfo(MainActivity.this);
            updateUserNames();
        }
    }

    private void setupSignButton() {
        Button signButton = (Button) mSlidingMenu.findViewById(R.id.sign_button);

        // The label reflects userId as it was read in onCreate.
        if (userId.equals("")) {
            signButton.setText("Sign in");
        } else {
            signButton.setText("Sign out");
        }

        signButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored user info is cleared on both paths.
                PAUtils.clearUserInfo(MainActivity.this);

                // Signed-out users go to sign-in in a fresh task. Signed-in users have the stored
                // id blanked, so the next prepareUserInfo treats them as signed out, and are sent
                // to the start screen.
                if (userId.equals("")) {
                    Intent intent = new Intent(MainActivity.this, SignInActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    PAUtils.setSharePref(MainActivity.this, "user_id", "");
                    Intent intent = new Intent(MainActivity.this, StartActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public SlidingMenu getSlidingMenu() {
        return mSlidingMenu;
    }

    @Override
    public void updateData() {
        // Hands the update on to a list or map of facilities shown in the container.
        Fragment shown = getFragmentManager().findFragmentById(R.id.fragment_container);
        // Only the fragment currently in the container is notified; one that doesn't implement
        // UpdateObserver never receives the update.
        if (shown instanceof UpdateObserver) {
            ((UpdateObserver) shown).updateData();
        }
    }

    private void updateUserNames() {
        TextView menuFName = (TextView) mSlidingMenu.findViewById(R.id.menu_fname);
        TextView menuLName = (TextView) mSlidingMenu.findViewById(R.id.menu_lname);
        TextView menuUserName = (TextView) mSlidingMenu.findViewById(R.id.menu_username);

        if (userInfo != null) {
            // The trailing space separates the first and last names, which sit in separate views.
            // With no user info, all three views keep their old text.
            menuFName.setText(userInfo.getUserFname() + " ");
            menuLName.setText(userInfo.getUserLname());
            menuUserName.setText(userInfo.getUserUsername());
        }
    }
}
