/*
 * Loads the full set of taxonomies from Api.getAllTaxonomy and shows them as a grid through
 * CatAdapter. onCreateView inflates the layout and starts getData right away. The RecyclerView's
 * column count, layout manager and adapter are set only when a response arrives. Each request gets
 * its own loading dialog, shown until the response or an error. Both error paths replace that
 * dialog with an error dialog whose retry runs the whole request again.
 */
package com.ralledor.maxis7567.filmjazab2.main.categories;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.reflect.TypeToken;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralledor.maxis7567.filmjazab2.R;
import com.ralledor.maxis7567.filmjazab2.dialogs.DialogError;
import com.ralledor.maxis7567.filmjazab2.dialogs.DialogLoading;
import com.ralledor.maxis7567.filmjazab2.model.Taxonomy;
import com.ralledor.maxis7567.filmjazab2.services.Api;
import com.ralledor.maxis7567.filmjazab2.services.volley.LocalError;
import com.ralledor.maxis7567.filmjazab2.services.volley.RespondError;
import com.ralledor.maxis7567.filmjazab2.services.volley.Response;
import com.ralledor.maxis7567.filmjazab2.services.volley.ResponseError;
import com.ralledor.maxis7567.filmjazab2.tools.DisplayMetricsUtils;
import com.ralledor.maxis7567.filmjazab2.tools.RtlGridLayoutManager;

import java.util.List;

public class CategoriesFragment extends Fragment {

    private Context context;
    private View view;


    public CategoriesFragment() {
        // Required empty public constructor
    }


    public static CategoriesFragment newInstance() {
        CategoriesFragment fragment = new CategoriesFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_categories, container, false);
        // Setting a click listener makes the root view clickable. Taps on empty areas are
        // therefore consumed here and do not reach views behind the fragment.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        getData();

        return view;
    }

    private void getData() {
        // One fixed query is sent with no paging: is_main=1 and per_page=1000 go to the server as
        // written. The string is the last argument of getAllTaxonomy.
        String path = "articles" + "?is_main=1&per_page=1000";
        // A fresh dialog on each call is captured by the callbacks below, so a retry shows and
        // closes its own dialog and not an earlier one.
        DialogLoading loading = new DialogLoading(context);
        loading.show();

        Api.getAllTaxonomy(context, new Response<JsonArray>() {
            @Override
            public void respond(JsonArray res) {
                    // The grid is built inside the success handler. Until the first response the
                    // RecyclerView has no layout manager or adapter, and each successful retry
                    // replaces both.
                    RecyclerView recyclerView = view.findViewById(R.id.frag_categories_rec);
                    DisplayMetricsUtils displayMetricsUtils = new DisplayMetricsUtils(context);
                    // Landscape allows 190 dp per column, using integer division. For example, an
                    // 800 dp wide screen gives 800 / 190 = 4 columns.
                    int cols = displayMetricsUtils.getScreenDimensionsInDIP().x / 190;
                    int columns;
                    // Read through the activity: the user may have left, detaching this fragment.
                    int orientation = context.getResources().getConfiguration().orientation;
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        columns = cols;
                    } else {
                        // Portrait stays at 2 columns whatever the width.
                        columns = 2;
                    }
                    recyclerView.setLayoutManager(new RtlGridLayoutManager(context, columns));
                    // The response is already an array, so it is parsed straight into a
                    // List<Taxonomy> without unwrapping a results field.
                    recyclerView.setAdapter(new CatAdapter(context,Api.gson.fromJson(res, new TypeToken<List<Taxonomy>>() {
                        }.getType())));
                    loading.dismiss();

            }
        }, new ResponseError<JsonObject>() {
            @Override
            public void error(RespondError<JsonObject> respondError) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loading.dismiss();
                        new DialogError(context, false, new DialogError.IDialogError() {
                            @Override
                            public void retry() {
                                // A retry starts over: a new dialog, the same path, and on success
                                // a new layout manager and adapter.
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
                                // Same full restart as the server-error retry.
                                getData();
                            }
                        }).show();
                    }
                });
            }
        },path);
    }
}
