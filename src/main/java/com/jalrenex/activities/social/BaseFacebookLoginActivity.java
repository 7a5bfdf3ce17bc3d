/*
 * Facebook sign-in base using the SDK's Session. onCreate opens the active session with the login
 * UI allowed. The SDK's login screen answers through onActivityResult into the session, and once
 * the session is open, statusCallback requests the current user. userCallback hides the progress
 * and passes the user to the subclass's userLogined, or shows an error.
 */
package com.jalrenex.activities.social;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.jalrenex.activities.ProgressBarActivity;
import com.jalrenex.activities.R;

/**
 * Signs in with Facebook as the screen opens and hands the Facebook user to userLogined. A failed
 * login shows a popup and leaves the screen open, to be left with Cancel.
 */
public abstract class BaseFacebookLoginActivity extends ProgressBarActivity {

    /**
     * Full-screen progress overlay, hidden at first; subclasses show it while they sign the user
     * in.
     */
    protected View mProgressBarRl;
    /**
     * The session may report itself opened more than once; the user is asked for only once.
     */
    private boolean mUserRequested = false;

    abstract protected void userLogined(GraphUser user);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.facebook_login_activity);
        mProgressBarRl = findViewById(R.id.progress_bar_rl);
        // The progress shows until the status callback reports an error or the user request
        // completes.
        showProgressBar();
        // true lets the SDK show its login UI when it needs one; statusCallback reports each
        // change of the session's state.
        Session.openActiveSession(this, true, statusCallback);
    }

    @Override
    protected void setupActionBar() {
        super.setupActionBar();
        setTitle(getString(R.string.facebook));
        TextView cancel = getLeftActionButton();
        cancel.setText(getString(R.string.cancel));
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The Facebook login screen answers here; the session takes its result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Session session = Session.getActiveSession();
        if (session != null) {
            // Without this forwarding the session never gets the login result, and statusCallback
            // never sees it opened.
            session.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    private Session.StatusCallback statusCallback = new Session.StatusCallback() {

        @Override
        public void call(Session session, SessionState state, Exception exception) {
            // An opened session wins over any exception passed on the same call.
            if (session.isOpened()) {
                if (!mUserRequested) {
                    mUserRequested = true;
                    // The user is fetched asynchronously, and the answer comes to userCallback.
                    Request.newMeRequest(session, userCallback).executeAsync();
                }
            } else if (exception != null) {
                hideProgressBar();
                String message = exception.getMessage();
                // Falls back to the generic text when the exception has no message.
                showActionBarPopup(message != null ? message : getString(R.string.something_wrong), POPUP_TYPE_ERROR);
            }
        }
    };

    private Request.GraphUserCallback userCallback = new Request.GraphUserCallback() {

        @Override
        public void onCompleted(GraphUser user, Response response) {
            hideProgressBar();
            // A null user shows the generic error. mUserRequested stays true, so a later opened
            // state does not ask again.
            if (user != null) {
                userLogined(user);
            } else {
                showActionBarPopup(getString(R.string.something_wrong), POPUP_TYPE_ERROR);
            }
        }
    };
}
