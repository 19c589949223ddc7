/*
 * Shows a paged list of valuable comments, using the same layout and paging pattern as the posts
 * grid. The page counter is shared by getData, the refresh listener and the error retry. getData
 * increments it before each request, refresh sets it back to 0, and retry steps it back one so the
 * failed page is asked for again. CommentAdapter asks for further pages through the
 * PostAdapter.IPagination callback.
 */
package com.ralledor.maxis7567.filmjazab2.more;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.common.reflect.TypeToken;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralledor.maxis7567.filmjazab2.CommentAdapter;
import com.ralledor.maxis7567.filmjazab2.PostAdapter;
import com.ralledor.maxis7567.filmjazab2.R;
import com.ralledor.maxis7567.filmjazab2.dialogs.DialogError;
import com.ralledor.maxis7567.filmjazab2.dialogs.DialogLoading;
import com.ralledor.maxis7567.filmjazab2.model.ValuableComment;
import com.ralledor.maxis7567.filmjazab2.services.Api;
import com.ralledor.maxis7567.filmjazab2.services.volley.LocalError;
import com.ralledor.maxis7567.filmjazab2.services.volley.RespondError;
import com.ralledor.maxis7567.filmjazab2.services.volley.Response;
import com.ralledor.maxis7567.filmjazab2.services.volley.ResponseError;
import com.ralledor.maxis7567.filmjazab2.tools.RtlLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged list of all valuable comments, opened by the "more" tile of CommentAdapter.
 */
public class MoreCommentActivity extends AppCompatActivity {

    /**
     * Last page requested; 0 means no request has been made yet.
     */
    private int page = 0;
    private SwipeRefreshLayout swipeRefreshLayout;
    private CommentAdapter adapter;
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

        ((TextView) findViewById(R.id.more_title)).setText("نظرات برگزیده");
        RecyclerView recyclerView = findViewById(R.id.more_rec);
        swipeRefreshLayout = findViewById(R.id.more_refresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Going back to 0 and clearing the adapter makes the next response count as the
                // first page again.
                page = 0;
                adapter.clearList();
                getData();
            }
        });
        // Starts with an empty list that is filled page by page. The pagination interface is taken
        // from PostAdapter, so both adapters use the same callback type.
        adapter = new CommentAdapter(this, new ArrayList<>(), new PostAdapter.IPagination() {
            @Override
            public void loadMore() {
                getData();
            }
        });
        // The project's right-to-left linear layout manager, used where MoreActivity uses a grid.
        recyclerView.setLayoutManager(new RtlLinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        getData();
    }

    private void getData() {
        // A pull-to-refresh already shows the swipe spinner, so the dialog is shown only on a
        // first load that the spinner does not cover.
        if (page == 0 && !swipeRefreshLayout.isRefreshing())
            loading.show();
        // The increment comes first, so the response can tell the first page by page == 1.
        page++;
        Api.getMoreComments(this, new Response<JsonArray>() {
            @Override
            public void respond(JsonArray result) {
                // No empty-state view is shown here; an empty first page only closes the loading
                // dialog.
                if (page == 1)
                    loading.dismiss();
                // Parsed with Guava's TypeToken into List<ValuableComment> and added after the
                // comments already shown.
                adapter.addList(Api.gson.fromJson(result, new TypeToken<List<ValuableComment>>() {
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
        }, page);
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
                // Steps back so getData's increment lands on the page that failed.
                page--;
                getData();
            }
        }).show();
    }
}
