/*
 * Loads Bloger entries from the server through Api.getBlogger and shows them in a right-to-left
 * grid. onCreate wires the back button and pull-to-refresh, shows the loading dialog and makes the
 * first getData call. Every later load also goes through getData, either from a swipe or from the
 * error dialog's retry. Every callback clears the loading dialog and the refresh spinner,
 * whichever way the request ends.
 */
package com.ralledor.maxis7567.filmjazab2.more;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.common.reflect.TypeToken;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralledor.maxis7567.filmjazab2.BlogerAdapter;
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
import com.ralledor.maxis7567.filmjazab2.tools.RtlGridLayoutManager;

import java.util.List;

public class ListBlogerActivity extends AppCompatActivity {

    /**
     * Shown for the first load and for retries from the error dialog, but not for swipe refreshes,
     * which rely on the spinner alone.
     */
    private DialogLoading loading;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * A fresh adapter replaces this one on each successful load; the old one is not updated in
     * place.
     */
    private BlogerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_bloger);

        loading = new DialogLoading(this);

        findViewById(R.id.more_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        swipeRefreshLayout = findViewById(R.id.more_refresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });

        loading.show();
        getData();
    }

    /**
     * On failure the loading dialog and refresh spinner go and an error dialog offers to load
     * again.
     */
    private void getData() {
        Api.getBlogger(this, new Response<JsonArray>() {
            @Override
            public void respond(JsonArray response) {
                // Both indicators are cleared here because this callback cannot tell whether the
                // load began in onCreate, from a retry or from a swipe.
                swipeRefreshLayout.setRefreshing(false);
                loading.dismiss();

                RecyclerView rec = findViewById(R.id.more_rec);

                // The JSON array is parsed straight into a List<Bloger>, with the TypeToken
                // carrying the generic type to Gson.
                adapter = new BlogerAdapter(ListBlogerActivity.this, Api.gson.fromJson(response,
                        new TypeToken<List<Bloger>>() {
                        }.getType()),true);

                // One column per 180dp in landscape, two columns otherwise
                int columns = new DisplayMetricsUtils(ListBlogerActivity.this).getScreenDimensionsInDIP().x / 180;
                // Worked example: in landscape on a screen 720dp wide, 720 / 180 gives 4 columns.
                // In portrait the computed value is discarded and 2 is used whatever the width.
                if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                    columns = 2;
                }

                // A new layout manager is set on every success, so each load recomputes the column
                // count for the current orientation.
                rec.setLayoutManager(new RtlGridLayoutManager(ListBlogerActivity.this, columns));
                rec.setAdapter(adapter);

            }
        }, new ResponseError<JsonObject>() {
            @Override
            public void error(RespondError<JsonObject> response) {
                swipeRefreshLayout.setRefreshing(false);
                loading.dismiss();
                // The retry shows the loading dialog again before calling getData, so a retried
                // load looks like the first one.
                new DialogError(ListBlogerActivity.this, false, new DialogError.IDialogError() {
                    @Override
                    public void retry() {
                        loading.show();
                        getData();
                    }
                }).show();
            }
        }, new LocalError() {
            // Handled exactly like the ResponseError path, with the same retry dialog.
            @Override
            public void error(String message) {
                swipeRefreshLayout.setRefreshing(false);
                loading.dismiss();
                new DialogError(ListBlogerActivity.this, false, new DialogError.IDialogError() {
                    @Override
                    public void retry() {
                        loading.show();
                        getData();
                    }
                }).show();
            }
        });
    }

}
