/*
 * Stand-in for Facebook SDK 3's com.facebook.Session (the sign-in service can't be had here). No
 * session opens unless a user was set up with setUser by a test's or the start's own call.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    private static Session sActiveSession;
    private static GraphUser sUser;

    private SessionState mState;

    private Session(SessionState state) {
        mState = state;
    }

    /**
     * The stand-in's setup call: the user a login signs in as from now on; null means no
     * Facebook account, so logins fail.
     */
    public static void setUser(GraphUser user) {
        sUser = user;
    }

    static GraphUser getUser() {
        return sUser;
    }

    public static Session getActiveSession() {
        return sActiveSession;
    }

    /**
     * Makes a new active session, opened when a user is set up and failed otherwise. The callback
     * hears the outcome on the main thread, after this returns, as it does after the real login
     * screen.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI,
            final StatusCallback callback) {
        // allowLoginUI is ignored, and no login screen is ever shown; the SDK shows its login
        // screen only when allowLoginUI is true.
        final Session session = new Session(sUser != null ? SessionState.OPENED
                : SessionState.CLOSED_LOGIN_FAILED);
        sActiveSession = session;
        final Exception exception = session.isOpened() ? null
                : new Exception("No Facebook account is signed in on this device");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.call(session, session.mState, exception);
            }
        });
        return session;
    }

    public boolean isOpened() {
        return mState.isOpened();
    }

    public boolean isClosed() {
        return mState.isClosed();
    }

    /**
     * The stand-in starts no login screen, so there is never a result for it to take.
     */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** Closes the session; it stops being the active one. */
    public void closeAndClearTokenInformation() {
        // No status callback hears of the close, whereas the SDK calls a session's callbacks on
        // each state change.
        mState = SessionState.CLOSED;
        if (sActiveSession == this) {
            sActiveSession = null;
        }
    }
}
