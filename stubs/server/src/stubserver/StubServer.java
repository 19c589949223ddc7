/*
 * Each request is parsed into a Call with a decoded path, a query multimap, a JSON body and a
 * bearer token. Image, video, file, link and pay paths are answered directly. All other paths go
 * through route while the server's lock is held, so store changes and saves are serialized with
 * the test helpers. An ApiError becomes its status and a JSON body with message and error fields,
 * and any other runtime exception becomes a 500.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Stands for the app's REST backend (services/Api.BASE_URL and the QR scanner host of Api.qrScan),
 * which is not part of this project and can't be had here. It serves every endpoint the app calls
 * from its seed data (stubs/server/seed.json) and keeps users, tokens and what they did in a
 * state file. It listens on 127.0.0.1 only. Images are placeholder PNGs and videos a few bytes,
 * both served by this server. E-mail and SMS codes are written to its log (System.out) and can be
 * read with lastCode. Payments stay unpaid: only a test's own call to markPaid pays one.
 */
public class StubServer {
    private static final SecureRandom random = new SecureRandom();
    private static final String PAID = "تراکنش موفق";
    private static final String PENDING = "در انتظار پرداخت";

    private final File stateFile;
    private final File seedFile;
    private HttpServer server;
    private String base;
    private Store store;
    private Catalogue catalogue;
    /** Address (phone or e-mail) to the code that is still valid for it. */
    private final Map<String, String> codes = new HashMap<>();
    /** Address to the last code sent to it, kept for lastCode. */
    private final Map<String, String> lastCodes = new HashMap<>();

    /** State file from the system property stub.state, seed from stub.seed. */
    public StubServer() {
        this(new File(System.getProperty("stub.state", "target/stub-server/state.json")),
                new File(System.getProperty("stub.seed", "stubs/server/seed.json")));
    }

    public StubServer(File stateFile, File seedFile) {
        this.stateFile = stateFile;
        this.seedFile = seedFile;
    }

    /** Starts on 127.0.0.1 on a free port. */
    public StubServer start() throws IOException {
        return start(0);
    }

    public synchronized StubServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        seed = (JsonObject) withBase(seed);
        store = Store.load(stateFile);
        catalogue = new Catalogue(seed, base, store);
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            if (store.byLogin(u.get("username").getAsString()) != null) continue;
            Store.User user = newUser(u.get("username").getAsString(), u.get("email").getAsString(), u.get("password").getAsString());
            user.phone = Catalogue.str(u, "phone");
            user.first_name = Catalogue.str(u, "first_name");
            user.last_name = Catalogue.str(u, "last_name");
            user.display_name = Catalogue.str(u, "display_name");
            if (u.has("expire_date")) user.expire_date = u.get("expire_date").getAsString();
        }
        store.save();
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        log("listening on " + base);
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** Base URL of the REST endpoints, ending with "/". */
    public String url() {
        return base;
    }

    /** The address Api.qrScan posts to. */
    public String scannerUrl() {
        return base + "api/scanner";
    }

    /** The last e-mail or SMS code sent to this address (phone number or e-mail), or null. */
    public synchronized String lastCode(String address) {
        return lastCodes.get(address.toLowerCase());
    }

    /** The payment page URL of the user's latest payment, or null. */
    public synchronized String lastPaymentUrl(String username) {
        Store.User user = store.byLogin(username);
        String url = null;
        for (Store.Payment p : store.payments)
            if (user != null && p.user_id == user.id) url = base + "pay/" + p.id;
        return url;
    }

    /**
     * Marks a payment paid, given its payment page URL or its id: the user then owns the title,
     * or the plan's days are added to the subscription. The billing stand-in never does this by
     * itself; only tests call it.
     */
    public synchronized void markPaid(String paymentUrlOrId) {
        int id = Integer.parseInt(paymentUrlOrId.substring(paymentUrlOrId.lastIndexOf('/') + 1));
        for (Store.Payment p : store.payments) {
            if (p.id != id || p.paid) continue;
            p.paid = true;
            Store.User user = store.user(p.user_id);
            if (p.kind.equals("movie")) {
                if (!user.bought.contains(p.post_id)) user.bought.add(p.post_id);
            } else {
                LocalDate from = LocalDate.now();
                if (user.expire_date != null && LocalDate.parse(user.expire_date).isAfter(from))
                    from = LocalDate.parse(user.expire_date);
                user.expire_date = from.plusDays(catalogue.plans.get(p.plan_id).get("days").getAsInt()).toString();
                if (p.code != null) user.used_codes.add(p.code.toUpperCase());
            }
            store.save();
            log("payment " + id + " marked paid");
            return;
        }
        throw new IllegalArgumentException("no unpaid payment " + paymentUrlOrId);
    }

    /** Approves every comment waiting for approval, as the site's admin would. */
    public synchronized void approveComments() {
        for (Store.Comment c : store.comments) c.approved = true;
        store.save();
    }

    public static void main(String[] args) throws Exception {
        StubServer server = new StubServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.url());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP plumbing

    static class ApiError extends RuntimeException {
        final int status;
        final String error;

        ApiError(int status, String message, String error) {
            super(message);
            this.status = status;
            this.error = error;
        }
    }

    private static class Call {
        String method;
        String path;
        Map<String, List<String>> query;
        JsonObject body;
        String token;
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] body;
        String type = "application/json; charset=utf-8";
        try {
            Call call = new Call();
            call.method = exchange.getRequestMethod();
            call.path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), "UTF-8").substring(1);
            call.query = parseQuery(exchange.getRequestURI().getRawQuery());
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            try {
                call.body = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new ApiError(400, "بدنه‌ی درخواست JSON نیست", "bad_request");
            }
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            if (auth != null && auth.startsWith("Bearer ")) call.token = auth.substring(7).trim();
            if (call.path.startsWith("img/")) {
                type = "image/png";
                body = png(call.path);
            } else if (call.path.startsWith("video/")) {
                type = "video/mp4";
                body = new byte[64];
            } else if (call.path.startsWith("files/")) {
                type = "application/vnd.android.package-archive";
                // The body is 64 zero bytes sent under the Android package type, not an
                // installable package, so a download completes but cannot be installed.
                body = new byte[64];
            } else if (call.path.startsWith("link/") || call.path.startsWith("pay/")) {
                type = "text/html; charset=utf-8";
                body = page(call).getBytes(StandardCharsets.UTF_8);
            } else {
                JsonElement reply;
                synchronized (this) {
                    reply = route(call);
                }
                body = reply.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (ApiError e) {
            status = e.status;
            body = error(e.getMessage(), e.error).toString().getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            body = error("خطای سرور", "server_error").toString().getBytes(StandardCharsets.UTF_8);
        }
        if (!exchange.getRequestURI().getPath().startsWith("/img/"))
            log(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.getResponseHeaders().set("Cache-Control", "no-store");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static JsonObject error(String message, String error) {
        JsonObject o = new JsonObject();
        o.addProperty("message", message);
        o.addProperty("error", error);
        return o;
    }

    private static JsonObject message(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("message", message);
        return o;
    }

    /** Query string to a multimap; "genres[0]" (raw or %5B0%5D) is stored under "genres". */
    static Map<String, List<String>> parseQuery(String raw) {
        Map<String, List<String>> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            int bracket = key.indexOf('[');
            if (bracket > 0) key = key.substring(0, bracket);
            map.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
        return map;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static void log(String line) {
        System.out.println("[stub-server] " + line);
    }

    /** Seed strings starting with "@/" are paths on this server. */
    private JsonElement withBase(JsonElement e) {
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet())
                o.add(entry.getKey(), withBase(entry.getValue()));
            return o;
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement item : e.getAsJsonArray()) a.add(withBase(item));
            return a;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("@/"))
            return new JsonPrimitive(base + e.getAsString().substring(2));
        return e;
    }

    private void need(boolean method, Call call) {
        if (!method) throw new ApiError(405, "متد " + call.method + " پشتیبانی نمی‌شود", "method_not_allowed");
    }

    // ---------------------------------------------------------------- routes

    private JsonElement route(Call c) {
        boolean get = c.method.equals("GET");
        boolean post = c.method.equals("POST");
        String path = c.path;
        if (path.startsWith("data-post/")) { need(get, c); return dataPost(c, intPath(path)); }
        if (path.startsWith("data-actor/")) { need(get, c); return person(intPath(path), false); }
        if (path.startsWith("data-director/")) { need(get, c); return person(intPath(path), true); }
        if (path.startsWith("get-all-categories/")) { need(get, c); return categories(c, path.substring(19)); }
        switch (path) {
            case "p/android/app-update": need(get, c); return catalogue.seed.get("app_update");
            case "text-plan": need(get, c); return catalogue.seed.get("text_plan");
            case "p/android/index": need(get, c); return catalogue.page("home", user(c, false));
            case "movie-new": need(get, c); return catalogue.page("movies", user(c, false));
            case "serial-new": need(get, c); return catalogue.page("series", user(c, false));
            case "index": need(get, c); return index();
            case "daily-post": need(get, c); return dailyPost(user(c, false));
            case "broadcast": need(get, c); return broadcast();
            case "get-mazmon": need(get, c); return catalogue.themesArray();
            case "list-all-post-type": need(get, c); return postType(Catalogue.last(c.query, "post-type"));
            case "get-posts": need(get, c); return getPosts(c);
            case "list-all-special": need(get, c); return page(c, catalogue.postItemsOf(catalogue.search(Map.of("special", List.of("true")), null)), 30);
            case "list-all-new": need(get, c); return page(c, catalogue.postItemsOf(catalogue.search(new HashMap<>(), null)), 30);
            case "list-all-actors": need(get, c); return actors(c);
            case "director": need(get, c); return directors(c);
            case "list-all-collection": need(get, c); return collections(c);
            case "list-all-valuable-comments": need(get, c); return page(c, catalogue.valuableComments(), 30);
            case "login-user": need(post, c); return login(c);
            case "register-user": need(post, c); return register(c);
            case "login-google": need(post, c); return loginGoogle(c);
            case "send-sms-phone": need(post, c); return sendSms(c);
            case "verify-code": need(post, c); return verifyCode(c);
            case "send-sms-email": need(post, c); return sendEmail(c);
            case "change-password-email": need(post, c); return changePassword(c);
            case "get-info": need(post, c); return data(profile(user(c, true)));
            case "change-info": need(post, c); return changeInfo(c);
            case "list-avatar": need(post, c); user(c, true); return avatars();
            case "set-avatar": need(post, c); return setAvatar(c);
            case "p/android/set-firebase": need(post, c); return setFirebase(c);
            case "watch-list": need(post, c); return watchList(c);
            case "add-watch-list": need(post, c); return addWatchList(c);
            case "like-post": need(post, c); return likePost(c);
            case "send-comment": need(post, c); return sendComment(c);
            case "track-visit": need(post, c); return trackVisit(c);
            case "see-series": need(post, c); return seeSeries(c);
            case "send-gozaresh": need(post, c); return linkReport(c);
            case "get-notification": need(post, c); return notifications(user(c, true));
            case "list-notification": need(post, c); return notificationList(user(c, true));
            case "read-notification": need(post, c); return readNotification(c);
            case "send-request": need(post, c); return sendRequest(c);
            case "list-request": need(post, c); return requests(user(c, true));
            case "list-movie-request": need(post, c); return requestedPosts(user(c, true));
            case "remove-request": need(post, c); return removeRequest(c);
            case "plan-buy": need(post, c); user(c, true); return plans();
            case "check-discount": need(post, c); return checkDiscount(c);
            case "buy": need(post, c); return buy(c);
            case "buy-movie": need(post, c); return buyMovie(c);
            case "list-transaction": need(post, c); return transactions(user(c, true));
            case "list-buy-movies": need(post, c); return catalogue.postItems(user(c, true).bought);
            case "api/scanner": need(post, c); return scanner(c);
            default:
                throw new ApiError(404, "مسیر پیدا نشد: " + path, "not_found");
        }
    }

    private static int intPath(String path) {
        try {
            return Integer.parseInt(path.substring(path.lastIndexOf('/') + 1));
        } catch (NumberFormatException e) {
            throw new ApiError(404, "شناسه نامعتبر است", "not_found");
        }
    }

    private Store.User user(Call c, boolean required) {
        Store.User user = c.token == null ? null : store.byToken(c.token);
        if (user == null && required)
            throw new ApiError(401, "ابتدا وارد حساب کاربری خود شوید", "unauthorized");
        return user;
    }

    private static String field(Call c, String key) {
        JsonElement e = c.body.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString().trim();
    }

    private static int intField(Call c, String key) {
        Integer value = Catalogue.intOrNull(field(c, key));
        if (value == null) value = Catalogue.intOrNull(Catalogue.last(c.query, key));
        if (value == null) throw new ApiError(422, "مقدار " + key + " لازم است", "validation");
        return value;
    }

    private static JsonObject data(JsonElement data) {
        JsonObject o = new JsonObject();
        o.add("data", data);
        return o;
    }

    private static JsonArray page(Call c, JsonArray all, int defaultPerPage) {
        Integer page = Catalogue.intOrNull(Catalogue.last(c.query, "page"));
        Integer perPage = Catalogue.intOrNull(Catalogue.last(c.query, "per_page"));
        int p = page == null || page < 1 ? 1 : page;
        int n = perPage == null || perPage < 1 ? defaultPerPage : perPage;
        JsonArray result = new JsonArray();
        long from = (long) (p - 1) * n;
        for (long i = from; i < Math.min(all.size(), from + n); i++) result.add(all.get((int) i));
        return result;
    }

    private JsonObject post(int id) {
        JsonObject p = catalogue.posts.get(id);
        if (p == null) throw new ApiError(404, "این عنوان پیدا نشد", "not_found");
        return p;
    }

    // ---------------------------------------------------------------- catalogue endpoints

    private JsonElement dataPost(Call c, int id) {
        Store.User user = user(c, false);
        if (catalogue.bloggers.containsKey(id)) return catalogue.clip("bloger", catalogue.bloggers.get(id));
        if (catalogue.youtube.containsKey(id)) return catalogue.clip("youtube", catalogue.youtube.get(id));
        return catalogue.postDetail(post(id), user);
    }

    private JsonElement person(int id, boolean isDirector) {
        JsonObject p = (isDirector ? catalogue.directors : catalogue.actors).get(id);
        if (p == null) throw new ApiError(404, "پیدا نشد", "not_found");
        JsonObject info = new JsonObject();
        info.addProperty("id", id);
        info.addProperty("name", Catalogue.str(p, "name"));
        info.addProperty("profile", catalogue.image((isDirector ? "director-" : "actor-") + id));
        info.addProperty("description", Catalogue.str(p, "description"));
        List<Integer> movies = new ArrayList<>();
        for (JsonObject post : catalogue.posts.values()) {
            boolean in = isDirector ? Catalogue.ids(post, "directors").contains(id)
                    : Catalogue.ids(post, "stars").contains(id) || Catalogue.ids(post, "actors").contains(id);
            if (in) movies.add(Catalogue.id(post));
        }
        JsonObject o = new JsonObject();
        o.add("info", info);
        o.add("movies", catalogue.postItems(movies));
        return o;
    }

    private JsonElement categories(Call c, String slug) {
        Map<Integer, JsonObject> terms = catalogue.terms.get(slug);
        if (terms == null) throw new ApiError(404, "دسته پیدا نشد", "not_found");
        boolean mainOnly = Catalogue.isTrue(Catalogue.last(c.query, "is_main"));
        JsonArray all = new JsonArray();
        for (JsonObject t : terms.values())
            if (!mainOnly || Catalogue.flag(t, "is_main")) all.add(catalogue.term(slug, t));
        return page(c, all, 30);
    }

    private JsonElement index() {
        JsonObject o = new JsonObject();
        o.add("special", catalogue.postItemsOf(catalogue.search(Map.of("special", List.of("true")), null)));
        List<JsonObject> newest = catalogue.search(new HashMap<>(), null);
        o.add("new", catalogue.postItemsOf(newest.subList(0, Math.min(10, newest.size()))));
        JsonArray actors = new JsonArray();
        for (JsonObject a : catalogue.actors.values()) if (Catalogue.flag(a, "is_star")) actors.add(catalogue.actor(a));
        o.add("actors", actors);
        JsonArray collections = new JsonArray();
        for (JsonObject col : catalogue.collections.values()) collections.add(catalogue.collection(col));
        o.add("collection", collections);
        JsonArray loops = new JsonArray();
        for (JsonObject t : catalogue.terms.get("articles").values()) {
            if (!Catalogue.flag(t, "is_main")) continue;
            JsonObject loop = new JsonObject();
            loop.addProperty("id", Catalogue.id(t));
            loop.addProperty("title", Catalogue.str(t, "name"));
            loop.add("posts", catalogue.postItemsOf(catalogue.search(Map.of("articles", List.of(String.valueOf(Catalogue.id(t)))), null)));
            loops.add(loop);
        }
        o.add("loop_cat", loops);
        return o;
    }

    /** Today's suggestion: the seed list rotates by day; a user gets the first one not yet visited. */
    private JsonElement dailyPost(Store.User user) {
        JsonArray list = catalogue.seed.getAsJsonArray("daily_posts");
        int start = LocalDate.now().getDayOfYear() % list.size();
        JsonObject o = new JsonObject();
        for (int i = 0; i < list.size(); i++) {
            JsonObject d = list.get((start + i) % list.size()).getAsJsonObject();
            int id = d.get("post_id").getAsInt();
            if (user != null && user.visits.contains(id)) continue;
            o.addProperty("daily_post", true);
            o.addProperty("id", id);
            o.addProperty("why_watch", Catalogue.str(d, "why_watch"));
            return o;
        }
        o.addProperty("daily_post", false);
        return o;
    }

    private JsonElement broadcast() {
        JsonObject o = new JsonObject();
        for (JsonElement e : catalogue.seed.getAsJsonArray("broadcast")) {
            JsonObject day = e.getAsJsonObject();
            o.add(day.get("day").getAsString(), catalogue.postItems(Catalogue.ids(day, "posts")));
        }
        return o;
    }

    private JsonArray postType(String type) {
        JsonArray array = new JsonArray();
        if ("youtube_film_filmjzb".equals(type))
            for (JsonObject y : catalogue.youtube.values()) array.add(catalogue.clip("youtube", y));
        else if ("bloger_video".equals(type))
            for (JsonObject b : catalogue.bloggers.values()) array.add(catalogue.clip("bloger", b));
        else if ("trales_box".equals(type))
            for (JsonObject t : catalogue.trailers.values()) array.add(catalogue.trailer(t));
        return array;
    }

    private JsonElement getPosts(Call c) {
        Store.User user = user(c, false);
        if ("trales_box".equals(Catalogue.last(c.query, "post_type"))) return page(c, postType("trales_box"), 30);
        if ("true".equals(Catalogue.last(c.query, "recent_view"))) user(c, true);
        return page(c, catalogue.postItemsOf(catalogue.search(c.query, user)), 30);
    }

    private JsonElement actors(Call c) {
        boolean stars = Catalogue.isTrue(Catalogue.last(c.query, "is_stars"));
        JsonArray all = new JsonArray();
        for (JsonObject a : catalogue.actors.values())
            if (!stars || Catalogue.flag(a, "is_star")) all.add(catalogue.actor(a));
        return page(c, all, 30);
    }

    private JsonElement directors(Call c) {
        boolean featured = Catalogue.isTrue(Catalogue.last(c.query, "is_featured"));
        JsonArray all = new JsonArray();
        for (JsonObject d : catalogue.directors.values())
            if (!featured || Catalogue.flag(d, "is_featured")) all.add(catalogue.director(d));
        JsonObject o = new JsonObject();
        o.add("results", page(c, all, 30));
        return o;
    }

    private JsonElement collections(Call c) {
        String search = Catalogue.last(c.query, "search");
        JsonArray all = new JsonArray();
        for (JsonObject col : catalogue.collections.values())
            if (search == null || Catalogue.str(col, "name").contains(search.trim())) all.add(catalogue.collection(col));
        return page(c, all, 30);
    }

    // ---------------------------------------------------------------- accounts

    private static String hash(String salt, String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((salt + password).getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(digest);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static String randomString(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    private Store.User newUser(String username, String email, String password) {
        Store.User user = new Store.User();
        user.id = store.nextId();
        user.username = username;
        user.email = email;
        user.display_name = username;
        user.salt = randomString(12);
        user.password_hash = hash(user.salt, password);
        store.users.add(user);
        return user;
    }

    private JsonObject token(Store.User user) {
        String token = randomString(24);
        store.tokens.put(token, user.id);
        store.save();
        JsonObject o = new JsonObject();
        o.addProperty("token", token);
        return o;
    }

    static boolean isVip(Store.User user) {
        return remainingDays(user) != -1;
    }

    /** Days left of the subscription (0 on its last day), -1 when there is none, -2 when it is unlimited. */
    static int remainingDays(Store.User user) {
        if (user.expire_date == null) return -1;
        if (user.expire_date.equals("unlimited")) return -2;
        long days = ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(user.expire_date));
        return days < 0 ? -1 : (int) days;
    }

    private JsonObject profile(Store.User user) {
        int days = remainingDays(user);
        JsonObject o = new JsonObject();
        o.addProperty("id", user.id);
        o.addProperty("username", user.username);
        o.addProperty("first_name", user.first_name);
        o.addProperty("last_name", user.last_name);
        o.addProperty("display_name", user.display_name);
        o.addProperty("email", user.email);
        o.addProperty("phone", user.phone == null ? "" : user.phone);
        o.addProperty("avatar_url", user.avatar == null ? null : base + user.avatar);
        o.addProperty("expire_date", days == -1 ? null : user.expire_date);
        o.addProperty("remaining_days", days);
        o.addProperty("is_vip", days != -1);
        return o;
    }

    private static boolean validEmail(String email) {
        return email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    private JsonElement login(Call c) {
        String username = field(c, "username");
        Store.User user = username.isEmpty() ? null : store.byLogin(username);
        if (user == null || !user.password_hash.equals(hash(user.salt, field(c, "password"))))
            throw new ApiError(422, "نام کاربری یا رمز عبور اشتباه است", "invalid_credentials");
        return token(user);
    }

    private JsonElement register(Call c) {
        String username = field(c, "username");
        String email = field(c, "email");
        String password = c.body.has("password") ? c.body.get("password").getAsString() : "";
        String phone = field(c, "phone");
        if (username.length() < 3) throw new ApiError(422, "نام کاربری باید دست‌کم ۳ حرف باشد", "validation");
        if (!validEmail(email)) throw new ApiError(422, "ایمیل نادرست است", "validation");
        if (password.length() < 6) throw new ApiError(422, "رمز عبور باید دست‌کم ۶ حرف باشد", "validation");
        if (c.body.has("re-password") && !password.equals(c.body.get("re-password").getAsString()))
            throw new ApiError(422, "تکرار رمز عبور یکسان نیست", "validation");
        for (Store.User u : store.users) {
            if (u.username.equalsIgnoreCase(username)) throw new ApiError(422, "این نام کاربری قبلا ثبت شده است", "username_taken");
            if (u.email != null && u.email.equalsIgnoreCase(email)) throw new ApiError(422, "این ایمیل قبلا ثبت شده است", "email_taken");
            if (!phone.isEmpty() && phone.equals(u.phone)) throw new ApiError(422, "این شماره قبلا ثبت شده است", "phone_taken");
        }
        Store.User user = newUser(username, email, password);
        user.phone = phone;
        if (!field(c, "name").isEmpty()) user.display_name = field(c, "name");
        return token(user);
    }

    /**
     * Google's ID token can't be verified here (no Google keys offline): its claims are read
     * unverified when it is a JWT (sub, email, name), otherwise the token itself is the account id.
     */
    private JsonElement loginGoogle(Call c) {
        String token = field(c, "token");
        if (token.isEmpty()) throw new ApiError(422, "توکن گوگل لازم است", "validation");
        String sub = token;
        String email = "";
        String name = "";
        String[] parts = token.split("\\.");
        if (parts.length == 3) {
            try {
                JsonObject claims = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
                sub = Catalogue.str(claims, "sub");
                email = Catalogue.str(claims, "email");
                name = Catalogue.str(claims, "name");
            } catch (RuntimeException e) {
                throw new ApiError(422, "توکن گوگل نامعتبر است", "invalid_token");
            }
        }
        for (Store.User u : store.users)
            if (sub.equals(u.google_id) || (!email.isEmpty() && email.equalsIgnoreCase(u.email))) {
                u.google_id = sub;
                return token(u);
            }
        String base = email.isEmpty() ? "google" : email.substring(0, email.indexOf('@'));
        String username = base;
        for (int i = 2; store.byLogin(username) != null; i++) username = base + i;
        Store.User user = newUser(username, email, randomString(12));
        user.google_id = sub;
        if (!name.isEmpty()) user.display_name = name;
        return token(user);
    }

    private String sendCode(String address, String what) {
        String code = String.valueOf(10000 + random.nextInt(90000));
        codes.put(address.toLowerCase(), code);
        lastCodes.put(address.toLowerCase(), code);
        log(what + " code for " + address + ": " + code);
        return code;
    }

    private boolean takeCode(String address, String code) {
        String expected = codes.get(address.toLowerCase());
        if (expected == null || !expected.equals(code)) return false;
        codes.remove(address.toLowerCase());
        return true;
    }

    private JsonElement sendSms(Call c) {
        String phone = field(c, "phone");
        if (!phone.matches("09\\d{9}")) throw new ApiError(422, "شماره موبایل نادرست است", "validation");
        sendCode(phone, "SMS (" + field(c, "type") + ")");
        return message("کد تایید ارسال شد");
    }

    private JsonElement verifyCode(Call c) {
        if (!takeCode(field(c, "phone"), field(c, "code")))
            throw new ApiError(422, "کد تایید اشتباه است", "invalid_code");
        return message("شماره تایید شد");
    }

    private JsonElement sendEmail(Call c) {
        String email = field(c, "email");
        Store.User user = store.byLogin(email);
        if (user == null || !email.equalsIgnoreCase(user.email))
            throw new ApiError(404, "کاربری با این ایمیل پیدا نشد", "not_found");
        sendCode(email, "e-mail");
        return message("کد به ایمیل شما ارسال شد");
    }

    private JsonElement changePassword(Call c) {
        String email = field(c, "email");
        String password = c.body.has("password") ? c.body.get("password").getAsString() : "";
        if (password.length() < 6) throw new ApiError(422, "رمز عبور باید دست‌کم ۶ حرف باشد", "validation");
        if (c.body.has("re-password") && !password.equals(c.body.get("re-password").getAsString()))
            throw new ApiError(422, "تکرار رمز عبور یکسان نیست", "validation");
        Store.User user = store.byLogin(email);
        if (user == null || !takeCode(email, field(c, "code")))
            throw new ApiError(422, "کد اشتباه است", "invalid_code");
        user.salt = randomString(12);
        user.password_hash = hash(user.salt, password);
        store.save();
        return message("رمز عبور تغییر کرد");
    }

    private JsonElement changeInfo(Call c) {
        Store.User user = user(c, true);
        String email = c.body.has("email") ? field(c, "email") : user.email;
        String phone = c.body.has("phone") ? field(c, "phone") : user.phone;
        if (!validEmail(email)) throw new ApiError(422, "ایمیل نادرست است", "validation");
        for (Store.User u : store.users) {
            if (u == user) continue;
            if (email.equalsIgnoreCase(u.email)) throw new ApiError(422, "این ایمیل قبلا ثبت شده است", "email_taken");
            if (phone != null && !phone.isEmpty() && phone.equals(u.phone)) throw new ApiError(422, "این شماره قبلا ثبت شده است", "phone_taken");
        }
        if (c.body.has("first_name")) user.first_name = field(c, "first_name");
        if (c.body.has("last_name")) user.last_name = field(c, "last_name");
        if (c.body.has("display_name")) user.display_name = field(c, "display_name");
        user.email = email;
        user.phone = phone;
        store.save();
        JsonObject o = message("اطلاعات شما ذخیره شد");
        o.add("data", profile(user));
        return o;
    }

    private JsonArray avatars() {
        JsonArray array = new JsonArray();
        for (JsonElement e : catalogue.seed.getAsJsonArray("avatars")) {
            JsonObject a = new JsonObject();
            a.addProperty("id", e.getAsInt());
            a.addProperty("url", catalogue.image("avatar-" + e.getAsInt()));
            array.add(a);
        }
        return array;
    }

    private JsonElement setAvatar(Call c) {
        Store.User user = user(c, true);
        int id = intField(c, "id");
        for (JsonElement a : avatars())
            if (a.getAsJsonObject().get("id").getAsInt() == id) {
                user.avatar = "img/avatar-" + id + ".png";
                store.save();
                return message("تصویر پروفایل تغییر کرد");
            }
        throw new ApiError(404, "آواتار پیدا نشد", "not_found");
    }

    private JsonElement setFirebase(Call c) {
        Store.User user = user(c, true);
        String token = field(c, "token");
        if (token.isEmpty()) throw new ApiError(422, "توکن لازم است", "validation");
        if (!user.firebase_tokens.contains(token)) user.firebase_tokens.add(token);
        store.save();
        return message("ثبت شد");
    }

    // ---------------------------------------------------------------- user actions on posts

    private JsonElement watchList(Call c) {
        return page(c, catalogue.postItems(user(c, true).watch_list), 30);
    }

    private JsonElement addWatchList(Call c) {
        Store.User user = user(c, true);
        int id = Catalogue.id(post(intField(c, "post")));
        user.watch_list.remove(Integer.valueOf(id));
        boolean add = intField(c, "add") != 0;
        if (add) user.watch_list.add(0, id);
        store.save();
        JsonObject o = message(add ? "به لیست تماشا اضافه شد" : "از لیست تماشا حذف شد");
        o.addProperty("success", 1);
        return o;
    }

    /** The same reaction again removes it; the other one replaces it. success: 1 = now on. */
    private JsonElement likePost(Call c) {
        Store.User user = user(c, true);
        int id = Catalogue.id(post(intField(c, "post_id")));
        String type = field(c, "type");
        if (!type.equals("like") && !type.equals("dislike")) throw new ApiError(422, "نوع نامعتبر است", "validation");
        boolean on = !type.equals(user.likes.get(id));
        if (on) user.likes.put(id, type);
        else user.likes.remove(id);
        store.save();
        JsonObject o = new JsonObject();
        o.addProperty("success", on ? 1 : 0);
        o.addProperty("ave_like", catalogue.aveLike(post(id)));
        return o;
    }

    /** Stored waiting for approval (see approveComments), as the app tells the user. */
    private JsonElement sendComment(Call c) {
        Store.User user = user(c, false);
        int postId = Catalogue.id(post(intField(c, "post_id")));
        String text = field(c, "message");
        if (text.isEmpty()) throw new ApiError(422, "متن نظر خالی است", "validation");
        Store.Comment comment = new Store.Comment();
        comment.id = store.nextId();
        comment.post_id = postId;
        comment.user_id = user == null ? 0 : user.id;
        comment.name = user == null ? "مهمان" : user.display_name.isEmpty() ? user.username : user.display_name;
        comment.avatar = user != null && user.avatar != null ? user.avatar : "img/commenter-" + comment.id + ".png";
        comment.comment = text;
        comment.date = System.currentTimeMillis() / 1000;
        store.comments.add(comment);
        store.save();
        return message("نظر شما پس از تایید نمایش داده می‌شود");
    }

    private JsonElement trackVisit(Call c) {
        Store.User user = user(c, false);
        int id = Catalogue.id(post(intField(c, "post_id")));
        if (user != null) {
            user.visits.remove(Integer.valueOf(id));
            user.visits.add(0, id);
            store.save();
        }
        return message("ثبت شد");
    }

    /** Marks a season (with all its episodes) or one episode seen ("add") or not ("remove"). */
    private JsonElement seeSeries(Call c) {
        Store.User user = user(c, true);
        JsonObject p = post(intField(c, "product_id"));
        int postId = Catalogue.id(p);
        int seasonId = intField(c, "id_season");
        JsonObject season = null;
        for (JsonObject s : catalogue.seasons(p)) if (Catalogue.id(s) == seasonId) season = s;
        if (season == null) throw new ApiError(404, "فصل پیدا نشد", "not_found");
        boolean add = field(c, "type").equals("add");
        if (!add && !field(c, "type").equals("remove")) throw new ApiError(422, "نوع نامعتبر است", "validation");
        List<String> keys = new ArrayList<>();
        Integer part = Catalogue.intOrNull(field(c, "id_part"));
        for (JsonElement e : season.getAsJsonArray("episodes")) {
            int partId = Catalogue.id(e);
            if (part == null || part == partId) keys.add(postId + ":" + seasonId + ":" + partId);
        }
        if (keys.isEmpty()) throw new ApiError(404, "قسمت پیدا نشد", "not_found");
        if (part == null) keys.add(postId + ":" + seasonId);
        if (add) user.seen.addAll(keys);
        else user.seen.removeAll(keys);
        store.save();
        JsonObject o = message("ثبت شد");
        o.addProperty("success", 1);
        return o;
    }

    private JsonElement linkReport(Call c) {
        Store.User user = user(c, true);
        int postId = Catalogue.id(post(intField(c, "post_id")));
        String text = field(c, "message");
        if (text.isEmpty()) text = Catalogue.last(c.query, "message") == null ? "" : Catalogue.last(c.query, "message").trim();
        if (text.isEmpty()) throw new ApiError(422, "متن گزارش خالی است", "validation");
        Store.Report report = new Store.Report();
        report.id = store.nextId();
        report.user_id = user.id;
        report.post_id = postId;
        report.message = text;
        store.reports.add(report);
        store.save();
        return message("گزارش شما ثبت شد");
    }

    // ---------------------------------------------------------------- notifications

    private JsonArray notificationList(Store.User user) {
        return catalogue.seed.getAsJsonArray("notifications").deepCopy();
    }

    private JsonElement notifications(Store.User user) {
        JsonArray list = notificationList(user);
        int unread = 0;
        for (JsonElement n : list) if (!user.read_notifications.contains(Catalogue.id(n))) unread++;
        JsonObject o = new JsonObject();
        o.add("data", list);
        o.addProperty("unread_count", unread);
        return o;
    }

    private JsonElement readNotification(Call c) {
        Store.User user = user(c, true);
        int id = intField(c, "id");
        for (JsonElement n : notificationList(user))
            if (Catalogue.id(n) == id) {
                user.read_notifications.add(id);
                store.save();
                return message("خوانده شد");
            }
        throw new ApiError(404, "اعلان پیدا نشد", "not_found");
    }

    // ---------------------------------------------------------------- media requests

    /** The catalogue title a request names, or null while it is not in the catalogue. */
    private JsonObject requested(Store.Request r) {
        for (JsonObject p : catalogue.posts.values()) {
            String type = Catalogue.str(p, "type");
            if (!(r.type.equals("movie") ? type.equals("movies") : type.equals("series"))) continue;
            if (!r.name_fa.isEmpty() && r.name_fa.equals(Catalogue.str(p, "title"))) return p;
            if (!r.name_en.isEmpty() && r.name_en.equalsIgnoreCase(Catalogue.str(p, "title_en"))) return p;
        }
        return null;
    }

    private JsonElement sendRequest(Call c) {
        Store.User user = user(c, true);
        Store.Request r = new Store.Request();
        r.type = field(c, "type");
        r.name_fa = field(c, "name_fa");
        r.name_en = field(c, "name_en");
        r.year = field(c, "year");
        if (!r.type.equals("movie") && !r.type.equals("series")) throw new ApiError(422, "نوع درخواست نامعتبر است", "validation");
        if (r.name_fa.isEmpty() && r.name_en.isEmpty()) throw new ApiError(422, "نام فیلم یا سریال لازم است", "validation");
        r.id = store.nextId();
        r.user_id = user.id;
        store.requests.add(r);
        store.save();
        JsonObject o = message("درخواست شما ثبت شد");
        o.addProperty("id", r.id);
        return o;
    }

    private JsonElement requests(Store.User user) {
        JsonArray array = new JsonArray();
        for (int i = store.requests.size() - 1; i >= 0; i--) {
            Store.Request r = store.requests.get(i);
            if (r.user_id != user.id) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", r.id);
            o.addProperty("type", r.type);
            o.addProperty("name_fa", r.name_fa);
            o.addProperty("name_en", r.name_en);
            o.addProperty("year", r.year);
            o.addProperty("status", requested(r) != null ? "اضافه شد" : "در حال بررسی");
            array.add(o);
        }
        return array;
    }

    private JsonElement requestedPosts(Store.User user) {
        List<Integer> ids = new ArrayList<>();
        for (Store.Request r : store.requests) {
            if (r.user_id != user.id) continue;
            JsonObject p = requested(r);
            if (p != null && !ids.contains(Catalogue.id(p))) ids.add(Catalogue.id(p));
        }
        return catalogue.postItems(ids);
    }

    private JsonElement removeRequest(Call c) {
        Store.User user = user(c, true);
        int id = intField(c, "id");
        for (Store.Request r : store.requests)
            if (r.id == id && r.user_id == user.id) {
                store.requests.remove(r);
                store.save();
                return message("درخواست حذف شد");
            }
        throw new ApiError(404, "درخواست پیدا نشد", "not_found");
    }

    // ---------------------------------------------------------------- purchases

    private JsonArray plans() {
        JsonArray array = new JsonArray();
        for (JsonObject p : catalogue.plans.values()) array.add(catalogue.plan(p));
        return array;
    }

    private JsonObject plan(int id) {
        JsonObject p = catalogue.plans.get(id);
        if (p == null) throw new ApiError(404, "بسته پیدا نشد", "not_found");
        return p;
    }

    /** The discount a code gives on a plan for this user; a refused code throws. */
    private int discount(Store.User user, JsonObject plan, String code) {
        for (JsonElement e : catalogue.seed.getAsJsonArray("discounts")) {
            JsonObject d = e.getAsJsonObject();
            if (!d.get("code").getAsString().equalsIgnoreCase(code)) continue;
            if (!Catalogue.ids(d, "plans").contains(Catalogue.id(plan)))
                throw new ApiError(422, "این کد برای این بسته نیست", "invalid_code");
            if (user.used_codes.contains(code.toUpperCase()))
                throw new ApiError(422, "شما قبلا از این کد استفاده کرده‌اید", "code_used");
            return Catalogue.planPrice(plan) * d.get("percent").getAsInt() / 100;
        }
        throw new ApiError(422, "کد تخفیف نامعتبر است", "invalid_code");
    }

    private JsonElement checkDiscount(Call c) {
        Store.User user = user(c, true);
        JsonObject plan = plan(intField(c, "plan_id"));
        int discount = discount(user, plan, field(c, "code"));
        JsonObject o = message("کد تخفیف اعمال شد");
        o.addProperty("discount", discount);
        o.addProperty("price_pay", Catalogue.planPrice(plan) - discount);
        return o;
    }

    private JsonObject pay(Store.User user, String kind, int planId, int postId, int amount, String code) {
        Store.Payment p = new Store.Payment();
        p.id = store.nextId();
        p.user_id = user.id;
        p.kind = kind;
        p.plan_id = planId;
        p.post_id = postId;
        p.amount = amount;
        p.code = code;
        p.ref_id = String.valueOf(100000000 + random.nextInt(900000000));
        p.date = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
        store.payments.add(p);
        store.save();
        JsonObject o = new JsonObject();
        o.addProperty("url", base + "pay/" + p.id);
        return o;
    }

    private JsonElement buy(Call c) {
        Store.User user = user(c, true);
        JsonObject plan = plan(intField(c, "plan_id"));
        String code = field(c, "code");
        int discount = code.isEmpty() ? 0 : discount(user, plan, code);
        return pay(user, "plan", Catalogue.id(plan), 0, Catalogue.planPrice(plan) - discount, code.isEmpty() ? null : code);
    }

    private JsonElement buyMovie(Call c) {
        Store.User user = user(c, true);
        JsonObject p = post(intField(c, "id"));
        String price = Catalogue.str(p, "price");
        if (price.isEmpty()) throw new ApiError(422, "این عنوان به صورت تکی فروخته نمی‌شود", "not_for_sale");
        if (user.bought.contains(Catalogue.id(p))) throw new ApiError(422, "این عنوان را قبلا خریده‌اید", "already_bought");
        return pay(user, "movie", 0, Catalogue.id(p), Integer.parseInt(price), null);
    }

    private JsonElement transactions(Store.User user) {
        JsonArray array = new JsonArray();
        for (int i = store.payments.size() - 1; i >= 0; i--) {
            Store.Payment p = store.payments.get(i);
            if (p.user_id != user.id) continue;
            JsonObject o = new JsonObject();
            o.addProperty("ref_id", p.ref_id);
            o.addProperty("date", p.date);
            o.addProperty("price", String.valueOf(p.amount));
            o.addProperty("status", p.paid ? PAID : PENDING);
            array.add(o);
        }
        return array;
    }

    // ---------------------------------------------------------------- scanner, pages, images

    /**
     * The QR scanner host: hands a post to the device whose QR code was scanned. Only a
     * subscriber may do so; errors carry "error", as the app reads it.
     */
    private JsonElement scanner(Call c) {
        String socketId = field(c, "socketId");
        if (socketId.isEmpty()) throw new ApiError(422, "کد QR نامعتبر است", "کد QR نامعتبر است");
        JsonObject data = c.body.has("data") && c.body.get("data").isJsonObject() ? c.body.getAsJsonObject("data") : new JsonObject();
        Store.User user = store.byToken(data.has("token") ? data.get("token").getAsString() : "");
        if (user == null) throw new ApiError(401, "ابتدا وارد حساب کاربری خود شوید", "ابتدا وارد حساب کاربری خود شوید");
        if (!isVip(user)) throw new ApiError(403, "این امکان ویژه‌ی مشترکین است", "این امکان ویژه‌ی مشترکین است");
        String title;
        try {
            title = JsonParser.parseString(data.get("data").getAsString()).getAsJsonObject().get("title").getAsString();
        } catch (RuntimeException e) {
            throw new ApiError(422, "اطلاعات فیلم نامعتبر است", "اطلاعات فیلم نامعتبر است");
        }
        // Nothing reaches the device named by socketId, unlike the scanner host this class
        // imitates: the title is only logged and echoed back in the reply message.
        log("scanner: " + title + " sent to " + socketId);
        return message(title + " روی دستگاه دیگر باز شد");
    }

    /** Plain pages: the billing stand-in (always unpaid) and the outside links of the seed. */
    private synchronized String page(Call c) {
        String text;
        if (c.path.startsWith("pay/")) {
            int id = intPath(c.path);
            Store.Payment payment = null;
            for (Store.Payment p : store.payments) if (p.id == id) payment = p;
            if (payment == null) throw new ApiError(404, "پرداخت پیدا نشد", "not_found");
            text = "<h1>درگاه پرداخت آزمایشی</h1><p>مبلغ: " + payment.amount + " تومان</p>"
                    + "<p>وضعیت: پرداخت نشده. این درگاه فقط نمونه است و پرداختی انجام نمی‌دهد.</p>";
        } else {
            text = "<h1>" + c.path.substring(5) + "</h1><p>این پیوند در این نسخه به صفحه‌ای بیرونی نمی‌رود.</p>";
        }
        return "<!DOCTYPE html><html dir=\"rtl\"><head><meta charset=\"utf-8\"></head><body>" + text + "</body></html>";
    }

    private final Map<String, byte[]> images = new HashMap<>();

    /** A plain placeholder PNG, its colour taken from the name; wide names give a wide image. */
    private synchronized byte[] png(String name) {
        return images.computeIfAbsent(name, n -> {
            boolean wide = n.contains("wide") || n.contains("bg-") || n.contains("gallery") || n.contains("ad-") || n.contains("trailer");
            int w = wide ? 160 : 100;
            int h = wide ? 90 : 150;
            int hash = n.hashCode();
            int r = 60 + (hash & 0x7f), g = 60 + ((hash >> 8) & 0x7f), b = 60 + ((hash >> 16) & 0x7f);
            try {
                ByteArrayOutputStream raw = new ByteArrayOutputStream();
                for (int y = 0; y < h; y++) {
                    raw.write(0);
                    for (int x = 0; x < w; x++) {
                        boolean border = x < 3 || y < 3 || x >= w - 3 || y >= h - 3;
                        raw.write(border ? r / 2 : r);
                        raw.write(border ? g / 2 : g);
                        raw.write(border ? b / 2 : b);
                    }
                }
                ByteArrayOutputStream idat = new ByteArrayOutputStream();
                try (DeflaterOutputStream z = new DeflaterOutputStream(idat)) {
                    z.write(raw.toByteArray());
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
                chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
                chunk(out, "IDAT", idat.toByteArray());
                chunk(out, "IEND", new byte[0]);
                return out.toByteArray();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        });
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
