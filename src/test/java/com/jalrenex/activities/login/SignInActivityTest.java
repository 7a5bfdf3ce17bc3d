/*
 * Walks the sign-in screen from local checks to a full sign-in. A user is registered first, and
 * the parsed response supplies the user_id and user_guid the sign-in must later store. On one
 * screen instance, a short email and a short password are refused without starting anything, and
 * the three links open their screens. A wrong password then gets the backend's error, and the
 * right password finishes the screen into MainActivity with the id and guid stored. MainActivity
 * is finally built from that very intent to check that it fetches and stores the profile.
 */
package com.jalrenex.activities.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrenex.activities.Network;
import com.jalrenex.activities.R;
import com.jalrenex.activities.discover.MainActivity;
import com.jalrenex.activities.networking.NetworkHelper;
import com.jalrenex.activities.slides.SlidesActivity;
import com.jalrenex.activities.utils.PAUtils;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {

    @BeforeClass
    public static void backend() {
        Network.backend();
    }

    @Test
    public void registeredUserSignsInWrongPasswordAndBadInputAreRefused() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        Network.await(() -> !PAUtils.getGUID(app).isEmpty());
        // parseResponse yields an array whose first object is the new account.
        JSONObject user = PAUtils.parseResponse(Network.reply(cb -> NetworkHelper.signUp(app, "Ann", "Lee",
                "ann_signin", "ann.signin@mail.example", "secret1", false, cb))).getJSONObject(0);

        final SignInActivity screen = Robolectric.buildActivity(SignInActivity.class).setup().get();
        EditText email = screen.findViewById(R.id.sign_in_email_et);
        EditText pass = screen.findViewById(R.id.sign_in_pass_et);
        TextView popup = (TextView) screen.getActionBar().getCustomView().findViewById(R.id.action_bar_popup_text);
        assertEquals("Email", email.getHint().toString()); // what sign-in takes

        // Refused before any request: a short email, then a password the 6-50 rule refuses.
        email.setText("an");
        pass.setText("secret1");
        screen.findViewById(R.id.login_button).performClick();
        assertEquals("Error, please check email", popup.getText().toString());
        email.setText("ann.signin@mail.example");
        // sec1 has 4 characters, under the minimum of 6, while the email is now acceptable, so
        // only the password is refused.
        pass.setText("sec1");
        screen.findViewById(R.id.login_button).performClick();
        assertEquals("Wrong password", popup.getText().toString());
        // Neither refusal started an activity, so the queue of started intents is empty and the
        // loop below reads only what its own clicks start.
        assertNull(shadowOf(screen).getNextStartedActivity());

        // The links: the tour (right action), sign up and forgot password.
        View[] links = {screen.getRightActionButton(), screen.findViewById(R.id.sign_up_button), screen.findViewById(R.id.forgot_pass)};
        Class<?>[] screens = {SlidesActivity.class, SignUpActivity.class, ForgotPassActivity.class};
        // getNextStartedActivity takes intents off in order, so each click must start exactly its
        // paired screen; links and screens must keep the same length and order.
        for (int i = 0; i < links.length; i++) {
            links[i].performClick();
            assertEquals(screens[i].getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        }

        // A wrong password: the replacement's error is shown and the screen stays.
        pass.setText("secret2");
        screen.findViewById(R.id.login_button).performClick();
        // The refusal comes from the backend reply, so the test waits for the popup to switch to
        // that text.
        Network.await(() -> popup.getText().toString().equals("Wrong email or password"));
        assertFalse(screen.isFinishing());

        pass.setText("secret1");
        screen.findViewById(R.id.login_button).performClick();
        Network.await(screen::isFinishing);
        Intent main = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Both values come from the sign-up response, so they tie the stored session to that exact
        // account.
        assertEquals(user.getString("user_id"), PAUtils.getStringFromSP(app, "user_id"));
        assertEquals(user.getString("user_guid"), PAUtils.getGUID(app));
        // Signed in, MainActivity fetches the profile and stores it.
        Robolectric.buildActivity(MainActivity.class, main).setup();
        Network.await(() -> PAUtils.getCurrentUserInfo(app) != null);
        assertEquals("ann_signin", PAUtils.getCurrentUserInfo(app).getUserUsername());
    }
}
