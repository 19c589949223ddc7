/*
 * Tests PlayerActivity by filling VideoMediaDataHolder.videoMediaList and starting the activity
 * with title, position and quality extras, then reading the Media3 Player from its PlayerView. The
 * stub's videos are not decoded here, so assertions check the current media item's URI, the
 * position and the speed, plus the settings and resume positions stored by the app. Player dialogs
 * are searched for among the window manager's views, since they are not ordinary dialogs.
 */
package com.ralledor.maxis7567.filmjazab2.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.media3.common.Player;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralledor.maxis7567.filmjazab2.AppTest;
import com.ralledor.maxis7567.filmjazab2.DataBasePlayerResume;
import com.ralledor.maxis7567.filmjazab2.DataBasePlayerSetting;
import com.ralledor.maxis7567.filmjazab2.R;
import com.ralledor.maxis7567.filmjazab2.model.MediaFiles;
import com.ralledor.maxis7567.filmjazab2.post.download.item.PostPlayableItemsActivity;
import com.ralledor.maxis7567.filmjazab2.tools.VideoMediaDataHolder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;

/**
 * PlayerActivity started as the play jobs start it: the list in VideoMediaDataHolder, then the
 * extras; the videos are the stub server's. They don't decode here, so the player's media item,
 * position and speed are checked.
 */
public class PlayerActivityTest extends AppTest {

    /**
     * Builds a stub video URL, e.g. video("a-360") gives server.url() + "video/a-360.mp4".
     */
    private static String video(String name) {
        return server.url() + "video/" + name + ".mp4";
    }

    private static MediaFiles movie(String title) {
        // An entry with 360, 480 and 720 links named after the title, and three empty strings.
        return new MediaFiles(title, video(title + "-360"), video(title + "-480"), video(title + "-720"), "", "", "");
    }

    private ActivityController<PlayerActivity> start(ArrayList<MediaFiles> list, int position, PlayerActivity.VideoQuality quality) {
        // The holder is static and read when the activity starts, so it must be set before
        // building; each test overwrites the previous list.
        VideoMediaDataHolder.videoMediaList = list;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class);
        intent.putExtra("video_title", "فیلم");
        intent.putExtra("position", position);
        intent.putExtra("selected_quality", quality);
        return Robolectric.buildActivity(PlayerActivity.class, intent).setup();
    }

    private static Player player(PlayerActivity activity) {
        return ((PlayerView) activity.findViewById(R.id.exoplayer_view)).getPlayer();
    }

    private static String url(Player player) {
        // Requires a current media item with a URI; localConfiguration would otherwise be null.
        return player.getCurrentMediaItem().localConfiguration.uri.toString();
    }

    /**
     * The player dialogs add their view straight to the WindowManager; finds a view of the
     * latest one that has this id.
     */
    private static View dialogView(PlayerActivity activity, int id) {
        // Idles the main looper first so posted work that adds a dialog's view has run.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowWindowManagerImpl windowManager = Shadow.extract(activity.getWindowManager());
        View found = null;
        // Keeps the last match, so when several windows contain the id the latest one wins; null
        // when none does.
        for (View view : windowManager.getViews()) {
            if (view.findViewById(id) != null) found = view.findViewById(id);
        }
        return found;
    }

    /**
     * Clicks the radio option whose text matches exactly; fails the test when there is no such
     * option.
     */
    private static void check(PlayerActivity activity, String text) {
        RadioGroup group = (RadioGroup) dialogView(activity, R.id.dialog_subtitle_radio_group);
        for (int i = 0; i < group.getChildCount(); i++) {
            RadioButton button = (RadioButton) group.getChildAt(i);
            if (button.getText().toString().equals(text)) {
                button.performClick();
                return;
            }
        }
        throw new AssertionError("no option " + text);
    }

    /**
     * An upright phone size, needed by the title-width check at the end of the test.
     */
    @Test
    @Config(qualifiers = "w360dp-h760dp-xhdpi")
    public void playInAppOnAQualityRowOpensThePlayerWithThatUrl() {
        // The movie's link_download as the stub server gives it and PostActivity passes it on.
        JsonArray sub = new JsonArray();
        // Two link rows, 360 and 720, shaped like the movie's link_download that PostActivity
        // passes on.
        for (String quality : new String[]{"360", "720"}) {
            JsonObject link = new JsonObject();
            link.addProperty("title", quality + "p");
            link.addProperty("link", video("1001-sub-" + quality));
            sub.add(link);
        }
        JsonObject linkDownload = new JsonObject();
        linkDownload.add("sub", sub);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostPlayableItemsActivity.class)
                .putExtra("id", 1001)
                .putExtra("item_data", linkDownload.toString())
                .putExtra("type", "movies")
                .putExtra("videoTitle", "ماجراهای پینو")
                .putExtra("image", server.url() + "img/post-1001.png");
        PostPlayableItemsActivity items = Robolectric.buildActivity(PostPlayableItemsActivity.class, intent).setup().get();

        items.findViewById(R.id.frag_post_playable_item_720_play).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Picks menu item 1 of the row's popup; the test expects it to start PlayerActivity with
        // that row's link.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(1));
        Intent started = shadowOf(items).getNextStartedActivity();
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, started).setup().get();

        assertEquals(video("1001-sub-720"), url(player(activity)));
        TextView title = activity.findViewById(R.id.video_title);
        assertEquals("ماجراهای پینو", title.getText().toString());
        // on an upright phone the top row leaves the title the room it needs
        frames(2);
        // The title's measured width must fit inside the view's width minus its padding, so it is
        // not cut.
        assertTrue(title.getPaint().measureText("ماجراهای پینو") <= title.getWidth() - title.getTotalPaddingLeft() - title.getTotalPaddingRight());
    }

    @Test
    public void playsTheSelectedQualityOfTheSelectedEntry() {
        ArrayList<MediaFiles> list = new ArrayList<>();
        list.add(movie("a"));
        list.add(movie("b"));
        // Position 1 with Q480 selects the second entry's 480 link, b-480; two entries make the
        // episode list button visible.
        PlayerActivity activity = start(list, 1, PlayerActivity.VideoQuality.Q480).get();

        assertEquals(video("b-480"), url(player(activity)));
        assertEquals("فیلم", ((TextView) activity.findViewById(R.id.video_title)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.video_list).getVisibility());
    }

    @Test
    public void emptyQualityFallsBackToOneTheEntryHas() {
        ArrayList<MediaFiles> list = new ArrayList<>();
        list.add(movie("a"));
        PlayerActivity activity = start(list, 0, PlayerActivity.VideoQuality.Q1080).get();

        // The entry has no 1080 link, so the player falls back to its 360 link; with a single
        // entry the list button is hidden.
        assertEquals(video("a-360"), url(player(activity)));
        assertEquals(View.GONE, activity.findViewById(R.id.video_list).getVisibility());
    }

    @Test
    public void qualitySwitchKeepsThePosition() {
        ArrayList<MediaFiles> list = new ArrayList<>();
        list.add(movie("a"));
        PlayerActivity activity = start(list, 0, PlayerActivity.VideoQuality.Q360).get();
        Player player = player(activity);
        player.seekTo(5000);

        activity.findViewById(R.id.video_quality).performClick();
        RadioGroup group = (RadioGroup) dialogView(activity, R.id.dialog_subtitle_radio_group);
        // Three options, one per link the entry has.
        assertEquals(3, group.getChildCount());
        check(activity, "720p");

        assertEquals(video("a-720"), url(player));
        // The switch reloads the 720 link at the 5000 ms position instead of starting over.
        assertEquals(5000, player.getCurrentPosition());
    }

    @Test
    public void episodeListSwitchesTheEntry() {
        ArrayList<MediaFiles> list = new ArrayList<>();
        list.add(movie("a"));
        list.add(movie("b"));
        PlayerActivity activity = start(list, 0, PlayerActivity.VideoQuality.Q480).get();

        activity.findViewById(R.id.video_list).performClick();
        RecyclerView recyclerView = (RecyclerView) dialogView(activity, R.id.dialog_episodes_list_rec);
        assertEquals(2, recyclerView.getAdapter().getItemCount());
        // Clicking the second row of the episode list switches playback to entry b at the same
        // quality, 480.
        recyclerView.getChildAt(1).performClick();

        assertEquals(video("b-480"), url(player(activity)));
    }

    @Test
    public void subtitleSettingIsSaved() {
        ArrayList<MediaFiles> list = new ArrayList<>();
        list.add(movie("a"));
        PlayerActivity activity = start(list, 0, PlayerActivity.VideoQuality.Q720).get();

        activity.findViewById(R.id.playerview_setting).performClick();
        dialogView(activity, R.id.frag_player_setting_font_red).performClick();
        // Saving stores the red font colour in DataBasePlayerSetting and closes the settings
        // dialog.
        dialogView(activity, R.id.frag_player_setting_save).performClick();

        assertEquals(Color.RED, DataBasePlayerSetting.GetSetting(activity).getFontColor());
        assertNull(dialogView(activity, R.id.frag_player_setting_save));
    }

    @Test
    public void speedApplies() {
        ArrayList<MediaFiles> list = new ArrayList<>();
        list.add(movie("a"));
        PlayerActivity activity = start(list, 0, PlayerActivity.VideoQuality.Q720).get();

        activity.findViewById(R.id.video_speed).performClick();
        // Picking the 1.5x option sets the player's playback speed to 1.5.
        check(activity, "1.5x");

        assertEquals(1.5f, player(activity).getPlaybackParameters().speed, 0f);
    }

    @Test
    public void savedPositionIsOfferedAndResumed() {
        ArrayList<MediaFiles> list = new ArrayList<>();
        list.add(movie("a"));
        // The resume key is the title extra followed by the entry's title, "فیلم a", matching how
        // the activity stores it.
        DataBasePlayerResume.WritePosition(RuntimeEnvironment.getApplication(), "فیلم a", 42000);
        PlayerActivity activity = start(list, 0, PlayerActivity.VideoQuality.Q720).get();

        // The resume offer uses the dialog_login_warning_register id for its resume button.
        View resume = dialogView(activity, R.id.dialog_login_warning_register);
        assertNotNull(resume);
        resume.performClick();
        assertEquals(42000, player(activity).getCurrentPosition());
    }

    @Test
    public void leavingSavesThePositionForTheNextOpening() {
        ArrayList<MediaFiles> list = new ArrayList<>();
        list.add(movie("a"));
        ActivityController<PlayerActivity> controller = start(list, 0, PlayerActivity.VideoQuality.Q720);
        // With no stored position, no resume offer is shown.
        assertNull(dialogView(controller.get(), R.id.dialog_login_warning_register));
        player(controller.get()).seekTo(7000);
        // Running pause, stop and destroy is what writes the 7000 ms position under the same key.
        controller.pause().stop().destroy();

        assertEquals(7000, DataBasePlayerResume.GetPosition(RuntimeEnvironment.getApplication(), "فیلم a"));
    }
}
