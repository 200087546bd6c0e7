// Stand-in for the app's backend, for local runs and tests (served by ApiServer): the data it holds, seeded from
// seed.json, and one handler per route index. Every reply is computed from the request body and that data; follows,
// attendance, lists, chats, notifications and sessions change it.
package apistandin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

final class Backend {
    interface Route {
        Object run(JSONObject b, String q) throws Exception;
    }

    /** The site the app's router (OpenFromUrl) knows; links take the path shapes it routes. */
    private static final String SITE = "https://outingsapp.example", IMG = "https://img.example";
    private final Map<String, Route> routes = new HashMap<>();
    private final JSONObject seed;
    private final List<JSONObject> cities = new ArrayList<>(), photos = new ArrayList<>(), comments = new ArrayList<>(),
            messages = new ArrayList<>(), dms = new ArrayList<>(), notes = new ArrayList<>(), logs = new ArrayList<>();
    private final Map<String, JSONObject> users = new LinkedHashMap<>(), events = new LinkedHashMap<>(),
            orgs = new LinkedHashMap<>(), lists = new LinkedHashMap<>(), rooms = new LinkedHashMap<>(),
            stories = new LinkedHashMap<>();
    /** tokens: ae_token -> user id; googleCodes: access token -> code; webSessions: web session or trace -> user id. */
    private final Map<String, String> tokens = new HashMap<>(), googleCodes = new HashMap<>(), webSessions = new HashMap<>(),
            devices = new HashMap<>(), subscriptions = new HashMap<>(), attend = new LinkedHashMap<>(), pairs = new HashMap<>();
    /** follows: "who|type|id" -> notify; marks: "uid|room|read" or "uid|room|clear" -> message id; views: "uid|media". */
    private final Map<String, Boolean> follows = new LinkedHashMap<>(), views = new LinkedHashMap<>(), wishes = new LinkedHashMap<>();
    private final Map<String, Long> marks = new HashMap<>();
    private final long today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
    private final SecureRandom random = new SecureRandom();
    private long nextId = 10000;

    Backend(String seedFile) throws Exception {
        seed = new JSONObject(new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8));
        for (JSONObject c : objects(seed.getJSONArray("cities"))) cities.add(c);
        for (JSONObject u : objects(seed.getJSONArray("users"))) {
            users.put(u.getString("user_id"), u.put("created_on", today - 86400L * 90));
            tokens.put(u.getString("ae_token"), u.getString("user_id"));
        }
        for (JSONObject o : objects(seed.getJSONArray("organizers"))) orgs.put(o.getString("organizer_id"), o);
        for (JSONObject e : objects(seed.getJSONArray("events")))
            events.put(e.getString("event_id"), e.put("start_time", today + e.getInt("day") * 86400L + e.getInt("hour") * 3600L));
        for (JSONObject p : objects(seed.getJSONArray("photos"))) photos.add(p.put("id", ++nextId));
        for (JSONArray f : arrays(seed.getJSONArray("follows"))) follows.put(f.getString(0) + "|" + f.getString(1) + "|" + f.getString(2), false);
        for (JSONArray a : arrays(seed.getJSONArray("attending"))) attend.put(a.getString(0) + "|" + a.getString(1), a.getString(2));
        for (JSONObject l : objects(seed.getJSONArray("lists"))) lists.put(l.getString("id"), l);
        for (JSONObject s : objects(seed.getJSONArray("stories"))) stories.put(s.getString("story_id"), s.put("updated_on", today + s.getInt("day") * 86400L + 43200));
        for (JSONObject c : objects(seed.getJSONArray("comments"))) comments.add(c.put("message_id", String.valueOf(++nextId)).put("updated_on", today));
        for (JSONObject r : objects(seed.getJSONArray("rooms"))) {
            rooms.put(r.getString("id"), r);
            for (JSONArray m : arrays((JSONArray) r.remove("messages"))) postToRoom(r, m.getString(0), m.getString(1));
        }
        for (JSONObject n : objects(seed.getJSONArray("notifications"))) notes.add(n.put("id", ++nextId).put("has_seen", "0").put("unixtime", today - 3600));
        bind();
    }

    Object call(String route, JSONObject b, String q) throws Exception {
        Route r = routes.get(route);
        return r == null ? null : r.run(b, q);
    }

    private void bind() {
        routes.put("1", (b, q) -> login(b));
        routes.put("2", (b, q) -> profile(b, false));
        routes.put("21", (b, q) -> profile(b, true));
        routes.put("3", (b, q) -> follow(b));
        routes.put("4", (b, q) -> attendEvent(b));
        routes.put("5", (b, q) -> registerDevice(b));
        routes.put("6", (b, q) -> subscribe(b));
        routes.put("7", (b, q) -> reportLocation(b));
        routes.put("8", (b, q) -> markRead(b));
        routes.put("14", (b, q) -> checkSession(b));
        routes.put("15", (b, q) -> facebookSync(b));
        routes.put("16", (b, q) -> google(b));
        routes.put("46", (b, q) -> webSession(b));
        routes.put("82", (b, q) -> ok(seed.getString("version")));
        routes.put("23", (b, q) -> rows(cities.stream().filter(c -> matches(c, q)).collect(Collectors.toList())));
        routes.put("19", (b, q) -> rows(nearest(dbl(b, "latitude"), dbl(b, "longitude"), Math.max(b.optInt("limit", 1), 1))));
        routes.put("13", (b, q) -> seed.getJSONArray("reasons"));
        routes.put("113", (b, q) -> explore(b));
        routes.put("61", (b, q) -> topOrganizers(b));
        routes.put("128", (b, q) -> tags(str(b, "city")));
        routes.put("51", (b, q) -> tags(""));
        routes.put("119", (b, q) -> ok(tags(str(b, "city_query")).getJSONArray("item")).put("message", "Trending in " + str(b, "city_query")));
        routes.put("118", (b, q) -> nearbyCities(b));
        routes.put("place autocomplete", (b, q) -> placeSearch(q));
        routes.put("place details", (b, q) -> place(q));
        routes.put("125", (b, q) -> eventDetail(b));
        routes.put("11", (b, q) -> rsvp(b));
        routes.put("12", (b, q) -> eventPhotos(b));
        routes.put("100", (b, q) -> addPhoto(b));
        routes.put("17", (b, q) -> attendees(b));
        routes.put("22", (b, q) -> search(b));
        routes.put("59", (b, q) -> ok(array(orgs.values().stream().filter(o -> has(str(b, "term"), o.optString("name"), o.optString("about"), o.optString("category"))), o -> org(o, null))));
        routes.put("60", (b, q) -> ok(array(users.values().stream().filter(u -> has(str(b, "term"), name(u), u.optString("location"))), u -> person(u, null))));
        routes.put("117", (b, q) -> ok(array(upcoming(e -> km(e, dbl(b, "latitude"), dbl(b, "longitude")) * 1000 <= dbl(b, "radius")).stream(), this::ev)));
        routes.put("39", (b, q) -> trending(b));
        routes.put("47", (b, q) -> editList(b));
        routes.put("48", (b, q) -> curatedLists(b));
        routes.put("62", (b, q) -> listEvent(b));
        routes.put("86", (b, q) -> listOrganizerEvents(b));
        routes.put("114", (b, q) -> listEvents(b));
        routes.put("55", (b, q) -> organizerProfile(b));
        routes.put("56", (b, q) -> ok(array(followers("organizer", str(b, "organizer_id")).stream(), u -> person(u, null))));
        routes.put("43", (b, q) -> organizerEvents(b));
        routes.put("29", (b, q) -> ok(array(page(ids(str(b, "user_id"), "organizer").stream().map(orgs::get).filter(o -> o != null)
                .collect(Collectors.toList()), b.optInt("row"), b.optInt("count", 20)).stream(), o -> org(o, who(b)))));
        routes.put("30", (b, q) -> ok(array(page(followers("user", str(b, "user_id")), b.optInt("row"), b.optInt("count", 20)).stream(), u -> person(u, who(b)))));
        routes.put("31", (b, q) -> userEvents(b));
        routes.put("35", (b, q) -> myEvents(b));
        routes.put("9", (b, q) -> facebookFriends(b));
        routes.put("10", (b, q) -> followFriends(b));
        routes.put("24", (b, q) -> changeEmail(b));
        routes.put("83", (b, q) -> network(b));
        routes.put("115", (b, q) -> friendsEvents(b));
        routes.put("33", (b, q) -> notifications(b));
        routes.put("57", (b, q) -> notification(b));
        routes.put("41", (b, q) -> conversation(b));
        routes.put("49", (b, q) -> deleteConversation(b));
        routes.put("50", (b, q) -> sendDirect(b));
        routes.put("85", (b, q) -> chatAction(b));
        routes.put("105", (b, q) -> roomMessages(b));
        routes.put("106", (b, q) -> sendToRoom(b));
        routes.put("107", (b, q) -> inbox(b));
        routes.put("116", (b, q) -> clearRoom(b));
        routes.put("123", (b, q) -> participants(b));
        routes.put("124", (b, q) -> removeParticipant(b));
        routes.put("126", (b, q) -> eventRoom(b));
        routes.put("87", (b, q) -> city(str(b, "city")) == null ? err("City not found") : ok(new JSONObject(city(str(b, "city")).toString())));
        routes.put("88", (b, q) -> leaveRoom(b));
        routes.put("89", (b, q) -> who(b) == null ? err("Please login again") : ok(profileOf(who(b), who(b))));
        routes.put("90", (b, q) -> bookingInquiry(b));
        routes.put("91", (b, q) -> reportEvent(b));
        routes.put("96", (b, q) -> storiesFeed(b));
        routes.put("120", (b, q) -> publishStory(b));
        routes.put("63", (b, q) -> eventList(b));
        routes.put("64", (b, q) -> chatUsers(b));
        routes.put("65", (b, q) -> ok(array(ids(uid(who(b)), "city").stream(), id -> city(id) == null ? o("city", id, "query", id)
                : new JSONObject(city(id).toString()).put("is_subscribed", "1"))));
        routes.put("66", (b, q) -> ok(array(page(stories.values().stream().filter(s -> wishes.containsKey(uid(who(b)) + "|" + s.optString("story_id")))
                .collect(Collectors.toList()), Math.max(b.optInt("page"), 1) - 1, b.optInt("count", 30)).stream(), this::story)));
        routes.put("67", (b, q) -> ok(array(activities(dbl(b, "latitude"), dbl(b, "longitude")).stream(), a -> a)));
        routes.put("69", (b, q) -> activityDetail(b));
        routes.put("70", (b, q) -> ok(array(users.values().stream().filter(u -> !str(b, "search_text").isEmpty() && has(str(b, "search_text"), name(u))),
                u -> o("user_id", uid(u), "id", uid(u), "name", name(u), "first_name", u.optString("first_name"), "last_name", u.optString("last_name"), "avatar", avatar(u)))));
        routes.put("71", (b, q) -> places(b));
        routes.put("72", (b, q) -> acceptTerms(b));
        routes.put("73", (b, q) -> postComment(b));
        routes.put("74", (b, q) -> ok(array(comments.stream().filter(c -> c.optString("media_id").equals(str(b, "media_id")) && "0".equals(c.optString("reply_to_id"))), this::comment)));
        routes.put("75", (b, q) -> ok(array(views.keySet().stream().filter(k -> k.endsWith("|" + str(b, "media_id"))).map(k -> users.get(k.substring(0, k.indexOf('|'))))
                .filter(u -> u != null), u -> person(u, null))));
        routes.put("76", (b, q) -> markViewed(b));
        routes.put("77", (b, q) -> deleteMedia(b));
        routes.put("78", (b, q) -> addWish(b));
        routes.put("79", (b, q) -> stories.containsKey(str(b, "story_id")) ? top(story(stories.get(str(b, "story_id")))) : err("Story not found"));
        routes.put("80", (b, q) -> o("error", 0, "message", "Thanks, we will get in touch", "data", log("invite", b).get("data")));
        routes.put("97", (b, q) -> feedback(b));
        routes.put("98", (b, q) -> messageOrganizer(b));
        routes.put("44", (b, q) -> who(b) == null ? err("Please login again") : ok(o("balance", who(b).optInt("balance"))).put("label", seed.getString("wallet_label")));
        routes.put("45", (b, q) -> ok(o("text", seed.getString("about"))));
        routes.put("108", (b, q) -> who(b) == null ? err("Please login again") : ok(issue(webSessions, who(b).getString("user_id"), "tr-")));
        routes.put("53", (b, q) -> newsletter(b));
        routes.put("68", (b, q) -> log("install", b));
        routes.put("slack", (b, q) -> log("report", b));
        routes.put("personalized", (b, q) -> personalized(b));
    }

    // ---- helpers ----

    private static JSONObject o(Object... kv) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    private static JSONObject ok(Object data) throws JSONException {
        return o("error", 0, "data", data == null ? JSONObject.NULL : data);
    }

    /** For callers that read the fields off the whole reply: the fields both in data and at the top level. */
    private static JSONObject top(JSONObject fields) throws JSONException {
        JSONObject reply = ok(fields);
        for (Iterator<String> k = fields.keys(); k.hasNext(); ) {
            String key = k.next();
            reply.put(key, fields.get(key));
        }
        return reply;
    }

    private static JSONObject err(String message) throws JSONException {
        return o("error", 1, "message", message, "data", false);
    }

    private static List<JSONObject> objects(JSONArray a) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) out.add(a.getJSONObject(i));
        return out;
    }

    private static List<JSONArray> arrays(JSONArray a) throws JSONException {
        List<JSONArray> out = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) out.add(a.getJSONArray(i));
        return out;
    }

    interface Mapper<T> {
        JSONObject map(T t) throws JSONException;
    }

    private static <T> JSONArray array(java.util.stream.Stream<T> items, Mapper<T> m) throws JSONException {
        JSONArray a = new JSONArray();
        for (T t : (Iterable<T>) items::iterator) a.put(m.map(t));
        return a;
    }

    private static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.min(Math.max(page, 0) * size, all.size());
        return all.subList(from, Math.min(from + size, all.size()));
    }

    /** A string value; JSON null and missing keys give "". */
    private static String str(JSONObject b, String k) {
        return b.isNull(k) ? "" : b.optString(k).trim();
    }

    private static double dbl(JSONObject b, String k) {
        try {
            return Double.parseDouble(str(b, k));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean has(String term, String... fields) {
        for (String t : term.toLowerCase(Locale.US).split(",")) // a section's tag keywords: any of them
            for (String f : fields) if (f != null && f.toLowerCase(Locale.US).contains(t.trim())) return true;
        return false;
    }

    private String issue(Map<String, String> map, String value, String prefix) {
        String t = prefix + Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        map.put(t, value);
        return t;
    }

    /** The signed-in user: by token, email or login id, under whichever key the caller used. */
    private JSONObject who(JSONObject b) {
        for (String k : new String[] {"ae_token", "token", "email", "login_id"}) {
            String v = str(b, k);
            if (v.isEmpty()) continue;
            if (tokens.containsKey(v)) return users.get(tokens.get(v));
            for (JSONObject u : users.values()) if (v.equalsIgnoreCase(u.optString("email"))) return u;
            if (users.containsKey(v)) return users.get(v);
        }
        return null;
    }

    private static String uid(JSONObject u) {
        return u == null ? "" : u.optString("user_id");
    }

    private static String name(JSONObject u) {
        return u.optString("first_name") + " " + u.optString("last_name");
    }

    private static String slug(String s) {
        return s.toLowerCase(Locale.US).replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
    }

    private static String display(long t) {
        return new SimpleDateFormat("EEE MMM dd yyyy 'at' hh:mm a", Locale.US).format(new Date(t * 1000));
    }

    /** A media item's time as the stories list parses it: "yyyy-MM-dd HH:mm:ss" in UTC. */
    private static String utc(long t) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        return f.format(new Date(t * 1000));
    }

    private String label(long t) {
        long d = Math.floorDiv(t - today, 86400);
        return d < 0 ? "Past" : d == 0 ? "Today" : d == 1 ? "Tomorrow" : d < 7 ? "This Week" : "Upcoming";
    }

    private static double km(double lat1, double lon1, double lat2, double lon2) {
        double dl = Math.toRadians(lat2 - lat1), dn = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dl / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dn / 2), 2);
        return 12742 * Math.asin(Math.sqrt(a));
    }

    private static double km(JSONObject place, double lat, double lon) {
        return km(place.optDouble("latitude"), place.optDouble("longitude"), lat, lon);
    }

    private JSONObject city(String query) {
        for (JSONObject c : cities) {
            if (!query.isEmpty() && query.toLowerCase(Locale.US).replace('-', ' ').startsWith(c.optString("query").toLowerCase(Locale.US))) return c;
        }
        return null;
    }

    private static boolean matches(JSONObject c, String term) {
        String t = term.trim().toLowerCase(Locale.US);
        return !t.isEmpty() && (c.optString("city").toLowerCase(Locale.US).startsWith(t) || c.optString("region").toLowerCase(Locale.US).startsWith(t));
    }

    private List<JSONObject> nearest(double lat, double lon, int limit) {
        return cities.stream().sorted(Comparator.comparingDouble(c -> km(c, lat, lon))).limit(limit).collect(Collectors.toList());
    }

    private static JSONArray rows(List<JSONObject> cities) {
        return new JSONArray(cities);
    }

    private List<JSONObject> upcoming(Predicate<JSONObject> filter) {
        return events.values().stream().filter(e -> e.optLong("start_time") >= today && filter.test(e))
                .sorted(Comparator.comparingLong(e -> e.optLong("start_time"))).collect(Collectors.toList());
    }

    private boolean inCity(JSONObject e, String query) {
        JSONObject c = city(query);
        return c != null && km(e, c.optDouble("latitude"), c.optDouble("longitude")) < 50;
    }

    private boolean follows(String who, String type, String id) {
        return follows.containsKey(who + "|" + type + "|" + id);
    }

    private List<String> ids(String who, String type) {
        String prefix = who + "|" + type + "|";
        return follows.keySet().stream().filter(k -> k.startsWith(prefix)).map(k -> k.substring(prefix.length())).collect(Collectors.toList());
    }

    private List<JSONObject> followers(String type, String id) {
        String suffix = "|" + type + "|" + id;
        return follows.keySet().stream().filter(k -> k.endsWith(suffix)).map(k -> users.get(k.substring(0, k.length() - suffix.length())))
                .filter(u -> u != null).collect(Collectors.toList());
    }

    private List<JSONObject> going(String eventId) {
        return users.values().stream().filter(u -> "attending".equals(attend.get(uid(u) + "|" + eventId))).collect(Collectors.toList());
    }

    private List<JSONObject> attendedBy(String userId) {
        return events.values().stream().filter(e -> "attending".equals(attend.get(userId + "|" + e.optString("event_id"))))
                .sorted(Comparator.comparingLong(e -> e.optLong("start_time"))).collect(Collectors.toList());
    }

    private String avatar(JSONObject u) {
        return u.optString("avatar", IMG + "/user/" + uid(u) + ".jpg");
    }

    /** An event's page on the site: /<city>/<event id>. */
    private String link(JSONObject e) {
        return SITE + "/" + slug(city(e.optString("city")).optString("query")) + "/" + e.optString("event_id");
    }

    /** A story's page: /story/<activity>-<story id>. */
    private static String storyLink(JSONObject s) {
        return SITE + "/story/" + slug(s.optString("activity_name")) + "-" + s.optString("story_id");
    }

    /** An activity's stories around a story's place: /activity-<id>-<name>/@<lat>,<lon>. */
    private static String activityLink(JSONObject s) {
        return SITE + "/activity-" + s.optString("activity_id") + "-" + slug(s.optString("activity_name")) + "/@" + s.opt("latitude") + "," + s.opt("longitude");
    }

    // ---- shapes ----

    private JSONObject ev(JSONObject e) throws JSONException {
        String id = e.getString("event_id"), img = IMG + "/event/" + id;
        long st = e.getLong("start_time"), et = st + e.optInt("hours", 2) * 3600L;
        JSONObject c = city(e.getString("city")), org = orgs.get(e.optString("organizer_id"));
        JSONObject venue = o("street", e.getString("venue"), "city", c.getString("city"), "state", c.getString("region"),
                "country", c.getString("country"), "latitude", e.get("latitude"), "longitude", e.get("longitude"),
                "full_address", e.getString("venue") + ", " + c.getString("city") + ", " + c.getString("region_code") + ", " + c.getString("country"));
        return o("event_id", id, "eventname", e.getString("eventname"), "start_time", st, "start_time_display", display(st),
                "end_time", et, "end_time_display", display(et), "location", e.getString("venue"), "venue", venue,
                "city", c.getString("city"), "tags", e.getString("category"), "categories", e.getString("category"),
                "thumb_url", img + "/thumb.jpg", "thumb_url_large", img + "/large.jpg", "banner_url", img + "/banner.jpg",
                "label", label(st), "featured", e.optString("featured", "0"), "share_url", link(e),
                "event_url", link(e), "latitude", e.optString("latitude"), "longitude", e.optString("longitude"),
                "organizer_id", e.optString("organizer_id"), "organizer_name", org == null ? "" : org.getString("name"),
                "description", e.optString("description"), "attending_count", going(id).size());
    }

    private JSONObject org(JSONObject o, JSONObject viewer) throws JSONException {
        String id = o.getString("organizer_id"), following = follows(uid(viewer), "organizer", id) ? "1" : "0";
        int count = followers("organizer", id).size();
        return o("organizer_id", id, "id", id, "name", o.getString("name"), "thumb_url", IMG + "/org/" + id + ".jpg",
                "banner_url", IMG + "/org/" + id + "-cover.jpg", "cover_image", IMG + "/org/" + id + "-cover.jpg",
                "handle", slug(o.getString("name")), "facebook_id", o.optString("facebook_id"), "followers_count", String.valueOf(count),
                "following_count", String.valueOf(count), "is_following", following, "organizer_url", SITE + "/org/" + id,
                "url", SITE + "/org/" + id, "share_url", SITE + "/org/" + id, "about", o.optString("about"), "description", o.optString("about"),
                "location", o.optString("city"), "category", o.optString("category"));
    }

    private JSONObject person(JSONObject u, JSONObject viewer) throws JSONException {
        String id = uid(u);
        return o("user_id", id, "id", id, "first_name", u.optString("first_name"), "last_name", u.optString("last_name"),
                "name", name(u), "fullname", name(u), "avatar", avatar(u), "big_avatar", avatar(u), "gender", u.optString("gender"),
                "location", u.optString("location"), "hometown", u.optString("hometown"), "timezone", u.optString("timezone"),
                "query", u.optString("query"), "facebook_id", u.optString("facebook_id"), "profile_url", SITE + "/profile/" + id,
                "url", SITE + "/profile/" + id, "is_following", follows(uid(viewer), "user", id) ? "1" : "0");
    }

    private JSONObject profileOf(JSONObject u, JSONObject viewer) throws JSONException {
        String id = uid(u);
        boolean mine = id.equals(uid(viewer));
        Object following = follows(uid(viewer), "user", id)
                ? o("is_following", "1", "notify_user", follows.get(uid(viewer) + "|user|" + id) ? "1" : "0") : "false";
        return o("first_name", u.optString("first_name"), "id", id, "last_name", u.optString("last_name"), "gender", u.optString("gender"),
                "location", u.optString("location"), "hometown", u.optString("hometown"), "user_id", id, "profile_url", SITE + "/profile/" + id,
                "is_following", following, "is_my_profile", String.valueOf(mine), "followers_count", String.valueOf(followers("user", id).size()),
                "org_following_count", String.valueOf(ids(id, "organizer").size()), "users_following_count", String.valueOf(ids(id, "user").size()),
                "events_attended_count", String.valueOf(attendedBy(id).size()), "email", mine ? u.optString("email") : "",
                "created_on", u.optLong("created_on"), "updated_on", u.optLong("updated_on", u.optLong("created_on")), "avatar", avatar(u),
                "timezone", u.optString("timezone"), "query", u.optString("query"), "params", o("stories_toc_accepted", u.optInt("stories_toc_accepted")),
                "name", name(u), "user_name", name(u), "facebook_id", u.optString("facebook_id"), "is_valid_email", u.optString("email").contains("@") ? "1" : "0",
                "is_valid_phone", "0", "aestories_allowed", "1", "stories_toc_accepted", String.valueOf(u.optInt("stories_toc_accepted")));
    }

    private JSONObject session(JSONObject u, boolean isNew) throws JSONException {
        return ok(o("user_id", uid(u), "email", u.optString("email"), "ae_token", issue(tokens, uid(u), "ae-"),
                "first_name", u.optString("first_name"), "last_name", u.optString("last_name"), "avatar", avatar(u),
                "is_new_user", isNew ? "1" : "0", "has_facebook", u.optString("facebook_id").isEmpty() ? "0" : "1",
                "has_google", u.optString("google_id").isEmpty() ? "0" : "1", "referral_url", SITE + "/app?ref=" + slug(name(u)) + "-" + uid(u)));
    }

    /** Gender as the app compares it: "Male", "Female". */
    private static String gender(String g) {
        return g.isEmpty() ? g : g.substring(0, 1).toUpperCase(Locale.US) + g.substring(1).toLowerCase(Locale.US);
    }

    // ---- login, profile, follow, attend, devices ----

    private Object login(JSONObject b) throws Exception {
        if (b.has("token")) {
            String code = googleCodes.get(b.getJSONObject("token").optString("access_token"));
            if (code == null) return err("Invalid Google token");
            b = o("google_id", code, "email", code.contains("@") ? code : str(b, "email"));
        }
        String email = str(b, "email"), fb = str(b, "facebook_id"), google = str(b, "google_id");
        JSONObject u = null;
        for (JSONObject x : users.values()) {
            if (!fb.isEmpty() && fb.equals(x.optString("facebook_id")) || !google.isEmpty() && google.equals(x.optString("google_id"))
                    || !email.isEmpty() && email.equalsIgnoreCase(x.optString("email"))) u = x;
        }
        boolean isNew = u == null;
        if (isNew) {
            if (email.isEmpty() && fb.isEmpty() && google.isEmpty()) return err("Email is required");
            String id = String.valueOf(++nextId), full = str(b, "name");
            u = o("user_id", id, "email", email, "created_on", System.currentTimeMillis() / 1000,
                    "first_name", str(b, "first_name").isEmpty() ? full.replaceAll(" .*", "") : str(b, "first_name"),
                    "last_name", str(b, "last_name").isEmpty() ? full.replaceAll("^[^ ]* ?", "") : str(b, "last_name"));
            users.put(id, u);
        }
        for (String k : new String[] {"facebook_id", "google_id", "gender", "avatar", "timezone"}) if (!str(b, k).isEmpty()) u.put(k, k.equals("gender") ? gender(str(b, k)) : str(b, k));
        if (u.optString("email").isEmpty()) u.put("email", email);
        return session(u, isNew);
    }

    private Object google(JSONObject b) throws Exception {
        if (b.has("token")) return login(b);
        if (str(b, "code").isEmpty()) return err("invalid_grant");
        String access = issue(googleCodes, str(b, "code"), "ya29.");
        return top(o("access_token", access, "token_type", "Bearer", "expires_in", 3600, "refresh_token", "1/" + access.substring(5)));
    }

    private Object checkSession(JSONObject b) throws Exception {
        String id = tokens.get(str(b, "ae_token").isEmpty() ? str(b, "token") : str(b, "ae_token"));
        if (id == null || !users.containsKey(id)) return err("Session expired, please login again");
        JSONObject u = users.get(id);
        return ok(o("user_id", id, "email", u.optString("email"), "ae_token", str(b, "ae_token").isEmpty() ? str(b, "token") : str(b, "ae_token"),
                "first_name", u.optString("first_name"), "last_name", u.optString("last_name"), "avatar", avatar(u)));
    }

    private Object profile(JSONObject b, boolean strict) throws Exception {
        JSONObject viewer = who(b), u = users.get(str(b, "user_id"));
        for (JSONObject x : users.values()) if (!str(b, "facebook_id").isEmpty() && str(b, "facebook_id").equals(x.optString("facebook_id"))) u = x;
        if (u == null && !strict && str(b, "user_id").isEmpty() && str(b, "facebook_id").isEmpty()) u = viewer;
        return u == null ? err("This profile is not available") : strict ? ok(profileOf(u, viewer)) : top(profileOf(u, viewer));
    }

    private Object facebookSync(JSONObject b) throws Exception {
        JSONObject u = who(b);
        if (u == null) return err("Please login again");
        for (String k : new String[] {"facebook_id", "first_name", "last_name", "gender", "location", "hometown", "avatar", "timezone"})
            if (!str(b, k).isEmpty()) u.put(k, k.equals("gender") ? gender(str(b, k)) : str(b, k));
        u.put("updated_on", System.currentTimeMillis() / 1000);
        return ok(profileOf(u, u));
    }

    private static String followType(String type) {
        String t = type.toLowerCase(Locale.US);
        return t.startsWith("organizer") ? "organizer" : t.equals("attendee") ? "user" : t;
    }

    private Object follow(JSONObject b) throws Exception {
        JSONObject me = who(b);
        String type = followType(str(b, "type")), id = str(b, "id"), key = uid(me) + "|" + type + "|" + id;
        if (me == null) return err("Please login again");
        boolean known = type.equals("organizer") ? orgs.containsKey(id) : type.equals("user") ? users.containsKey(id)
                : type.equals("list") ? lists.containsKey(id) : type.equals("city") && !id.isEmpty();
        if (!known) return err("Nothing to follow");
        int action = b.optInt("action");
        if (action == 1) {
            if (type.equals("user") && !follows.containsKey(key)) {
                notes.add(o("id", ++nextId, "user_id", id, "type", "new-follower", "title", "New follower", "from_user_id", uid(me),
                        "has_seen", "0", "unixtime", System.currentTimeMillis() / 1000));
            }
            follows.put(key, b.optBoolean("notify") || "1".equals(str(b, "notify")));
        } else if (action == 2) {
            follows.remove(key);
        }
        return ok(o("is_following", follows.containsKey(key) ? "1" : "0", "notify_user", Boolean.TRUE.equals(follows.get(key)) ? "1" : "0",
                "followers_count", type.equals("city") ? 0 : followers(type, id).size()));
    }

    private Object attendEvent(JSONObject b) throws Exception {
        JSONObject me = who(b);
        String id = str(b, "event_id"), status = str(b, "status").toLowerCase(Locale.US).replace("_", "");
        if (me == null) return err("Please login again");
        if (!events.containsKey(id)) return err("Event not found");
        if (status.equals("attending") || status.equals("maybe") || status.equals("interested")) attend.put(uid(me) + "|" + id, status);
        else attend.remove(uid(me) + "|" + id);
        return ok(o("event_id", id, "status", attend.getOrDefault(uid(me) + "|" + id, "notgoing"), "count", going(id).size()));
    }

    private Object registerDevice(JSONObject b) throws Exception {
        String token = str(b, "device_token").isEmpty() ? str(b, "token") : str(b, "device_token");
        if (token.isEmpty()) return err("Device token missing");
        devices.put(token, uid(who(b)));
        return ok(o("device_token", token, "user_id", uid(who(b))));
    }

    private Object subscribe(JSONObject b) throws Exception {
        JSONObject me = who(b);
        String key = me != null ? uid(me) : str(b, "token").isEmpty() ? str(b, "email") : str(b, "token");
        if (key.isEmpty()) return err("Nothing to subscribe");
        JSONObject c = dbl(b, "latitude") != 0 || dbl(b, "longitude") != 0 ? nearest(dbl(b, "latitude"), dbl(b, "longitude"), 1).get(0)
                : city(str(b, "city").isEmpty() && me != null ? me.optString("query") : str(b, "city"));
        if (c != null) subscriptions.put(key, c.getString("query"));
        return ok(o("city", subscriptions.getOrDefault(key, ""), "timezone", str(b, "timezone")));
    }

    private Object reportLocation(JSONObject b) throws Exception {
        JSONObject me = who(b);
        if (me == null) me = users.get(str(b, "user_id"));
        if (me == null) return err("Unknown user");
        JSONObject c = city(str(b, "city"));
        if (c == null && (dbl(b, "latitude") != 0 || dbl(b, "longitude") != 0)) c = nearest(dbl(b, "latitude"), dbl(b, "longitude"), 1).get(0);
        if (c != null) me.put("location", c.getString("city")).put("query", c.getString("query"));
        if (!str(b, "timezone").isEmpty()) me.put("timezone", str(b, "timezone"));
        return ok(o("user_id", uid(me), "location", me.optString("location"), "query", me.optString("query")));
    }

    private Object markRead(JSONObject b) throws Exception {
        JSONObject me = who(b);
        if (me == null) return err("Please login again");
        for (JSONObject n : notes) if (n.getString("user_id").equals(uid(me)) && (str(b, "id").isEmpty() || str(b, "id").equals(n.getString("id")))) n.put("has_seen", "1");
        return ok(o("unread", notes.stream().filter(n -> n.optString("user_id").equals(uid(me)) && n.optString("has_seen").equals("0")).count()));
    }

    private Object webSession(JSONObject b) throws Exception {
        JSONObject me = who(b);
        if (me == null) return err("Please login again");
        String nonce = Long.toHexString(random.nextLong() | Long.MIN_VALUE) + Long.toHexString(random.nextLong() | Long.MIN_VALUE);
        return ok(nonce + issue(webSessions, uid(me), ""));
    }

    // ---- city feed, explore, search ----

    private Object explore(JSONObject b) throws Exception {
        String query = str(b, "city");
        JSONObject c = city(query);
        if (c == null) return err("City not found");
        List<JSONObject> here = upcoming(e -> inCity(e, query));
        JSONArray sections = new JSONArray();
        List<JSONObject> featured = here.stream().filter(e -> e.optInt("featured") > 0).collect(Collectors.toList());
        if (!featured.isEmpty()) sections.put(o("tag_text", "featured", "title", "Featured", "tag_keywords", "", "tag_slug", "featured", "events", array(featured.stream(), this::ev)));
        // Nearby: within 5 km of the requested city's position, closest first; trending: attended, most attendees first.
        List<JSONObject> nearby = here.stream().filter(e -> km(e, c.optDouble("latitude"), c.optDouble("longitude")) <= 5)
                .sorted(Comparator.comparingDouble(e -> km(e, c.optDouble("latitude"), c.optDouble("longitude")))).collect(Collectors.toList());
        if (!nearby.isEmpty()) sections.put(o("tag_text", "nearby", "title", "Nearby", "tag_keywords", "", "tag_slug", "nearby", "events", array(nearby.stream(), this::ev)));
        List<JSONObject> trending = here.stream().filter(e -> !going(e.optString("event_id")).isEmpty())
                .sorted(Comparator.comparingInt(e -> -going(e.optString("event_id")).size())).collect(Collectors.toList());
        if (!trending.isEmpty()) sections.put(o("tag_text", "trending", "title", "Trending", "tag_keywords", "", "tag_slug", "trending", "events", array(trending.stream(), this::ev)));
        for (JSONObject cat : objects(seed.getJSONArray("categories"))) {
            List<JSONObject> inCat = here.stream().filter(e -> e.optString("category").equals(cat.optString("tag_text"))).collect(Collectors.toList());
            if (!inCat.isEmpty()) sections.put(o("tag_text", cat.getString("tag_text"), "title", cat.getString("title"),
                    "tag_keywords", cat.getString("tag_keywords"), "tag_slug", cat.getString("tag_text"), "events", array(inCat.stream(), this::ev)));
        }
        boolean stories = this.stories.values().stream().anyMatch(s -> km(s, c.optDouble("latitude"), c.optDouble("longitude")) < 50);
        return ok(sections).put("city_info", o("aestories_allowed", stories ? "1" : "0", "country_code", c.getString("country_code")));
    }

    private Object topOrganizers(JSONObject b) throws Exception {
        String query = str(b, "query");
        JSONArray cats = b.optJSONArray("categories");
        String wanted = cats == null ? "" : cats.toString();
        List<JSONObject> found = orgs.values().stream().filter(o -> query.isEmpty() || city(query) != null && (city(query) == city(o.optString("city"))
                        || !upcoming(e -> e.optString("organizer_id").equals(o.optString("organizer_id")) && inCity(e, query)).isEmpty()))
                .sorted(Comparator.comparing((JSONObject o) -> !wanted.contains("\"" + o.optString("category") + "\""))
                        .thenComparing(o -> -followers("organizer", o.optString("organizer_id")).size()))
                .collect(Collectors.toList());
        return ok(array(found.stream(), o -> org(o, who(b))));
    }

    private JSONObject tags(String cityQuery) throws Exception {
        JSONArray item = new JSONArray();
        for (JSONObject cat : objects(seed.getJSONArray("categories"))) {
            String tag = cat.getString("tag_text");
            int count = upcoming(e -> e.optString("category").equals(tag) && (cityQuery.isEmpty() || inCity(e, cityQuery))).size();
            if (count > 0 || cityQuery.isEmpty()) item.put(o("tag_text", tag, "tag_slug", tag, "tag_query", tag, "title", cat.getString("title"),
                    "tag_keywords", cat.getString("tag_keywords"), "count", count, "thumb_url", IMG + "/tag/" + tag + ".jpg"));
        }
        return o("error", 0, "item", item);
    }

    private Object nearbyCities(JSONObject b) throws Exception {
        JSONObject c = city(str(b, "city"));
        if (c == null) return err("City not found");
        List<JSONObject> near = nearest(c.optDouble("latitude"), c.optDouble("longitude"), 7);
        near.remove(c);
        return ok(rows(near)).put("message", "Cities near " + c.getString("city"));
    }

    // ---- Google's place search (maps host), from the cities and the events' venues ----

    /** Each place once, under an id made from its name and area: the cities, then the venues. */
    private Map<String, JSONObject> places() throws JSONException {
        Map<String, JSONObject> all = new LinkedHashMap<>();
        for (JSONObject c : cities) putPlace(all, c.optString("city"), c.optString("region") + ", " + c.optString("country"), c);
        for (JSONObject e : events.values()) putPlace(all, e.optString("venue"), e.optString("city"), e);
        return all;
    }

    private static void putPlace(Map<String, JSONObject> all, String name, String area, JSONObject at) throws JSONException {
        String id = slug(name + " " + area);
        all.putIfAbsent(id, o("place_id", id, "name", name, "formatted_address", name + ", " + area,
                "geometry", o("location", o("lat", at.optDouble("latitude"), "lng", at.optDouble("longitude")))));
    }

    /** Autocomplete, in Google's form: the places whose address holds the term. */
    private Object placeSearch(String term) throws JSONException {
        JSONArray found = array(places().values().stream().filter(p -> !term.trim().isEmpty() && has(term, p.optString("formatted_address"))),
                p -> o("place_id", p.getString("place_id"), "description", p.getString("formatted_address")));
        return o("status", found.length() > 0 ? "OK" : "ZERO_RESULTS", "predictions", found);
    }

    /** Details: the place's name, address and position, read off the reply's top level. */
    private Object place(String id) throws JSONException {
        JSONObject p = places().get(id);
        return p == null ? err("Place not found") : top(p);
    }

    /** Events by keyword, venue, category, city (or coordinates) and date range ("Y-M-D"; none = from today). */
    private List<JSONObject> find(String keyword, String venue, String category, String cityQuery, double lat, double lon, String sdate, String edate) {
        long from = day(sdate, today), to = day(edate, Long.MAX_VALUE - 86400) + 86400;
        return events.values().stream().filter(e -> {
            long st = e.optLong("start_time");
            JSONObject org = orgs.get(e.optString("organizer_id"));
            return st >= from && st < to && (category.isEmpty() || category.equalsIgnoreCase(e.optString("category")) || category.equals("featured") && e.optInt("featured") > 0)
                    && (cityQuery.isEmpty() ? lat == 0 && lon == 0 || km(e, lat, lon) < 100 : inCity(e, cityQuery))
                    && has(venue, e.optString("venue")) && (keyword.isEmpty() || has(keyword, e.optString("eventname"), e.optString("description"),
                    e.optString("category"), e.optString("venue"), org == null ? "" : org.optString("name")));
        }).sorted(Comparator.comparingLong(e -> e.optLong("start_time"))).collect(Collectors.toList());
    }

    private Object search(JSONObject b) throws Exception {
        JSONObject p = b.optJSONObject("params") == null ? new JSONObject() : b.getJSONObject("params");
        List<JSONObject> found = find((str(b, "label") + " " + str(p, "keyword")).trim(), "", str(p, "category"), str(p, "city-query"),
                dbl(p, "latitude"), dbl(p, "longitude"), str(p, "sdate"), str(p, "edate"));
        List<JSONObject> onPage = page(found, b.optInt("page"), 50);
        return ok(o("events", onPage.isEmpty() ? "0" : array(onPage.stream(), this::ev), "total", found.size()));
    }

    private Object eventList(JSONObject b) throws Exception {
        List<JSONObject> found = find(str(b, "keywords").replaceAll("^\"(.*)\"$", "$1"), str(b, "venue"), str(b, "category"), str(b, "city"), 0, 0, str(b, "sdate"), str(b, "edate"));
        found.sort(Comparator.comparingInt(e -> -e.optInt("featured")));
        return ok(array(page(found, b.optInt("page"), b.optInt("rows", 20)).stream(), this::ev));
    }

    /** Start of the day "Y-M-D" in seconds, or the fallback for "", "0" and other text. */
    private static long day(String ymd, long fallback) {
        try {
            return LocalDate.parse(ymd.replaceAll("-(\\d)(?=-|$)", "-0$1")).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private Object trending(JSONObject b) throws Exception {
        List<JSONObject> found = upcoming(e -> str(b, "city").isEmpty() || inCity(e, str(b, "city")));
        found.sort(Comparator.comparingInt((JSONObject e) -> -going(e.optString("event_id")).size()));
        return o("error", 0, "item", array(found.stream(), this::ev));
    }

    // ---- event detail ----

    private Object eventDetail(JSONObject b) throws Exception {
        JSONObject e = events.get(str(b, "event_id"));
        if (e == null) return err("This event is not available");
        JSONObject d = ev(e), org = orgs.get(e.optString("organizer_id"));
        boolean tickets = e.has("price");
        d.put("description_html", "<p>" + e.optString("description") + "</p>").put("video_url", "")
                .put("tickets", o("has_tickets", tickets, "cta", tickets ? "Buy tickets" : "", "ticket_url", tickets ? SITE + "/manage/tickets/book.php?event_id=" + e.getString("event_id") : ""))
                .put("params", o("cancelled", "0", "has_tickets", tickets ? "1" : "0", "ticket_currency", tickets ? "USD" : "", "listing_type", tickets ? "paid" : "free"))
                .put("origin_url", link(e)).put("buy_ticket", tickets ? "1" : "0")
                .put("organizer", org == null ? o("org_id", "0") : o("org_id", org.getString("organizer_id"), "is_verified", "1",
                        "facebook_id", org.optString("facebook_id"), "name", org.getString("name"), "thumb_url", IMG + "/org/" + org.getString("organizer_id") + ".jpg", "has_email", "1"))
                .put("is_affiliate", "0").put("affiliate_id", "0").put("is_past_event", e.getLong("start_time") < today ? "1" : "0");
        if (e.has("leads_ticket_type_id")) d.getJSONObject("params").put("leads_ticket_type_id", e.getString("leads_ticket_type_id"));
        return ok(d);
    }

    private Object rsvp(JSONObject b) throws Exception {
        String status = attend.get(uid(who(b)) + "|" + str(b, "event_id"));
        return ok(status == null ? (Object) false : o("status", status));
    }

    private Object eventPhotos(JSONObject b) throws Exception {
        return ok(array(photos.stream().filter(p -> p.optString("event_id").equals(str(b, "event_id"))), p -> {
            JSONObject u = users.get(p.getString("user_id"));
            String img = IMG + "/photo/" + p.get("id");
            return o("large_image_url", img + "-large.jpg", "thumb_image_url", img + "-thumb.jpg", "avatar", avatar(u), "name", name(u),
                    "message", p.optString("message"), "facebook_photo_id", p.optString("facebook_photo_id"));
        }));
    }

    /** A photo posted to an event's gallery (JPEG in base64); route 12 lists it from then on. */
    private Object addPhoto(JSONObject b) throws Exception {
        JSONObject me = who(b);
        if (me == null) return err("Please login again");
        if (!events.containsKey(str(b, "event_id"))) return err("Event not found");
        byte[] jpeg;
        try {
            jpeg = java.util.Base64.getDecoder().decode(str(b, "image"));
        } catch (IllegalArgumentException e) {
            jpeg = new byte[0];
        }
        if (jpeg.length < 3 || (jpeg[0] & 0xff) != 0xff || (jpeg[1] & 0xff) != 0xd8) return err("Please choose a photo");
        JSONObject p = o("event_id", str(b, "event_id"), "user_id", uid(me), "message", str(b, "message"), "facebook_photo_id", "",
                "id", ++nextId, "bytes", jpeg.length);
        photos.add(p);
        return o("error", 0, "message", "Photo added", "data", o("id", p.get("id"), "event_id", p.get("event_id")));
    }

    private Object attendees(JSONObject b) throws Exception {
        List<JSONObject> all = going(str(b, "event_id"));
        return ok(array(page(all, b.optInt("row"), b.optInt("count", 25)).stream(), u -> person(u, who(b)).put("user_type", "user")))
                .put("count", String.valueOf(all.size()));
    }

    // ---- curated lists ----

    private JSONObject listJson(JSONObject l, JSONObject viewer) throws JSONException {
        JSONObject owner = users.get(l.getString("user_id"));
        return o("id", l.getString("id"), "title", l.getString("title"), "user_id", l.getString("user_id"),
                "url", SITE + "/list/" + slug(l.getString("title")) + "-" + l.getString("id"), "first_name", owner.optString("first_name"),
                "last_name", owner.optString("last_name"), "is_following", follows(uid(viewer), "list", l.getString("id")) ? "1" : "0",
                "count", l.getJSONArray("events").length());
    }

    private Object editList(JSONObject b) throws Exception {
        JSONObject me = who(b), l = lists.get(str(b, "list_id"));
        if (me == null) return err("Please login again");
        if (l == null && !"0".equals(str(b, "list_id"))) return err("List not found");
        if (l != null && !uid(me).equals(l.getString("user_id"))) return err("Only the curator can change this list");
        if (l != null && b.optInt("delete") == 1) {
            lists.remove(l.getString("id"));
            return o("error", 0, "message", "List deleted", "data", listJson(l, me));
        }
        if (str(b, "title").isEmpty()) return err("Please enter a title");
        if (l == null) lists.put(String.valueOf(++nextId), l = o("id", String.valueOf(nextId), "user_id", uid(me), "events", new JSONArray()));
        l.put("title", str(b, "title"));
        return ok(listJson(l, me)).put("message", "List saved");
    }

    private Object curatedLists(JSONObject b) throws Exception {
        JSONObject me = who(b);
        String owner = str(b, "user_id").isEmpty() ? uid(me) : str(b, "user_id");
        List<JSONObject> mine = lists.values().stream().filter(l -> l.optString("user_id").equals(owner)).collect(Collectors.toList());
        return ok(array(page(mine, b.optInt("page", 1) - 1, 50).stream(), l -> listJson(l, me)
                .put("is_in_list", indexOf(l, str(b, "event_id")) >= 0 ? "1" : "0")));
    }

    private static int indexOf(JSONObject list, String eventId) {
        JSONArray a = list.optJSONArray("events");
        for (int i = 0; i < a.length(); i++) if (a.optString(i).equals(eventId)) return i;
        return -1;
    }

    /** Adds or removes an event; list followers hear of additions. */
    private boolean putInList(JSONObject l, String eventId, boolean remove) throws JSONException {
        int at = indexOf(l, eventId);
        if (remove && at >= 0) l.getJSONArray("events").remove(at);
        if (remove || at >= 0 || !events.containsKey(eventId)) return false;
        l.getJSONArray("events").put(eventId);
        for (JSONObject f : followers("list", l.getString("id"))) notes.add(o("id", ++nextId, "user_id", uid(f), "type", "curated-list-updated",
                "title", l.getString("title"), "event_id", eventId, "list_id", l.getString("id"), "has_seen", "0", "unixtime", System.currentTimeMillis() / 1000));
        return true;
    }

    private Object listEvent(JSONObject b) throws Exception {
        JSONObject me = who(b), l = lists.get(str(b, "list_id"));
        if (l == null || me == null || !uid(me).equals(l.getString("user_id"))) return err("You can only change your own lists");
        if (!events.containsKey(str(b, "event_id"))) return err("Event not found");
        boolean remove = "1".equals(str(b, "delete"));
        putInList(l, str(b, "event_id"), remove);
        return o("error", 0, "message", (remove ? "Removed from " : "Added to ") + l.getString("title"),
                "data", o("is_in_list", indexOf(l, str(b, "event_id")) >= 0 ? "1" : "0"));
    }

    private Object listOrganizerEvents(JSONObject b) throws Exception {
        JSONObject me = who(b), l = lists.get(str(b, "list_id"));
        if (l == null || me == null || !uid(me).equals(l.getString("user_id"))) return err("You can only change your own lists");
        int changed = 0;
        for (JSONObject e : upcoming(e -> e.optString("organizer_id").equals(str(b, "organizer_id"))))
            if (putInList(l, e.getString("event_id"), "1".equals(str(b, "delete"))) || "1".equals(str(b, "delete"))) changed++;
        return ok(o("changed", changed, "count", l.getJSONArray("events").length()));
    }

    private Object listEvents(JSONObject b) throws Exception {
        JSONObject l = lists.get(str(b, "list_id"));
        for (JSONObject x : lists.values()) if (!str(b, "list_slug").isEmpty() && listJson(x, null).getString("url").endsWith("/" + str(b, "list_slug"))) l = x;
        if (l == null) return err("List not found");
        List<JSONObject> in = new ArrayList<>();
        for (int i = 0; i < l.getJSONArray("events").length(); i++) in.add(events.get(l.getJSONArray("events").getString(i)));
        return ok(array(page(in, b.optInt("page", 1) - 1, b.optInt("rows", 50)).stream(), this::ev)).put("list", listJson(l, who(b)));
    }

    // ---- organizers, users ----

    private Object organizerProfile(JSONObject b) throws Exception {
        JSONObject o = orgs.get(str(b, "organizer_id")), me = who(b);
        if (o == null) return err("Organizer not found");
        String id = o.getString("organizer_id"), key = uid(me) + "|organizer|" + id;
        List<JSONObject> all = events.values().stream().filter(e -> e.optString("organizer_id").equals(id)).collect(Collectors.toList());
        List<JSONObject> up = all.stream().filter(e -> e.optLong("start_time") >= today).collect(Collectors.toList()), past = new ArrayList<>(all);
        past.removeAll(up);
        return ok(o("info", org(o, me), "upcoming_count", String.valueOf(up.size()), "past_count", String.valueOf(past.size()),
                "is_my_profile", "false", "is_following", follows.containsKey(key) ? o("is_following", 1, "notify_user", follows.get(key) ? 1 : 0) : "false",
                "upcoming_events", array(up.stream(), this::ev), "past_events", array(past.stream(), this::ev)));
    }

    private Object organizerEvents(JSONObject b) throws Exception {
        if (!orgs.containsKey(str(b, "organizer_id"))) return err("Organizer not found");
        boolean past = "1".equals(str(b, "past"));
        List<JSONObject> found = events.values().stream().filter(e -> e.optString("organizer_id").equals(str(b, "organizer_id"))
                && (e.optLong("start_time") < today) == past).collect(Collectors.toList());
        return ok(array(page(found, b.optInt("page"), b.optInt("count", 50)).stream(), this::ev));
    }

    private Object userEvents(JSONObject b) throws Exception {
        List<JSONObject> all = attendedBy(str(b, "user_id"));
        int row = b.optInt("row"), count = b.optInt("count", 20);
        List<JSONObject> up = all.stream().filter(e -> e.optLong("start_time") >= today).collect(Collectors.toList()), past = new ArrayList<>(all);
        past.removeAll(up);
        return ok(o("upcoming", array(page(up, row, count).stream(), this::ev), "past", array(page(past, row, count).stream(), this::ev)));
    }

    private Object myEvents(JSONObject b) throws Exception {
        JSONObject me = who(b);
        return me == null ? err("Please login again") : o("error", 0, "item", array(attendedBy(uid(me)).stream(), this::ev));
    }

    private Object facebookFriends(JSONObject b) throws Exception {
        JSONObject me = who(b);
        if (me == null) return err("Please login again");
        List<JSONObject> friends = friends(me);
        return ok(array(page(friends, b.optInt("page"), b.optInt("rows", 50)).stream(), u -> person(u, me)
                .put("is_following", follows(uid(me), "user", uid(u)) ? "true" : "false"))).put("total", friends.size());
    }

    /** Facebook friends who use the app. */
    private List<JSONObject> friends(JSONObject me) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray ids = me.optJSONArray("friends");
        for (int i = 0; ids != null && i < ids.length(); i++) if (users.containsKey(ids.optString(i))) out.add(users.get(ids.optString(i)));
        return out;
    }

    private Object followFriends(JSONObject b) throws Exception {
        JSONObject me = who(b);
        if (me == null) return err("Please login again");
        for (JSONObject f : friends(me)) follow(o("email", uid(me), "type", "user", "id", uid(f), "action", 1));
        return ok(o("following", ids(uid(me), "user").size()));
    }

    private Object changeEmail(JSONObject b) throws Exception {
        JSONObject me = who(b);
        String email = b.optJSONObject("param") == null ? "" : str(b.getJSONObject("param"), "email");
        if (me == null) return err("Please login again");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return err("Please enter a valid email address");
        for (JSONObject u : users.values()) if (u != me && email.equalsIgnoreCase(u.optString("email"))) return err(email + " is already in use");
        me.put("email", email);
        return o("error", 0, "message", "Your email is now " + email, "data", o("email", email));
    }

    private Object network(JSONObject b) throws Exception {
        JSONObject me = who(b);
        if (me == null) return o("error", 0, "data", JSONObject.NULL, "message", "Login to see people in your network");
        List<JSONObject> mine = attendedBy(uid(me)), shared = new ArrayList<>();
        List<JSONObject> people = new ArrayList<>();
        for (JSONObject u : users.values()) {
            if (u == me) continue;
            List<JSONObject> common = attendedBy(uid(u)).stream().filter(mine::contains).collect(Collectors.toList());
            JSONArray ids = new JSONArray();
            for (JSONObject e : common) {
                ids.put(e.getString("event_id"));
                if (!shared.contains(e)) shared.add(e);
            }
            people.add(person(u, me).put("c", String.valueOf(common.size())).put("events", ids));
        }
        people.sort(Comparator.comparingInt(p -> -p.optInt("c")));
        return ok(new JSONArray(people)).put("events", array(shared.stream(), this::ev));
    }

    private Object friendsEvents(JSONObject b) throws Exception {
        JSONObject me = who(b);
        if (me == null) return err("Please login again");
        JSONArray blocks = new JSONArray();
        for (String f : ids(uid(me), "user")) {
            List<JSONObject> up = attendedBy(f).stream().filter(e -> e.optLong("start_time") >= today).collect(Collectors.toList());
            if (!up.isEmpty()) blocks.put(o("user_id", f, "events", array(up.stream(), this::ev)));
        }
        return ok(blocks);
    }

    private Object newsletter(JSONObject b) throws Exception {
        JSONObject me = who(b);
        String who = me != null ? uid(me) : str(b, "email");
        if (who.isEmpty() || city(str(b, "value")) == null) return false;
        follows.put(who + "|city|" + city(str(b, "value")).getString("query"), true);
        return true;
    }

    private JSONObject log(String kind, JSONObject b) throws Exception {
        logs.add(o("kind", kind, "body", b, "time", System.currentTimeMillis() / 1000));
        return ok(o("id", logs.size()));
    }

    // ---- feedback, messages to organizers, app ratings (kept in the log) ----

    private Object feedback(JSONObject b) throws Exception {
        JSONObject me = who(b);
        if (str(b, "feedback").isEmpty()) return err("Please write your feedback");
        return log("feedback", b).put("message", "Thanks for your feedback" + (me == null ? "" : ", " + me.optString("first_name")));
    }

    private Object messageOrganizer(JSONObject b) throws Exception {
        JSONObject me = who(b), org = orgs.get(str(b, "org_id"));
        if (me == null) return err("Please login again");
        if (org == null) return err("Organizer not found");
        if (str(b, "message").isEmpty()) return err("Message is empty");
        if (!str(b, "event_id").isEmpty() && !events.containsKey(str(b, "event_id"))) return err("Event not found");
        return log("organizer-message", b).put("message", "Your message has been sent to " + org.optString("name"));
    }

    // ---- notifications ----

    private JSONObject message(JSONObject n) throws JSONException {
        String type = n.getString("type");
        JSONObject e = events.get(n.optString("event_id")), from = users.get(n.optString("from_user_id")), c = city(n.optString("city")), data = new JSONObject();
        if (c != null) data = new JSONObject(c.toString()).put("url", SITE + "/" + slug(c.getString("query")));
        if (e != null) {
            JSONObject org = orgs.get(e.optString("organizer_id"));
            data = ev(e).put("affiliate_id", "0").put("buy_ticket", e.has("price") ? "1" : "0").put("hashtag", "").put("html", "")
                    .put("created_time", n.getLong("unixtime")).put("origin_url", link(e)).put("video_url", "")
                    .put("organizer_url", org == null ? "" : SITE + "/org/" + org.getString("organizer_id"));
        }
        if (from != null) data.put("user_id", uid(from)).put("avatar", avatar(from)).put("user_name", name(from)).put("profile_url", SITE + "/profile/" + uid(from));
        // Every other field the stored notification holds (image_url, endpoint, version, message, ...) goes along.
        for (Iterator<String> k = n.keys(); k.hasNext(); ) {
            String key = k.next();
            if (!data.has(key) && !List.of("id", "user_id", "has_seen", "unixtime").contains(key)) data.put(key, n.get(key));
        }
        if (n.has("list_id")) data.put("endpoint", SITE + "/list/" + n.getString("list_id")).put("thumb_url", data.optString("thumb_url", IMG + "/list.jpg"));
        if (!data.has("thumb_url")) data.put("thumb_url", from != null ? avatar(from) : IMG + "/notification.jpg");
        String main = e != null ? e.getString("eventname") : from != null ? name(from) : n.getString("title");
        return o("type", type, "title", n.getString("title"), "main_title", main, "sub_title", e != null ? display(e.getLong("start_time")) : n.optString("message", n.getString("title")),
                "action", e != null ? "event" : "profile", "is_join", e != null && from != null && !attend.containsKey(n.getString("user_id") + "|" + e.getString("event_id")) ? "1" : "0",
                "data", data);
    }

    private Object notifications(JSONObject b) throws Exception {
        JSONObject me = who(b);
        if (me == null) return err("Please login again");
        List<JSONObject> mine = notes.stream().filter(n -> n.optString("user_id").equals(uid(me)))
                .sorted(Comparator.comparingLong((JSONObject n) -> -n.optLong("id"))).collect(Collectors.toList());
        return ok(array(page(mine, b.optInt("row"), b.optInt("count", 10)).stream(), n -> o("id", n.getLong("id"), "user_id", uid(me),
                "has_seen", n.getString("has_seen"), "scheduled_on", display(n.getLong("unixtime")), "unixtime", String.valueOf(n.getLong("unixtime")),
                "message", message(n))));
    }

    private Object notification(JSONObject b) throws Exception {
        for (JSONObject n : notes) if (n.optString("id").equals(str(b, "id"))) return ok(message(n)).put("message", message(n));
        return err("Notification not found");
    }

    // ---- 1:1 conversations ----

    private String pair(String a, String b, boolean create) {
        String key = a.compareTo(b) < 0 ? a + "|" + b : b + "|" + a;
        if (create && !pairs.containsKey(key)) pairs.put(key, String.valueOf(++nextId));
        return pairs.getOrDefault(key, "0");
    }

    private Object conversation(JSONObject b) throws Exception {
        JSONObject me = who(b);
        if (me == null) return err("Please login again");
        String conv = pair(uid(me), str(b, "with_user_id"), false);
        JSONArray thread = new JSONArray();
        for (JSONObject m : dms) {
            if (!m.getString("conversation_id").equals(conv) || !(m.getString("visible_to").equals("0") || m.getString("visible_to").equals(uid(me)))) continue;
            thread.put(new JSONObject(m.toString()));
            if (m.getString("to_user_id").equals(uid(me))) m.put("has_seen", "1");
        }
        return ok(thread.length() == 0 ? new JSONObject() : o(conv, thread));
    }

    private Object deleteConversation(JSONObject b) throws Exception {
        JSONObject me = who(b);
        if (me == null) return err("Please login again");
        String conv = pair(uid(me), str(b, "with_user_id"), false), other = str(b, "with_user_id");
        dms.removeIf(m -> m.optString("conversation_id").equals(conv) && m.optString("visible_to").equals(uid(me)));
        for (JSONObject m : dms) if (m.getString("conversation_id").equals(conv) && m.getString("visible_to").equals("0")) m.put("visible_to", other);
        return o("error", 0, "message", "Conversation deleted", "data", o("conversation_id", conv));
    }

    private Object sendDirect(JSONObject b) throws Exception {
        JSONObject me = who(b), to = users.get(str(b, "to_user_id"));
        if (me == null || to == null) return err(me == null ? "Please login again" : "User not found");
        if (str(b, "message").isEmpty()) return err("Message is empty");
        String conv = pair(uid(me), uid(to), true);
        dms.add(o("id", String.valueOf(++nextId), "conversation_id", conv, "from_user_id", uid(me), "to_user_id", uid(to), "message", str(b, "message"),
                "sent_time", utc(System.currentTimeMillis() / 1000), "has_seen", "0", "visible_to", "0", "is_invite", str(b, "is_invite")));
        return ok(o("conversation_id", conv, "id", String.valueOf(nextId)));
    }

    private Object chatAction(JSONObject b) throws Exception {
        JSONObject me = who(b), other = users.get(str(b, "with_user_id"));
        if (me == null || other == null) return err("User not found");
        boolean theyFollow = follows(uid(other), "user", uid(me)), iFollow = follows(uid(me), "user", uid(other));
        String conv = pair(uid(me), uid(other), false);
        boolean invited = dms.stream().anyMatch(m -> m.optString("conversation_id").equals(conv) && m.optString("from_user_id").equals(uid(me)) && m.optString("is_invite").equals("1"));
        boolean replied = dms.stream().anyMatch(m -> m.optString("conversation_id").equals(conv) && m.optString("from_user_id").equals(uid(other)));
        String action = theyFollow || replied ? (iFollow ? "chat" : "follow") : invited ? "wait" : "invite";
        String text = action.equals("invite") ? "Hi " + other.optString("first_name") + ", let's connect and chat about events."
                : action.equals("wait") ? "Waiting for " + other.optString("first_name") + " to accept your invite." : "";
        return ok(o("action", action, "message", text));
    }

    // ---- chat rooms ----

    private void postToRoom(JSONObject room, String userId, String text) throws JSONException {
        messages.add(o("id", ++nextId, "room_id", room.getString("id"), "user_id", userId, "message", text, "created_on", System.currentTimeMillis() / 1000));
    }

    private boolean member(JSONObject room, String userId) {
        return room != null && room.optJSONArray("members").toString().contains("\"" + userId + "\"");
    }

    private JSONObject roomItem(JSONObject room, JSONObject msg, String me) throws JSONException {
        JSONArray members = room.getJSONArray("members");
        String other = "";
        for (int i = 0; i < members.length(); i++) if (!members.getString(i).equals(me)) other = members.getString(i);
        boolean direct = room.getString("chat_type").equals("user");
        JSONObject with = users.get(other);
        long read = marks.getOrDefault(me + "|" + room.getString("id") + "|read", 0L);
        JSONObject item = o("room", o("id", room.getString("id"), "name", direct && with != null ? name(with) : room.optString("name"),
                "avatar", direct && with != null ? avatar(with) : IMG + "/room/" + room.getString("id") + ".jpg",
                "unread_messages", visible(room, me).stream().filter(m -> m.optLong("id") > read && !m.optString("user_id").equals(me)).count(), "chat_type", room.getString("chat_type"),
                "chat_with", direct ? other : room.optString("event_id")));
        if (msg != null) {
            JSONObject a = users.get(msg.getString("user_id"));
            item.put("message", o("id", msg.getLong("id"), "message", msg.getString("message"), "type", "text", "created_on", utc(msg.getLong("created_on")),
                    "account", o("type", "user", "name", name(a), "avatar", avatar(a), "id", uid(a))));
        }
        return item;
    }

    private List<JSONObject> visible(JSONObject room, String me) {
        long cleared = marks.getOrDefault(me + "|" + room.optString("id") + "|clear", 0L);
        return messages.stream().filter(m -> m.optString("room_id").equals(room.optString("id")) && m.optLong("id") > cleared).collect(Collectors.toList());
    }

    private JSONObject newRoom(String type, String name, String eventId, String... members) throws JSONException {
        JSONObject room = o("id", String.valueOf(++nextId), "name", name, "chat_type", type, "event_id", eventId, "members", new JSONArray(members));
        rooms.put(room.getString("id"), room);
        return room;
    }

    private Object roomMessages(JSONObject b) throws Exception {
        JSONObject me = who(b), to = b.optJSONObject("to_account"), room = rooms.get(str(b, "room_id"));
        if (me == null) return err("Please login again");
        if (to != null && room == null) {
            if (!users.containsKey(str(to, "id"))) return err("User not found");
            for (JSONObject r : rooms.values()) if (r.getString("chat_type").equals("user") && member(r, uid(me)) && member(r, str(to, "id"))) room = r;
            if (room == null) room = newRoom("user", "", null, uid(me), str(to, "id"));
        }
        if (!member(room, uid(me))) return err("You are not part of this chat");
        long after = b.optLong("after_id");
        List<JSONObject> found = visible(room, uid(me)).stream().filter(m -> m.optLong("id") > after).collect(Collectors.toList());
        if ("desc".equals(str(b, "sort_dir"))) java.util.Collections.reverse(found);
        JSONArray data = new JSONArray();
        for (JSONObject m : found) data.put(roomItem(room, m, uid(me)));
        marks.put(uid(me) + "|" + room.getString("id") + "|read", nextId);
        return ok(data).put("room_id", room.getString("id"));
    }

    private Object sendToRoom(JSONObject b) throws Exception {
        JSONObject me = who(b), room = rooms.get(str(b, "room_id"));
        if (me == null || !member(room, uid(me))) return err("You are not part of this chat");
        if (str(b, "message").isEmpty()) return err("Message is empty");
        postToRoom(room, uid(me), str(b, "message"));
        return ok(roomItem(room, messages.get(messages.size() - 1), uid(me))).put("match_key", str(b, "match_key"));
    }

    private Object inbox(JSONObject b) throws Exception {
        JSONObject me = who(b);
        if (me == null) return err("Please login again");
        List<JSONObject> mine = rooms.values().stream().filter(r -> member(r, uid(me))).collect(Collectors.toList());
        mine.sort(Comparator.comparingLong(r -> -visible(r, uid(me)).stream().mapToLong(m -> m.optLong("id")).max().orElse(0)));
        JSONArray data = new JSONArray();
        for (JSONObject r : mine) {
            List<JSONObject> seen = visible(r, uid(me));
            data.put(roomItem(r, seen.isEmpty() ? null : seen.get(seen.size() - 1), uid(me)));
        }
        return ok(data);
    }

    private Object clearRoom(JSONObject b) throws Exception {
        JSONObject me = who(b), room = rooms.get(str(b, "room_id"));
        if (me == null || !member(room, uid(me))) return err("You are not part of this chat");
        marks.put(uid(me) + "|" + room.getString("id") + "|clear", nextId);
        return ok(o("room_id", room.getString("id")));
    }

    private Object participants(JSONObject b) throws Exception {
        JSONObject me = who(b), room = rooms.get(str(b, "room_id"));
        if (me == null || !member(room, uid(me))) return err("You are not part of this chat");
        JSONArray data = new JSONArray();
        for (int i = 0; i < room.getJSONArray("members").length(); i++) {
            JSONObject u = users.get(room.getJSONArray("members").getString(i));
            data.put(person(u, me).put("type", "user").put("is_me", u == me ? "1" : "0"));
        }
        return ok(data);
    }

    private Object removeParticipant(JSONObject b) throws Exception {
        JSONObject me = who(b), room = rooms.get(str(b, "room_id")), to = b.optJSONObject("to_account");
        if (me == null || !member(room, uid(me)) || to == null || !member(room, str(to, "id"))) return err("Not a participant");
        JSONArray members = room.getJSONArray("members");
        for (int i = members.length() - 1; i >= 0; i--) if (members.getString(i).equals(str(to, "id"))) members.remove(i);
        return ok(o("room_id", room.getString("id"), "participants", members.length()));
    }

    private Object eventRoom(JSONObject b) throws Exception {
        JSONObject me = who(b), e = events.get(str(b, "event_id")), room = null;
        if (me == null) return err("Please login again");
        if (e == null) return err("Event not found");
        for (JSONObject r : rooms.values()) if (e.getString("event_id").equals(r.optString("event_id"))) room = r;
        if (room == null) room = newRoom("event", e.getString("eventname"), e.getString("event_id"));
        if (!member(room, uid(me))) room.getJSONArray("members").put(uid(me));
        return ok(o("room_id", room.getString("id"))).put("room_id", room.getString("id"));
    }

    private Object leaveRoom(JSONObject b) throws Exception {
        JSONObject me = who(b), room = rooms.get(str(b, "room_id"));
        if (me == null || !member(room, uid(me))) return err("You are not part of this chat");
        JSONArray members = room.getJSONArray("members");
        for (int i = members.length() - 1; i >= 0; i--) if (members.getString(i).equals(uid(me))) members.remove(i);
        return o("error", 0, "message", "You left " + (room.optString("name").isEmpty() ? "the chat" : room.optString("name")),
                "data", o("room_id", room.getString("id"), "participants", members.length()));
    }

    // ---- booking inquiries and event reports (kept in the log) ----

    private Object bookingInquiry(JSONObject b) throws Exception {
        JSONObject me = who(b), e = events.get(str(b, "event_id"));
        if (me == null) return err("Please login to send an inquiry");
        if (e == null) return err("Event not found");
        if (!e.has("leads_ticket_type_id") || !e.getString("leads_ticket_type_id").equals(str(b, "ticket_type_id"))) return err("This event takes no inquiries");
        if (str(b, "message").isEmpty()) return err("Please write your inquiry");
        JSONObject org = orgs.get(e.optString("organizer_id"));
        return log("inquiry", b).put("message", "Your inquiry has been sent to " + (org == null ? "the organizer" : org.getString("name")));
    }

    private Object reportEvent(JSONObject b) throws Exception {
        JSONObject e = events.get(str(b, "event_id"));
        if (e == null) return err("Event not found");
        JSONArray reasons = seed.getJSONArray("reasons");
        for (int i = 0; i < reasons.length(); i++) {
            if (reasons.getString(i).equals(str(b, "reason"))) return log("event-report", b).put("message", "Thanks, we will look into " + e.getString("eventname"));
        }
        return err("Please choose a reason");
    }

    // ---- stories ----

    private JSONObject story(JSONObject s) throws JSONException {
        JSONObject u = users.get(s.getString("user_id"));
        JSONArray media = new JSONArray();
        int storyViews = 0, storyComments = 0;
        for (JSONObject m : objects(s.getJSONArray("media"))) {
            String id = m.getString("media_id"), url = IMG + "/media/" + id + ".jpg";
            int v = (int) views.keySet().stream().filter(k -> k.endsWith("|" + id)).count();
            int c = (int) comments.stream().filter(x -> x.optString("media_id").equals(id)).count();
            storyViews += v;
            storyComments += c;
            media.put(o("media_id", id, "media_url", url, "media_urls", o("w300", IMG + "/media/" + id + "-w300.jpg"), "url", url, "media_type", "image",
                    "caption", m.optString("caption"), "tags", m.optJSONArray("tags"), "counters", o("views", v, "pageviews", v, "messages", c), "updated_on", utc(s.getLong("updated_on"))));
        }
        return o("story_id", s.getString("story_id"), "activity_id", s.getString("activity_id"), "activity_name", s.getString("activity_name"),
                "user_id", uid(u), "mark_as_done", "0", "location", o("name", s.getString("place"), "latitude", s.get("latitude"), "longitude", s.get("longitude"),
                        "place_id", slug(s.getString("place"))), "media_count", media.length(), "counters", o("views", storyViews, "pageviews", storyViews, "messages", storyComments),
                "updated_on", s.getLong("updated_on"), "activity_url", activityLink(s), "story_url", storyLink(s),
                "booking_url", "", "user", o("first_name", u.optString("first_name"), "last_name", u.optString("last_name"), "avatar", avatar(u)), "media", media);
    }

    private Object storiesFeed(JSONObject b) throws Exception {
        JSONObject me = who(b);
        JSONObject c = city(str(b, "city_query"));
        if (c == null && dbl(b, "latitude") == 0 && dbl(b, "longitude") == 0) return err("City not found");
        double lat = c != null ? c.optDouble("latitude") : dbl(b, "latitude"), lon = c != null ? c.optDouble("longitude") : dbl(b, "longitude");
        double radius = str(b, "radius").isEmpty() ? 50 : dbl(b, "radius");
        List<String> friends = me == null ? null : ids(uid(me), "user");
        List<JSONObject> found = stories.values().stream().filter(s -> km(s, lat, lon) <= radius
                        && ("0".equals(str(b, "activity_id")) || str(b, "activity_id").isEmpty() || str(b, "activity_id").equals(s.optString("activity_id")))
                        && (!"1".equals(str(b, "with_friends")) || friends == null || friends.contains(s.optString("user_id")) || uid(me).equals(s.optString("user_id"))))
                .sorted(Comparator.comparingLong(s -> -s.optLong("updated_on"))).collect(Collectors.toList());
        return ok(array(page(found, Math.max(b.optInt("page"), 1) - 1, b.optInt("count", 30)).stream(), this::story)).put("latitude", lat).put("longitude", lon);
    }

    /** One photo of a story: story_id "0" starts a new story at the given place, another id adds to the sender's own story. */
    private Object publishStory(JSONObject b) throws Exception {
        JSONObject me = who(b), place = b.optJSONObject("location");
        if (me == null) return err("Please login to publish your story");
        byte[] image;
        try {
            image = java.util.Base64.getDecoder().decode(str(b, "image"));
        } catch (IllegalArgumentException e) {
            image = new byte[0];
        }
        if (image.length == 0) return err("Select story image first");
        JSONObject s = stories.get(str(b, "story_id"));
        if (s == null) {
            if (!str(b, "story_id").isEmpty() && !"0".equals(str(b, "story_id"))) return err("Story not found");
            if (place == null || str(place, "name").isEmpty()) return err("Select story location");
            if (str(b, "activity_name").isEmpty()) return err("Select activity name");
            String id = String.valueOf(++nextId);
            String activity = str(b, "activity_id").isEmpty() || "0".equals(str(b, "activity_id")) ? "a-" + slug(str(b, "activity_name")) : str(b, "activity_id");
            s = o("story_id", id, "user_id", uid(me), "activity_id", activity, "activity_name", str(b, "activity_name"), "place", str(place, "name"),
                    "latitude", dbl(place, "latitude"), "longitude", dbl(place, "longitude"), "day", 0, "updated_on", System.currentTimeMillis() / 1000, "media", new JSONArray());
            stories.put(id, s);
        } else if (!uid(me).equals(s.getString("user_id"))) {
            return err("You can only add to your own stories");
        }
        String mediaId = String.valueOf(++nextId);
        s.getJSONArray("media").put(o("media_id", mediaId, "caption", str(b, "caption"), "bytes", image.length, "tags", b.optJSONArray("tags")));
        return o("error", 0, "message", s.getString("activity_name") + " at " + s.getString("place") + " is now in your story",
                "data", o("story_id", s.getString("story_id"), "media_id", mediaId, "story_url", storyLink(s)));
    }

    private Object chatUsers(JSONObject b) throws Exception {
        JSONObject me = who(b);
        String term = str(b, "search_text");
        List<String> followed = me == null ? null : ids(uid(me), "user");
        return ok(array(users.values().stream().filter(u -> u != me && (term.isEmpty() ? followed == null || followed.contains(uid(u)) : has(term, name(u)))),
                u -> person(u, me).put("type", "user")));
    }

    private List<JSONObject> activities(double lat, double lon) throws JSONException {
        Map<String, JSONObject> found = new LinkedHashMap<>();
        for (JSONObject s : stories.values()) {
            if (km(s, lat, lon) > 50) continue;
            String id = s.getString("activity_id");
            JSONObject a = found.computeIfAbsent(id, k -> new JSONObject());
            a.put("activity_id", id).put("id", id).put("name", s.getString("activity_name")).put("activity_name", s.getString("activity_name"))
                    .put("thumb_url", IMG + "/activity/" + id + ".jpg").put("url", activityLink(s))
                    .put("latitude", s.get("latitude")).put("longitude", s.get("longitude")).put("stories_count", a.optInt("stories_count") + 1);
        }
        return new ArrayList<>(found.values());
    }

    private Object activityDetail(JSONObject b) throws Exception {
        for (JSONObject s : stories.values()) {
            if (s.getString("activity_id").equals(str(b, "activity_id"))) return top(activities(s.optDouble("latitude"), s.optDouble("longitude")).stream()
                    .filter(a -> a.optString("activity_id").equals(str(b, "activity_id"))).findFirst().get());
        }
        return err("Activity not found");
    }

    private Object places(JSONObject b) throws Exception {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (JSONObject s : stories.values()) counts.merge(s.getString("place"), 1, Integer::sum);
        for (JSONObject e : events.values()) counts.merge(e.getString("venue"), 0, Integer::sum);
        List<JSONObject> near = new ArrayList<>(stories.values());
        near.addAll(events.values());
        near.sort(Comparator.comparingDouble(x -> km(x, dbl(b, "latitude"), dbl(b, "longitude"))));
        JSONArray out = new JSONArray();
        for (JSONObject x : near) {
            String place = x.has("place") ? x.getString("place") : x.getString("venue");
            if (has(str(b, "search_query"), place) && counts.containsKey(place)) out.put(o("id", slug(place), "name", place, "count", counts.remove(place)));
        }
        return ok(out);
    }

    private Object acceptTerms(JSONObject b) throws Exception {
        JSONObject me = who(b), param = b.optJSONObject("param");
        if (me == null) return err("Please login again");
        me.put("stories_toc_accepted", param == null ? 1 : param.optInt("stories_toc_accepted", 1));
        return o("error", 0, "message", "Terms accepted", "data", profileOf(me, me));
    }

    private JSONObject comment(JSONObject c) throws JSONException {
        JSONObject u = users.get(c.optString("user_id"));
        JSONArray replies = array(comments.stream().filter(r -> r.optString("reply_to_id").equals(c.optString("message_id"))), this::comment);
        return o("message_id", c.getString("message_id"), "message", c.getString("message"), "media_id", c.getString("media_id"),
                "user_id", c.optString("user_id"), "reply_to_id", c.optString("reply_to_id"), "updated_on", utc(c.getLong("updated_on")),
                "counters", o("replies", replies.length()), "user", o("first_name", u == null ? "" : u.optString("first_name"),
                        "last_name", u == null ? "" : u.optString("last_name"), "avatar", u == null ? "" : avatar(u)), "replies", replies);
    }

    private boolean mediaExists(String mediaId) {
        return stories.values().stream().anyMatch(s -> s.optJSONArray("media").toString().contains("\"media_id\":\"" + mediaId + "\""));
    }

    private Object postComment(JSONObject b) throws Exception {
        if (!mediaExists(str(b, "media_id"))) return err("This story is no longer available");
        if (str(b, "message").isEmpty()) return err("Message is empty");
        String replyTo = str(b, "reply_to_id").isEmpty() ? "0" : str(b, "reply_to_id");
        if (!replyTo.equals("0") && comments.stream().noneMatch(c -> c.optString("message_id").equals(replyTo))) return err("Comment not found");
        JSONObject c = o("message_id", String.valueOf(++nextId), "media_id", str(b, "media_id"), "user_id", uid(who(b)), "message", str(b, "message"),
                "reply_to_id", replyTo, "updated_on", System.currentTimeMillis() / 1000);
        comments.add(c);
        return top(comment(c));
    }

    private Object markViewed(JSONObject b) throws Exception {
        JSONObject me = who(b);
        JSONArray media = b.optJSONArray("media_ids");
        if (me == null) return err("Please login again");
        for (int i = 0; media != null && i < media.length(); i++) if (mediaExists(media.optString(i))) views.put(uid(me) + "|" + media.optString(i), true);
        return o("error", 0, "message", "Views updated", "data", views.size());
    }

    private Object deleteMedia(JSONObject b) throws Exception {
        JSONObject me = who(b);
        for (JSONObject s : stories.values()) {
            JSONArray media = s.getJSONArray("media");
            for (int i = 0; i < media.length(); i++) {
                if (!media.getJSONObject(i).optString("media_id").equals(str(b, "media_id"))) continue;
                if (!uid(me).equals(s.getString("user_id"))) return err("You can only delete your own stories");
                media.remove(i);
                if (media.length() == 0) stories.remove(s.getString("story_id"));
                return o("error", 0, "message", "Deleted", "data", o("media_id", str(b, "media_id")));
            }
        }
        return err("Media not found");
    }

    private Object addWish(JSONObject b) throws Exception {
        JSONObject s = stories.get(str(b, "story_id"));
        if (s == null) return err("Story not found");
        wishes.put(uid(who(b)) + "|" + s.getString("story_id"), true);
        return o("error", 0, "message", s.getString("activity_name") + " at " + s.getString("place") + " is on your wish list", "data", o("story_id", s.getString("story_id")));
    }

    // ---- personalized feed ----

    private Object personalized(JSONObject b) throws Exception {
        JSONObject me = who(b);
        JSONArray cities = b.optJSONArray("cities");
        String cityQuery = cities == null || cities.length() == 0 ? "New York" : cities.optString(0);
        JSONObject c = city(cityQuery);
        if (c == null) return err("City not found");
        List<JSONObject> here = upcoming(e -> inCity(e, cityQuery));
        JSONArray blocks = new JSONArray();
        List<String> followed = new ArrayList<>(me == null ? List.of() : ids(uid(me), "organizer"));
        for (int i = 0; b.optJSONArray("organizers") != null && i < b.getJSONArray("organizers").length(); i++) followed.add(b.getJSONArray("organizers").optString(i));
        for (JSONObject o : orgs.values()) {
            List<JSONObject> theirs = here.stream().filter(e -> e.optString("organizer_id").equals(o.optString("organizer_id"))).collect(Collectors.toList());
            if (followed.contains(o.optString("organizer_id")) && !theirs.isEmpty()) blocks.put(block("organizer", "New from " + o.getString("name"),
                    new JSONArray().put(o("name", o.getString("name"), "thumb_url", IMG + "/org/" + o.getString("organizer_id") + ".jpg", "id", o.getString("organizer_id"), "type", "organizer")), theirs, c));
        }
        List<JSONObject> featured = here.stream().filter(e -> e.optInt("featured") > 0).collect(Collectors.toList());
        if (!featured.isEmpty()) blocks.put(block("featured_city_events", "Featured in " + c.getString("city"), new JSONArray().put(o("type", "city")), featured, c));
        List<JSONObject> popular = here.stream().filter(e -> !going(e.optString("event_id")).isEmpty()).collect(Collectors.toList());
        if (!popular.isEmpty()) blocks.put(block("popular_city_events", "Popular in " + c.getString("city"), new JSONArray().put(o("type", "city")), popular, c));
        for (String f : me == null ? List.<String>of() : ids(uid(me), "user")) {
            JSONObject u = users.get(f);
            List<JSONObject> theirs = attendedBy(f).stream().filter(here::contains).collect(Collectors.toList());
            if (u != null && !theirs.isEmpty()) blocks.put(block("followers", name(u) + " is going",
                    new JSONArray().put(o("first_name", u.optString("first_name"), "last_name", u.optString("last_name"), "avatar", avatar(u), "user_id", f, "type", "user")), theirs, c));
        }
        JSONArray cats = b.optJSONArray("categories");
        for (int i = 0; cats != null && i < cats.length(); i++) {
            String tag = cats.optString(i);
            List<JSONObject> inCat = here.stream().filter(e -> e.optString("category").equalsIgnoreCase(tag)).collect(Collectors.toList());
            if (!inCat.isEmpty()) blocks.put(block("categories", tag + " in " + c.getString("city"), new JSONArray().put(o("category", tag, "city", c.getString("city"))), inCat, c));
        }
        return ok(blocks);
    }

    private JSONObject block(String kind, String summary, JSONArray sourceData, List<JSONObject> list, JSONObject c) throws JSONException {
        JSONArray data = new JSONArray();
        int rank = 0;
        for (JSONObject e : list) {
            double distance = km(e, c.optDouble("latitude"), c.optDouble("longitude")), score = going(e.optString("event_id")).size() + 1 / (1 + distance);
            data.put(ev(e).put("score", score).put("raw_data", o("time", e.getLong("start_time") - today, "distance", distance, "score", score)).put("rank", ++rank));
        }
        JSONObject source = o("summary_text", summary, "summary_html", "<b>" + summary + "</b>", "thumb_url", data.getJSONObject(0).getString("thumb_url"), "data", sourceData);
        return o("source", o(kind, source), "data", data);
    }
}
