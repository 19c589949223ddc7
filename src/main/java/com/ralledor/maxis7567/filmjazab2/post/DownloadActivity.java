/*
 * Builds the download screen for one title from JSON passed in the launching intent, choosing its
 * layout by the "type" extra. For "movies", the "data" object's "dub" and "sub" arrays become two
 * lists of Downloadable shown by DownloadableAdapter. For any other type, the "item_data" array of
 * seasons becomes SeriesSeason objects, each holding per-episode SeriesLinks with subbed and
 * dubbed quality lists, handed to SeriesSeasonAdapter. Both branches then wire the report button.
 */
package com.ralledor.maxis7567.filmjazab2.post;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.reflect.TypeToken;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralledor.maxis7567.filmjazab2.R;
import com.ralledor.maxis7567.filmjazab2.dialogs.DialogLinkReport;
import com.ralledor.maxis7567.filmjazab2.model.Downloadable;
import com.ralledor.maxis7567.filmjazab2.model.SeriesLinks;
import com.ralledor.maxis7567.filmjazab2.model.SeriesSeason;
import com.ralledor.maxis7567.filmjazab2.services.Api;

import java.util.ArrayList;
import java.util.List;

public class DownloadActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any type other than "movies" takes the series branch; the extra must be present, since
        // equals is called on it.
        if(getIntent().getStringExtra("type").equals("movies")){
            setContentView(R.layout.activity_download_movie);

            JsonObject itemData=Api.gson.fromJson(getIntent().getStringExtra("data"),JsonObject.class);

            RecyclerView dubRec=findViewById(R.id.download_movie_dub_rec);
            dubRec.setLayoutManager(new LinearLayoutManager(this));
            // Each list is filled under its own catch, so a missing or malformed "dub" array
            // leaves only that RecyclerView without an adapter while the "sub" list still loads.
            try {
                dubRec.setAdapter(new DownloadableAdapter(this,Api.gson.fromJson(itemData.get("dub").getAsJsonArray(),new TypeToken<List<Downloadable>>(){}.getType())));
            }catch (Exception e){}
            RecyclerView subRec=findViewById(R.id.download_movie_sub_rec);
            subRec.setLayoutManager(new LinearLayoutManager(this));
            try {
                subRec.setAdapter(new DownloadableAdapter(this,Api.gson.fromJson(itemData.get("sub").getAsJsonArray(),new TypeToken<List<Downloadable>>(){}.getType())));
            }catch (Exception e){}
        }else{
            setContentView(R.layout.activity_download_series);

            // Series data uses the "item_data" key, not "data"; each element must be an object
            // with "nameseason" and a "list" array, since that parsing has no catch.
            JsonArray itemData=Api.gson.fromJson(getIntent().getStringExtra("item_data"),JsonArray.class);
            List<SeriesSeason> allSeasons=new ArrayList<>();

            for(int i=0;i<itemData.size();i++){
                JsonObject season=itemData.get(i).getAsJsonObject();
                List<SeriesLinks> linksList=new ArrayList<>();

                for(int j=0;j<season.get("list").getAsJsonArray().size();j++){
                    JsonObject link=season.get("list").getAsJsonArray().get(j).getAsJsonObject();

                    List<Downloadable> subs=new ArrayList<>();
                    // A resolution is kept only if its URL string is longer than five characters,
                    // so "" or any short value hides that quality. A missing key or non-string
                    // value throws and ends the block, so later resolutions are skipped while
                    // those already added stay.
                    try {
                        //SUBBED
                        if (link.get("sub").getAsJsonObject().get("360").getAsString().length() > 5)
                            subs.add(new Downloadable("کیفیت 360p", link.get("sub").getAsJsonObject().get("360").getAsString()));
                        if (link.get("sub").getAsJsonObject().get("480").getAsString().length() > 5)
                            subs.add(new Downloadable("کیفیت 480p", link.get("sub").getAsJsonObject().get("480").getAsString()));
                        if (link.get("sub").getAsJsonObject().get("720").getAsString().length() > 5)
                            subs.add(new Downloadable("کیفیت 720p", link.get("sub").getAsJsonObject().get("720").getAsString()));
                        if (link.get("sub").getAsJsonObject().get("1080").getAsString().length() > 5)
                            subs.add(new Downloadable("کیفیت 1080p", link.get("sub").getAsJsonObject().get("1080").getAsString()));
                    }catch (Exception e){}

                    List<Downloadable> dubbed=new ArrayList<>();
                    // Same rule as the subbed block, read from the "dub" object into its own list,
                    // so one side failing does not empty the other.
                    try {
                        //DUBBED
                        if (link.get("dub").getAsJsonObject().get("360").getAsString().length() > 5)
                            dubbed.add(new Downloadable("کیفیت 360p", link.get("dub").getAsJsonObject().get("360").getAsString()));
                        if (link.get("dub").getAsJsonObject().get("480").getAsString().length() > 5)
                            dubbed.add(new Downloadable("کیفیت 480p", link.get("dub").getAsJsonObject().get("480").getAsString()));
                        if (link.get("dub").getAsJsonObject().get("720").getAsString().length() > 5)
                            dubbed.add(new Downloadable("کیفیت 720p", link.get("dub").getAsJsonObject().get("720").getAsString()));
                        if (link.get("dub").getAsJsonObject().get("1080").getAsString().length() > 5)
                            dubbed.add(new Downloadable("کیفیت 1080p", link.get("dub").getAsJsonObject().get("1080").getAsString()));
                    }catch (Exception e){}

                    // Every episode gets a SeriesLinks entry even when both lists are empty;
                    // "title" has no catch, so it must exist.
                    linksList.add(new SeriesLinks(link.get("title").getAsString(),subs,dubbed));
                }

                allSeasons.add(new SeriesSeason(season.get("nameseason").getAsString(),linksList));
            }

            RecyclerView rec=findViewById(R.id.downlable_series_rec);
            rec.setLayoutManager(new LinearLayoutManager(this));
            rec.setAdapter(new SeriesSeasonAdapter(this,allSeasons));
        }

        // Wired after either branch, so both layouts must contain this view; the id falls back to
        // 0 when the extra is absent.
        findViewById(R.id.doanload_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogLinkReport(DownloadActivity.this,getIntent().getIntExtra("id",0),getIntent().getStringExtra("type")).show();
            }
        });
    }
}
