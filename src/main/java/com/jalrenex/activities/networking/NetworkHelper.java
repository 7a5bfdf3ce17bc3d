/*
 * Builds and sends the app's backend requests through Volley, plus one Parse push, and reports the
 * outcome through NetworkCallback. Most public methods fill a JSONObject body and hand it to
 * executeRequest; read-only lookups put the keys in the URL and go through executeXMLRequest,
 * which converts the XML reply to JSON; the photo upload goes through executeRequestWithFile. All
 * three add their request to the queue from VolleySingleton and attach the same Access-Token
 * header. Most bodies identify the user with PAUtils.getGUID, and receiveUserGUID clears the
 * "user_guid" preference and stores the value the server returns. Every send is asynchronous, so
 * results arrive only through the callbacks.
 */
package com.jalrenex.activities.networking;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.facebook.model.GraphUser;
import com.jalrenex.activities.ProgressBarActivity;
import com.jalrenex.activities.R;
import com.jalrenex.activities.models.ActivityModel;
import com.jalrenex.activities.models.FacilityModel;
import com.jalrenex.activities.models.MatchupModel;
import com.jalrenex.activities.models.PaymentCardModel;
import com.jalrenex.activities.models.StripeCardModel;
import com.jalrenex.activities.models.UserModel;
import com.jalrenex.activities.payments.manager.PaymentManager;
import com.jalrenex.activities.utils.AppusLog;
import com.jalrenex.activities.utils.PAUtils;
import com.parse.ParseInstallation;
import com.parse.ParsePush;
import com.parse.ParseQuery;
import com.parse.SendCallback;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

/**
 * Class contains helpers methods for network requests
 */
public class NetworkHelper {
    private static final String TAG = "NetworkHelper";
    /**
     * Retry policy passed only by stripeChargeMatchupSpacePay: 0 ms initial timeout, at most one
     * retry and backoff multiplier 1.0, so the retry timeout stays 0 (0 + 0 × 1.0 = 0). Every
     * other request keeps the request's own default policy.
     */
    private static RetryPolicy mRetryPolicy = new DefaultRetryPolicy(0, 1, 1.0f);
    /**
     * Result codes returned by getConnectivityStatus; checkConnection compares against
     * TYPE_NOT_CONNECTED. These fields are not final, so reassigning one changes what both methods
     * report.
     */
    public static int TYPE_WIFI = 1;
    public static int TYPE_MOBILE = 2;
    public static int TYPE_NOT_CONNECTED = 0;


    /**
     * common JSO request to WS via Volley
     */
    public static void executeRequest(Context context, String url, int method, JSONObject params, final NetworkCallback callback) throws JSONException {
        // Passes a null retry policy, which makes the other overload skip setRetryPolicy and leave
        // the request's own default in place.
        executeRequest(context, url, method, params, callback, null);
    }

    /**
     * JSO request to WS via Volley with RetryPolicy setter
     */
    public static void executeRequest(final Context context, String url, int method, JSONObject params, final NetworkCallback callback, RetryPolicy retryPolicy) throws JSONException {
        // use single queue to handle all requests
        RequestQueue queue = VolleySingleton.getInstance(context).getRequestQueue();

        // The params object becomes the request body; the parsed JSON reply goes to the success
        // listener and any Volley failure goes to the error listener below.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(method, url, params, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                // The reply is forwarded as is; a server-side failure that arrives with an HTTP
                // success status still reaches successResponseReceived, and callers must inspect
                // fields such as "message" themselves.
                callback.successResponseReceived(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                AppusLog.e(TAG, error.toString());
                // The caller is told about the failure before the connectivity check, so its error
                // handling runs whether or not the offline message is shown.
                callback.errorResponseReceived();
                // The connectivity check needs an Activity to show its popup or toast, so other
                // Context types skip it. The log line runs only when a connection exists, which
                // separates server or timeout failures from being offline.
                if (context instanceof Activity) {
                    if (checkConnection((Activity) context)) {
                        AppusLog.e(TAG, "the App has the Internet connection");
                    }
                }
                try {
                    String responce = new String(error.networkResponse.data, "utf-8");
                } catch (Exception e) {
                }
            }
        }) {

            @Override
            public String getBodyContentType() {
                // Reports "text/json" as the content type of the JSON body for every request built
                // here.
                return "text/json";
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // A fresh header map is built per call; executeXMLRequest and
                // executeRequestWithFile send the same Access-Token header, so a change here must
                // be made in all three.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Access-Token", "YOUR_ACCESS_TOKEN");
                return headers;
            }
        };
        // A null policy leaves the request's default policy unchanged.
        if (retryPolicy != null) {
            jsObjRequest.setRetryPolicy(retryPolicy);
        }
        // Adding to the queue only schedules the request; this method returns before either
        // listener runs.
        queue.add(jsObjRequest);
    }


    /**
     * JSON request to WS via Volley
     */
    public static void signIn(final Context context, String email, String pass, final NetworkCallback callback) {
        JSONObject jsonParams = new JSONObject();
        try {
            // The password is sent under "passcode" alongside the email; the callback gets the raw
            // login reply.
            jsonParams.put("passcode", pass);
            jsonParams.put("email", email);
            executeRequest(context, "https://backend.example/v1/user_login/execute", Request.Method.POST,
                    jsonParams, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * JSON request to WS via Volley
     */
    public static void signUpViaFacebook(final Context context, GraphUser user, final NetworkCallback callback) {
        JSONObject jsonParams = new JSONObject();
        try {
            String birthDate = user.getBirthday();
            String location = "";
            // The hometown entry is read from the raw user map and cast to JSONObject, so another
            // type there would throw ClassCastException. optString yields "" when "name" is
            // missing, and location stays "" when there is no hometown.
            if (user.asMap().get("hometown") != null) {
                JSONObject hometownObject = (JSONObject) user.asMap().get("hometown");
                location = hometownObject.optString("name");
            }

            // The profile picture URL is built from the Facebook id with type=large and sent as a
            // plain string.
            String userPic = String.format("http://graph.facebook.com/%1$s/picture?type=large", user.getId());
            jsonParams.put("user_username", user.getName());
            // Email comes from the raw user map rather than a typed getter, so it may be absent.
            jsonParams.put("user_email", user.asMap().get("email"));
            jsonParams.put("user_facebook_id", user.getId());
            // Pairs the Facebook account with this device's GUID so the server can link both.
            jsonParams.put("user_guid", PAUtils.getGUID(context));
            jsonParams.put("user_fname", user.getFirstName());
            jsonParams.put("user_lname", user.getLastName());
            jsonParams.put("user_facebook_photo", userPic);
            jsonParams.put("user_local", location);
            // The age range is computed only when a birthday with a year is present; otherwise "" is
            // sent. A birthday without its year reads "MM/DD".
            jsonParams.put("user_age_range", birthDate == null || birthDate.split("/").length == 2 ? "" : getAgeRange(birthDate));
            executeRequest(context, "https://backend.example/v1/user_registration_facebook/execute", Request.Method.POST,
                    jsonParams, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * XML request to WS via Volley
     */
    public static void getStarredFacilities(Context context, NetworkCallback callback) {
        // The GUID is a path segment; first=0&last=1000 asks for up to that window of starred
        // rows, and only the listed fields come back.
        String urlString = "https://backend.example/v1/facilities_starred_by_user/" + PAUtils.getGUID(context)
                + "?keys=user_guid&fields=fs_id,facility_id,user_guid&first=0&last=1000";
        executeXMLRequest(context, urlString, callback);
    }

    /**
     * JSON request to WS via Volley
     */
    public static void addNewActivity(Context context, FacilityModel facilityModel,
                                      ActivityModel activityModel, UserModel user, final NetworkCallback callback) {
        JSONObject jsonParams = new JSONObject();
        try {
            // Null user or facility models are replaced with empty ones so the getters below
            // return their defaults instead of throwing. activityModel itself must not be null.
            if (user == null) {
                user = new UserModel();
            }
            if (facilityModel == null) {
                facilityModel = new FacilityModel();
            }
            String facilityId = "";
            // The activity's own facility id wins; the facility model's id is used only when the
            // activity's is null or empty.
            if (activityModel.getFacilityId() == null || activityModel.getFacilityId().isEmpty()) {
                facilityId = facilityModel.getId();
            } else {
                facilityId = activityModel.getFacilityId();
            }
            // The flag is set before the request is even queued, so it stays true even if the
            // request later fails.
            PAUtils.setUserHasActivities(context, true);
            // addValueIfExist leaves out null, empty and "0" values, so the server sees those keys
            // as absent rather than blank.
            addValueIfExist(jsonParams, "facility_id", facilityId);
            addValueIfExist(jsonParams, "facility_yelp_id", activityModel.getFacilityYelpId());
            addValueIfExist(jsonParams, "facility_google_place_id", "");
            // Business name comes from the facility model when it has one, otherwise from the
            // activity. addValueOrEmpty means the key is always present, as "" when both are null.
            if (facilityModel.getBussinessName() == null) {
                addValueOrEmpty(jsonParams, "facility_business_name", activityModel.getFacilityBusinessName());
            } else {
                addValueOrEmpty(jsonParams, "facility_business_name", facilityModel.getBussinessName());
            }
            addValueIfExist(jsonParams, "facility_address1", activityModel.getFacilityAddress1());
            addValueIfExist(jsonParams, "facility_city", activityModel.getFacilityCity());
            addValueIfExist(jsonParams, "facility_state", activityModel.getFacilityState());
            addValueIfExist(jsonParams, "facility_postalcode", activityModel.getFacilityPostalcode());
            // user_guid is always written, as "" if the GUID is null.
            addValueOrEmpty(jsonParams, "user_guid", PAUtils.getGUID(context));
            addValueIfExist(jsonParams, "user_fname", user.getUserFname());
            addValueIfExist(jsonParams, "user_lname", user.getUserLname());
            addValueIfExist(jsonParams, "user_username", user.getUserUsername());
            addValueIfExist(jsonParams, "event_what", activityModel.getEventWhat());
            addValueIfExist(jsonParams, "event_details", activityModel.getEventDetails());
            addValueIfExist(jsonParams, "matchup_id", activityModel.getMatchupId());
            addValueIfExist(jsonParams, "matchup_unix_begin_date", activityModel.getMatchupUnixBeginDate());
            addValueIfExist(jsonParams, "matchup_unix_end_date", activityModel.getMatchupUnixEndDate());
            addValueIfExist(jsonParams, "matchup_unix_has_time", activityModel.getMatchupUnixHasTime());
            addValueIfExist(jsonParams, "matchup_scoring_id", activityModel.getMatchupScoringId());
            addValueIfExist(jsonParams, "matchup_capacity_min", activityModel.getMatchupCapacityMin());
            addValueIfExist(jsonParams, "matchup_capacity_max", activityModel.getMatchupCapacityMax());
            addValueIfExist(jsonParams, "matchup_cost", activityModel.getMatchupCost());
            addValueIfExist(jsonParams, "matchup_cost_symbol", activityModel.getMatchupCostSymbol());
            addValueIfExist(jsonParams, "matchup_open_registration", activityModel.getMatchupOpenRegistration());
            executeRequest(context, "https://backend.example/v1/user_created_events/execute", Request.Method.POST,
                    jsonParams, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * JSON request to WS via Volley
     */
    public static void updateUserFacility(Context context, FacilityModel facilityModel,
                                          ActivityModel activityModel, UserModel user, final NetworkCallback callback) {
        JSONObject jsonParams = new JSONObject();
        try {
            if (user == null) {
                user = new UserModel();
            }
            if (facilityModel == null) {
                facilityModel = new FacilityModel();
            }
            // All facility fields here come from activityModel, unlike addNewActivity which can
            // fall back to the facility model's id.
            addValueIfExist(jsonParams, "facility_id", activityModel.getFacilityId());
            addValueIfExist(jsonParams, "facility_yelp_id", activityModel.getFacilityYelpId());
            addValueIfExist(jsonParams, "facility_google_place_id", "");
            addValueOrEmpty(jsonParams, "facility_business_name", activityModel.getFacilityBusinessName());
            addValueIfExist(jsonParams, "facility_address1", activityModel.getFacilityAddress1());
            addValueIfExist(jsonParams, "facility_city", activityModel.getFacilityCity());
            addValueIfExist(jsonParams, "facility_state", activityModel.getFacilityState());
            addValueIfExist(jsonParams, "facility_postalcode", activityModel.getFacilityPostalcode());
            addValueOrEmpty(jsonParams, "user_guid", PAUtils.getGUID(context));
            // event_what is always sent, "" when null, while event_details is omitted when null,
            // empty or "0".
            addValueOrEmpty(jsonParams, "event_what", activityModel.getEventWhat());
            addValueIfExist(jsonParams, "event_details", activityModel.getEventDetails());
            // event_id is included only when present, as it identifies the event being changed.
            addValueIfExist(jsonParams, "event_id", activityModel.getEventId());
            addValueIfExist(jsonParams, "matchup_id", activityModel.getMatchupId());
            addValueIfExist(jsonParams, "matchup_unix_begin_date", activityModel.getMatchupUnixBeginDate());
            addValueIfExist(jsonParams, "matchup_unix_end_date", activityModel.getMatchupUnixEndDate());
            addValueIfExist(jsonParams, "matchup_unix_has_time", activityModel.getMatchupUnixHasTime());
            addValueIfExist(jsonParams, "matchup_scoring_id", activityModel.getMatchupScoringId());
            addValueIfExist(jsonParams, "matchup_capacity_min", activityModel.getMatchupCapacityMin());
            addValueIfExist(jsonParams, "matchup_capacity_max", activityModel.getMatchupCapacityMax());
            addValueIfExist(jsonParams, "matchup_cost", activityModel.getMatchupCost());
            addValueOrEmpty(jsonParams, "matchup_cost", activityModel.getMatchupCost());
            addValueOrEmpty(jsonParams, "matchup_cost_symbol", activityModel.getMatchupCostSymbol());
            addValueOrEmpty(jsonParams, "matchup_open_registration", activityModel.getMatchupOpenRegistration());
            // The matchup owner's GUID is included only when present and not "0".
            addValueIfExist(jsonParams, "matchup_user_guid", activityModel.getMatchupUserGuid());
            executeRequest(context, "https://backend.example/v1/user_set_matchups/execute", Request.Method.POST,
                    jsonParams, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * JSON request to WS via Volley
     */
    public static void deleteUserFacility(Context context, String eventId, final NetworkCallback callback) {
        JSONObject jsonParams = new JSONObject();
        try {
            // Deletion is a soft delete: the event row identified by eventId in the URL path is
            // updated with event_active "0".
            jsonParams.put("event_active", "0");
            executeRequest(context, "https://backend.example/v1/events/update/" + eventId, Request.Method.POST,
                    jsonParams, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Always writes the key, substituting "" for null; used where the server needs the field
     * present even without a value.
     */
    private static void addValueOrEmpty(JSONObject jsonParams, String fieldName, String value) {
        try {
            if (value != null) {
                jsonParams.put(fieldName, value);
            } else {
                jsonParams.put(fieldName, "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the key only for a non-null, non-empty value other than "0". For example a cost of
     * "0" is dropped entirely, so a real zero can't be sent through this helper.
     */
    private static void addValueIfExist(JSONObject jsonParams, String fieldName, String value) {
        try {
            if (value != null && !value.isEmpty() && !value.equals("0")) {
                jsonParams.put(fieldName, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * JSON request to WS via Volley
     */
    public static void switchStarredFacility(Context context, String facilityId, final NetworkCallback callback) {
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("user_guid", PAUtils.getGUID(context));
            jsonParams.put("facility_id", facilityId);
            executeRequest(context, "https://backend.example/v1/user_starred_facility/execute", Request.Method.POST,
                    jsonParams, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * JSON request to WS via Volley
     */
    public static void createStripeCustomer(final Context context) {
        // This callback only logs. A success reply whose "message" is "failure" is logged as an
        // error with its "description", but nothing is retried or reported to the UI.
        NetworkCallback callback = new NetworkCallback() {
            @Override
            public void successResponseReceived(JSONObject response) {
                String message = response.optString("message");
                if (message != null && message.equals("failure")) {
                    AppusLog.e(TAG, "Stripe customer creation error. " + response.optString("description"));
                } else {
                    AppusLog.d(TAG, "Stripe customer created. GUID: " + PAUtils.getGUID(context));
                }
            }

            @Override
            public void errorResponseReceived() {
                AppusLog.e(TAG, "Stripe customer creation error. GUID: " + PAUtils.getGUID(context));
            }
        };
        JSONObject jsonParams = new JSONObject();
        try {
            // The cloudservices endpoints take "Guid" with a "-0" suffix; the card methods below
            // build the same value, so the suffix must match across them.
            jsonParams.put("Guid", PAUtils.getGUID(context) + "-0");
            executeRequest(context, "https://backend.example/cloudservices/stripe_test.php", Request.Method.POST,
                    jsonParams, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * JSON request to WS via Volley
     */
    public static void setupPaymentCard(final Context context, StripeCardModel cardModel, final NetworkCallback callback) {
        JSONObject jsonParams = new JSONObject();
        try {
            // Same "-0" suffixed GUID as createStripeCustomer, so the card attaches to the
            // customer created there.
            String guid = PAUtils.getGUID(context) + "-0";
            jsonParams.put("Guid", guid);
            // Card number, cvc and expiry are always sent; the holder and address fields below are
            // optional.
            jsonParams.put("number", cardModel.getCardNumber());
            jsonParams.put("cvc", cardModel.getCvc());
            jsonParams.put("exp_month", cardModel.getExpMonth());
            jsonParams.put("exp_year", cardModel.getExpYear());
            // Optional fields are omitted when null or empty so blank values are not sent.
            addIfNotNullAndNotEmpty(jsonParams, "name", cardModel.getCardHolderName());
            addIfNotNullAndNotEmpty(jsonParams, "address_line1", cardModel.getAddress1());
            addIfNotNullAndNotEmpty(jsonParams, "address_line2", cardModel.getAddress2());
            addIfNotNullAndNotEmpty(jsonParams, "address_city", cardModel.getCity());
            addIfNotNullAndNotEmpty(jsonParams, "address_state", cardModel.getState());
            addIfNotNullAndNotEmpty(jsonParams, "address_zip", cardModel.getZip());
            addIfNotNullAndNotEmpty(jsonParams, "address_country", cardModel.getCountry());
            executeRequest(context, "https://backend.example/cloudservices/stripe_card.php", Request.Method.POST,
                    jsonParams, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * JSON request to WS via Volley
     */
    public static void updatePaymentCard(Context context, PaymentCardModel cardModel, final NetworkCallback callback) {
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("Guid", PAUtils.getGUID(context) + "-0");
            // CardID selects which stored card to change; only non-empty fields below are sent.
            jsonParams.put("CardID", cardModel.getId());
            addIfNotNullAndNotEmpty(jsonParams, "name", cardModel.getName());
            addIfNotNullAndNotEmpty(jsonParams, "address_line", cardModel.getAddressLine1());
            addIfNotNullAndNotEmpty(jsonParams, "address_line2", cardModel.getAddressLine2());
            addIfNotNullAndNotEmpty(jsonParams, "address_city", cardModel.getAddressCity());
            addIfNotNullAndNotEmpty(jsonParams, "address_state", cardModel.getAddressState());
            addIfNotNullAndNotEmpty(jsonParams, "address_zip", cardModel.getAddressZip());
            addIfNotNullAndNotEmpty(jsonParams, "address_country", cardModel.getAddressCountry());
            executeRequest(context, "https://backend.example/cloudservices/update_stripe_cards.php", Request.Method.POST,
                    jsonParams, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * JSON request to WS via Volley
     */
    public static void getPaymentCards(final Context context, final NetworkCallback callback) {
        JSONObject jsonParams = new JSONObject();
        try {
            // The suffixed GUID is the only body field; the reply lists the cards stored for it.
            jsonParams.put("Guid", PAUtils.getGUID(context) + "-0");
            executeRequest(context,
                    "https://backend.example/cloudservices/people_payments_cards.php                                                                                                                                                                                  ",
                    Request.Method.POST, jsonParams, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * JSON request to WS via Volley
     */
    public static void deletePaymentCard(final Context context, PaymentCardModel cardModel, final NetworkCallback callback) {
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("Guid", PAUtils.getGUID(context) + "-0");
            // The card is chosen by CardID under the suffixed GUID.
            jsonParams.put("CardID", cardModel.getId());
            executeRequest(context, "https://backend.example/cloudservices/card_delete.php", Request.Method.POST,
                    jsonParams, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * JSON request to WS via Volley
     */
    public static void getQuantityCount(Context context, int matchupId, final NetworkCallback callback) {
        JSONObject jsonParams = new JSONObject();
        try {
            // matchup_id is sent as a JSON number here, while most other methods send it as a
            // string.
            jsonParams.put("matchup_id", matchupId);
            executeRequest(context, "https://backend.example/v1/matchup_availability/execute", Request.Method.POST,
                    jsonParams, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * JSON request to WS via Volley
     */
    public static void matchupSpacePay(final Context context, String transactionId, String matchupId, String activityId, int quantity, String cost, PaymentManager.PaymentType paymentType, final NetworkCallback callback) {
        JSONObject jsonParams = new JSONObject();
        try {
            String matchupCost;
            // cost must not be null. "Free" or "" means 0; otherwise unit cost × quantity with two
            // decimals, for example "12.5" × 3 = 37.5 → "37.50". A non-numeric cost throws
            // NumberFormatException, which this method does not catch.
            if (cost.equals("Free") || cost.isEmpty()) {
                matchupCost = "0";
            } else {
                double tempCost = Double.parseDouble(cost) * quantity;
                matchupCost = String.format("%.2f", tempCost);
            }
            jsonParams.put("user_guid", PAUtils.getGUID(context));
            jsonParams.put("matchup_id", matchupId);
            // NO_PAY and PAY send no tran_code, FREE builds "free_<guid>_<matchupId>_<quantity>"
            // (for matchup "77" and 2 spaces: "free_<guid>_77_2"), and any other type sends "0".
            switch (paymentType) {
                case NO_PAY:
                case PAY:
                    break;
                case FREE:
                    jsonParams.put("tran_code", "free" + "_" + PAUtils.getGUID(context) + "_" + matchupId + "_" + quantity);
                    break;
                default:
                    jsonParams.put("tran_code", "0");
            }
            jsonParams.put("event_id", activityId);
            jsonParams.put("tran_amount", matchupCost);
            jsonParams.put("tran_id", transactionId);
            jsonParams.put("origin", "PeopleActivity");
            // Terms acceptance is always sent as "1", as in the Stripe charge below.
            jsonParams.put("tc_agreed", "1");
            executeRequest(context, "https://backend.example/v1/matchup_space_pay/execute", Request.Method.POST,
                    jsonParams, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * JSON request to WS via Volley
     */
    public static void stripeChargeMatchupSpacePay(final Context context,
                                                   ActivityModel activityModel,
                                                   MatchupModel matchupModel,
                                                   String matchupId, String transactionId,
                                                   int quantity, String cost, String cardId,
                                                   final NetworkCallback callback) {
        // Matchup dates are Unix seconds, multiplied by 1000 for Date. Parsing happens outside the
        // try, so a null or non-numeric value throws straight to the caller.
        Date date = new Date(Long.parseLong(matchupModel.getMatchupUnixBeginDate()) * 1000L);

        // Start shows weekday, abbreviated month with a period, day and 12-hour time without
        // AM/PM; the end keeps only h:mm. Both use the device's default time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE MMM. dd h:mm", Locale.ENGLISH);
        String startDate = simpleDateFormat.format(date);

        Date date2 = new Date(Long.parseLong(matchupModel.getMatchupUnixEndDate()) * 1000L);
        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("h:mm", Locale.ENGLISH);
        String endDate = simpleDateFormat2.format(date2);

        JSONObject jsonParams = new JSONObject();
        try {
            String description = "";
            // Format: "<business>(fi<facilityId>); <matchupName>(mi<matchupId>); <resourceName>;
            // <start> - <end>", with null parts written as "null".
            description += activityModel.getFacilityBusinessName() + "(" + "fi" + matchupModel.getFacilityId() + ");" + " " +
                    matchupModel.getMatchupName() + "(" + "mi" + matchupModel.getMatchupId() + ");" + " " +
                    matchupModel.getResourceName() + ";" + " " + startDate + " - " + endDate;
            String matchupCost;

            if (cost.equals("Free") || cost.isEmpty()) {
                matchupCost = "0";
            } else {
                // Amount in minor units without decimals: "12.50" × 2 × 100 = 2500.0 → "2500.00"
                // (or "2500,00" in comma locales, since String.format uses the default locale) →
                // "2500,00" → split at "," → "2500". The replace makes both locale forms end the
                // same way.
                double tempCost = (Double.parseDouble(cost) * quantity) * 100;
                matchupCost = String.format("%.2f", tempCost);
                matchupCost = matchupCost.replace(".", ",");
                matchupCost = matchupCost.split(",")[0];
            }

            // org_id is fixed at "-0"; unlike the card methods, "Guid" here is the bare GUID with
            // no suffix.
            String organizationId = "-0";
            jsonParams.put("Guid", PAUtils.getGUID(context));
            jsonParams.put("org_id", organizationId);
            jsonParams.put("amount", matchupCost);
            // The currency code is derived from the matchup's cost symbol; see getCurrency.
            jsonParams.put("currency", getCurrency(matchupModel.getMatchupCostSymbol()));
            jsonParams.put("cardID", cardId);
            jsonParams.put("description", description);
            jsonParams.put("matchup_id", matchupId);
            jsonParams.put("event_id", activityModel.getEventId());
            jsonParams.put("tran_id", transactionId);
            jsonParams.put("origin", "PeopleActivity");
            jsonParams.put("tc_agreed", "1");
            // This is the only call that passes mRetryPolicy.
            executeRequest(context, "https://backend.example/cloudservices/stripe_charge_matchup_space_pay.php", Request.Method.POST,
                    jsonParams, callback, mRetryPolicy);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Maps "$", "€" and "£" to "usd", "eur" and "gbp"; any other symbol yields null, and a null
     * symbol throws NullPointerException.
     */
    private static String getCurrency(String matchupCostSymbol) {
        if (matchupCostSymbol.equals("$")) {
            return "usd";
        } else if (matchupCostSymbol.equals("€")) {
            return "eur";
        } else if (matchupCostSymbol.equals("£")) {
            return "gbp";
        }
        return null;
    }

    /**
     * JSON request to WS via Volley
     */
    public static void matchupSpaceReserve(final Context context, String matchupId, int quantity, final NetworkCallback callback) {
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("user_guid", PAUtils.getGUID(context));
            jsonParams.put("matchup_id", matchupId);
            // "space" carries the number of places to reserve.
            jsonParams.put("space", quantity);
            executeRequest(context, "https://backend.example/v1/matchup_space_reserve/execute", Request.Method.POST,
                    jsonParams, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike addValueIfExist, a value of "0" is kept; only null or empty values, or a null key,
     * are skipped.
     */
    private static void addIfNotNullAndNotEmpty(JSONObject jsonParams, String fieldName, String value) {
        if (fieldName != null && value != null && !value.isEmpty()) {
            try {
                jsonParams.put(fieldName, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * JSON request to WS via Volley
     */
    public static void sendForgotPass(Context context, String username, final NetworkCallback callback) {
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("user_guid", PAUtils.getGUID(context));
            // The username argument is sent under "user_email".
            jsonParams.put("user_email", username);
            executeRequest(context, "https://backend.example/v1/forgot_password/execute", Request.Method.POST,
                    jsonParams, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * XML request to WS via Volley
     */
    public static void getUserProfileInfo(final Context context, final String userId, final NetworkCallback callback) {
        // userId is a path segment matched by keys=user_id; fields limits which columns the XML
        // reply carries.
        String url = "https://backend.example/v1/users/" + userId
                + "?keys=user_id&fields=user_id,user_guid,user_fname,user_lname,user_username,user_passcode,user_over13,user_server_node,user_lat,user_long,user_email,user_active_code,user_postalcode";
        executeXMLRequest(context, url, callback);
    }

    /**
     * JSON request to WS via Volley
     */
    public static void getUsersList(Context context, String eventId, final NetworkCallback callback) {
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("user_guid", PAUtils.getGUID(context));
            // Sends the caller's GUID with the event so the list is relative to this user.
            jsonParams.put("event_id", eventId);
            executeRequest(context, "https://backend.example/v1/user_friends/execute", Request.Method.POST,
                    jsonParams, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * JSON request to WS via Volley
     */
    public static void invitePAUser(Context context, UserModel user, String activityId, String action, final NetworkCallback callback) {
        JSONObject jsonParams = new JSONObject();
        String userFname;
        // Missing names become "" so the concatenation below never produces "null".
        if (user.getUserFname() != null) {
            userFname = user.getUserFname();
        } else {
            userFname = "";
        }
        String userLname;
        if (user.getUserLname() != null) {
            userLname = user.getUserLname();
        } else {
            userLname = "";
        }
        try {
            jsonParams.put("invitedby_user_guid", PAUtils.getGUID(context));
            // friend_id is "" when the user has no id.
            jsonParams.put("friend_id", user.getUserId() != null ? user.getUserId() : "");

            // A space is added only when both names are present: "Ann" and "Lee" give "Ann Lee",
            // "Ann" and "" give "Ann".
            if (!userFname.isEmpty() && !userLname.isEmpty()) {
                jsonParams.put("friend_full_name", userFname + " " + userLname);
            } else {
                jsonParams.put("friend_full_name", userFname + userLname);
            }

            // Email is sent as the model holds it, even when the user has no id.
            jsonParams.put("friend_email", user.getUserEmail());
            jsonParams.put("event_id", activityId);
            jsonParams.put("action", action);
            executeRequest(context, "https://backend.example/v1/user_update_friends/create", Request.Method.POST,
                    jsonParams, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * JSON request to WS via Volley
     */
    public static void getMessagesByEventId(Context context, String eventId, final NetworkCallback callback) {
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("user_guid", PAUtils.getGUID(context));
            jsonParams.put("event_id", eventId);
            // An empty previous_message_id is sent with every call.
            jsonParams.put("previous_message_id", "");
            executeRequest(context, "https://backend.example/v1/matchup_messages/execute", Request.Method.POST,
                    jsonParams, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * JSON request to WS via Volley
     */
    public static void sendEventMessage(Context context, String eventId, String message, long timeStamp, final NetworkCallback callback) {
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("message_user_guid", PAUtils.getGUID(context));
            jsonParams.put("message_event_id", eventId);
            jsonParams.put("message_text", message);
            // The timestamp is sent as a JSON number.
            jsonParams.put("message_unix_date", timeStamp);
            executeRequest(context, "https://backend.example/v1/messages/create", Request.Method.POST,
                    jsonParams, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a push with the message to the given users via Parse
     */
    public static void sendPushWithMessage(String title, Set<String> usersId, UserModel userModel, ActivityModel activityModel, SendCallback callback) {
        // Targets every Parse installation whose "user_guid" is in usersId.
        ParseQuery<ParseInstallation> pushQuery = ParseInstallation.getQuery();

        pushQuery.whereContainedIn("user_guid", usersId);

        ParsePush push = new ParsePush();
        JSONObject jsonObject = new JSONObject();
        try {
            // The payload carries the type, event and sender details for the receiving app, with
            // "alert" as the shown text.
            jsonObject.put("type", "Messages");
            jsonObject.put("event_id", activityModel.getEventId());
            jsonObject.put("user_fname", userModel.getUserFname());
            jsonObject.put("user_lname", userModel.getUserLname());
            jsonObject.put("user_photo", userModel.getUserPhoto());

            jsonObject.put("sound", "");
            jsonObject.put("alert", title);

            push.setQuery(pushQuery);
            push.setData(jsonObject);

            // Sending is asynchronous and the result goes to callback; if building the payload
            // throws, nothing is sent and callback is never called.
            push.sendInBackground(callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * JSON request to WS via Volley
     */
    public static void createNotificationWithMessage(Context context, String eventId, String message, String matchupId, String facilityId, String displayDate, String endDate, final NetworkCallback callback) {
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("user_guid", PAUtils.getGUID(context));
            jsonParams.put("event_id", eventId);
            jsonParams.put("message", message);
            jsonParams.put("matchup_id", matchupId);
            // A null facility id is sent as "".
            jsonParams.put("facility_id", facilityId == null ? "" : facilityId);
            // Display and expiry times are forwarded as given; no conversion happens here.
            jsonParams.put("unix_display_date", displayDate);
            jsonParams.put("unix_expire_date", endDate);
            executeRequest(context, "https://backend.example/v1/user_created_notifications/execute", Request.Method.POST,
                    jsonParams, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * XML request to WS via Volley
     */
    public static void getNotificationByEventId(Context context, String id, final NetworkCallback callback) {
        // The id goes into the path with notification_matchup_id as the key; last=25 caps the rows
        // asked for.
        final String NOTIFICATION_BY_EVENT_ID = "?irst=0&fields=notification_id,notification_user_guid,notification_message,notification_type,notification_options,notification_optionsvalue,notification_event_id,notification_matchup_id,notification_facility_id,notification_group_id,notification_created_utc_date,notification_unix_display_date,notification_unix_expire_date&keys=notification_matchup_id&last=25";
        String urlString = "https://backend.example/v1/notifications/" + id + NOTIFICATION_BY_EVENT_ID;
        executeXMLRequest(context, urlString, callback);
    }

    /**
     * XML request to WS via Volley
     */
    public static void getNotificationResponse(Context context, final NetworkCallback callback) {
        // Responses are looked up by this user's GUID in the path, keyed on nr_user_guid, up to 25
        // rows from row 0.
        final String NOTIFICATION_RESPONSE_FIELDS = "?keys=nr_user_guid&last=25&first=0&fields=nr_id,nr_response,nr_notification_id,nr_user_guid";
        String guid = PAUtils.getGUID(context);
        String urlString = "https://backend.example/v1/notification_responses/" + guid + NOTIFICATION_RESPONSE_FIELDS;
        executeXMLRequest(context, urlString, callback);
    }

    /**
     * JSON request to WS via Volley
     */
    public static void getUserNotification(final Context context, String facilityId, String matchupId, String groupId, String eventId, final NetworkCallback callback) {
        final String MATCHUP_ID = "matchup_id";
        final String USER_GUID = "user_guid";
        final String FACILITY_ID = "facility_id";
        final String GROUP_ID = "group_id";
        final String EVENT_ID = "event_id";
        JSONObject jsonParams = new JSONObject();
        try {
            // A null facility id is sent as ""; the other values are written as given.
            jsonParams.put(MATCHUP_ID, matchupId);
            jsonParams.put(USER_GUID, PAUtils.getGUID(context));
            jsonParams.put(FACILITY_ID, facilityId == null ? "" : facilityId);
            jsonParams.put(GROUP_ID, "");
            jsonParams.put(EVENT_ID, eventId);
            executeRequest(context, "https://backend.example/v1/user_notifications/execute", Request.Method.POST,
                    jsonParams, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * JSON request to WS via Volley
     */
    public static void respondToNotification(final Context context, String response, String notificationId, final NetworkCallback callback) {
        JSONObject jsonParams = new JSONObject();
        try {
            // The response value is stored against the notification and this user's GUID.
            jsonParams.put("nr_response", response);
            jsonParams.put("nr_notification_id", notificationId);
            jsonParams.put("nr_user_guid", PAUtils.getGUID(context));
            executeRequest(context, "https://backend.example/v1/notification_responses/create", Request.Method.POST,
                    jsonParams, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * JSON request to WS via Volley
     */
    public static void updateRespondToNotification(final Context context, String response, String notificationId, final NetworkCallback callback) {
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("nr_response", response);
            jsonParams.put("nr_notification_id", notificationId);
            jsonParams.put("nr_user_guid", PAUtils.getGUID(context));
            executeRequest(context, "https://backend.example/v1/notification_responses/create", Request.Method.POST,
                    jsonParams, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * JSON request to WS via Volley
     */
    public static void getAppMessage(final Context context, final NetworkCallback callback) {
        JSONObject jsonParams = new JSONObject();
        // If the package lookup fails, the shared catch skips the request and the callback is
        // never called.
        final PackageManager manager = context.getPackageManager();
        try {
            jsonParams.put("app_version", manager.getPackageInfo(context.getPackageName(), 0).versionName);
            // This endpoint receives the OS release string, while signUp and receiveUserGUID send
            // the numeric SDK level.
            jsonParams.put("user_os_version", Build.VERSION.RELEASE);
            jsonParams.put("user_device", Build.MODEL);
            jsonParams.put("user_guid", PAUtils.getGUID(context));
            executeRequest(context, "https://backend.example/v1/app_message/execute", Request.Method.POST,
                    jsonParams, callback);
        } catch (JSONException | PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * Takes the text after the last "/" as the year and compares it with the current calendar
     * year, ignoring month and day. Differences: 25 → ">21", 19 → ">18", 15 → ">13", 10 → "<17". A
     * non-numeric year throws NumberFormatException.
     */
    private static String getAgeRange(String birth) {
        int birthYear = Integer.valueOf(birth.substring(birth.lastIndexOf("/") + 1, birth.length()));
        String result = "<17";
        int year = Calendar.getInstance().get(Calendar.YEAR);
        int dif = year - birthYear;
        if (dif >= 21) {
            result = ">21";
        } else if (dif >= 18) {
            result = ">18";
        } else if (dif >= 13) {
            result = ">13";
        }
        return result;
    }

    /**
     * JSON request to WS via Volley
     */
    public static void signUp(final Context context, String firstName, String lastName, String username, String email, String password, boolean update, final NetworkCallback callback) {
        JSONObject jsonParams = new JSONObject();
        int updateInt = 0;
        try {
            // The update flag becomes 1 or 0 as the server expects.
            updateInt = update ? 1 : 0;
            PackageInfo pinfo = null;
            try {
                pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // A failed package lookup still lets registration go ahead, with app_version
            // "unknown".
            String versionName = pinfo != null ? pinfo.versionName : "unknown";
            jsonParams.put("user_guid", PAUtils.getGUID(context));
            jsonParams.put("user_fname", firstName);
            jsonParams.put("user_lname", lastName);
            jsonParams.put("user_passcode", password);
            jsonParams.put("user_username", username);
            jsonParams.put("user_email", email);
            // user_over13 is always sent as 1.
            jsonParams.put("user_over13", 1);
            jsonParams.put("user_device", Build.MANUFACTURER + " " + Build.MODEL);
            jsonParams.put("user_os_version", Build.VERSION.SDK_INT);
            jsonParams.put("app_version", versionName);
            jsonParams.put("update", updateInt);
            executeRequest(context, "https://backend.example/v1/user_registration/execute", Request.Method.POST,
                    jsonParams, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * JSON request to WS via Volley
     */
    public static void changeUserPass(final Context context, final String userId, String newPassword, final NetworkCallback networkCallback) {
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("user_passcode", newPassword);
            // The user is chosen by userId in the update path; only the passcode field is written.
            executeRequest(context, "https://backend.example/v1/users/update/" + userId, Request.Method.POST,
                    jsonParams, networkCallback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * JSON request to WS via Volley
     */
    public static void getMyActivities(final Context context, final NetworkCallback callback) {
        String url = "https://backend.example/v1/my_activities/execute";

        JSONObject jsonParams = new JSONObject();
        try {
            // Only the GUID is sent, so the reply covers all of this user's activities.
            jsonParams.put("user_guid", PAUtils.getGUID(context));
            executeRequest(context, url, Request.Method.POST, jsonParams, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * JSON request to WS via Volley
     */
    public static void getActivityByEventId(final Context context, String eventId, final NetworkCallback callback) {
        String url = "https://backend.example/v1/my_activities/execute";

        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("user_guid", PAUtils.getGUID(context));
            // Same endpoint as getMyActivities; adding event_id narrows the reply to one event.
            jsonParams.put("event_id", eventId);
            executeRequest(context, url, Request.Method.POST, jsonParams, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * XML request to WS via Volley
     */
    public static void facilityReserveInfo(final Context context, final String facilityId, final NetworkCallback callback) {
        // Reads bookable matchups keyed by facility_id; facilityReserveInfoById uses the same
        // endpoint and fields keyed by matchup_id.
        String url = "https://backend.example/v1/facilities_reserve/" + facilityId
                + "?keys=facility_id&last=25&fields=facility_id,resource_name,resource_type,resource_type_image_url,matchup_id,matchup_friends,matchup_available,matchup_resource_id,matchup_name,matchup_unix_begin_date,matchup_unix_begin_date_converted,matchup_unix_end_date,matchup_unix_end_date_converted,matchup_unix_has_time,matchup_skill_rating,matchup_classification,matchup_capacity_min,matchup_capacity_max,free_space,matchup_cost_symbol,matchup_cost,matchup_open_registration,date_filter,matchup_payment_timeout,has_refund_policy,has_terms_privacy_policy&first=0";
        executeXMLRequest(context, url, callback);
    }

    /**
     * XML request to WS via Volley
     */
    public static void facilityReserveInfoById(final Context context, final String matchupId, final NetworkCallback callback) {
        final String MACHUP_ID_FIELDS_BY_MATCHUP_ID = "?keys=matchup_id&last=25&fields=facility_id,resource_name,resource_type,resource_type_image_url,matchup_id,matchup_friends,matchup_available,matchup_resource_id,matchup_name,matchup_unix_begin_date,matchup_unix_begin_date_converted,matchup_unix_end_date,matchup_unix_end_date_converted,matchup_unix_has_time,matchup_skill_rating,matchup_classification,matchup_capacity_min,matchup_capacity_max,free_space,matchup_cost_symbol,matchup_cost,matchup_open_registration,date_filter,matchup_payment_timeout,has_refund_policy,has_terms_privacy_policy&first=0";
        // The matchup id in the path is matched through keys=matchup_id.
        String url = "https://backend.example/v1/facilities_reserve/" + matchupId + MACHUP_ID_FIELDS_BY_MATCHUP_ID;
        executeXMLRequest(context, url, callback);
    }

    /**
     * JSON request to WS via Volley
     */
    public static void facilityOtherActivities(final Context context, final String yelpId, final NetworkCallback callback) {
        JSONObject jsonParams = new JSONObject();
        try {
            // The facility is identified by its Yelp id.
            jsonParams.put("facility_yelp_id", yelpId);
            executeRequest(context, "https://backend.example/v1/facility_tags/execute", Request.Method.POST,
                    jsonParams, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * XML request to WS via Volley
     */
    public static void receiveFacilityInfo(final Context context, final String yelpId, final NetworkCallback callback) {
        // The path value is matched against facility_yelp_id, so a Yelp id is expected rather than
        // the internal facility id.
        String url = "https://backend.example/v1/facilities/" + yelpId
                + "?keys=facility_yelp_id&fields=facility_id,facility_org_id,facility_yelp_id,facility_google_place_id,facility_business_name,facility_profile_name,facility_address1,facility_address2,facility_city,facility_state,facility_postalcode,facility_provence,facility_country,facility_phone1,facility_phone2,facility_phone3,facility_mobile1,facility_mobile2,facility_website,facility_lat,facility_long";
        executeXMLRequest(context, url, callback);
    }

    /**
     * XML request to WS via Volley
     */
    public static void receiveEventFriendsAttending(final Context context, final String matchupId, int first, int last, final NetworkCallback callback) {
        // first and last set the row window, so callers can page through attendees.
        String url = "https://backend.example/v1/user_invited/" + matchupId + "?keys=matchup_id&first=" + first + "&last=" + last
                + "&fields=event_id,matchup_id,user_guid,user_photo,friend_email,user_email,user_fname,user_lname,user_username";
        executeXMLRequest(context, url, callback);
    }

    /**
     * JSON request to WS via Volley
     */
    public static void receiveEventFriendsAccepted(final Context context, String eventId, String matchupId, final NetworkCallback callback) {
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("matchup_id", matchupId);
            jsonParams.put("event_id", eventId);
            // The caller's GUID is sent so the reply covers this user's friends in the matchup.
            jsonParams.put("user_guid", PAUtils.getGUID(context));
            executeRequest(context, "https://backend.example/v1/matchup_participants_friends/execute", Request.Method.POST,
                    jsonParams, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * JSON request to WS via Volley
     */
    public static void checkUserName(final Context context, final String userName, final NetworkCallback callback) {
        JSONObject jsonParams = new JSONObject();
        try {
            // Only the username is sent; the reply reports whether it can be used.
            jsonParams.put("user_username", userName);
            executeRequest(context, "https://backend.example/v1/user_check/execute", Request.Method.POST,
                    jsonParams, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * File upload via Volley by request to WS
     */
    public static void uploadPhoto(final Context context, String filePath, final NetworkCallback callback) {
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("user_guid", PAUtils.getGUID(context));
            // Asks the server for a 100×100 thumbnail and a 250×250 resized copy.
            jsonParams.put("thumb", "100,100");
            jsonParams.put("resize", "250,250");

            Response.Listener<String> responseListener = new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // The reply is plain text: null or "Uploaded" counts as success and the
                    // callback gets null instead of JSON; any other text is logged and reported as
                    // an error.
                    if (response == null || response.equals("Uploaded")) {
                        callback.successResponseReceived(null);
                    } else {
                        AppusLog.e(TAG, "Error uploading image: " + response);
                        callback.errorResponseReceived();
                    }
                }
            };

            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Transport failures are logged and reported; no connectivity popup is shown
                    // for uploads.
                    AppusLog.e(TAG, error.toString());
                    callback.errorResponseReceived();
                }
            };
            executeRequestWithFile(context, "https://backend.example/v1/image_upload", jsonParams, filePath,
                    responseListener, errorListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * XML request to WS via Volley
     */
    public static void getFilters(final Context context, final NetworkCallback callback) {
        String url = "https://backend.example/v1/available_tags/?keys=ta_id&fields=tag_type,tag_value";
        executeXMLRequest(context, url, callback);
    }

    /**
     * Clears the stored GUID and requests a new one, sending data about the phone
     */
    public static void receiveUserGUID(final Context context) {
        // No caller callback, so only the stored GUID, Parse setup and Stripe customer creation
        // follow a reply.
        receiveUserGUID(context, null);
    }

    /**
     * Clears the stored GUID and requests a new one, sending data about the phone
     */
    public static void receiveUserGUID(final Context context, final NetworkCallback responseCallback) {
        // The stored GUID is cleared before the request, so it stays "" if the request or package
        // lookup fails.
        PAUtils.setSharePref(context, "user_guid", "");
        JSONObject jsonParams = new JSONObject();
        try {
            PackageInfo pinfo = null;
            pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String versionName = pinfo.versionName;
            jsonParams.put("user_device", Build.MANUFACTURER + " " + Build.MODEL);
            jsonParams.put("user_os_version", Build.VERSION.SDK_INT);
            jsonParams.put("app_version", versionName);
            NetworkCallback callback = new NetworkCallback() {
                @Override
                public void successResponseReceived(JSONObject response) {
                    // The GUID is read from the first element of the parsed response; a JSON error
                    // there is logged and the steps below still run.
                    JSONArray array = PAUtils.parseResponse(response);
                    try {
                        String userGuid = array.getJSONObject(0).getString("user_guid");
                        AppusLog.d(TAG, "Received user guid: " + userGuid);
                        // The GUID is stored and Parse set up only for a non-empty value.
                        if (userGuid != null && !userGuid.equals("")) {
                            PAUtils.setSharePref(context, "user_guid", userGuid);
                            PAUtils.setupParse(context);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (responseCallback != null) {
                        responseCallback.successResponseReceived(response);
                    }
                    // createStripeCustomer runs after every successful reply, after the GUID is
                    // stored, because it builds its "Guid" from PAUtils.getGUID.
                    createStripeCustomer(context);
                }

                @Override
                public void errorResponseReceived() {
                    // Failures are forwarded only; no Stripe customer is created.
                    if (responseCallback != null) {
                        responseCallback.errorResponseReceived();
                    }
                }
            };
            executeRequest(context, "https://backend.example/v1/anonymous_guid/execute", Request.Method.POST,
                    jsonParams, callback);
        } catch (JSONException | PackageManager.NameNotFoundException e1) {
            // On either exception no request is sent and neither callback runs, but the GUID has
            // already been cleared.
            e1.printStackTrace();
        }

    }

    /**
     * JSON request to WS via Volley
     */
    public static void getUserActivities(final Context context, String params, String term, int offset, int limit, final NetworkCallback callback) {
        JSONObject jsonParams = new JSONObject();
        try {
            // params becomes the start of the query string after "?", so it must not begin with
            // "?" or "&". term is URL-encoded, so spaces and "&" stay part of it.
            String dataString = params + "&limit=" + limit + "&offset=" + offset + "&term=" + Uri.encode(term);
            // The body object is empty; all inputs travel in the query string of this GET.
            executeRequest(context, "https://backend.example/cloudservices/PeopleActivitiesDev/index.php/Yelp?" + dataString, Request.Method.GET,
                    jsonParams, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * JSON request to WS via Volley
     */
    public static void getStarredUserActivities(final Context context, int offset, int limit, final NetworkCallback callback) {
        JSONObject jsonParams = new JSONObject();
        try {

            // Paging values and the GUID go in the query string; the body stays empty.
            String dataString = "limit=" + limit + "&offset=" + offset + "&user_guid=" + PAUtils.getGUID(context);
            executeRequest(context, "https://backend.example/cloudservices/yelp_starred.php?" + dataString, Request.Method.GET,
                    jsonParams, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * JSON request to WS via Volley
     */
    public static String getRefundPolicyByFacilityId(final Context context, final String facilityId, final NetworkCallback callback) {
        // The returned string is always ""; the policy text arrives only through the callback.
        String refundTetxt = "";
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("facility_id", facilityId);
            executeRequest(context, "https://backend.example/v1/FACILITIES_LEGAL/execute", Request.Method.POST,
                    jsonParams, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return refundTetxt;

    }

    /**
     * JSON request to WS via Volley
     */
    public static void getInfoTabHTML(final Context context, String facilityId, final NetworkCallback callback) {
        JSONObject jsonParams = new JSONObject();
        try {
            // Only the facility id is sent; the reply carries that facility's info content.
            jsonParams.put("facility_id", facilityId);
            executeRequest(context, "https://backend.example/v1/facilities_info/execute", Request.Method.POST,
                    jsonParams, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Get information from XML response (WS) and create JSON representation from this information
     */
    public static void executeXMLRequest(final Context context, String url, final NetworkCallback callback) {
        // use single queue to handle all requests
        RequestQueue queue = VolleySingleton.getInstance(context).getRequestQueue();

        // Fetched as raw text so the XML can be cut out and converted to JSON below.
        StringRequest xmlRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    // Any text before the XML declaration is dropped. If the declaration is
                    // missing, indexOf gives -1, substring throws and the outer catch reports an
                    // error.
                    String xmlResponse = response.substring(response.indexOf("<?xml version=\"1.0\""));
                    JSONObject jsonObj = null;
                    try {
                        // A conversion failure is logged and leaves jsonObj null, which is
                        // reported as a success with null.
                        jsonObj = XML.toJSONObject(xmlResponse);
                    } catch (JSONException e) {
                        AppusLog.e("JSON exception", e.getMessage());
                        e.printStackTrace();
                    }
                    if (jsonObj == null) {
                        callback.successResponseReceived(null);
                    } else {
                        JSONObject dataJson = null;
                        try {

                            // Unwraps response → content. A missing "response" makes the second
                            // call throw and the catch reports success with null; a missing
                            // "content" passes null directly. Callbacks must therefore accept
                            // null.
                            dataJson = jsonObj.optJSONObject("response").optJSONObject("content");
                            callback.successResponseReceived(dataJson);
                        } catch (Exception e) {
                            callback.successResponseReceived(null);
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    // Reached when the XML declaration is missing or another unexpected failure
                    // occurs outside the inner try blocks.
                    callback.errorResponseReceived();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppusLog.e(TAG, error.toString());
                callback.errorResponseReceived();
                // Only shows the offline message; the result is ignored.
                if (context instanceof Activity) {
                    checkConnection((Activity) context);
                }
            }
        }

        ) {
            @Override
            public String getBodyContentType() {
                // Same content type and header as executeRequest, even though this is a GET with
                // no JSON body.
                return "text/json";
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Access-Token", "YOUR_ACCESS_TOKEN");
                return headers;
            }

            @Override
            protected Map<String, String> getParams()
                    throws com.android.volley.AuthFailureError {
                return super.getParams();
            }

        };
        queue.add(xmlRequest);
    }

    /**
     * Multipart file request to WS via Volley
     */
    private static void executeRequestWithFile(final Context context, String url, JSONObject params, String filepath, Response.Listener<String> responseListener, Response.ErrorListener errorListener) throws JSONException {
        // use single queue to handle all requests
        RequestQueue queue = VolleySingleton.getInstance(context).getRequestQueue();
        // The file is opened from the given path; the request class sends it with the params as a
        // multipart body.
        File file = new File(filepath);
        MultipartRequest multipartRequest = new MultipartRequest(url, file, params, responseListener, errorListener) {


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // Same Access-Token header as the other two request builders.
                headers.put("Access-Token", "YOUR_ACCESS_TOKEN");
                return headers;
            }
        };
        queue.add(multipartRequest);
    }

    /**
     * Check connection to the Internet
     */
    public static int getConnectivityStatus(Context context) {
        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Reads the active network; null means none is active.
        final NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null) {
            // Only Wi-Fi and mobile types are recognised.
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                return TYPE_WIFI;
            }

            if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                return TYPE_MOBILE;
            }
        }
        // Reached with no active network and also for any other network type, such as Ethernet,
        // which is then reported as not connected.
        return TYPE_NOT_CONNECTED;
    }

    /**
     * Check connection to the Internet
     */
    public static boolean checkConnection(Activity context) {
        // Starts as connected; only TYPE_NOT_CONNECTED changes the result and triggers the
        // message.
        boolean value = true;
        int result = getConnectivityStatus(context);
        if (result == TYPE_NOT_CONNECTED) {
            // ProgressBarActivity screens show the message in their action-bar popup as an error;
            // other activities get a long toast.
            if (context instanceof ProgressBarActivity) {
                ((ProgressBarActivity) context).showActionBarPopup(context.getString(R.string.check_connection), ProgressBarActivity.POPUP_TYPE_ERROR);
            } else {
                Toast.makeText(context, context.getString(R.string.check_connection), Toast.LENGTH_LONG).show();
            }
            value = false;
        }
        return value;
    }

    /**
     * JSO request to WS via Volley
     */
    public static void getApiKeys(Context context, String keyApi, final NetworkCallback callback) {
        try {
            // keyApi is used as the full URL of a GET with an empty JSON body.
            executeRequest(context, keyApi, Request.Method.GET, new JSONObject(), callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
