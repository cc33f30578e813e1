/*
 * Each path in the constructor is bound by route to an Endpoint. route checks that the request
 * path matches exactly, merges the query string and the url-encoded body into one form map (a body
 * field replaces a query field of the same name, since it is parsed second), runs the endpoint
 * while holding this object's lock, and turns any exception into an object with an Exception
 * field. Every answer goes back as JSON with HTTP status 200, so a failure shows only in the Code
 * or Exception fields. The public getters copy the stored lists under the same lock, so a test can
 * read them while requests are running.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's own server, which can't be had here: the endpoints the app calls, on the
 * JDK's HTTP server at 127.0.0.1, over its own in-memory store. Users are upserted by social id,
 * positions and feedback recorded, events stored and answered by great-circle distance, featured
 * flag or owner, ads answered from data.json beside this file, impressions and clicks counted.
 */
public class Backend {

    private static final double EARTH_RADIUS_KM = 6371.0;
    private static final String DISPLAY_FORMAT = "yyyy-MM-dd HH:mm:ss z";

    private final HttpServer server;
    private final JSONArray categories;
    private final JSONArray ads;
    private final List<JSONObject> events = new ArrayList<>();
    private final List<JSONObject> users = new ArrayList<>();
    private final List<JSONObject> positions = new ArrayList<>();
    private final List<JSONObject> feedback = new ArrayList<>();
    private final Map<String, Integer> impressions = new HashMap<>();
    private final Map<String, Integer> clicks = new HashMap<>();

    interface Endpoint {
        JSONObject answer(Map<String, String> form) throws JSONException;
    }

    /** Starts on 127.0.0.1 at the given port; 0 picks a free one. */
    public static Backend start(int port) throws IOException {
        return new Backend(port);
    }

    private Backend(int port) throws IOException {
        try {
            JSONObject data = new JSONObject(new String(Files.readAllBytes(new File("stubs/backend/data.json").toPath()), StandardCharsets.UTF_8));
            categories = data.getJSONArray("categories");
            ads = data.getJSONArray("ads");
        } catch (JSONException e) {
            throw new IOException("stubs/backend/data.json: " + e.getMessage());
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        route("/api/latlngs", this::latlngs);
        route("/api/events-by-place", this::eventsByPlace);
        route("/api/categories", form -> ok().put("Data", categories));
        route("/api/my-events", this::myEvents);
        route("/api/users", this::users);
        route("/api/events", this::addEvent);
        route("/api/feedback", this::feedback);
        route("/api/ads", form -> ok().put("Data", ads));
        route("/api/ad-impressions", form -> count(impressions, form));
        route("/api/ad-clicks", form -> count(clicks, form));
        server.start();
    }

    /** The address to give the app as both of its hosts. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized List<JSONObject> feedback() {
        return new ArrayList<>(feedback);
    }

    public synchronized List<JSONObject> positions() {
        return new ArrayList<>(positions);
    }

    public synchronized List<JSONObject> users() {
        return new ArrayList<>(users);
    }

    public synchronized int impressions(String adId) {
        return impressions.getOrDefault(adId, 0);
    }

    public synchronized int clicks(String adId) {
        return clicks.getOrDefault(adId, 0);
    }

    private void route(String path, Endpoint endpoint) {
        server.createContext(path, exchange -> {
            JSONObject answer;
            try {
                if (!exchange.getRequestURI().getPath().equals(path)) {
                    answer = new JSONObject().put("Code", "404").put("Message", "No such endpoint");
                } else {
                    Map<String, String> form = form(exchange);
                    synchronized (this) {
                        answer = endpoint.answer(form);
                    }
                }
            } catch (Exception e) {
                answer = new JSONObject();
                try {
                    answer.put("Exception", e.getMessage());
                } catch (JSONException ignored) {
                }
            }
            byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    /** The query string's fields and, for a POST, the url-encoded body's. */
    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), form);
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        parse(body.toString("UTF-8"), form);
        return form;
    }

    private static void parse(String encoded, Map<String, String> into) throws IOException {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("Code", "200");
    }

    private static String field(Map<String, String> form, String name) {
        String value = form.get(name);
        return value == null ? "" : value.trim();
    }

    private static double number(Map<String, String> form, String name) {
        try {
            return Double.parseDouble(field(form, name));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(name + " must be a number, not '" + field(form, name) + "'");
        }
    }

    private JSONObject latlngs(Map<String, String> form) throws JSONException {
        positions.add(new JSONObject().put("user_id", field(form, "user_id"))
                .put("lat", number(form, "lat")).put("lng", number(form, "lng")));
        return ok();
    }

    /** Great-circle distance in km (haversine). */
    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_KM * Math.asin(Math.sqrt(a));
    }

    private JSONObject eventsByPlace(Map<String, String> form) throws JSONException {
        double lat = number(form, "latitude");
        double lng = number(form, "longitude");
        double radius = number(form, "radius");
        if (!(Math.abs(lat) <= 90 && Math.abs(lng) <= 180)) {
            throw new IllegalArgumentException("No place at latitude " + lat + ", longitude " + lng);
        }
        boolean featuredOnly = "1".equals(field(form, "featured"));
        List<JSONObject> near = new ArrayList<>();
        for (JSONObject event : events) {
            JSONObject venue = event.getJSONObject("venue");
            if (featuredOnly && !"1".equals(event.getString("featured"))) {
                continue;
            }
            if (distanceKm(lat, lng, venue.getDouble("latitude"), venue.getDouble("longitude")) <= radius) {
                near.add(event);
            }
        }
        near.sort((a, b) -> Double.compare(distance(a, lat, lng), distance(b, lat, lng)));
        return ok().put("Data", new JSONArray(near));
    }

    private static double distance(JSONObject event, double lat, double lng) {
        JSONObject venue = event.optJSONObject("venue");
        return distanceKm(lat, lng, venue.optDouble("latitude"), venue.optDouble("longitude"));
    }

    private JSONObject myEvents(Map<String, String> form) throws JSONException {
        JSONArray mine = new JSONArray();
        String userId = field(form, "user_id");
        for (JSONObject event : events) {
            if (!userId.isEmpty() && userId.equals(event.getString("user_id"))) {
                mine.put(event);
            }
        }
        return ok().put("Data", mine);
    }

    private JSONObject users(Map<String, String> form) throws JSONException {
        String socialId = field(form, "social_id");
        if (socialId.isEmpty()) {
            return new JSONObject().put("Code", "400").put("Message", "social_id is required");
        }
        JSONObject user = null;
        for (JSONObject known : users) {
            if (known.getString("social_id").equals(socialId) && known.getString("social_type").equals(field(form, "social_type"))) {
                user = known;
            }
        }
        if (user == null) {
            user = new JSONObject().put("id", String.valueOf(users.size() + 1)).put("gender", "");
            users.add(user);
        }
        for (String name : new String[]{"email", "social_id", "social_type", "device_id", "device_token", "device_type", "name"}) {
            user.put(name, field(form, name));
        }
        return ok().put("Data", new JSONObject().put("id", user.getString("id")).put("name", user.getString("name"))
                .put("email", user.getString("email")).put("gender", user.getString("gender")));
    }

    /** "yyyy-MM-dd HH:mm" or with seconds, in this machine's zone, as the app's display format. */
    private static String displayTime(String time) {
        for (String pattern : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"}) {
            try {
                Date date = new SimpleDateFormat(pattern).parse(time);
                return new SimpleDateFormat(DISPLAY_FORMAT).format(date);
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        throw new IllegalArgumentException("times are yyyy-MM-dd HH:mm, not '" + time + "'");
    }

    private JSONObject addEvent(Map<String, String> form) throws JSONException {
        if (field(form, "eventname").isEmpty() || field(form, "start_time").isEmpty()) {
            return new JSONObject().put("Code", "400").put("Message", "eventname and start_time are required");
        }
        String start = displayTime(field(form, "start_time"));
        String end = field(form, "end_time").isEmpty() ? start : displayTime(field(form, "end_time"));
        JSONObject venue = new JSONObject()
                .put("venue_name", field(form, "venue_name"))
                .put("venue_picture", field(form, "venue_picture"))
                .put("venue_cover", field(form, "venue_cover"))
                .put("street", field(form, "street"))
                .put("city", field(form, "city"))
                .put("state", field(form, "state"))
                .put("country", field(form, "country"))
                .put("full_address", field(form, "full_address"))
                .put("latitude", String.valueOf(number(form, "latitude")))
                .put("longitude", String.valueOf(number(form, "longitude")));
        JSONArray eventCategories = new JSONArray();
        for (String id : field(form, "category_id").split(",")) {
            if (!id.trim().isEmpty()) {
                eventCategories.put(new JSONObject().put("category_id", id.trim()));
            }
        }
        JSONObject event = new JSONObject()
                .put("event_id", String.valueOf(events.size() + 1))
                .put("eventname", field(form, "eventname"))
                .put("description", field(form, "description"))
                .put("location", field(form, "venue_name").isEmpty() ? field(form, "city") : field(form, "venue_name"))
                .put("banner_url", field(form, "banner_url"))
                .put("thumb_url", field(form, "thumb_url"))
                .put("start_time_display", start)
                .put("end_time_display", end)
                .put("venue", venue)
                .put("event_category", eventCategories)
                .put("featured", "1".equals(field(form, "featured")) ? "1" : "0")
                .put("user_id", field(form, "user_id"));
        events.add(event);
        return ok().put("Sucess", "Event created").put("Data", event);
    }

    private JSONObject feedback(Map<String, String> form) throws JSONException {
        if (field(form, "feedback").isEmpty()) {
            return new JSONObject().put("Code", "400").put("Message", "feedback is required");
        }
        feedback.add(new JSONObject().put("user_id", field(form, "user_id")).put("feedback", field(form, "feedback")));
        return ok().put("Sucess", "Thank you for your feedback.");
    }

    private JSONObject count(Map<String, Integer> counts, Map<String, String> form) throws JSONException {
        String adId = field(form, "ad_id");
        counts.merge(adId, 1, Integer::sum);
        return ok().put("count", counts.get(adId));
    }
}
