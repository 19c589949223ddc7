package com.ralledor.maxis7567.filmjazab2.browse;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralledor.maxis7567.filmjazab2.AppTest;
import com.ralledor.maxis7567.filmjazab2.R;
import com.ralledor.maxis7567.filmjazab2.TextPlans;
import com.ralledor.maxis7567.filmjazab2.main.MainActivity;
import com.ralledor.maxis7567.filmjazab2.main.search.FilterStatics;
import com.ralledor.maxis7567.filmjazab2.services.volley.RequestQueueContainer;
import com.ralledor.maxis7567.filmjazab2.tools.DataBaseTokenID;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * What a user does on the search, category and list pages: start the app, tap, scroll a list,
 * read its rows; and the requests the app sent, as the queue saw them.
 */
public abstract class BrowseTest extends AppTest {
    /** URLs of the requests the app queued since the test began, in order. */
    protected final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /**
     * This records only the QUEUED event, so each request is listed once, when the app queues it,
     * whatever the answer.
     */
    private final RequestQueue.RequestEventListener listener = new RequestQueue.RequestEventListener() {
        @Override
        public void onRequestEvent(Request<?> request, int event) {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) requests.add(request.getUrl());
        }
    };
    private RequestQueue queue;

    /**
     * These statics outlive activities and tests. Left set, start() would see an earlier test's
     * genres or share text and stop waiting too early.
     */
    @Before
    public void clearStatics() {
        MainActivity.profile = null;
        MainActivity.reloadProfile = false;
        MainActivity.nextPage = null;
        FilterStatics.countries = null;
        FilterStatics.genres = null;
        TextPlans.shareAppText = "";
        // The queue is the app-wide one. The listener is removed in @After so that a finished test
        // adds nothing to the next test's list.
        queue = RequestQueueContainer.getRequestQueue(RuntimeEnvironment.getApplication());
        queue.addRequestEventListener(listener);
    }

    @After
    public void stopListening() {
        queue.removeRequestEventListener(listener);
    }

    /** The requests queued whose URL contains the text. */
    protected List<String> requestsTo(String text) {
        List<String> found = new ArrayList<>();
        // A synchronized list must still be locked while it is iterated, because the listener may
        // add from the queue's threads.
        synchronized (requests) {
            for (String url : requests) if (url.contains(text)) found.add(url);
        }
        return found;
    }

    /** MainActivity as the launcher starts it, once its start-up requests have answered. */
    protected static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each condition is set by a different start-up step, and all of them must hold before the
        // activity is used.
        waitUntil("start-up requests", () -> dialogs(activity).isEmpty() && FilterStatics.genres != null
                && !TextPlans.shareAppText.isEmpty() && activity.findViewById(R.id.main_toolbar_menu).hasOnClickListeners());
        return activity;
    }

    protected static MainActivity startLoggedIn(String token) {
        // The token is written before start(), so MainActivity finds it when it is created and
        // loads the profile.
        DataBaseTokenID.WriteTokenID(RuntimeEnvironment.getApplication(), token);
        MainActivity activity = start();
        waitUntil("profile", () -> MainActivity.profile != null);
        return activity;
    }

    /** Opens the drawer, taps its item and lets the drawer settle. */
    protected static void drawerItem(MainActivity activity, int id) {
        DrawerLayout drawer = activity.findViewById(R.id.main_drawer);
        // With false the drawer opens without animation. The loop then steps the drawer's scroll
        // and frames so that any close movement the click begins can finish.
        drawer.openDrawer(GravityCompat.START, false);
        click(activity.findViewById(id));
        for (int i = 0; i < 100; i++) {
            drawer.computeScroll();
            frames(1);
        }
    }

    /** Starts an activity with the intent another screen sent, and lets its requests answer. */
    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The tag of the page on top of MainActivity's container. */
    protected static String top(MainActivity activity) {
        // This throws NullPointerException when the container holds no fragment.
        return activity.fragmentManager.findFragmentById(R.id.main_framelayout).getTag();
    }

    /** The text of a TextView of a row. */
    protected static String rowText(RecyclerView rec, int position, int id) {
        return ((TextView) row(rec, position).itemView.findViewById(id)).getText().toString();
    }

    /** That text view of every row, scrolling through the list (which binds the last row, as a user's scroll does). */
    protected static List<String> rowTexts(RecyclerView rec, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rec.getAdapter().getItemCount(); i++) texts.add(rowText(rec, i, id));
        return texts;
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A new user's token, registered through the server. */
    protected static String newUserToken() throws Exception {
        // nanoTime makes each name new, so repeated calls never reuse a username or email.
        String name = "j12u" + System.nanoTime();
        JsonObject body = new JsonObject();
        body.addProperty("username", name);
        body.addProperty("email", name + "@example.com");
        body.addProperty("password", "secret12");
        return call("register-user", null, body).get("token").getAsString();
    }

    /** A POST to the server, as the app makes it. */
    protected static JsonObject call(String path, String token, JsonObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", "application/json");
        // A null token sends no Authorization header, as for registration.
        if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
        c.setDoOutput(true);
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        // On an HTTP error status, getInputStream throws IOException, so a refused call fails the
        // test here.
        return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
