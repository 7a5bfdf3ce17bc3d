/*
 * Static helpers shared by the app's screens. They unwrap the server's JSON envelopes and read and
 * write two SharedPreferences files: "pa_prefs" holds session and user data, and PREFS_NAME holds
 * the first-boot and has-activities flags. They also check the location providers and prompt for
 * settings, measure distances in miles, build a list row for an ActivityModel, blur a view's
 * background, and launch login, email, SMS and Parse registration. The login methods store the
 * GUID that getGUID and setupParse later read. The dialog version of checkLocationAvailability
 * relies on the static callback set beforehand through setLocationFailedCallback.
 */
package com.jalrenex.activities.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.jalrenex.activities.ProgressBarActivity;
import com.jalrenex.activities.R;
import com.jalrenex.activities.discover.LocationDialogDismissListener;
import com.jalrenex.activities.discover.MainActivity;
import com.jalrenex.activities.event.MapPathActivity;
import com.jalrenex.activities.models.ActivityModel;
import com.jalrenex.activities.models.UserModel;
import com.jalrenex.activities.payments.ReserveActivity;
import com.parse.ParseInstallation;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class PAUtils {

    /**
     * Log tag passed to AppusLog when parseResponse sees a failure message.
     */
    private final static String TAG = "Utils";
    /**
     * Key in "pa_prefs" under which setUserInfo stores the Gson-serialized UserModel and
     * getCurrentUserInfo reads it back.
     */
    private static final String USER_PREF = "user_info";
    public static final String MATCHUP_PREF = "matchup";
    public static final String MATCHUP_ADDR_PREF = "matchup_address";
    /**
     * Request code passed to startActivityForResult when the location settings screen is opened,
     * so the caller's onActivityResult can recognise the return from that screen.
     */
    public static final int LOCATION_REQUEST = 1488;
    public static final String HAS_ACTIVITIES = "user_has_activities";
    public static final String MY_FIRST = "my_first_time";
    /**
     * Key in "pa_prefs" holding the epoch milliseconds at which getApplicationMessageTime last
     * allowed the app message.
     */
    public static final String LAST_APP_MESSAGE_TIME = "my_app_message_time";
    public static final String PREFS_NAME = "MyPrefsFile";
    private static final String MY_PASS = "my_pass";
    private static final String MY_NAME = "my_name";

    /**
     * Shared by all callers: the last listener set wins, and the negative button of the fragment
     * dialog invokes it.
     */
    public static LocationDialogDismissListener locationFailedCallback;

    public PAUtils() {
    }

    /**
     * Returns response.content only when response.message is "success". A "failure" message logs
     * response.error and returns null, as does any other message or a missing "response" object.
     */
    public static JSONArray parseResponse(JSONObject response) {
        JSONArray jsonArray = null;
        JSONObject jobj = response.optJSONObject("response");
        if (jobj != null) {
            String message = jobj.optString("message");
            // parse json data
            if (message.equals("failure"))
                AppusLog.e(TAG, jobj.optString("error"));
            else if (message.equals("success")) {
                // Unlike parseGetResponse, a content value that is a single object is not wrapped
                // here, so the result is then null.
                jsonArray = jobj.optJSONArray("content");
            }
        }
        return jsonArray;
    }

    /**
     * Reads response.array.data, accepting either an array or a single object. A single object is
     * wrapped into a one-element array so callers can always iterate. Returns null for a null
     * response, one without "array", or when data is neither an array nor an object.
     */
    public static JSONArray parseGetResponse(JSONObject response) {
        JSONArray array = null;
        if (response != null && response.optJSONObject("array") != null) {
            array = response.optJSONObject("array").optJSONArray("data");
            if (array == null) {
                JSONObject job = response.optJSONObject("array").optJSONObject("data");
                if (job != null) {
                    array = new JSONArray();
                    array.put(job);
                }
            }
        }
        return array;
    }

    /**
     * Same unwrapping as parseGetResponse, but reads response.content. A single object is wrapped
     * into a one-element array, and null is returned when nothing matches.
     */
    public static JSONArray parseGetPushResponse(JSONObject response) {
        JSONArray array = null;
        if (response != null && response.optJSONObject("response") != null) {
            array = response.optJSONObject("response").optJSONArray("content");
            if (array == null) {
                JSONObject job = response.optJSONObject("response").optJSONObject("content");
                if (job != null) {
                    array = new JSONArray();
                    array.put(job);
                }
            }
        }
        return array;
    }

    public static double getDistance(double latA, double longA, double latB, double longB) {
        LatLng latLngA = new LatLng(latA, longA);
        LatLng latLngB = new LatLng(latB, longB);
        return getDistance(latLngA, latLngB);
    }

    /**
     * Location.distanceTo gives metres, and 0.00062137 converts metres to miles, rounded to two
     * places. For example, 1609.34 m gives 0.99999... miles, which round turns into 1.0.
     */
    public static double getDistance(LatLng latLngA, LatLng latLngB) {
        Location locationA = new Location("A");
        locationA.setLatitude(latLngA.latitude);
        locationA.setLongitude(latLngA.longitude);

        Location locationB = new Location("B");
        locationB.setLatitude(latLngB.latitude);
        locationB.setLongitude(latLngB.longitude);
        return PAUtils.round(locationA.distanceTo(locationB) * 0.00062137, 2);
    }

    /**
     * All string prefs here go to the private "pa_prefs" file. apply() writes asynchronously, so a
     * read right after sees the value in memory even before it reaches disk.
     */
    public static void setSharePref(Context context, String key, String value) {
        SharedPreferences prefs = context.getSharedPreferences("pa_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(key, value);
        edit.apply();
    }

    public static String getStringFromSP(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences("pa_prefs", Context.MODE_PRIVATE);
        // A missing key yields the empty string rather than null.
        return prefs.getString(key, "");
    }

    public static String getGUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("pa_prefs", Context.MODE_PRIVATE);
        return prefs.getString("user_guid", "");
    }

    public static void setUserInfo(Context context, UserModel user) {
        SharedPreferences prefs = context.getSharedPreferences("pa_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        Gson gson = new Gson();
        String userInfo = gson.toJson(user);
        edit.putString(USER_PREF, userInfo);
        edit.apply();
    }

    public static void clearUserInfo(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("pa_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.remove(USER_PREF);
        edit.apply();
    }

    /**
     * The default empty string and any JSON that Gson rejects both end with null (the exception is
     * swallowed), so callers must handle a null user.
     */
    public static UserModel getCurrentUserInfo(Context context) {
        UserModel user = null;
        SharedPreferences prefs = context.getSharedPreferences("pa_prefs", Context.MODE_PRIVATE);
        String userInfo = prefs.getString(USER_PREF, "");
        try {
            Gson gson = new Gson();
            user = gson.fromJson(userInfo, UserModel.class);
        } catch (Exception ex) {

        }
        return user;
    }

    /**
     * Rate-limits the app message to once per 24 hours (1440 minutes) and records the time
     * whenever it returns true. The first call ever stores current and returns true. Otherwise, if
     * the last time was T and current is T + 23 h, it returns false and writes nothing; at T + 24
     * h it returns true and stores the new time.
     */
    public static boolean getApplicationMessageTime(Context context, long current) {

        boolean result = true;
        SharedPreferences prefs = context.getSharedPreferences("pa_prefs", Context.MODE_PRIVATE);
        Long lastShowTime = prefs.getLong(LAST_APP_MESSAGE_TIME, 0);
        SharedPreferences.Editor edit = prefs.edit();

        if (lastShowTime == 0) {
            edit.putLong(LAST_APP_MESSAGE_TIME, current);
            edit.apply();
        } else {
            long delta = current - lastShowTime;
            if (delta >= TimeUnit.MINUTES.toMillis(1440)) {
                edit.putLong(LAST_APP_MESSAGE_TIME, current);
                edit.apply();
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * Saves the ids before starting MainActivity so that its screens can read them from
     * "pa_prefs". FLAG_ACTIVITY_CLEAR_TOP plus finish() keeps the login screen from staying on the
     * back stack.
     */
    public static void userLogined(Activity activity, String user_guid, String user_id) {
        Intent intent = new Intent(activity, MainActivity.class);
        PAUtils.setSharePref(activity, "user_guid", user_guid);
        PAUtils.setSharePref(activity, "user_id", user_id);

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Same as the two-id overload, but also stores the has-activities flag as a string in
     * "pa_prefs" (not the boolean HAS_ACTIVITIES flag in PREFS_NAME).
     */
    public static void userLogined(final Activity activity, String user_guid, String user_id, String hasUserActivities) {
        Intent intent = new Intent(activity, MainActivity.class);
        setSharePref(activity, "user_guid", user_guid);
        setSharePref(activity,"user_id", user_id);
        setSharePref(activity, "has_activities", hasUserActivities);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Throws on a null email, because matcher needs a non-null input.
     */
    public static boolean validEmail(String email) {
        Pattern emailPattern = android.util.Patterns.EMAIL_ADDRESS;
        return emailPattern.matcher(email).matches();
    }

    /**
     * The blur has to wait for the pre-draw pass, because the view needs a layout size and a
     * drawing cache before it can be captured.
     */
    public static void applyBlur(final View view, final Context context) {
        view.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        // The listener removes itself first, so the blur runs only once and does
                        // not repeat on every redraw. Returning true lets the current frame draw.
                        view.getViewTreeObserver().removeOnPreDrawListener(this);
                        view.buildDrawingCache();
                        Bitmap bmp = view.getDrawingCache();
                        PAUtils.blur(bmp, view, context);
                        return true;
                    }
                });
    }

    /**
     * Inflates a row for one activity. An empty facility business name selects the simplified
     * layout; otherwise the detailed layout also fills in the resource, location, spots and
     * registration state. The name, price, weekday and local start time are filled in for both
     * layouts.
     */
    public static View prepareActivityView(final Context context,
                                           final ActivityModel item,
                                           boolean isMyActivity) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View convertView = null;
        // Throws if the facility business name is null, because equals is called on it directly.
        if (item.getFacilityBusinessName().equals("")) {
            convertView = inflater.inflate(R.layout.matchup_simplified_item, null, false);
        } else {
            convertView = inflater.inflate(R.layout.matchup_detailed_item, null, false);
            View matchupProgress = convertView.findViewById(R.id.matchup_progress_container);
            View matchupRegClose = convertView.findViewById(R.id.matchup_closed_container);
            TextView resourceNameTv = (TextView) convertView.findViewById(R.id.resource_name);
            TextView spotsLeftTv = (TextView) convertView.findViewById(R.id.matchup_space_available);
            TextView locationTv = (TextView) convertView.findViewById(R.id.matchup_adress);
            ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.spots_progress_bar);
            if (item.getResourceName().trim().isEmpty()) {
                resourceNameTv.setVisibility(View.GONE);
            } else {
                resourceNameTv.setText(item.getResourceName());
            }

            locationTv.setText(item.getFacilityBusinessName());
            // A null, empty or "0" spaces-available value counts as full, so the "registration
            // closed" block is shown instead of the progress block.
            if (item.getMatchupSpaceAvailable() == null
                    || item.getMatchupSpaceAvailable().isEmpty() ||
                    item.getMatchupSpaceAvailable().equals("0")) {
                matchupProgress.setVisibility(View.GONE);
                matchupRegClose.setVisibility(View.VISIBLE);

            } else {
                // Only an open-registration flag of "1" shows the progress bar and makes its
                // container open ReserveActivity. For any other flag both blocks keep the
                // visibility set in the layout.
                if (item.getMatchupOpenRegistration() != null &&
                        item.getMatchupOpenRegistration().equals("1")) {
                    View progress = setUpProgressBar(item, progressBar);
                    ((View) progress.getParent()).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, ReserveActivity.class);
                            intent.putExtra("activity_model", item);
                            context.startActivity(intent);
                        }
                    });
                    spotsLeftTv.setText(item.getMatchupSpaceAvailable());
                    matchupProgress.setVisibility(View.VISIBLE);
                    matchupRegClose.setVisibility(View.GONE);
                }
            }
            // The user's own activities never show the closed notice, even when full.
            if (isMyActivity) {
                matchupRegClose.setVisibility(View.GONE);
            }

            // Tapping the address opens MapPathActivity with the whole model as the "event" extra.
            locationTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent intent = new Intent(context, MapPathActivity.class);
                    intent.putExtra("event", item);
                    context.startActivity(intent);
                }
            });
        }

        TextView nameTv = (TextView) convertView.findViewById(R.id.matchup_name);
        TextView dayTv = (TextView) convertView.findViewById(R.id.matchup_day_tv);
        TextView timeTv = (TextView) convertView.findViewById(R.id.matchup_time_tv);
        TextView priceTv = (TextView) convertView.findViewById(R.id.matchup_price);

        nameTv.setText(item.getEventWhat());
        String price = "";
        // A missing cost or currency symbol leaves the price blank. A cost of "0" shows "Free";
        // otherwise the symbol is prefixed, e.g. "$" and "15" give "$15".
        if (item.getMatchupCost() == null ||
                item.getMatchupCost().isEmpty() ||
                item.getMatchupCostSymbol() == null) {
            price = "";
        } else if (item.getMatchupCost().equals("0")) {
            price = "Free";
        } else {
            price = item.getMatchupCostSymbol() + item.getMatchupCost();
        }
        priceTv.setText(price);

        long unixSeconds;
        Date date;

        try {
            // The begin date is Unix seconds as a string; a non-numeric value lands in the catch
            // and blanks the day and time.
            unixSeconds = Long.valueOf(item.getMatchupUnixBeginDate());
            date = new Date(unixSeconds * 1000L); // seconds to milliseconds
            GregorianCalendar gc = new GregorianCalendar();
            gc.setTime(date);

            String day;
            // Calendar numbers the weekdays from 1 = Sunday to 7 = Saturday, which is why 1 maps
            // to "Sun" at the end of this chain.
            int dayNumber = gc.get(GregorianCalendar.DAY_OF_WEEK);

            if (dayNumber == 2) {
                day = "Mon";
            } else if (dayNumber == 3) {
                day = "Tue";
            } else if (dayNumber == 4) {
                day = "Wed";
            } else if (dayNumber == 5) {
                day = "Thu";
            } else if (dayNumber == 6) {
                day = "Fri";
            } else if (dayNumber == 7) {
                day = "Sat";
            } else if (dayNumber == 1) {
                day = "Sun";
            } else {
                day = "";
            }

            Calendar cal = Calendar.getInstance();
            TimeZone tz = cal.getTimeZone();

            // Formats in the device's default time zone, and the result is lowercased below, so
            // 15:05 becomes "3:05pm".
            SimpleDateFormat sdf = new SimpleDateFormat("h:mmaa");
            sdf.setTimeZone(tz);

            String localTime = sdf.format(date);
            dayTv.setText(day);
            timeTv.setText(localTime.toLowerCase());
        } catch (NumberFormatException exception) {
            dayTv.setText("");
            timeTv.setText("");
        }
        return convertView;
    }

    /**
     * Copies the captured cache into a bitmap of the view's measured size, blurs it in place with
     * RenderScript's intrinsic blur, and sets the result as the view's background.
     */
    private static void blur(Bitmap bkg, View view, Context context) {
        // 25 is the largest radius ScriptIntrinsicBlur accepts.
        float radius = 25;
        long startMs = System.currentTimeMillis();

        Bitmap overlay = Bitmap.createBitmap(view.getMeasuredWidth(),
                view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(overlay);
        // bkg is the view's own drawing cache, so it is drawn unshifted.
        canvas.drawBitmap(bkg, 0, 0, null);

        RenderScript rs = RenderScript.create(context);

        Allocation overlayAlloc = Allocation.createFromBitmap(rs, overlay);

        // The same allocation serves as input and output, so forEach blurs in place, and copyTo
        // then writes the pixels back into overlay.
        ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, overlayAlloc.getElement());

        blur.setInput(overlayAlloc);

        blur.setRadius(radius);

        blur.forEach(overlayAlloc);

        overlayAlloc.copyTo(overlay);

        view.setBackgroundDrawable(new BitmapDrawable(context.getResources(), overlay));

        // The RenderScript context is released only after copyTo, since the allocation belongs to
        // it.
        rs.destroy();

    }

    /**
     * Scales by 10^places, rounds half up and scales back; for example, 1.23456 with 2 places
     * gives 123.456, then 123, then 1.23. A negative places value throws IllegalArgumentException.
     */
    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        long factor = (long) Math.pow(10, places);
        value = value * factor;
        return (double) Math.round(value) / factor;
    }

    /**
     * Returns false and shows a dialog when neither the GPS nor the network provider is enabled.
     * The positive button opens location settings with the fragment as the result target. The
     * negative button dismisses the dialog and calls locationFailedCallback, so setLocationFailedCallback must
     * be called beforehand.
     */
    public static boolean checkLocationAvailability(final Fragment fragment) {
        boolean result = true;
        LocationManager lm = null;
        boolean gps_enabled = false, network_enabled = false;
        if (lm == null)
            lm = (LocationManager) fragment.getActivity().getSystemService(Context.LOCATION_SERVICE);
        try {
            // Any exception from the provider query is swallowed and leaves the flag false, so an
            // error counts as the provider being disabled.
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        ;
        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }
        ;

        if (!gps_enabled && !network_enabled) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(fragment.getActivity());
            dialog.setTitle(fragment.getResources().getString(R.string.gps_network_not_enabled));
            dialog.setMessage(fragment.getResources().getString(R.string.gps_network_not_enabled_message));
            dialog.setPositiveButton(fragment.getResources().getString(R.string.open_location_settings), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                    Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    // The fragment, not its activity, receives the result under LOCATION_REQUEST.
                    fragment.startActivityForResult(myIntent, LOCATION_REQUEST);

                }
            });
            dialog.setNegativeButton(fragment.getString(R.string.ok), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                    paramDialogInterface.dismiss();
                    locationFailedCallback.onPopupDismiss();
                }
            });
            dialog.show();
            result = false;
        }

        return result;
    }

    /**
     * Performs the same provider check as the dialog overload, but reports a disabled location
     * through the activity's action-bar popup and offers no settings shortcut. Returns false in
     * that case.
     */
    public static boolean checkLocationAvailability(final Fragment fragment, ProgressBarActivity activity) {
        boolean result = true;
        LocationManager lm = null;
        boolean gps_enabled = false, network_enabled = false;
        if (lm == null)
            lm = (LocationManager) fragment.getActivity().getSystemService(Context.LOCATION_SERVICE);
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        ;
        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }
        ;

        if (!gps_enabled && !network_enabled) {
            activity.showActionBarPopup(activity.getString(R.string.location_disabled), ProgressBarActivity.POPUP_TYPE_INFORMATION);
            result = false;
        }

        return result;
    }

    /**
     * Performs the same provider check against an Activity, which then receives the
     * LOCATION_REQUEST result. Returns nothing, so callers cannot tell whether the dialog was
     * shown, and a null activity is ignored.
     */
    public static void checkLocationAvailability(final Activity context) {
        if (context != null) {
            LocationManager lm = null;
            boolean gps_enabled = false, network_enabled = false;
            if (lm == null)
                lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            try {
                gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (Exception ex) {
            }
            ;
            try {
                network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch (Exception ex) {
            }
            ;

            if (!gps_enabled && !network_enabled) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                dialog.setTitle(context.getResources().getString(R.string.gps_network_not_enabled));
                dialog.setMessage("Application can't receive your location, until you don't enable location service in device settings.");
                dialog.setPositiveButton(context.getResources().getString(R.string.open_location_settings), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                        Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        context.startActivityForResult(myIntent, LOCATION_REQUEST);

                    }
                });
                // The cancel listener is empty, so the button only closes the dialog.
                dialog.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface paramDialogInterface, int paramInt) {

                    }
                });
                dialog.show();
            }
        }
    }

    /**
     * Tags this Parse installation with the GUID stored in "pa_prefs" at login, a false
     * iPhoneDevice flag and the manufacturer and model, then saves asynchronously. Before any
     * login the GUID is whatever getGUID returns for a missing key.
     */
    public static void setupParse(Context context) {
        ParseInstallation currentInstallation = ParseInstallation.getCurrentInstallation();
        currentInstallation.put("user_guid", PAUtils.getGUID(context));
        currentInstallation.put("iPhoneDevice", false);
        currentInstallation.put("user_device", Build.MANUFACTURER + " " + Build.MODEL);
        currentInstallation.saveInBackground();
    }

    /**
     * Scales by densityDpi / 160 and truncates toward zero; for example, 10 dp at 320 dpi gives 20
     * px, and 1.5 dp at 240 dpi gives 2 px (2.25 truncated).
     */
    public static int convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return (int) (metrics.densityDpi / 160f * dp);
    }

    public static void setLocationFailedCallback(LocationDialogDismissListener locationFailedCallback) {
        PAUtils.locationFailedCallback = locationFailedCallback;
    }

    public static Location getLastKnownLocation(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only enabled providers are queried. Among their cached fixes, the one with the smallest
        // accuracy radius wins, and the result is null when no provider has a fix.
        List<String> providers = locationManager.getProviders(true);
        Location bestLocation = null;
        for (String provider : providers) {
            Location l = locationManager.getLastKnownLocation(provider);
            if (l == null) {
                continue;
            }
            if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                bestLocation = l;
            }
        }
        return bestLocation;
    }

    /**
     * Returns true only on the first call after install or a data wipe, because the flag is
     * flipped to false right away. commit() writes synchronously, so an immediate second call
     * already returns false.
     */
    public static boolean isFirstBoot(Context context) {

        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (settings.getBoolean(MY_FIRST, true)) {
            settings.edit().putBoolean(MY_FIRST, false).commit();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads the boolean flag in PREFS_NAME, which is a different file from the "pa_prefs" string
     * written by userLogined.
     */
    public static boolean isUserHasActivities(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getBoolean(HAS_ACTIVITIES, false);
    }

    public static void setUserHasActivities(Context context, boolean hasActivity) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        settings.edit().putBoolean(HAS_ACTIVITIES, hasActivity).apply();
    }

    /**
     * The bar's max is the capacity and its progress is the spaces available; for example,
     * capacity "20" and available "5" fill a quarter of the bar. Empty or unparseable numbers
     * leave both at 0. The bar is returned so the caller can attach the click to its parent.
     */
    private static View setUpProgressBar(final ActivityModel item, ProgressBar progressBar) {
        int cap = 0;
        int available = 0;
        if (item.getMatchupCapacityMax() != null && !item.getMatchupCapacityMax().isEmpty()) {
            try {
                cap = Integer.parseInt(item.getMatchupCapacityMax());
                available = Integer.parseInt(item.getMatchupSpaceAvailable());
            } catch (NumberFormatException e) {
                cap = 0;
                available = 0;
                e.printStackTrace();
            }
        }
        progressBar.setMax(cap);
        progressBar.setProgress(available);

        return progressBar;
    }

    /**
     * A null view is ignored, since it has no window token.
     */
    public static void hideSoftKeyboard(Activity activity, View v) {

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != v) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    public static void sendEmailMessage(Context context, String message) {
        // Only spaces are stripped for the emptiness check, so a message of spaces alone shows the
        // empty-invite toast instead of opening a chooser.
        String messageForCheck = message.replace(" ", "");
        if (!messageForCheck.isEmpty()) {
            Intent email = new Intent(Intent.ACTION_SEND);
            email.putExtra(Intent.EXTRA_SUBJECT, "subject");
            email.putExtra(Intent.EXTRA_TEXT, message);

            //need this to prompts email client only
            email.setType("message/rfc822");
            context.startActivity(Intent.createChooser(email, "Choose an Email client :"));
        } else {
            Toast.makeText(context, context.getString(R.string.empty_invite), Toast.LENGTH_LONG).show();
        }
    }

    public static void sendSMSMessage(Context context, String message) {

        // Same spaces-only emptiness check as sendEmailMessage. The body travels in the "sms_body"
        // extra to the messaging app.
        String messageForCheck = message.replace(" ", "");
        if (!messageForCheck.isEmpty()) {
            Intent sendIntent = new Intent(Intent.ACTION_VIEW);
            sendIntent.putExtra("sms_body", message);
            sendIntent.setType("vnd.android-dir/mms-sms");
            context.startActivity(sendIntent);
        } else {
            Toast.makeText(context, context.getString(R.string.empty_invite), Toast.LENGTH_LONG).show();
        }
    }
}
