/*
 * Checks MainActivity's sliding menu as a guest and then as a signed-up user: which rows it lists,
 * what each row starts, and which fragment fills the container. tap finds a row by its label,
 * clicks it and returns the next started intent. rows reads the adapter's labels, and
 * tapThroughSheet dismisses the instruction popup each new MainActivity shows. Finally a sign-in
 * through SignInActivity hands its started intent to a new MainActivity, which opens on My
 * Activities once the user has an event.
 */
package com.jalrenex.activities.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalrenex.activities.Network;
import com.jalrenex.activities.R;
import com.jalrenex.activities.login.SignInActivity;
import com.jalrenex.activities.login.SignUpActivity;
import com.jalrenex.activities.payments.PaymentMethodActivity;
import com.jalrenex.activities.profile.ProfileActivity;
import com.jalrenex.activities.utils.WebActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @BeforeClass
    public static void backend() {
        Network.backend();
    }

    /** Taps the menu row with this label and returns the screen it started (null for none). */
    private static Intent tap(MainActivity main, int label) {
        // Each row view is built fresh from the adapter, with no view to reuse, only to read its
        // label; a label that matches no row clicks nothing.
        ListView rows = (ListView) main.getSlidingMenu().findViewById(android.R.id.list);
        for (int i = 0; i < rows.getCount(); i++) {
            TextView row = (TextView) rows.getAdapter().getView(i, null, rows);
            if (row.getText().toString().equals(main.getString(label))) {
                rows.performItemClick(row, i, i);
            }
        }
        // getNextStartedActivity takes the oldest unread started intent, or null when nothing was
        // started, as for rows that only switch fragments.
        return shadowOf(main).getNextStartedActivity();
    }

    private static String[] rows(MainActivity main) {
        ListView rows = (ListView) main.getSlidingMenu().findViewById(android.R.id.list);
        String[] labels = new String[rows.getCount()];
        for (int i = 0; i < labels.length; i++) {
            // The adapter's items are cast to String, so the menu must hold plain labels.
            labels[i] = (String) rows.getAdapter().getItem(i);
        }
        return labels;
    }

    /** The first start's instruction sheet on this screen: its first tap turns the page, its second closes it. */
    private static void tapThroughSheet() {
        PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        sheet.getContentView().performClick();
        // After one click the sheet is still showing on its next page; only the second click
        // closes it.
        assertTrue(sheet.isShowing());
        sheet.getContentView().performClick();
        assertFalse(sheet.isShowing());
    }

    @Test
    public void theMenuFollowsTheUserAndEachRowOpensItsScreen() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        MainActivity.active_fragment = MainActivity.WIZARD; // as in a fresh process
        MainActivity guest = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A fresh activity on the wizard shows its instruction sheet, which must be cleared before
        // the menu is used.
        tapThroughSheet();
        assertEquals(Arrays.asList(app.getResources().getStringArray(R.array.logged_out_menu_items)), Arrays.asList(rows(guest)));
        // The left action button toggles the menu: the first click opens it and the second closes
        // it.
        guest.getLeftImageActionButton().performClick();
        assertTrue(guest.getSlidingMenu().isMenuShowing());
        guest.getLeftImageActionButton().performClick();
        assertFalse(guest.getSlidingMenu().isMenuShowing());
        assertEquals(SignUpActivity.class.getName(), tap(guest, R.string.sign_up).getComponent().getClassName());
        Intent terms = tap(guest, R.string.terms_policy);
        assertEquals(WebActivity.class.getName(), terms.getComponent().getClassName());
        // Terms starts WebActivity with no external_url extra, while Help passes one.
        assertNull(terms.getStringExtra("external_url"));
        assertEquals("http://app.example/help", tap(guest, R.string.help).getStringExtra("external_url"));
        // Contact us starts no activity through startActivity, so tap returns null.
        assertNull(tap(guest, R.string.contact_us));
        guest.findViewById(R.id.my_activities_button).performClick();
        // As a guest, the My Activities button finishes MainActivity instead of showing the
        // fragment.
        assertTrue(guest.isFinishing());

        Network.signUp(app, "ann_main");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each new MainActivity shows its own sheet, even later in the same process.
        tapThroughSheet(); // a second sheet in the same process
        // The name fields fill in only after the user info arrives, so the test waits for the last
        // name to be non-empty.
        Network.await(() -> ((TextView) main.getSlidingMenu().findViewById(R.id.menu_lname)).getText().length() > 0);
        // The first name keeps a trailing space, so the two fields read as one full name side by
        // side.
        assertEquals("Ann ", ((TextView) main.getSlidingMenu().findViewById(R.id.menu_fname)).getText().toString());
        assertEquals("Lee", ((TextView) main.getSlidingMenu().findViewById(R.id.menu_lname)).getText().toString());
        assertEquals("ann_main", ((TextView) main.getSlidingMenu().findViewById(R.id.menu_username)).getText().toString());
        assertEquals(Arrays.asList(app.getResources().getStringArray(R.array.logged_in_menu_items)), Arrays.asList(rows(main)));
        assertTrue(main.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof WizardFragment);
        assertEquals(PaymentMethodActivity.class.getName(), tap(main, R.string.payment_methods).getComponent().getClassName());
        assertEquals(ProfileActivity.class.getName(), tap(main, R.string.profile).getComponent().getClassName());
        // Opening the menu first lets the test check that choosing My Activities closes it.
        main.getSlidingMenu().showMenu();
        // This row only replaces the fragment, so nothing is started; the replace runs at
        // executePendingTransactions.
        assertNull(tap(main, R.string.my_activities));
        main.getFragmentManager().executePendingTransactions();
        assertFalse(main.getSlidingMenu().isMenuShowing());
        assertTrue(main.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof MyActivitiesFragment);
        assertNull(tap(main, R.string.get_started));
        main.getFragmentManager().executePendingTransactions();
        assertTrue(main.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof WizardFragment);

        // Signed in again with an activity, the main screen starts on My Activities.
        Network.event(app, "Tennis", "bayview-racquet-club-san-francisco");
        // Signs in with the account Network.signUp created above, after an event was added for it.
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        ((EditText) signIn.findViewById(R.id.sign_in_email_et)).setText("ann_main@mail.example");
        ((EditText) signIn.findViewById(R.id.sign_in_pass_et)).setText("secret1");
        signIn.findViewById(R.id.login_button).performClick();
        // SignInActivity finishes once the login reply arrives; the intent it started is then used
        // to build the new MainActivity.
        Network.await(signIn::isFinishing);
        MainActivity back = Robolectric.buildActivity(MainActivity.class, shadowOf(signIn).getNextStartedActivity()).setup().get();
        assertTrue(back.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof MyActivitiesFragment);
    }
}
