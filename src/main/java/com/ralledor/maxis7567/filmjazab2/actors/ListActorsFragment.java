/*
 * Shows a grid of actors that grows one page at a time whenever the adapter asks for more.
 * onCreate caches the context and the host activity cast to MainActivity. onCreateView inflates
 * the layout, chooses a column count, attaches an ActorAdapter whose loadMore callback calls
 * getData, and requests the first page. The page field is shared by every request: getData
 * increments it before calling Api.getActorsList and sends the new value, so the first request
 * asks for page 1. Each failure path decrements page once before retrying, so the same page is
 * requested again.
 */
package com.ralledor.maxis7567.filmjazab2.actors;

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

import com.google.common.reflect.TypeToken;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralledor.maxis7567.filmjazab2.ActorAdapter;
import com.ralledor.maxis7567.filmjazab2.R;
import com.ralledor.maxis7567.filmjazab2.dialogs.DialogError;
import com.ralledor.maxis7567.filmjazab2.dialogs.DialogLoading;
import com.ralledor.maxis7567.filmjazab2.main.MainActivity;
import com.ralledor.maxis7567.filmjazab2.model.Actor;
import com.ralledor.maxis7567.filmjazab2.services.Api;
import com.ralledor.maxis7567.filmjazab2.services.volley.LocalError;
import com.ralledor.maxis7567.filmjazab2.services.volley.RespondError;
import com.ralledor.maxis7567.filmjazab2.services.volley.Response;
import com.ralledor.maxis7567.filmjazab2.services.volley.ResponseError;
import com.ralledor.maxis7567.filmjazab2.tools.DisplayMetricsUtils;

import java.util.List;

public class ListActorsFragment extends Fragment {

    private Context context;
    private MainActivity activity;
    private View view;

    public static ListActorsFragment newInstance() {
        ListActorsFragment fragment = new ListActorsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getContext();
        // This cast throws ClassCastException if the fragment is hosted by any activity other than
        // MainActivity.
        activity = (MainActivity) getActivity();
        getArguments();
    }


    private DialogLoading loading;
    private RecyclerView recyclerView;
    private ActorAdapter adapter;
    /**
     * Counts the pages requested so far; 0 means nothing has been requested yet, and getData
     * relies on that to decide whether to show the loading dialog.
     */
    private int page = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_list_actors, container, false);
        loading = new DialogLoading(context);

        recyclerView = view.findViewById(R.id.frag_list_actors_rec);
        DisplayMetricsUtils displayMetricsUtils = new DisplayMetricsUtils(context);
        // In landscape the column count is the screen width in dip divided by 100, truncated; for
        // example, a width of 960 dip gives 9 columns. Every other orientation uses a fixed 3
        // columns.
        int columns = displayMetricsUtils.getScreenDimensionsInDIP().x / 100;
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            columns = 3;
        }
        recyclerView.setLayoutManager(new GridLayoutManager(context, columns));
        // The adapter decides when loadMore fires, and each call fetches the next page through
        // getData.
        adapter = new ActorAdapter(context, new ActorAdapter.IPagination() {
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
        // The check runs before the increment, so only the first request (page going from 0 to 1)
        // shows the loading dialog.
        if (page == 0) loading.show();
        page++;
        Api.getActorsList(context, new Response<JsonArray>() {
            @Override
            public void respond(JsonArray response) {
                List<Actor> actorList = Api.gson.fromJson(response, new TypeToken<List<Actor>>() {
                }.getType());
                // addList is given each page in arrival order, adding it to what the adapter
                // already holds.
                adapter.addList(actorList);

                // This mirrors the show condition, because page is 1 right after the first
                // request.
                if (page == 1) loading.dismiss();
            }
        }, new ResponseError<JsonObject>() {
            @Override
            public void error(RespondError<JsonObject> response) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loading.dismiss();
                        new DialogError(context, false, new DialogError.IDialogError() {
                            @Override
                            public void retry() {
                                // This undoes the increment made for the failed request, so the
                                // retry asks for the same page. For example, if page 3 fails, page
                                // drops to 2 and getData raises it back to 3. When the first page
                                // fails, page returns to 0, so the retry shows the loading dialog
                                // again.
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
        }, page);
    }
}
