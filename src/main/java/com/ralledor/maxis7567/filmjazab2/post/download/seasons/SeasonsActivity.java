/*
 * Lists a title's seasons from a JSON array, taken from the saved state on restore and otherwise
 * from the shared DownloadPageData.data. Each object in the array becomes one Season built from
 * its nameseason, the pic of the first entry in its list, and that list's size. Choosing a season
 * writes the same JSON back into DownloadPageData.data and opens EpisodesActivity with the season
 * index and the extras this screen received. onSaveInstanceState keeps the JSON under "data" so
 * onCreate can rebuild the list after process death.
 */
package com.ralledor.maxis7567.filmjazab2.post.download.seasons;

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
import com.ralledor.maxis7567.filmjazab2.model.Season;
import com.ralledor.maxis7567.filmjazab2.post.download.DownloadPageData;
import com.ralledor.maxis7567.filmjazab2.post.download.episods.EpisodesActivity;
import com.ralledor.maxis7567.filmjazab2.services.Api;
import com.ralledor.maxis7567.filmjazab2.tools.Picasso;

import java.util.ArrayList;
import java.util.List;

public class SeasonsActivity extends AppCompatActivity {
    private String seasonsJson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seasons);

        findViewById(R.id.seasons_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ((TextView) findViewById(R.id.post_playable_item_title)).setText(getIntent().getStringExtra("videoTitle"));
        // Process death clears the static page data, so a restore reads the copy kept in the
        // saved state.
        seasonsJson = savedInstanceState != null ? savedInstanceState.getString("data") : DownloadPageData.data;
        List<Season> list = new ArrayList<>();
        Picasso.load(this, getIntent().getStringExtra("image"), findViewById(R.id.seasons_bg), 480);
        // Elements that are not JSON objects add no season.
        for (JsonElement element : Api.gson.fromJson(seasonsJson, JsonArray.class)) {
            if (element.isJsonObject()) {

                JsonObject item = element.getAsJsonObject();

                // The pic stays empty when list is missing or empty, or when its first entry has
                // no pic string; any exception there is swallowed, so the adapter skips the image.
                String pic = "";
                try {
                    pic = item.get("list").getAsJsonArray().get(0).getAsJsonObject().get("pic").getAsString();

                } catch (Exception ignored) {
                }

                // For example, an object whose list holds three episodes, the first of them with a
                // pic, becomes a Season with that pic and a count of 3.
                list.add(new Season(item.get("nameseason").getAsString(),
                        pic,
                        item.get("list").getAsJsonArray().size()));
            }
        }

        Adapter adapter = new Adapter(this, list, new Adapter.IOnSelect() {
            @Override
            public void selectedData(int position) {
                // EpisodesActivity reads the seasons from DownloadPageData, which an episode opened before has replaced
                DownloadPageData.data = seasonsJson;
                Intent intent = new Intent(SeasonsActivity.this, EpisodesActivity.class);
                // Missing extras fall back to id 0 and isDownload true.
                intent.putExtra("id", getIntent().getIntExtra("id", 0));
                intent.putExtra("selected_season", position);
                intent.putExtra("videoTitle", getIntent().getStringExtra("videoTitle"));
                intent.putExtra("image", getIntent().getStringExtra("image"));
                intent.putExtra("isDownload", getIntent().getBooleanExtra("isDownload", true));
                startActivity(intent);
            }
        });
        RecyclerView rec = findViewById(R.id.seasons_rec);
        rec.setLayoutManager(new LinearLayoutManager(this));

        rec.setAdapter(adapter);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The string this screen was built from is saved, not DownloadPageData.data, which another
        // screen may have replaced.
        outState.putString("data", seasonsJson);
    }
}
