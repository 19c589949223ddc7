/*
 * Fetches the weekly series schedule and shows one tab per JSON key, each tab a ShowsFragment
 * listing that key's posts. onCreate creates a loading dialog and calls getData. On success,
 * setUpView builds the pages. Either failure path offers a retry that repeats getData.
 */
package com.ralledor.maxis7567.filmjazab2.series_weekly_schedule;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.ralledor.maxis7567.filmjazab2.R;
import com.ralledor.maxis7567.filmjazab2.dialogs.DialogError;
import com.ralledor.maxis7567.filmjazab2.dialogs.DialogLoading;
import com.ralledor.maxis7567.filmjazab2.model.Post;
import com.ralledor.maxis7567.filmjazab2.model.WeeklyShows;
import com.ralledor.maxis7567.filmjazab2.services.Api;
import com.ralledor.maxis7567.filmjazab2.services.volley.LocalError;
import com.ralledor.maxis7567.filmjazab2.services.volley.RespondError;
import com.ralledor.maxis7567.filmjazab2.services.volley.Response;
import com.ralledor.maxis7567.filmjazab2.services.volley.ResponseError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SeriesScheduleActivity extends AppCompatActivity {
    private DialogLoading loading;

    private TabLayout tablayout;
    private ViewPager2 viewpager2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_series_schedule);

        loading = new DialogLoading(this);

        findViewById(R.id.series_schedule_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        getData();
    }

    private void getData() {
        // Each call, including each retry, shows the dialog again; each of the three callbacks
        // below dismisses it.
        loading.show();
        Api.getSeriesWeeklySchedule(this, new Response<JsonObject>() {
            @Override
            public void respond(JsonObject object) {
                setUpView(object);
                loading.dismiss();
            }
        }, new ResponseError<JsonObject>() {
            @Override
            public void error(RespondError<JsonObject> error) {
                loading.dismiss();
                // Server errors and local errors are handled the same way: dismiss the dialog,
                // then show a DialogError whose retry starts a new request.
                new DialogError(SeriesScheduleActivity.this, false, new DialogError.IDialogError() {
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
                new DialogError(SeriesScheduleActivity.this, false, new DialogError.IDialogError() {
                    @Override
                    public void retry() {
                        getData();
                    }
                }).show();
            }
        });
    }

    private void setUpView(JsonObject object) {
        List<WeeklyShows> list = new ArrayList<>();
        // Each top-level key becomes a tab named by that key. Its value must be a JSON array of
        // posts, since getAsJsonArray throws otherwise.
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            WeeklyShows shows = new WeeklyShows();
            shows.setName(entry.getKey());
            shows.setList(Api.gson.fromJson(object.get(entry.getKey()).getAsJsonArray(), new TypeToken<List<Post>>() {
            }.getType()));
            list.add(shows);
        }
        // Gson keeps the response's key order, so reversing flips it: keys A, B, C become tabs C,
        // B, A.
        Collections.reverse(list);
        // The views are looked up here rather than in onCreate, so they are touched only once data
        // has arrived.
        tablayout = findViewById(R.id.series_schedule_tablayout);
        viewpager2 = findViewById(R.id.series_schedule_viewpager);

        viewpager2.setAdapter(new ViewPagerAdapter(this, list));

        new TabLayoutMediator(tablayout, viewpager2, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int position) {
                tab.setText(list.get(position).getName());
            }
        }).attach();

        // list.size() is one past the last index and ViewPager2 clamps it. With 7 days it lands on
        // index 6, the last tab, which after the reverse is the response's first key.
        viewpager2.setCurrentItem(list.size());
    }
}
