/*
 * Drives one forgot-password screen through three submissions. An empty field is refused locally
 * with a fixed message. An unknown email gets the could-not-find error from the backend and leaves
 * the screen open. A registered email gets the sent message, closes the screen and adds a
 * password_resets row. The account is registered through NetworkHelper.signUp before the screen is
 * built, so the last submission has an email to match.
 */
package com.jalrenex.activities.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrenex.activities.Network;
import com.jalrenex.activities.R;
import com.jalrenex.activities.networking.NetworkHelper;
import com.jalrenex.activities.utils.PAUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ForgotPassActivityTest {

    @BeforeClass
    public static void backend() {
        Network.backend();
    }

    @Test
    public void emptyAndUnknownAreRefusedARegisteredEmailGetsTheResetAndCloses() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // The guid must exist before the sign-up request below is sent.
        Network.await(() -> !PAUtils.getGUID(app).isEmpty());
        Network.reply(cb -> NetworkHelper.signUp(app, "Eve", "Moss", "eve_moss", "eve.forgot@mail.example", "secret1", false, cb));

        final ForgotPassActivity screen = Robolectric.buildActivity(ForgotPassActivity.class).setup().get();
        EditText field = screen.findViewById(R.id.username_et);
        final TextView popup = screen.getActionBar().getCustomView().findViewById(R.id.action_bar_popup_text);
        screen.findViewById(R.id.send_forgot_pass_button).performClick();
        // No wait here: the empty-field check answers synchronously, before any request.
        assertEquals("Please, enter username or email.", popup.getText().toString());

        field.setText("nobody@mail.example");
        screen.findViewById(R.id.send_forgot_pass_button).performClick();
        // The reply arrives asynchronously, so the test waits for this exact text rather than any
        // change.
        Network.await(() -> popup.getText().toString().equals(app.getString(R.string.could_find_email)));
        assertFalse(screen.isFinishing());

        field.setText("eve.forgot@mail.example");
        screen.findViewById(R.id.send_forgot_pass_button).performClick();
        Network.await(() -> popup.getText().toString().equals(app.getString(R.string.pass_request_sent)));
        Network.await(screen::isFinishing);
        List<Map<String, String>> resets = Network.backend().rows("password_resets");
        // Only the newest reset row is checked, because rows from other requests to the shared
        // backend may come before it.
        assertEquals("eve.forgot@mail.example", resets.get(resets.size() - 1).get("user_email"));
    }
}
