/*
 * Signs a user up, opens MainActivity, and taps the sliding menu's sign button. Signing out must
 * clear the stored user info and user_id. It must also start StartActivity with exactly the
 * new-task and clear-top flags. A second MainActivity, built after that, shows the signed-out
 * label, and its button opens SignInActivity.
 */
package com.jalrenex.activities.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.Button;

import com.jalrenex.activities.Network;
import com.jalrenex.activities.R;
import com.jalrenex.activities.login.SignInActivity;
import com.jalrenex.activities.login.StartActivity;
import com.jalrenex.activities.utils.PAUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivitySignOutTest {

    @BeforeClass
    public static void backend() {
        Network.backend();
    }

    @Test
    public void signOutClearsTheStoredUserAndOpensStartSignedOutTheButtonOpensSignIn() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        Network.signUp(app, "sam_signout");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The user info arrives after setup, so the test waits for it before reading the button
        // label, which depends on it.
        Network.await(() -> PAUtils.getCurrentUserInfo(app) != null);

        Button sign = main.getSlidingMenu().findViewById(R.id.sign_button);
        assertEquals("Sign out", sign.getText().toString());
        sign.performClick();
        assertNull(PAUtils.getCurrentUserInfo(app));
        // After sign-out the stored user_id reads back as an empty string.
        assertEquals("", PAUtils.getStringFromSP(app, "user_id"));
        Intent start = shadowOf(main).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());
        // getFlags is compared whole, so any extra flag on the intent would fail this.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, start.getFlags());

        // Built after sign-out, this activity reads the cleared state, so its button offers
        // signing in.
        MainActivity guest = Robolectric.buildActivity(MainActivity.class).setup().get();
        Button signIn = guest.getSlidingMenu().findViewById(R.id.sign_button);
        assertEquals("Sign in", signIn.getText().toString());
        signIn.performClick();
        assertEquals(SignInActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
    }
}
