/*
 * Shows the user's play list as a grid of posts, filtered by the "type" argument set in
 * newInstance. onCreateView connects pull-to-refresh to getData and calls it once. getData fetches
 * the whole list with Api.getPlayList. On success, setUpView parses it into Post objects, keeps
 * those matching the tab's type and rebuilds the grid. Either error path stops the refresh
 * spinner, closes the loading dialog and offers a retry that runs getData again.
 */
package com.ralledor.maxis7567.filmjazab2.main.favorite;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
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

import java.util.ArrayList;
import java.util.List;

public class WatchListAllFragment extends Fragment {

    private View view;
    private Context context;
    /**
     * Kept as a field so the network callbacks can stop the spinner after a pull-to-refresh.
     */
    private SwipeRefreshLayout swipeRefreshLayout;

    public WatchListAllFragment() {
        // Required empty public constructor
    }


    public static WatchListAllFragment newInstance(String type) {
        WatchListAllFragment fragment = new WatchListAllFragment();
        Bundle args = new Bundle();
        // The filter key read back by setUpView. "series" and "movies" filter the list; "all" or
        // any other value shows every post.
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_watchlist_all, container, false);

        swipeRefreshLayout = view.findViewById(R.id.frag_watchlist_all_refresh);
        // Pull-to-refresh runs the same full fetch as the first load. It is not an incremental
        // update.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });
        getData();

        return view;
    }

    private void getData() {

        DialogLoading loading = new DialogLoading(context);

        Api.getPlayList(context, new Response<JsonArray>() {
            @Override
            public void respond(JsonArray res) {
                // The grid is rebuilt from the full response on each success, so a refresh
                // replaces the layout manager and adapter rather than updating them.
                setUpView(res);
                // Clears the spinner left on by a pull-to-refresh. On the first load no spinner is
                // showing, so this changes nothing visible.
                swipeRefreshLayout.setRefreshing(false);
                loading.dismiss();
            }
        }, new ResponseError<JsonObject>() {
            @Override
            public void error(RespondError<JsonObject> respondError) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loading.dismiss();
                        swipeRefreshLayout.setRefreshing(false);

                        new DialogError(context, false, new DialogError.IDialogError() {
                            @Override
                            public void retry() {
                                // Retries the whole fetch. The new call creates its own loading
                                // dialog.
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
                                getData();

                            }
                        }).show();
                    }
                });
            }
        });
    }

    private void setUpView(JsonArray array) {
        // Parses the whole array into Post objects. The filter below works on this list.
        List<Post> posts = Api.gson.fromJson(array, new TypeToken<List<Post>>() {
        }.getType());

        // A missing "type" defaults to "all". "all" and any value not matched below leave every
        // post in place.
        switch (getArguments().getString("type", "all")) {
            case "all":
                break;
            case "series":
                // Keeps only posts whose getType() equals "series" exactly, case included. For
                // example, posts typed series, movies and series leave two.
                List<Post> series = new ArrayList<>();
                for (int i = 0; i < posts.size(); i++) {
                    if (posts.get(i).getType().equals("series")) {
                        series.add(posts.get(i));
                    }
                }
                posts = series;
                break;
            case "movies":
                // Same exact match as the series case, on "movies".
                List<Post> movies = new ArrayList<>();
                for (int i = 0; i < posts.size(); i++) {
                    if (posts.get(i).getType().equals("movies")) {
                        movies.add(posts.get(i));
                    }
                }
                posts = movies;
                break;
        }

        // Looked up in the stored view on each call, so every success reconfigures the same
        // RecyclerView.
        RecyclerView recyclerView = view.findViewById(R.id.frag_post_vertical);

        DisplayMetricsUtils displayMetricsUtils = new DisplayMetricsUtils(context);
        // Landscape allows 130 dp per column. For example, a 732 dp wide screen gives 732 / 130 =
        // 5 columns.
        int cols = displayMetricsUtils.getScreenDimensionsInDIP().x / 130;
        int columns;
        // Read through the activity: the tab may have been destroyed while the list was loading.
        int orientation = context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            columns = cols;
        } else {
            // Portrait stays at 3 columns whatever the width.
            columns = 3;
        }


        recyclerView.setLayoutManager(new GridLayoutManager(context, columns));
        // Gets the filtered list, which is empty when no post matches the tab's type.
        recyclerView.setAdapter(new PostAdapter(context, posts, true, true));
    }
}
