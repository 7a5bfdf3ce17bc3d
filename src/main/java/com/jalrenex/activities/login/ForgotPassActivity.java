/*
 * Sends a password reset request for a username or email. The send button rejects an empty field
 * and otherwise shows progress and calls NetworkHelper.sendForgotPass with passwordCallback. The
 * callback reads response.content[0].user_found_email_sent: "0" or an empty value reports that no
 * account was found. Any other value shows an information popup and closes the screen 400 ms later
 * through mHandler. The left action bar button cancels and closes the screen.
 */
package com.jalrenex.activities.login;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrenex.activities.ProgressBarActivity;
import com.jalrenex.activities.R;
import com.jalrenex.activities.networking.NetworkCallback;
import com.jalrenex.activities.networking.NetworkHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPassActivity extends ProgressBarActivity {
    
    /**
     * Created as the activity is constructed, so the delayed finish posted through it runs on the
     * looper of the constructing thread.
     */
    private Handler mHandler = new Handler();
    private EditText mInfoEt;
    private Button mSendButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_pass_activity);
        mInfoEt = (EditText) findViewById(R.id.username_et);
        mSendButton = (Button) findViewById(R.id.send_forgot_pass_button);
        mSendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String username = mInfoEt.getText().toString();
                // Only a completely empty field is rejected; text made only of spaces is still
                // sent.
                if (username.equals("")) {
                    showActionBarPopup("Please, enter username or email.", POPUP_TYPE_ERROR);
                } else {
                    showProgressBar();
                    NetworkHelper.sendForgotPass(ForgotPassActivity.this, username, passwordCallback);
                }
            }
        });
    }
    
    NetworkCallback passwordCallback = new NetworkCallback() {

        @Override
        public void successResponseReceived(JSONObject content) {
            hideProgressBar();
            // A null reply hides the progress bar but shows no message.
            if (content != null) {
                try {
                    JSONObject response = content.getJSONObject("response");
                    JSONArray array = response.getJSONArray("content");
                    JSONObject dataObj = array.getJSONObject(0);
                    String result = dataObj.getString("user_found_email_sent");
                    // For example, "0" shows could_find_email, while "1" shows pass_request_sent
                    // and schedules the close.
                    if (result.equals("0") || result.isEmpty()) {
                        showActionBarPopup(getString(R.string.could_find_email), POPUP_TYPE_ERROR);
                    } else {
                        showActionBarPopup(getString(R.string.pass_request_sent), POPUP_TYPE_INFORMATION);
                        finishDelayed();
                    }
                } catch (JSONException e) {
                    // A missing response, content, first element or user_found_email_sent key each
                    // throws here, giving the generic error popup.
                    showActionBarPopup(getString(R.string.something_went_wrong), POPUP_TYPE_ERROR);
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void errorResponseReceived() {
            hideProgressBar();
            showActionBarPopup(getString(R.string.something_wrong), POPUP_TYPE_ERROR);
        }
    }; 
    
    private void finishDelayed() {
        // The screen closes 400 ms after the information popup is shown rather than at once.
        mHandler.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                finish();
            }
        }, 400);
    }
    
    @Override
    protected void setupActionBar() {
        super.setupActionBar();
        TextView cancel = getLeftActionButton();
        setTitle(getString(R.string.forgot_password_title));
        cancel.setText(getString(R.string.cancel));
        cancel.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
