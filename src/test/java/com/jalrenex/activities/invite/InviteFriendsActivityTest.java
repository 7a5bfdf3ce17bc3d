/*
 * Robolectric test of InviteFriendsActivity. A ContentProvider registered under the contacts
 * authority returns one contact with an email, app users come from Network.user, and the screen
 * merges both into a single list. names reads each row's label by building adapter views, invited
 * checks a row's plus icon, and tap clicks a row found by its label. The test checks merging, sort
 * order, search filtering, toggling an invite on and off, and which invites reach
 * EventFriendsActivity.
 */
package com.jalrenex.activities.invite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.jalrenex.activities.Network;
import com.jalrenex.activities.R;
import com.jalrenex.activities.event.EventFriendsActivity;
import com.jalrenex.activities.models.ActivityModel;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InviteFriendsActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void backend() {
        Network.backend();
    }

    /** The device's address book: one contact with an email address. */
    public static class Contacts extends ContentProvider {
        /**
         * Holds the cursor returned most recently, so the test can check that the screen closed
         * it.
         */
        static Cursor last;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Projection, selection and order are ignored; every query returns this same single
            // row.
            MatrixCursor cursor = new MatrixCursor(new String[]{Email._ID, Email.DISPLAY_NAME, Email.PHOTO_THUMBNAIL_URI,
                    Email.DATA, Email.CONTACT_ID});
            cursor.addRow(new Object[]{1, "Carl Diaz", null, "carl.diaz@mail.example", 1});
            return last = cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Type lookups and writes return null or 0 and change nothing.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.friend_name_tv)).getText().toString());
        }
        return names;
    }

    private static boolean invited(ListView list, String name) {
        int row = names(list).indexOf(name);
        ImageView plus = list.getAdapter().getView(row, null, list).findViewById(R.id.invite_user_button);
        // The pressed plus drawable marks an invited row.
        return shadowOf(plus.getDrawable()).getCreatedFromResId() == R.drawable.ic_plus_pressed2x;
    }

    private static void tap(ListView list, String name) {
        int row = names(list).indexOf(name);
        // Passes the freshly built row as the clicked view and the row as both position and id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    @Test
    public void appUsersAndContactsAreMergedSortedFilteredAndATapTogglesTheInvite() throws Exception {
        // The provider must be registered before the screen is built, because the contacts are
        // read during setup.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        Network.user(app, "Dora", "Quist");
        Network.user(app, "Ann", "Lee");
        ActivityModel event = Network.event(app, "Tennis", "bayview-racquet-club-san-francisco");
        InviteFriendsActivity screen = Robolectric.buildActivity(InviteFriendsActivity.class,
                new Intent(app, InviteFriendsActivity.class).putExtra("event_from_add", event)).setup().get();
        Network.settle(app);
        // The screen must close the contacts cursor after reading it.
        assertTrue(Contacts.last.isClosed());
        ListView list = screen.findViewById(R.id.contacts_list_view);
        List<String> all = names(list);
        // The contact's label keeps a trailing space, unlike the app users' labels.
        assertTrue(all.containsAll(Arrays.asList("Dora Quist", "Carl Diaz ")));
        InvitableAdapter rows = (InvitableAdapter) list.getAdapter();
        // Rows are ordered by first name ignoring case; equal names pass.
        for (int i = 1; i < rows.getCount(); i++) {
            assertTrue(rows.getItem(i - 1).getUserFname().compareToIgnoreCase(rows.getItem(i).getUserFname()) <= 0);
        }

        // A contact tapped by mistake is tapped again: invited, then uninvited.
        tap(list, "Carl Diaz ");
        Network.settle(app);
        // The invite is stored with the contact's email under this event.
        assertTrue(Network.backend().rows("invites").stream().anyMatch(row -> row.get("event_id").equals(event.getEventId())
                && row.get("friend_email").equals("carl.diaz@mail.example")));
        // The second tap withdraws that invite.
        tap(list, "Carl Diaz ");
        Network.settle(app);
        SearchView search = screen.findViewById(R.id.search_widget);
        // Filters on part of the last name; false means the query is not submitted.
        search.setQuery("quist", false);
        assertEquals(Arrays.asList("Dora Quist"), names(list));
        tap(list, "Dora Quist");
        Network.settle(app);
        // Clearing the query brings back the full merged list.
        search.setQuery("", false);
        assertEquals(all, names(list));
        // The mark stays on Dora, not on the row she had in the search.
        assertTrue(invited(list, "Dora Quist"));
        // all.get(0) sorts before Dora, so it holds the position she had in the search, and it
        // must not carry her mark.
        assertFalse(invited(list, all.get(0)));

        EventFriendsActivity invited = Robolectric.buildActivity(EventFriendsActivity.class,
                new Intent(app, EventFriendsActivity.class).putExtra("event", event)).setup().get();
        Network.settle(app);
        // The contact is absent because the second tap withdrew its invite; the acting user is
        // listed with Dora Quist.
        assertEquals(Arrays.asList("Ann Lee", "Dora Quist"), names(invited.findViewById(R.id.tab1)));
    }
}
