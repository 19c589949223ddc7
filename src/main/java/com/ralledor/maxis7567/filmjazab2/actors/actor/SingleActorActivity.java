/*
 * Shows one actor or director, chosen by the "isDirector" extra and identified by the "id" extra.
 * onCreate picks a layout by orientation and calls getData, which shows the loading dialog and
 * calls Api.getDirectorData or Api.getActorsData. Both branches share the same callbacks: on
 * success setUpView runs and then the dialog is dismissed; on either failure the dialog is
 * dismissed on the UI thread and a DialogError is shown whose retry calls getData again. setUpView
 * loads the images and the name, splits the posts into movies and series, and feeds them to a
 * ViewPager2 through ViewPagerAdapter, while a TabLayoutMediator labels the tabs using the same
 * position rules as the adapter.
 */
package com.ralledor.maxis7567.filmjazab2.actors.actor;

import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.common.reflect.TypeToken;
import com.google.gson.JsonObject;
import com.ralledor.maxis7567.filmjazab2.R;
import com.ralledor.maxis7567.filmjazab2.dialogs.DialogError;
import com.ralledor.maxis7567.filmjazab2.dialogs.DialogLoading;
import com.ralledor.maxis7567.filmjazab2.model.Post;
import com.ralledor.maxis7567.filmjazab2.services.Api;
import com.ralledor.maxis7567.filmjazab2.services.volley.LocalError;
import com.ralledor.maxis7567.filmjazab2.services.volley.RespondError;
import com.ralledor.maxis7567.filmjazab2.services.volley.Response;
import com.ralledor.maxis7567.filmjazab2.services.volley.ResponseError;
import com.ralledor.maxis7567.filmjazab2.tools.DisplayMetricsUtils;
import com.ralledor.maxis7567.filmjazab2.tools.Picasso;

import java.util.ArrayList;
import java.util.List;

public class SingleActorActivity extends AppCompatActivity {

    private DialogLoading loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The landscape layout must define every view id that setUpView looks up, just as the
        // portrait layout does.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.activity_single_actor_tv);
        } else {
            setContentView(R.layout.activity_single_actor);
        }
        loading = new DialogLoading(this);

        getData();
    }

    private void getData() {
        loading.show();
        // Only the endpoint differs between the two branches, so director responses must have the
        // same "info" and "movies" shape that setUpView reads.
        if (getIntent().getBooleanExtra("isDirector", false)) {
            Api.getDirectorData(this, new Response<JsonObject>() {
                @Override
                public void respond(JsonObject response) {
                    setUpView(response);
                    loading.dismiss();
                }
            }, new ResponseError<JsonObject>() {
                @Override
                public void error(RespondError<JsonObject> response) {
                    // The dialogs are changed inside runOnUiThread, so this works whichever thread
                    // delivers the error.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loading.dismiss();
                            new DialogError(SingleActorActivity.this, false, new DialogError.IDialogError() {
                                @Override
                                public void retry() {
                                    getData();
                                }
                            }).show();
                        }
                    });
                }
            }, new LocalError() {
                @Override
                public void error(String message) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loading.dismiss();
                            new DialogError(SingleActorActivity.this, false, new DialogError.IDialogError() {
                                @Override
                                public void retry() {
                                    getData();
                                }
                            }).show();
                        }
                    });
                }
            }, getIntent().getIntExtra("id", 0));
        } else {
            Api.getActorsData(this, new Response<JsonObject>() {
                @Override
                public void respond(JsonObject response) {
                    setUpView(response);
                    loading.dismiss();
                }
            }, new ResponseError<JsonObject>() {
                @Override
                public void error(RespondError<JsonObject> response) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loading.dismiss();
                            new DialogError(SingleActorActivity.this, false, new DialogError.IDialogError() {
                                @Override
                                public void retry() {
                                    getData();
                                }
                            }).show();
                        }
                    });
                }
            }, new LocalError() {
                @Override
                public void error(String message) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loading.dismiss();
                            new DialogError(SingleActorActivity.this, false, new DialogError.IDialogError() {
                                @Override
                                public void retry() {
                                    getData();
                                }
                            }).show();
                        }
                    });
                }
            }, getIntent().getIntExtra("id", 0));
        }
    }

    private void setUpView(JsonObject response) {
        ImageView image = findViewById(R.id.single_actor_image);
        String profile = response.get("info").getAsJsonObject().get("profile").getAsString();
        // The foreground image gets img_movienight as its extra drawable argument; the background
        // image below loads the same profile URL without it.
        Picasso.load(this, profile, image, R.drawable.img_movienight, 0);

        ImageView bgImage = findViewById(R.id.single_actor_bg_image);
        Picasso.load(this, response.get("info").getAsJsonObject().get("profile").getAsString(), bgImage, 0);

        TextView name = findViewById(R.id.single_actor_name);
        name.setText(response.get("info").getAsJsonObject().get("name").getAsString());

        List<Post> allMovies = Api.gson.fromJson(response.get("movies").getAsJsonArray(), new TypeToken<List<Post>>() {
        }.getType());

        List<Post> movies = new ArrayList<>();
        List<Post> series = new ArrayList<>();

        for (int i = 0; i < allMovies.size(); i++) {
            // Only a type exactly equal to "series" (case included) goes to series, and every
            // other value counts as a movie; getType must not return null here, or equals would
            // throw.
            if (allMovies.get(i).getType().equals("series")) {
                series.add(allMovies.get(i));
            } else {
                movies.add(allMovies.get(i));
            }
        }

        ViewPager2 viewPager2 = findViewById(R.id.single_actor_viewpager);

        // The pager keeps its current width and takes the screen height reported by
        // DisplayMetricsUtils, which replaces the layout params from XML. Because these are
        // LinearLayout params, the pager's parent is expected to be a LinearLayout.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(viewPager2.getWidth(), new DisplayMetricsUtils(this).getDeviceScreenSize().y);
        viewPager2.setLayoutParams(params);
        viewPager2.setAdapter(new ViewPagerAdapter(SingleActorActivity.this, response.get("info").getAsJsonObject().get("description").getAsString(), movies, series));

        TabLayout tabLayout = findViewById(R.id.single_actor_tab_layout);
        // The labels must follow the same branch order as ViewPagerAdapter.createFragment, so each
        // tab's text matches its page. For example, with both lists non-empty, position 1 is the
        // series page and position 2 the movies page; with no movies, position 1 is the series
        // page.
        new TabLayoutMediator(tabLayout, viewPager2, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                if (position == 0) {
                    // Position 0 is always the biography page.
                    tab.setText("بیوگرافی");
                } else if (movies.isEmpty()) {
                    tab.setText("سریال ها");
                } else if (series.isEmpty()) {
                    tab.setText("فیلم ها");
                } else {
                    switch (position) {
                        case 1:
                            tab.setText("سریال ها");
                            break;
                        case 2:
                            tab.setText("فیلم ها");
                            break;
                        default:
                            tab.setText("بیوگرافی");
                            break;
                    }
                }
            }
        }).attach();

    }
}
