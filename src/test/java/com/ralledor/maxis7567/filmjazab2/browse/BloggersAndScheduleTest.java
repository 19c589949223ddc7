package com.ralledor.maxis7567.filmjazab2.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.ralledor.maxis7567.filmjazab2.R;
import com.ralledor.maxis7567.filmjazab2.bloger.BlogerActivity;
import com.ralledor.maxis7567.filmjazab2.main.MainActivity;
import com.ralledor.maxis7567.filmjazab2.more.ListBlogerActivity;
import com.ralledor.maxis7567.filmjazab2.series_weekly_schedule.SeriesScheduleActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

/**
 * Jobs 5 and 6: the bloggers list and a blogger's video page; the weekly schedule.
 */
public class BloggersAndScheduleTest extends BrowseTest {

    /**
     * Robolectric records which drawable resource a drawable was created from, so icon states can
     * be compared with R.drawable ids.
     */
    private static int icon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void bloggerVideoPlaysPausesMutesAndHidesItsControls() throws Exception {
        MainActivity activity = start();
        RecyclerView sections = activity.findViewById(R.id.frag_dynamic_ui_rec);
        waitUntil("home", () -> sections.getAdapter() != null);
        // Section 12 of the home list is the one holding the bloggers' row.
        RecyclerView bloggers = row(sections, 12).itemView.findViewById(R.id.item_dynamic_rec);
        // The last item of the bloggers' row opens the full list, as the assertion below checks.
        clickRow(bloggers, bloggers.getAdapter().getItemCount() - 1);
        Intent list = next(activity);
        assertEquals(".more.ListBlogerActivity", target(list));

        ListBlogerActivity listPage = open(ListBlogerActivity.class, list);
        RecyclerView rows = listPage.findViewById(R.id.more_rec);
        waitUntil("bloggers", () -> rows.getAdapter() != null && dialogs(listPage).isEmpty());
        assertEquals(2, rows.getAdapter().getItemCount());
        clickRow(rows, 1);
        Intent intent = next(listPage);
        assertEquals(".bloger.BlogerActivity", target(intent));
        // The second blogger in the list has id 4002, which BlogerActivity receives as its "id"
        // extra.
        assertEquals(4002, intent.getIntExtra("id", 0));

        BlogerActivity page = open(BlogerActivity.class, intent);
        waitUntil("blogger video", () -> dialogs(page).isEmpty());
        ShadowVideoView video = shadowOf((android.widget.VideoView) page.findViewById(R.id.bloger_videoview));
        // The video URL is the server base URL plus the blogger's video path, and the video starts
        // as soon as the page has loaded.
        assertEquals(server.url() + "video/bloger-4002.mp4", video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        ImageView play = page.findViewById(R.id.bloger_play_btn);
        // Each tap on play toggles the state and swaps the icon: a pause shows the play icon, and
        // playing shows the pause icon.
        click(play);
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        assertEquals(R.drawable.ic_play, icon(play));
        click(play);
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertEquals(R.drawable.ic_pause, icon(play));

        // the player, once the video is prepared, is what mute turns down
        String url = video.getVideoURIString();
        // Registering media info with a 60000 ms duration for this data source lets prepare()
        // succeed on the shadow player.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // The test makes its own MediaPlayer and hands it to the page's prepared listener, as the
        // VideoView would, so the test can read the volume the page sets on it.
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(url);
        player.prepare();
        // The shadow's video size is set by reflection so the listener reads 1280 by 720.
        ReflectionHelpers.setField(shadowOf(player), "videoWidth", 1280);
        ReflectionHelpers.setField(shadowOf(player), "videoHeight", 720);
        View videoView = page.findViewById(R.id.bloger_videoview);
        video.getOnPreparedListener().onPrepared(player);
        // the video keeps its proportions
        assertTrue(videoView.getWidth() > 0);
        // The height is the width times 0.5625, which is 720/1280; for example a width of 1080
        // gives (int) 607.5 = 607.
        assertEquals((int) (videoView.getWidth() * 0.5625f), videoView.getLayoutParams().height);
        ImageView mute = page.findViewById(R.id.bloger_mute_btn);
        click(mute);
        // Muting sets the player's volume to 0, and unmuting sets it back to 1.
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0f);
        assertEquals(R.drawable.ic_volume_off, icon(mute));
        click(mute);
        assertEquals(1f, shadowOf(player).getLeftVolume(), 0f);
        assertEquals(R.drawable.ic_volume, icon(mute));
        // at the end it rewinds and offers play again
        video.getOnCompletionListener().onCompletion(player);
        // On completion the play button shows the play icon again.
        assertEquals(R.drawable.ic_play, icon(play));

        // the controls hide themselves; a tap on the video shows them, another hides them
        View controls = page.findViewById(R.id.bloger_controller_view);
        // Seven seconds after the page opened, the controls have hidden themselves.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(View.GONE, controls.getVisibility());
        click(page.findViewById(R.id.bloger_videoview));
        assertEquals(View.VISIBLE, controls.getVisibility());
        // After a tap, the controls are still visible at 6 seconds and gone at 7, so the hide
        // delay is more than 6 and at most 7 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(View.VISIBLE, controls.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, controls.getVisibility());
        // The first tap shows the controls and the second, while they are visible, hides them at
        // once.
        click(page.findViewById(R.id.bloger_videoview));
        click(page.findViewById(R.id.bloger_videoview));
        assertEquals(View.GONE, controls.getVisibility());

        // the related titles open their posts
        RecyclerView related = page.findViewById(R.id.youtube_related_rec);
        assertEquals(Arrays.asList("خانه‌ی کنار دریا", "ماجراهای پینو"), rowTexts(related, R.id.item_mediapost_series_title));
        clickRow(related, 1);
        // The second related title opens the post with id 2003.
        assertEquals(2003, next(page).getIntExtra("id", 0));
        click(page.findViewById(R.id.more_back_btn));
        assertTrue(page.isFinishing());
    }

    @Test
    public void bloggersListAndVideoOfflineOfferToRetry() throws Exception {
        ListBlogerActivity listPage;
        BlogerActivity page;
        try (Offline ignored = offline()) {
            // Both pages are opened while offline, so their first loads fail.
            listPage = open(ListBlogerActivity.class, new Intent(RuntimeEnvironment.getApplication(), ListBlogerActivity.class));
            page = open(BlogerActivity.class, new Intent(RuntimeEnvironment.getApplication(), BlogerActivity.class).putExtra("id", 4002));
            // The wait ends only when both pages show a retry button, and stays inside the offline
            // block so the failures happen while offline.
            waitUntil("the error dialogs", () -> dialogView(listPage, R.id.dialog_error_retry) != null
                    && dialogView(page, R.id.dialog_error_retry) != null);
        }
        // the loading dialogs are gone; retry loads the list and the video
        assertEquals(1, dialogs(listPage).size());
        // Exactly one dialog remains on each page, the error dialog; the loading dialog has been
        // dismissed.
        assertEquals(1, dialogs(page).size());
        // Retry runs after the offline block has closed, so this load goes through.
        click(dialogView(listPage, R.id.dialog_error_retry));
        RecyclerView rows = listPage.findViewById(R.id.more_rec);
        waitUntil("bloggers", () -> rows.getAdapter() != null && dialogs(listPage).isEmpty());
        assertEquals(2, rows.getAdapter().getItemCount());
        click(dialogView(page, R.id.dialog_error_retry));
        waitUntil("blogger video", () -> dialogs(page).isEmpty());
        assertEquals(server.url() + "video/bloger-4002.mp4",
                shadowOf((android.widget.VideoView) page.findViewById(R.id.bloger_videoview)).getVideoURIString());
    }

    /**
     * The schedule opens from the drawer, and its tabs are built from the days in the server's
     * answer.
     */
    @Test
    public void weeklyScheduleHasATabPerDay() {
        MainActivity activity = start();
        drawerItem(activity, R.id.nav_menu_schedule_shows);
        Intent intent = next(activity);
        assertEquals(".series_weekly_schedule.SeriesScheduleActivity", target(intent));
        SeriesScheduleActivity page = open(SeriesScheduleActivity.class, intent);
        waitUntil("schedule", () -> dialogs(page).isEmpty());
        // Extra frames let the tab layout and the pager create the tabs and their pages.
        frames(10);
        TabLayout tabs = page.findViewById(R.id.series_schedule_tablayout);
        // The server's answer gives three days, and the tabs appear in the order asserted next.
        assertEquals(3, tabs.getTabCount());
        assertEquals(Arrays.asList("چهارشنبه", "دوشنبه", "شنبه"),
                Arrays.asList(tabs.getTabAt(0).getText().toString(), tabs.getTabAt(1).getText().toString(), tabs.getTabAt(2).getText().toString()));
        // it opens on the last tab
        assertEquals(2, tabs.getSelectedTabPosition());
        // The selected last tab, position 2, lists the single show asserted below, with its title,
        // episode line and release year.
        RecyclerView saturday = day(page, 2);
        assertEquals(1, saturday.getAdapter().getItemCount());
        assertEquals("خانه‌ی کنار دریا", rowText(saturday, 0, R.id.item_show_title));
        assertEquals("فصل 2 قسمت 2", rowText(saturday, 0, R.id.item_show_extra));
        assertEquals("2022", rowText(saturday, 0, R.id.item_show_release));

        // Tapping the first tab and running 20 frames lets the pager settle on it before its page
        // is read.
        click(tabs.getTabAt(0).view);
        frames(20);
        RecyclerView wednesday = day(page, 0);
        assertEquals(Arrays.asList("خانه‌ی کنار دریا", "ماجراهای پینو"), rowTexts(wednesday, R.id.item_show_title));
        clickRow(wednesday, 1);
        Intent post = next(page);
        assertEquals(".post.PostActivity", target(post));
        // The second show on that day's page opens PostActivity with id 2003.
        assertEquals(2003, post.getIntExtra("id", 0));
        click(page.findViewById(R.id.series_schedule_back));
        assertTrue(page.isFinishing());
    }

    @Test
    public void weeklyScheduleOfflineOffersToRetry() throws Exception {
        SeriesScheduleActivity page;
        try (Offline ignored = offline()) {
            page = open(SeriesScheduleActivity.class, new Intent(RuntimeEnvironment.getApplication(), SeriesScheduleActivity.class));
            waitUntil("the error dialog", () -> dialogView(page, R.id.dialog_error_retry) != null);
        }
        // the loading dialog is gone; retry loads the tabs
        assertEquals(1, dialogs(page).size());
        // The error dialog is the only dialog left, and retry, now online, loads the three tabs.
        click(dialogView(page, R.id.dialog_error_retry));
        waitUntil("schedule", () -> dialogs(page).isEmpty());
        frames(10);
        assertEquals(3, ((TabLayout) page.findViewById(R.id.series_schedule_tablayout)).getTabCount());
    }

    /**
     * Each day's fragment is looked up by the tag "f" plus its position, and its list is read from
     * its view.
     */
    private static RecyclerView day(SeriesScheduleActivity page, int position) {
        return page.getSupportFragmentManager().findFragmentByTag("f" + position).getView().findViewById(R.id.frag_shows_rec);
    }
}
