/*
 * Checks the Facebook log-in screen against the test backend by building it three times in a fixed
 * order. With no Facebook user in Session, it shows a refusal and stays open. With a user but the
 * network offline, it shows the service error and hides the progress overlay. With the user and
 * the backend reachable, it finishes into MainActivity and leaves a users row whose id and guid
 * match the stored preferences. Session's user is static and outlives a test, so it is cleared
 * after each one.
 */
package com.jalrenex.activities.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.jalrenex.activities.Network;
import com.jalrenex.activities.R;
import com.jalrenex.activities.discover.MainActivity;
import com.jalrenex.activities.utils.PAUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FacebookLogInActivityTest {

    @BeforeClass
    public static void backend() {
        // Called before any test, so whatever Network.backend sets up exists before the first
        // activity is built; the tests later read its tables through rows.
        Network.backend();
    }

    @After
    public void noFacebookUser() {
        // Clears the static Facebook user so that a later build of this screen starts with no
        // account signed in, which the first step here relies on.
        Session.setUser(null);
    }

    @Test
    public void withoutAFacebookAccountTheFailureIsShownThenAFacebookUserIsRegisteredAndSignedIn() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // Waits for the app to hold its guid first, since the final assertion compares the stored
        // guid with the backend row.
        Network.await(() -> !PAUtils.getGUID(app).isEmpty());

        final FacebookLogInActivity refused = Robolectric.buildActivity(FacebookLogInActivity.class).setup().get();
        final TextView popup = refused.getActionBar().getCustomView().findViewById(R.id.action_bar_popup_text);
        // The refusal appears asynchronously, so the test waits for any popup text before checking
        // its wording.
        Network.await(() -> popup.getText().length() > 0);
        assertEquals("No Facebook account is signed in on this device", popup.getText().toString());
        assertFalse(refused.isFinishing());

        // asMap answers with this map; the users row later shows its email as user_email and the
        // hometown's name as user_local.
        final Map<String, Object> profile = new HashMap<>();
        profile.put("email", "dana.facebook@mail.example");
        profile.put("hometown", new JSONObject().put("name", "Springfield"));
        Session.setUser(new GraphUser() {
            public String getId() { return "10042"; }
            public String getName() { return "Dana Fox"; }
            public String getFirstName() { return "Dana"; }
            public String getLastName() { return "Fox"; }
            public String getBirthday() { return "04/12/1990"; }
            public Map<String, Object> asMap() { return profile; }
        });

        // With the backend out of reach the failure is shown, and the progress overlay goes away.
        ActivityController<FacebookLogInActivity> unreached = Robolectric.buildActivity(FacebookLogInActivity.class);
        // The whole setup runs inside the offline call; the popup and overlay are read right after
        // it, with no wait.
        Network.offline(app, unreached::setup);
        TextView offline = unreached.get().getActionBar().getCustomView().findViewById(R.id.action_bar_popup_text);
        assertEquals(app.getString(R.string.cant_access_service), offline.getText().toString());
        assertEquals(View.GONE, unreached.get().findViewById(R.id.progress_bar_rl).getVisibility());

        final FacebookLogInActivity screen = Robolectric.buildActivity(FacebookLogInActivity.class).setup().get();
        Network.await(screen::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        Map<String, String> user = null;
        // Keeps the last users row with Facebook id 10042; if none matches, user stays null and
        // the next line fails with a NullPointerException instead of an assertion message.
        for (Map<String, String> row : Network.backend().rows("users")) {
            if ("10042".equals(row.get("user_facebook_id"))) {
                user = row;
            }
        }
        assertEquals("dana.facebook@mail.example", user.get("user_email"));
        assertEquals("Springfield", user.get("user_local"));
        assertEquals(user.get("user_id"), PAUtils.getStringFromSP(app, "user_id"));
        assertEquals(user.get("user_guid"), PAUtils.getGUID(app));
    }
}
