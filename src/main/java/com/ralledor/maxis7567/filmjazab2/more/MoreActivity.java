/*
 * Shows a paged grid of posts filtered by a query built from the intent extras when the activity
 * starts. The page counter ties the parts together: getData increments it before each request, the
 * response uses page 1 to spot the first page, pull-to-refresh sets it back to 0, and an error
 * retry steps it back one. The grid has a column count based on width in landscape. PostAdapter
 * asks for more pages through its pagination callback.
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
import com.ralledor.maxis7567.filmjazab2.model.Post;
import com.ralledor.maxis7567.filmjazab2.services.Api;
import com.ralledor.maxis7567.filmjazab2.services.volley.LocalError;
import com.ralledor.maxis7567.filmjazab2.services.volley.RespondError;
import com.ralledor.maxis7567.filmjazab2.services.volley.Response;
import com.ralledor.maxis7567.filmjazab2.services.volley.ResponseError;
import com.ralledor.maxis7567.filmjazab2.tools.DisplayMetricsUtils;

import java.util.List;

/**
 * Paged grid of the posts behind a "more" tile: extras "title", "subject" and "id" give the
 * get-posts filter subject=id, and the optional "filter" (movies/series) adds post_type.
 */
public class MoreActivity extends AppCompatActivity {

    /**
     * Number of the last page requested; 0 means nothing has been asked for yet.
     */
    private int page = 0;
    private String query;
    private SwipeRefreshLayout swipeRefreshLayout;
    private PostAdapter adapter;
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

        ((TextView) findViewById(R.id.more_title)).setText(getIntent().getStringExtra("title"));
        ((TextView) findViewById(R.id.more_empty_text)).setText("موردی یافت نشد");

        // With subject "price" and id 1 the query is "price=1"; with filter "movies" it becomes
        // "price=1&post_type=movies". A missing id gives "=0" after the subject.
        query = getIntent().getStringExtra("subject") + "=" + getIntent().getIntExtra("id", 0);
        if (getIntent().getStringExtra("filter") != null)
            query = query + "&post_type=" + getIntent().getStringExtra("filter");

        RecyclerView recyclerView = findViewById(R.id.more_rec);
        swipeRefreshLayout = findViewById(R.id.more_refresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to 0 and clearing the list lets the next response go through the
                // first-page branch again. Hiding the empty view lets that response decide afresh.
                page = 0;
                adapter.clearList();
                findViewById(R.id.more_empty).setVisibility(View.GONE);
                getData();
            }
        });
        // Each loadMore call goes to getData, which asks for the page after the last one
        // requested.
        adapter = new PostAdapter(this, new PostAdapter.IPagination() {
            @Override
            public void loadMore() {
                getData();
            }
        });
        recyclerView.setAdapter(adapter);

        DisplayMetricsUtils displayMetricsUtils = new DisplayMetricsUtils(this);
        Point dimensions = displayMetricsUtils.getScreenDimensionsInDIP();
        int columnWidthDp = 130;
        // Integer division: a landscape screen 800 dp wide gives 800 / 130 = 6 columns, and the
        // remaining 20 dp is spread among them.
        int columnsNumber = dimensions.x / columnWidthDp;
        // width-based column count only in landscape, fixed three columns otherwise
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)
            columnsNumber = 3;
        recyclerView.setLayoutManager(new GridLayoutManager(this, columnsNumber));

        getData();
    }

    /**
     * Fetches the next page; only a first load that the swipe spinner does not cover shows the
     * loading dialog.
     */
    private void getData() {
        if (page == 0 && !swipeRefreshLayout.isRefreshing())
            loading.show();
        // Incremented before the request, so the callbacks see the number just asked for, and the
        // first page reads as 1.
        page++;
        Api.getMorePostWithType(this, new Response<JsonArray>() {
                    @Override
                    public void respond(JsonArray result) {
                        // Only the first page can show the empty view, so a later empty page does
                        // not hide posts already listed.
                        if (page == 1) {
                            loading.dismiss();
                            if (result.isEmpty())
                                findViewById(R.id.more_empty).setVisibility(View.VISIBLE);
                        }
                        // Guava's TypeToken gives the generic List<Post> type Gson needs. Each
                        // page is added after what the adapter already holds.
                        adapter.addList(Api.gson.fromJson(result, new TypeToken<List<Post>>() {
                        }.getType()));
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, new ResponseError<JsonObject>() {
                    @Override
                    public void error(RespondError<JsonObject> error) {
                        showError();
                    }
                }, new LocalError() {
                    @Override
                    public void error(String error) {
                        showError();
                    }
                }
                , query, page);
    }

    /**
     * Retry asks for the same page again.
     */
    private void showError() {
        loading.dismiss();
        swipeRefreshLayout.setRefreshing(false);
        new DialogError(this, false, new DialogError.IDialogError() {
            @Override
            public void retry() {
                // Undoes the increment, so getData asks for the same page number again.
                page--;
                getData();
            }
        }).show();
    }
}
