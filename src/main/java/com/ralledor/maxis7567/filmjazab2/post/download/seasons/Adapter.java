/*
 * Shows Season values in a RecyclerView. It inflates item_seasons for each row and fills in the
 * picture, title and episode count. The list and callback come in through the constructor and are
 * read on every bind, so the adapter must be notified before the list changes size. A row click
 * reports its current adapter position to the IOnSelect callback, and the caller maps that
 * position back to its own list.
 */
package com.ralledor.maxis7567.filmjazab2.post.download.seasons;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralledor.maxis7567.filmjazab2.R;
import com.ralledor.maxis7567.filmjazab2.model.Season;
import com.ralledor.maxis7567.filmjazab2.tools.Picasso;

import java.util.List;

public class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {

    private Context context;
    private List<Season> list;
    private IOnSelect iOnSelect;

    public Adapter(Context context, List<Season> list, Adapter.IOnSelect iOnSelect) {
        this.context = context;
        this.list = list;
        this.iOnSelect = iOnSelect;
    }

    @NonNull
    @Override
    public Adapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Adapter.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_seasons, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Adapter.ViewHolder holder, int position) {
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

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            pic = itemView.findViewById(R.id.item_seasons_image);
            title = itemView.findViewById(R.id.item_seasons_title);
            count = itemView.findViewById(R.id.item_seasons_count);
        }

        void bindItem(Season season) {
            // An empty pic skips the load; SeasonsActivity sets one when a season's first episode
            // has no picture.
            if (season.getPic().length() > 0)
                Picasso.load(context, season.getPic(), pic, 360);
            title.setText(season.getTitle());
            count.setText("تعداد قسمت ها: " + season.getCount());
            // The listener is set again on each bind and reads the position only when clicked, so
            // a row that has moved since binding still reports where it is now.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    iOnSelect.selectedData(getAbsoluteAdapterPosition());
                }
            });
        }
    }

    public interface IOnSelect {
        void selectedData(int position);
    }
}
