/*
 * Shows the episode list of one season of the host PostActivity's post, over the post's image and
 * title; the season is chosen by the index passed in the arguments. Tapping an episode writes the
 * whole episode list as JSON into the static DownloadPageData.data, then starts
 * PostPlayableItemsActivity with the chosen episode and post details as extras. Tapping the seen
 * toggle sends an add or remove request. The local flag changes only on success; on failure the
 * row is bound again and an error toast is shown.
 */
package com.ralledor.maxis7567.filmjazab2.post;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.ralledor.maxis7567.filmjazab2.R;
import com.ralledor.maxis7567.filmjazab2.model.Season;
import com.ralledor.maxis7567.filmjazab2.post.download.DownloadPageData;
import com.ralledor.maxis7567.filmjazab2.post.download.item.PostPlayableItemsActivity;
import com.ralledor.maxis7567.filmjazab2.services.Api;
import com.ralledor.maxis7567.filmjazab2.services.volley.LocalError;
import com.ralledor.maxis7567.filmjazab2.services.volley.RespondError;
import com.ralledor.maxis7567.filmjazab2.services.volley.Response;
import com.ralledor.maxis7567.filmjazab2.services.volley.ResponseError;
import com.ralledor.maxis7567.filmjazab2.tools.Picasso;
import com.melsavo.ktoastlib.KToast;

public class EpisodeFragment extends Fragment {

    private PostActivity activity;
    private View view;
    private int seasonPosition;

    public EpisodeFragment() {
        // Required empty public constructor
    }


    /**
     * The value is an index into the activity's downloadLink list, not a season id.
     */
    public static EpisodeFragment newInstance(int seasonPosition) {
        EpisodeFragment fragment = new EpisodeFragment();
        Bundle args = new Bundle();
        args.putInt("pos", seasonPosition);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (PostActivity) getActivity();
        if (getArguments() != null) {
            // Without arguments the index stays 0, which selects the first season.
            seasonPosition = getArguments().getInt("pos");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_episode, container, false);
        view.requestFocus();
        // swallow clicks so they don't reach the views underneath
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // The back button goes through the activity's back handling rather than removing the
        // fragment directly.
        view.findViewById(R.id.frag_episodes_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onBackPressed();
            }
        });

        ImageView bg = view.findViewById(R.id.frag_episodes_bg);
        Picasso.load(activity, activity.post.getImage(), bg, 360);
        TextView title = view.findViewById(R.id.frag_episodes_title);
        title.setText(activity.post.getTitle());
        EpisodeAdapter adapter = new EpisodeAdapter(activity, activity.downloadLink.get(seasonPosition).getEpisodeList(), new EpisodeAdapter.IOnSelect() {
            @Override
            public void selectedData(int position) {
                // This season's full list is written before the activity starts so the next screen
                // can read it. The chosen episode also goes in as the "item_data" extra, and
                // "selected_episode" carries its index in that list.
                DownloadPageData.data = Api.gson.toJson(activity.downloadLink.get(seasonPosition).getEpisodeList());

                Intent intent = new Intent(activity, PostPlayableItemsActivity.class);
                intent.putExtra("item_data", activity.downloadLink.get(seasonPosition).getEpisodeList().get(position));
                intent.putExtra("id", activity.post.getId());
                intent.putExtra("videoTitle", activity.post.getTitle());
                intent.putExtra("type", "series");
                intent.putExtra("selected_episode", position);
                intent.putExtra("image", activity.post.getImage());
                startActivity(intent);
            }

            @Override
            public void seen(int position) {
                Season item = activity.downloadLink.get(seasonPosition);

                // The request type comes from the flag before any change: a seen episode sends
                // "remove" and an unseen one sends "add", matching the label EpisodeAdapter has
                // just flipped.
                String type = item.getEpisodeList().get(position).isSee() ? "remove" : "add";

                JsonObject params = new JsonObject();
                params.addProperty("product_id", activity.post.getId());
                // The season's own id is sent; seasonPosition only picks the season out of the
                // local list.
                params.addProperty("id_season", item.getId());
                params.addProperty("id_part", item.getEpisodeList().get(position).getId());
                params.addProperty("type", type);

                Api.seenPostEpisode(activity, new Response<JsonObject>() {
                    @Override
                    public void respond(JsonObject response) {
                        // The local flag is toggled only after the server confirms; on an error
                        // the row is bound again from the unchanged flag.
                        item.getEpisodeList().get(position).setSee(!item.getEpisodeList().get(position).isSee());
                    }
                }, new ResponseError<JsonObject>() {
                    @Override
                    public void error(RespondError<JsonObject> respondError) {
                        ((RecyclerView) view.findViewById(R.id.frag_episodes_rec)).getAdapter().notifyItemChanged(position);
                        KToast.errorToast(activity, "ارتباط با سرور برقرار نشد. دوباره تلاش کنید.", Gravity.BOTTOM, 1000, 1233);
                    }
                }, new LocalError() {
                    @Override
                    public void error(String msg) {
                        ((RecyclerView) view.findViewById(R.id.frag_episodes_rec)).getAdapter().notifyItemChanged(position);
                        KToast.errorToast(activity, "ارتباط با سرور برقرار نشد. دوباره تلاش کنید.", Gravity.BOTTOM, 1000, 1233);
                    }
                }, params);

            }
        });


        // The adapter is attached only after its callbacks are built; those callbacks later look
        // this RecyclerView up again by id through the fragment's view.
        RecyclerView rv = view.findViewById(R.id.frag_episodes_rec);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        rv.setAdapter(adapter);

        return view;
    }
}
