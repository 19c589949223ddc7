/*
 * Shows the playable files of a movie, or of one series episode, split into a subtitled ("sub")
 * fragment and a dubbed ("dub") fragment that share one container. onCreate reads the intent:
 * "type" picks the branch, and "item_data" carries either a JSON string (movies) or a serialized
 * Episode (series). "videoTitle", "image" and "id" fill the header and the report dialog. For each
 * available language it builds a PostPlayableItemFragment, reveals that language's button and
 * calls transform, which highlights the button and swaps the fragment in. DownloadPageData is
 * written into the saved state and read back before super.onCreate on restore.
 */
package com.ralledor.maxis7567.filmjazab2.post.download.item;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralledor.maxis7567.filmjazab2.R;
import com.ralledor.maxis7567.filmjazab2.dialogs.DialogLinkReport;
import com.ralledor.maxis7567.filmjazab2.model.Episode;
import com.ralledor.maxis7567.filmjazab2.player.PlayerDataUtil;
import com.ralledor.maxis7567.filmjazab2.post.download.DownloadPageData;
import com.ralledor.maxis7567.filmjazab2.services.Api;
import com.ralledor.maxis7567.filmjazab2.tools.Picasso;

public class PostPlayableItemsActivity extends AppCompatActivity {
    private FragmentManager fragmentManager;

    private int containerId;
    private PostPlayableItemFragment subFrag, dubFrag;
    private TextView subBtn, dubBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A series' fragments read its episodes from DownloadPageData, which process death clears;
        // a restore puts back the copy kept in the saved state before they are made.
        if (savedInstanceState != null) DownloadPageData.data = savedInstanceState.getString("data");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_playable_items);

        containerId = R.id.post_playable_item_framelayout;
        fragmentManager = getSupportFragmentManager();

        findViewById(R.id.post_playable_item_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.doanload_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The report dialog gets the post id, which is 0 if the extra is missing, and the
                // same type string that drives the switch below.
                new DialogLinkReport(PostPlayableItemsActivity.this,getIntent().getIntExtra("id",0),getIntent().getStringExtra("type")).show();
            }
        });
        Picasso.load(this, getIntent().getStringExtra("image"), findViewById(R.id.post_playable_item_bg), 480);
        ((TextView) findViewById(R.id.post_playable_item_title)).setText(getIntent().getStringExtra("videoTitle"));

        subBtn = findViewById(R.id.post_playable_item_sub_btn);
        dubBtn = findViewById(R.id.post_playable_item_dub_btn);

        // Switching on a String throws NullPointerException when the "type" extra is absent. Any
        // value other than "movies" or "series" leaves both buttons and the container untouched.
        switch (getIntent().getStringExtra("type")) {
            case "movies": {
                // Get JsonObject that contains Movie File
                String itemData = getIntent().getStringExtra("item_data");
                // For movies the extra is a JSON object whose optional "sub" and "dub" members are
                // arrays of file entries. A missing, non-array or empty member means that language
                // gets no fragment and no button.
                JsonObject object = Api.gson.fromJson(itemData, JsonObject.class);
                // Check For Sub
                if (object.get("sub") != null) {
                    if (object.get("sub").isJsonArray()) {
                        JsonArray array = object.get("sub").getAsJsonArray();
                        if (!array.isEmpty()) {
                            // position is still its initial 0 here, since only the series branch
                            // assigns it.
                            subFrag = PostPlayableItemFragment.newInstance(PlayerDataUtil.convertStringJsonToMediaFile(array,getIntent().getStringExtra("videoTitle")), getIntent().getStringExtra("videoTitle"), position, "sub");
                            subBtn.setVisibility(View.VISIBLE);
                            subBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    transform("sub");
                                }
                            });
                            // Shows sub at once. If dub also exists, the dub block below calls
                            // transform again and replaces it, so a movie with both languages
                            // opens on dub.
                            transform("sub");
                        }
                    }
                }
                // Check For Dub
                if (object.get("dub") != null) {
                    if (object.get("dub").isJsonArray()) {
                        JsonArray array = object.get("dub").getAsJsonArray();
                        if (!array.isEmpty()) {
                            dubFrag = PostPlayableItemFragment.newInstance(PlayerDataUtil.convertStringJsonToMediaFile(array,getIntent().getStringExtra("videoTitle")), getIntent().getStringExtra("videoTitle"), position, "dub");
                            dubBtn.setVisibility(View.VISIBLE);
                            dubBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    transform("dub");
                                }
                            });
                            transform("dub");
                        }
                    }
                }
            }
            break;

            case "series": {
                // Index of the chosen episode, defaulting to 0, passed to both fragments.
                position = getIntent().getIntExtra("selected_episode", 0);

                // For series, item_data is a serialized Episode rather than JSON. Its title fills
                // the secondary title line, which is made visible only in this branch.
                Episode episode = (Episode) getIntent().getSerializableExtra("item_data");
                TextView episodeTitle = findViewById(R.id.post_playable_item_title_sub);
                episodeTitle.setText(episode.getTitle());
                episodeTitle.setVisibility(View.VISIBLE);

                // Set Up For Sub
                if (episode.getSub() != null) {
                    // A language counts as available only when it is non-null and
                    // isPlayableUrlEmpty reports its URLs as not empty.
                    if (!PlayerDataUtil.isPlayableUrlEmpty(episode.getSub())) {
                        // Media files are named with the episode title, while the fragment's title
                        // argument is still the series' videoTitle.
                        subFrag = PostPlayableItemFragment.newInstance(PlayerDataUtil.convertPlayableToMediaFile(episode.getSub(),episode.getTitle()), getIntent().getStringExtra("videoTitle"), position, "sub");
                        subBtn.setVisibility(View.VISIBLE);
                        subBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                transform("sub");
                            }
                        });
                        transform("sub");
                    }
                }

                // Set Up For Dub
                if (episode.getDub() != null) {
                    if (!PlayerDataUtil.isPlayableUrlEmpty(episode.getDub())) {
                        dubFrag = PostPlayableItemFragment.newInstance(PlayerDataUtil.convertPlayableToMediaFile(episode.getDub(),episode.getTitle()), getIntent().getStringExtra("videoTitle"), position, "dub");
                        dubBtn.setVisibility(View.VISIBLE);
                        dubBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                transform("dub");
                            }
                        });
                        transform("dub");
                    }
                }
            }
            break;
        }
    }

    /**
     * Shared by both branches and passed to every fragment; field initialisation sets it to 0
     * before onCreate runs.
     */
    private int position = 0;

    /**
     * Called only after the matching fragment exists, because each button listener and each direct
     * call is set up right after its fragment is built. The chosen button gets the primary (sub)
     * or green (dub) background, and the other turns grey.
     */
    private void transform(String lang) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        switch (lang) {
            case "sub":
                subBtn.setBackgroundResource(R.drawable.shape_btn_bg_primary);
                dubBtn.setBackgroundResource(R.drawable.shape_btn_bg_grey);
                // commitNow applies the replace synchronously, so two calls in a row in onCreate
                // finish in order and the last one decides what is shown.
                transaction.replace(containerId, subFrag).commitNow();
                break;
            case "dub":
                subBtn.setBackgroundResource(R.drawable.shape_btn_bg_grey);
                dubBtn.setBackgroundResource(R.drawable.shape_btn_bg_green);
                transaction.replace(containerId, dubFrag).commitNow();
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the shared string so onCreate can put it back before the fragments are rebuilt.
        outState.putString("data", DownloadPageData.data);
    }
}
