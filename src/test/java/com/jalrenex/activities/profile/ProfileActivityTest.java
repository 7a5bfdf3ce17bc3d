/*
 * Checks the profile editor against the test backend. A stored user opens with their names and
 * email filled in, and their own username counts as available. A one-letter first name is refused,
 * while a valid edit is saved to their users row. MainActivity is built and paused first, so
 * resuming it afterwards shows whether its sliding menu picks up the new name.
 */
package com.jalrenex.activities.profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrenex.activities.Network;
import com.jalrenex.activities.R;
import com.jalrenex.activities.discover.MainActivity;
import com.jalrenex.activities.models.UserModel;
import com.jalrenex.activities.utils.PAUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    @BeforeClass
    public static void backend() {
        Network.backend();
    }

    @Test
    public void theStoredUserIsEditedTheOwnUsernameCountsAsAvailableABadNameIsRefused() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // Waits for the GUID before creating the stored user, Pat Stone, that the profile screen
        // loads.
        Network.await(() -> !PAUtils.getGUID(app).isEmpty());
        UserModel user = Network.user(app, "Pat", "Stone");

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup().pause();
        ProfileActivity screen = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        EditText first = screen.findViewById(R.id.first_name_et);
        EditText username = screen.findViewById(R.id.username_et);
        EditText email = screen.findViewById(R.id.email_et);
        final TextView popup = screen.getActionBar().getCustomView().findViewById(R.id.action_bar_popup_text);
        assertEquals("Pat", first.getText().toString());
        assertEquals(user.getUserUsername(), username.getText().toString());
        assertEquals(user.getUserEmail(), email.getText().toString());

        // Moving focus from the username field to the email field runs the availability check. The
        // check icon must show, because the username is the user's own.
        username.requestFocus();
        email.requestFocus();
        ImageView icon = screen.findViewById(R.id.user_name_status_icon);
        assertEquals(R.drawable.ic_check_36, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // A first name of one letter must be refused with the check_firstname popup.
        first.setText("P");
        screen.getRightActionButton().performClick();
        assertEquals(screen.getString(R.string.check_firstname), popup.getText().toString());

        first.setText("Patty");
        email.setText("patty.stone@mail.example");
        screen.getRightActionButton().performClick();
        Network.await(() -> popup.getText().toString().equals(app.getString(R.string.succes_update)));
        // Scans every users row for this user id, keeping the last match; if there is no row, row
        // stays null and the next assertion throws.
        Map<String, String> row = null;
        for (Map<String, String> r : Network.backend().rows("users")) {
            if (user.getUserId().equals(r.get("user_id"))) {
                row = r;
            }
        }
        assertEquals("Patty", row.get("user_fname"));
        assertEquals("patty.stone@mail.example", row.get("user_email"));
        // The username was left untouched, so the row keeps the original.
        assertEquals(user.getUserUsername(), row.get("user_username"));

        // Back on the main screen, the menu shows the new name.
        main.resume();
        // Resuming the paused main screen must refresh its menu from the saved user; the label
        // reads the first name followed by a space.
        assertEquals("Patty ", ((TextView) main.get().getSlidingMenu().findViewById(R.id.menu_fname)).getText().toString());
    }
}
