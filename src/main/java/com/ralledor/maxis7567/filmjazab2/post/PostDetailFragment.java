/*
 * Fills the post detail page from the host PostActivity's post and raw JSON response: update news,
 * an age badge, horizontal director and actor strips, and a two-column image gallery. Each section
 * is shown or hidden by whether its data is empty. Directors arrive as taxonomy entries and are
 * turned into Actor objects, so the same ActorAdapter can show them beside the actors. The VIP
 * flag for both strips is taken from the activity's launching intent.
 */
package com.ralledor.maxis7567.filmjazab2.post;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ralledor.maxis7567.filmjazab2.ActorAdapter;
import com.ralledor.maxis7567.filmjazab2.R;
import com.ralledor.maxis7567.filmjazab2.model.Actor;
import com.ralledor.maxis7567.filmjazab2.model.Post;
import com.ralledor.maxis7567.filmjazab2.model.Taxonomy;
import com.ralledor.maxis7567.filmjazab2.tools.RtlGridLayoutManager;
import com.ralledor.maxis7567.filmjazab2.tools.RtlLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class PostDetailFragment extends Fragment {

    private PostActivity activity;
    private View view;
    private Context context;

    public PostDetailFragment() {
        // Required empty public constructor
    }


    public static PostDetailFragment newInstance() {
        PostDetailFragment fragment = new PostDetailFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        // The cast requires a PostActivity host, whose post and response fields are read when the
        // view is built.
        activity = (PostActivity) getActivity();
        getArguments();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_post_detail, container, false);

        Post item = activity.post;

        // The update box appears only when the news text is non-empty, and only then is its text
        // view filled.
        if (item.getUpdateNews().length() > 0) {
            TextView news = view.findViewById(R.id.single_post_update);
            news.setText(item.getUpdateNews());

            view.findViewById(R.id.single_post_update_view).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.single_post_update_view).setVisibility(View.GONE);
        }

        // The age is read as a string from the "movie_ages" key of the activity's JSON response,
        // so that key must be present. With "12", the badge shows 12 and the text shows the
        // Persian prefix followed by 12; an empty string hides the whole age view.
        String movieAges = activity.response.get("movie_ages").getAsString();
        if (movieAges.length() > 0) {
            view.findViewById(R.id.single_post_age_view).setVisibility(View.VISIBLE);
            TextView ageBadge = view.findViewById(R.id.single_post_age);
            ageBadge.setText(movieAges);
            TextView ageText = view.findViewById(R.id.single_post_age_text);
            ageText.setText("مناسب برای سنین " + movieAges);
        } else {
            view.findViewById(R.id.single_post_age_view).setVisibility(View.GONE);
        }


        if (item.getDirectors().isEmpty()) {
            view.findViewById(R.id.single_post_directors_tx).setVisibility(View.GONE);
            view.findViewById(R.id.single_post_directors_rec).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.single_post_directors_tx).setVisibility(View.VISIBLE);
            RecyclerView rv = view.findViewById(R.id.single_post_directors_rec);
            rv.setVisibility(View.VISIBLE);

            List<Actor> list = new ArrayList<>();
            // Each director becomes an Actor marked as a director, keeping its id and name and
            // taking image2 as the picture.
            for (Taxonomy director : item.getDirectors()) {
                Actor actor = new Actor();
                actor.setId(director.getId());
                actor.setDirector(true);
                actor.setName(director.getName());
                actor.setImage(director.getImage2());
                list.add(actor);
            }
            ActorAdapter adapter = new ActorAdapter(context, list, false);
            // The VIP flag defaults to false when the launching intent has no "vip" extra.
            adapter.setVip(activity.getIntent().getBooleanExtra("vip", false));
            rv.setAdapter(adapter);
            // The strip is laid out horizontally through the RTL linear manager, the same way as
            // the actor strip.
            rv.setLayoutManager(new RtlLinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        }


        if (item.getActors().isEmpty()) {
            view.findViewById(R.id.single_post_actors_tx).setVisibility(View.GONE);
            view.findViewById(R.id.single_post_actors_rec).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.single_post_actors_tx).setVisibility(View.VISIBLE);
            RecyclerView rv = view.findViewById(R.id.single_post_actors_rec);
            rv.setVisibility(View.VISIBLE);
            rv.setLayoutManager(new RtlLinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
            // Actors are passed through unchanged; only directors need converting.
            ActorAdapter adapter = new ActorAdapter(context, item.getActors(), false);
            adapter.setVip(activity.getIntent().getBooleanExtra("vip", false));
            rv.setAdapter(adapter);
        }

        // With no images, only the gallery title is hidden.
        if (item.getGalleryImages().isEmpty()) {
            view.findViewById(R.id.single_post_gallery_title).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.single_post_gallery_title).setVisibility(View.VISIBLE);
            RecyclerView rv = view.findViewById(R.id.single_post_image_gallery_rec);
            // Two vertical columns are laid out through the RTL grid manager, with nested
            // scrolling left on for this list.
            rv.setLayoutManager(new RtlGridLayoutManager(context, 2, RecyclerView.VERTICAL, false));
            rv.setNestedScrollingEnabled(true);
            GalleryAdapter adapter = new GalleryAdapter(context, item.getGalleryImages());
            rv.setAdapter(adapter);
        }


        return view;
    }
}
