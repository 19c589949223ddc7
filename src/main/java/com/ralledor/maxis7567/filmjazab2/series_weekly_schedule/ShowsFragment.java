/*
 * Shows one day's posts in a vertical RecyclerView. newInstance stores the list as a Serializable
 * argument, onCreate reads it back, and onCreateView hands it to Adapter.
 */
package com.ralledor.maxis7567.filmjazab2.series_weekly_schedule;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralledor.maxis7567.filmjazab2.R;
import com.ralledor.maxis7567.filmjazab2.model.Post;

import java.io.Serializable;
import java.util.List;

public class ShowsFragment extends Fragment {

    private Context context;
    private View view;
    private List<Post> list;

    public static ShowsFragment newInstance(List<Post> list) {

        ShowsFragment fragment = new ShowsFragment();

        Bundle args = new Bundle();
        // The cast requires the list object itself to be Serializable, or it throws
        // ClassCastException. Lists that Gson builds for a List type are ArrayLists.
        args.putSerializable("data", (Serializable) list);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getContext();

        // Arguments survive fragment recreation, so the list comes back after a configuration
        // change without a new request.
        if (getArguments() != null)
            list = (List<Post>) getArguments().getSerializable("data");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_shows, container, false);

        RecyclerView recyclerView = view.findViewById(R.id.frag_shows_rec);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(new Adapter(context,list));

        return view;
    }
}
