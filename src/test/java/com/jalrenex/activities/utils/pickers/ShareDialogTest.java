/*
 * Checks each target of the share dialog opened from an event screen's sheet: in-app post, SMS,
 * email, Twitter and Facebook. The share helper opens the sheet from the right image button,
 * clicks its SHARE entry and then one ShareDialog button. The test reads what each click produced,
 * either a recorded ParsePush or the next started intent. Later shares are compared with the text
 * taken from the in-app post's alert, so that share must run first.
 */
package com.jalrenex.activities.utils.pickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrenex.activities.Network;
import com.jalrenex.activities.ProgressBarActivity;
import com.jalrenex.activities.R;
import com.jalrenex.activities.event.EventDetailsActivity;
import com.jalrenex.activities.event.EventFriendsActivity;
import com.jalrenex.activities.models.ActivityModel;
import com.jalrenex.activities.models.UserModel;
import com.jalrenex.activities.networking.NetworkHelper;
import com.parse.ParsePush;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void backend() {
        Network.backend();
    }

    /** The sheet's SHARE on this screen, then the share dialog's button with this id. */
    private static View share(ProgressBarActivity screen, int button) throws Exception {
        screen.getRightImageActionButton().performClick();
        ViewGroup sheet = ShadowDialog.getLatestDialog().findViewById(R.id.matchup_action_container);
        for (int i = 0; i < sheet.getChildCount(); i++) {
            // Entries are matched by comparing each tag with the SHARE constant by identity, and
            // every match is clicked.
            if (sheet.getChildAt(i).getTag() == NavigationPickerDialog.TypeDialog.SHARE) {
                sheet.getChildAt(i).performClick();
            }
        }
        Dialog shareDialog = ShadowDialog.getLatestDialog();
        assertTrue(shareDialog instanceof ShareDialog);
        View view = shareDialog.findViewById(button);
        // A button that isn't visible is returned unclicked, so the caller can assert it is GONE.
        if (view.getVisibility() == View.VISIBLE) {
            view.performClick();
        }
        return view;
    }

    @Test
    public void shareGoesInAppBySmsEmailAndToEachNetwork() throws Exception {
        UserModel bob = Network.user(app, "Bob", "Ray");
        Network.user(app, "Ann", "Lee");
        ActivityModel event = Network.event(app, "Tennis", "bayview-racquet-club-san-francisco");
        // Bob is invited so the in-app post has a recipient; Ann exists but is not invited.
        Network.reply(cb -> NetworkHelper.invitePAUser(app, bob, event.getEventId(), "ADD", cb));
        EventDetailsActivity screen = Robolectric.buildActivity(EventDetailsActivity.class,
                new Intent(app, EventDetailsActivity.class).putExtra("event", event)).setup().get();
        Network.settle(app);
        // Counts the pushes sent so far, so this index then picks the one the share sends.
        int pushes = ParsePush.SENT.size();

        share(screen, R.id.post_in_app_sharing);
        Network.settle(app);
        ParsePush.Sent post = ParsePush.SENT.get(pushes);
        // The push must target a GUID set that includes Bob's, and its alert starts with the event
        // name, two spaces and "at ".
        assertTrue(post.containedIn.get("user_guid").contains(bob.getUserGuid()));
        String text = post.data.getString("alert");
        assertTrue(text, text.startsWith("Tennis  at "));

        share(screen, R.id.sms_sharing);
        Intent sms = shadowOf(screen).getNextStartedActivity();
        // SMS opens an ACTION_VIEW intent whose sms_body is the same text.
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals(text, sms.getStringExtra("sms_body"));

        share(screen, R.id.email_sharing);
        // The started intent wraps the email intent in EXTRA_INTENT; the inner one has type
        // message/rfc822 and the same text.
        Intent email = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", email.getType());
        assertEquals(text, email.getStringExtra(Intent.EXTRA_TEXT));

        // Twitter's app is installed, Facebook's is not: its share page opens instead.
        PackageInfo twitter = new PackageInfo();
        twitter.packageName = "com.twitter.android";
        shadowOf(app.getPackageManager()).installPackage(twitter);
        share(screen, R.id.twitter_sharing);
        Intent tweet = shadowOf(screen).getNextStartedActivity();
        // With the Twitter package installed, the intent targets that package directly.
        assertEquals("com.twitter.android", tweet.getPackage());
        assertEquals(text, tweet.getStringExtra(Intent.EXTRA_TEXT));
        share(screen, R.id.facebook_sharing);
        Uri page = shadowOf(screen).getNextStartedActivity().getData();
        assertEquals("www.facebook.com", page.getHost());
        assertEquals(screen.getString(R.string.message_sent), ((TextView) screen.getActionBar().getCustomView()
                .findViewById(R.id.action_bar_popup_text)).getText().toString());

        // EventFriendsActivity hands the sheet no invited list, so there is no in-app post to pick.
        Activity friends = Robolectric.buildActivity(EventFriendsActivity.class,
                new Intent(app, EventFriendsActivity.class).putExtra("event", event)).setup().get();
        Network.settle(app);
        // The in-app button is GONE, so share returns it without clicking.
        assertEquals(View.GONE, share((ProgressBarActivity) friends, R.id.post_in_app_sharing).getVisibility());
    }
}
