/*
 * Drives MainActivity under Robolectric through the categories page, the drawer's animations item
 * and the actor, director and collection lists. It checks the rows each list shows, the URLs sent
 * to the test server and the intents that row taps send. Each test moves to a page and uses list
 * to wait until that page's fragment holds the expected row count with no dialog open before it
 * reads any rows. The person pages are opened as SingleActorActivity with the intent the list
 * sent, and their tab pages are read through page, which taps a tab before it looks up the tab's
 * fragment.
 */
package com.ralledor.maxis7567.filmjazab2.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.ralledor.maxis7567.filmjazab2.R;
import com.ralledor.maxis7567.filmjazab2.actors.actor.SingleActorActivity;
import com.ralledor.maxis7567.filmjazab2.main.MainActivity;
import com.ralledor.maxis7567.filmjazab2.more.MoreActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Jobs 2 and 3: the categories page and the drawer's animations item; the actors, directors and
 * collections lists, paged as the user scrolls, and the pages their rows open.
 */
public class ListsTest extends BrowseTest {
    /**
     * View id of the title text in a post row; the category search list, the person tab lists and
     * the collection page all read their titles through it.
     */
    private static final int POST_TITLE = R.id.item_mediapost_series_title;

    /**
     * Lets 600 ms of main-looper time pass so that pending work settles before the back press,
     * then 200 more so that the pop has happened before the caller checks the top page.
     */
    private static void back(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        activity.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /**
     * Asserts that page is the top fragment tag, then finds the list by id inside that fragment's
     * view and waits for exactly rows items with the activity's dialog list empty, so that a
     * loading dialog has closed before rows are read.
     */
    private static RecyclerView list(MainActivity activity, String page, int id, int rows) {
        assertEquals(page, top(activity));
        RecyclerView rec = activity.fragmentManager.findFragmentByTag(page).getView().findViewById(id);
        // The null check comes first because the adapter may not be set yet when waiting starts,
        // and getItemCount on null would throw instead of waiting.
        waitUntil(page + " rows", () -> rec.getAdapter() != null && rec.getAdapter().getItemCount() == rows
                && dialogs(activity).isEmpty());
        return rec;
    }

    @Test
    public void categoriesOpenTheirSearchPage() {
        MainActivity activity = start();
        drawerItem(activity, R.id.nav_menu_cat);
        assertFalse(((DrawerLayout) activity.findViewById(R.id.main_drawer)).isDrawerOpen(GravityCompat.START));
        RecyclerView cats = list(activity, "CATEGORIES", R.id.frag_categories_rec, 3);
        assertEquals(Arrays.asList("انیمیشن", "سینمای کلاسیک", "مستند"), rowTexts(cats, R.id.item_cat_name));
        // Only the first request containing articles? is checked: it fetches the main categories
        // with per_page=1000 in one call.
        assertEquals(server.url() + "get-all-categories/articles?is_main=1&per_page=1000", requestsTo("articles?")
                .get(0));

        clickRow(cats, 0);
        RecyclerView posts = list(activity, "SEARCH_CATEGORIES", R.id.frag_search_rec, 2);
        assertEquals(Arrays.asList("روباه کوچک", "ماجراهای پینو"), rowTexts(posts, POST_TITLE));
        // The first category's row leads to a page-1 post search with articles=14; endsWith leaves
        // the server's base URL out of the match.
        assertTrue(requestsTo("get-posts?").get(0).endsWith("get-posts?page=1&per_page=30&articles=14"));
        // a category's page has no movies/series tabs
        assertEquals(View.GONE, activity.findViewById(R.id.frag_search_seperator_view).getVisibility());

        // Goes back to the categories page so the third row can be tapped; its posts come back
        // empty, so the not-found view must turn visible.
        back(activity);
        assertEquals("CATEGORIES", top(activity));
        clickRow(cats, 2);
        // The SEARCH_CATEGORIES tag is looked up again after the back press, so this view belongs
        // to the page opened for the third row.
        View empty = activity.fragmentManager.findFragmentByTag("SEARCH_CATEGORIES").getView().findViewById(R.id.frag_search_notfound);
        waitUntil("empty category", () -> empty.getVisibility() == View.VISIBLE);
    }

    @Test
    public void drawerAnimationsItemOpensTheAnimationCategory() {
        MainActivity activity = start();
        drawerItem(activity, R.id.nav_menu_animations);
        RecyclerView posts = list(activity, "SEARCH_CATEGORIES", R.id.frag_search_rec, 2);
        assertEquals(Arrays.asList("روباه کوچک", "ماجراهای پینو"), rowTexts(posts, POST_TITLE));
        // The same two titles and articles=14 as the first category in the test above, so the
        // drawer item opens that same category.
        assertTrue(requestsTo("get-posts?").get(0).endsWith("&articles=14"));
    }

    @Test
    public void actorsListPagesAndOpensAnActor() {
        MainActivity activity = start();
        activity.transitionTo(MainActivity.Pages.LIST_ACTORS);
        RecyclerView actors = list(activity, "LIST_ACTORS", R.id.frag_list_actors_rec, 5);
        assertEquals(Arrays.asList("آرش نیک‌نام", "سارا مهر", "مینا شریفی", "کیان پارسا", "بهرام کاوه"),
                rowTexts(actors, R.id.item_actor_name));
        // the last row was bound: the next page is asked for, and it is empty
        waitUntil("page 2", () -> requestsTo("list-all-actors").size() == 2);
        // The second request keeps per_page=30 and is_stars=true and only raises page to 2.
        assertEquals(server.url() + "list-all-actors?per_page=30&is_stars=true&page=2", requestsTo("list-all-actors").get(1));
        // Gives the empty second page time to be handled; the count staying at 5 shows that an
        // empty page adds no rows.
        frames(10);
        assertEquals(5, actors.getAdapter().getItemCount());

        // Row 2 is the third actor; its id 44 and isDirector false travel in the intent, and the
        // test opens SingleActorActivity itself with that same intent.
        clickRow(actors, 2);
        Intent intent = next(activity);
        assertEquals(".actors.actor.SingleActorActivity", target(intent));
        assertEquals(44, intent.getIntExtra("id", 0));
        assertFalse(intent.getBooleanExtra("isDirector", false));
        SingleActorActivity actor = open(SingleActorActivity.class, intent);
        waitUntil("actor", () -> dialogs(actor).isEmpty());
        assertEquals("مینا شریفی", text(actor.getWindow().getDecorView(), R.id.single_actor_name));
        // Tabs are read in order; positions 1 and 2, read through page below, hold the two title
        // lists.
        assertEquals(Arrays.asList("بیوگرافی", "سریال ها", "فیلم ها"), tabs(actor.findViewById(R.id.single_actor_tab_layout)));
        // trim drops any whitespace the view keeps around the biography text.
        assertEquals("بازیگر سریال‌های خانوادگی.", text(page(actor, 0), R.id.frag_actor_bio).trim());
        assertEquals(Arrays.asList("خانه‌ی کنار دریا"), rowTexts(page(actor, 1).findViewById(R.id.frag_post_vertical), POST_TITLE));
        assertEquals(Arrays.asList("شب‌های تهران"), rowTexts(page(actor, 2).findViewById(R.id.frag_post_vertical), POST_TITLE));
        // a title of the tab opens its post
        clickRow(page(actor, 2).findViewById(R.id.frag_post_vertical), 0);
        Intent post = next(actor);
        assertEquals(".post.PostActivity", target(post));
        // 1002 is the id of the only title in the tab at position 2.
        assertEquals(1002, post.getIntExtra("id", 0));
    }

    @Test
    public void directorsListOpensADirector() {
        MainActivity activity = start();
        // LIST_DIRECRORS is spelled as the enum constant and the fragment tag spell it.
        activity.transitionTo(MainActivity.Pages.LIST_DIRECRORS);
        // The directors page reuses the actors list's view id and its row name id.
        RecyclerView directors = list(activity, "LIST_DIRECRORS", R.id.frag_list_actors_rec, 2);
        assertEquals(Arrays.asList("نادر فرهمند", "رضا کیانی"), rowTexts(directors, R.id.item_actor_name));
        waitUntil("page 2", () -> requestsTo("director?").size() == 2);
        // The directors' next-page request carries only is_featured and page, with no per_page.
        assertEquals(server.url() + "director?is_featured=true&page=2", requestsTo("director?").get(1));

        clickRow(directors, 0);
        Intent intent = next(activity);
        assertEquals(61, intent.getIntExtra("id", 0));
        // Directors open the same activity class as actors, told apart by isDirector true.
        assertTrue(intent.getBooleanExtra("isDirector", false));
        SingleActorActivity director = open(SingleActorActivity.class, intent);
        waitUntil("director", () -> dialogs(director).isEmpty());
        assertEquals("نادر فرهمند", text(director.getWindow().getDecorView(), R.id.single_actor_name));
        assertEquals(Arrays.asList("بیوگرافی", "سریال ها", "فیلم ها"), tabs(director.findViewById(R.id.single_actor_tab_layout)));
        assertEquals(Arrays.asList("شهر سایه‌ها"), rowTexts(page(director, 1).findViewById(R.id.frag_post_vertical), POST_TITLE));
        assertEquals(Arrays.asList("سفر به ستاره‌ها", "نگهبان کوهستان", "آخرین ایستگاه"),
                rowTexts(page(director, 2).findViewById(R.id.frag_post_vertical), POST_TITLE));
    }

    @Test
    public void directorOfflineOffersToRetry() throws Exception {
        SingleActorActivity director;
        // The Offline handle is closed when the block ends, so retry is tapped only after the
        // offline block is over.
        try (Offline ignored = offline()) {
            // Opened directly with id 61 and isDirector true, the same extras the directors list
            // sends for its first row.
            director = open(SingleActorActivity.class, new Intent(RuntimeEnvironment.getApplication(), SingleActorActivity.class)
                    .putExtra("id", 61).putExtra("isDirector", true));
            waitUntil("the error dialog", () -> dialogView(director, R.id.dialog_error_retry) != null);
        }
        // the loading dialog is gone; retry loads the director
        assertEquals(1, dialogs(director).size());
        click(dialogView(director, R.id.dialog_error_retry));
        waitUntil("director", () -> dialogs(director).isEmpty());
        assertEquals("نادر فرهمند", text(director.getWindow().getDecorView(), R.id.single_actor_name));
    }

    @Test
    public void collectionsListSearchesAndOpensACollection() {
        MainActivity activity = start();
        activity.transitionTo(MainActivity.Pages.LIST_COLLECTIONS);
        RecyclerView collections = list(activity, "LIST_COLLECTIONS", R.id.frag_collections_rec, 2);
        assertEquals(Arrays.asList("ماجراجویی‌های بزرگ", "برای تماشای خانوادگی"), rowTexts(collections, R.id.item_collection_name));
        // Its count of 3 matches the three titles the collection's page lists at the end of the
        // test.
        assertEquals("تعداد: 3", rowText(collections, 1, R.id.item_collection_count));
        waitUntil("page 2", () -> requestsTo("list-all-collection").size() == 2);

        EditText q = activity.findViewById(R.id.frag_collection_search);
        q.setText("خانوادگی");
        // The keyboard's search action sends a fresh page-1 request; it is the third request after
        // pages 1 and 2, hence get(2) below.
        q.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil("found", () -> collections.getAdapter().getItemCount() == 1 && dialogs(activity).isEmpty());
        assertEquals("برای تماشای خانوادگی", rowText(collections, 0, R.id.item_collection_name));
        // The query carries the typed text, percent-encoded, after page=1.
        assertTrue(requestsTo("list-all-collection").get(2).endsWith("list-all-collection?per_page=30&page=1&search=%D8%AE%D8%A7%D9%86%D9%88%D8%A7%D8%AF%DA%AF%DB%8C"));

        // The single remaining row is the found collection, and tapping it targets MoreActivity.
        clickRow(collections, 0);
        Intent intent = next(activity);
        assertEquals(".more.MoreActivity", target(intent));
        MoreActivity more = open(MoreActivity.class, intent);
        RecyclerView rec = more.findViewById(R.id.more_rec);
        waitUntil("collection titles", () -> rec.getAdapter().getItemCount() == 3);
        assertEquals("برای تماشای خانوادگی", text(more.getWindow().getDecorView(), R.id.more_title));
        assertEquals(Arrays.asList("خانه‌ی کنار دریا", "روباه کوچک", "ماجراهای پینو"), rowTexts(rec, POST_TITLE));
    }

    /**
     * Reads each tab's label in the order shown.
     */
    private static List<String> tabs(TabLayout tabs) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) names.add(tabs.getTabAt(i).getText().toString());
        return names;
    }

    /** Taps the tab and returns the page it shows. */
    private static View page(SingleActorActivity activity, int position) {
        TabLayout tabs = activity.findViewById(R.id.single_actor_tab_layout);
        // 20 frames let the pager settle after the tap. ViewPager2's FragmentStateAdapter tags its
        // fragments f plus the item id, which by default is the position, so position 1 finds tag
        // f1.
        click(tabs.getTabAt(position).view);
        frames(20);
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("f" + position);
        return fragment.getView();
    }
}
