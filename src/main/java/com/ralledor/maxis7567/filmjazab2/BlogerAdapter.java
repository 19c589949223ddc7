/*
 * Shows blogger entries in a RecyclerView in one of two layouts, chosen once by isVertical. Each
 * bound row opens BlogerActivity with the entry's id. In the horizontal layout, an entry with id
 * -1 is drawn as a "more" tile instead. Tapping that tile hands the rest of the list, as JSON, to
 * ListBlogerActivity. The adapter never adds the -1 entry itself, so the caller must place it in
 * the list.
 */
package com.ralledor.maxis7567.filmjazab2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralledor.maxis7567.filmjazab2.bloger.BlogerActivity;
import com.ralledor.maxis7567.filmjazab2.model.Bloger;
import com.ralledor.maxis7567.filmjazab2.more.ListBlogerActivity;
import com.ralledor.maxis7567.filmjazab2.services.Api;
import com.ralledor.maxis7567.filmjazab2.tools.Picasso;

import java.util.ArrayList;
import java.util.List;

public class BlogerAdapter extends RecyclerView.Adapter<BlogerAdapter.ViewHolder> {
    private Context context;
    private List<Bloger> list;
    /**
     * Fixed for the adapter's life: it picks the layout inflated for every row and decides whether
     * bindItem checks for id -1 at all.
     */
    private final boolean isVertical;

    public BlogerAdapter(Context context, List<Bloger> list, boolean isVertical) {
        this.context = context;
        this.list = list;
        this.isVertical = isVertical;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return isVertical ? new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_bloger_vertical, parent, false)) :
                new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_bloger, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bindItem(list.get(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private View more;

        public ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.item_youtube_image);
            more = itemView.findViewById(R.id.item_mediapost_more_view);
        }

        void bindItem(Bloger item) {
            // Only the horizontal layout treats id -1 specially; in the vertical layout such an
            // entry is bound like any other, with image and click.
            if (!isVertical) {
                if (item.getId() == -1) {
                    more.setVisibility(View.VISIBLE);
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Copies the list and drops its last element before serializing, which
                            // assumes the -1 tile is last: with 5 bloggers plus the tile, the
                            // activity receives the 5 bloggers.
                            List<Bloger> newlist = new ArrayList<>(list);
                            newlist.remove(list.size() - 1);
                            context.startActivity(new Intent(context, ListBlogerActivity.class)
                                    .putExtra("data", Api.gson.toJson(newlist)));
                        }
                    });
                    image.setImageDrawable(new ColorDrawable(Color.parseColor("#3F3F3F")));
                    // Returning here skips the image load and the BlogerActivity listener below,
                    // so the tile keeps the listener set just above.
                    return;
                } else
                    more.setVisibility(View.GONE);
            }

            Picasso.load(context, item.getImage(), image, 1080);
            // The listener is set again on every bind because a recycled holder may still carry
            // the tile's listener.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    context.startActivity(new Intent(context, BlogerActivity.class)
                            .putExtra("id", item.getId()));
                }
            });
        }
    }
}
