/*
 * Base class for the post page tests, built on AppTest's stub server and waitUntil. Before each
 * test it resets to a guest by clearing the stored token and MainActivity.profile. Tests then
 * create users through the server's register and buy endpoints, and load the profile into
 * MainActivity.profile. They open PostActivity with the same id and vip extras a post row passes,
 * and wait for its data. The rest are view queries: texts of visible TextViews, views inside
 * window-manager dialogs, which drawable an ImageView shows, and the latest toast's text.
 */
package com.ralledor.maxis7567.filmjazab2.post;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralledor.maxis7567.filmjazab2.AppTest;
import com.ralledor.maxis7567.filmjazab2.main.MainActivity;
import com.ralledor.maxis7567.filmjazab2.model.Profile;
import com.ralledor.maxis7567.filmjazab2.services.Api;
import com.ralledor.maxis7567.filmjazab2.services.volley.LocalError;
import com.ralledor.maxis7567.filmjazab2.services.volley.RespondError;
import com.ralledor.maxis7567.filmjazab2.services.volley.Response;
import com.ralledor.maxis7567.filmjazab2.services.volley.ResponseError;
import com.ralledor.maxis7567.filmjazab2.tools.DataBaseTokenID;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** Shared steps of the post page tests: users made through the stub server, the page opened as a post row opens it. */
public abstract class PostTest extends AppTest {
    /**
     * One counter for every test in the JVM; with the nanoTime suffix it keeps each registered
     * user name distinct.
     */
    private static final AtomicInteger users = new AtomicInteger();

    /**
     * Post ids the stub server serves; some tests also use other ids directly.
     */
    protected static final int MOVIE = 1001, MOVIE_DUB_ONLY = 1002, VIP_MOVIE = 1003, PRICED_MOVIE = 1004, SERIES = 2001;

    /**
     * The token store and the static profile outlive activities, so each test starts from a guest
     * rather than the previous test's login.
     */
    @Before
    public void guest() {
        DataBaseTokenID.ResetTokenID(context());
        MainActivity.profile = null;
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Posts JSON to the stub server, as any client would, and returns its answer. */
    protected static JsonElement call(String path, String token, JsonObject body) {
        try {
            // Requests go over plain HttpURLConnection, apart from the app's own networking, so
            // setup does not depend on the code under test.
            HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            // The bearer header is sent only when a token is given; register is called with null.
            if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // At status 400 or above the error stream is read, so the server's JSON error body is
            // returned to the caller instead of an exception from getInputStream.
            InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            // I/O failures become AssertionError, so callers and tests need no checked exceptions.
            throw new AssertionError(e);
        }
    }

    /** GETs from the stub server with the user's token. */
    protected static JsonElement get(String path, String token) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
            if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
            // Same status split as call: error bodies are parsed and returned too.
            InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Registers a fresh user, stores its token as LoginActivity does and loads the profile as
     * MainActivity does at start; returns the token.
     */
    protected static String loggedIn() {
        // For example, counter 3 with a nanoTime remainder of 42017 gives "postuser342017".
        String name = "postuser" + users.incrementAndGet() + System.nanoTime() % 100000;
        JsonObject body = new JsonObject();
        body.addProperty("username", name);
        body.addProperty("email", name + "@example.com");
        body.addProperty("password", "secret123");
        // The register answer must hold a string token; without one this line throws and the test
        // fails.
        String token = call("register-user", null, body).getAsJsonObject().get("token").getAsString();
        // The token goes into the same store that LoginActivity writes, so the app treats the user
        // as logged in.
        DataBaseTokenID.WriteTokenID(context(), token);
        profile();
        return token;
    }

    /** A logged-in user whose subscription plan was bought and (by this test) paid; the profile reloaded. */
    protected static String vip() {
        String token = loggedIn();
        JsonObject body = new JsonObject();
        body.addProperty("plan_id", 1);
        // buy answers with a pay URL. Marking it paid makes the plan active, and the profile
        // reload below then shows isVip.
        server.markPaid(call("buy", token, body).getAsJsonObject().get("url").getAsString());
        profile();
        return token;
    }

    /** Loads MainActivity.profile through Api.getProfile, as MainActivity does at start. */
    protected static Profile profile() {
        // Clearing the profile first keeps the wait below from passing on a stale profile.
        MainActivity.profile = null;
        Api.getProfile(context(), new Response<JsonObject>() {
            @Override
            public void respond(JsonObject data) {
                MainActivity.profile = Api.gson.fromJson(data.get("data").getAsJsonObject(), Profile.class);
            }
        }, new ResponseError<JsonObject>() {
            @Override
            public void error(RespondError<JsonObject> e) {
                // A server error fails the test with the server's answer, and a local error fails
                // it with its message.
                throw new AssertionError(String.valueOf(e.getRespond()));
            }
        }, new LocalError() {
            @Override
            public void error(String e) {
                throw new AssertionError(e);
            }
        });
        // The wait ends once the respond callback has set the profile.
        waitUntil("the profile", () -> MainActivity.profile != null);
        return MainActivity.profile;
    }

    /** Opens the post page as a post row does (extras id and vip) and waits for its data. */
    protected static PostActivity open(int id) {
        Intent intent = new Intent(context(), PostActivity.class).putExtra("id", id);
        // The vip extra is added only when a profile is loaded, so a guest's intent carries only
        // the id.
        if (MainActivity.profile != null) intent.putExtra("vip", MainActivity.profile.isVip());
        PostActivity activity = Robolectric.buildActivity(PostActivity.class, intent).setup().get();
        // PostActivity sets post when its data arrives. Layout and a looper idle then let work
        // posted after loading finish before the test reads views.
        waitUntil("the post data", () -> activity.post != null);
        layout(activity);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Runs the main looper for a while, for requests that should not go out. */
    protected static void settle() {
        // The end time is fixed once, so the wait's condition turns true after 500 ms of wall
        // time.
        long end = System.currentTimeMillis() + 500;
        waitUntil("half a second", () -> System.currentTimeMillis() > end);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The views the WindowManager-added dialogs show (DialogLoading, DialogNonVipWarning ...), latest last. */
    protected static View windowView(Activity activity, int id) {
        // Idling first attaches dialogs added by posted work before the search.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowWindowManagerImpl windowManager = Shadow.extract(activity.getWindowManager());
        View found = null;
        // Every window view is searched and the last match kept, so the newest dialog wins when
        // two share an id; the result is null when none has it.
        for (View view : windowManager.getViews())
            if (view.findViewById(id) != null) found = view.findViewById(id);
        return found;
    }

    /** The texts of the shown TextViews under a view, laid out or not. */
    protected static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        shownTexts(root, texts);
        return texts;
    }

    private static void shownTexts(View view, List<String> texts) {
        // The walk stops at a view that is not VISIBLE, so nothing under a hidden container is
        // collected, whatever its children's own visibility.
        if (view.getVisibility() != View.VISIBLE) return;
        // TextViews with empty text are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) shownTexts(((ViewGroup) view).getChildAt(i), texts);
    }

    /** Whether the ImageView shows this drawable resource. */
    protected static boolean shows(ImageView view, int drawable) {
        // Drawables are compared by ConstantState, which drawables loaded from the same resource
        // share.
        return view.getDrawable() != null && view.getDrawable().getConstantState().equals(view.getContext().getDrawable(drawable).getConstantState());
    }

    /** Text of the latest KToast / Toast. */
    protected static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) return null;
        // A toast without a custom view is read through the shadow's text. For one with a view,
        // such as a KToast, all its TextViews are joined with spaces.
        if (toast.getView() == null) return ShadowToast.getTextOfLatestToast();
        List<String> texts = new ArrayList<>();
        collect(toast.getView(), texts);
        return String.join(" ", texts);
    }

    private static void collect(View view, List<String> texts) {
        // Unlike shownTexts, this walk ignores visibility and keeps empty texts.
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
    }
}
