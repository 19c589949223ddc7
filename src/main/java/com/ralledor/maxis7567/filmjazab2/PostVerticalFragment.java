/*
 * Shows a fixed list of posts as a right-to-left grid, passing the list and an optional watch-list
 * flag through the fragment's arguments. newInstance stores both in a Bundle, onCreate reads them
 * back, and onCreateView sizes the grid from the screen width and orientation before handing the
 * list to a vertical PostAdapter.
 */
package com.ralledor.maxis7567.filmjazab2;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ralledor.maxis7567.filmjazab2.model.Post;
import com.ralledor.maxis7567.filmjazab2.tools.DisplayMetricsUtils;
import com.ralledor.maxis7567.filmjazab2.tools.RtlGridLayoutManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PostVerticalFragment extends Fragment {
    private View view;
    private Context context;
    private List<Post> list;
    private boolean watchList = false;

    public static PostVerticalFragment newInstance(List<Post> list) {
        PostVerticalFragment fragment = new PostVerticalFragment();
        Bundle args = new Bundle();
        // The cast needs a list type that implements Serializable, such as ArrayList, or it throws
        // here.
        args.putSerializable("list", (Serializable) list);
        fragment.setArguments(args);
        return fragment;
    }


    public static PostVerticalFragment newInstance(List<Post> list,boolean watchList) {
        PostVerticalFragment fragment = new PostVerticalFragment();
        Bundle args = new Bundle();
        args.putSerializable("list", (Serializable) list);
        args.putBoolean("watchList", watchList);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        // Without arguments the grid is simply empty; a missing "watchList" key reads as false.
        if (getArguments() != null) {
            list = (List<Post>) getArguments().getSerializable("list");
            watchList = getArguments().getBoolean("watchList");
        }else
            list = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_post_vertical, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.frag_post_vertical);
        DisplayMetricsUtils displayMetrics = new DisplayMetricsUtils(context);
        // For example, a landscape width of 800dp gives 800 / 130 = 6 columns; in portrait the
        // count is fixed at 3 instead.
        int width = displayMetrics.getScreenDimensionsInDIP().x;
        // Columns about 130dp wide in landscape.
        int count = width / 130;
        int orientation = getResources().getConfiguration().orientation;
        if (orientation != Configuration.ORIENTATION_LANDSCAPE)
            count = 3;

        recyclerView.setLayoutManager(new RtlGridLayoutManager(context, count));
        // Vertical mode makes every cell use the vertical row layout, and watchList enables the
        // delete button on each cell.
        PostAdapter adapter = new PostAdapter(context, list, true,watchList);
        recyclerView.setAdapter(adapter);

        return view;
    }
}
