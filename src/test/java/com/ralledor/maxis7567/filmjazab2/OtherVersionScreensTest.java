/*
 * Runs screens that are started with extras rather than from the launcher, mostly against the stub
 * server with the looper and proxy set up by AppTest. logIn signs the seed user in over plain HTTP
 * and stores the token and profile where the screens look for them; logOut clears both after each
 * test so the next one starts as a guest. Each test builds one activity, waits for its data to
 * appear, takes the Intent it starts next and builds the next screen from that Intent by hand. The
 * print helper writes what is on screen to the test output.
 */
package com.ralledor.maxis7567.filmjazab2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralledor.maxis7567.filmjazab2.actors.ActorDetailActivity;
import com.ralledor.maxis7567.filmjazab2.main.DynamicUiFragment;
import com.ralledor.maxis7567.filmjazab2.main.MainActivity;
import com.ralledor.maxis7567.filmjazab2.main.home.HomeFragment;
import com.ralledor.maxis7567.filmjazab2.model.Profile;
import com.ralledor.maxis7567.filmjazab2.more.MorePostsFragment;
import com.ralledor.maxis7567.filmjazab2.post.DownloadActivity;
import com.ralledor.maxis7567.filmjazab2.post.SinglePostActivity;
import com.ralledor.maxis7567.filmjazab2.post.download.DownloadPageData;
import com.ralledor.maxis7567.filmjazab2.post.download.episods.EpisodesActivity;
import com.ralledor.maxis7567.filmjazab2.post.download.item.PostPlayableItemsActivity;
import com.ralledor.maxis7567.filmjazab2.post.download.seasons.SeasonsActivity;
import com.ralledor.maxis7567.filmjazab2.services.Api;
import com.ralledor.maxis7567.filmjazab2.tools.DataBaseTokenID;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The screens of another version of the app (issue 13), started with the extras their callers
 * give them, each showing its data from the stub server.
 */
public class OtherVersionScreensTest extends AppTest {

    /**
     * MainActivity.profile is static and the token store outlives a test, so without this reset a
     * later test would start logged in.
     */
    @After
    public void logOut() {
        DataBaseTokenID.ResetTokenID(RuntimeEnvironment.getApplication());
        MainActivity.profile = null;
    }

    /**
     * Opens post 1001 as a guest first, then logs in before opening series 2001. The play button
     * starts SeasonsActivity for the logged-in user.
     */
    @Test
    public void singlePostShowsThePostAndOpensTheOldSeriesFlow() throws Exception {
        Activity guest = Robolectric.buildActivity(SinglePostActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SinglePostActivity.class).putExtra("id", 1001)).setup().get();
        waitUntil("the post title", () -> visibleTexts(guest).contains("سفر به ستاره‌ها"));
        print("SinglePostActivity 1001", guest);

        logIn();
        Activity post = Robolectric.buildActivity(SinglePostActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SinglePostActivity.class).putExtra("id", 2001).putExtra("vip", false)).setup().get();
        waitUntil("the series title", () -> visibleTexts(post).contains("خانه‌ی کنار دریا"));
        post.findViewById(R.id.single_post_play_btn).performClick();
        Intent seasons = shadowOf(post).getNextStartedActivity();
        assertEquals(SeasonsActivity.class.getName(), seasons.getComponent().getClassName());

        Activity seasonsActivity = Robolectric.buildActivity(SeasonsActivity.class, seasons).setup().get();
        print("SeasonsActivity", seasonsActivity);
        // This is the local clickRow, not AppTest's: it taps the row's itemView, and
        // EpisodesActivity reuses the same seasons_rec id.
        clickRow(seasonsActivity, R.id.seasons_rec, 0);
        Intent episodes = shadowOf(seasonsActivity).getNextStartedActivity();
        assertEquals(EpisodesActivity.class.getName(), episodes.getComponent().getClassName());

        Activity episodesActivity = Robolectric.buildActivity(EpisodesActivity.class, episodes).setup().get();
        print("EpisodesActivity", episodesActivity);
        clickRow(episodesActivity, R.id.seasons_rec, 0);
        Intent items = shadowOf(episodesActivity).getNextStartedActivity();
        assertEquals(PostPlayableItemsActivity.class.getName(), items.getComponent().getClassName());

        Activity itemsActivity = Robolectric.buildActivity(PostPlayableItemsActivity.class, items).setup().get();
        List<String> texts = visibleTexts(itemsActivity);
        print("PostPlayableItemsActivity", itemsActivity);
        assertTrue(texts.toString(), texts.contains("پخش"));

        // Back to the seasons: a second season choice finds the seasons again.
        clickRow(seasonsActivity, R.id.seasons_rec, 0);
        // The seasons screen is still alive, so its second tap starts a fresh EpisodesActivity; a
        // non-empty list shows the season data is found again after the first descent.
        Activity again = Robolectric.buildActivity(EpisodesActivity.class, shadowOf(seasonsActivity).getNextStartedActivity()).setup().get();
        assertTrue(((RecyclerView) again.findViewById(R.id.seasons_rec)).getAdapter().getItemCount() > 0);
    }

    /**
     * Keeps the ActivityControllers so each screen's instance state can be saved after the whole
     * chain is open. Row 1 picks the second season.
     */
    @Test
    public void theOldSeriesScreensComeBackAfterProcessDeath() throws Exception {
        logIn();
        Activity post = Robolectric.buildActivity(SinglePostActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SinglePostActivity.class).putExtra("id", 2001).putExtra("vip", false)).setup().get();
        waitUntil("the series title", () -> visibleTexts(post).contains("خانه‌ی کنار دریا"));
        post.findViewById(R.id.single_post_play_btn).performClick();
        Intent seasons = shadowOf(post).getNextStartedActivity();
        ActivityController<SeasonsActivity> seasonsScreen = Robolectric.buildActivity(SeasonsActivity.class, seasons).setup();
        clickRow(seasonsScreen.get(), R.id.seasons_rec, 1);
        Intent episodes = shadowOf(seasonsScreen.get()).getNextStartedActivity();
        ActivityController<EpisodesActivity> episodesScreen = Robolectric.buildActivity(EpisodesActivity.class, episodes).setup();
        clickRow(episodesScreen.get(), R.id.seasons_rec, 0);
        Intent items = shadowOf(episodesScreen.get()).getNextStartedActivity();
        ActivityController<PostPlayableItemsActivity> itemsScreen = Robolectric.buildActivity(PostPlayableItemsActivity.class, items).setup();

        // The process dies: each screen keeps its saved state, the static page data is emptied.
        Bundle seasonsState = new Bundle(), episodesState = new Bundle(), itemsState = new Bundle();
        seasonsScreen.saveInstanceState(seasonsState);
        episodesScreen.saveInstanceState(episodesState);
        itemsScreen.saveInstanceState(itemsState);
        // Emptying the shared static string means any list that still fills below can only have
        // come from the saved Bundle.
        DownloadPageData.data = "";

        // back from the top, one screen after the other
        assertTrue(visibleTexts(Robolectric.buildActivity(PostPlayableItemsActivity.class, items).setup(itemsState).get()).contains("پخش"));
        Activity episodesAgain = Robolectric.buildActivity(EpisodesActivity.class, episodes).setup(episodesState).get();
        // Two rows in each list is what the seed gives for this series and season. A zero count
        // would mean the screen needed the emptied static data.
        assertEquals(2, ((RecyclerView) episodesAgain.findViewById(R.id.seasons_rec)).getAdapter().getItemCount());
        Activity seasonsAgain = Robolectric.buildActivity(SeasonsActivity.class, seasons).setup(seasonsState).get();
        assertEquals(2, ((RecyclerView) seasonsAgain.findViewById(R.id.seasons_rec)).getAdapter().getItemCount());
    }

    /**
     * The movie and series screens take the download links from different extras ("data" and
     * "item_data"). Each extra holds the link_download element of the post as JSON text, fetched
     * straight from the server with the logged-in token.
     */
    @Test
    public void downloadActivityListsMovieAndSeriesLinks() throws Exception {
        String token = logIn();
        JsonObject movie = get("data-post/1001", token);
        Activity movies = Robolectric.buildActivity(DownloadActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DownloadActivity.class)
                        .putExtra("type", "movies").putExtra("id", 1001)
                        .putExtra("data", movie.get("link_download").toString())).setup().get();
        // The movie adapter is set only once the screen has read its links, so the wait is for the
        // adapter to exist, not for rows.
        waitUntil("the movie links", () -> ((RecyclerView) movies.findViewById(R.id.download_movie_sub_rec)).getAdapter() != null);
        print("DownloadActivity movies", movies);
        assertTrue(((RecyclerView) movies.findViewById(R.id.download_movie_sub_rec)).getAdapter().getItemCount() > 0);

        JsonObject series = get("data-post/2001", token);
        Activity seriesActivity = Robolectric.buildActivity(DownloadActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DownloadActivity.class)
                        .putExtra("type", "series").putExtra("id", 2001)
                        .putExtra("item_data", series.get("link_download").toString())).setup().get();
        // Without this layout pass no view holders exist, and both
        // findViewHolderForAdapterPosition calls below would return null.
        layout(seriesActivity);
        RecyclerView seasons = seriesActivity.findViewById(R.id.downlable_series_rec);
        // Each season row holds its own inner RecyclerView of links. The toggle is pressed on the
        // first link of the first season.
        RecyclerView links = seasons.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_series_season_rec);
        links.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_series_link_toggle).performClick();
        print("DownloadActivity series", seriesActivity);

        // Nothing is asserted here: the test passes as long as tapping the report button does not
        // throw.
        seriesActivity.findViewById(R.id.doanload_report).performClick();
    }

    @Test
    public void actorDetailShowsTheActor() {
        Activity actor = Robolectric.buildActivity(ActorDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ActorDetailActivity.class).putExtra("id", 41)).setup().get();
        // The wait is for titles in the list rather than for the adapter alone, so it does not end
        // before the rows are filled.
        waitUntil("the actor's titles", () -> {
            RecyclerView rec = actor.findViewById(R.id.actor_detail_movies_rec);
            return rec.getAdapter() != null && rec.getAdapter().getItemCount() > 0;
        });
        print("ActorDetailActivity 41", actor);
    }

    @Test
    public void actorDetailOfflineOffersToRetry() throws Exception {
        Activity actor;
        // Only the first load runs while requests go to a closed port. Leaving the block restores
        // Api.BASE_URL, so the retry below reaches the stub server.
        try (Offline ignored = offline()) {
            actor = Robolectric.buildActivity(ActorDetailActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), ActorDetailActivity.class).putExtra("id", 41)).setup().get();
            waitUntil("the error dialog", () -> dialogView(actor, R.id.dialog_error_retry) != null);
        }
        // the loading dialog is gone; retry loads the actor
        assertEquals(1, dialogs(actor).size());
        click(dialogView(actor, R.id.dialog_error_retry));
        // Both conditions must hold at once: the error dialog closed and the actor's list got its
        // adapter.
        waitUntil("the actor's titles", () -> dialogs(actor).isEmpty()
                && ((RecyclerView) actor.findViewById(R.id.actor_detail_movies_rec)).getAdapter() != null);
    }

    @Test
    public void homeFragmentAndMorePosts() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity creates HomeFragment and shows the dynamic home; the old home goes in its place.
        waitUntil("the dynamic home", () -> main.getSupportFragmentManager().findFragmentById(R.id.main_framelayout) instanceof DynamicUiFragment);
        // commitNow puts HomeFragment in place synchronously under the HOME tag, replacing the
        // DynamicUiFragment waited for above.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.main_framelayout, HomeFragment.newInstance(), MainActivity.Pages.HOME.toString()).commitNow();
        waitUntil("the old home's lists", () -> {
            RecyclerView rec = main.findViewById(R.id.frag_home_new_rec);
            return rec != null && rec.getAdapter() != null && rec.getAdapter().getItemCount() > 0;
        });
        print("HomeFragment", main);

        main.findViewById(R.id.frag_home_new_movies_btn).performClick();
        waitUntil("more posts", () -> {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            RecyclerView rec = main.findViewById(R.id.frag_more_post_rec);
            return rec != null && rec.getAdapter() != null && rec.getAdapter().getItemCount() > 0;
        });
        // Reaching the more-posts list is not enough on its own. A MorePostsFragment must be among
        // the activity's fragments.
        assertNotNull(findFragment(main, MorePostsFragment.class));
        print("MorePostsFragment", main);
    }

    /**
     * Returns the first fragment of the given class among the activity's own fragments, or null if
     * there is none. Child fragments are not searched.
     */
    private static Object findFragment(FragmentActivity activity, Class<?> type) {
        for (Object f : activity.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return f;
        return null;
    }

    /**
     * Unlike AppTest.clickRow this does not scroll or wait for frames, and it clicks the itemView
     * itself. The row must therefore lie within the first laid-out screen, or the holder is null
     * and this throws.
     */
    private static void clickRow(Activity activity, int recId, int position) {
        layout(activity);
        RecyclerView rec = activity.findViewById(recId);
        View row = rec.findViewHolderForAdapterPosition(position).itemView;
        row.performClick();
    }

    /**
     * Newlines are flattened so each visible text takes one output line.
     */
    private static void print(String title, Activity activity) {
        System.out.println(title + ":");
        for (String text : visibleTexts(activity)) System.out.println("  " + text.replace('\n', ' '));
    }

    /** Logs the seed user in as the login screen would: token stored, profile loaded. */
    private static String logIn() throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("username", "sara");
        body.addProperty("password", "sara1234");
        // Posts the seed credentials to login-user and keeps the token from the reply, which must
        // contain a "token" field.
        String token = request("POST", "login-user", null, body.toString()).get("token").getAsString();
        Context context = RuntimeEnvironment.getApplication();
        DataBaseTokenID.WriteTokenID(context, token);
        // The "data" object of get-info is parsed with the app's own Gson, so the profile gets the
        // same field mapping the app would give it.
        MainActivity.profile = Api.gson.fromJson(request("POST", "get-info", token, "{}").get("data"), Profile.class);
        return token;
    }

    private static JsonObject get(String path, String token) throws Exception {
        return request("GET", path, token, null);
    }

    /**
     * Sends one request to the stub server and returns its body parsed as a JSON object. The
     * Authorization header is sent only when a token is given, and a request body only when body
     * is non-null. HttpURLConnection's getInputStream throws an IOException on an error status. A
     * body that is not a JSON object makes getAsJsonObject throw.
     */
    private static JsonObject request(String method, String path, String token, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Content-Type", "application/json");
        if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
