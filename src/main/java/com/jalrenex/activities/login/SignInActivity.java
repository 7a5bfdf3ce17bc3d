/*
 * Signs a user in with email and password. A single onClick dispatches every button by view id:
 * the left action button closes the screen, the right one opens the tour, the sign-up and
 * forgot-password links open their screens, and the login button runs signIn. signIn checks the
 * input locally and then calls NetworkHelper.signIn. A reply whose first content item has no error
 * is passed to PAUtils.userLogined with its guid, id and activities flag. Unlike the Facebook
 * flow, this screen does not finish itself after a successful sign-in.
 */
package com.jalrenex.activities.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrenex.activities.ProgressBarActivity;
import com.jalrenex.activities.R;
import com.jalrenex.activities.networking.NetworkCallback;
import com.jalrenex.activities.networking.NetworkHelper;
import com.jalrenex.activities.slides.SlidesActivity;
import com.jalrenex.activities.utils.PAUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignInActivity extends ProgressBarActivity implements View.OnClickListener {
    
    private EditText mEmailEt;
    private EditText mPasswordEt;
    private Button mSignInButton;
    private TextView mSignUp;
    private TextView mForgotPass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_in_activity);
        mEmailEt = (EditText) findViewById(R.id.sign_in_email_et);
        mPasswordEt = (EditText) findViewById(R.id.sign_in_pass_et);
        mSignInButton = (Button) findViewById(R.id.login_button);
        mSignInButton.setOnClickListener(this);
        mSignUp = (TextView) findViewById(R.id.sign_up_button);
        mForgotPass = (TextView) findViewById(R.id.forgot_pass);
        mSignUp.setOnClickListener(this);
        mForgotPass.setOnClickListener(this);
    }
    
    /**
     * Both checks always run, and the password message overwrites the email message. For example,
     * email "ab" with password "abc" shows only "Wrong password".
     */
    private void signIn() {
        String email = mEmailEt.getText().toString();
        String pass = mPasswordEt.getText().toString();
        String message = null;
        if (email.length() < 3) {
            message = "Error, please check email";
        }
        // String.matches must match the whole text. The lookahead needs a digit, or a lowercase
        // letter followed later by an uppercase one, or one of the listed symbols. The negative
        // lookahead forbids any whitespace, and {6,50} repeats the explicit length bounds.
        // "abcde1" and "abcDef" pass, but "ABCdef" fails because no uppercase letter comes after a
        // lowercase one.
        if (pass.length() < 6 || pass.length() > 50 || !pass.matches("((?=.*\\d|.*[a-z].*[A-Z]|" +
        		".*[!@#%&*?<>~])(?!.*\\s).{6,50})")) {
            message = "Wrong password";
        }
        if (message != null) {
            showActionBarPopup(message, POPUP_TYPE_ERROR);
        } else {
            showProgressBar();
            NetworkHelper.signIn(this, email, pass, new NetworkCallback() {
                
                @Override
                public void successResponseReceived(JSONObject response) {
                    hideProgressBar();
                    JSONArray array = PAUtils.parseResponse(response);
                    // Unlike the Facebook flow, a null parse result does show the generic error.
                    if (array == null) {
                        showActionBarPopup(getString(R.string.something_wrong), POPUP_TYPE_ERROR);
                        return;
                    }
                    try {
                        JSONObject result = array.getJSONObject(0);
                        // A non-empty "error" string from the server is shown verbatim. Its
                        // absence counts as success.
                        String error = result.optString("error", "");
                        if (!error.equals("")) {
                            showActionBarPopup(error, POPUP_TYPE_ERROR);
                        } else {
                            PAUtils.userLogined(SignInActivity.this, result.optString("user_guid"), 
                                    result.optString("user_id"), 
                                    result.optString("has_activities"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                
                @Override
                public void errorResponseReceived() {
                    hideProgressBar();
                    // A failed request is reported as a connection problem, not as a server error.
                    showActionBarPopup(getString(R.string.check_connection), POPUP_TYPE_ERROR);
                }
            });
        }
    }
    
    @Override
    protected void setupActionBar() {
        super.setupActionBar();
        setTitle(getString(R.string.title_login));
        getLeftActionButton().setText(getString(R.string.cancel));
        getRightActionButton().setText(getString(R.string.tour));
        // Both action bar buttons route to onClick, which matches them by the ids
        // actionbar_action_left and actionbar_action_right.
        getLeftActionButton().setOnClickListener(this);
        getRightActionButton().setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_action_left:
                finish();
                break;
            case R.id.actionbar_action_right:
                Intent tourIntent = new Intent(this, SlidesActivity.class);
                startActivity(tourIntent);
                break;
            case R.id.sign_up_button:
                Intent intent = new Intent(this, SignUpActivity.class);
                startActivity(intent);
                break;
            case R.id.forgot_pass:
                Intent passIntent = new Intent(this, ForgotPassActivity.class);
                startActivity(passIntent);
                break;
            case R.id.login_button:
                signIn();
                break;
            // Clicks from views with any other id are ignored.
            default:
                break;
        }
    }
}
