/*
 * Shows trailers in a grid with paging and pull-to-refresh, reusing the shared "more" layout with
 * the search button hidden and a fixed title. getData is called from onCreate, from the adapter's
 * loadMore, from refresh and from error retries. Each call raises the page counter, then asks
 * Api.getMorePostWithType for that page with the fixed filter "post_type=trales_box". On success
 * it appends the parsed Trailer list to the TrailerAdapter. A refresh resets the counter and
 * clears the list before fetching again.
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
import com.ralledor.maxis7567.filmjazab2.TrailerAdapter;
import com.ralledor.maxis7567.filmjazab2.dialogs.DialogError;
import com.ralledor.maxis7567.filmjazab2.dialogs.DialogLoading;
import com.ralledor.maxis7567.filmjazab2.model.Trailer;
import com.ralledor.maxis7567.filmjazab2.services.Api;
import com.ralledor.maxis7567.filmjazab2.services.volley.LocalError;
import com.ralledor.maxis7567.filmjazab2.services.volley.RespondError;
import com.ralledor.maxis7567.filmjazab2.services.volley.Response;
import com.ralledor.maxis7567.filmjazab2.services.volley.ResponseError;
import com.ralledor.maxis7567.filmjazab2.tools.DisplayMetricsUtils;

import java.util.List;

public class MoreTralerActivity extends AppCompatActivity {


    /**
     * Number of the last page requested; 0 means no request yet or a refresh has just reset it.
     */
    private int page = 0;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TrailerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        findViewById(R.id.more_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.more_search_btn).setVisibility(View.GONE);

        ((TextView) findViewById(R.id.more_title)).setText("تریلر ها");
        RecyclerView recyclerView = findViewById(R.id.more_rec);
        swipeRefreshLayout = findViewById(R.id.more_refresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reset first so getData raises the counter to 1 and reloads from the first page.
                page = 0;
                adapter.clearList();
                getData();
            }
        });
        // TrailerAdapter takes the PostAdapter.IPagination callback; each loadMore request fetches
        // the next page.
        adapter = new TrailerAdapter(this, new PostAdapter.IPagination() {
            @Override
            public void loadMore() {
                getData();
            }
        });
        recyclerView.setAdapter(adapter);

        DisplayMetricsUtils displayMetricsUtils = new DisplayMetricsUtils(this);
        Point dimensions = displayMetricsUtils.getScreenDimensionsInDIP();
        int columnWidthDp = 300;
        // In landscape, integer division by 300 dp gives for example 900 / 300 = 3 columns;
        // portrait is forced to one column below.
        int columnsNumber = dimensions.x / columnWidthDp;

        // width-based column count only in landscape, a single column otherwise
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)
            columnsNumber = 1;

        recyclerView.setLayoutManager(new GridLayoutManager(this, columnsNumber));

        getData();

    }

    private void getData() {
        // A new dialog is made on every call and shown only for the first page, but dismiss is
        // called on every outcome.
        DialogLoading loading = new DialogLoading(this);
        if (page == 0)
            loading.show();
        // Raised before the request, so the first call asks for page 1.
        page++;

        Api.getMorePostWithType(this, new Response<JsonArray>() {

                    @Override
                    public void respond(JsonArray result) {
                        loading.dismiss();

                        adapter.addList(Api.gson.fromJson(result, new TypeToken<List<Trailer>>() {
                        }.getType()));
                        // Stops the refresh spinner; this has no visible effect when the fetch
                        // came from paging.
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, new ResponseError<JsonObject>() {

                    @Override
                    public void error(RespondError<JsonObject> error) {
                        loading.dismiss();
                        // Error paths also stop the spinner, so the user can pull to refresh
                        // again.
                        swipeRefreshLayout.setRefreshing(false);
                        new DialogError(MoreTralerActivity.this, false, new DialogError.IDialogError() {
                            @Override
                            public void retry() {
                                // Asks for the same page again.
                                page--;
                                getData();
                            }
                        }).show();
                    }
                }, new LocalError() {
                    @Override
                    public void error(String error) {
                        loading.dismiss();
                        swipeRefreshLayout.setRefreshing(false);
                        new DialogError(MoreTralerActivity.this, false, new DialogError.IDialogError() {
                            @Override
                            public void retry() {
                                // Step back so getData raises the counter to the same value and
                                // repeats the failed page.
                                page--;
                                getData();
                            }
                        }).show();
                    }
                }
                , "post_type=trales_box", page);
    }
}
