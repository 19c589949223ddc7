/*
 * Binds a list of Season objects to rows showing a cover, title, episode count and a seen toggle.
 * The adapter only renders and reports taps: row taps and toggle taps are passed out through
 * IOnSelect with the row's current adapter position, and the seen flag itself is never changed
 * here. The list is held by reference, so whoever changes a Season must also notify this adapter,
 * for example with notifyItemChanged, for the row to show it.
 */
package com.ralledor.maxis7567.filmjazab2.post;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralledor.maxis7567.filmjazab2.R;
import com.ralledor.maxis7567.filmjazab2.model.Season;
import com.ralledor.maxis7567.filmjazab2.tools.Picasso;

import java.util.List;

public class SeasonsAdapter extends RecyclerView.Adapter<SeasonsAdapter.ViewHolder> {

    private Context context;
    private List<Season> list;
    private IOnSelect iOnSelect;

    /**
     * Callbacks for the owner: selectedData on a tap anywhere on the row, seen on a tap of the
     * toggle after the label has already been flipped.
     */
    public interface IOnSelect {
        void selectedData (int position);
        void seen (int position);
    }

    public SeasonsAdapter(Context context, List<Season> list, IOnSelect iOnSelect) {
        this.context = context;
        this.list = list;
        this.iOnSelect = iOnSelect;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_seasons, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bindItem(list.get(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView pic;
        private TextView title;
        private TextView count;
        private View seeView;

        private ImageView seeIcon;
        private TextView seeText;

        public ViewHolder(View itemView) {
            super(itemView);
            pic = itemView.findViewById(R.id.item_seasons_image);
            title = itemView.findViewById(R.id.item_seasons_title);
            count = itemView.findViewById(R.id.item_seasons_count);
            seeView = itemView.findViewById(R.id.item_season_see_view);
            seeIcon = itemView.findViewById(R.id.item_season_see_ic);
            seeText = itemView.findViewById(R.id.item_season_see_tx);
        }

        @SuppressLint("SetTextI18n")
        void bindItem (Season item) {
            // A recycled row must not keep the cover of the season it showed before.
            pic.setImageDrawable(null);
            try {
                // The first episode's image is the cover; a season without episodes or without an
                // image has none.
                if (!item.getEpisodeList().get(0).getImage().isEmpty()) {
                    Picasso.load(context, item.getEpisodeList().get(0).getImage(), pic, 360);
                }
            } catch (NullPointerException | IndexOutOfBoundsException ignored) {}
            title.setText(item.getTitle());
            // The count is the size of the episode list, e.g. a season with 8 episodes shows 8
            // after the label.
            count.setText("تعداد قسمت ها: " + item.getEpisodeList().size());

            // Listeners are replaced on every bind, and the position is read at click time, so a
            // recycled or moved row reports where it is now rather than where it was bound.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    iOnSelect.selectedData(getAbsoluteAdapterPosition());
                }
            });

            // Seen rows use a fixed green for icon and text; unseen rows take the theme's white
            // colors. Both branches set all three properties so a recycled row keeps nothing from
            // its last season.
            if (item.isSeen()) {
                seeIcon.setColorFilter(Color.parseColor("#00AB1E"));
                seeText.setTextColor(Color.parseColor("#00AB1E"));
                seeText.setText("دیدم");
            } else {
                seeIcon.setColorFilter(context.getColor(R.color.ic_white));
                seeText.setTextColor(context.getColor(R.color.text_white));
                seeText.setText("دیدی؟");
            }
            // The click reads isSeen from the bound item when tapped and draws the opposite state
            // before the owner is told.
            seeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Show the toggled state right away; the seen flag itself is flipped after the request succeeds
                    if (item.isSeen()) {
                        seeIcon.setColorFilter(context.getColor(R.color.ic_white));
                        seeText.setTextColor(context.getColor(R.color.text_white));
                        seeText.setText("دیدی؟");
                    } else {
                        seeIcon.setColorFilter(Color.parseColor("#00AB1E"));
                        seeText.setTextColor(Color.parseColor("#00AB1E"));
                        seeText.setText("دیدم");
                    }
                    iOnSelect.seen(getAbsoluteAdapterPosition());
                }
            });
        }
    }
}
