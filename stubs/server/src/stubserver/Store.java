package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * What the stub server keeps across restarts: users with their tokens and everything they did
 * (watch list, likes, visits, seen marks, purchases, comments, requests, payments, reports).
 * Written as one JSON file after every change.
 */
class Store {

    static class User {
        int id;
        String username;
        String email;
        String phone;
        String salt;
        String password_hash;
        String first_name = "";
        String last_name = "";
        String display_name = "";
        /** Server path of the chosen avatar image (img/...), or null. */
        String avatar;
        /** yyyy-MM-dd, or null when the user never had a subscription. */
        String expire_date;
        String google_id;
        List<String> firebase_tokens = new ArrayList<>();
        /** Post ids, last added first. */
        List<Integer> watch_list = new ArrayList<>();
        /** Post id to "like" or "dislike". */
        Map<Integer, String> likes = new HashMap<>();
        /** Visited post ids, last visit first. */
        List<Integer> visits = new ArrayList<>();
        /** "post:season" and "post:season:part" keys. */
        Set<String> seen = new HashSet<>();
        List<Integer> bought = new ArrayList<>();
        Set<Integer> read_notifications = new HashSet<>();
        /** Discount codes used in a paid payment. */
        Set<String> used_codes = new HashSet<>();
    }

    static class Comment {
        int id;
        int post_id;
        int parent_id;
        int user_id;
        String name;
        /** Server path of the avatar image (img/...). */
        String avatar;
        String comment;
        long date;
        boolean approved;
    }

    static class Request {
        int id;
        int user_id;
        String type;
        String name_fa;
        String name_en;
        String year;
    }

    static class Payment {
        int id;
        int user_id;
        /** "plan" or "movie". */
        String kind;
        int plan_id;
        int post_id;
        int amount;
        String code;
        String ref_id;
        String date;
        boolean paid;
    }

    static class Report {
        int id;
        int user_id;
        int post_id;
        String message;
    }

    int next_id = 1;
    List<User> users = new ArrayList<>();
    /** Token to user id. */
    Map<String, Integer> tokens = new HashMap<>();
    List<Comment> comments = new ArrayList<>();
    List<Request> requests = new ArrayList<>();
    List<Payment> payments = new ArrayList<>();
    List<Report> reports = new ArrayList<>();

    private transient File file;
    private static final Gson gson = new GsonBuilder().setPrettyPrinting().create();

    static Store load(File file) throws IOException {
        Store store;
        if (file.exists()) {
            store = gson.fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), Store.class);
        } else {
            store = new Store();
        }
        store.file = file;
        return store;
    }

    int nextId() {
        return next_id++;
    }

    void save() {
        try {
            File dir = file.getAbsoluteFile().getParentFile();
            dir.mkdirs();
            File tmp = new File(dir, file.getName() + ".tmp");
            Files.write(tmp.toPath(), gson.toJson(this).getBytes(StandardCharsets.UTF_8));
            Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    User user(int id) {
        for (User user : users)
            if (user.id == id) return user;
        return null;
    }

    User byToken(String token) {
        Integer id = tokens.get(token);
        return id == null ? null : user(id);
    }

    /** Finds a user by username, e-mail or phone, as the login screens send any of them. */
    User byLogin(String login) {
        for (User user : users) {
            if (login.equalsIgnoreCase(user.username)) return user;
            if (user.email != null && login.equalsIgnoreCase(user.email)) return user;
            if (user.phone != null && !user.phone.isEmpty() && login.equals(user.phone)) return user;
        }
        return null;
    }
}
