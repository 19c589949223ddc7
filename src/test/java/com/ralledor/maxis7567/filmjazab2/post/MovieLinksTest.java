/*
 * Tests the links screen that play opens for a movie. It shows a row per quality for the dub
 * track, switches to the sub track through its sub button, and hides that button on a dub-only
 * title. Each row's play button offers, through a popup menu, playing in PlayerActivity or in
 * another player. Download hands the file to the system DownloadManager when the other download
 * app cannot start, a long press copies the link, and the report button opens a dialog whose text
 * is sent to the server. Links are compared with the stub server's pattern built by url.
 */
package com.ralledor.maxis7567.filmjazab2.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.ralledor.maxis7567.filmjazab2.R;
import com.ralledor.maxis7567.filmjazab2.player.PlayerActivity;
import com.ralledor.maxis7567.filmjazab2.post.download.item.PostPlayableItemsActivity;
import com.ralledor.maxis7567.filmjazab2.tools.VideoMediaDataHolder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * Job 5: play on a movie opens PostPlayableItemsActivity: a row per quality, sub and dub; play in
 * the app or another player, download, copy by long press, report a broken link.
 */
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class MovieLinksTest extends PostTest {

    /**
     * Row ids in the order 360, 480, 720, 1080, full HD and 4K. The tests expect all six shown for
     * both MOVIE and MOVIE_DUB_ONLY, on each track.
     */
    private static final int[] ROWS = {R.id.frag_post_playable_item_360, R.id.frag_post_playable_item_480, R.id.frag_post_playable_item_720,
            R.id.frag_post_playable_item_1080, R.id.frag_post_playable_item_fullhd, R.id.frag_post_playable_item_4k};

    /** Taps play on the page and opens the links screen it starts. */
    private static PostPlayableItemsActivity links(int post) {
        PostActivity activity = open(post);
        activity.findViewById(R.id.single_post_play_btn).performClick();
        // The class is asserted first, so a gate dialog showing instead of the links screen fails
        // here.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PostPlayableItemsActivity.class.getName(), intent.getComponent().getClassName());
        // The screen is built from the intent the page started, so it gets exactly the page's
        // extras. Layout runs before any row is queried.
        PostPlayableItemsActivity links = Robolectric.buildActivity(PostPlayableItemsActivity.class, intent).setup().get();
        layout(links);
        return links;
    }

    private static String url(int post, String track, String quality) {
        // Builds the link the stub server gives a post. For example, post 1001 with track dub and
        // quality 720 gives server.url() + "video/1001-dub-720.mp4".
        return server.url() + "video/" + post + "-" + track + "-" + quality + ".mp4";
    }

    /**
     * Taps a row's play button and checks the popup's two items: in-app at index 0, other player
     * at index 1. It then fires the chosen item and returns the activity started, or null if none.
     */
    private static Intent menu(PostPlayableItemsActivity links, int playButton, int item) {
        links.findViewById(playButton).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals("پخش در اپ", popup.getMenu().getItem(0).getTitle().toString());
        assertEquals("پخش در پلیر دیگر", popup.getMenu().getItem(1).getTitle().toString());
        // The click is delivered by calling the popup's registered listener with the chosen item,
        // as a tap on it would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(item));
        return shadowOf(links).getNextStartedActivity();
    }

    @Test
    public void aRowPerQualityWithSubAndDub() {
        loggedIn();
        PostPlayableItemsActivity links = links(MOVIE);
        assertEquals("سفر به ستاره‌ها", text(links, R.id.post_playable_item_title));
        assertTrue(links.findViewById(R.id.post_playable_item_sub_btn).isShown());
        assertTrue(links.findViewById(R.id.post_playable_item_dub_btn).isShown());
        for (int row : ROWS) assertTrue(links.findViewById(row).isShown());

        // dub shows first; the sub button brings the sub rows
        Intent play = menu(links, R.id.frag_post_playable_item_720_play, 0);
        // The in-app path fills the static VideoMediaDataHolder list, so its first entry shows
        // which track the tapped row played.
        assertEquals(url(MOVIE, "dub", "720"), VideoMediaDataHolder.videoMediaList.get(0).getUrl720());
        links.findViewById(R.id.post_playable_item_sub_btn).performClick();
        // The sub button rebuilds the rows, so the screen is laid out again before they are
        // checked.
        layout(links);
        for (int row : ROWS) assertTrue(links.findViewById(row).isShown());
        menu(links, R.id.frag_post_playable_item_720_play, 0);
        assertEquals(url(MOVIE, "sub", "720"), VideoMediaDataHolder.videoMediaList.get(0).getUrl720());
    }

    @Test
    public void aDubOnlyTitleHasNoSubButton() {
        loggedIn();
        PostPlayableItemsActivity links = links(MOVIE_DUB_ONLY);
        assertFalse(links.findViewById(R.id.post_playable_item_sub_btn).isShown());
        assertTrue(links.findViewById(R.id.post_playable_item_dub_btn).isShown());
        for (int row : ROWS) assertTrue(links.findViewById(row).isShown());
    }

    @Test
    public void playInTheAppOrInAnotherPlayer() {
        loggedIn();
        PostPlayableItemsActivity links = links(MOVIE);
        Intent app = menu(links, R.id.frag_post_playable_item_1080_play, 0);
        assertEquals(PlayerActivity.class.getName(), app.getComponent().getClassName());
        // The player intent carries the quality as a serializable enum, the title, and the index
        // of the chosen entry in VideoMediaDataHolder.videoMediaList. The -1 default makes a
        // missing position fail the lookup.
        assertEquals(PlayerActivity.VideoQuality.Q1080, app.getSerializableExtra("selected_quality"));
        assertEquals("سفر به ستاره‌ها", app.getStringExtra("video_title"));
        assertEquals(url(MOVIE, "dub", "1080"), VideoMediaDataHolder.videoMediaList.get(app.getIntExtra("position", -1)).getUrl1080());

        Intent other = menu(links, R.id.frag_post_playable_item_4k_play, 1);
        assertEquals(Intent.ACTION_VIEW, other.getAction());
        assertEquals("video/*", other.getType());
        assertEquals(url(MOVIE, "dub", "4k"), other.getDataString());
    }

    @Test
    public void downloadGoesToTheDownloadManager() {
        loggedIn();
        PostPlayableItemsActivity links = links(MOVIE);
        // no ADM here: its explicit intent fails, as on a device without it
        shadowOf(links.getApplication()).checkActivities(true);
        links.findViewById(R.id.frag_post_playable_item_fullhd_downlaod).performClick();
        DownloadManager manager = (DownloadManager) links.getSystemService(Context.DOWNLOAD_SERVICE);
        android.database.Cursor download = manager.query(new DownloadManager.Query());
        assertTrue(download.moveToFirst());
        // The full HD row queues the file whose quality part is 1080FullHd, and exactly one
        // download is queued.
        assertEquals(url(MOVIE, "dub", "1080FullHd"), download.getString(download.getColumnIndex(DownloadManager.COLUMN_URI)));
        assertEquals(1, download.getCount());
        assertEquals("Downloading file...", toast());
    }

    @Test
    public void longPressCopiesTheLink() {
        loggedIn();
        PostPlayableItemsActivity links = links(MOVIE);
        links.findViewById(R.id.frag_post_playable_item_480_downlaod).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) links.getSystemService(Context.CLIPBOARD_SERVICE);
        // A long press on the 480 download button puts that row's dub link on the clipboard.
        assertEquals(url(MOVIE, "dub", "480"), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("لینک دانلود کپی شد", toast());
    }

    @Test
    public void reportABrokenLink() {
        loggedIn();
        PostPlayableItemsActivity links = links(MOVIE);
        links.findViewById(R.id.doanload_report).performClick();
        // The report dialog's editable field has the id dialog_non_vip_text.
        EditText text = (EditText) windowView(links, R.id.dialog_non_vip_text);
        assertEquals("تعریف کن ببینم داستان چیه، که سریع جمعش کنیم...", text.getHint().toString());
        text.setText("لینک 720 باز نمی‌شود");
        windowView(links, R.id.dialog_link_report_send).performClick();
        waitUntil("the answer", () -> "گزارش شما ثبت شد".equals(toast()));
        // A null lookup after the answer shows that the report dialog was removed from the window
        // manager.
        assertEquals(null, windowView(links, R.id.dialog_link_report_send));
    }
}
