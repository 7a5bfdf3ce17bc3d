/*
 * Tests sign-up in two parts. The first test fills one screen. Leaving the username field queries
 * the backend and sets a decline or check icon. A taken name, a malformed email and a short
 * password are each refused before anything starts. The show-password box toggles masking, the
 * terms link opens WebActivity, and a valid form finishes into MainActivity with a registered
 * users row, after which StartActivity is rebuilt to check that the account signs in again. The
 * second test feeds a synthetic camera photo through the image chooser, then checks the crop,
 * rotation, upload and later display, with MediaScanner and showsRedOverBlue as helpers.
 */
package com.jalrenex.activities.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrenex.activities.Network;
import com.jalrenex.activities.R;
import com.jalrenex.activities.discover.MainActivity;
import com.jalrenex.activities.networking.NetworkHelper;
import com.jalrenex.activities.profile.ProfileActivity;
import com.jalrenex.activities.utils.PAUtils;
import com.jalrenex.activities.utils.WebActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest {

    @BeforeClass
    public static void backend() {
        Network.backend();
    }

    @Test
    public void checksTheUsernameRefusesBadFieldsSignsTheNewUserInAndAgainAtTheNextStart() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        Network.await(() -> !PAUtils.getGUID(app).isEmpty());
        // Registers bea_taken in advance so the username check below has a taken name to report.
        Network.reply(cb -> NetworkHelper.signUp(app, "Bea", "Ray", "bea_taken", "bea.taken@mail.example", "secret1", false, cb));

        final SignUpActivity screen = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        final EditText username = screen.findViewById(R.id.username_et);
        EditText email = screen.findViewById(R.id.email_et);
        EditText pass = screen.findViewById(R.id.password_et);
        final ImageView icon = screen.findViewById(R.id.user_name_status_icon);
        final TextView popup = screen.getActionBar().getCustomView().findViewById(R.id.action_bar_popup_text);
        // A compound first name is a name like any other.
        ((EditText) screen.findViewById(R.id.first_name_et)).setText("Mary Ann");
        ((EditText) screen.findViewById(R.id.last_name_et)).setText("Park");
        email.setText("cleo.signup@mail.example");
        pass.setText("secret1");

        // Leaving the username field asks user_check: a taken name gets the decline icon and is refused.
        username.requestFocus();
        username.setText("bea_taken");
        email.requestFocus();
        // The icon starts empty, so the test waits for the reply to set any drawable, then
        // identifies it by the resource it was created from.
        Network.await(() -> icon.getDrawable() != null);
        assertEquals(R.drawable.ic_decline_128, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // Submission is refused while the last username check reported a taken name.
        screen.getRightActionButton().performClick();
        assertEquals(screen.getString(R.string.username_taken), popup.getText().toString());

        username.requestFocus();
        username.setText("cleo_park");
        email.requestFocus();
        // Waiting for the check mark proves the second lookup has answered before the form is
        // submitted again.
        Network.await(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.ic_check_36);

        // An address with nothing after the @ but a single word is refused with check_email.
        email.setText("cleo.signup@mail");
        screen.getRightActionButton().performClick();
        assertEquals(screen.getString(R.string.check_email), popup.getText().toString());
        email.setText("cleo.signup@mail.example");
        // Same length rule as sign-in: four characters is too short.
        pass.setText("sec1");
        screen.getRightActionButton().performClick();
        assertEquals(screen.getString(R.string.wrong_pass), popup.getText().toString());
        // None of the three refusals started an activity.
        assertNull(shadowOf(screen).getNextStartedActivity());

        CheckBox show = screen.findViewById(R.id.show_pass);
        // The first click shows the password as plain text, and the second masks it again.
        show.performClick();
        assertTrue(pass.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        show.performClick();
        assertTrue(pass.getTransformationMethod() instanceof PasswordTransformationMethod);

        screen.findViewById(R.id.tv_for_terms).performClick();
        Intent terms = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), terms.getComponent().getClassName());
        // The terms intent must carry no extras at all.
        assertNull(terms.getExtras());

        pass.setText("secret1");
        screen.getRightActionButton().performClick();
        Network.await(screen::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        Map<String, String> user = null;
        // Keeps the last users row with this username; a missing row leaves user null and fails on
        // the next line.
        for (Map<String, String> row : Network.backend().rows("users")) {
            if ("cleo_park".equals(row.get("user_username"))) {
                user = row;
            }
        }
        // The backend stores registered as the string "1" and keeps the space in the compound
        // first name.
        assertEquals("1", user.get("user_registered"));
        assertEquals("Mary Ann", user.get("user_fname"));
        assertEquals(user.get("user_id"), PAUtils.getStringFromSP(app, "user_id"));
        assertEquals(user.get("user_guid"), PAUtils.getGUID(app));
        // The user stored by sign-up is signed in straight away at the next start (the tour was the first).
        PAUtils.setSharePref(app, "user_id", "");
        PAUtils.setSharePref(app, "first_start", "no");
        StartActivity next = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
        assertEquals(user.get("user_id"), PAUtils.getStringFromSP(app, "user_id"));
        assertEquals(user.get("user_guid"), PAUtils.getGUID(app));
    }

    /** The device's media provider, which Android asks (the app targets SDK 20) to index the camera's file target. */
    public static class MediaScanner extends ContentProvider {
        /**
         * Answers every call with the given path as a file Uri under EXTRA_STREAM; the method name
         * and extras are ignored.
         */
        @Override public Bundle call(String method, String path, Bundle extras) {
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return scanned;
        }
        @Override public boolean onCreate() { return true; }
        /**
         * Everything else is inert: queries and types return null, and writes change nothing.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cameraPhotoIsTurnedUprightCroppedSquareShownRoundAndUploaded() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        Network.await(() -> !PAUtils.getGUID(app).isEmpty());
        // Registered before the screen is built, so requests to the media store authority during
        // the photo flow reach MediaScanner.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        SignUpActivity screen = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        final ImageView photo = screen.findViewById(R.id.profile_image);
        photo.performClick();
        // Clicking the photo starts a chooser for result; its first initial intent is the camera
        // one, whose EXTRA_OUTPUT names the file the test writes into.
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        Intent camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        Uri target = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);

        // A cancelled pick uploads nothing.
        int photos = Network.backend().rows("photos").size();
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertEquals(photos, Network.backend().rows("photos").size());

        // The camera writes a landscape picture, left half red, right half blue, taken with the phone
        // turned: EXIF says rotate 90.
        Bitmap picture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.BLUE);
        canvas.clipRect(0, 0, 100, 100);
        canvas.drawColor(Color.RED);
        FileOutputStream out = new FileOutputStream(target.getPath());
        // Quality 100 keeps the colours near their pure values, which the thresholds in
        // showsRedOverBlue rely on.
        picture.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
        ExifInterface exif = new ExifInterface(target.getPath());
        // Only the EXIF tag says rotate; the pixels stay landscape, so the screen must read the
        // tag to turn the picture.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // Like many camera apps, it answers with an intent that holds no Uri.
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent());

        // Turning 200x100 by 90 degrees clockwise gives 100x200 with the red half on top, and
        // cropping the middle square keeps rows 50 to 149, so the result is 100x100 and red above
        // blue.
        Bitmap shown = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        assertEquals(100, shown.getWidth());
        assertEquals(100, shown.getHeight());
        assertTrue(showsRedOverBlue(photo));

        final TextView popup = screen.getActionBar().getCustomView().findViewById(R.id.action_bar_popup_text);
        // The upload finishes asynchronously; the photo_uploaded popup marks its end.
        Network.await(() -> popup.getText().toString().equals(app.getString(R.string.photo_uploaded)));
        // The new row sits at the index counted before the cancelled pick, and its thumb value
        // matches the 100 by 100 square.
        Map<String, String> uploaded = Network.backend().rows("photos").get(photos);
        assertEquals(PAUtils.getGUID(app), uploaded.get("user_guid"));
        assertEquals("100,100", uploaded.get("thumb"));
        // The image loader then shows the saved square photo round.
        Network.await(() -> !(photo.getDrawable() instanceof BitmapDrawable));
        assertTrue(photo.getDrawable().getClass().getName().contains("Rounded"));

        // Signed up, the menu and Profile opened again load the uploaded photo, not the placeholder.
        Network.signUp(app, "cleo_photo");
        final ImageView menuPhoto = Robolectric.buildActivity(MainActivity.class).setup().get().getSlidingMenu()
                .findViewById(R.id.navigation_drawer_user_photo);
        final ImageView profilePhoto = Robolectric.buildActivity(ProfileActivity.class).setup().get()
                .findViewById(R.id.profile_image);
        Network.await(() -> showsRedOverBlue(menuPhoto) && showsRedOverBlue(profilePhoto));
    }

    /** The view's picture drawn 100 px square: red in the upper half, blue in the lower. */
    private static boolean showsRedOverBlue(ImageView view) {
        Bitmap drawn = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        // Drawing into a new 100 by 100 bitmap samples the drawable at one fixed size, whatever
        // the view's layout or the drawable's own size.
        view.getDrawable().setBounds(0, 0, 100, 100);
        view.getDrawable().draw(new Canvas(drawn));
        // Samples the middle column at y 20 and y 80, both well inside a circle of radius 50, so
        // rounded corners don't matter; above, red must exceed 200 with blue under 50, and below
        // the reverse.
        return Color.red(drawn.getPixel(50, 20)) > 200 && Color.blue(drawn.getPixel(50, 20)) < 50
                && Color.blue(drawn.getPixel(50, 80)) > 200 && Color.red(drawn.getPixel(50, 80)) < 50;
    }
}
