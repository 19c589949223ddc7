/*
 * Checks the post page itself. A movie opened with its extras shows title, IMDb score, like
 * percentage, year with country, genre, dub and sub badges, poster and stars, plus a details tab
 * with age rating, crew and a three-picture gallery; a series shows its update note. It also
 * checks that a logged-in user's visit reaches the server's recent views, and that the page opens
 * when the profile is null. A pull on the SwipeRefreshLayout reloads the page and picks up a
 * bookmark added through the API, and back finishes the activity.
 */
package com.ralledor.maxis7567.filmjazab2.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;
import com.ralledor.maxis7567.filmjazab2.R;
import com.ralledor.maxis7567.filmjazab2.main.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;


/** Job 1: a post opened with its extras shows its data; the visit is tracked; pull to refresh; back. */
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class PostPageTest extends PostTest {

    @Test
    public void showsThePost() throws Exception {
        PostActivity activity = open(MOVIE);
        screenshot(activity, "post-1001");

        assertEquals("سفر به ستاره‌ها", text(activity, R.id.single_post_name));
        assertEquals("7.8", text(activity, R.id.single_post_imdb_tx));
        // Only the percent suffix is checked, not the number before it.
        assertTrue(text(activity, R.id.single_post_like_ave).endsWith("%"));
        assertEquals("2021 آمریکا", text(activity, R.id.single_post_year));
        assertEquals("ژانر: علمی تخیلی - درام", text(activity, R.id.single_post_genre));
        assertTrue(activity.findViewById(R.id.single_post_dubed).isShown() && activity.findViewById(R.id.single_post_subed).isShown());
        assertTrue(((ImageView) activity.findViewById(R.id.single_post_image)).getDrawable() != null);
        assertTrue(texts(activity.findViewById(R.id.single_post_stars_rec)).containsAll(java.util.List.of("آرش نیک‌نام", "سارا مهر")));

        // the details tab: age, directors, actors and the gallery
        View details = activity.getSupportFragmentManager().findFragmentByTag("f4").getView();
        assertTrue(texts(details).toString(), texts(details).containsAll(java.util.List.of("+13", "مناسب برای سنین +13", "نادر فرهمند", "داوود رحیمی")));
        // The gallery adapter is expected to hold exactly three pictures for this post.
        assertEquals(3, ((RecyclerView) details.findViewById(R.id.single_post_image_gallery_rec)).getAdapter().getItemCount());
    }

    @Test
    public void showsTheUpdateNoteOfASeries() {
        PostActivity activity = open(SERIES);
        View details = activity.getSupportFragmentManager().findFragmentByTag("f4").getView();
        assertTrue(texts(details).contains("قسمت جدید هر چهارشنبه"));
    }

    @Test
    public void tracksTheVisitOfALoggedInUser() {
        String token = loggedIn();
        open(PRICED_MOVIE);
        // The visit is sent after the page opens, so the test polls the server's recent-view list
        // for the post id.
        waitUntil("the visit on the server", () -> get("get-posts?recent_view=true", token).toString().contains("\"id\":" + PRICED_MOVIE));
    }

    @Test
    public void opensForALoggedInUserWhoseProfileIsNotLoaded() {
        loggedIn();
        MainActivity.profile = null; // as after process death
        assertEquals("سفر به ستاره‌ها", text(open(MOVIE), R.id.single_post_name));
    }

    @Test
    public void pullToRefreshReloads() throws Exception {
        String token = loggedIn();
        PostActivity activity = open(MOVIE_DUB_ONLY);
        ImageView bookmark = activity.findViewById(R.id.single_post_watchlist_btn);
        // Before the bookmark is added elsewhere, the page shows the empty bookmark icon.
        assertTrue(shows(bookmark, R.drawable.ic_bookmark_o));

        // the title is bookmarked elsewhere (another device); the page shows it after a pull
        JsonObject body = new JsonObject();
        body.addProperty("post", MOVIE_DUB_ONLY);
        body.addProperty("add", 1);
        // Bookmarking through the API, not the page, leaves the page's icon stale until a reload.
        call("add-watch-list", token, body);

        SwipeRefreshLayout refresh = activity.findViewById(R.id.single_post_refresh);
        // All events share one down time, so they form a single gesture stream.
        long t = SystemClock.uptimeMillis();
        // The drag starts at y=100 and moves down in twelve 60-pixel steps, 10 ms apart, to y=820:
        // a 720-pixel pull that the test expects to start refreshing.
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
        for (int i = 1; i <= 12; i++)
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 300, 100 + i * 60, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 130, MotionEvent.ACTION_UP, 300, 820, 0));
        assertTrue("the spinner shows", refresh.isRefreshing());
        // Here no frames are drawn, so the spinner's animation would never end: end it as the
        // frame after its last one does, which tells the page to reload.
        View spinner = null;
        // The spinner is found among the layout's children by its simple class name, and its
        // onAnimationEnd is called reflectively.
        for (int i = 0; i < refresh.getChildCount(); i++)
            if (refresh.getChildAt(i).getClass().getSimpleName().equals("CircleImageView")) spinner = refresh.getChildAt(i);
        java.lang.reflect.Method end = spinner.getClass().getMethod("onAnimationEnd");
        end.setAccessible(true);
        // If no child matched, spinner stays null and this reflective lookup throws.
        end.invoke(spinner);

        // Both the filled bookmark icon and the stopped spinner are required, so a reload that
        // never ends refreshing fails.
        waitUntil("the reloaded page", () -> shows(bookmark, R.drawable.ic_bookmark) && !refresh.isRefreshing());
    }

    @Test
    public void backClosesThePage() {
        PostActivity activity = open(MOVIE);
        activity.findViewById(R.id.single_post_back).performClick();
        // Idling the main looper lets any work posted by the click run before finishing is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
