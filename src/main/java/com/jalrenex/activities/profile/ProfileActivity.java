/*
 * Edit-profile screen on the shared sign-up form. onCreate sets update mode, lets the base build
 * the form, then replaces the base's empty model with the stored user and fills the fields.
 * Checking and saving come from the base class. checkUserName short-circuits for the unchanged
 * name and calls loadInfoToServer directly if a save was waiting on the check. setUserInfo runs
 * the base version and then sets the passcode from the password field.
 */
package com.jalrenex.activities.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.jalrenex.activities.BaseProfileActivity;
import com.jalrenex.activities.R;
import com.jalrenex.activities.models.UserModel;
import com.jalrenex.activities.utils.PAUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * Profile form in update mode (IS_UPDATE true), filled from the stored user. The user's own
 * username counts as available, and the password field starts with the stored passcode.
 */
public class ProfileActivity extends BaseProfileActivity {

    /**
     * Only initViews assigns it, and onCreate writes to it after super.onCreate, so initViews must
     * have run by then.
     */
    private EditText mPasswordEt;
    /**
     * The username the user has now; checking it against the server would report it as taken.
     */
    private String mCurrentUserName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout and IS_UPDATE are set before super.onCreate, as in SignUpActivity.
        setContentView(R.layout.sign_up_fragment);
        IS_UPDATE = true;
        super.onCreate(savedInstanceState);

        // super.onCreate left an empty model; the stored one keeps the ids and the passcode.
        UserModel user = PAUtils.getCurrentUserInfo(this);
        // With no stored user the form stays empty, mCurrentUserName stays null, and every
        // username goes to the server check.
        if (user != null) {
            mUserInfo = user;
            mCurrentUserName = user.getUserUsername();
            mFirstNameEt.setText(user.getUserFname());
            mLastNameEt.setText(user.getUserLname());
            mUserNameEt.setText(user.getUserUsername());
            mEmailEt.setText(user.getUserEmail());
            mPasswordEt.setText(user.getUserPasscode());
            // The loaded name counts as verified, so saving without touching it does not wait for
            // a check.
            isUserNameVerified = true;
        }
        showProfilePhoto();
    }

    @Override
    protected void initViews() {
        super.initViews();
        mPasswordEt = (EditText) findViewById(R.id.password_et);
        // Sign-up only: the show-password switch and the terms line.
        findViewById(R.id.show_pass).setVisibility(View.GONE);
        findViewById(R.id.tv_for_terms).setVisibility(View.GONE);
    }

    /**
     * The photo the server keeps for this device's GUID, as the menu shows it.
     */
    private void showProfilePhoto() {
        // The image is chosen by the device GUID, not by any field of the user model.
        String url = String.format("http://api.app.example/profile_images/%1$s/resized.jpg", PAUtils.getGUID(this));
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_profile_blank_121)
                .showImageForEmptyUri(R.drawable.ic_profile_blank_121).showImageOnFail(R.drawable.ic_profile_blank_121)
                .cacheInMemory(false).cacheOnDisk(false)
                .displayer(new RoundedBitmapDisplayer(PAUtils.convertDpToPixel(100, this), PAUtils.convertDpToPixel(2, this)))
                .build();
        ImageLoader.getInstance().displayImage(url, mProfileImageView, options);
    }

    /**
     * The user's own username needs no server check. A save waiting on the check goes on at once.
     */
    @Override
    protected void checkUserName() {
        // Exact text match: a change of case or an added space makes it a different name, which
        // goes to the server check.
        if (mCurrentUserName != null && mUserNameEt.getText().toString().equals(mCurrentUserName)) {
            isUserNameVerified = true;
            // These flags leave the state as a finished, current, successful check would.
            isVerificationInProgress = false;
            isVerificationRelevant = true;
            userCheckIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_check_36));
            if (needToSave) {
                needToSave = false;
                loadInfoToServer();
            }
            return;
        }
        super.checkUserName();
    }

    @Override
    protected void setUserInfo() {
        super.setUserInfo();
        // Runs after super.setUserInfo, so this value replaces any passcode the base set.
        mUserInfo.setUserPasscode(mPasswordEt.getText().toString());
    }

    @Override
    protected void setupActionBar() {
        super.setupActionBar();
        setTitle(getString(R.string.profile));
    }
}
