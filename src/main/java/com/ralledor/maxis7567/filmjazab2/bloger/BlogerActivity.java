/*
 * Shows one post: it fetches the post through Api behind a loading dialog, then plays its video
 * with play, mute and auto-hiding controls, and lists related posts in a grid. getData is called
 * from onCreate and again from each error dialog's retry. setUpView runs only on success and
 * creates every listener, the controller Timer and, through the prepared callback, the MediaPlayer
 * that the mute button and onDestroy share.
 */
package com.ralledor.maxis7567.filmjazab2.bloger;

import static android.content.res.Configuration.ORIENTATION_LANDSCAPE;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.ralledor.maxis7567.filmjazab2.PostAdapter;
import com.ralledor.maxis7567.filmjazab2.R;
import com.ralledor.maxis7567.filmjazab2.dialogs.DialogError;
import com.ralledor.maxis7567.filmjazab2.dialogs.DialogLoading;
import com.ralledor.maxis7567.filmjazab2.model.Bloger;
import com.ralledor.maxis7567.filmjazab2.services.Api;
import com.ralledor.maxis7567.filmjazab2.services.volley.LocalError;
import com.ralledor.maxis7567.filmjazab2.services.volley.RespondError;
import com.ralledor.maxis7567.filmjazab2.services.volley.Response;
import com.ralledor.maxis7567.filmjazab2.services.volley.ResponseError;
import com.ralledor.maxis7567.filmjazab2.tools.DisplayMetricsUtils;
import com.ralledor.maxis7567.filmjazab2.tools.MyVideoView;
import com.ralledor.maxis7567.filmjazab2.tools.Timer;

public class BlogerActivity extends AppCompatActivity {
    /**
     * Assigned only in onPrepared, so it stays null until the video is ready; the mute button and
     * onDestroy both check for that.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Starts false, so the first tap on the mute button silences the sound.
     */
    private boolean isMuted;
    private DialogLoading loading;
    /**
     * Assigned in setUpView; showController and the video tap handler depend on setUpView having
     * run first.
     */
    private View controllerView;
    private Timer controllerTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bloger);

        findViewById(R.id.more_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        loading = new DialogLoading(this);
        getData();
    }


    /**
     * Loads the post whose id came in the "id" extra, 0 when absent; a failure replaces the
     * loading dialog with an error dialog that loads it again.
     */
    private void getData() {
        // The dialog stays up until one of the three callbacks dismisses it.
        loading.show();
        Api.getPostData(this, new Response<JsonObject>() {
            @Override
            public void respond(JsonObject object) {
                // The parsed Bloger supplies the video address and the related list that setUpView
                // reads.
                Bloger bloger=Api.gson.fromJson(object,Bloger.class);
                setUpView(bloger);
                loading.dismiss();
            }
        }, new ResponseError<JsonObject>() {
            @Override
            public void error(RespondError<JsonObject> respond) {
                loading.dismiss();
                new DialogError(BlogerActivity.this, false, new DialogError.IDialogError() {
                    @Override
                    public void retry() {
                        getData();
                    }
                }).show();
            }
        }, new LocalError() {
            @Override
            public void error(String message) {
                loading.dismiss();
                new DialogError(BlogerActivity.this, false, new DialogError.IDialogError() {
                    @Override
                    public void retry() {
                        getData();
                    }
                }).show();
            }
        },getIntent().getIntExtra("id",0));
    }

    private void showController(){
        controllerView.setVisibility(View.VISIBLE);
        // Restarting the countdown on each show keeps the controls up for the full delay after the
        // latest tap.
        controllerTimer.reset();
    }

    private void setUpView(Bloger bloger) {
        MyVideoView videoView = findViewById(R.id.bloger_videoview);
        ImageView playBtn = findViewById(R.id.bloger_play_btn);
        ImageView muteBtn = findViewById(R.id.bloger_mute_btn);
        controllerView = findViewById(R.id.bloger_controller_view);

        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap toggles the controls: hidden ones are shown with a fresh countdown, and
                // visible ones are hidden with the timer stopped so it cannot fire again.
                if (controllerView.getVisibility() == View.GONE) {
                    showController();
                } else {
                    controllerView.setVisibility(View.GONE);
                    controllerTimer.stop();
                }
            }
        });

        // When the countdown fires it hides the controls and stops itself. Starting it right away
        // hides the initially visible controls without a tap.
        controllerTimer = new Timer(7000, new Runnable() {
            @Override
            public void run() {
                controllerView.setVisibility(View.GONE);
                controllerTimer.stop();
            }
        });
        controllerTimer.start();
        videoView.setVideoURI(Uri.parse(bloger.getVideo()));
        // Returning true marks the error as handled, so VideoView shows no dialog of its own and
        // only this log line records it.
        videoView.setOnErrorListener((mp, what, extra) -> {
            Log.e("VideoView", "Error: " + what + ", Extra: " + extra);
            return true;
        });
        videoView.start();

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer player) {
                mediaPlayer = player;
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // Height over width, for example 720 / 1280 = 0.5625 for a 1280x720 video; in a
                // 1080-pixel-wide view the height becomes (int) 607.5 = 607.
                float videoProportion = (float) mediaPlayer.getVideoHeight() / (float) mediaPlayer.getVideoWidth();
                // Set the height of the VideoView to match the aspect ratio of the video
                int viewWidth = videoView.getWidth();
                ViewGroup.LayoutParams lp = videoView.getLayoutParams();
                lp.height = (int) (viewWidth * videoProportion);
                videoView.setLayoutParams(lp);
                // The enclosing layout gets the same height so it wraps the resized video exactly.
                ConstraintLayout constraintLayout = findViewById(R.id.bloger_videoview_view);
                lp = constraintLayout.getLayoutParams();
                lp.height = videoView.getLayoutParams().height;
                constraintLayout.setLayoutParams(lp);
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Rewinding and showing the play icon makes the next tap on play start from the
                // beginning.
                mp.seekTo(0);
                playBtn.setImageResource(R.drawable.ic_play);
            }

        });

        playBtn.setOnClickListener(view -> {
            // The toggle follows the actual playing state, and the icon shows the action the next
            // tap will take.
            if (!videoView.isPlaying()) {
                videoView.start();
                playBtn.setImageResource(R.drawable.ic_pause);
            } else {
                videoView.pause();
                playBtn.setImageResource(R.drawable.ic_play);
            }
        });

        muteBtn.setOnClickListener(view -> {
            // Taps before the video is prepared do nothing, so isMuted and the icon stay in step
            // with the real volume.
            if (mediaPlayer != null) {
                if (isMuted) {
                    mediaPlayer.setVolume(1.0f, 1.0f);
                    muteBtn.setImageResource(R.drawable.ic_volume);
                } else {
                    mediaPlayer.setVolume(0.0f, 0.0f);
                    muteBtn.setImageResource(R.drawable.ic_volume_off);
                }
                isMuted = !isMuted;
            }
        });




        RecyclerView youtubeRelated=findViewById(R.id.youtube_related_rec);


        DisplayMetricsUtils displaySize=new DisplayMetricsUtils(this);
        // In landscape the column count is the screen width in dp divided by 130, using integer
        // division: 800 dp gives 6 columns. Portrait always uses 3.
        int span=displaySize.getScreenDimensionsInDIP().x/130;
        int currentOrientation = getResources().getConfiguration().orientation;
        if(currentOrientation!=ORIENTATION_LANDSCAPE){
            span=3;
        }
        GridLayoutManager layoutManager = new GridLayoutManager(this,span);
        youtubeRelated.setLayoutManager(layoutManager);
        PostAdapter adapter=new PostAdapter(this,bloger.getRelated(),true);
        youtubeRelated.setAdapter(adapter);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a player handed over by onPrepared is released here.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }
}
