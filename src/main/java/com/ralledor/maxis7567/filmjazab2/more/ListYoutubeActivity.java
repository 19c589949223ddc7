/*
 * Fetches Youtube entries from the server through Api.getYoutube and shows them in a right-to-left
 * linear list. onCreate sets up the back button and pull-to-refresh, shows the loading dialog and
 * makes the first getData call. Swipes and the error dialog's retry call getData again. Every
 * callback, success or failure, clears both the spinner and the loading dialog before anything
 * else.
 */
package com.ralledor.maxis7567.filmjazab2.more;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.common.reflect.TypeToken;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralledor.maxis7567.filmjazab2.R;
import com.ralledor.maxis7567.filmjazab2.YoutubeAdapter;
import com.ralledor.maxis7567.filmjazab2.dialogs.DialogError;
import com.ralledor.maxis7567.filmjazab2.dialogs.DialogLoading;
import com.ralledor.maxis7567.filmjazab2.model.Youtube;
import com.ralledor.maxis7567.filmjazab2.services.Api;
import com.ralledor.maxis7567.filmjazab2.services.volley.LocalError;
import com.ralledor.maxis7567.filmjazab2.services.volley.RespondError;
import com.ralledor.maxis7567.filmjazab2.services.volley.Response;
import com.ralledor.maxis7567.filmjazab2.services.volley.ResponseError;
import com.ralledor.maxis7567.filmjazab2.tools.RtlLinearLayoutManager;

import java.util.List;

public class ListYoutubeActivity extends AppCompatActivity {

    private DialogLoading loading;
    private SwipeRefreshLayout swipeRefreshLayout;
    private YoutubeAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before setContentView, since it only needs the activity as context, and it must
        // exist before getData's callbacks dismiss it.
        loading = new DialogLoading(this);

        setContentView(R.layout.activity_list_youtube);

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
                // A swipe reloads without the loading dialog, so the spinner alone shows progress.
                getData();
            }
        });

        loading.show();
        getData();
    }

    private void getData() {
        Api.getYoutube(this, new Response<JsonArray>() {
            @Override
            public void respond(JsonArray response) {
                swipeRefreshLayout.setRefreshing(false);
                loading.dismiss();

                RecyclerView rec = findViewById(R.id.more_rec);

                // Each success builds a new adapter from the parsed List<Youtube> and sets a new
                // layout manager, replacing whatever list was shown before.
                adapter = new YoutubeAdapter(ListYoutubeActivity.this, Api.gson.fromJson(response,
                        new TypeToken<List<Youtube>>() {
                        }.getType()),true);

                rec.setLayoutManager(new RtlLinearLayoutManager(ListYoutubeActivity.this));
                rec.setAdapter(adapter);

            }
        }, new ResponseError<JsonObject>() {
            @Override
            public void error(RespondError<JsonObject> response) {
                swipeRefreshLayout.setRefreshing(false);
                loading.dismiss();
                // On a server error, any list from an earlier load stays attached under the
                // dialog. The retry shows the loading dialog and requests again.
                new DialogError(ListYoutubeActivity.this, false, new DialogError.IDialogError() {
                    @Override
                    public void retry() {
                        loading.show();
                        getData();
                    }
                }).show();
            }
        }, new LocalError() {
            // Same recovery as the server-error path: clear both indicators, then offer a retry.
            @Override
            public void error(String message) {
                swipeRefreshLayout.setRefreshing(false);
                loading.dismiss();
                new DialogError(ListYoutubeActivity.this, false, new DialogError.IDialogError() {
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
