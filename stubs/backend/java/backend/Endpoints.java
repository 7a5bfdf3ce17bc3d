// A small working replacement of the app's backend, for tests and the start: what each call the
// app makes does to the stored data, and the reply computed from it.
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

/**
 * One method per call. Each takes the request's fields as strings and returns the reply: JSON
 * replies as maps and lists for Gson, XML views as rows. The caller holds the store's lock.
 */
final class Endpoints {

    private static final String[] USER_FIELDS = {"user_id", "user_guid", "user_fname", "user_lname", "user_username",
            "user_email", "user_passcode", "user_over13", "user_device", "user_os_version", "app_version",
            "user_facebook_id", "user_facebook_photo", "user_local", "user_age_range", "user_photo", "user_lat",
            "user_long", "user_postalcode", "user_server_node", "user_active_code", "user_registered"};
    private static final String[] ATTENDANCE_OPTIONS = {"In", "Maybe", "Out"};

    private final Store store;
    private boolean approveCharges;

    Endpoints(Store store) {
        this.store = store;
    }

    void approveCharges(boolean approve) {
        approveCharges = approve;
    }

    // ---- identity and profile ----

    /** A new anonymous user under a freshly minted guid. */
    Object anonymousGuid(Map<String, String> p) {
        Map<String, String> user = newUser(UUID.randomUUID().toString().toUpperCase(Locale.US));
        copy(p, user, "user_device", "user_os_version", "app_version");
        return success(row("user_guid", user.get("user_guid")));
    }

    /** The payment customer "<guid>-0". */
    Object createCustomer(Map<String, String> p) {
        String customer = get(p, "Guid");
        if (customer.isEmpty()) {
            return map("message", "failure", "description", "Guid missing");
        }
        customer(customer);
        return map("message", "success", "description", "customer " + customer);
    }

    /** The registered user with this email and passcode. */
    Object login(Map<String, String> p) {
        for (Map<String, String> user : store.table("users")) {
            if ("1".equals(user.get("user_registered"))
                    && user.get("user_email").equalsIgnoreCase(get(p, "email"))
                    && user.get("user_passcode").equals(get(p, "passcode"))) {
                return success(loginRow(user));
            }
        }
        return success(row("error", "Wrong email or password"));
    }

    /** Binds the device guid to a new user (update 0) or changes that user (update 1). */
    Object register(Map<String, String> p) {
        boolean update = "1".equals(get(p, "update"));
        String guid = get(p, "user_guid");
        Map<String, String> user = store.find("users", "user_guid", guid);
        if (update && (user == null || !"1".equals(user.get("user_registered")))) {
            return success(row("error", "No such user"));
        }
        if (get(p, "user_username").isEmpty() || get(p, "user_email").isEmpty()) {
            return success(row("error", "Username and email are required"));
        }
        if (!update && get(p, "user_passcode").isEmpty()) {
            return success(row("error", "Password is required"));
        }
        if (userWith("user_username", get(p, "user_username"), user) != null) {
            return success(row("error", "Username is already taken"));
        }
        if (userWith("user_email", get(p, "user_email"), user) != null) {
            return success(row("error", "Email is already registered"));
        }
        if (!update && user != null && "1".equals(user.get("user_registered"))) {
            return success(row("error", "This device is already registered"));
        }
        if (user == null) {
            user = newUser(guid.isEmpty() ? UUID.randomUUID().toString().toUpperCase(Locale.US) : guid);
        }
        copy(p, user, "user_fname", "user_lname", "user_username", "user_email", "user_over13", "user_device",
                "user_os_version", "app_version");
        if (!get(p, "user_passcode").isEmpty()) {
            user.put("user_passcode", get(p, "user_passcode"));
        }
        user.put("user_registered", "1");
        return success(loginRow(user));
    }

    /** The user with this Facebook id, else the one with its email, else the device's user. */
    Object registerFacebook(Map<String, String> p) {
        String facebookId = get(p, "user_facebook_id");
        if (facebookId.isEmpty()) {
            return success(row("error", "Facebook id missing"));
        }
        Map<String, String> user = store.find("users", "user_facebook_id", facebookId);
        if (user == null && !get(p, "user_email").isEmpty()) {
            user = userWith("user_email", get(p, "user_email"), null);
        }
        if (user == null) {
            user = store.find("users", "user_guid", get(p, "user_guid"));
            if (user == null || "1".equals(user.get("user_registered"))) {
                user = newUser(get(p, "user_guid").isEmpty() || user != null
                        ? UUID.randomUUID().toString().toUpperCase(Locale.US) : get(p, "user_guid"));
            }
            String username = get(p, "user_username");
            if (userWith("user_username", username, user) != null) {
                username = username + " " + user.get("user_id");
            }
            user.put("user_username", username);
            copy(p, user, "user_email", "user_fname", "user_lname");
            user.put("user_registered", "1");
        }
        copy(p, user, "user_facebook_id", "user_facebook_photo", "user_local", "user_age_range");
        if (user.get("user_photo").isEmpty()) {
            user.put("user_photo", get(p, "user_facebook_photo"));
        }
        return success(loginRow(user));
    }

    /** "1" when no registered user has this username. */
    Object checkUsername(Map<String, String> p) {
        String username = get(p, "user_username");
        boolean available = !username.trim().isEmpty() && userWith("user_username", username, null) == null;
        return success(row("user_name_available", available ? "1" : "0"));
    }

    /** Finds the user by username or email and records the reset request. */
    Object forgotPassword(Map<String, String> p) {
        String name = get(p, "user_email");
        Map<String, String> user = userWith("user_email", name, null);
        if (user == null) {
            user = userWith("user_username", name, null);
        }
        if (user == null || name.isEmpty()) {
            return success(row("user_found_email_sent", "0"));
        }
        Map<String, String> reset = row("user_id", user.get("user_id"), "user_email", user.get("user_email"),
                "requested_by_guid", get(p, "user_guid"), "requested_unix_date", String.valueOf(now()));
        store.insert("password_resets", "reset_id", reset);
        return success(row("user_found_email_sent", "1", "user_email", user.get("user_email")));
    }

    /** /v1/users/update/{id} and /v1/events/update/{id} change the columns sent. */
    Object update(String table, String id, Map<String, String> p) {
        String idColumn = table.equals("users") ? "user_id" : table.equals("events") ? "event_id" : null;
        Map<String, String> row = idColumn == null ? null : store.find(table, idColumn, id);
        if (row == null) {
            return failure("No such row: " + table + " " + id);
        }
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (row.containsKey(e.getKey()) && !e.getKey().equals(idColumn)) {
                row.put(e.getKey(), e.getValue());
            }
        }
        Map<String, String> reply = row(idColumn, id);
        for (String column : p.keySet()) {
            if (row.containsKey(column) && !column.equals("user_passcode")) {
                reply.put(column, row.get(column));
            }
        }
        return success(reply);
    }

    /** Keeps the file for the user and points the user's photo at it. */
    String upload(Map<String, String> p, String fileName, String contentType, byte[] file) {
        Map<String, String> user = store.find("users", "user_guid", get(p, "user_guid"));
        if (user == null) {
            return "Unknown user";
        }
        if (file == null || file.length == 0) {
            return "No file";
        }
        Map<String, String> photo = row("user_guid", user.get("user_guid"), "file_name", fileName,
                "content_type", contentType, "size", String.valueOf(file.length), "thumb", get(p, "thumb"),
                "resize", get(p, "resize"), "uploaded_unix_date", String.valueOf(now()));
        store.insert("photos", "photo_id", photo);
        store.photoFiles.put(photo.get("photo_id"), file);
        user.put("user_photo", "http://api.app.example/profile_images/" + user.get("user_guid") + "/resized.jpg");
        return "Uploaded";
    }

    /** The photos row of the file last uploaded for the user with this guid, or null. */
    Map<String, String> lastPhoto(String guid) {
        List<Map<String, String>> photos = store.findAll("photos", "user_guid", guid);
        return photos.isEmpty() ? null : photos.get(photos.size() - 1);
    }

    Object appMessage(Map<String, String> p) {
        return success(row("message", store.appMessage));
    }

    // ---- discovery, facilities, tags, stars ----

    /** Facilities whose name, tag types and tag values hold every word of the term, nearest first, one page. */
    Object searchFacilities(Map<String, String> p) {
        String term = get(p, "term").trim().toLowerCase(Locale.US);
        double[] from = latLng(get(p, "ll"));
        String zip = get(p, "location").trim();
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, String> facility : store.table("facilities")) {
            if (!zip.isEmpty() && !zip.equals(facility.get("facility_postalcode"))) {
                continue;
            }
            // A search around a position finds only places that have one (not those users named).
            if (from != null && get(facility, "facility_lat").isEmpty()) {
                continue;
            }
            StringBuilder text = new StringBuilder(facility.get("facility_business_name"));
            for (Map<String, String> tag : tagsOf(facility)) {
                text.append(' ').append(tag.get("tag_type")).append(' ').append(tag.get("tag_value"));
            }
            boolean matches = true;
            for (String word : term.split("\\s+")) {
                matches &= text.toString().toLowerCase(Locale.US).contains(word);
            }
            if (matches) {
                found.add(facilityItem(facility, from));
            }
        }
        if (from != null) {
            Collections.sort(found, new Comparator<Map<String, Object>>() {
                @Override
                public int compare(Map<String, Object> a, Map<String, Object> b) {
                    return Double.compare(sortDistance(a), sortDistance(b));
                }
            });
        }
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("success", "true");
        response.put("content", page(found, get(p, "offset"), get(p, "limit")));
        return map("response", response);
    }

    /** The user's starred facilities, one page. */
    Object starredFacilities(Map<String, String> p) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, String> star : store.findAll("stars", "user_guid", get(p, "user_guid"))) {
            Map<String, String> facility = store.find("facilities", "facility_id", star.get("facility_id"));
            if (facility != null) {
                found.add(facilityItem(facility, null));
            }
        }
        return success(page(found, get(p, "offset"), get(p, "limit")));
    }

    /** Stars or unstars the facility for the user. */
    Object toggleStar(Map<String, String> p) {
        String guid = get(p, "user_guid");
        Map<String, String> facility = store.find("facilities", "facility_id", get(p, "facility_id"));
        if (facility == null || guid.isEmpty()) {
            return failure("No such facility or user");
        }
        for (Map<String, String> star : store.findAll("stars", "user_guid", guid)) {
            if (star.get("facility_id").equals(facility.get("facility_id"))) {
                store.table("stars").remove(star);
                return success(row("starred_action", "REMOVE", "facility_id", facility.get("facility_id")));
            }
        }
        store.insert("stars", "fs_id", row("facility_id", facility.get("facility_id"), "user_guid", guid));
        return success(row("starred_action", "ADD", "facility_id", facility.get("facility_id")));
    }

    Object facilityTags(Map<String, String> p) {
        List<Map<String, String>> tags = new ArrayList<>();
        Map<String, String> facility = store.find("facilities", "facility_yelp_id", get(p, "facility_yelp_id"));
        if (facility != null) {
            for (Map<String, String> tag : tagsOf(facility)) {
                tags.add(facilityTag(facility, tag));
            }
        }
        return success(tags);
    }

    Object facilityInfo(Map<String, String> p) {
        Map<String, String> facility = store.find("facilities", "facility_id", get(p, "facility_id"));
        List<Map<String, String>> content = new ArrayList<>();
        if (facility != null) {
            content.add(row("facility_id", facility.get("facility_id"), "info", get(facility, "info_html")));
        }
        return success(content);
    }

    /** Always one row; "" when the facility has no policy. */
    Object refundPolicy(Map<String, String> p) {
        Map<String, String> facility = store.find("facilities", "facility_id", get(p, "facility_id"));
        return success(row("facility_id", get(p, "facility_id"),
                "refundpolicy", facility == null ? "" : get(facility, "refund_policy_html")));
    }

    // ---- events and their matchups ----

    /** An event of the user with its own matchup (or the one named), at a known or new facility. */
    Object createEvent(Map<String, String> p) {
        String guid = get(p, "user_guid");
        if (guid.isEmpty()) {
            return failure("user_guid missing");
        }
        Map<String, String> facility = resolveFacility(p);
        Map<String, String> matchup = store.find("matchups", "matchup_id", get(p, "matchup_id"));
        if (matchup == null) {
            matchup = row("facility_id", facility == null ? "" : facility.get("facility_id"), "matchup_resource_id", "",
                    "matchup_user_guid", guid, "matchup_open_registration", "0", "matchup_open_payment", "0",
                    "matchup_payment_timeout", "300", "matchup_skill_rating", "", "matchup_classification", "",
                    "matchup_meetup_area", "", "matchup_active", "1");
            setMatchupFields(matchup, p);
            if (!get(p, "matchup_open_registration").isEmpty()) {
                matchup.put("matchup_open_registration", "1".equals(get(p, "matchup_open_registration")) ? "1" : "0");
            }
            store.insert("matchups", "matchup_id", matchup);
        }
        Map<String, String> event = row("matchup_id", matchup.get("matchup_id"), "user_guid", guid,
                "event_what", get(p, "event_what"), "event_details", get(p, "event_details"), "event_org_id", "",
                "event_active", "1", "event_created_unix_date", String.valueOf(now()));
        store.insert("events", "event_id", event);
        return success(row("event_id", event.get("event_id"), "matchup_id", matchup.get("matchup_id"),
                "facility_id", matchup.get("facility_id")));
    }

    /** The creator changes the event, its place and its own matchup. */
    Object updateEvent(Map<String, String> p) {
        Map<String, String> event = store.find("events", "event_id", get(p, "event_id"));
        if (event == null || !"1".equals(event.get("event_active"))) {
            return failure("No such event");
        }
        if (!event.get("user_guid").equalsIgnoreCase(get(p, "user_guid"))) {
            return failure("Only the creator may change the event");
        }
        event.put("event_what", get(p, "event_what"));
        event.put("event_details", get(p, "event_details"));
        Map<String, String> matchup = store.find("matchups", "matchup_id", event.get("matchup_id"));
        if (matchup != null && matchup.get("matchup_user_guid").equalsIgnoreCase(event.get("user_guid"))) {
            Map<String, String> facility = resolveFacility(p);
            matchup.put("facility_id", facility == null ? "" : facility.get("facility_id"));
            setMatchupFields(matchup, p);
            if (!get(p, "matchup_open_registration").isEmpty()) {
                matchup.put("matchup_open_registration", "1".equals(get(p, "matchup_open_registration")) ? "1" : "0");
            }
        }
        return success(row("event_id", event.get("event_id"), "matchup_id", event.get("matchup_id")));
    }

    /** The user's events (created, invited to, booked), or the one event asked for. */
    Object myActivities(Map<String, String> p) {
        String guid = get(p, "user_guid");
        List<Map<String, String>> rows = new ArrayList<>();
        if (p.containsKey("event_id")) {
            Map<String, String> event = store.find("events", "event_id", get(p, "event_id"));
            if (event != null && "1".equals(event.get("event_active"))) {
                rows.add(activity(event, guid));
            }
        } else {
            for (Map<String, String> event : eventsOf(guid)) {
                rows.add(activity(event, guid));
            }
        }
        return success(rows);
    }

    // ---- friends, invites, attendance, messages, notifications ----

    /** The registered users other than the asker. */
    Object friends(Map<String, String> p) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> user : store.table("users")) {
            if ("1".equals(user.get("user_registered")) && !user.get("user_guid").equalsIgnoreCase(get(p, "user_guid"))) {
                rows.add(row("user_id", user.get("user_id"), "user_guid", user.get("user_guid"),
                        "user_fname", user.get("user_fname"), "user_lname", user.get("user_lname"),
                        "user_username", user.get("user_username"), "user_email", user.get("user_email"),
                        "userPhoto", user.get("user_photo")));
            }
        }
        return success(rows);
    }

    /** Adds or removes an invite of a user (by id) or of an email to the event. */
    Object updateInvite(Map<String, String> p) {
        Map<String, String> event = store.find("events", "event_id", get(p, "event_id"));
        if (event == null) {
            return failure("No such event");
        }
        Map<String, String> friend = store.find("users", "user_id", get(p, "friend_id"));
        String email = friend != null ? friend.get("user_email") : get(p, "friend_email");
        if (friend == null && email.isEmpty()) {
            return failure("friend_id or friend_email required");
        }
        Map<String, String> invite = null;
        for (Map<String, String> existing : store.findAll("invites", "event_id", event.get("event_id"))) {
            if (friend != null ? friend.get("user_id").equals(existing.get("friend_id"))
                    : existing.get("friend_id").isEmpty() && email.equalsIgnoreCase(existing.get("friend_email"))) {
                invite = existing;
            }
        }
        if (get(p, "action").equals("REMOVE")) {
            if (invite != null) {
                store.table("invites").remove(invite);
            }
            return success(row("action", "REMOVE", "event_id", event.get("event_id"), "removed", invite != null ? "1" : "0"));
        }
        if (invite == null) {
            invite = row("event_id", event.get("event_id"), "matchup_id", event.get("matchup_id"),
                    "invitedby_user_guid", get(p, "invitedby_user_guid"),
                    "friend_id", friend != null ? friend.get("user_id") : "", "friend_email", email,
                    "friend_full_name", get(p, "friend_full_name"));
            store.insert("invites", "invite_id", invite);
        }
        return success(row("action", "ADD", "event_id", event.get("event_id"), "invite_id", invite.get("invite_id")));
    }

    /** View rows: the creators and invitees of the matchup's events. */
    List<Map<String, String>> invitedRows() {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> event : store.table("events")) {
            if (!"1".equals(event.get("event_active"))) {
                continue;
            }
            Set<String> seen = new LinkedHashSet<>();
            Map<String, String> creator = store.find("users", "user_guid", event.get("user_guid"));
            if (creator != null) {
                seen.add(creator.get("user_guid"));
                rows.add(invitedRow(event, creator, "", ""));
            }
            for (Map<String, String> invite : store.findAll("invites", "event_id", event.get("event_id"))) {
                Map<String, String> user = inviteUser(invite);
                if (user == null || seen.add(user.get("user_guid"))) {
                    rows.add(invitedRow(event, user, invite.get("friend_email"), invite.get("friend_full_name")));
                }
            }
        }
        return rows;
    }

    /** The event's people who answered or booked, with In/Maybe/Out. */
    Object participants(Map<String, String> p) {
        List<Map<String, String>> rows = new ArrayList<>();
        Map<String, String> event = store.find("events", "event_id", get(p, "event_id"));
        if (event == null) {
            for (Map<String, String> e : store.findAll("events", "matchup_id", get(p, "matchup_id"))) {
                event = e;
            }
        }
        if (event == null) {
            return success(rows);
        }
        for (String guid : peopleOf(event)) {
            String status = status(event, guid);
            Map<String, String> user = store.find("users", "user_guid", guid);
            if (!status.isEmpty() && user != null) {
                rows.add(row("user_guid", guid, "user_photo", user.get("user_photo"), "user_fname", user.get("user_fname"),
                        "user_lname", user.get("user_lname"), "user_username", user.get("user_username"),
                        "user_email", user.get("user_email"), "status", status));
            }
        }
        return success(rows);
    }

    /** The event's messages, newest first. */
    Object messages(Map<String, String> p) {
        List<Map<String, String>> stored = new ArrayList<>(store.findAll("messages", "message_event_id", get(p, "event_id")));
        Collections.sort(stored, new Comparator<Map<String, String>>() {
            @Override
            public int compare(Map<String, String> a, Map<String, String> b) {
                int byDate = Long.compare(number(b.get("message_unix_date")), number(a.get("message_unix_date")));
                return byDate != 0 ? byDate : Long.compare(number(b.get("message_id")), number(a.get("message_id")));
            }
        });
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> message : stored) {
            if (!get(p, "previous_message_id").isEmpty()
                    && number(message.get("message_id")) >= number(get(p, "previous_message_id"))) {
                continue;
            }
            Map<String, String> user = store.find("users", "user_guid", message.get("message_user_guid"));
            rows.add(row("message_id", message.get("message_id"), "event_id", message.get("message_event_id"),
                    "user_guid", message.get("message_user_guid"),
                    "user_fname", user == null ? "" : user.get("user_fname"),
                    "user_lname", user == null ? "" : user.get("user_lname"),
                    "user_photo", user == null ? "" : user.get("user_photo"),
                    "message_text", message.get("message_text"), "message_unix_date", message.get("message_unix_date"),
                    "message_created_utc_date", message.get("message_created_utc_date"), "org_id", "", "message_icon", ""));
        }
        return success(rows);
    }

    Object createMessage(Map<String, String> p) {
        if (store.find("events", "event_id", get(p, "message_event_id")) == null || get(p, "message_text").isEmpty()) {
            return failure("No such event or empty message");
        }
        long millis = number(get(p, "message_unix_date"));
        if (millis <= 0) {
            millis = System.currentTimeMillis();
        }
        Map<String, String> message = row("message_event_id", get(p, "message_event_id"),
                "message_user_guid", get(p, "message_user_guid"), "message_text", get(p, "message_text"),
                "message_unix_date", String.valueOf(millis), "message_created_utc_date", utc("yyyy-MM-dd HH:mm:ss", millis));
        store.insert("messages", "message_id", message);
        return success(row("message_id", message.get("message_id")));
    }

    /** A notification with In/Maybe/Out answers for the event's people other than the sender. */
    Object createNotification(Map<String, String> p) {
        Map<String, String> event = store.find("events", "event_id", get(p, "event_id"));
        if (event == null) {
            return failure("No such event");
        }
        String sender = get(p, "user_guid");
        List<String> recipients = new ArrayList<>();
        for (String guid : peopleOf(event)) {
            if (!guid.equalsIgnoreCase(sender)) {
                recipients.add(guid);
            }
        }
        String message = get(p, "message");
        // "I'm in", "I'm maybe" or "I'm out" (an attendance tab's answer) is also the sender's own answer.
        int own = Arrays.asList("I'm in", "I'm maybe", "I'm out").indexOf(message);
        Map<String, String> notification = row("notification_user_guid", sender, "notification_message", message,
                "notification_type", own >= 0 ? "im_" + ATTENDANCE_OPTIONS[own].toLowerCase(Locale.US) : "who_is_in",
                "notification_options", "In,Maybe,Out", "notification_optionsvalue", "1,2,3",
                "notification_event_id", event.get("event_id"), "notification_matchup_id", event.get("matchup_id"),
                "notification_facility_id", get(p, "facility_id"), "notification_group_id", "",
                "notification_created_utc_date", utc("EEE, dd MMM yyyy HH:mm:ss 'GMT'", System.currentTimeMillis()),
                "notification_unix_display_date", get(p, "unix_display_date"),
                "notification_unix_expire_date", get(p, "unix_expire_date"),
                "notification_recipients", join(recipients));
        store.insert("notifications", "notification_id", notification);
        if (own >= 0) {
            answer(notification.get("notification_id"), sender, String.valueOf(own + 1));
        }
        return success(row("notification_id", notification.get("notification_id"),
                "recipients", String.valueOf(recipients.size())));
    }

    /** The event's unexpired notifications addressed to the user and not yet answered. */
    Object userNotifications(Map<String, String> p) {
        String guid = get(p, "user_guid");
        String eventId = get(p, "event_id");
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> n : store.table("notifications")) {
            boolean ofEvent = eventId.isEmpty() ? n.get("notification_matchup_id").equals(get(p, "matchup_id"))
                    : n.get("notification_event_id").equals(eventId);
            long expires = number(n.get("notification_unix_expire_date"));
            if (ofEvent && !guid.isEmpty() && Arrays.asList(n.get("notification_recipients").split(",")).contains(guid)
                    && (expires <= 0 || expires > now()) && answerOf(n.get("notification_id"), guid) == null) {
                Map<String, String> row = new LinkedHashMap<>(n);
                row.remove("notification_recipients");
                Map<String, String> poster = store.find("users", "user_guid", n.get("notification_user_guid"));
                row.put("user_fname", poster == null ? "" : poster.get("user_fname"));
                row.put("user_lname", poster == null ? "" : poster.get("user_lname"));
                row.put("user_photo", poster == null ? "" : poster.get("user_photo"));
                rows.add(row);
            }
        }
        return success(rows);
    }

    /** Stores (or replaces) the user's answer to a notification. */
    Object respond(Map<String, String> p) {
        if (store.find("notifications", "notification_id", get(p, "nr_notification_id")) == null
                || !get(p, "nr_response").matches("\\d+") || get(p, "nr_user_guid").isEmpty()) {
            return failure("No such notification or bad response");
        }
        Map<String, String> answer = answer(get(p, "nr_notification_id"), get(p, "nr_user_guid"), get(p, "nr_response"));
        return success(row("nr_id", answer.get("nr_id"), "nr_response", answer.get("nr_response")));
    }

    // ---- availability, holds, bookings, cards ----

    Object availability(Map<String, String> p) {
        Map<String, String> matchup = store.find("matchups", "matchup_id", get(p, "matchup_id"));
        if (matchup == null) {
            return success(row("space_available", "0", "responsecode", "404"));
        }
        if (!"1".equals(matchup.get("matchup_open_registration"))) {
            return success(row("matchup_id", matchup.get("matchup_id"), "space_available", "0", "responsecode", "403"));
        }
        // "0" is outside the app's code table, so the app shows no popup for it.
        return success(row("matchup_id", matchup.get("matchup_id"), "space_available",
                String.valueOf(Math.max(0, spaceAvailable(matchup, null))), "responsecode", "0"));
    }

    /** Sets the user's hold on the matchup to this many spaces; 0 releases it. */
    Object reserve(Map<String, String> p) {
        String guid = get(p, "user_guid");
        Map<String, String> matchup = store.find("matchups", "matchup_id", get(p, "matchup_id"));
        if (matchup == null || guid.isEmpty()) {
            return success(row("responsecode", "404", "tran_id", ""));
        }
        int space = (int) number(get(p, "space"));
        Map<String, String> hold = activeHold(matchup.get("matchup_id"), guid);
        if (space <= 0) {
            if (hold != null) {
                store.table("holds").remove(hold);
            }
            return success(row("responsecode", "202", "tran_id", hold == null ? "" : hold.get("tran_id"),
                    "space", "0", "space_available", String.valueOf(Math.max(0, spaceAvailable(matchup, null)))));
        }
        if (!"1".equals(matchup.get("matchup_open_registration"))) {
            return success(row("responsecode", "403", "tran_id", ""));
        }
        if (space > spaceAvailable(matchup, hold)) {
            return success(row("responsecode", "409", "tran_id", hold == null ? "" : hold.get("tran_id"),
                    "space_available", String.valueOf(Math.max(0, spaceAvailable(matchup, null)))));
        }
        long timeout = number(matchup.get("matchup_payment_timeout"));
        if (hold == null) {
            hold = row("tran_id", "", "matchup_id", matchup.get("matchup_id"), "user_guid", guid);
            store.insert("holds", "hold_id", hold);
            hold.put("tran_id", "tr_" + hold.get("hold_id"));
        }
        hold.put("space", String.valueOf(space));
        hold.put("expires_unix_date", String.valueOf(now() + (timeout > 0 ? timeout : 300)));
        return success(row("responsecode", "201", "tran_id", hold.get("tran_id"), "space", String.valueOf(space),
                "space_available", String.valueOf(Math.max(0, spaceAvailable(matchup, null)))));
    }

    /** Turns the user's hold on a free matchup into a booking. */
    Object payFree(Map<String, String> p) {
        Map<String, String> matchup = store.find("matchups", "matchup_id", get(p, "matchup_id"));
        if (matchup == null) {
            return code("404");
        }
        if (!isFree(matchup)) {
            return code("402");
        }
        Map<String, String> hold = holdFor(p, get(p, "user_guid"));
        if (hold == null) {
            return code("408");
        }
        book(hold, p, "0", "", "", "free");
        return paid(hold);
    }

    /** A card charge; billing answers unpaid unless approveCharges(true) was called. */
    Object charge(Map<String, String> p) {
        String guid = get(p, "Guid");
        Map<String, String> card = store.find("cards", "id", get(p, "cardID"));
        if (card == null || !card.get("customer_id").equals(guid + "-0")) {
            return code("6001");
        }
        Map<String, String> matchup = store.find("matchups", "matchup_id", get(p, "matchup_id"));
        if (matchup == null) {
            return code("404");
        }
        Map<String, String> hold = holdFor(p, guid);
        if (hold == null) {
            return code("6003");
        }
        long cents = Math.round(Double.parseDouble(isFree(matchup) ? "0" : matchup.get("matchup_cost")) * 100)
                * number(hold.get("space"));
        if (cents != number(get(p, "amount"))) {
            return code("6002");
        }
        if (!approveCharges) {
            return code("6000");
        }
        book(hold, p, String.valueOf(cents), get(p, "currency"), card.get("id"), "card");
        return paid(hold);
    }

    Object cards(Map<String, String> p) {
        List<Map<String, String>> cards = new ArrayList<>();
        for (Map<String, String> card : store.findAll("cards", "customer_id", get(p, "Guid"))) {
            cards.add(cardJson(card));
        }
        return map("data", cards);
    }

    /** Checks the card's number, date and code, then keeps its public part for the customer. */
    Object addCard(Map<String, String> p) {
        String number = get(p, "number").replaceAll("[\\s-]", "");
        if (!number.matches("\\d{12,19}") || !luhn(number)) {
            return map("message", "failure", "description", "Your card number is incorrect.");
        }
        int month = (int) number(get(p, "exp_month"));
        int year = (int) number(get(p, "exp_year"));
        year = year < 100 ? year + 2000 : year;
        Calendar today = Calendar.getInstance();
        if (month < 1 || month > 12 || year * 12 + month < today.get(Calendar.YEAR) * 12 + today.get(Calendar.MONTH) + 1) {
            return map("message", "failure", "description", "Your card's expiration date is invalid.");
        }
        if (!get(p, "cvc").matches("\\d{3,4}")) {
            return map("message", "failure", "description", "Your card's security code is invalid.");
        }
        customer(get(p, "Guid"));
        Map<String, String> card = row("id", "", "customer_id", get(p, "Guid"), "brand", brand(number),
                "last4", number.substring(number.length() - 4), "exp_month", String.valueOf(month),
                "exp_year", String.valueOf(year));
        copy(p, card, "name", "address_line1", "address_line2", "address_city", "address_state", "address_zip",
                "address_country");
        store.insert("cards", "card_no", card);
        card.put("id", "card_" + card.get("card_no"));
        Map<String, Object> reply = new LinkedHashMap<String, Object>(cardJson(card));
        reply.put("message", "success");
        return reply;
    }

    /** Changes the holder's name and billing address ("address_line" is the first line). */
    Object updateCard(Map<String, String> p) {
        Map<String, String> card = store.find("cards", "id", get(p, "CardID"));
        if (card == null || !card.get("customer_id").equals(get(p, "Guid"))) {
            return map("message", "failure", "description", "No such card");
        }
        if (p.containsKey("address_line")) {
            card.put("address_line1", p.get("address_line"));
        }
        copy(p, card, "name", "address_line1", "address_line2", "address_city", "address_state", "address_zip",
                "address_country");
        Map<String, Object> reply = new LinkedHashMap<String, Object>(cardJson(card));
        reply.put("message", "success");
        return reply;
    }

    Object deleteCard(Map<String, String> p) {
        Map<String, String> card = store.find("cards", "id", get(p, "CardID"));
        if (card == null || !card.get("customer_id").equals(get(p, "Guid"))) {
            return map("message", "failure", "description", "No such card");
        }
        store.table("cards").remove(card);
        return map("message", "success", "id", card.get("id"), "deleted", "true");
    }

    // ---- XML views: every row of a view, before the caller filters by keys and picks fields ----

    List<Map<String, String>> viewRows(String view) {
        List<Map<String, String>> rows = new ArrayList<>();
        if (view.equals("users")) {
            rows.addAll(store.table("users"));
        } else if (view.equals("available_tags")) {
            for (Map<String, String> tag : store.table("tags")) {
                rows.add(row("ta_id", tag.get("tag_id"), "tag_type", tag.get("tag_type"), "tag_value", tag.get("tag_value"),
                        "tag_type_image_url", tag.get("tag_type_image_url")));
            }
        } else if (view.equals("facilities_starred_by_user")) {
            rows.addAll(store.table("stars"));
        } else if (view.equals("facilities")) {
            rows.addAll(store.table("facilities"));
        } else if (view.equals("facilities_reserve")) {
            rows.addAll(reserveRows());
        } else if (view.equals("user_invited")) {
            rows.addAll(invitedRows());
        } else if (view.equals("notifications")) {
            rows.addAll(store.table("notifications"));
        } else if (view.equals("notification_responses")) {
            rows.addAll(store.table("notification_responses"));
        } else {
            return null;
        }
        return rows;
    }

    /** View rows: active, dated matchups with their resource, soonest first. */
    private List<Map<String, String>> reserveRows() {
        List<Map<String, String>> matchups = new ArrayList<>();
        for (Map<String, String> m : store.table("matchups")) {
            if ("1".equals(m.get("matchup_active")) && !m.get("facility_id").isEmpty()
                    && number(m.get("matchup_unix_begin_date")) > 0 && hasActiveEventOrIsSeeded(m)) {
                matchups.add(m);
            }
        }
        Collections.sort(matchups, new Comparator<Map<String, String>>() {
            @Override
            public int compare(Map<String, String> a, Map<String, String> b) {
                return Long.compare(number(a.get("matchup_unix_begin_date")), number(b.get("matchup_unix_begin_date")));
            }
        });
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> m : matchups) {
            Map<String, String> resource = store.find("resources", "resource_id", m.get("matchup_resource_id"));
            Map<String, String> facility = store.find("facilities", "facility_id", m.get("facility_id"));
            String free = m.get("matchup_capacity_max").isEmpty() ? "0" : String.valueOf(Math.max(0, spaceAvailable(m, null)));
            long begin = number(m.get("matchup_unix_begin_date"));
            Map<String, String> row = row("facility_id", m.get("facility_id"),
                    "resource_name", resource == null ? "" : resource.get("resource_name"),
                    "resource_type", resource == null ? "" : resource.get("resource_type"),
                    "resource_type_image_url", resource == null ? "" : resource.get("resource_type_image_url"),
                    "matchup_id", m.get("matchup_id"), "matchup_friends", String.valueOf(inCount(m)),
                    "matchup_available", free, "matchup_resource_id", m.get("matchup_resource_id"),
                    "matchup_name", m.get("matchup_name"), "matchup_unix_begin_date", m.get("matchup_unix_begin_date"),
                    "matchup_unix_begin_date_converted", local("yyyy-MM-dd HH:mm:ss", begin * 1000),
                    "matchup_unix_end_date", m.get("matchup_unix_end_date"),
                    "matchup_unix_end_date_converted", local("yyyy-MM-dd HH:mm:ss", number(m.get("matchup_unix_end_date")) * 1000),
                    "matchup_unix_has_time", m.get("matchup_unix_has_time"),
                    "matchup_skill_rating", m.get("matchup_skill_rating"),
                    "matchup_classification", m.get("matchup_classification"),
                    "matchup_capacity_min", m.get("matchup_capacity_min"),
                    "matchup_capacity_max", m.get("matchup_capacity_max"), "free_space", free,
                    "matchup_cost_symbol", m.get("matchup_cost_symbol"), "matchup_cost", m.get("matchup_cost"),
                    "matchup_open_registration", m.get("matchup_open_registration"),
                    "date_filter", local("yyyy-MM-dd", begin * 1000),
                    "matchup_payment_timeout", m.get("matchup_payment_timeout"),
                    "has_refund_policy", facility != null && !get(facility, "refund_policy_html").isEmpty() ? "1" : "0",
                    "has_terms_privacy_policy", facility == null ? "0" : get(facility, "has_terms_privacy_policy"));
            rows.add(row);
        }
        return rows;
    }

    // ---- helpers ----

    private Map<String, String> newUser(String guid) {
        Map<String, String> user = new LinkedHashMap<>();
        for (String field : USER_FIELDS) {
            user.put(field, "");
        }
        user.put("user_guid", guid);
        user.put("user_registered", "0");
        return store.insert("users", "user_id", user);
    }

    /** A registered user other than except whose column equals value, ignoring case. */
    private Map<String, String> userWith(String column, String value, Map<String, String> except) {
        for (Map<String, String> user : store.table("users")) {
            if (user != except && "1".equals(user.get("user_registered")) && user.get(column).equalsIgnoreCase(value.trim())) {
                return user;
            }
        }
        return null;
    }

    private Map<String, String> loginRow(Map<String, String> user) {
        return row("user_guid", user.get("user_guid"), "user_id", user.get("user_id"),
                "has_activities", String.valueOf(eventsOf(user.get("user_guid")).size()));
    }

    private void customer(String customerId) {
        if (store.find("customers", "customer_id", customerId) == null) {
            store.insert("customers", "customer_no", row("customer_id", customerId));
        }
    }

    /** The facility named by id or yelp id, else a new one from the name and address sent (null without a name). */
    private Map<String, String> resolveFacility(Map<String, String> p) {
        Map<String, String> facility = store.find("facilities", "facility_id", get(p, "facility_id"));
        if (facility == null) {
            facility = store.find("facilities", "facility_yelp_id", get(p, "facility_yelp_id"));
        }
        if (facility == null && !get(p, "facility_business_name").isEmpty()) {
            facility = row("facility_yelp_id", "", "facility_business_name", get(p, "facility_business_name"),
                    "facility_address1", get(p, "facility_address1"), "facility_city", get(p, "facility_city"),
                    "facility_state", get(p, "facility_state"), "facility_postalcode", get(p, "facility_postalcode"),
                    "facility_lat", "", "facility_long", "", "is_closed", "0", "has_terms_privacy_policy", "0");
            store.insert("facilities", "facility_id", facility);
            String yelpId = get(p, "facility_yelp_id");
            if (yelpId.isEmpty()) {
                yelpId = facility.get("facility_business_name").toLowerCase(Locale.US).replaceAll("[^a-z0-9]+", "-")
                        + "-" + facility.get("facility_id");
            }
            facility.put("facility_yelp_id", yelpId);
        }
        return facility;
    }

    /** Dates, capacity and cost of a user's matchup from the request; an absent field is cleared. */
    private void setMatchupFields(Map<String, String> matchup, Map<String, String> p) {
        String begin = get(p, "matchup_unix_begin_date");
        String end = get(p, "matchup_unix_end_date");
        boolean dated = number(begin) > 0;
        matchup.put("matchup_name", get(p, "event_what"));
        matchup.put("matchup_unix_begin_date", dated ? begin : "");
        matchup.put("matchup_unix_end_date", dated ? (number(end) >= number(begin) ? end : begin) : "");
        matchup.put("matchup_unix_has_time", dated && "1".equals(get(p, "matchup_unix_has_time")) ? "1" : "0");
        matchup.put("matchup_scoring_id", get(p, "matchup_scoring_id"));
        matchup.put("matchup_capacity_min", get(p, "matchup_capacity_min"));
        matchup.put("matchup_capacity_max", get(p, "matchup_capacity_max"));
        matchup.put("matchup_cost", get(p, "matchup_cost"));
        matchup.put("matchup_cost_symbol", get(p, "matchup_cost_symbol"));
    }

    /** The active events the user created, is invited to or booked, soonest first (undated last). */
    private List<Map<String, String>> eventsOf(String guid) {
        List<Map<String, String>> events = new ArrayList<>();
        for (Map<String, String> event : store.table("events")) {
            if ("1".equals(event.get("event_active")) && !guid.isEmpty() && peopleOf(event).contains(guid)) {
                events.add(event);
            }
        }
        Collections.sort(events, new Comparator<Map<String, String>>() {
            @Override
            public int compare(Map<String, String> a, Map<String, String> b) {
                long beginA = begin(a);
                long beginB = begin(b);
                int byDate = Long.compare(beginA <= 0 ? Long.MAX_VALUE : beginA, beginB <= 0 ? Long.MAX_VALUE : beginB);
                return byDate != 0 ? byDate : Long.compare(number(a.get("event_id")), number(b.get("event_id")));
            }
        });
        return events;
    }

    private long begin(Map<String, String> event) {
        Map<String, String> matchup = store.find("matchups", "matchup_id", event.get("matchup_id"));
        return matchup == null ? 0 : number(matchup.get("matchup_unix_begin_date"));
    }

    /** The guids of the event's creator, its invitees who are users, and its bookers. */
    private Set<String> peopleOf(Map<String, String> event) {
        Set<String> people = new LinkedHashSet<>();
        people.add(event.get("user_guid"));
        for (Map<String, String> invite : store.findAll("invites", "event_id", event.get("event_id"))) {
            Map<String, String> user = inviteUser(invite);
            if (user != null) {
                people.add(user.get("user_guid"));
            }
        }
        for (Map<String, String> booking : bookingsOf(event)) {
            people.add(booking.get("user_guid"));
        }
        return people;
    }

    /** Bookings made for the event or on its matchup. */
    private List<Map<String, String>> bookingsOf(Map<String, String> event) {
        List<Map<String, String>> bookings = new ArrayList<>();
        for (Map<String, String> booking : store.table("bookings")) {
            if (booking.get("event_id").equals(event.get("event_id")) || booking.get("matchup_id").equals(event.get("matchup_id"))) {
                bookings.add(booking);
            }
        }
        return bookings;
    }

    /** The user an invite names: by user id, else a registered user with the invited email. */
    private Map<String, String> inviteUser(Map<String, String> invite) {
        Map<String, String> user = store.find("users", "user_id", invite.get("friend_id"));
        if (user == null && !invite.get("friend_email").isEmpty()) {
            user = userWith("user_email", invite.get("friend_email"), null);
        }
        return user;
    }

    private Map<String, String> invitedRow(Map<String, String> event, Map<String, String> user, String email, String fullName) {
        String fname = fullName;
        String lname = "";
        if (fullName.contains(" ")) {
            fname = fullName.substring(0, fullName.indexOf(' '));
            lname = fullName.substring(fullName.indexOf(' ') + 1);
        }
        return row("event_id", event.get("event_id"), "matchup_id", event.get("matchup_id"),
                "user_guid", user == null ? "" : user.get("user_guid"), "user_photo", user == null ? "" : user.get("user_photo"),
                "friend_email", email, "user_email", user == null ? email : user.get("user_email"),
                "user_fname", user == null ? fname : user.get("user_fname"),
                "user_lname", user == null ? lname : user.get("user_lname"),
                "user_username", user == null ? "" : user.get("user_username"));
    }

    /** "In" for a booker of the event, else the label of the user's latest answer on the event's notifications, else "". */
    private String status(Map<String, String> event, String guid) {
        for (Map<String, String> booking : bookingsOf(event)) {
            if (booking.get("user_guid").equalsIgnoreCase(guid)) {
                return "In";
            }
        }
        Map<String, String> latest = null;
        for (Map<String, String> answer : store.findAll("notification_responses", "nr_user_guid", guid)) {
            Map<String, String> n = store.find("notifications", "notification_id", answer.get("nr_notification_id"));
            if (n != null && n.get("notification_event_id").equals(event.get("event_id"))
                    && (latest == null || number(answer.get("nr_id")) > number(latest.get("nr_id")))) {
                latest = answer;
            }
        }
        if (latest == null) {
            return "";
        }
        Map<String, String> n = store.find("notifications", "notification_id", latest.get("nr_notification_id"));
        List<String> values = Arrays.asList(n.get("notification_optionsvalue").split(","));
        int index = values.indexOf(latest.get("nr_response"));
        return index >= 0 && index < ATTENDANCE_OPTIONS.length ? ATTENDANCE_OPTIONS[index] : "";
    }

    /** People who are In on any active event of the matchup. */
    private int inCount(Map<String, String> matchup) {
        Set<String> in = new LinkedHashSet<>();
        for (Map<String, String> event : store.findAll("events", "matchup_id", matchup.get("matchup_id"))) {
            if ("1".equals(event.get("event_active"))) {
                for (String guid : peopleOf(event)) {
                    if (status(event, guid).equals("In")) {
                        in.add(guid);
                    }
                }
            }
        }
        for (Map<String, String> booking : store.findAll("bookings", "matchup_id", matchup.get("matchup_id"))) {
            in.add(booking.get("user_guid"));
        }
        return in.size();
    }

    private boolean hasActiveEventOrIsSeeded(Map<String, String> matchup) {
        if (matchup.get("matchup_user_guid").isEmpty()) {
            return true;
        }
        for (Map<String, String> event : store.findAll("events", "matchup_id", matchup.get("matchup_id"))) {
            if ("1".equals(event.get("event_active"))) {
                return true;
            }
        }
        return false;
    }

    private Map<String, String> answer(String notificationId, String guid, String response) {
        Map<String, String> answer = answerOf(notificationId, guid);
        if (answer == null) {
            answer = row("nr_notification_id", notificationId, "nr_user_guid", guid, "nr_response", response);
            store.insert("notification_responses", "nr_id", answer);
        } else {
            // A changed answer is the latest one, so it takes a new id.
            store.table("notification_responses").remove(answer);
            answer.put("nr_response", response);
            store.insert("notification_responses", "nr_id", answer);
        }
        return answer;
    }

    private Map<String, String> answerOf(String notificationId, String guid) {
        for (Map<String, String> answer : store.findAll("notification_responses", "nr_notification_id", notificationId)) {
            if (answer.get("nr_user_guid").equalsIgnoreCase(guid)) {
                return answer;
            }
        }
        return null;
    }

    /** Capacity less booked spaces and spaces held by unexpired holds (other than ignored). */
    private int spaceAvailable(Map<String, String> matchup, Map<String, String> ignored) {
        int space = (int) number(matchup.get("matchup_capacity_max"));
        for (Map<String, String> booking : store.findAll("bookings", "matchup_id", matchup.get("matchup_id"))) {
            space -= number(booking.get("quantity"));
        }
        for (Map<String, String> hold : new ArrayList<>(store.findAll("holds", "matchup_id", matchup.get("matchup_id")))) {
            if (number(hold.get("expires_unix_date")) <= now()) {
                store.table("holds").remove(hold);
            } else if (hold != ignored) {
                space -= number(hold.get("space"));
            }
        }
        return space;
    }

    private Map<String, String> activeHold(String matchupId, String guid) {
        for (Map<String, String> hold : store.findAll("holds", "matchup_id", matchupId)) {
            if (hold.get("user_guid").equalsIgnoreCase(guid) && number(hold.get("expires_unix_date")) > now()) {
                return hold;
            }
        }
        return null;
    }

    /** The unexpired hold with the request's tran_id, of this user on the request's matchup. */
    private Map<String, String> holdFor(Map<String, String> p, String guid) {
        Map<String, String> hold = store.find("holds", "tran_id", get(p, "tran_id"));
        if (hold == null || !hold.get("matchup_id").equals(get(p, "matchup_id")) || !hold.get("user_guid").equalsIgnoreCase(guid)
                || number(hold.get("expires_unix_date")) <= now()) {
            return null;
        }
        return hold;
    }

    private void book(Map<String, String> hold, Map<String, String> p, String amount, String currency, String cardId, String method) {
        store.table("holds").remove(hold);
        Map<String, String> booking = row("tran_id", hold.get("tran_id"), "matchup_id", hold.get("matchup_id"),
                "event_id", get(p, "event_id"), "user_guid", hold.get("user_guid"), "quantity", hold.get("space"),
                "amount", amount, "currency", currency, "card_id", cardId, "tran_code", get(p, "tran_code"),
                "origin", get(p, "origin"), "tc_agreed", get(p, "tc_agreed"), "payment_method", method,
                "transaction_date", String.valueOf(now()), "has_checked_in", "0", "mm_checked_in_unix_date", "");
        store.insert("bookings", "booking_id", booking);
    }

    private static boolean isFree(Map<String, String> matchup) {
        String cost = matchup.get("matchup_cost");
        return cost.isEmpty() || cost.equals("0") || cost.equalsIgnoreCase("Free");
    }

    private static Map<String, Object> paid(Map<String, String> hold) {
        return map("message", "success", "description", "payment done", "tran_id", hold.get("tran_id"),
                "quantity", hold.get("space"));
    }

    private static Map<String, Object> code(String code) {
        return success(row("responsecode", code));
    }

    /** The ActivityModel row of an event as seen by this user. */
    private Map<String, String> activity(Map<String, String> event, String guid) {
        Map<String, String> m = store.find("matchups", "matchup_id", event.get("matchup_id"));
        Map<String, String> f = m == null ? null : store.find("facilities", "facility_id", m.get("facility_id"));
        Map<String, String> r = m == null ? null : store.find("resources", "resource_id", m.get("matchup_resource_id"));
        Map<String, String> creator = store.find("users", "user_guid", event.get("user_guid"));
        Map<String, String> booking = null;
        for (Map<String, String> b : bookingsOf(event)) {
            if (b.get("user_guid").equalsIgnoreCase(guid)) {
                booking = b;
            }
        }
        Map<String, String> row = row("event_id", event.get("event_id"), "event_org_id", event.get("event_org_id"),
                "event_what", event.get("event_what"), "event_details", event.get("event_details"),
                "user_guid", event.get("user_guid"), "user_photo", creator == null ? "" : creator.get("user_photo"));
        String[] matchupFields = {"matchup_id", "matchup_user_guid", "matchup_unix_begin_date", "matchup_unix_end_date",
                "matchup_unix_has_time", "matchup_scoring_id", "matchup_capacity_min", "matchup_capacity_max",
                "matchup_cost", "matchup_cost_symbol", "matchup_open_registration", "matchup_open_payment",
                "matchup_meetup_area"};
        for (String field : matchupFields) {
            row.put(field, m == null ? "" : get(m, field));
        }
        if (m == null) {
            row.put("matchup_unix_has_time", "0");
        }
        row.put("matchup_space_available", m == null || m.get("matchup_capacity_max").isEmpty() ? ""
                : String.valueOf(Math.max(0, spaceAvailable(m, null))));
        row.put("matchup_friends_count", m == null ? "0" : String.valueOf(inCount(m)));
        row.put("resource_name", r == null ? "" : r.get("resource_name"));
        row.put("facility_id", f == null ? "" : f.get("facility_id"));
        String[] facilityFields = {"facility_yelp_id", "facility_business_name", "facility_address1", "facility_address2",
                "facility_city", "facility_state", "facility_postalcode", "facility_lat", "facility_long"};
        for (String field : facilityFields) {
            row.put(field, f == null ? "" : get(f, field));
        }
        row.put("has_paid", booking != null ? "1" : "0");
        row.put("has_checked_in", booking != null ? booking.get("has_checked_in") : "0");
        row.put("mm_checked_in_unix_date", booking != null ? booking.get("mm_checked_in_unix_date") : "");
        row.put("transaction_date", booking != null ? booking.get("transaction_date") : "");
        row.put("payment_method", booking != null ? booking.get("payment_method") : "");
        return row;
    }

    private List<Map<String, String>> tagsOf(Map<String, String> facility) {
        List<Map<String, String>> tags = new ArrayList<>();
        for (Map<String, String> link : store.findAll("facility_tags", "facility_yelp_id", facility.get("facility_yelp_id"))) {
            tags.add(store.find("tags", "tag_id", link.get("tag_id")));
        }
        return tags;
    }

    private static Map<String, String> facilityTag(Map<String, String> facility, Map<String, String> tag) {
        return row("facility_yelp_id", facility.get("facility_yelp_id"),
                "facility_business_name", facility.get("facility_business_name"), "tag_id", tag.get("tag_id"),
                "tag_type", tag.get("tag_type"), "tag_value", tag.get("tag_value"),
                "tag_type_image_url", tag.get("tag_type_image_url"));
    }

    /** A facility as the app's FacilityModel reads it, with its distance in miles from "from" (if known). */
    private Map<String, Object> facilityItem(Map<String, String> f, double[] from) {
        List<Map<String, String>> tags = new ArrayList<>();
        for (Map<String, String> tag : tagsOf(f)) {
            tags.add(facilityTag(f, tag));
        }
        String distance = "";
        if (from != null && !get(f, "facility_lat").isEmpty() && !get(f, "facility_long").isEmpty()) {
            double miles = miles(from[0], from[1], Double.parseDouble(f.get("facility_lat")), Double.parseDouble(f.get("facility_long")));
            distance = String.format(Locale.US, "%.2f", miles);
        }
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("id", f.get("facility_id"));
        item.put("yelp_id", f.get("facility_yelp_id"));
        item.put("business_name", f.get("facility_business_name"));
        item.put("address", get(f, "facility_address1"));
        item.put("latitude", get(f, "facility_lat"));
        item.put("longitude", get(f, "facility_long"));
        // FacilityModel reads this into a boolean, which takes "true"/"false" (a "1" would read false).
        item.put("is_closed", "1".equals(get(f, "is_closed")) ? "true" : "false");
        item.put("distance", distance);
        item.put("tags", tags);
        return item;
    }

    private static double sortDistance(Map<String, Object> item) {
        String distance = (String) item.get("distance");
        return distance.isEmpty() ? Double.MAX_VALUE : Double.parseDouble(distance);
    }

    /** "lat,lng" (also with decimal commas, "52,37,4,89") or null. */
    private static double[] latLng(String ll) {
        String[] parts = ll.split(",");
        try {
            if (parts.length == 2) {
                return new double[]{Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
            }
            if (parts.length == 4) {
                return new double[]{Double.parseDouble(parts[0] + "." + parts[1]), Double.parseDouble(parts[2] + "." + parts[3])};
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return null;
    }

    private static double miles(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static <T> List<T> page(List<T> all, String offset, String limit) {
        int from = (int) Math.max(0, number(offset));
        int count = limit.isEmpty() ? all.size() : (int) Math.max(0, number(limit));
        if (from >= all.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + count)));
    }

    private static Map<String, String> cardJson(Map<String, String> card) {
        Map<String, String> json = new LinkedHashMap<>();
        String[] fields = {"id", "brand", "last4", "name", "address_line1", "address_line2", "address_city",
                "address_state", "address_zip", "address_country", "exp_month", "exp_year"};
        for (String field : fields) {
            json.put(field, get(card, field));
        }
        return json;
    }

    private static boolean luhn(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }

    private static String brand(String number) {
        if (number.startsWith("4")) {
            return "Visa";
        }
        int two = Integer.parseInt(number.substring(0, 2));
        int four = Integer.parseInt(number.substring(0, 4));
        if ((two >= 51 && two <= 55) || (four >= 2221 && four <= 2720)) {
            return "MasterCard";
        }
        if (two == 34 || two == 37) {
            return "American Express";
        }
        if (number.startsWith("6011") || two == 65) {
            return "Discover";
        }
        return "Unknown";
    }

    private static String join(List<String> values) {
        StringBuilder joined = new StringBuilder();
        for (String value : values) {
            joined.append(joined.length() > 0 ? "," : "").append(value);
        }
        return joined.toString();
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static long number(String value) {
        try {
            return value == null ? 0 : (long) Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String utc(String pattern, long millis) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    private static String local(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }

    static String get(Map<String, String> map, String key) {
        String value = map.get(key);
        return value == null ? "" : value;
    }

    private static void copy(Map<String, String> from, Map<String, String> to, String... keys) {
        for (String key : keys) {
            if (from.containsKey(key)) {
                to.put(key, from.get(key));
            }
        }
    }

    static Map<String, String> row(String... keysAndValues) {
        Map<String, String> row = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            row.put(keysAndValues[i], keysAndValues[i + 1] == null ? "" : keysAndValues[i + 1]);
        }
        return row;
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** {"response":{"message":"success","content":[...]}}; the app's readers of "content" all accept it. */
    static Map<String, Object> success(Object content) {
        List<Object> list = new ArrayList<>();
        if (content instanceof List) {
            list.addAll((List<?>) content);
        } else {
            list.add(content);
        }
        return map("response", map("message", "success", "content", list));
    }

    static Map<String, Object> failure(String error) {
        return map("response", map("message", "failure", "error", error));
    }
}
