/*
 * Checks that the preview button starts PlayerActivity with 720p quality, the post's title and a
 * preview URL taken from the stub server's base, and that MOVIE_DUB_ONLY does not show the button.
 */
package com.ralledor.maxis7567.filmjazab2.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ralledor.maxis7567.filmjazab2.R;
import com.ralledor.maxis7567.filmjazab2.player.PlayerActivity;
import com.ralledor.maxis7567.filmjazab2.tools.VideoMediaDataHolder;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** Job 8: a post with a preview link plays it in PlayerActivity. */
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class PreviewTest extends PostTest {

    @Test
    public void thePreviewPlaysInThePlayer() {
        PostActivity activity = open(MOVIE);
        activity.findViewById(R.id.single_post_preview_btn).performClick();
        // Robolectric only records the started intent, so the player never runs and the test reads
        // the extras directly.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(PlayerActivity.VideoQuality.Q720, intent.getSerializableExtra("selected_quality"));
        assertEquals("سفر به ستاره‌ها", intent.getStringExtra("video_title"));
        // The URL is not an intent extra; the test reads it from the first entry of the static
        // VideoMediaDataHolder list.
        assertEquals(server.url() + "video/preview-1001.mp4", VideoMediaDataHolder.videoMediaList.get(0).getUrl720());
    }

    @Test
    public void noPreviewNoButton() {
        // isShown is false when the view or any ancestor is not VISIBLE.
        assertFalse(open(MOVIE_DUB_ONLY).findViewById(R.id.single_post_preview_btn).isShown());
    }
}
