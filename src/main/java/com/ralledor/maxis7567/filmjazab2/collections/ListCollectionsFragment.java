/*
 * Lists collections in a paged grid with pull-to-refresh and search. The page field counts
 * requests: getData raises it before each call, so a fresh load asks for page 1. The adapter's
 * loadMore asks for the next page, refresh and search reset to 0 and clear the adapter, and a
 * retry after an error steps back one so the failed page is requested again. Each request sends
 * the search box's current text, and the loading dialog appears only for the first page of a load
 * not started by a swipe.
 */
package com.ralledor.maxis7567.filmjazab2.collections;

import static android.content.res.Configuration.ORIENTATION_LANDSCAPE;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.common.reflect.TypeToken;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralledor.maxis7567.filmjazab2.CollectionAdapter;
import com.ralledor.maxis7567.filmjazab2.R;
import com.ralledor.maxis7567.filmjazab2.dialogs.DialogError;
import com.ralledor.maxis7567.filmjazab2.dialogs.DialogLoading;
import com.ralledor.maxis7567.filmjazab2.main.MainActivity;
import com.ralledor.maxis7567.filmjazab2.model.Collection;
import com.ralledor.maxis7567.filmjazab2.services.Api;
import com.ralledor.maxis7567.filmjazab2.services.volley.LocalError;
import com.ralledor.maxis7567.filmjazab2.services.volley.RespondError;
import com.ralledor.maxis7567.filmjazab2.services.volley.Response;
import com.ralledor.maxis7567.filmjazab2.services.volley.ResponseError;
import com.ralledor.maxis7567.filmjazab2.tools.RtlGridLayoutManager;

import java.util.List;

public class ListCollectionsFragment extends Fragment {

    private Context context;
    /**
     * The cast in onCreate means the fragment must be hosted by MainActivity.
     */
    private MainActivity activity;

    private View view;

    private EditText searchText;
    private DialogLoading loading;

    private RecyclerView recyclerView;

    private CollectionAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;

    public ListCollectionsFragment() {
    }

    /**
     * The arguments bundle is empty; nothing is passed in.
     */
    public static ListCollectionsFragment newInstance() {
        ListCollectionsFragment fragment = new ListCollectionsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        activity = (MainActivity) getActivity();
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_list_collections, container, false);

        swipeRefreshLayout=view.findViewById(R.id.frag_collection_refresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting before clearing makes the reload start again at page 1 and replace the
                // list rather than append to it.
                page=0;
                adapter.clearList();
                getData();
            }
        });
        searchText = view.findViewById(R.id.frag_collection_search);

        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the keyboard's search action reloads; other actions return false so their
                // default handling goes on.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    page=0;
                    adapter.clearList();
                    getData();
                    return true;
                }
                return false;
            }

        });

        loading = new DialogLoading(context);

        recyclerView = view.findViewById(R.id.frag_collections_rec);

        int currentOrientation = getResources().getConfiguration().orientation;
        int span;

        // Three columns in landscape, one in portrait.
        if(currentOrientation==ORIENTATION_LANDSCAPE){
            span=3;
        }else{
            span=1;
        }


        RtlGridLayoutManager layoutManager =
                new RtlGridLayoutManager(
                        context,
                        span);
        recyclerView.setLayoutManager(layoutManager);
        // loadMore only asks for more, because getData advances the page itself.
        adapter = new CollectionAdapter(context,new CollectionAdapter.IPagination(){

            @Override
            public void loadMore() {
                getData();
            }
        });

        recyclerView.setAdapter(adapter);

        getData();
        return view;
    }

    private void getData() {

        // During a swipe refresh the SwipeRefreshLayout spinner already shows progress, so the
        // dialog is skipped.
        if (page==0 && !swipeRefreshLayout.isRefreshing())
            loading.show();
        // Raised before the request so the call carries the new value: 0 becomes 1 on a fresh
        // load.
        page++;
        Api.getCollectionList(context, new Response<JsonArray>() {
            @Override
            public void respond(JsonArray object) {
                // Each page's items are appended after those already shown; the Guava TypeToken
                // supplies the List<Collection> type Gson needs.
                adapter.addList(Api.gson.fromJson(object, new TypeToken<List<Collection>>(){}.getType()));
                swipeRefreshLayout.setRefreshing(false);
                // Only the first page showed the dialog, so only its response dismisses it.
                if (page==1)loading.dismiss();
            }
        }, new ResponseError<JsonObject>() {
            @Override
            public void error(RespondError<JsonObject> respond) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loading.dismiss();
                        swipeRefreshLayout.setRefreshing(false);
                        new DialogError(context, false, new DialogError.IDialogError() {
                            @Override
                            public void retry() {
                                // Undoes the failed request's increment so getData asks for the
                                // same page again: a failed page 3 steps back to 2 and is
                                // requested as 3.
                                page--;
                                getData();
                            }
                        }).show();

                    }
                });

            }
        }, new LocalError() {
            @Override
            public void error(String message) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loading.dismiss();
                        swipeRefreshLayout.setRefreshing(false);
                        new DialogError(context, false, new DialogError.IDialogError() {
                            @Override
                            public void retry() {
                                page--;
                                getData();
                            }
                        }).show();

                    }
                });

            }
        },page,searchText.getText().toString());
    }

    /**
     * Starts at 0, meaning nothing has been requested yet.
     */
    private int page = 0;
}
