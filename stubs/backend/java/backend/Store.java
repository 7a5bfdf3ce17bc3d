// A small working replacement of the app's backend, for tests and the start: the tables it keeps
// in memory and the seed data (facilities, tags, resources, matchups, HTML) loaded into them.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Tables of flat rows (column name to string value). Every table has an id column whose values are
 * handed out in order from 1. The server guards all access with one lock.
 */
final class Store {

    private final Map<String, List<Map<String, String>>> tables = new HashMap<>();
    private final Map<String, Integer> lastIds = new HashMap<>();
    /** Uploaded files by photo_id; the photos table keeps their description. */
    final Map<String, byte[]> photoFiles = new HashMap<>();
    String appMessage = "";

    List<Map<String, String>> table(String name) {
        List<Map<String, String>> rows = tables.get(name);
        if (rows == null) {
            rows = new ArrayList<>();
            tables.put(name, rows);
        }
        return rows;
    }

    String nextId(String table) {
        Integer id = lastIds.get(table);
        id = id == null ? 1 : id + 1;
        lastIds.put(table, id);
        return String.valueOf(id);
    }

    /** Adds the row under a new id in idColumn and returns it. */
    Map<String, String> insert(String table, String idColumn, Map<String, String> row) {
        row.put(idColumn, nextId(table));
        table(table).add(row);
        return row;
    }

    Map<String, String> find(String table, String column, String value) {
        if (value == null) {
            return null;
        }
        for (Map<String, String> row : table(table)) {
            if (value.equals(row.get(column))) {
                return row;
            }
        }
        return null;
    }

    List<Map<String, String>> findAll(String table, String column, String value) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> row : table(table)) {
            if (value != null && value.equals(row.get(column))) {
                found.add(row);
            }
        }
        return found;
    }

    /**
     * Loads the seed file: the app message and each facility with its tags, resources, matchups,
     * info and refund HTML. Matchup times are given as a day offset from today, an hour and a
     * length, and turned into Unix seconds here, so the seeded matchups always lie ahead.
     */
    void loadSeed(InputStream in) {
        JsonObject seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        appMessage = seed.has("app_message") ? seed.get("app_message").getAsString() : "";
        for (JsonElement f : seed.getAsJsonArray("facilities")) {
            JsonObject facility = f.getAsJsonObject();
            Map<String, String> row = insert("facilities", "facility_id", strings(facility));
            for (JsonElement t : facility.getAsJsonArray("tags")) {
                JsonArray pair = t.getAsJsonArray();
                Map<String, String> tag = tag(pair.get(0).getAsString(), pair.get(1).getAsString());
                Map<String, String> link = new LinkedHashMap<>();
                link.put("facility_yelp_id", row.get("facility_yelp_id"));
                link.put("tag_id", tag.get("tag_id"));
                insert("facility_tags", "ft_id", link);
            }
            List<String> resourceIds = new ArrayList<>();
            for (JsonElement r : facility.getAsJsonArray("resources")) {
                Map<String, String> resource = strings(r.getAsJsonObject());
                resource.put("facility_id", row.get("facility_id"));
                resourceIds.add(insert("resources", "resource_id", resource).get("resource_id"));
            }
            for (JsonElement m : facility.getAsJsonArray("matchups")) {
                JsonObject seeded = m.getAsJsonObject();
                Map<String, String> matchup = strings(seeded);
                Calendar begin = Calendar.getInstance();
                begin.set(Calendar.HOUR_OF_DAY, 0);
                begin.set(Calendar.MINUTE, 0);
                begin.set(Calendar.SECOND, 0);
                begin.set(Calendar.MILLISECOND, 0);
                begin.add(Calendar.DAY_OF_MONTH, seeded.get("day").getAsInt());
                begin.add(Calendar.MINUTE, (int) (seeded.get("hour").getAsDouble() * 60));
                long beginSeconds = begin.getTimeInMillis() / 1000;
                matchup.remove("day");
                matchup.remove("hour");
                matchup.remove("minutes");
                matchup.remove("resource");
                matchup.put("facility_id", row.get("facility_id"));
                matchup.put("matchup_resource_id", resourceIds.get(seeded.get("resource").getAsInt()));
                matchup.put("matchup_unix_begin_date", String.valueOf(beginSeconds));
                matchup.put("matchup_unix_end_date", String.valueOf(beginSeconds + seeded.get("minutes").getAsInt() * 60L));
                matchup.put("matchup_unix_has_time", "1");
                matchup.put("matchup_user_guid", "");
                matchup.put("matchup_active", "1");
                insert("matchups", "matchup_id", matchup);
            }
        }
    }

    /** The tag with this type and value, added on first use. */
    Map<String, String> tag(String type, String value) {
        for (Map<String, String> tag : table("tags")) {
            if (tag.get("tag_type").equals(type) && tag.get("tag_value").equals(value)) {
                return tag;
            }
        }
        Map<String, String> tag = new LinkedHashMap<>();
        tag.put("tag_type", type);
        tag.put("tag_value", value);
        tag.put("tag_type_image_url", "");
        return insert("tags", "tag_id", tag);
    }

    /** The object's string members as a row; nested arrays and objects are left out. */
    private static Map<String, String> strings(JsonObject object) {
        Map<String, String> row = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : object.entrySet()) {
            if (e.getValue().isJsonPrimitive()) {
                row.put(e.getKey(), e.getValue().getAsString());
            }
        }
        return row;
    }
}
