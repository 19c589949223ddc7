/*
 * Lists the episodes of one selected season and opens the playable-item screen for the tapped one.
 * The full season array arrives as a JSON string in DownloadPageData.data; the "selected_season"
 * extra picks one season, whose "list" array is turned into Season rows for Adapter. On selection,
 * that season's episode array replaces DownloadPageData.data and the chosen episode, its index and
 * the passed-through extras go to PostPlayableItemsActivity.
 */
package com.ralledor.maxis7567.filmjazab2.post.download.episods;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralledor.maxis7567.filmjazab2.R;
import com.ralledor.maxis7567.filmjazab2.model.Episode;
import com.ralledor.maxis7567.filmjazab2.model.Season;
import com.ralledor.maxis7567.filmjazab2.post.download.DownloadPageData;
import com.ralledor.maxis7567.filmjazab2.post.download.item.PostPlayableItemsActivity;
import com.ralledor.maxis7567.filmjazab2.services.Api;
import com.ralledor.maxis7567.filmjazab2.tools.Picasso;

import java.util.ArrayList;
import java.util.List;

public class EpisodesActivity extends AppCompatActivity {

    /**
     * Always the whole seasons array this screen parsed; selecting an episode overwrites
     * DownloadPageData.data but not this field, so the saved state still holds what this screen
     * needs.
     */
    private String json;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seasons);

        findViewById(R.id.seasons_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Picasso.load(this,getIntent().getStringExtra("image"),findViewById(R.id.seasons_bg),480);
        ((TextView)findViewById(R.id.post_playable_item_title)).setText(getIntent().getStringExtra("videoTitle"));

        // The season data comes through a static field instead of an extra, so it must be filled
        // before this activity starts. Process death clears it, so a restore reads the copy kept
        // in the saved state.
        json=savedInstanceState!=null ? savedInstanceState.getString("data") : DownloadPageData.data;
        List<Season> episodes=new ArrayList<>();
        JsonArray rawData=Api.gson.fromJson(json,JsonArray.class);
        // The season index defaults to 0; an index past the end of the array throws.
        JsonArray episodesJson=rawData.get(getIntent().getIntExtra("selected_season",0)).getAsJsonObject().get("list").getAsJsonArray();
        // Elements that are not JSON objects are skipped and get no row.
        for(JsonElement episode:episodesJson) {
            if(episode.isJsonObject()){
                JsonObject raw=episode.getAsJsonObject();
                String pic="";
                // A missing or non-string "pic" leaves the empty string, which Adapter turns into
                // a cleared image; "title" has no catch and must be present.
                try { pic=raw.get("pic").getAsString(); }catch (Exception e){ }
                episodes.add(new Season(raw.get("title").getAsString(),pic, 0));
            }
        }
        Adapter adapter=new Adapter(this,episodes, new Adapter.IOnSelect() {
            @Override
            public void selectedData(int pos) {
                // PostPlayableItemsActivity takes the episode itself and reads the season's episodes from DownloadPageData
                DownloadPageData.data = episodesJson.toString();
                // isDownload defaults to true when the launching intent did not set it; id,
                // videoTitle and image are copied through unchanged.
                startActivity(new Intent(EpisodesActivity.this, PostPlayableItemsActivity.class)
                        .putExtra("item_data",Api.gson.fromJson(episodesJson.get(pos),Episode.class))
                        .putExtra("id",getIntent().getIntExtra("id",0))
                        .putExtra("videoTitle",getIntent().getStringExtra("videoTitle"))
                        .putExtra("type","series")
                        .putExtra("selected_episode",pos)
                        .putExtra("image",getIntent().getStringExtra("image"))
                        .putExtra("isDownload",getIntent().getBooleanExtra("isDownload",true))
                );
            }
        });

        RecyclerView rec=findViewById(R.id.seasons_rec);
        rec.setLayoutManager(new LinearLayoutManager(this));
        rec.setAdapter(adapter);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("data",json);
    }
}
