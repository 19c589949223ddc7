/*
 * Lists the episodes of one season as rows with a picture, title, subtitle and dub icons, and a
 * seen toggle. Row taps and toggle taps are reported to the IOnSelect supplied by the owner, with
 * the holder's adapter position at click time, and the owner decides what to do with them. The
 * seen label is flipped here at once, but the episode's seen flag itself is left to the owner, who
 * can restore the label by having the row bound again.
 */
package com.ralledor.maxis7567.filmjazab2.post;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralledor.maxis7567.filmjazab2.R;
import com.ralledor.maxis7567.filmjazab2.model.Episode;
import com.ralledor.maxis7567.filmjazab2.player.PlayerDataUtil;
import com.ralledor.maxis7567.filmjazab2.tools.Picasso;

import java.util.List;

public class EpisodeAdapter extends RecyclerView.Adapter<EpisodeAdapter.ViewHolder> {

    private Context context;
    private List<Episode> list;
    /**
     * Receives both callbacks; each click calls it without a null check, so it must be set.
     */
    private IOnSelect iOnSelect;

    public EpisodeAdapter(Context context, List<Episode> list, IOnSelect iOnSelect) {
        this.context = context;
        this.list = list;
        this.iOnSelect = iOnSelect;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_episode, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bindItem(list.get(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public interface IOnSelect {
        /**
         * Called with the position of a tapped row.
         */
        void selectedData(int position);

        /**
         * Called with the position whose seen toggle was tapped, after this adapter has already
         * flipped its label.
         */
        void seen(int position);
    }

    class ViewHolder extends RecyclerView.ViewHolder {


        private ImageView pic, cc, mic, seeIc;
        private TextView title, seeTx;
        private View seeView;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            pic = itemView.findViewById(R.id.item_seasons_image);
            title = itemView.findViewById(R.id.item_seasons_title);
            cc = itemView.findViewById(R.id.item_seasons_cc);
            mic = itemView.findViewById(R.id.item_seasons_mic);
            seeView = itemView.findViewById(R.id.item_season_see_view);
            seeIc = itemView.findViewById(R.id.item_season_see_ic);
            seeTx = itemView.findViewById(R.id.item_season_see_tx);
        }

        void bindItem(Episode item) {
            // An empty image clears the picture a recycled holder showed before.
            if (!item.getImage().isEmpty())
                Picasso.load(context, item.getImage(), pic, 360);
            else
                pic.setImageDrawable(null);
            title.setText(item.getTitle());
            // Each visibility is set in both branches so a recycled holder never keeps an icon
            // from an earlier episode; the subtitle icon shows only when PlayerDataUtil finds the
            // sub URL non-empty.
            if (!PlayerDataUtil.isPlayableUrlEmpty(item.getSub())) {
                cc.setVisibility(View.VISIBLE);
            } else {
                cc.setVisibility(View.GONE);
            }
            // The dubbed-audio icon follows the same rule, driven by the dub URL.
            if (!PlayerDataUtil.isPlayableUrlEmpty(item.getDub())) {
                mic.setVisibility(View.VISIBLE);
            } else {
                mic.setVisibility(View.GONE);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read when the click happens rather than captured at bind
                    // time, so it reflects the holder's current place in the adapter.
                    iOnSelect.selectedData(getAbsoluteAdapterPosition());
                }
            });

            // Seen rows use a fixed color and label, and unseen rows take their colors from the
            // app's white resources; each branch resets everything the other one sets.
            if (item.isSee()) {
                seeIc.setColorFilter(Color.parseColor("#00AB1E"));
                seeTx.setTextColor(Color.parseColor("#00AB1E"));
                seeTx.setText("دیدم");
            } else {
                seeIc.setColorFilter(context.getColor(R.color.ic_white));
                seeTx.setTextColor(context.getColor(R.color.text_white));
                seeTx.setText("دیدی؟");
            }

            seeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The label flips immediately from the item's current flag; the flag itself is
                    // changed only by the listener on success, and a failed request has the row
                    // bound again.
                    if (item.isSee()) {
                        seeIc.setColorFilter(context.getColor(R.color.ic_white));
                        seeTx.setTextColor(context.getColor(R.color.text_white));
                        seeTx.setText("دیدی؟");
                    } else {
                        seeIc.setColorFilter(Color.parseColor("#00AB1E"));
                        seeTx.setTextColor(Color.parseColor("#00AB1E"));
                        seeTx.setText("دیدم");
                    }
                    iOnSelect.seen(getAbsoluteAdapterPosition());
                }
            });
        }

    }
}
