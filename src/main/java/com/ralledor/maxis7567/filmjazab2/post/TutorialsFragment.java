/*
 * Loads a fixed search result and shows it as a right-to-left grid of posts. The view is the
 * RecyclerView itself; it is returned empty and gets its layout manager and PostAdapter only when
 * the search responds and the fragment is still attached. Failed requests leave the grid empty
 * with no message.
 */
package com.ralledor.maxis7567.filmjazab2.post;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.reflect.TypeToken;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralledor.maxis7567.filmjazab2.PostAdapter;
import com.ralledor.maxis7567.filmjazab2.R;
import com.ralledor.maxis7567.filmjazab2.model.Post;
import com.ralledor.maxis7567.filmjazab2.services.Api;
import com.ralledor.maxis7567.filmjazab2.services.volley.LocalError;
import com.ralledor.maxis7567.filmjazab2.services.volley.RespondError;
import com.ralledor.maxis7567.filmjazab2.services.volley.Response;
import com.ralledor.maxis7567.filmjazab2.services.volley.ResponseError;
import com.ralledor.maxis7567.filmjazab2.tools.DisplayMetricsUtils;
import com.ralledor.maxis7567.filmjazab2.tools.RtlGridLayoutManager;

import java.util.List;

public class TutorialsFragment extends Fragment {

    /**
     * Set by onAttach and cleared by onDetach; the search reply checks it because it can arrive
     * after the fragment has left its activity, when getResources would throw.
     */
    private boolean isAttached = false;
    /**
     * Taken in onCreate; only its intent's "vip" extra is read, when the adapter is built.
     */
    private FragmentActivity activity;

    public static TutorialsFragment newInstance() {
        TutorialsFragment fragment = new TutorialsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        getArguments();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        isAttached = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        isAttached = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        @SuppressLint("InflateParams") RecyclerView recyclerView = (RecyclerView) inflater.inflate(
                R.layout.fragment_tutorials, container, false
        );
        final Context context = recyclerView.getContext();
        // The query asks for the first page of up to 100 results, filtered by the single articles
        // value.
        Api.search(context, new Response<JsonArray>() {
            @Override
            public void respond(JsonArray respond) {
                if (isAttached) {
                    // Roughly one column per 130dp in landscape, fixed 3 columns otherwise
                    int columnCount = new DisplayMetricsUtils(context).getScreenDimensionsInDIP().x / 130;
                    if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)
                        columnCount = 3;

                    recyclerView.setLayoutManager(new RtlGridLayoutManager(context, columnCount));
                    // The response array is turned into Post objects by Gson through a TypeToken
                    // that keeps the List<Post> element type.
                    PostAdapter adapter = new PostAdapter(context, Api.gson.fromJson(
                            respond.getAsJsonArray(), new TypeToken<List<Post>>() {}.getType()), true, false
                    );
                    adapter.setVip(activity.getIntent().getBooleanExtra("vip", false));
                    recyclerView.setAdapter(adapter);
                }
            }
        }, new ResponseError<JsonObject>() {
            @Override
            public void error(RespondError<JsonObject> error) {
            }
        }, new LocalError() {
            @Override
            public void error(String error) {
            }
        }, "?page=1&per_page=100&articles[0]=117148");
        return recyclerView;
    }
}
