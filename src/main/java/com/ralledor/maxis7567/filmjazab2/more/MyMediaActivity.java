/*
 * Lists the films and series the user has bought in a grid, loaded in one request without paging.
 * getData shows the loading dialog, calls Api.getMyMedia and appends the parsed posts to the
 * adapter. An empty array also opens DialogMyMediaEmptyPost and reveals the empty-state view.
 * Refresh clears the adapter and hides that view before calling getData again. Both error types
 * stop the spinner and offer a retry dialog that calls getData again.
 */
package com.ralledor.maxis7567.filmjazab2.more;

import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.common.reflect.TypeToken;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralledor.maxis7567.filmjazab2.PostAdapter;
import com.ralledor.maxis7567.filmjazab2.R;
import com.ralledor.maxis7567.filmjazab2.dialogs.DialogError;
import com.ralledor.maxis7567.filmjazab2.dialogs.DialogLoading;
import com.ralledor.maxis7567.filmjazab2.dialogs.DialogMyMediaEmptyPost;
import com.ralledor.maxis7567.filmjazab2.model.Post;
import com.ralledor.maxis7567.filmjazab2.services.Api;
import com.ralledor.maxis7567.filmjazab2.services.volley.LocalError;
import com.ralledor.maxis7567.filmjazab2.services.volley.RespondError;
import com.ralledor.maxis7567.filmjazab2.services.volley.Response;
import com.ralledor.maxis7567.filmjazab2.services.volley.ResponseError;
import com.ralledor.maxis7567.filmjazab2.tools.DisplayMetricsUtils;

import java.util.List;

public class MyMediaActivity extends AppCompatActivity {


    /**
     * Shared between onCreate and the callbacks so each outcome can stop the refresh indicator.
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    private PostAdapter adapter;
    /**
     * One dialog created in onCreate and reused by every getData call.
     */
    private DialogLoading loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        loading = new DialogLoading(this);
        findViewById(R.id.more_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.more_search_btn).setVisibility(View.GONE);

        ((TextView) findViewById(R.id.more_title)).setText("فیلم و سریال های خریداری شده");
        ((TextView) findViewById(R.id.more_empty_text)).setText("شما فیلم و سریالی را خریداری نکردید.");
        RecyclerView recyclerView = findViewById(R.id.more_rec);
        swipeRefreshLayout = findViewById(R.id.more_refresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                adapter.clearList();
                // Hidden here because only an empty response reveals it again.
                findViewById(R.id.more_empty).setVisibility(View.GONE);
                getData();
            }
        });
        // loadMore does nothing: the whole list arrives in one response, so there is no next page.
        adapter = new PostAdapter(this, new PostAdapter.IPagination() {
            @Override
            public void loadMore() {

            }
        });
        recyclerView.setAdapter(adapter);

        DisplayMetricsUtils displayMetricsUtils = new DisplayMetricsUtils(this);
        Point dimensions = displayMetricsUtils.getScreenDimensionsInDIP();
        int columnWidthDp = 130;
        // Integer division by 130 dp, the same width the posts grid uses: for example 650 / 130 =
        // 5 columns in landscape, with three fixed in portrait.
        int columnsNumber = dimensions.x / columnWidthDp;

        // width-based column count only in landscape, fixed three columns otherwise
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)
            columnsNumber = 3;

        recyclerView.setLayoutManager(new GridLayoutManager(this, columnsNumber));

        getData();

    }

    private void getData() {

        // Shown on every call, including a pull-to-refresh where the swipe indicator is also
        // spinning.
        loading.show();
        Api.getMyMedia(this, new Response<JsonArray>() {
                    @Override
                    public void respond(JsonArray result) {
                        // An empty result both shows a dialog and reveals the empty-state view;
                        // a refresh hides the view again.
                        if (result.isEmpty()) {
                            DialogMyMediaEmptyPost dialog = new DialogMyMediaEmptyPost(MyMediaActivity.this);
                            dialog.show();
                            findViewById(R.id.more_empty).setVisibility(View.VISIBLE);
                        }
                        loading.dismiss();
                        // An empty array parses to an empty list, so the adapter stays empty
                        // behind the empty-state view.
                        adapter.addList(Api.gson.fromJson(result, new TypeToken<List<Post>>() {
                        }.getType()));
                        // Ends the refresh animation after a successful response.
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, new ResponseError<JsonObject>() {

                    @Override
                    public void error(RespondError<JsonObject> error) {
                        loading.dismiss();
                        // The spinner is stopped before the error dialog so a later pull can start
                        // a fresh refresh.
                        swipeRefreshLayout.setRefreshing(false);
                        new DialogError(MyMediaActivity.this, false, new DialogError.IDialogError() {
                            @Override
                            public void retry() {
                                // Retries the same request; the failed call added nothing to the
                                // adapter, so nothing is shown twice.
                                getData();
                            }
                        }).show();
                    }
                }, new LocalError() {
                    @Override
                    public void error(String error) {
                        loading.dismiss();
                        swipeRefreshLayout.setRefreshing(false);
                        new DialogError(MyMediaActivity.this, false, new DialogError.IDialogError() {
                            @Override
                            public void retry() {
                                getData();
                            }
                        }).show();
                    }
                }
        );
    }
}
