/*
 * Drives MainActivity under Robolectric against a local stub HTTP server. The tests check what
 * start-up loads, the home, movies and series pages, the drawer items, the notifications envelope,
 * the bottom bar, the update and support screens, and recovery when the server is down. Each test
 * builds a fresh activity through start() or startLoggedIn(), which wait for the start-up requests
 * to settle before anything is asserted. Static state kept by MainActivity, FilterStatics and
 * TextPlans is reset before every test. The helpers register users and send authorized requests
 * straight to the server over HttpURLConnection, bypassing the app.
 */
package com.ralledor.maxis7567.filmjazab2.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralledor.maxis7567.filmjazab2.AppTest;
import com.ralledor.maxis7567.filmjazab2.R;
import com.ralledor.maxis7567.filmjazab2.TextPlans;
import com.ralledor.maxis7567.filmjazab2.UpdateActivity;
import com.ralledor.maxis7567.filmjazab2.main.home.HomeFragment;
import com.ralledor.maxis7567.filmjazab2.main.search.FilterStatics;
import com.ralledor.maxis7567.filmjazab2.services.Api;
import com.ralledor.maxis7567.filmjazab2.support.SupportActivity;
import com.ralledor.maxis7567.filmjazab2.tools.DataBaseTokenID;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * The jobs of MainActivity as the app starts it, against the stub server: start, the home, movies
 * and series pages, the drawer, the notifications envelope, the bottom bar, the update and support
 * screens, and the server-down retry.
 */
public class MainActivityTest extends AppTest {

    /**
     * Runs before each test. These statics outlive any one activity, and start() waits for genres
     * to become non-null and shareAppText to become non-empty. An earlier test's values left in
     * place would let those waits pass before the new activity's own requests answer.
     */
    @Before
    public void clearStatics() {
        MainActivity.profile = null;
        MainActivity.reloadProfile = false;
        MainActivity.nextPage = null;
        FilterStatics.countries = null;
        FilterStatics.genres = null;
        // Reset to empty rather than null, because start() and the share item both test it with
        // isEmpty().
        TextPlans.shareAppText = "";
    }

    // ------------------------------------------------------------------ helpers

    /** Opens the drawer, clicks its item and lets the drawer close. */
    private static void item(MainActivity activity, int id) {
        // Opening without animation puts the drawer open at once, so the item's view can take the
        // click. settle then runs any closing slide to its end before the caller asserts.
        DrawerLayout drawer = activity.findViewById(R.id.main_drawer);
        drawer.openDrawer(GravityCompat.START, false);
        click(activity, id);
        settle(drawer);
    }

    /** Runs the drawer's slide as the frames of its animation would. */
    private static void settle(DrawerLayout drawer) {
        // Each pass calls computeScroll, which moves the drawer's drag helper one step, then
        // advances one frame. A hundred passes cover a full slide; fewer could leave the drawer
        // mid-slide, so isDrawerOpen would still report the old state.
        for (int i = 0; i < 100; i++) {
            drawer.computeScroll();
            frames(1);
        }
    }

    private MainActivity start() {
        // setup() takes the activity through create, start, resume and visible. The wait needs
        // four things together, which mark the start-up requests as answered: no dialog left,
        // genres loaded, the share text loaded, and the toolbar menu button wired.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil("start-up requests", () -> dialogs(activity).isEmpty() && FilterStatics.genres != null
                && !TextPlans.shareAppText.isEmpty() && activity.findViewById(R.id.main_toolbar_menu).hasOnClickListeners());
        return activity;
    }

    private static String top(MainActivity activity) {
        // Returns the tag of whichever fragment now fills the main frame, such as HOME or MOVIES.
        // If the frame holds no fragment, findFragmentById gives null and getTag throws.
        return activity.fragmentManager.findFragmentById(R.id.main_framelayout).getTag();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling the main looper runs whatever the click posted, so the caller sees the resulting
        // fragment or started intent at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Back, after the bar's hide animation had its time. */
    private static void back(MainActivity activity) {
        // The 600 ms before back lets the bottom bar's hide animation end. The 200 ms after lets
        // the fragment pop and its posted updates run before the caller checks top().
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        activity.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private static String newUserToken() throws Exception {
        // nanoTime keeps each username distinct, so several registrations in one run do not
        // collide. The j7u prefix is what the start-up test looks for in the drawer's username.
        String name = "j7u" + System.nanoTime();
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "register-user").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // The JSON body is built by hand; the name holds only letters and digits, so nothing in it
        // needs escaping.
        c.getOutputStream().write(("{\"username\":\"" + name + "\",\"email\":\"" + name + "@example.com\",\"password\":\"secret12\"}").getBytes("UTF-8"));
        // Reading the input stream sends the request and waits for the reply; an error status
        // makes getInputStream throw, which fails the calling test.
        String text = new String(c.getInputStream().readAllBytes(), "UTF-8");
        return JsonParser.parseString(text).getAsJsonObject().get("token").getAsString();
    }

    /**
     * Sends a bodiless POST carrying the bearer token and returns the parsed JSON object. The
     * notifications test uses it to read unread_count as the server sees it.
     */
    private static JsonObject post(String path, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("Authorization", "Bearer " + token);
        c.setDoOutput(true);
        // Closing the output stream without writing sends the POST with an empty body.
        c.getOutputStream().close();
        return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), "UTF-8")).getAsJsonObject();
    }

    private MainActivity startLoggedIn(String token) {
        // The token is stored before the activity is built, so start-up finds it and requests the
        // profile and notifications.
        DataBaseTokenID.WriteTokenID(RuntimeEnvironment.getApplication(), token);
        MainActivity activity = start();
        // On top of start()'s wait, a logged-in start-up must also fill the profile static and
        // wire the envelope, both of which come from later requests.
        waitUntil("profile and notifications", () -> MainActivity.profile != null
                && activity.findViewById(R.id.main_toolbar_envelope).hasOnClickListeners());
        return activity;
    }

    private static int toolbarScrollFlags(MainActivity activity) {
        // Tests expect 0 here while a stacked page is on top (the toolbar pinned) and
        // SCROLL_FLAG_SCROLL on home.
        return ((AppBarLayout.LayoutParams) activity.findViewById(R.id.main_collaps_toolbar).getLayoutParams()).getScrollFlags();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        // Searches the decor view, so views anywhere in the window are found, drawer included.
        return text(activity.getWindow().getDecorView(), id);
    }

    /** What SwipeRefreshLayout does when the user's pull is released. */
    private static void pull(SwipeRefreshLayout refresh) throws Exception {
        // setRefreshing(true) called from code does not notify the listener. So the private
        // mListener field is read by reflection and invoked, as releasing a real pull would do.
        refresh.setRefreshing(true);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
    }

    // ------------------------------------------------------------------ jobs

    /** Job 1: version check, guest and logged-in profile, text plans and filter lists; the update item. */
    @Test
    public void startLoadsEverythingAndOffersTheUpdate() throws Exception {
        // The counts and strings checked below are what the stub server sends. A guest sees the
        // login view in the drawer and no envelope.
        MainActivity guest = start();
        assertEquals("HOME", top(guest));
        assertEquals(6, FilterStatics.genres.size());
        assertEquals(5, FilterStatics.countries.size());
        assertEquals(server.url() + "link/telegram", TextPlans.telegramAccountUrl);
        assertEquals(View.VISIBLE, guest.findViewById(R.id.nav_menu_login_view).getVisibility());
        assertEquals(View.GONE, guest.findViewById(R.id.nav_menu_profile_view).getVisibility());
        assertEquals("نسخه 6.12", text(guest, R.id.nav_menu_version));
        // The envelope stays hidden for a guest; the notifications test shows it appearing after a
        // logged-in profile load.
        assertEquals(View.GONE, guest.findViewById(R.id.main_toolbar_envelope).getVisibility());

        View update = guest.findViewById(R.id.nav_menu_update);
        assertEquals(View.VISIBLE, update.getVisibility());
        // The update item is visible because the version check reported a newer version. Clicking
        // it hands the check's raw JSON to UpdateActivity as the data extra.
        update.performClick();
        Intent intent = next(guest);
        assertEquals("com.ralledor.maxis7567.filmjazab2.UpdateActivity", intent.getComponent().getClassName());
        assertTrue(intent.getStringExtra("data").contains("\"new_version\":\"54\""));

        // A second activity with a freshly registered account: the drawer swaps the login view for
        // the profile view, filled from the loaded profile.
        MainActivity user = startLoggedIn(newUserToken());
        assertEquals(View.VISIBLE, user.findViewById(R.id.nav_menu_profile_view).getVisibility());
        assertEquals(View.GONE, user.findViewById(R.id.nav_menu_login_view).getVisibility());
        assertTrue(text(user, R.id.nav_menu_username).startsWith("j7u"));
        assertEquals("شما اشتراک فعالی ندارید", text(user, R.id.nav_menu_accound_detail));
    }

    /**
     * Targets are written relative to the app package. In the section table, a value entirely in
     * upper case is a fragment tag compared with top(); any other value is compared with target()
     * of the next started intent.
     */
    private static final String POST = ".post.PostActivity";
    private static final String MORE = ".more.MoreActivity";

    /**
     * Job 2, home page: every section type the server sends, each row and each "more" tile opens
     * its target; the slider pages and advances by itself; the intro box shows the daily post.
     */
    @Test
    public void homeSectionsOpenTheirTargets() {
        MainActivity activity = start();
        // The home list's adapter is set only once the sections answer arrives, so its presence
        // marks the page as loaded.
        RecyclerView home = activity.findViewById(R.id.frag_dynamic_ui_rec);
        waitUntil("home sections", () -> home.getAdapter() != null);
        // The server sends 18 sections; the client drops the second one.
        assertEquals(17, home.getAdapter().getItemCount());
        // The slider: one page per post, its detail button opens the post; it moves on by itself.
        ViewPager2 slider = row(home, 0).itemView.findViewById(R.id.item_slider_viewpager);
        // Four slider pages, one per post, and the pager starts on the first. Its detail button
        // must open post 1003.
        assertEquals(4, slider.getAdapter().getItemCount());
        assertEquals(0, slider.getCurrentItem());
        // ViewPager2 keeps its pages in an inner RecyclerView as its first child, so row() can
        // bind a page and its button can be clicked.
        RecyclerView pages = (RecyclerView) slider.getChildAt(0);
        row(pages, 0).itemView.findViewById(R.id.frag_carousel_detail).performClick();
        assertEquals(1003, next(activity).getIntExtra("id", 0));
        // Eleven seconds of looper time is past the slider's auto-advance delay, so the current
        // page must have moved on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(slider.getCurrentItem() > 0);

        // view type, then the target of the first row and of the last row ("more") of its list
        Object[][] expected = {
                {4, POST, MORE},
                {2, POST, MORE},
                {16, POST, POST},
                {3, ".actors.actor.SingleActorActivity", "LIST_ACTORS"},
                {0, null, null},
                {10, POST, POST},
                {7, MORE, "LIST_COLLECTIONS"},
                {6, ".player.PlayerActivity", ".more.MoreTralerActivity"},
                {5, "SEARCH_CATEGORIES", "SEARCH_CATEGORIES"},
                {8, MORE, ".more.ListMazmoonActivity"},
                {11, "android.intent.action.VIEW", ".more.ListYoutubeActivity"},
                {12, "android.intent.action.VIEW", ".more.ListAppsActivity"},
                {13, ".bloger.BlogerActivity", ".more.ListBlogerActivity"},
                {14, POST, ".more.MoreCommentActivity"},
                {15, ".actors.actor.SingleActorActivity", "LIST_DIRECRORS"},
                {17, POST, "android.intent.action.VIEW"},
                {9, POST, MORE},
        };
        // Each table row holds the view type, the target of the list's first item and the target
        // of its last item, for sections 0 to 16 in order. Section 4, type 0, has nulls, so only
        // its type is checked here; it is the intro box tested at the end.
        for (int section = 0; section < expected.length; section++) {
            assertEquals("section " + section, expected[section][0], home.getAdapter().getItemViewType(section));
            if (expected[section][1] == null) continue;
            View itemView = row(home, section).itemView;
            TextView title = itemView.findViewById(R.id.item_dynamic_title);
            // Some section layouts have no title view; those that do must show a non-empty title.
            if (title != null) assertFalse("section " + section, title.getText().toString().isEmpty());
            // Each section layout keeps its list under one of four ids. The gallery id is tried
            // first, then the other three in order, and the first one found is used.
            RecyclerView rec = itemView.findViewById(R.id.item_slider_gallery_rec);
            for (int id : new int[]{R.id.item_dynamic_rec, R.id.item_dynamic_colored_rec, R.id.item_dynamic_empty_rec})
                if (rec == null) rec = itemView.findViewById(id);
            // The last position is the list's final item, which in most sections is the more tile.
            int last = rec.getAdapter().getItemCount() - 1;
            // the colored row starts with its title tile
            int first = (int) expected[section][0] == 2 ? 1 : 0;
            for (int position : new int[]{first, last}) {
                String want = (String) expected[section][position == first ? 1 : 2];
                clickRow(rec, position);
                // An upper-case target means the click replaced the main frame instead of starting
                // an activity. The test checks the pinned toolbar, then goes back and checks that
                // home has restored the scroll flag before the next click.
                if (want.equals(want.toUpperCase())) {
                    assertEquals("section " + section + " row " + position, want, top(activity));
                    // the toolbar is pinned on a stacked page and scrolls away again on home
                    assertEquals(0, toolbarScrollFlags(activity));
                    back(activity);
                    assertEquals("HOME", top(activity));
                    assertEquals(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL, toolbarScrollFlags(activity));
                } else {
                    // Otherwise the click started an activity, and its intent's target must match
                    // the table.
                    assertEquals("section " + section + " row " + position, want, target(next(activity)));
                }
            }
        }

        // The themes row bound again, after scrolling away and back, keeps its 3 themes, each with its title, and one "more" tile.
        row(home, 0);
        RecyclerView themes = row(home, 9).itemView.findViewById(R.id.item_dynamic_rec);
        // Four items: the three themes plus one more tile.
        assertEquals(4, themes.getAdapter().getItemCount());
        assertEquals("سفر و ماجراجویی", text(row(themes, 0).itemView, R.id.item_mazmoon_title));

        // The intro box: the daily post through DialogInfo, and the help text.
        View intro = row(home, 4).itemView;
        // Clicking start asks for the daily post; the info dialog appears with its confirm button
        // when the answer arrives. Confirming opens that post and closes the dialog.
        intro.findViewById(R.id.item_introduction_start).performClick();
        waitUntil("daily post", () -> dialogView(activity, R.id.dialog_info_confirm) != null);
        assertFalse(text(dialogView(activity, R.id.dialog_info_text).getRootView(), R.id.dialog_info_text).isEmpty());
        dialogView(activity, R.id.dialog_info_confirm).performClick();
        Intent daily = next(activity);
        assertEquals(POST, target(daily));
        assertTrue(daily.getIntExtra("id", 0) > 0);
        assertTrue(dialogs(activity).isEmpty());
        // The info button reuses the same dialog layout to show the help text held in TextPlans.
        intro.findViewById(R.id.item_introduction_info).performClick();
        assertEquals(TextPlans.daily_post_where_to_go, text(dialogView(activity, R.id.dialog_info_text).getRootView(), R.id.dialog_info_text));
        dialogView(activity, R.id.dialog_info_confirm).performClick();
        assertTrue(dialogs(activity).isEmpty());
    }

    /** The home slider's timer goes with its sections: after a pull to refresh the old pager stands still. */
    @Test
    public void homeSliderStopsWithItsSections() throws Exception {
        MainActivity activity = start();
        RecyclerView home = activity.findViewById(R.id.frag_dynamic_ui_rec);
        waitUntil("home sections", () -> home.getAdapter() != null);
        ViewPager2 old = row(home, 0).itemView.findViewById(R.id.item_slider_viewpager);
        // Binds the slider's first page so the old pager has content it could advance through.
        row((RecyclerView) old.getChildAt(0), 0);
        // its timer starts 5 s after the slider is bound
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // The adapter before the pull is kept so the wait can spot the rebuilt adapter the refresh
        // installs.
        RecyclerView.Adapter<?> before = home.getAdapter();
        pull(activity.findViewById(R.id.frag_home_refresh));
        waitUntil("refreshed", () -> home.getAdapter() != before);
        // The old pager left the screen with its sections. If its timer still ran, eleven more
        // seconds would change its page.
        int page = old.getCurrentItem();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(page, old.getCurrentItem());
    }

    /** HomeFragment, the other home page: a failed pull stops its spinner; shown again, its slider moves on. */
    @Test
    public void homeFragmentRefreshAndSlider() throws Exception {
        MainActivity activity = start();
        // HomeFragment replaces the dynamic home page under the same HOME tag. commitNow applies
        // the change synchronously, so its view exists at once.
        HomeFragment home = HomeFragment.newInstance();
        activity.fragmentManager.beginTransaction().replace(R.id.main_framelayout, home, "HOME").commitNow();
        waitUntil("home data", () -> dialogs(activity).isEmpty()
                && ((ViewPager2) home.getView().findViewById(R.id.frag_home_viewpager)).getAdapter() != null);
        SwipeRefreshLayout refresh = home.getView().findViewById(R.id.frag_home_refresh);
        // Inside the try block, offline() makes requests fail, so the pull ends in the error
        // dialog. Leaving the block restores the connection, which lets the retry below succeed.
        try (Offline ignored = offline()) {
            pull(refresh);
            waitUntil("the error", () -> dialogView(activity, R.id.dialog_error_retry) != null);
        }
        // The failed request must have stopped the spinner instead of leaving it turning.
        assertFalse(refresh.isRefreshing());
        dialogView(activity, R.id.dialog_error_retry).performClick();
        waitUntil("reloaded", () -> dialogs(activity).isEmpty());

        ViewPager2 slider = home.getView().findViewById(R.id.frag_home_viewpager);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // Six seconds is past the first auto-advance, so page 0 has moved to page 1.
        assertEquals(1, slider.getCurrentItem());
        // Switching to the movies tab takes HomeFragment off screen; putting it back creates a new
        // view whose slider must start moving again.
        activity.findViewById(R.id.main_bottom_nav_movies_btn).performClick();
        activity.fragmentManager.beginTransaction().replace(R.id.main_framelayout, home, "HOME").commitNow();
        ViewPager2 again = home.getView().findViewById(R.id.frag_home_viewpager);
        int page = again.getCurrentItem();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(again.getCurrentItem() != page);
    }

    /** Job 2, the movies and series tabs, and pull to refresh. */
    @Test
    public void moviesAndSeriesTabsAndRefresh() throws Exception {
        MainActivity activity = start();
        activity.findViewById(R.id.main_bottom_nav_movies_btn).performClick();
        assertEquals("MOVIES", top(activity));
        RecyclerView movies = activity.fragmentManager.findFragmentByTag("MOVIES").getView().findViewById(R.id.frag_dynamic_ui_rec);
        waitUntil("movies sections", () -> movies.getAdapter() != null);
        // Four sections on the movies page; section 1 is a genre row whose first item opens a
        // post.
        assertEquals(4, movies.getAdapter().getItemCount());
        RecyclerView action = row(movies, 1).itemView.findViewById(R.id.item_dynamic_rec);
        assertEquals("اکشن", text(row(movies, 1).itemView, R.id.item_dynamic_title));
        clickRow(action, 0);
        assertEquals(POST, target(next(activity)));
        // The genre row's last item is its more tile. Its extras carry the subject, the genre id
        // 11 and the movies filter.
        clickRow(action, action.getAdapter().getItemCount() - 1);
        Intent more = next(activity);
        assertEquals(MORE, target(more));
        assertEquals("genres", more.getStringExtra("subject"));
        assertEquals(11, more.getIntExtra("id", 0));
        assertEquals("movies", more.getStringExtra("filter"));

        activity.findViewById(R.id.main_bottom_nav_series_btn).performClick();
        assertEquals("SERIES", top(activity));
        RecyclerView series = activity.fragmentManager.findFragmentByTag("SERIES").getView().findViewById(R.id.frag_dynamic_ui_rec);
        waitUntil("series sections", () -> series.getAdapter() != null);
        assertEquals(3, series.getAdapter().getItemCount());
        clickRow(row(series, 1).itemView.findViewById(R.id.item_dynamic_rec), 0);
        assertEquals(POST, target(next(activity)));

        // Pull to refresh asks again and rebuilds the list.
        SwipeRefreshLayout refresh = activity.fragmentManager.findFragmentByTag("SERIES").getView().findViewById(R.id.frag_home_refresh);
        RecyclerView.Adapter<?> before = series.getAdapter();
        pull(refresh);
        // The wait needs both a new adapter and the spinner off. Checking only one could pass
        // before the refreshed answer is bound.
        waitUntil("refreshed", () -> series.getAdapter() != before && !refresh.isRefreshing());
        assertEquals(3, series.getAdapter().getItemCount());
    }

    /** Job 3: every drawer item. */
    @Test
    public void drawerItemsOpenTheirTargets() throws Exception {
        MainActivity activity = start();
        DrawerLayout drawer = activity.findViewById(R.id.main_drawer);
        // The toolbar menu button opens the drawer with animation, so settle runs the slide to its
        // end.
        activity.findViewById(R.id.main_toolbar_menu).performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        // A link item both starts a view intent for its address and closes the drawer, which the
        // following settle lets finish.
        click(activity, R.id.nav_menu_telegram);
        assertEquals(server.url() + "link/telegram", next(activity).getDataString());
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        item(activity, R.id.nav_menu_insta);
        assertEquals(server.url() + "link/instagram", next(activity).getDataString());

        // renew: a guest is asked to log in
        item(activity, R.id.nav_menu_renew);
        // The toast's view comes from the toast library's layout, so its text is read through that
        // library's id.
        assertEquals("ابتدا وارد شوید", text(ShadowToast.getLatestToast().getView(), com.melsavo.ktoastlib.R.id.txtInfoToast));
        assertEquals("HOME", top(activity));

        item(activity, R.id.nav_menu_movies);
        assertEquals("MOVIES", top(activity));
        item(activity, R.id.nav_menu_series);
        assertEquals("SERIES", top(activity));
        item(activity, R.id.nav_menu_home);
        assertEquals("HOME", top(activity));

        // the categories page lists the main categories; one opens the search page of its category
        item(activity, R.id.nav_menu_cat);
        assertEquals("CATEGORIES", top(activity));
        RecyclerView cats = activity.fragmentManager.findFragmentByTag("CATEGORIES").getView().findViewById(R.id.frag_categories_rec);
        // The wait needs all three categories, not just an adapter.
        waitUntil("categories", () -> cats.getAdapter() != null && cats.getAdapter().getItemCount() == 3);
        assertEquals("انیمیشن", text(row(cats, 0).itemView, R.id.item_cat_name));
        clickRow(cats, 0);
        assertEquals("SEARCH_CATEGORIES", top(activity));
        // Back pops one stacked page at a time: first the category's search page, then the
        // categories page, then home is on top.
        back(activity);
        assertEquals("CATEGORIES", top(activity));
        back(activity);
        assertEquals("HOME", top(activity));

        // The animations item goes straight to a category's search page stacked over home, so a
        // single back returns home.
        item(activity, R.id.nav_menu_animations);
        assertEquals("SEARCH_CATEGORIES", top(activity));
        back(activity);
        assertEquals("HOME", top(activity));

        item(activity, R.id.nav_menu_support);
        assertEquals(".support.SupportActivity", target(next(activity)));
        item(activity, R.id.nav_menu_mazmon);
        assertEquals(".more.ListMazmoonActivity", target(next(activity)));
        item(activity, R.id.nav_menu_login);
        assertEquals(".auth.LoginActivity", target(next(activity)));
        item(activity, R.id.nav_menu_schedule_shows);
        assertEquals(".series_weekly_schedule.SeriesScheduleActivity", target(next(activity)));

        // share: the text plan's invitation, fetched first when it is not there yet
        item(activity, R.id.nav_menu_share);
        Intent chooser = next(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("فیلم جذاب را نصب کنید و فیلم و سریال ببینید.", send.getStringExtra(Intent.EXTRA_TEXT));
        // Emptying the text forces the next share to fetch it first, the path checked below.
        TextPlans.shareAppText = "";
        // start-up's notification-permission request is still queued below; only the chooser may end the wait
        shadowOf(activity).clearNextStartedActivities();
        item(activity, R.id.nav_menu_share);
        // The chooser starts only after the fetched text arrives, so the first started activity
        // ends the wait.
        waitUntil("share text", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent again = next(activity);
        assertEquals(again.toString(), Intent.ACTION_CHOOSER, again.getAction());
        assertEquals(send.getStringExtra(Intent.EXTRA_TEXT), ((Intent) again.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // renew, logged in: the subscription page
        MainActivity user = startLoggedIn(newUserToken());
        // With a logged-in user, renew opens the subscription page inside the main frame instead
        // of showing the login toast.
        item(user, R.id.nav_menu_renew);
        assertEquals("SUBSCRIPTION", top(user));
    }

    /** The categories page left before its list arrives: the answer only takes its loading away. */
    @Test
    public void categoriesLeftBeforeTheirAnswer() {
        MainActivity activity = start();
        // Back is pressed straight after the click, with no idling, so the categories request is
        // still pending when home returns.
        activity.findViewById(R.id.nav_menu_cat).performClick();
        assertEquals("CATEGORIES", top(activity));
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals("HOME", top(activity));
        // The late answer must only remove the loading dialog; home stays on top.
        waitUntil("the answer", () -> dialogs(activity).isEmpty());
    }

    /** A tab chosen in the drawer over a stacked page: only that tab is lit. */
    @Test
    public void drawerTabOverAStackedPage() {
        MainActivity activity = start();
        // Search is a stacked page over home. Choosing movies from the drawer must replace it and
        // light only the movies label.
        click(activity, R.id.main_toolbar_search);
        assertEquals("SEARCH", top(activity));
        item(activity, R.id.nav_menu_movies);
        assertEquals("MOVIES", top(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_bottom_nav_movie_txt).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.main_bottom_nav_home_txt).getVisibility());
    }

    /** Job 4: the dot for unread notifications; the dialog lists them and marks them read. */
    @Test
    public void notificationsEnvelope() throws Exception {
        String token = newUserToken();
        MainActivity activity = startLoggedIn(token);
        ImageView envelope = activity.findViewById(R.id.main_toolbar_envelope);
        assertEquals(View.VISIBLE, envelope.getVisibility());
        // getCreatedFromResId shows which drawable was set: the dot variant while unread
        // notifications exist.
        assertEquals(R.drawable.ic_envelope_dot, shadowOf(envelope.getDrawable()).getCreatedFromResId());

        envelope.performClick();
        RecyclerView list = (RecyclerView) dialogView(activity, R.id.dialog_notification_rec);
        // Three notifications come back, newest first as the server orders them. Opening the
        // dialog is what marks them read.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("خوش آمدید", text(row(list, 0).itemView, R.id.item_notification_title));
        assertEquals("2024-06-01", text(row(list, 0).itemView, R.id.item_notification_date));
        // Marking read is a request of its own, so the wait asks the server directly until
        // unread_count is 0. Checked exceptions are wrapped because the condition cannot throw
        // them.
        waitUntil("all read", () -> {
            try {
                return post("get-notification", token).get("unread_count").getAsInt() == 0;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        dialogView(activity, R.id.dialog_notification_close).performClick();
        assertTrue(dialogs(activity).isEmpty());

        // A new start-up with the same token must show the plain envelope now that nothing is
        // unread.
        MainActivity again = startLoggedIn(token);
        assertEquals(R.drawable.ic_envelope, shadowOf(((ImageView) again.findViewById(R.id.main_toolbar_envelope)).getDrawable()).getCreatedFromResId());
    }

    /** Job 5: the five tabs; a guest is sent to log in; back goes home, and closes the drawer first. */
    @Test
    public void bottomNavigationAndBack() throws Exception {
        MainActivity guest = start();
        // Profile and watch list need a login: a guest gets the login activity and a toast, and
        // home stays on top.
        click(guest, R.id.main_bottom_nav_profile_btn);
        assertEquals(".auth.LoginActivity", target(next(guest)));
        assertEquals("ابتدا وارد شوید", text(ShadowToast.getLatestToast().getView(), com.melsavo.ktoastlib.R.id.txtInfoToast));
        click(guest, R.id.main_bottom_nav_watch_list_btn);
        assertEquals(".auth.LoginActivity", target(next(guest)));
        assertEquals("HOME", top(guest));

        MainActivity activity = startLoggedIn(newUserToken());
        DrawerLayout drawer = activity.findViewById(R.id.main_drawer);
        // Each pair is a tab button and its label. Only the current tab's label is visible; home's
        // label hides while another tab is shown.
        for (int[] tab : new int[][]{{R.id.main_bottom_nav_movies_btn, R.id.main_bottom_nav_movie_txt},
                {R.id.main_bottom_nav_series_btn, R.id.main_bottom_nav_series_txt},
                {R.id.main_bottom_nav_profile_btn, R.id.main_bottom_nav_profile_txt}}) {
            click(activity, tab[0]);
            assertEquals(View.VISIBLE, activity.findViewById(tab[1]).getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.main_bottom_nav_home_txt).getVisibility());
            // With the drawer open, the first back only closes the drawer and leaves the tab in
            // place. The second back goes home.
            drawer.openDrawer(GravityCompat.START, false);
            back(activity);
            settle(drawer);
            assertFalse(drawer.isDrawerOpen(GravityCompat.START));
            assertFalse("HOME".equals(top(activity)));
            back(activity);
            assertEquals("HOME", top(activity));
            assertEquals(View.VISIBLE, activity.findViewById(R.id.main_bottom_nav_home_txt).getVisibility());
        }
        // These tabs pass for a logged-in user: profile shows the loaded username, and watch list
        // opens its page.
        click(activity, R.id.main_bottom_nav_profile_btn);
        assertEquals("PROFILE", top(activity));
        assertEquals(MainActivity.profile.getUsername(), text(activity, R.id.frag_profile_username));
        click(activity, R.id.main_bottom_nav_watch_list_btn);
        assertEquals("WATCH_LIST", top(activity));
        click(activity, R.id.main_bottom_nav_home_btn);
        assertEquals("HOME", top(activity));
        // Back on home with nothing stacked finishes the activity.
        back(activity);
        assertTrue(activity.isFinishing());
    }

    /** Job 6: the update screen with the check's answer, and the support screen. */
    @Test
    public void updateAndSupportScreens() {
        MainActivity activity = start();
        item(activity, R.id.nav_menu_update);
        // The intent started from the drawer builds a real UpdateActivity, so the screen renders
        // the version check's answer.
        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, next(activity)).setup().get();
        assertEquals("نسخه‌ی 6.13", text(update, R.id.update_title));
        assertEquals("رفع اشکال‌ها و بهبود پخش.", text(update, R.id.update_desc));
        RecyclerView links = update.findViewById(R.id.update_rec);
        assertEquals("دانلود مستقیم", ((TextView) row(links, 0).itemView).getText().toString());
        clickRow(links, 0);
        // The first download link opens the apk's address on the stub server.
        assertEquals(server.url() + "files/filmjazab-54.apk", next(update).getDataString());
        click(update, R.id.update_close);
        assertTrue(update.isFinishing());

        item(activity, R.id.nav_menu_support);
        // The support item's intent is likewise used to build SupportActivity; each contact button
        // opens its link, and back finishes the screen.
        SupportActivity support = Robolectric.buildActivity(SupportActivity.class, next(activity)).setup().get();
        click(support, R.id.support_telegram);
        assertEquals(server.url() + "link/telegram-support", next(support).getDataString());
        click(support, R.id.support_whatsapp);
        assertEquals(server.url() + "link/whatsapp-support", next(support).getDataString());
        click(support, R.id.support_back);
        assertTrue(support.isFinishing());
    }

    /** The server down: the retry dialogs; retry, with the server back, recovers. */
    @Test
    public void serverDownShowsRetryAndRetryRecovers() throws Exception {
        // A free port is taken from the system and released at once, so nothing listens there
        // while the app starts. The same port later hosts the recovered server.
        int port;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        String base = Api.BASE_URL;
        // Api.BASE_URL is a static; the finally block restores it so later tests reach the normal
        // stub server.
        Api.BASE_URL = "http://127.0.0.1:" + port + "/";
        StubServer back = null;
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // the version check and the home page each offer a retry
            waitUntil("retry dialogs", () -> dialogs(activity).size() == 2);
            // Each retry dialog has a retry button and hides its close view, so retry is the only
            // way out.
            for (View dialog : dialogs(activity)) {
                assertNotNull(dialog.findViewById(R.id.dialog_error_retry));
                assertEquals(View.GONE, dialog.findViewById(R.id.dialog_link_report_close).getVisibility());
            }
            // Without a version answer the update item stays hidden.
            assertEquals(View.GONE, activity.findViewById(R.id.nav_menu_update).getVisibility());

            // A temporary file gives the new server's state file a unique name in
            // target/stub-server. It is deleted at once so only the name is kept, and deleteOnExit
            // removes whatever the server later writes there.
            File state = File.createTempFile("state-", ".json", new File("target/stub-server"));
            state.delete();
            state.deleteOnExit();
            back = new StubServer(state, new File("stubs/server/seed.json")).start(port);
            // Clicking retry on both dialogs replays the version check and the home request
            // against the now-running server.
            for (View dialog : dialogs(activity)) dialog.findViewById(R.id.dialog_error_retry).performClick();
            RecyclerView home = activity.findViewById(R.id.frag_dynamic_ui_rec);
            waitUntil("recovered", () -> dialogs(activity).isEmpty() && home.getAdapter() != null
                    && activity.findViewById(R.id.nav_menu_update).getVisibility() == View.VISIBLE);
            // The same 17 sections as a normal start, and the toolbar menu is wired again.
            assertEquals(17, home.getAdapter().getItemCount());
            assertTrue(activity.findViewById(R.id.main_toolbar_menu).hasOnClickListeners());
        } finally {
            Api.BASE_URL = base;
            // The server started for this test is stopped here, even when an assertion failed.
            if (back != null) back.stop();
        }
    }
}
