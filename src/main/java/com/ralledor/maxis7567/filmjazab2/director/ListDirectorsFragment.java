/*
 * Shows directors in a grid and loads them one page at a time from Api.getDirectorList.
 * onCreateView builds the grid and a DirectorAdapter whose loadMore callback runs getData, then
 * asks for the first page. getData moves the shared page counter forward before each request. A
 * successful response passes its "results" array to the adapter. Either error path closes the
 * loading dialog and offers a retry, which moves page back first so the same page is requested
 * again.
 */
package com.ralledor.maxis7567.filmjazab2.director;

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
import com.google.gson.JsonObject;
import com.ralledor.maxis7567.filmjazab2.DirectorAdapter;
import com.ralledor.maxis7567.filmjazab2.R;
import com.ralledor.maxis7567.filmjazab2.dialogs.DialogError;
import com.ralledor.maxis7567.filmjazab2.dialogs.DialogLoading;
import com.ralledor.maxis7567.filmjazab2.main.MainActivity;
import com.ralledor.maxis7567.filmjazab2.model.Director;
import com.ralledor.maxis7567.filmjazab2.services.Api;
import com.ralledor.maxis7567.filmjazab2.services.volley.LocalError;
import com.ralledor.maxis7567.filmjazab2.services.volley.RespondError;
import com.ralledor.maxis7567.filmjazab2.services.volley.Response;
import com.ralledor.maxis7567.filmjazab2.services.volley.ResponseError;
import com.ralledor.maxis7567.filmjazab2.tools.DisplayMetricsUtils;

import java.util.List;

public class ListDirectorsFragment extends Fragment {

    private MainActivity activity;
    private Context context;
    private View view;

    private DialogLoading loading;
    /**
     * Number of the last page requested. 0 means nothing has been asked for yet, so the next
     * getData call shows the loading dialog and requests page 1.
     */
    private int page = 0;

    private RecyclerView recyclerView;
    private DirectorAdapter adapter;

    public ListDirectorsFragment() {
        // Required empty public constructor
    }

    public static ListDirectorsFragment newInstance() {
        ListDirectorsFragment fragment = new ListDirectorsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        // The cast throws ClassCastException if the host activity is not a MainActivity.
        activity = (MainActivity) getActivity();
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_list_actors, container, false);

        loading = new DialogLoading(context);

        recyclerView = view.findViewById(R.id.frag_list_actors_rec);
        DisplayMetricsUtils displayMetricsUtils = new DisplayMetricsUtils(context);
        // Roughly one column per 100 dp of screen width, e.g. a 732 dp wide landscape screen gives
        // 7 columns.
        int cols = displayMetricsUtils.getScreenDimensionsInDIP().x / 100;
        int columns;
        int orientation = getResources().getConfiguration().orientation;
        // Only landscape uses the width-based count. Portrait is fixed at 3 columns whatever the
        // screen width.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            columns = cols;
        } else {
            columns = 3;
        }
        recyclerView.setLayoutManager(new GridLayoutManager(context, columns));
        // loadMore hands paging back to this fragment. Each call runs getData, which requests the
        // page after the last one asked for.
        adapter = new DirectorAdapter(context, new DirectorAdapter.IPagination() {
            @Override
            public void loadMore() {
                getData();
            }
        });
        recyclerView.setAdapter(adapter);

        // Starts loading as soon as the view is built. For a new fragment page is still 0, so this
        // call shows the loading dialog.
        getData();

        return view;
    }

    private void getData() {
        // Only the first request covers the screen with the loading dialog. Later pages load
        // behind the list.
        if (page == 0)
            loading.show();
        // The counter moves before the request, and the new value is sent as its last argument. On
        // the first call page goes from 0 to 1.
        page++;

        Api.getDirectorList(context, new Response<JsonObject>() {
            @Override
            public void respond(JsonObject res) {
                // Unwraps the "results" array of the response object, parses it into a
                // List<Director> with the shared Gson, and hands it to addList.
                adapter.addList(Api.gson.fromJson(res.get("results").getAsJsonArray(), new TypeToken<List<Director>>() {
                }.getType()));
                // page is 1 only after the first request, the one that showed the dialog, so only
                // that response closes it.
                if (page == 1)
                    loading.dismiss();
            }
        }, new ResponseError<JsonObject>() {
            @Override
            public void error(RespondError<JsonObject> respondError) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Dismissed on every failure, including later pages where no dialog was
                        // shown.
                        loading.dismiss();
                        new DialogError(context, false, new DialogError.IDialogError() {
                            @Override
                            public void retry() {
                                // Steps page back before getData steps it forward again, so the
                                // retry asks for the page that failed. For example, a failed page
                                // 3 sets page to 2 and getData sends 3 again. A failed first page
                                // returns to 0, so the loading dialog shows again.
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
                                // Same rewind as in the server-error path, so the page that failed
                                // is requested again.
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
