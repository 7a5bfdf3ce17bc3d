// A small working replacement of the app's backend, for tests and the start: an HTTP server on
// 127.0.0.1 answering the calls NetworkHelper makes, from data it keeps in memory.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

/**
 * Start it with {@link #start(int)} and point the app at {@link #url()} through the system property
 * {@code backend.url}. Paths arrive as the app wrote them after the host, e.g. /v1/user_login/execute.
 */
public class BackendServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final Store store = new Store();
    private final Endpoints endpoints = new Endpoints(store);
    private final HttpServer server;
    private final ExecutorService executor;

    private BackendServer(int port) throws IOException {
        InputStream seed = BackendServer.class.getResourceAsStream("/backend/seed.json");
        try {
            store.loadSeed(seed);
        } finally {
            seed.close();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
    }

    /** Starts a server with the seed data on 127.0.0.1 at this port (0 = a free one). */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** e.g. "http://127.0.0.1:PORT" */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Card charges answer unpaid (payment error 6000) until a test approves them here. */
    public void approveCharges(boolean approve) {
        synchronized (store) {
            endpoints.approveCharges(approve);
        }
    }

    /** Sets the app message app_message answers with ("" for none, as seeded). */
    public void appMessage(String message) {
        synchronized (store) {
            store.appMessage = message;
        }
    }

    /** Copies of the stored rows of one table (users, events, matchups, cards, messages, ...). */
    public List<Map<String, String>> rows(String table) {
        synchronized (store) {
            List<Map<String, String>> copies = new ArrayList<>();
            for (Map<String, String> row : store.table(table)) {
                copies.add(new LinkedHashMap<>(row));
            }
            return copies;
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        String status = "200";
        String type = "application/json; charset=utf-8";
        String body;
        byte[] bytes = null;
        try {
            String path = exchange.getRequestURI().getPath().trim();
            while (path.length() > 1 && path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            byte[] raw = read(exchange.getRequestBody());
            Map<String, String> params = query(exchange.getRequestURI().getRawQuery());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            Object reply;
            synchronized (store) {
                if (contentType != null && contentType.startsWith("multipart/form-data")) {
                    type = "text/plain; charset=utf-8";
                    reply = upload(contentType, raw, params);
                } else {
                    params.putAll(json(raw));
                    reply = route(exchange.getRequestMethod(), path, params);
                }
            }
            if (reply == null) {
                status = "404";
                body = GSON.toJson(Endpoints.map("error", "No such call: " + exchange.getRequestMethod() + " " + path));
            } else if (reply instanceof String) {
                body = (String) reply;
            } else if (reply instanceof Photo) {
                type = ((Photo) reply).type;
                bytes = ((Photo) reply).bytes;
                body = "";
            } else if (reply instanceof XmlRows) {
                type = "text/xml; charset=utf-8";
                body = ((XmlRows) reply).xml();
            } else {
                body = GSON.toJson(reply);
            }
        } catch (RuntimeException e) {
            status = "500";
            body = GSON.toJson(Endpoints.map("error", String.valueOf(e)));
        }
        if (bytes == null) {
            bytes = body.getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(Integer.parseInt(status), bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** The call this method and path name, or null when there is none. */
    private Object route(String method, String path, Map<String, String> p) {
        String[] image = path.split("/");
        if (method.equals("GET") && image.length == 4 && image[1].equals("profile_images") && image[3].equals("resized.jpg")) {
            Map<String, String> photo = endpoints.lastPhoto(image[2]);
            return photo == null ? null : new Photo(photo.get("content_type"), store.photoFiles.get(photo.get("photo_id")));
        }
        if (path.startsWith("/cloudservices/")) {
            String name = path.substring("/cloudservices/".length());
            switch (name) {
                case "stripe_test.php": return endpoints.createCustomer(p);
                case "PeopleActivitiesDev/index.php/Yelp": return endpoints.searchFacilities(p);
                case "yelp_starred.php": return endpoints.starredFacilities(p);
                case "stripe_charge_matchup_space_pay.php": return endpoints.charge(p);
                case "people_payments_cards.php": return endpoints.cards(p);
                case "card_delete.php": return endpoints.deleteCard(p);
                case "stripe_card.php": return endpoints.addCard(p);
                case "update_stripe_cards.php": return endpoints.updateCard(p);
                default: return null;
            }
        }
        if (!path.startsWith("/v1/")) {
            return null;
        }
        String[] parts = path.substring("/v1/".length()).split("/");
        String name = parts[0];
        if (parts.length == 2 && parts[1].equals("execute")) {
            switch (name) {
                case "anonymous_guid": return endpoints.anonymousGuid(p);
                case "user_login": return endpoints.login(p);
                case "user_registration": return endpoints.register(p);
                case "user_registration_facebook": return endpoints.registerFacebook(p);
                case "user_check": return endpoints.checkUsername(p);
                case "forgot_password": return endpoints.forgotPassword(p);
                case "app_message": return endpoints.appMessage(p);
                case "user_starred_facility": return endpoints.toggleStar(p);
                case "facility_tags": return endpoints.facilityTags(p);
                case "facilities_info": return endpoints.facilityInfo(p);
                case "FACILITIES_LEGAL": return endpoints.refundPolicy(p);
                case "user_created_events": return endpoints.createEvent(p);
                case "user_set_matchups": return endpoints.updateEvent(p);
                case "my_activities": return endpoints.myActivities(p);
                case "user_friends": return endpoints.friends(p);
                case "matchup_participants_friends": return endpoints.participants(p);
                case "matchup_messages": return endpoints.messages(p);
                case "user_notifications": return endpoints.userNotifications(p);
                case "user_created_notifications": return endpoints.createNotification(p);
                case "matchup_availability": return endpoints.availability(p);
                case "matchup_space_reserve": return endpoints.reserve(p);
                case "matchup_space_pay": return endpoints.payFree(p);
                default: return null;
            }
        }
        if (parts.length == 2 && parts[1].equals("create")) {
            switch (name) {
                case "user_update_friends": return endpoints.updateInvite(p);
                case "messages": return endpoints.createMessage(p);
                case "notification_responses": return endpoints.respond(p);
                default: return null;
            }
        }
        if (parts.length == 3 && parts[1].equals("update")) {
            return endpoints.update(name, parts[2], p);
        }
        if (method.equals("GET") && parts.length <= 2) {
            List<Map<String, String>> rows = endpoints.viewRows(name);
            // available_tags is the one view asked for without a value: it lists every row.
            return rows == null ? null : new XmlRows(rows, name.equals("available_tags") ? null : parts.length == 2 ? parts[1] : "", p);
        }
        return null;
    }

    /** Text parts are the params, the part with a file name is the photo (any field name). */
    private Object upload(String contentType, byte[] raw, Map<String, String> params) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + "boundary=".length())
                .replace("\"", "").split(";")[0].trim();
        // ISO-8859-1 maps each byte to one char, so the file's bytes survive the split.
        String all = new String(raw, StandardCharsets.ISO_8859_1);
        String fileName = "";
        String fileType = "";
        byte[] file = null;
        for (String part : all.split(Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            String name = attribute(headers, "name");
            String partFileName = attribute(headers, "filename");
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (partFileName != null) {
                fileName = partFileName;
                file = bytes;
                for (String line : headers.split("\r\n")) {
                    if (line.toLowerCase(Locale.ROOT).startsWith("content-type:")) {
                        fileType = line.substring("content-type:".length()).trim();
                    }
                }
            } else if (name != null) {
                params.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
        return endpoints.upload(params, fileName, fileType, file);
    }

    private static String attribute(String headers, String name) {
        int at = headers.indexOf(" " + name + "=\"");
        if (at < 0) {
            at = headers.indexOf(";" + name + "=\"");
        }
        if (at < 0) {
            return null;
        }
        int start = at + name.length() + 3;
        return headers.substring(start, headers.indexOf('"', start));
    }

    /** The JSON object's members as strings (numbers as written, nested values as JSON text). */
    private static Map<String, String> json(byte[] raw) {
        Map<String, String> params = new LinkedHashMap<>();
        String text = new String(raw, StandardCharsets.UTF_8).trim();
        if (text.startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
                if (e.getValue().isJsonPrimitive()) {
                    params.put(e.getKey(), e.getValue().getAsString());
                } else if (!e.getValue().isJsonNull()) {
                    params.put(e.getKey(), e.getValue().toString());
                }
            }
        }
        return params;
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> params = new LinkedHashMap<>();
        if (rawQuery == null) {
            return params;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }
        return params;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /** An uploaded file, sent back under the content type it came with. */
    private static final class Photo {
        private final String type;
        private final byte[] bytes;

        Photo(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    /**
     * An XML view: the rows whose "keys" column equals the path's value (all rows for a null
     * value), rows first..last-1, only the "fields" columns, each row a flat &lt;data&gt; element.
     */
    private static final class XmlRows {
        private final String xml;

        XmlRows(List<Map<String, String>> rows, String value, Map<String, String> p) {
            String key = Endpoints.get(p, "keys");
            List<Map<String, String>> picked = new ArrayList<>();
            for (Map<String, String> row : rows) {
                if (value == null || value.equals(row.get(key))) {
                    picked.add(row);
                }
            }
            int first = (int) Math.max(0, Endpoints.number(p.get("first")));
            int last = p.containsKey("last") ? (int) Endpoints.number(p.get("last")) : picked.size();
            picked = first >= Math.min(last, picked.size()) ? new ArrayList<Map<String, String>>()
                    : picked.subList(first, Math.min(last, picked.size()));
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response>");
            if (picked.isEmpty()) {
                xml.append("<content/>");
            } else {
                xml.append("<content><array>");
                for (Map<String, String> row : picked) {
                    xml.append("<data>");
                    for (String field : fields(p, row)) {
                        String text = Endpoints.get(row, field);
                        if (text.isEmpty()) {
                            xml.append('<').append(field).append("/>");
                        } else {
                            xml.append('<').append(field).append('>').append(escape(text))
                                    .append("</").append(field).append('>');
                        }
                    }
                    xml.append("</data>");
                }
                xml.append("</array></content>");
            }
            this.xml = xml.append("</response>").toString();
        }

        String xml() {
            return xml;
        }

        private static List<String> fields(Map<String, String> p, Map<String, String> row) {
            List<String> fields = new ArrayList<>();
            for (String field : Endpoints.get(p, "fields").split(",")) {
                if (field.trim().matches("[A-Za-z_][A-Za-z0-9_]*")) {
                    fields.add(field.trim());
                }
            }
            return fields.isEmpty() ? new ArrayList<>(row.keySet()) : fields;
        }

        private static String escape(String text) {
            return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        }
    }
}
