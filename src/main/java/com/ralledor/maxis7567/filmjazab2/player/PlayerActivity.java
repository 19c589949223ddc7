/*
 * Plays one entry of an episode list with ExoPlayer and lets the viewer change quality, speed,
 * subtitle style and episode, keeping a resume point for each episode. onCreate builds the player,
 * applies the stored subtitle setting, connects each toolbar button to its dialog and ends by
 * calling start(). start() and quality changes both go through play(), which turns the current
 * quality into a URL through getUrl and hasUrl. The fields position and selectedQuality are the
 * state the handlers read and change. The resume position is saved on pause and before moving to
 * another episode, under a key built from the current position.
 */
package com.ralledor.maxis7567.filmjazab2.player;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.CaptionStyleCompat;
import androidx.media3.ui.PlayerView;

import com.ralledor.maxis7567.filmjazab2.DataBasePlayerResume;
import com.ralledor.maxis7567.filmjazab2.DataBasePlayerSetting;
import com.ralledor.maxis7567.filmjazab2.R;
import com.ralledor.maxis7567.filmjazab2.dialogs.DialogEpisodesList;
import com.ralledor.maxis7567.filmjazab2.dialogs.DialogPlayerResume;
import com.ralledor.maxis7567.filmjazab2.model.MediaFiles;
import com.ralledor.maxis7567.filmjazab2.tools.VideoMediaDataHolder;
import com.ralledor.maxis7567.filmjazab2.vlc.DialogQuality;
import com.ralledor.maxis7567.filmjazab2.vlc.DialogSetting;
import com.ralledor.maxis7567.filmjazab2.vlc.DialogSpeed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Plays one entry of VideoMediaDataHolder.videoMediaList (extra "position") in the quality of the
 * extra "selected_quality", with quality, speed, subtitle style, episode and resume controls.
 */
public class PlayerActivity extends AppCompatActivity {

    /**
     * The declaration order matters: ordinal() indexes QUALITY_TITLES, and play() falls back to
     * the first quality in this order that has a URL.
     */
    public enum VideoQuality {
        Q360, Q480, Q720, Q1080, Q_FullHd, Q_4K
    }

    // Labels shown in DialogQuality, in the order of VideoQuality.
    private static final String[] QUALITY_TITLES = {"360p", "480p", "720p", "1080p", "1080p Full HD", "4K"};

    /**
     * Created in onCreate and released in onDestroy, so every handler assumes it exists.
     */
    private ExoPlayer player;
    private PlayerView playerView;
    /**
     * Either the shared holder list or the list passed in the intent; position indexes into it.
     */
    private ArrayList<MediaFiles> videoList;
    private int position;
    /**
     * Can be changed by play() when the requested quality has no URL for the current entry.
     */
    private VideoQuality selectedQuality;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, which read views from it.
        setContentView(R.layout.activity_player);

        videoList = VideoMediaDataHolder.videoMediaList;
        // Older callers pass the list in the intent instead.
        if (getIntent().hasExtra("videoArrayList"))
            videoList = getIntent().getParcelableArrayListExtra("videoArrayList");
        position = getIntent().getIntExtra("position", 0);
        selectedQuality = (VideoQuality) getIntent().getSerializableExtra("selected_quality");

        // The player is built and attached to the view before setSubtitleStyle, which styles that
        // view's subtitle view.
        player = new ExoPlayer.Builder(this).build();
        playerView = findViewById(R.id.exoplayer_view);
        playerView.setPlayer(player);
        setSubtitleStyle(DataBasePlayerSetting.GetSetting(this));

        ((TextView) findViewById(R.id.video_title)).setText(getIntent().getStringExtra("video_title"));
        findViewById(R.id.video_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.video_quality).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> qualities = new ArrayList<>();
                for (VideoQuality quality : VideoQuality.values()) {
                    // Only qualities that have a non-empty URL for the current entry are offered,
                    // listed in enum order.
                    if (hasUrl(videoList.get(position), quality))
                        qualities.add(QUALITY_TITLES[quality.ordinal()]);
                }
                new DialogQuality(PlayerActivity.this, qualities, QUALITY_TITLES[selectedQuality.ordinal()], new DialogQuality.IDialogQuality() {
                    @Override
                    public void select(String item) {
                        // Maps the chosen label back to the enum by its index in QUALITY_TITLES,
                        // e.g. "720p" is index 2, which is Q720.
                        selectedQuality = VideoQuality.values()[Arrays.asList(QUALITY_TITLES).indexOf(item)];
                        // Reloads the entry in the new quality from the current playback position,
                        // so switching quality keeps the viewer's place.
                        play(player.getCurrentPosition());
                    }
                }).show();
            }
        });
        findViewById(R.id.video_speed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog receives the current speed so it can mark it as selected.
                new DialogSpeed(PlayerActivity.this, player.getPlaybackParameters().speed, new DialogSpeed.IDialogSpeed() {
                    @Override
                    public void select(float item) {
                        player.setPlaybackSpeed(item);
                    }
                }).show();
            }
        });
        findViewById(R.id.playerview_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogSetting(PlayerActivity.this, new DialogSetting.IDialogSetting() {
                    @Override
                    public void onChange(Setting setting) {
                        setSubtitleStyle(setting);
                    }
                }).show();
            }
        });
        // The episode button appears only when there is more than one entry to choose from.
        if (videoList.size() > 1) {
            findViewById(R.id.video_list).setVisibility(View.VISIBLE);
            findViewById(R.id.video_list).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new DialogEpisodesList(PlayerActivity.this, videoList, new DialogEpisodesList.IOnSelect() {
                        @Override
                        public void selectedData(int pos) {
                            // Saves before position changes, because getResumeKey reads position;
                            // in the other order the old episode's time would be stored under the
                            // new episode's key.
                            saveResume();
                            position = pos;
                            start();
                        }
                    }).show();
                }
            });
        } else {
            findViewById(R.id.video_list).setVisibility(View.GONE);
        }

        start();
    }

    /**
     * Plays the current entry from the beginning and offers to continue from its saved position.
     */
    private void start() {
        // Playback starts from zero at once; the dialog only offers to seek, so dismissing it
        // keeps playing from the beginning.
        play(0);
        if (DataBasePlayerResume.thereIsPosition(this, getResumeKey())) {
            new DialogPlayerResume(this, new DialogPlayerResume.IPlayerResume() {
                @Override
                public void confirm() {
                    // The key is computed again inside confirm and still uses the current
                    // position.
                    player.seekTo(DataBasePlayerResume.GetPosition(PlayerActivity.this, getResumeKey()));
                }
            }).show();
        }
    }

    /**
     * Plays the current entry in the selected quality, or in the first quality it has when the
     * selected one is empty.
     */
    private void play(long startPosition) {
        MediaFiles mediaFiles = videoList.get(position);
        // For example, if Q1080 is selected but empty and the entry has only Q480 and Q720, the
        // loop picks Q480, the first in enum order.
        if (!hasUrl(mediaFiles, selectedQuality)) {
            for (VideoQuality quality : VideoQuality.values()) {
                if (hasUrl(mediaFiles, quality)) {
                    selectedQuality = quality;
                    break;
                }
            }
        }
        // trim() removes whitespace around the stored URL. setMediaItem replaces any current item
        // and starts it at startPosition, in milliseconds.
        player.setMediaItem(MediaItem.fromUri(getUrl(mediaFiles, selectedQuality).trim()), startPosition);
        player.prepare();
        player.play();
    }

    private String getUrl(MediaFiles mediaFiles, VideoQuality quality) {
        switch (quality) {
            case Q360:
                return mediaFiles.getUrl360();
            case Q480:
                return mediaFiles.getUrl480();
            case Q720:
                return mediaFiles.getUrl720();
            case Q1080:
                return mediaFiles.getUrl1080();
            case Q_FullHd:
                return mediaFiles.getUrlFullHD();
            default:
                // Q_4K is the only constant that reaches the default branch.
                return mediaFiles.getUrl4K();
        }
    }

    // Episode lists built from JSON hold null for a missing quality.
    private boolean hasUrl(MediaFiles mediaFiles, VideoQuality quality) {
        // A null URL and an empty URL both count as absent.
        return getUrl(mediaFiles, quality) != null && !getUrl(mediaFiles, quality).isEmpty();
    }

    // The show's title and the entry's title, so sub and dub of one episode share a position.
    private String getResumeKey() {
        // Built from the intent's title, a space, and the current entry's title.
        return getIntent().getStringExtra("video_title") + " " + videoList.get(position).getTitle();
    }

    private void saveResume() {
        // ExoPlayer reports the position in milliseconds, which is the unit seekTo expects in
        // start().
        DataBasePlayerResume.WritePosition(this, getResumeKey(), player.getCurrentPosition());
    }

    private void setSubtitleStyle(Setting setting) {
        // Text uses the setting's font color and background color, with a transparent window, no
        // edge and the default typeface.
        playerView.getSubtitleView().setStyle(new CaptionStyleCompat(setting.getFontColor(), setting.getBackgroundColor(), Color.TRANSPARENT, CaptionStyleCompat.EDGE_TYPE_NONE, Color.TRANSPARENT, null));
        // The size is fixed in raw pixels, so the stored font size is not scaled by screen density
        // or the user's font scale.
        playerView.getSubtitleView().setFixedTextSize(TypedValue.COMPLEX_UNIT_PX, setting.getFontSize());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving before pausing records the position the viewer reached each time the screen
        // leaves the foreground.
        saveResume();
        player.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player's decoders and network resources. The player must not be used after
        // this call.
        player.release();
    }
}
