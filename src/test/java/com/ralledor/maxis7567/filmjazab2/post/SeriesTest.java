/*
 * Each helper clicks, drains the main looper and calls layout before it reads RecyclerView
 * children, then asserts which fragment sits under its tag. seasons() must run first, and
 * episodes() takes the list it returned. Beyond navigation, the tests cover the clipboard copy of
 * a 720p link, a season emptied in memory, a post whose link_download is null, and seen marks that
 * must hold across fresh opens of the same post.
 */
package com.ralledor.maxis7567.filmjazab2.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.ralledor.maxis7567.filmjazab2.R;
import com.ralledor.maxis7567.filmjazab2.model.Episode;
import com.ralledor.maxis7567.filmjazab2.model.Post;
import com.ralledor.maxis7567.filmjazab2.post.download.item.PostPlayableItemsActivity;
import com.ralledor.maxis7567.filmjazab2.services.Api;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;

/**
 * Job 6: play on a series opens SeasonFragment, a season EpisodeFragment, an episode its playable
 * items; the season and episode "seen" marks go to the server and show after reload.
 */
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class SeriesTest extends PostTest {

    private static RecyclerView seasons(PostActivity activity) {
        activity.findViewById(R.id.single_post_play_btn).performClick();
        // The fragment transaction is committed asynchronously on the main looper; without idling,
        // findFragmentByTag would not yet find it.
        shadowOf(Looper.getMainLooper()).idle();
        // getChildAt returns only rows already attached, which a RecyclerView does during layout,
        // so layout comes before any row is read.
        layout(activity);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("season") instanceof SeasonFragment);
        return activity.findViewById(R.id.frag_seasons_rec);
    }

    private static RecyclerView episodes(PostActivity activity, RecyclerView seasons, int season) {
        // season is a child index, not an adapter position; the two match only while the list is
        // not scrolled, and 1 is the second row.
        seasons.getChildAt(season).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        layout(activity);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("episode") instanceof EpisodeFragment);
        return activity.findViewById(R.id.frag_episodes_rec);
    }

    /**
     * Episode rows also contain item_season_see_tx, so this one helper reads labels from either
     * list.
     */
    private static String seen(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.item_season_see_tx)).getText().toString();
    }

    @Test
    public void seasonsEpisodesAndTheirLinks() {
        loggedIn();
        PostActivity activity = open(SERIES);
        RecyclerView seasons = seasons(activity);
        // While the season fragment shows, single_post_refresh is GONE; after the last back it is
        // expected VISIBLE again.
        assertEquals(View.GONE, activity.findViewById(R.id.single_post_refresh).getVisibility());
        assertEquals("خانه‌ی کنار دریا", text(activity, R.id.frag_seasons_title));
        // containsAll ignores order and which row holds each text.
        assertTrue(texts(seasons).containsAll(java.util.List.of("فصل 1", "فصل 2", "تعداد قسمت ها: 2")));

        RecyclerView episodes = episodes(activity, seasons, 1);
        assertTrue(texts(episodes).containsAll(java.util.List.of("قسمت 1", "قسمت 2")));
        // The second episode row; the id in the intent's item_data extra must be 200122.
        episodes.getChildAt(1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PostPlayableItemsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(200122, ((Episode) intent.getSerializableExtra("item_data")).getId());

        // The recorded intent is replayed into a separately built PostPlayableItemsActivity, since
        // nothing started it.
        PostPlayableItemsActivity links = Robolectric.buildActivity(PostPlayableItemsActivity.class, intent).setup().get();
        layout(links);
        assertEquals("قسمت 2", text(links, R.id.post_playable_item_title_sub));
        assertTrue(links.findViewById(R.id.post_playable_item_sub_btn).isShown() && links.findViewById(R.id.post_playable_item_dub_btn).isShown());
        assertTrue(links.findViewById(R.id.frag_post_playable_item_720).isShown());
        // A long press copies the link to the clipboard; for this episode the test expects the dub
        // 720p URL.
        links.findViewById(R.id.frag_post_playable_item_720_downlaod).performLongClick();
        assertEquals(server.url() + "video/200122-dub-720.mp4",
                ((android.content.ClipboardManager) links.getSystemService(android.content.Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());

        // back leaves the episodes, then the seasons, then shows the page again
        activity.findViewById(R.id.frag_episodes_back_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("season").isVisible());
        activity.findViewById(R.id.frag_seasons_back_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.single_post_refresh).getVisibility());
        // The final back only pops the fragments and leaves PostActivity running.
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void aSeasonWithoutEpisodesIsListed() {
        loggedIn();
        PostActivity activity = open(SERIES);
        // Clearing the second season's episodes in the activity's own downloadLink before play
        // gives a zero count without changing the server.
        activity.downloadLink.get(1).getEpisodeList().clear();
        assertTrue(texts(seasons(activity)).contains("تعداد قسمت ها: 0"));
    }

    @Test
    public void aSeriesWithoutLinksSaysTheLinkIsBroken() throws Exception {
        // loggedIn returns the token that the direct get of the post data needs.
        String token = loggedIn();
        PostActivity activity = open(SERIES);
        JsonObject data = get("data-post/" + SERIES, token).getAsJsonObject();
        // Nulling link_download and calling private setUpData by reflection feeds the activity a
        // post without links, without changing the stub server.
        data.add("link_download", JsonNull.INSTANCE);
        Method setUpData = PostActivity.class.getDeclaredMethod("setUpData", Post.class, JsonObject.class);
        setUpData.setAccessible(true);
        setUpData.invoke(activity, Api.gson.fromJson(data, Post.class), data);
        activity.findViewById(R.id.single_post_play_btn).performClick();
        // The toast is read right after the click with no wait, so the message must appear
        // synchronously.
        assertEquals("لینک خراب است", toast());
    }

    @Test
    public void seenMarksGoToTheServer() {
        loggedIn();
        PostActivity activity = open(SERIES);
        RecyclerView seasons = seasons(activity);
        assertEquals("دیدی؟", seen(seasons, 0));
        // The label flips at once; the waitUntil below waits for the downloadLink model, which
        // changes later.
        seasons.getChildAt(0).findViewById(R.id.item_season_see_view).performClick();
        assertEquals("دیدم", seen(seasons, 0));
        waitUntil("the season marked", () -> activity.downloadLink.get(0).isSeen());

        RecyclerView episodes = episodes(activity, seasons, 1);
        episodes.getChildAt(0).findViewById(R.id.item_season_see_view).performClick();
        assertEquals("دیدم", seen(episodes, 0));
        waitUntil("the episode marked", () -> activity.downloadLink.get(1).getEpisodeList().get(0).isSee());

        // after reload: season 1 and its episodes, and episode 1 of season 2
        PostActivity reloaded = open(SERIES);
        // A fresh open reads the marks back from the server, not from the earlier activity's
        // models.
        seasons = seasons(reloaded);
        assertEquals("دیدم", seen(seasons, 0));
        // Season 2 stays unseen although one of its episodes was marked.
        assertEquals("دیدی؟", seen(seasons, 1));
        episodes = episodes(reloaded, seasons, 1);
        assertEquals("دیدم", seen(episodes, 0));
        assertEquals("دیدی؟", seen(episodes, 1));

        // and an episode's mark comes off again
        episodes.getChildAt(0).findViewById(R.id.item_season_see_view).performClick();
        assertEquals("دیدی؟", seen(episodes, 0));
        waitUntil("the mark removed", () -> !reloaded.downloadLink.get(1).getEpisodeList().get(0).isSee());
        reloaded.findViewById(R.id.frag_episodes_back_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A further open checks that the removal reached the server.
        PostActivity third = open(SERIES);
        assertEquals("دیدی؟", seen(episodes(third, seasons(third), 1), 0));
        PostActivity fourth = open(SERIES);
        // Marking season 1 is expected to carry to its episodes, so its second episode still reads
        // seen here.
        assertEquals("season 1 stays seen", "دیدم", seen(episodes(fourth, seasons(fourth), 0), 1));
    }
}
