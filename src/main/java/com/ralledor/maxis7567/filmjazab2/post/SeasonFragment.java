/*
 * Shows the seasons of the post held by the hosting PostActivity as a list, over the post's image
 * and title. Season rows come from activity.downloadLink, the same list the adapter reads, so a
 * position from the adapter indexes both. Tapping a row swaps the activity's container to an
 * EpisodeFragment for that season and keeps it on the back stack. Tapping a row's seen toggle
 * posts an add or remove request and, on success, updates the season and all its episodes in that
 * shared list.
 */
package com.ralledor.maxis7567.filmjazab2.post;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.ralledor.maxis7567.filmjazab2.R;
import com.ralledor.maxis7567.filmjazab2.model.Episode;
import com.ralledor.maxis7567.filmjazab2.model.Season;
import com.ralledor.maxis7567.filmjazab2.services.Api;
import com.ralledor.maxis7567.filmjazab2.services.volley.LocalError;
import com.ralledor.maxis7567.filmjazab2.services.volley.RespondError;
import com.ralledor.maxis7567.filmjazab2.services.volley.Response;
import com.ralledor.maxis7567.filmjazab2.services.volley.ResponseError;
import com.ralledor.maxis7567.filmjazab2.tools.Picasso;
import com.melsavo.ktoastlib.KToast;

public class SeasonFragment extends Fragment {

    /**
     * Cast from getActivity() in onCreate, so this fragment works only inside a PostActivity; its
     * post, downloadLink, fragmentManager and containerId are read throughout.
     */
    private PostActivity activity;

    /**
     * Kept so the error callbacks, which run after onCreateView has returned, can find the season
     * list again to rebind a row.
     */
    private View view;

    /**
     * The arguments bundle is empty; every value this fragment shows is read from the activity
     * instead.
     */
    public static SeasonFragment newInstance() {
        SeasonFragment fragment = new SeasonFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (PostActivity)getActivity();
        getArguments();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_season, container, false);
        view.requestFocus();

        // Consume clicks so they don't reach views underneath this fragment
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        view.findViewById(R.id.frag_seasons_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onBackPressed();
            }
        });

        Picasso.load(activity, activity.post.getImage(), view.findViewById(R.id.frag_seasons_bg), 360);
        ((TextView)view.findViewById(R.id.frag_seasons_title)).setText(activity.post.getTitle());

        SeasonsAdapter seasonsAdapter = new SeasonsAdapter(activity, activity.downloadLink, new SeasonsAdapter.IOnSelect() {
            @Override
            public void selectedData(int position) {
                // The season is passed only as its list position; the "episode" back stack entry
                // lets back return to this list.
                EpisodeFragment episodeFragment = EpisodeFragment.newInstance(position);
                activity.fragmentManager.beginTransaction()
                        .replace(activity.containerId, episodeFragment, "episode")
                        .addToBackStack("episode")
                        .commit();
            }

            @Override
            public void seen(int position) {
                final Season item = activity.downloadLink.get(position);
                String type;
                // The request names the change wanted: a season already seen asks to be removed,
                // otherwise added, so the server ends in the state the row's label now shows.
                if (item.isSeen()) type = "remove";
                else type = "add";
                JsonObject params = new JsonObject();
                params.addProperty("product_id", activity.post.getId());
                params.addProperty("id_season", item.getId());
                params.addProperty("type", type);

                Api.seenPostEpisode(activity, new Response<JsonObject>() {
                    @Override
                    public void respond(JsonObject respond) {
                        // The flag is flipped only on success, and every episode of the season is
                        // then set to match it. On failure the row is bound again from the
                        // unchanged flag, which undoes the label's flip.
                        item.setSeen(!item.isSeen());
                        for (Episode episode: activity.downloadLink.get(position).getEpisodeList()) episode.setSee(item.isSeen());
                    }
                }, new ResponseError<JsonObject>() {
                    @Override
                    public void error(RespondError<JsonObject> error) {
                        ((RecyclerView) view.findViewById(R.id.frag_seasons_rec)).getAdapter().notifyItemChanged(position);
                        // The server-error and local-error paths do the same restore-and-toast, so
                        // the user sees the old state and can tap again.
                        KToast.errorToast(activity, "ارتباط با سرور برقرار نشد. دوباره تلاش کنید.", Gravity.BOTTOM, 1000, 1233);
                    }
                }, new LocalError() {
                    @Override
                    public void error(String errorStr) {
                        ((RecyclerView) view.findViewById(R.id.frag_seasons_rec)).getAdapter().notifyItemChanged(position);
                        KToast.errorToast(activity, "ارتباط با سرور برقرار نشد. دوباره تلاش کنید.", Gravity.BOTTOM, 1000, 1233);
                    }
                }, params);
            }
        });
        // The adapter is attached only after its callbacks are built; the error handlers look the
        // list up by id again rather than holding this reference.
        RecyclerView seasonListRv = view.findViewById(R.id.frag_seasons_rec);
        seasonListRv.setLayoutManager(new LinearLayoutManager(activity));
        seasonListRv.setAdapter(seasonsAdapter);


        return view;
    }


}
