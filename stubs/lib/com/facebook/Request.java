/*
 * Stand-in for Facebook SDK 3's com.facebook.Request (the sign-in service can't be had here): the
 * "me" request, answered with the user set up on the stand-in Session.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private final Session mSession;
    private final GraphUserCallback mCallback;

    private Request(Session session, GraphUserCallback callback) {
        mSession = session;
        mCallback = callback;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request(session, callback);
    }

    /**
     * Answers on the main thread with the set-up user, or with null when the session is not open.
     */
    public void executeAsync() {
        // Makes no network call and answers from the user given to Session.setUser; it returns
        // nothing, where the SDK's executeAsync returns a RequestAsyncTask.
        final GraphUser user = mSession != null && mSession.isOpened() ? Session.getUser() : null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mCallback.onCompleted(user, new Response());
            }
        });
    }
}
