/*
 * Runs the Facebook step of sign-in: once the base class reports a logged-in Facebook user through
 * userLogined, this screen shows the progress overlay and asks the server for a user GUID. When
 * that request succeeds, guidCallback sends the user held in mUser to
 * NetworkHelper.signUpViaFacebook. On a clean sign-up reply the returned guid, id and activities
 * flag go to PAUtils.userLogined and the screen finishes. Server errors are shown as action bar
 * popups, and the overlay is hidden on every path that ends the flow.
 */
package com.jalrenex.activities.login;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;

import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.jalrenex.activities.R;
import com.jalrenex.activities.networking.NetworkCallback;
import com.jalrenex.activities.networking.NetworkHelper;
import com.jalrenex.activities.social.BaseFacebookLoginActivity;
import com.jalrenex.activities.utils.AppusLog;
import com.jalrenex.activities.utils.PAUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLogInActivity extends BaseFacebookLoginActivity {
    
    /**
     * Holds the Facebook user between userLogined and the GUID reply, because guidCallback
     * receives no user of its own and reads this field.
     */
    private GraphUser mUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Drop any leftover Facebook session on a fresh start
        if (savedInstanceState == null) {
            facebookLogout();
        }
        super.onCreate(savedInstanceState);
    }
    
    // Logs the key hash of the app signature
    private void generateHashKey() {
        try {
            // Each signing certificate of the named package is digested and logged in Base64. If
            // the package or the digest algorithm is missing, the exception is swallowed and
            // nothing is logged.
            PackageInfo info = getPackageManager().getPackageInfo("com.appus.peopleactivities", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                AppusLog.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
        } catch (NoSuchAlgorithmException e) {}
    }
    
    /**
     * Only an open session is closed and has its token cleared. A null or already closed session
     * is left untouched.
     */
    private void facebookLogout() {
        Session session = Session.getActiveSession();
        if (session != null && !session.isClosed()) {
            session.closeAndClearTokenInformation();
        }
    }

    @Override
    protected void userLogined(GraphUser user) {
        // The overlay stays visible across both requests and is hidden only by the sign-up
        // callbacks or by guidCallback's error branch.
        mProgressBarRl.setVisibility(View.VISIBLE);
        NetworkHelper.receiveUserGUID(this, guidCallback);
        mUser = user;
    }
    
    private void signUpViaFacebook(final GraphUser user) {
        NetworkCallback signUpCallback = new NetworkCallback() {

            @Override
            public void successResponseReceived(JSONObject response) {
                mProgressBarRl.setVisibility(View.GONE);
                // A null parse result only hides the overlay and shows no popup.
                JSONArray content = PAUtils.parseResponse(response);
                if (content != null) {
                    try {
                        JSONObject result = content.getJSONObject(0);
                        // Only the first content element is read. A missing or empty "error" value
                        // means success, and any other text is shown to the user as is.
                        String error = result.optString("error", "");
                        if (!error.equals("")) {
                            showActionBarPopup(error, POPUP_TYPE_ERROR);
                        } else {
                            PAUtils.userLogined(FacebookLogInActivity.this, result.optString("user_guid"), 
                                    result.optString("user_id"), result.optString("has_activities"));
                            finish();
                        }
                    } catch (JSONException e) {
                        // Both a JSON failure and a NullPointerException are printed, and the user
                        // sees no popup.
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void errorResponseReceived() {
                mProgressBarRl.setVisibility(View.GONE);
                showActionBarPopup(getString(R.string.something_wrong), POPUP_TYPE_ERROR);
            }
        };
        
        NetworkHelper.signUpViaFacebook(this, user, signUpCallback);
    }
    
    /**
     * A successful reply's payload is ignored and the flow moves straight on to sign-up. A failed
     * reply ends the flow with the cant_access_service message.
     */
    NetworkCallback guidCallback = new NetworkCallback() {

        @Override
        public void successResponseReceived(JSONObject content) {
            signUpViaFacebook(mUser);                
        }

        @Override
        public void errorResponseReceived() {
            mProgressBarRl.setVisibility(View.GONE);
            showActionBarPopup(getString(R.string.cant_access_service), POPUP_TYPE_ERROR);            
        }
    };
}
