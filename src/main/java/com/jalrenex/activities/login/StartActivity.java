/*
 * Entry screen of the app. onCreate sets the default Calligraphy font, initialises
 * CodeDescription, registers this screen as the Parse push callback and hides the action bar. On a
 * first start, marked by the "first_start" preference being "yes", it flips the flag to "no",
 * opens the slides and finishes. Otherwise it shows the start layout and wires its buttons only
 * when Google Play Services are available, with an error dialog whose result comes back through
 * onActivityResult. A stored current user is logged in straight away. Each button goes through
 * onClick to a private startActivity overload that launches the target only when
 * NetworkHelper.checkConnection passes.
 */
package com.jalrenex.activities.login;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.jalrenex.activities.R;
import com.jalrenex.activities.discover.MainActivity;
import com.jalrenex.activities.models.UserModel;
import com.jalrenex.activities.networking.NetworkHelper;
import com.jalrenex.activities.slides.SlidesActivity;
import com.jalrenex.activities.utils.CodeDescription;
import com.jalrenex.activities.utils.PAUtils;
import com.parse.PushService;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class StartActivity extends Activity implements View.OnClickListener {

    /**
     * Identifies the result of the Play Services error dialog in onActivityResult.
     */
    private static final int REQUEST_CODE_RECOVER_PLAY_SERVICES = 2014;
    private View mSignIn;
    private Button mSignUp;
    private Button mSignUpFacebook;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped so that Calligraphy can apply the configured font path to
        // inflated views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder().setDefaultFontPath("fonts/Avenir.ttc")
                .setFontAttrId(R.attr.fontPath).build());
        CodeDescription.init(this);
        PushService.setDefaultPushCallback(this, StartActivity.class);
        hideActionBar();
        // Only the exact value "yes" opens the slides. The flag is set to "no" first, so later
        // starts skip this branch.
        if (PAUtils.getStringFromSP(this, "first_start").equals("yes")) {
            PAUtils.setSharePref(this, "first_start", "no");
            Intent intent = new Intent(this, SlidesActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP brings an existing SlidesActivity to the front and clears
            // the activities above it in the task.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return;
        }
        setContentView(R.layout.enter_app_activity);
        // When Play Services are unavailable the buttons get no listeners; they are wired in
        // onCreate, which runs again once the user has resolved the error.
        if (checkPlayServices()) {
            Button skip = (Button) findViewById(R.id.later_button);
            skip.setOnClickListener(this);
            mSignIn = findViewById(R.id.sign_button);
            mSignUp = (Button) findViewById(R.id.sign_up_button);
            mSignUpFacebook = (Button) findViewById(R.id.sign_up_facebook_button);
            mSignIn.setOnClickListener(this);
            mSignUp.setOnClickListener(this);
            mSignUpFacebook.setOnClickListener(this);
        }
        // This runs whether or not the Play Services check passed, so a stored user is logged in
        // even when the buttons are unwired.
        if (PAUtils.getCurrentUserInfo(this) != null) {
            UserModel model = PAUtils.getCurrentUserInfo(this);
            PAUtils.userLogined(this, model.getUserGuid(), model.getUserId());
        }
    }

    private boolean checkPlayServices() {
        // A recoverable error opens the Play Services dialog, while any other error shows a toast
        // and closes the screen. Both paths return false.
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (status != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(status)) {
                showErrorDialog(status);
            } else {
                Toast.makeText(this, "This device is not supported.", Toast.LENGTH_LONG).show();
                finish();
            }
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case REQUEST_CODE_RECOVER_PLAY_SERVICES:
            // A cancel closes the screen; any other result starts the screen again, which checks
            // Play Services again and wires the buttons.
            if (resultCode == RESULT_CANCELED) {
                Toast.makeText(this, "Google Play Services must be installed.", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                recreate();
            }
            return;
        default:
            super.onActivityResult(requestCode, resultCode, data);
            break;
        }
    }

    void showErrorDialog(int code) {
        // The dialog's outcome is delivered to onActivityResult under
        // REQUEST_CODE_RECOVER_PLAY_SERVICES.
        GooglePlayServicesUtil.getErrorDialog(code, this, REQUEST_CODE_RECOVER_PLAY_SERVICES).show();
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void onClick(View v) {
        // Views with an unknown id leave this null, so nothing is started.
        Class activityClass = null;
        switch (v.getId()) {
        case R.id.sign_up_button:
            activityClass = SignUpActivity.class;
            break;
        case R.id.sign_up_facebook_button:
            activityClass = FacebookLogInActivity.class;
            break;
        case R.id.sign_button:
            activityClass = SignInActivity.class;
            break;
        case R.id.later_button:
            activityClass = MainActivity.class;
            break;

        default:
            break;
        }
        if (activityClass != null) {
            startActivity(activityClass);
        }
    }

    @SuppressWarnings("rawtypes")
    private void startActivity(Class activity) {
        if (NetworkHelper.checkConnection(this)) {
            Intent intent = new Intent(this, activity);
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private void hideActionBar() {
        // Below Jelly Bean only the window fullscreen flag is set. From Jelly Bean on, the status
        // bar is hidden through the system UI flag and the ActionBar is hidden as well.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
            ActionBar actionBar = getActionBar();
            actionBar.hide();
        }

    }
}
