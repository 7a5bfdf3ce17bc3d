/*
 * Test plumbing around a local BackendServer and the app's NetworkHelper calls. backend() starts
 * the server once and points the backend.url system property at it, and await polls a condition
 * while idling the Robolectric main looper, where Volley delivers its replies. reply makes any
 * NetworkHelper call blocking by handing it a callback that records the result. The builders
 * (addCard, signUp, user, signIn, event, activity, facility) chain such calls and write the same
 * shared preferences the app's own screens write. settle and offline wait out requests the app
 * queues on its own, and swipe drives a list with synthetic touches.
 */
package com.jalrenex.activities;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import com.android.volley.RequestQueue;
import com.google.gson.Gson;
import com.jalrenex.activities.models.ActivityModel;
import com.jalrenex.activities.models.FacilityModel;
import com.jalrenex.activities.models.StripeCardModel;
import com.jalrenex.activities.models.UserModel;
import com.jalrenex.activities.networking.NetworkCallback;
import com.jalrenex.activities.networking.NetworkHelper;
import com.jalrenex.activities.networking.VolleySingleton;
import com.jalrenex.activities.utils.PAUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import backend.BackendServer;

/**
 * The tests' one shared helper: starts the backend replacement and points the app at it, and,
 * since Volley's replies arrive on the main looper, idles it until what a test waits for has
 * happened.
 */
public final class Network {

    /**
     * Started lazily on first use and never stopped here; every test class in the same sandbox
     * shares it.
     */
    private static BackendServer sBackend;

    /** Call from @BeforeClass, before PAApplication runs. */
    public static synchronized BackendServer backend() {
        if (sBackend == null) {
            // With port 0 the server takes a free port, and url() carries the port it chose.
            sBackend = BackendServer.start(0);
        }
        // Each Robolectric sandbox (e.g. another graphics mode) loads this class with a server of its
        // own, while the property is the JVM's: point it back at this sandbox's server.
        System.setProperty("backend.url", sBackend.url());
        return sBackend;
    }

    private Network() {
    }

    public static void await(Callable<Boolean> done) throws Exception {
        // The deadline is ten seconds from the first check; the condition is tested before any
        // idling, so a condition that already holds returns at once.
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no reply from the network in 10 s");
            }
            // The sleep gives Volley's network threads time to work, and idling then runs the
            // replies they posted to the main looper, where the callbacks fire.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Hands a NetworkHelper call its callback and waits for the reply (null when the request failed). */
    public static JSONObject reply(Consumer<NetworkCallback> request) throws Exception {
        // One-element arrays let the anonymous callback write results, since it can only capture
        // effectively final locals.
        final JSONObject[] reply = new JSONObject[1];
        final boolean[] done = new boolean[1];
        request.accept(new NetworkCallback() {
            @Override
            public void successResponseReceived(JSONObject response) {
                reply[0] = response;
                done[0] = true;
            }

            @Override
            public void errorResponseReceived() {
                // A failed request sets done but leaves reply[0] null, which is what reply then
                // returns.
                done[0] = true;
            }
        });
        await(() -> done[0]);
        return reply[0];
    }

    /** Stores a card with this number for the app's user, sent as AddCardActivity sends it. */
    public static JSONObject addCard(Context context, String number) throws Exception {
        StripeCardModel card = new StripeCardModel();
        card.setCardNumber(number);
        card.setExpMonth("12");
        card.setExpYear("2099");
        card.setCvc("123");
        return reply(cb -> NetworkHelper.setupPaymentCard(context, card, cb));
    }

    /** Signs a new user up with NetworkHelper.signUp and keeps them as PAUtils.userLogined does; returns the user_id. */
    public static String signUp(Context context, String username) throws Exception {
        // Sign-up uses the device guid the app fetches at start, so the method waits for that guid
        // first.
        await(() -> !PAUtils.getGUID(context).isEmpty());
        JSONObject user = PAUtils.parseResponse(reply(cb -> NetworkHelper.signUp(context, "Ann", "Lee", username,
                username + "@mail.example", "secret1", false, cb))).getJSONObject(0);
        // Written under the preference keys the app reads, so later NetworkHelper calls act as
        // this user.
        PAUtils.setSharePref(context, "user_guid", user.getString("user_guid"));
        PAUtils.setSharePref(context, "user_id", user.getString("user_id"));
        PAUtils.setSharePref(context, "has_activities", "0");
        return user.getString("user_id");
    }

    /** Runs what is posted to the main looper, then waits until every request queued by the app has had its reply. */
    public static void settle(Context context) throws Exception {
        // Reads Volley's private set of in-flight requests by reflection, so this depends on
        // Volley keeping that field name.
        Field field = RequestQueue.class.getDeclaredField("mCurrentRequests");
        field.setAccessible(true);
        Set<?> current = (Set<?>) field.get(VolleySingleton.getInstance(context).getRequestQueue());
        // Idling first lets requests posted to the main looper reach the queue before the set is
        // checked for emptiness.
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> {
            // Volley's threads change this set while requests finish, so it is read under the
            // set's own lock.
            synchronized (current) {
                return current.isEmpty();
            }
        });
    }

    /** Takes this step, then lets the app's requests run, with the backend out of reach. */
    public static void offline(Context context, Runnable step) throws Exception {
        // Points the app at an address where no backend answers, so every request made in the step
        // fails.
        System.setProperty("backend.url", "http://127.0.0.1:1");
        try {
            step.run();
            settle(context);
        } finally {
            // Calling backend() puts the live server's URL back in the property even if the step
            // throws.
            backend();
        }
    }

    /** A further user with these names on this device: a fresh guid, NetworkHelper.signUp, then signIn. */
    public static UserModel user(Context context, String first, String last) throws Exception {
        // Fetches a fresh guid from the backend before signing up; the reply itself is not used
        // here.
        reply(cb -> NetworkHelper.receiveUserGUID(context, cb));
        UserModel user = new UserModel();
        user.setUserFname(first);
        user.setUserLname(last);
        // Appending System.nanoTime in base 36 keeps usernames distinct across calls within one
        // run, for example bob followed by a few lowercase letters and digits.
        user.setUserUsername(first.toLowerCase(Locale.US) + Long.toString(System.nanoTime(), 36));
        user.setUserEmail(user.getUserUsername() + "@mail.example");
        user.setUserPasscode("secret1");
        // getJSONObject(0) throws when the reply holds no row, so a failed sign-up stops the test
        // here.
        PAUtils.parseResponse(reply(cb -> NetworkHelper.signUp(context, first, last, user.getUserUsername(),
                user.getUserEmail(), user.getUserPasscode(), false, cb))).getJSONObject(0);
        signIn(context, user);
        return user;
    }

    /** Signs the user in with NetworkHelper.signIn, kept as userLogined and MainActivity's profile step keep it. */
    public static void signIn(Context context, UserModel user) throws Exception {
        // The ids come from the backend's row and go both into the model and into preferences.
        JSONObject row = PAUtils.parseResponse(reply(cb -> NetworkHelper.signIn(context, user.getUserEmail(),
                user.getUserPasscode(), cb))).getJSONObject(0);
        user.setUserGuid(row.getString("user_guid"));
        user.setUserId(row.getString("user_id"));
        PAUtils.setSharePref(context, "user_guid", user.getUserGuid());
        PAUtils.setSharePref(context, "user_id", user.getUserId());
        // Stores the whole model as the current user info, which event() later reads back through
        // getCurrentUserInfo.
        PAUtils.setUserInfo(context, user);
    }

    /** The signed-in user's event tomorrow at place (a seed facility's yelp id, else a new place's name), made with
     *  NetworkHelper.addNewActivity as AddActivityActivity makes it, as getActivityByEventId gives it back. */
    public static ActivityModel event(Context context, String what, String place) throws Exception {
        ActivityModel event = new ActivityModel();
        event.setEventWhat(what);
        // The same string serves as both yelp id and business name, so a single argument covers
        // both a seed facility and a new place.
        event.setFacilityYelpId(place);
        event.setFacilityBusinessName(place);
        // Unix seconds: now plus 86400, ending an hour later; for example, now 1000 gives a begin
        // of 87400 and an end of 91000.
        long begin = System.currentTimeMillis() / 1000 + 24 * 3600;
        event.setMatchupUnixBeginDate(String.valueOf(begin));
        event.setMatchupUnixEndDate(String.valueOf(begin + 3600));
        event.setMatchupUnixHasTime("1");
        // The first row of the reply carries the new event_id, and the event is then fetched back
        // so the caller gets the server's form of it.
        String id = PAUtils.parseResponse(reply(cb -> NetworkHelper.addNewActivity(context, null, event,
                PAUtils.getCurrentUserInfo(context), cb))).getJSONObject(0).getString("event_id");
        return activity(context, id);
    }

    /** The event as NetworkHelper.getActivityByEventId gives it back. */
    public static ActivityModel activity(Context context, String eventId) throws Exception {
        JSONArray rows = PAUtils.parseResponse(reply(cb -> NetworkHelper.getActivityByEventId(context, eventId, cb)));
        // Only the first row is used.
        return new Gson().fromJson(rows.getJSONObject(0).toString(), ActivityModel.class);
    }

    /** The first facility the search (NetworkHelper.getUserActivities, anywhere) finds for term, as a list hands it on. */
    public static FacilityModel facility(Context context, String term) throws Exception {
        // This reply is read raw, with its rows under response.content, rather than through
        // parseResponse.
        JSONArray found = reply(cb -> NetworkHelper.getUserActivities(context, "location=", term, 0, 10, cb))
                .getJSONObject("response").getJSONArray("content");
        return new Gson().fromJson(found.getJSONObject(0).toString(), FacilityModel.class);
    }

    /** Swipes the list's row at this position to the left, as a finger would, and lets it slide. */
    public static void swipe(ListView list, int position) {
        // getChildAt indexes only the visible rows, so the adapter position is shifted by the
        // first visible one; the row must be on screen.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The touches go from 90% to 10% of the width, right to left, in two moves 50 ms apart; on
        // a 1000-pixel list that is 900, 600 and 100.
        float[] xs = {list.getWidth() * 0.9f, list.getWidth() * 0.6f, list.getWidth() * 0.1f};
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xs[0], y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, xs[1], y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, xs[2], y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, xs[2], y, 0));
        // A second of looper time lets the slide that the swipe started run to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
