// Stand-in for the Skatespots server: a JDK HTTP server working on data loaded from a JSON file, read and written with Gson.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;

@SuppressWarnings("unchecked")
public class SpotServer {

    private static final String[] SPOT_KEYS = {"Gid", "Name", "Description", "Address", "ShortAddress", "BustFactor",
            "BestTime", "Latitude", "Longitude", "Categories", "SpotType", "UserId"};

    // Objects become maps, arrays lists, whole numbers Long (written as 1, not 1.0); nulls are written
    private static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .serializeNulls().create();

    private final HttpServer http;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final String dataFile;
    private List<Map<String, Object>> users, spots, lists, comments, events, spotlights, videos, places;
    private final List<Map<String, Object>> reports = new ArrayList<>();
    private final Map<String, byte[]> images = new HashMap<>();

    record Reply(int status, String type, byte[] body) {}

    public static void main(String[] args) {
        SpotServer server = start(Integer.parseInt(args[0]), args[1]);
        System.out.println("SpotServer listening on http://127.0.0.1:" + server.getPort() + "/");
    }

    public static SpotServer start(int port, String dataFile) {
        try {
            return new SpotServer(port, dataFile);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private SpotServer(int port, String dataFile) throws IOException {
        this.dataFile = dataFile;
        reset();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(executor);
        http.start();
    }

    /** Goes back to the data of the data file. */
    public synchronized void reset() throws IOException {
        reports.clear();
        images.clear();
        Map<String, Object> data = (Map<String, Object>) GSON.fromJson(Files.readString(Path.of(dataFile)), Object.class);
        users = list(data, "users");
        spots = list(data, "spots");
        lists = list(data, "lists");
        comments = list(data, "comments");
        events = list(data, "events");
        spotlights = list(data, "spotlights");
        videos = list(data, "videos");
        places = list(data, "places");
        lists.forEach(l -> l.put("Spots", ((List<Object>) l.getOrDefault("Spots", List.of())).stream()
                .map(SpotServer::str).collect(Collectors.toCollection(ArrayList::new))));
        for (List<Map<String, Object>> l : List.of(spots, comments, events)) {
            for (int i = 0; i < l.size(); i++) {
                l.get(i).putIfAbsent("Created", System.currentTimeMillis() - (l.size() - i) * 3600_000L);
            }
        }
    }

    public void stop() {
        http.stop(0);
        executor.shutdown();
    }

    /** The reports sent with ReportSpot: SpotId, Comment, UserId. */
    public synchronized List<Map<String, Object>> getReports() {
        return new ArrayList<>(reports);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath().replaceAll("^/+", "").toLowerCase(Locale.ROOT);
            Map<String, String> p = new HashMap<>();
            String query = ex.getRequestURI().getRawQuery();
            if (query != null) {
                for (String pair : query.split("&")) {
                    String[] kv = pair.split("=", 2);
                    p.put(decode(kv[0]).toLowerCase(Locale.ROOT), kv.length > 1 ? decode(kv[1]) : "");
                }
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            Reply reply;
            try {
                synchronized (this) {
                    reply = route(path, p, body, ex.getRequestHeaders().getFirst("Content-Type"));
                }
            } catch (RuntimeException e) {
                reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
            ex.getResponseHeaders().set("Content-Type", reply.type());
            ex.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
            ex.getResponseBody().write(reply.body());
        }
    }

    private Reply route(String path, Map<String, String> p, byte[] body, String contentType) {
        if (path.startsWith("imagebank/") && path.endsWith(".jpg")) {
            byte[] image = images.get(path.substring(10, path.length() - 4));
            return image == null ? new Reply(404, "text/plain", new byte[0]) : new Reply(200, "image/jpeg", image);
        }
        if (path.equals("upload.aspx")) {
            return upload(body, contentType);
        }
        String user = g(p, "userId");
        Object out = switch (path) {
            case "dataservice/applogin" -> login(g(p, "email"), g(p, "password"));
            case "dataservice/registerv2" -> register(p);
            case "dataservice/forgotpass" -> data(userByEmail(g(p, "email")) != null ? "True" : "False");
            case "dataservice/getuserv2" -> userOut(find(users, "UserId", user));
            case "dataservice/updateuserv2" -> updateUser(p);
            case "dataservice/searchusers" -> users.stream().filter(u -> contains(s(u, "Name"), g(p, "name")))
                    .map(this::userOut).collect(Collectors.toList());
            case "dataservice/addspotv2" -> addSpot(p);
            case "dataservice/editspotv2" -> editSpot(p);
            case "dataservice/getspotv2" -> spotOut(find(spots, "Gid", g(p, "id")), user);
            case "dataservice/getallfilterlaitestv4" -> spotsOut(s -> visible(s, user) && matches(s, g(p, "filter"), g(p, "time")), user);
            case "dataservice/getspotscounterfilterv5" -> closest(p);
            case "dataservice/getsimilarspots" -> similar(g(p, "spotId"), user);
            case "dataservice/searchspotsv3" -> spotsOut(s -> visible(s, user) && contains(s(s, "Name"), g(p, "name")), user);
            case "dataservice/likespot" -> like(g(p, "spotId"), user);
            case "dataservice/addrating" -> addRating(p);
            case "dataservice/reportspot" -> report(p);
            case "dataservice/getcomments" -> commentsOf(g(p, "spotId"));
            case "dataservice/addcomment" -> addComment(p);
            case "dataservice/getusercats" -> userLists(user);
            case "dataservice/addcat" -> addList(user, g(p, "catname"));
            case "dataservice/editcat" -> editList(g(p, "catid"), g(p, "name"));
            case "dataservice/delcat" -> data(lists.remove(find(lists, "Id", g(p, "catid"))) ? "True" : "False");
            case "dataservice/getlistspots" -> listSpots(find(lists, "Id", g(p, "listId")));
            case "dataservice/getmyspots" -> spotsOut(s -> s(s, "UserId").equals(user), user);
            case "dataservice/getmybookmarkedspots" -> spotsOut(s -> bookmarked(user, s(s, "Gid")), user);
            case "dataservice/addbookmarktocat" -> addBookmark(g(p, "spotId"), g(p, "catid"));
            case "dataservice/editbookmarktocat" -> moveBookmark(g(p, "spotId"), g(p, "catid"), g(p, "oldcatid"));
            case "dataservice/deletebookmarktocat" -> deleteBookmark(g(p, "spotId"), g(p, "catid"), user);
            case "dataservice/getlog" -> notifications(user);
            case "spotlight/getspotlight" -> find(spotlights, "ProductId", g(p, "id"));
            case "dataservice/getvideo" -> videoIds("UserId", user);
            case "dataservice/getvideobyspot" -> videoIds("SpotId", g(p, "spotId"));
            case "vimeo/getvideodata" -> get(find(videos, "VideoId", g(p, "videoId")), "Details");
            case "dataservice/searchplaces" -> places.stream().filter(pl -> contains(s(pl, "Description"), g(p, "input")))
                    .map(pl -> pick(pl, "Description", "Reference")).collect(Collectors.toList());
            case "dataservice/getplacesdetail" -> pick(find(places, "Reference", g(p, "reference")), "Description", "Latitude", "Longitude");
            default -> null;
        };
        if (out == null) {
            return new Reply(404, "text/plain", new byte[0]);
        }
        return new Reply(200, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
    }

    // ---- users

    private Object login(String email, String password) {
        Map<String, Object> u = userByEmail(email);
        return data(u != null && s(u, "Password").equals(password) ? s(u, "UserId") : "-1");
    }

    private Object register(Map<String, String> p) {
        if (g(p, "email").isEmpty() || userByEmail(g(p, "email")) != null) {
            return data("-1");
        }
        Map<String, Object> u = new LinkedHashMap<>();
        u.put("UserId", nextId(users, "UserId"));
        u.put("Name", g(p, "name"));
        u.put("Email", g(p, "email"));
        u.put("Password", g(p, "password"));
        u.put("Location", "");
        u.put("ProfileImage", "");
        u.put("facebook", "");
        users.add(u);
        return data(s(u, "UserId"));
    }

    private Object updateUser(Map<String, String> p) {
        Map<String, Object> u = find(users, "UserId", g(p, "userId"));
        if (u == null) {
            return data("False");
        }
        u.put("Name", g(p, "name"));
        u.put("Location", g(p, "location"));
        return data("True");
    }

    private Map<String, Object> userByEmail(String email) {
        return users.stream().filter(u -> s(u, "Email").equalsIgnoreCase(email)).findFirst().orElse(null);
    }

    private Map<String, Object> userOut(Map<String, Object> u) {
        return pick(u, "UserId", "Name", "Location", "ProfileImage", "facebook");
    }

    // ---- spots

    private Object addSpot(Map<String, String> p) {
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("Gid", nextId(spots, "Gid"));
        s.put("Name", g(p, "name"));
        s.put("Description", g(p, "description"));
        s.put("Latitude", g(p, "latitude"));
        s.put("Longitude", g(p, "longitude"));
        String address = g(p, "address");
        if (address.isEmpty()) {
            Map<String, Object> place = nearestPlace(num(g(p, "latitude")), num(g(p, "longitude")));
            address = String.format(Locale.ROOT, "%.5f, %.5f", num(g(p, "latitude")), num(g(p, "longitude")))
                    + (place == null ? "" : ", " + s(place, "Description"));
            s.put("ShortAddress", place == null ? address : s(place, "Description").split(",")[0]);
        } else {
            s.put("ShortAddress", address.split(",")[0]);
        }
        s.put("Address", address);
        s.put("BustFactor", g(p, "bust").toLowerCase(Locale.ROOT));
        s.put("BestTime", bestTime(g(p, "bestTime")));
        List<Object> imageIds = new ArrayList<>();
        for (String k : new String[] {"imageGuid", "imageGuid2", "imageGuid3", "imageGuid4"}) {
            if (!g(p, k).isEmpty()) {
                imageIds.add(g(p, k));
            }
        }
        s.put("ImageIds", imageIds);
        s.put("Categories", g(p, "categories"));
        s.put("Secret", Boolean.parseBoolean(g(p, "hidden")));
        s.put("SpotType", "SKATESPOT");
        s.put("UserId", g(p, "userId"));
        s.put("Created", System.currentTimeMillis());
        spots.add(s);
        return data("True");
    }

    private Object editSpot(Map<String, String> p) {
        Map<String, Object> s = find(spots, "Gid", g(p, "spotId"));
        if (s == null) {
            return data("False");
        }
        s.put("Name", g(p, "name"));
        s.put("Categories", g(p, "cats"));
        s.put("Secret", Boolean.parseBoolean(g(p, "secret")));
        s.put("BestTime", bestTime(g(p, "besttime")));
        if (!g(p, "spottype").isEmpty()) {
            s.put("SpotType", g(p, "spottype").toUpperCase(Locale.ROOT));
        }
        return data("True");
    }

    private static String bestTime(String t) {
        t = t.toLowerCase(Locale.ROOT);
        return t.isEmpty() ? "anytime" : t.equals("weekend") || t.equals("weekday") ? t + "s" : t;
    }

    private Object closest(Map<String, String> p) {
        double lat = num(g(p, "sCurrent_latitude")), lon = num(g(p, "sCurrent_longitude"));
        String user = g(p, "userId");
        boolean shops = Boolean.parseBoolean(g(p, "shops"));
        return spots.stream()
                .filter(s -> visible(s, user) && (shops || !isShop(s)) && matches(s, g(p, "filter"), g(p, "time")))
                .sorted(Comparator.comparingDouble(s -> distance(lat, lon, num(s(s, "Latitude")), num(s(s, "Longitude")))))
                .map(s -> spotOut(s, user)).collect(Collectors.toList());
    }

    private Object similar(String spotId, String user) {
        Map<String, Object> spot = find(spots, "Gid", spotId);
        if (spot == null) {
            return new ArrayList<>();
        }
        Set<String> cats = categories(spot);
        return spotsOut(s -> s != spot && visible(s, user) && categories(s).stream().anyMatch(cats::contains), user);
    }

    private Object like(String spotId, String user) {
        if (find(spots, "Gid", spotId) == null) {
            return data("-1");
        }
        if (events.stream().noneMatch(e -> isEvent(e, "like", spotId) && s(e, "UserId").equals(user))) {
            events.add(event("like", spotId, user));
        }
        return data(String.valueOf(events.stream().filter(e -> isEvent(e, "like", spotId)).count()));
    }

    private Object addRating(Map<String, String> p) {
        if (find(spots, "Gid", g(p, "spotId")) == null) {
            return data("False");
        }
        Map<String, Object> e = event("rating", g(p, "spotId"), g(p, "userId"));
        e.put("Rating", num(g(p, "rating")));
        e.put("Text", g(p, "ratingText"));
        events.add(e);
        return data("True");
    }

    private Object report(Map<String, String> p) {
        reports.add(new LinkedHashMap<>(Map.of("SpotId", g(p, "spotId"), "Comment", g(p, "comment"), "UserId", g(p, "userId"))));
        return data("True");
    }

    private boolean visible(Map<String, Object> s, String user) {
        return !b(s, "Secret") || s(s, "UserId").equals(user);
    }

    private static boolean isShop(Map<String, Object> s) {
        return s(s, "SpotType").equalsIgnoreCase("SHOP");
    }

    // Every ";"-separated term must match: a category (case-insensitive; "Park" also matches "Skatepark"),
    // or "Weekday"/"Weekend" matching BestTime weekdays/weekends or anytime.
    private static boolean matches(Map<String, Object> s, String filter, String time) {
        Set<String> cats = categories(s);
        String best = s(s, "BestTime").toLowerCase(Locale.ROOT);
        for (String term : (filter + ";" + time).split(";")) {
            String t = term.trim().toLowerCase(Locale.ROOT);
            if (t.startsWith("weekday") || t.startsWith("weekend")) {
                if (!best.startsWith(t.substring(0, 7)) && !best.equals("anytime")) {
                    return false;
                }
            } else if (!t.isEmpty() && !cats.contains(t) && !(t.equals("park") && cats.contains("skatepark"))) {
                return false;
            }
        }
        return true;
    }

    private static Set<String> categories(Map<String, Object> s) {
        Set<String> cats = new LinkedHashSet<>();
        for (String c : s(s, "Categories").split(";")) {
            if (!c.isBlank()) {
                cats.add(c.trim().toLowerCase(Locale.ROOT));
            }
        }
        return cats;
    }

    private List<Object> spotsOut(Predicate<Map<String, Object>> filter, String user) {
        return spots.stream().filter(filter).sorted(newestFirst()).map(s -> spotOut(s, user)).collect(Collectors.toList());
    }

    private Map<String, Object> spotOut(Map<String, Object> s, String user) {
        if (s == null) {
            return null;
        }
        String gid = s(s, "Gid");
        Map<String, Object> out = pick(s, SPOT_KEYS);
        out.putIfAbsent("SpotType", "SKATESPOT");
        double[] ratings = events.stream().filter(e -> isEvent(e, "rating", gid)).mapToDouble(e -> num(s(e, "Rating"))).toArray();
        double mean = ratings.length == 0 ? 0 : java.util.Arrays.stream(ratings).average().getAsDouble();
        out.put("Rating", String.valueOf(Math.round(mean * 10) / 10.0));
        out.put("LikesCount", events.stream().filter(e -> isEvent(e, "like", gid)).count());
        out.put("CommentsCount", comments.stream().filter(c -> s(c, "SpotId").equals(gid)).count());
        out.put("ImageIds", s.getOrDefault("ImageIds", new ArrayList<>()));
        out.put("Secret", b(s, "Secret"));
        out.put("Favorite", bookmarked(user, gid));
        out.put("Advert", b(s, "Advert"));
        return out;
    }

    private Map<String, Object> nearestPlace(double lat, double lon) {
        return places.stream().min(Comparator.comparingDouble(pl ->
                distance(lat, lon, num(s(pl, "Latitude")), num(s(pl, "Longitude"))))).orElse(null);
    }

    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(a));
    }

    // ---- comments

    private Object commentsOf(String spotId) {
        return comments.stream().filter(c -> s(c, "SpotId").equals(spotId)).sorted(newestFirst().reversed()).map(c -> {
            Map<String, Object> u = find(users, "UserId", s(c, "UserId"));
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("Id", s(c, "Id"));
            out.put("Comment", s(c, "Comment"));
            out.put("name", s(u, "Name"));
            out.put("email", s(u, "Email"));
            out.put("ProfileImage", s(u, "ProfileImage"));
            out.put("facebook", s(u, "facebook"));
            out.put("UserId", s(c, "UserId"));
            out.put("SentDate", dotNetDate(c));
            return out;
        }).collect(Collectors.toList());
    }

    private Object addComment(Map<String, String> p) {
        if (find(spots, "Gid", g(p, "spotId")) == null) {
            return data("False");
        }
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("Id", nextId(comments, "Id"));
        c.put("SpotId", g(p, "spotId"));
        c.put("UserId", g(p, "userId"));
        c.put("Comment", g(p, "Text"));
        c.put("Created", System.currentTimeMillis());
        comments.add(c);
        return data("True");
    }

    // ---- lists and bookmarks

    private Object userLists(String user) {
        return lists.stream().filter(l -> s(l, "UserId").equals(user)).map(l -> {
            List<Object> gids = (List<Object>) l.get("Spots");
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("Id", l.get("Id"));
            out.put("ListName", s(l, "ListName"));
            out.put("countSpots", gids.size());
            out.put("ImageId", gids.stream().map(gid -> find(spots, "Gid", String.valueOf(gid)))
                    .filter(s -> s != null && !((List<Object>) s.getOrDefault("ImageIds", List.of())).isEmpty())
                    .map(s -> String.valueOf(((List<Object>) s.get("ImageIds")).get(0))).findFirst().orElse(""));
            return out;
        }).collect(Collectors.toList());
    }

    private Object addList(String user, String name) {
        Map<String, Object> l = new LinkedHashMap<>();
        l.put("Id", Long.parseLong(nextId(lists, "Id")));
        l.put("UserId", user);
        l.put("ListName", name);
        l.put("Spots", new ArrayList<>());
        lists.add(l);
        return data(s(l, "Id"));
    }

    private Object editList(String catId, String name) {
        Map<String, Object> l = find(lists, "Id", catId);
        if (l == null) {
            return data("False");
        }
        l.put("ListName", name);
        return data("True");
    }

    private Object listSpots(Map<String, Object> l) {
        if (l == null) {
            return new ArrayList<>();
        }
        return ((List<Object>) l.get("Spots")).stream().map(gid -> spotOut(find(spots, "Gid", String.valueOf(gid)), s(l, "UserId")))
                .filter(s -> s != null).collect(Collectors.toList());
    }

    private boolean bookmarked(String user, String gid) {
        return lists.stream().anyMatch(l -> s(l, "UserId").equals(user) && ((List<Object>) l.get("Spots")).contains(gid));
    }

    private Object addBookmark(String spotId, String catId) {
        Map<String, Object> l = find(lists, "Id", catId);
        if (l == null || find(spots, "Gid", spotId) == null) {
            return data("False");
        }
        List<Object> gids = (List<Object>) l.get("Spots");
        if (!gids.contains(spotId)) {
            gids.add(spotId);
            events.add(event("bookmark", spotId, s(l, "UserId")));
        }
        return data("True");
    }

    private Object moveBookmark(String spotId, String catId, String oldCatId) {
        Map<String, Object> l = find(lists, "Id", catId);
        if (l == null) {
            return data("False");
        }
        removeBookmark(spotId, oldCatId, s(l, "UserId"));
        return addBookmark(spotId, catId);
    }

    // catid -1 is the user's "My spots" pseudo list (the owner deletes the spot), -2 "Favorites" (out of all the user's lists).
    private Object deleteBookmark(String spotId, String catId, String user) {
        if (catId.equals("-1")) {
            Map<String, Object> s = find(spots, "Gid", spotId);
            if (s == null || !s(s, "UserId").equals(user)) {
                return data("False");
            }
            spots.remove(s);
            lists.forEach(l -> ((List<Object>) l.get("Spots")).remove(spotId));
            return data("True");
        }
        return data(removeBookmark(spotId, catId, user) ? "True" : "False");
    }

    private boolean removeBookmark(String spotId, String catId, String user) {
        boolean removed = false;
        for (Map<String, Object> l : lists) {
            if (catId.equals("-2") ? s(l, "UserId").equals(user) : s(l, "Id").equals(catId)) {
                removed |= ((List<Object>) l.get("Spots")).remove(spotId);
            }
        }
        return removed;
    }

    // ---- notifications

    private Object notifications(String user) {
        List<Map<String, Object>> done = new ArrayList<>(events);
        comments.forEach(c -> {
            Map<String, Object> e = event("comment", s(c, "SpotId"), s(c, "UserId"));
            e.put("Created", c.get("Created"));
            done.add(e);
        });
        Map<String, String> types = Map.of("comment", "added a comment on your spot.", "like", "liked your spot.",
                "rating", "reviewed your spot.", "bookmark", "bookmarked your spot.");
        long now = System.currentTimeMillis();
        return done.stream().filter(e -> {
            Map<String, Object> s = find(spots, "Gid", s(e, "SpotId"));
            return s != null && s(s, "UserId").equals(user) && !s(e, "UserId").equals(user);
        }).sorted(newestFirst()).map(e -> {
            Map<String, Object> other = find(users, "UserId", s(e, "UserId"));
            List<Object> imageIds = (List<Object>) find(spots, "Gid", s(e, "SpotId")).getOrDefault("ImageIds", List.of());
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("Seconds", (now - created(e)) / 1000);
            out.put("DateCreated", dotNetDate(e));
            out.put("Type", types.get(s(e, "Kind")));
            out.put("Name", s(other, "Name"));
            out.put("Email", s(other, "Email"));
            out.put("SpotId", s(e, "SpotId"));
            out.put("ProfileImage", s(other, "ProfileImage"));
            out.put("facebook", s(other, "facebook"));
            out.put("SpotImgId", imageIds.isEmpty() ? "" : String.valueOf(imageIds.get(0)));
            out.put("UserId", s(e, "UserId"));
            return out;
        }).collect(Collectors.toList());
    }

    private static Map<String, Object> event(String kind, String spotId, String user) {
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("Kind", kind);
        e.put("SpotId", spotId);
        e.put("UserId", user);
        e.put("Created", System.currentTimeMillis());
        return e;
    }

    private static boolean isEvent(Map<String, Object> e, String kind, String spotId) {
        return s(e, "Kind").equals(kind) && s(e, "SpotId").equals(spotId);
    }

    // ---- videos and images

    private Object videoIds(String key, String value) {
        return videos.stream().filter(v -> s(v, key).equals(value)).map(v -> pick(v, "VideoId")).collect(Collectors.toList());
    }

    private Reply upload(byte[] body, String contentType) {
        String boundary = contentType == null ? "" : contentType.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String userId = null;
        byte[] file = null;
        for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd), content = part.substring(headerEnd + 4);
            content = content.endsWith("\r\n") ? content.substring(0, content.length() - 2) : content;
            if (headers.contains("name=\"file\"")) {
                file = content.getBytes(StandardCharsets.ISO_8859_1);
            } else if (headers.contains("name=\"userId\"")) {
                userId = content.trim();
            }
        }
        if (file == null) {
            return new Reply(400, "text/plain", new byte[0]);
        }
        String guid = UUID.randomUUID().toString();
        images.put(guid, file);
        Map<String, Object> u = find(users, "UserId", userId);
        if (u != null) {
            u.put("ProfileImage", guid);
        }
        return new Reply(200, "text/plain; charset=utf-8", guid.getBytes(StandardCharsets.UTF_8));
    }

    // ---- helpers

    private static Map<String, Object> data(String value) {
        return Map.of("Data", value);
    }

    private static String g(Map<String, String> p, String key) {
        return p.getOrDefault(key.toLowerCase(Locale.ROOT), "");
    }

    private static String s(Map<String, Object> m, String key) {
        return str(m == null ? null : m.get(key));
    }

    private static String str(Object v) {
        return v == null ? "" : v instanceof Double d && d == Math.rint(d) ? String.valueOf(d.longValue()) : String.valueOf(v);
    }

    private static boolean b(Map<String, Object> m, String key) {
        return "true".equalsIgnoreCase(s(m, key));
    }

    private static Object get(Map<String, Object> m, String key) {
        return m == null ? null : m.get(key);
    }

    private static double num(String v) {
        try {
            return Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean contains(String text, String part) {
        return text.toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT));
    }

    private static long created(Map<String, Object> m) {
        return (long) num(s(m, "Created"));
    }

    private static String dotNetDate(Map<String, Object> m) {
        return "/Date(" + created(m) + "+0000)/";
    }

    private static Comparator<Map<String, Object>> newestFirst() {
        return Comparator.comparingLong(SpotServer::created).reversed();
    }

    private static Map<String, Object> find(List<Map<String, Object>> l, String key, String value) {
        return value == null ? null : l.stream().filter(m -> s(m, key).equals(value)).findFirst().orElse(null);
    }

    private static Map<String, Object> pick(Map<String, Object> m, String... keys) {
        if (m == null) {
            return null;
        }
        Map<String, Object> out = new LinkedHashMap<>();
        for (String k : keys) {
            if (m.containsKey(k)) {
                out.put(k, m.get(k));
            }
        }
        return out;
    }

    private static String nextId(List<Map<String, Object>> l, String key) {
        return String.valueOf(l.stream().mapToLong(m -> (long) num(s(m, key))).max().orElse(0) + 1);
    }

    private static List<Map<String, Object>> list(Map<String, Object> data, String key) {
        return new ArrayList<>((List<Map<String, Object>>) data.getOrDefault(key, new ArrayList<>()));
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }
}
