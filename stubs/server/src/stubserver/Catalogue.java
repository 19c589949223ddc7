package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stub server's catalogue: the seed data (stubs/server/seed.json) and the JSON shapes the app
 * reads, built from it together with what the users did (likes, comments, seen marks).
 */
class Catalogue {
    static final String[] QUALITY_TITLES = {"360p", "480p", "720p", "1080p", "1080p Full Hd", "4k"};
    static final String[] QUALITY_KEYS = {"360", "480", "720", "1080", "1080FullHd", "4k"};

    final JsonObject seed;
    final String base;
    final Store store;
    final Map<Integer, JsonObject> posts = new LinkedHashMap<>();
    final Map<String, Map<Integer, JsonObject>> terms = new LinkedHashMap<>();
    final Map<Integer, JsonObject> actors;
    final Map<Integer, JsonObject> directors;
    final Map<Integer, JsonObject> collections;
    final Map<Integer, JsonObject> themes;
    final Map<Integer, JsonObject> trailers;
    final Map<Integer, JsonObject> bloggers;
    final Map<Integer, JsonObject> youtube;
    final Map<Integer, JsonObject> apps;
    final Map<Integer, JsonObject> ads;
    final Map<Integer, JsonObject> plans;

    Catalogue(JsonObject seed, String base, Store store) {
        this.seed = seed;
        this.base = base;
        this.store = store;
        for (JsonElement p : seed.getAsJsonArray("posts")) posts.put(id(p), p.getAsJsonObject());
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("taxonomies").entrySet())
            terms.put(e.getKey(), index(e.getValue().getAsJsonArray()));
        actors = index(seed.getAsJsonArray("actors"));
        directors = index(seed.getAsJsonArray("directors"));
        collections = index(seed.getAsJsonArray("collections"));
        themes = index(seed.getAsJsonArray("themes"));
        trailers = index(seed.getAsJsonArray("trailers"));
        bloggers = index(seed.getAsJsonArray("bloggers"));
        youtube = index(seed.getAsJsonArray("youtube"));
        apps = index(seed.getAsJsonArray("apps"));
        ads = index(seed.getAsJsonArray("ads"));
        plans = index(seed.getAsJsonArray("plans"));
    }

    private static Map<Integer, JsonObject> index(JsonArray array) {
        Map<Integer, JsonObject> map = new LinkedHashMap<>();
        for (JsonElement e : array) map.put(id(e), e.getAsJsonObject());
        return map;
    }

    static int id(JsonElement e) {
        return e.getAsJsonObject().get("id").getAsInt();
    }

    static List<Integer> ids(JsonObject o, String key) {
        List<Integer> list = new ArrayList<>();
        if (o.has(key) && o.get(key).isJsonArray())
            for (JsonElement e : o.getAsJsonArray(key)) list.add(e.getAsInt());
        return list;
    }

    static boolean flag(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsBoolean();
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    String image(String name) {
        return base + "img/" + name + ".png";
    }

    // ---------------------------------------------------------------- small objects

    JsonObject term(String taxonomy, JsonObject t) {
        int id = id(t);
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("term_id", id);
        o.addProperty("name", str(t, "name"));
        o.addProperty("slug", taxonomy + "-" + id);
        o.addProperty("taxonomy", taxonomy);
        o.addProperty("image", image(taxonomy + "-" + id));
        o.addProperty("image2", image(taxonomy + "-" + id + "-2"));
        o.addProperty("count", postsWithTerm(taxonomy, id));
        o.addProperty("is_main", flag(t, "is_main"));
        return o;
    }

    int postsWithTerm(String taxonomy, int id) {
        int count = 0;
        for (JsonObject p : posts.values())
            if (ids(p, taxonomy).contains(id)) count++;
        return count;
    }

    /** A director as the post page reads it: a taxonomy term whose image2 is the photo. */
    JsonObject directorTerm(JsonObject d) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id(d));
        o.addProperty("term_id", id(d));
        o.addProperty("name", str(d, "name"));
        o.addProperty("taxonomy", "directors");
        o.addProperty("image", image("director-" + id(d)));
        o.addProperty("image2", image("director-" + id(d)));
        return o;
    }

    JsonObject actor(JsonObject a) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id(a));
        o.addProperty("name", str(a, "name"));
        o.addProperty("image", image("actor-" + id(a)));
        return o;
    }

    JsonObject director(JsonObject d) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id(d));
        o.addProperty("name", str(d, "name"));
        o.addProperty("image", image("director-" + id(d)));
        return o;
    }

    JsonObject collection(JsonObject c) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id(c));
        o.addProperty("name", str(c, "name"));
        o.addProperty("image", image("collection-" + id(c)));
        o.addProperty("count", ids(c, "posts").size());
        return o;
    }

    JsonObject theme(JsonObject t) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id(t));
        o.addProperty("title", str(t, "title"));
        o.addProperty("image", image("theme-" + id(t)));
        return o;
    }

    JsonObject trailer(JsonObject t) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id(t));
        o.addProperty("type", "trales_box");
        o.addProperty("title", str(t, "title"));
        o.addProperty("content", str(t, "content"));
        o.addProperty("image", image("trailer-" + id(t)));
        o.addProperty("video", base + "video/trailer-" + id(t) + ".mp4");
        return o;
    }

    /** A blogger video or a YouTube item: image, video and the related titles. */
    JsonObject clip(String kind, JsonObject b) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id(b));
        o.addProperty("title", str(b, "title"));
        o.addProperty("image", image(kind + "-" + id(b)));
        o.addProperty("video", base + "video/" + kind + "-" + id(b) + ".mp4");
        o.add("related", postItems(ids(b, "related")));
        return o;
    }

    JsonObject app(JsonObject a) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id(a));
        o.addProperty("title", str(a, "title"));
        o.addProperty("image", image("app-" + id(a)));
        o.addProperty("download_link", base + "files/app-" + id(a) + ".apk");
        return o;
    }

    JsonObject ad(JsonObject a) {
        JsonObject o = new JsonObject();
        o.addProperty("image", image("ad-" + id(a)));
        o.add("post_title", a.get("post_title"));
        o.addProperty("type", str(a, "type"));
        o.addProperty("link", str(a, "link"));
        o.addProperty("post_id", str(a, "post_id"));
        return o;
    }

    JsonObject plan(JsonObject p) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id(p));
        o.addProperty("title", str(p, "title"));
        o.addProperty("price", p.get("price").getAsInt());
        o.addProperty("sell_price", p.get("sell_price").getAsInt());
        o.addProperty("days", p.get("days").getAsInt());
        return o;
    }

    /** The price a plan is sold at before any discount code: sell_price, or price when that is 0. */
    static int planPrice(JsonObject p) {
        int sell = p.get("sell_price").getAsInt();
        return sell == 0 ? p.get("price").getAsInt() : sell;
    }

    JsonArray themesArray() {
        JsonArray array = new JsonArray();
        for (JsonObject t : themes.values()) array.add(theme(t));
        return array;
    }

    // ---------------------------------------------------------------- posts

    JsonArray taxonomyList(JsonObject p, String taxonomy) {
        JsonArray array = new JsonArray();
        Map<Integer, JsonObject> all = terms.get(taxonomy);
        for (int id : ids(p, taxonomy))
            if (all.containsKey(id)) array.add(term(taxonomy, all.get(id)));
        return array;
    }

    List<JsonObject> seasons(JsonObject p) {
        List<JsonObject> list = new ArrayList<>();
        if (p.has("seasons"))
            for (JsonElement e : p.getAsJsonArray("seasons")) list.add(e.getAsJsonObject());
        return list;
    }

    /** Share of likes among all reactions, in percent: seed counts plus the users' reactions. */
    int aveLike(JsonObject p) {
        int id = id(p);
        int likes = p.get("likes").getAsInt();
        int dislikes = p.get("dislikes").getAsInt();
        for (Store.User user : store.users) {
            String type = user.likes.get(id);
            if ("like".equals(type)) likes++;
            if ("dislike".equals(type)) dislikes++;
        }
        return likes + dislikes == 0 ? 0 : Math.round(100f * likes / (likes + dislikes));
    }

    /** A post as every list shows it. */
    JsonObject postItem(JsonObject p) {
        int id = id(p);
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("type", str(p, "type"));
        o.addProperty("title", str(p, "title"));
        o.addProperty("desc", str(p, "desc"));
        o.addProperty("image", image("poster-" + id));
        o.addProperty("image_horizantal", image("wide-" + id));
        List<JsonObject> seasons = seasons(p);
        int season = seasons.size();
        int episode = season == 0 ? 0 : seasons.get(season - 1).getAsJsonArray("episodes").size();
        o.addProperty("season", season);
        o.addProperty("episode", episode);
        o.addProperty("price", str(p, "price"));
        o.addProperty("update_text", season == 0 ? "" : "فصل " + season + " قسمت " + episode);
        o.addProperty("update_news", str(p, "update_news"));
        o.addProperty("preview_link", flag(p, "preview") ? base + "video/preview-" + id + ".mp4" : "");
        o.addProperty("year", str(p, "year"));
        JsonArray countries = taxonomyList(p, "countries");
        o.addProperty("country", countries.size() == 0 ? "" : countries.get(0).getAsJsonObject().get("name").getAsString());
        o.addProperty("imdb_rate", str(p, "imdb_rate"));
        o.addProperty("ave_like", aveLike(p));
        o.addProperty("dubed", flag(p, "dubed"));
        o.addProperty("subed", flag(p, "subed"));
        o.add("genres", taxonomyList(p, "genres"));
        o.add("countries", countries);
        return o;
    }

    JsonArray postItems(List<Integer> ids) {
        JsonArray array = new JsonArray();
        for (int id : ids)
            if (posts.containsKey(id)) array.add(postItem(posts.get(id)));
        return array;
    }

    JsonArray postItemsOf(List<JsonObject> list) {
        JsonArray array = new JsonArray();
        for (JsonObject p : list) array.add(postItem(p));
        return array;
    }

    /** May this user (null for a guest) have the links of this post. */
    boolean mayWatch(JsonObject p, Store.User user) {
        if (user == null) return false;
        // a subscription opens priced titles too (the app plays any title for a VIP; see DialogNonVipWarning)
        if (!str(p, "price").isEmpty()) return user.bought.contains(id(p)) || StubServer.isVip(user);
        if (flag(p, "vip")) return StubServer.isVip(user);
        return true;
    }

    JsonElement linkDownload(JsonObject p, Store.User user) {
        int id = id(p);
        boolean may = mayWatch(p, user);
        if (!"series".equals(str(p, "type"))) {
            if (!may) return new JsonArray();
            JsonObject links = new JsonObject();
            if (flag(p, "subed")) links.add("sub", movieTrack(id, "sub"));
            if (flag(p, "dubed")) links.add("dub", movieTrack(id, "dub"));
            return links;
        }
        JsonArray array = new JsonArray();
        if (!may) return array;
        for (JsonObject s : seasons(p)) {
            int seasonId = id(s);
            JsonObject season = new JsonObject();
            season.addProperty("id", seasonId);
            season.addProperty("nameseason", str(s, "name"));
            season.addProperty("seen", user.seen.contains(id + ":" + seasonId));
            JsonArray list = new JsonArray();
            for (JsonElement e : s.getAsJsonArray("episodes")) {
                JsonObject ep = e.getAsJsonObject();
                int partId = id(ep);
                JsonObject episode = new JsonObject();
                episode.addProperty("id", partId);
                episode.addProperty("title", str(ep, "title"));
                episode.addProperty("pic", image("episode-" + partId));
                episode.addProperty("see", user.seen.contains(id + ":" + seasonId + ":" + partId));
                episode.add("sub", episodeTrack(partId, "sub", flag(p, "subed")));
                episode.add("dub", episodeTrack(partId, "dub", flag(p, "dubed")));
                list.add(episode);
            }
            season.add("list", list);
            array.add(season);
        }
        return array;
    }

    private JsonArray movieTrack(int id, String track) {
        JsonArray array = new JsonArray();
        for (int i = 0; i < QUALITY_TITLES.length; i++) {
            JsonObject q = new JsonObject();
            q.addProperty("title", QUALITY_TITLES[i]);
            q.addProperty("link", base + "video/" + id + "-" + track + "-" + QUALITY_KEYS[i] + ".mp4");
            array.add(q);
        }
        return array;
    }

    private JsonObject episodeTrack(int partId, String track, boolean present) {
        JsonObject o = new JsonObject();
        for (String key : QUALITY_KEYS)
            o.addProperty(key, present ? base + "video/" + partId + "-" + track + "-" + key + ".mp4" : "");
        return o;
    }

    /** The post page: the list fields plus everything data-post carries. */
    JsonObject postDetail(JsonObject p, Store.User user) {
        int id = id(p);
        JsonObject o = postItem(p);
        o.addProperty("desc_html", "<p>" + str(p, "desc") + "</p>");
        JsonArray stars = new JsonArray();
        for (int a : ids(p, "stars")) if (actors.containsKey(a)) stars.add(actor(actors.get(a)));
        o.add("stars", stars);
        JsonArray actorList = new JsonArray();
        for (int a : ids(p, "actors")) if (actors.containsKey(a)) actorList.add(actor(actors.get(a)));
        o.add("actors", actorList);
        JsonArray directorList = new JsonArray();
        for (int d : ids(p, "directors")) if (directors.containsKey(d)) directorList.add(directorTerm(directors.get(d)));
        o.add("directors", directorList);
        JsonArray gallery = new JsonArray();
        int galleryCount = p.has("gallery") ? p.get("gallery").getAsInt() : 0;
        for (int i = 1; i <= galleryCount; i++) gallery.add(image("gallery-" + id + "-" + i));
        o.add("gallery_images", gallery);
        o.add("collection", postItems(collectionMates(id)));
        o.add("comments", comments(id));
        o.add("related", postItems(related(p)));
        o.add("link_download", linkDownload(p, user));
        o.addProperty("is_bookmark", user != null && user.watch_list.contains(id));
        String like = user == null ? null : user.likes.get(id);
        o.add("type_like", like == null ? JsonNull.INSTANCE : new JsonPrimitive(like));
        o.addProperty("movie_bg", image("bg-" + id));
        o.addProperty("movie_ages", str(p, "movie_ages"));
        return o;
    }

    /** The other titles of the collections this post is in. */
    List<Integer> collectionMates(int id) {
        List<Integer> list = new ArrayList<>();
        for (JsonObject c : collections.values()) {
            List<Integer> members = ids(c, "posts");
            if (!members.contains(id)) continue;
            for (int m : members)
                if (m != id && !list.contains(m)) list.add(m);
        }
        return list;
    }

    /** Titles sharing a genre with this one, the most shared genres first. */
    List<Integer> related(JsonObject p) {
        int id = id(p);
        List<Integer> genres = ids(p, "genres");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject other : posts.values()) {
            if (id(other) == id) continue;
            if (shared(genres, ids(other, "genres")) > 0) list.add(other);
        }
        list.sort(Comparator.comparingInt((JsonObject o) -> -shared(genres, ids(o, "genres"))));
        List<Integer> result = new ArrayList<>();
        for (JsonObject o : list) if (result.size() < 10) result.add(id(o));
        return result;
    }

    private static int shared(List<Integer> a, List<Integer> b) {
        int n = 0;
        for (int x : a) if (b.contains(x)) n++;
        return n;
    }

    // ---------------------------------------------------------------- comments

    /** Approved comments of a post (seed and users'), replies nested under their parent. */
    JsonArray comments(int postId) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("comments")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("post_id").getAsInt() == postId) all.add(c);
        }
        for (Store.Comment c : store.comments) {
            if (c.post_id != postId || !c.approved) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", c.id);
            o.addProperty("parent_id", c.parent_id);
            o.addProperty("name", c.name);
            o.addProperty("avatar", base + c.avatar);
            o.addProperty("date", c.date);
            o.addProperty("comment", c.comment);
            all.add(o);
        }
        return commentTree(all, 0);
    }

    private JsonArray commentTree(List<JsonObject> all, int parent) {
        JsonArray array = new JsonArray();
        for (JsonObject c : all) {
            int p = c.has("parent_id") ? c.get("parent_id").getAsInt() : 0;
            if (p != parent) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", id(c));
            o.addProperty("name", str(c, "name"));
            o.addProperty("avatar", c.has("avatar") ? str(c, "avatar") : image("commenter-" + id(c)));
            o.addProperty("date", c.get("date").getAsLong());
            o.addProperty("comment", str(c, "comment"));
            o.add("children", commentTree(all, id(c)));
            array.add(o);
        }
        return array;
    }

    /** Seed comments marked valuable, as the home section and the full list show them. */
    JsonArray valuableComments() {
        JsonArray array = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("comments")) {
            JsonObject c = e.getAsJsonObject();
            if (!flag(c, "valuable")) continue;
            int postId = c.get("post_id").getAsInt();
            JsonObject o = new JsonObject();
            o.addProperty("post_id", String.valueOf(postId));
            o.addProperty("post_image", image("poster-" + postId));
            o.addProperty("author_image", image("commenter-" + id(c)));
            o.addProperty("author", str(c, "name"));
            o.addProperty("comment", str(c, "comment"));
            array.add(o);
        }
        return array;
    }

    // ---------------------------------------------------------------- search

    /**
     * The titles a get-posts query selects, in its order. Bracketed keys (genres[0]) arrive
     * under their bare name; a repeated post_type counts by its last value.
     */
    List<JsonObject> search(Map<String, List<String>> q, Store.User user) {
        List<JsonObject> result = new ArrayList<>();
        String postType = last(q, "post_type");
        String text = last(q, "search");
        List<Integer> genres = ints(q.get("genres"));
        List<Integer> countries = ints(q.get("countries"));
        List<Integer> articles = ints(q.get("articles"));
        List<Integer> collection = ints(q.get("collection"));
        List<Integer> theme = ints(q.get("theme"));
        List<String> dubble = q.getOrDefault("dubble", new ArrayList<>());
        Integer minYear = intOrNull(last(q, "minyear"));
        Integer maxYear = intOrNull(last(q, "maxyear"));
        boolean recent = "true".equals(last(q, "recent_view"));
        boolean priced = isTrue(last(q, "price"));
        boolean vip = isTrue(last(q, "vip"));
        boolean special = isTrue(last(q, "special"));

        List<Integer> inCollections = new ArrayList<>();
        for (int c : collection) if (collections.containsKey(c)) inCollections.addAll(ids(collections.get(c), "posts"));
        List<Integer> inThemes = new ArrayList<>();
        for (int t : theme) if (themes.containsKey(t)) inThemes.addAll(ids(themes.get(t), "posts"));

        for (JsonObject p : posts.values()) {
            int id = id(p);
            if (postType != null && !postType.equals(str(p, "type"))) continue;
            if (text != null && !text.trim().isEmpty()) {
                String t = text.trim().toLowerCase();
                if (!str(p, "title").toLowerCase().contains(t) && !str(p, "title_en").toLowerCase().contains(t)) continue;
            }
            if (!genres.isEmpty() && shared(genres, ids(p, "genres")) == 0) continue;
            if (!countries.isEmpty() && shared(countries, ids(p, "countries")) == 0) continue;
            if (!articles.isEmpty() && shared(articles, ids(p, "articles")) == 0) continue;
            if (!collection.isEmpty() && !inCollections.contains(id)) continue;
            if (!theme.isEmpty() && !inThemes.contains(id)) continue;
            if (dubble.contains("dub") && !flag(p, "dubed")) continue;
            if (dubble.contains("sub") && !flag(p, "subed")) continue;
            Integer year = intOrNull(str(p, "year"));
            if (minYear != null && (year == null || year < minYear)) continue;
            if (maxYear != null && (year == null || year > maxYear)) continue;
            if (recent && (user == null || !user.visits.contains(id))) continue;
            if (priced && str(p, "price").isEmpty()) continue;
            if (vip && !flag(p, "vip")) continue;
            if (special && !flag(p, "special")) continue;
            result.add(p);
        }

        String order = last(q, "order");
        if ("imdb".equals(order)) {
            result.sort(Comparator.comparingDouble((JsonObject p) -> -Double.parseDouble(str(p, "imdb_rate"))));
        } else if ("yearold".equals(order)) {
            result.sort(Comparator.comparingInt((JsonObject p) -> Integer.parseInt(str(p, "year"))));
        } else if ("yearnew".equals(order)) {
            result.sort(Comparator.comparingInt((JsonObject p) -> -Integer.parseInt(str(p, "year"))));
        } else if (recent) {
            result.sort(Comparator.comparingInt((JsonObject p) -> user.visits.indexOf(id(p))));
        } else {
            result.sort(Comparator.comparing((JsonObject p) -> str(p, "date")).reversed());
        }
        return result;
    }

    static String last(Map<String, List<String>> q, String key) {
        List<String> values = q.get(key);
        return values == null || values.isEmpty() ? null : values.get(values.size() - 1);
    }

    static boolean isTrue(String value) {
        return value != null && !value.equals("false") && !value.equals("0");
    }

    static Integer intOrNull(String value) {
        try {
            return value == null ? null : Integer.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static List<Integer> ints(List<String> values) {
        List<Integer> list = new ArrayList<>();
        if (values != null)
            for (String v : values) {
                Integer i = intOrNull(v);
                if (i != null) list.add(i);
            }
        return list;
    }

    // ---------------------------------------------------------------- dynamic pages

    /** A page of the home/movies/series tabs: the seed sections with their ids made into objects. */
    JsonArray page(String name, Store.User user) {
        JsonArray result = new JsonArray();
        for (JsonElement e : seed.getAsJsonObject("pages").getAsJsonArray(name)) {
            JsonObject section = e.getAsJsonObject().deepCopy();
            String type = section.has("type") ? section.get("type").getAsString() : null;
            if (type == null || type.equals("special") || type.equals("category") || type.equals("mazmon_post")) {
                if (!section.has("type_slider") || type != null) section.add("posts", sectionPosts(section, user));
            } else {
                switch (type) {
                    case "collection":
                        section.add("posts", map(section, "posts", collections, "collection"));
                        break;
                    case "trales":
                        section.add("posts", map(section, "posts", trailers, "trailer"));
                        break;
                    case "stars":
                        section.add("posts", map(section, "posts", actors, "actor"));
                        break;
                    case "youtube":
                        section.add("posts", map(section, "posts", youtube, "youtube"));
                        break;
                    case "apps":
                        section.add("posts", map(section, "posts", apps, "app"));
                        break;
                    case "bloger":
                        section.add("posts", map(section, "posts", bloggers, "bloger"));
                        break;
                    case "director":
                        section.add("director", map(section, "director", directors, "director"));
                        break;
                    case "ads":
                        section.add("ads_items", map(section, "ads_items", ads, "ad"));
                        break;
                    case "all_category":
                        section.add("terms", map(section, "terms", terms.get("articles"), "articles"));
                        break;
                    case "mazmon":
                        section.add("terms", map(section, "terms", themes, "theme"));
                        break;
                    case "valuable_comments":
                        section.add("comments", valuableComments());
                        break;
                    default:
                        break;
                }
            }
            section.remove("query");
            result.add(section);
        }
        return result;
    }

    /** A post row's titles: listed ids, or the first ten its query (or taxonomy) selects. */
    private JsonArray sectionPosts(JsonObject section, Store.User user) {
        if (section.has("posts")) return postItems(ids(section, "posts"));
        String query = str(section, "query");
        if (query.isEmpty() && section.has("taxonomy") && !section.get("taxonomy").isJsonNull())
            query = section.get("taxonomy").getAsString() + "=" + section.get("taxonomy_id").getAsInt();
        List<JsonObject> found = search(StubServer.parseQuery(query), user);
        return postItemsOf(found.subList(0, Math.min(10, found.size())));
    }

    private JsonArray map(JsonObject section, String key, Map<Integer, JsonObject> from, String kind) {
        JsonArray array = new JsonArray();
        for (int id : ids(section, key)) {
            JsonObject o = from.get(id);
            if (o == null) continue;
            switch (kind) {
                case "collection": array.add(collection(o)); break;
                case "trailer": array.add(trailer(o)); break;
                case "actor": array.add(actor(o)); break;
                case "youtube": array.add(clip("youtube", o)); break;
                case "bloger": array.add(clip("bloger", o)); break;
                case "app": array.add(app(o)); break;
                case "director": array.add(director(o)); break;
                case "ad": array.add(ad(o)); break;
                case "theme": array.add(theme(o)); break;
                default: array.add(term(kind, o)); break;
            }
        }
        return array;
    }
}
