/*
 * Starts MainActivity, taps tiles at the end or start of sections on the home, movies and series
 * pages, and opens the activity each tap targets with the intent it sent. It checks titles, row
 * texts, request URLs and the intents that rows send on. section locates the list inside a section
 * row, tap clicks a row there and returns the next started intent, and more opens MoreActivity,
 * keeps its first posts request in query and closes it. Because requests is cleared before each
 * MoreActivity opens, query and the page-2 wait see only that page's traffic.
 */
package com.ralledor.maxis7567.filmjazab2.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ralledor.maxis7567.filmjazab2.R;
import com.ralledor.maxis7567.filmjazab2.main.MainActivity;
import com.ralledor.maxis7567.filmjazab2.more.ListAppsActivity;
import com.ralledor.maxis7567.filmjazab2.more.ListMazmoonActivity;
import com.ralledor.maxis7567.filmjazab2.more.ListYoutubeActivity;
import com.ralledor.maxis7567.filmjazab2.more.MoreActivity;
import com.ralledor.maxis7567.filmjazab2.more.MoreCommentActivity;
import com.ralledor.maxis7567.filmjazab2.more.MoreTralerActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/**
 * Job 4: the pages the "more" tiles open, each with the intent its tile sent: MoreActivity,
 * MoreCommentActivity, MoreTralerActivity, ListYoutubeActivity, ListAppsActivity and
 * ListMazmoonActivity.
 */
public class MorePagesTest extends BrowseTest {
    /**
     * View id of the title text in post rows on MoreActivity's list.
     */
    private static final int POST_TITLE = R.id.item_mediapost_series_title;
    /** The first request of the last MoreActivity opened. */
    private String query;

    /** The row list of a section of a home/movies/series page. */
    private static RecyclerView section(MainActivity activity, String page, int position) {
        RecyclerView sections = activity.fragmentManager.findFragmentByTag(page).getView().findViewById(R.id.frag_dynamic_ui_rec);
        waitUntil(page + " sections", () -> sections.getAdapter() != null);
        View itemView = row(sections, position).itemView;
        // A section row holds one of three list kinds: the slider gallery, a plain list or a
        // colored list; the first id found in the row's view wins, in this order.
        for (int id : new int[]{R.id.item_slider_gallery_rec, R.id.item_dynamic_rec, R.id.item_dynamic_colored_rec})
            if (itemView.findViewById(id) != null) return itemView.findViewById(id);
        // Fails the test when the section at that position holds none of the three lists.
        throw new AssertionError("no list in section " + position);
    }

    /** Taps the row (the last one for -1) of a section and returns what it started. */
    private static Intent tap(MainActivity activity, String page, int position, int row) {
        RecyclerView rec = section(activity, page, position);
        // -1 becomes itemCount - 1, so a section with 5 rows taps row 4.
        clickRow(rec, row < 0 ? rec.getAdapter().getItemCount() - 1 : row);
        return next(activity);
    }

    /** MoreActivity opened with the tile's intent: its title and the titles of its first page. */
    private List<String> more(Intent intent, String title) {
        assertEquals(".more.MoreActivity", target(intent));
        // Cleared here so that query and the page-2 wait count only this activity's requests, not
        // those the main page sent earlier.
        requests.clear();
        MoreActivity more = open(MoreActivity.class, intent);
        RecyclerView rec = more.findViewById(R.id.more_rec);
        waitUntil("titles", () -> dialogs(more).isEmpty() && rec.getAdapter().getItemCount() > 0);
        assertEquals(title, text(more.getWindow().getDecorView(), R.id.more_title));
        List<String> titles = rowTexts(rec, POST_TITLE);
        // query is the full URL, with the server's base, of the first posts request.
        query = requestsTo("get-posts?").get(0);
        // the last row was bound: the next page was asked for
        waitUntil("page 2", () -> requestsTo("per_page=30&page=2&").size() == 1);
        // The back button must finish MoreActivity before the caller taps the next tile.
        click(more.findViewById(R.id.more_back_btn));
        assertTrue(more.isFinishing());
        return titles;
    }

    @Test
    public void moreTilesOpenMoreActivity() {
        MainActivity activity = start();
        // the slider's gallery ends with the VIP tile
        assertEquals(Arrays.asList("شهر سایه‌ها", "نگهبان کوهستان", "آخرین ایستگاه"), more(tap(activity, "HOME", 0, -1), "پیشنهاد ویژه"));
        // The VIP tile's query is page 1 with a vip parameter and nothing else.
        assertEquals(server.url() + "get-posts?per_page=30&page=1&vip=-2", query);
        assertEquals(Arrays.asList("خانه‌ی کنار دریا", "رقص باران", "سفر به ستاره‌ها", "شب‌های تهران"),
                more(tap(activity, "HOME", 1, -1), "درام‌های دیدنی"));
        // Section 9 on home is tapped at its first row rather than its last.
        assertEquals(Arrays.asList("نگهبان کوهستان", "سفر به ستاره‌ها"), more(tap(activity, "HOME", 9, 0), "سفر و ماجراجویی"));
        assertEquals(Arrays.asList("روباه کوچک", "ماجراهای پینو"), more(tap(activity, "HOME", 16, -1), "انیمیشن"));

        // on the movies and series pages the tile keeps to its kind
        activity.findViewById(R.id.main_bottom_nav_movies_btn).performClick();
        // On the movies page, section 1's tile sends filter movies, which puts post_type=movies
        // after genres=11 in the query checked below.
        Intent action = tap(activity, "MOVIES", 1, -1);
        assertEquals("movies", action.getStringExtra("filter"));
        assertEquals(Arrays.asList("نگهبان کوهستان"), more(action, "اکشن"));
        assertEquals(server.url() + "get-posts?per_page=30&page=1&genres=11&post_type=movies", query);
        activity.findViewById(R.id.main_bottom_nav_series_btn).performClick();
        Intent family = tap(activity, "SERIES", 2, -1);
        assertEquals("series", family.getStringExtra("filter"));
        assertEquals(Arrays.asList("خانه‌ی کنار دریا", "ماجراهای پینو"), more(family, "سریال‌های خانوادگی"));

        // a subject without titles shows the empty state
        MoreActivity empty = open(MoreActivity.class, new Intent(action).putExtra("id", 13).putExtra("filter", "series"));
        waitUntil("empty state", () -> empty.findViewById(R.id.more_empty).getVisibility() == View.VISIBLE);
        assertEquals("موردی یافت نشد", text(empty.getWindow().getDecorView(), R.id.more_empty_text));
    }

    @Test
    public void commentsTrailersAndYoutubeLists() {
        MainActivity activity = start();
        // Home section 13 ends with the comments tile, and its intent is opened as
        // MoreCommentActivity.
        Intent comments = tap(activity, "HOME", 13, -1);
        MoreCommentActivity commentPage = open(MoreCommentActivity.class, comments);
        RecyclerView commentRows = commentPage.findViewById(R.id.more_rec);
        waitUntil("comments", () -> commentRows.getAdapter().getItemCount() == 3 && dialogs(commentPage).isEmpty());
        assertEquals(Arrays.asList("مریم", "نرگس", "حمید"), rowTexts(commentRows, R.id.item_valuable_comment_author_name));
        // Binding the last of the 3 comment rows asks for page 2.
        waitUntil("comments page 2", () -> requestsTo("list-all-valuable-comments?page=2").size() == 1);
        // The second comment row leads to post 2001.
        clickRow(commentRows, 1);
        Intent post = next(commentPage);
        assertEquals(".post.PostActivity", target(post));
        assertEquals(2001, post.getIntExtra("id", 0));

        Intent trailers = tap(activity, "HOME", 7, -1);
        MoreTralerActivity trailerPage = open(MoreTralerActivity.class, trailers);
        RecyclerView trailerRows = trailerPage.findViewById(R.id.more_rec);
        waitUntil("trailers", () -> trailerRows.getAdapter().getItemCount() == 2 && dialogs(trailerPage).isEmpty());
        assertEquals(Arrays.asList("تریلر نگهبان کوهستان", "تریلر شهر سایه‌ها"), rowTexts(trailerRows, R.id.item_trailer_title));
        assertEquals("نگاهی کوتاه به نگهبان کوهستان.", rowText(trailerRows, 0, R.id.item_trailer_content));
        // Trailers come from get-posts with post_type=trales_box, spelled as the request sends it.
        waitUntil("trailers page 2", () -> requestsTo("get-posts?per_page=30&page=2&post_type=trales_box").size() == 1);
        clickRow(trailerRows, 1);
        Intent player = next(trailerPage);
        assertEquals(".player.PlayerActivity", target(player));
        // The player receives the trailer's title as video_title.
        assertEquals("تریلر شهر سایه‌ها", player.getStringExtra("video_title"));

        Intent youtube = tap(activity, "HOME", 10, -1);
        ListYoutubeActivity youtubePage = open(ListYoutubeActivity.class, youtube);
        RecyclerView videos = youtubePage.findViewById(R.id.more_rec);
        // Only a non-null adapter with no dialog open is awaited; the row count is checked after.
        waitUntil("videos", () -> videos.getAdapter() != null && dialogs(youtubePage).isEmpty());
        assertEquals(2, videos.getAdapter().getItemCount());
        clickRow(videos, 1);
        Intent video = next(youtubePage);
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        // A video row opens a view intent on the file's URL on the test server rather than an
        // activity of the app.
        assertEquals(server.url() + "video/youtube-5002.mp4", video.getDataString());
    }

    @Test
    public void trailersAndYoutubeOfflineOfferToRetry() throws Exception {
        MoreTralerActivity trailerPage;
        ListYoutubeActivity youtubePage;
        // Both pages start while offline so that both show the retry dialog; the block ends before
        // either retry is tapped.
        try (Offline ignored = offline()) {
            trailerPage = open(MoreTralerActivity.class, new Intent(RuntimeEnvironment.getApplication(), MoreTralerActivity.class));
            youtubePage = open(ListYoutubeActivity.class, new Intent(RuntimeEnvironment.getApplication(), ListYoutubeActivity.class));
            waitUntil("the error dialogs", () -> dialogView(trailerPage, R.id.dialog_error_retry) != null
                    && dialogView(youtubePage, R.id.dialog_error_retry) != null);
        }
        // the loading dialogs are gone; retry loads the first page again
        assertEquals(1, dialogs(trailerPage).size());
        assertEquals(1, dialogs(youtubePage).size());
        click(dialogView(trailerPage, R.id.dialog_error_retry));
        RecyclerView trailerRows = trailerPage.findViewById(R.id.more_rec);
        waitUntil("trailers", () -> trailerRows.getAdapter().getItemCount() == 2 && dialogs(trailerPage).isEmpty());
        assertEquals("تریلر نگهبان کوهستان", rowText(trailerRows, 0, R.id.item_trailer_title));
        click(dialogView(youtubePage, R.id.dialog_error_retry));
        RecyclerView videos = youtubePage.findViewById(R.id.more_rec);
        waitUntil("videos", () -> videos.getAdapter() != null && dialogs(youtubePage).isEmpty());
        assertEquals(2, videos.getAdapter().getItemCount());
    }

    @Test
    public void appsAndThemesLists() {
        MainActivity activity = start();
        Intent apps = tap(activity, "HOME", 11, -1);
        ListAppsActivity appsPage = open(ListAppsActivity.class, apps);
        RecyclerView appRows = appsPage.findViewById(R.id.more_rec);
        // No wait comes before the count, so the apps list must hold its 2 rows as soon as the
        // activity is open.
        assertEquals(2, appRows.getAdapter().getItemCount());
        clickRow(appRows, 1);
        Intent link = next(appsPage);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // An app row opens a view intent on the apk's URL.
        assertEquals(server.url() + "files/app-6002.apk", link.getDataString());
        click(appsPage.findViewById(R.id.more_back_btn));
        assertTrue(appsPage.isFinishing());

        // Home section 9's last row is the themes tile, while its first row opened a MoreActivity
        // in the first test.
        Intent themes = tap(activity, "HOME", 9, -1);
        assertEquals(".more.ListMazmoonActivity", target(themes));
        ListMazmoonActivity themesPage = open(ListMazmoonActivity.class, themes);
        RecyclerView themeRows = themesPage.findViewById(R.id.more_rec);
        waitUntil("themes", () -> themeRows.getAdapter() != null && dialogs(themesPage).isEmpty());
        assertEquals(3, themeRows.getAdapter().getItemCount());
        clickRow(themeRows, 2);
        Intent theme = next(themesPage);
        // The theme row sends subject theme and id 83, and more() then checks the page that intent
        // opens.
        assertEquals("theme", theme.getStringExtra("subject"));
        assertEquals(83, theme.getIntExtra("id", 0));
        assertEquals(Arrays.asList("شهر سایه‌ها", "آخرین ایستگاه"), more(theme, "معمایی"));
    }
}
