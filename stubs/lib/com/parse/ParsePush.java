/*
 * Stand-in for the Parse SDK's com.parse.ParsePush (its push server can't be had here): a send is
 * recorded in SENT, which tests read, and reported as done.
 */
package com.parse;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class ParsePush {

    /** One push as sent: whom it went to and what it carried. */
    public static final class Sent {
        /** The query's whereContainedIn constraints, by key. */
        public final Map<String, Collection<?>> containedIn;
        public final JSONObject data;

        Sent(Map<String, Collection<?>> containedIn, JSONObject data) {
            this.containedIn = containedIn;
            this.data = data;
        }
    }

    /** Every push sent so far, oldest first. */
    public static final List<Sent> SENT = new ArrayList<>();

    private ParseQuery<ParseInstallation> mQuery;
    private JSONObject mData;

    public void setQuery(ParseQuery<ParseInstallation> query) {
        mQuery = query;
    }

    public void setData(JSONObject data) {
        mData = data;
    }

    /**
     * Records the send, then reports success on the main thread.
     */
    public void sendInBackground(final SendCallback callback) {
        // The push reaches no device: the send is only appended to SENT, which nothing in this
        // class ever clears.
        SENT.add(new Sent(mQuery.getContainedIn(), mData));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.done(null);
            }
        });
    }
}
