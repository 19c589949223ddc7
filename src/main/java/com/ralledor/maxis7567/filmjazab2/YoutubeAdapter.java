/*
 * Binds Youtube items to rows, using the vertical layout when isVertical is set and the horizontal
 * one otherwise. Only the horizontal form checks for the more tile, the item with id -1, which
 * shows the more view over a flat grey image and opens ListYoutubeActivity. Every other item loads
 * its image and opens its video URL with ACTION_VIEW.
 */
package com.ralledor.maxis7567.filmjazab2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralledor.maxis7567.filmjazab2.model.Youtube;
import com.ralledor.maxis7567.filmjazab2.more.ListYoutubeActivity;
import com.ralledor.maxis7567.filmjazab2.tools.Picasso;

import java.util.List;

/**
 * YouTube videos in a row or a list. In the horizontal row an item with id -1 is the "more" tile
 * that opens the full list; a video opens its link.
 */
public class YoutubeAdapter extends RecyclerView.Adapter<YoutubeAdapter.ViewHolder> {
    private Context context;
    private List<Youtube> list;
    /**
     * Fixed for the adapter's lifetime; both the layout choice and the more-tile handling follow
     * it.
     */
    private final boolean isVertical;

    public YoutubeAdapter(Context context, List<Youtube> list, boolean isVertical) {
        this.context = context;
        this.list = list;
        this.isVertical = isVertical;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return isVertical ? new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_youtube_vertical, parent, false)) :
                new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_youtube, parent, false));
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
            // This view is only used in the horizontal form, so only item_youtube needs it.
            more = itemView.findViewById(R.id.item_mediapost_more_view);
        }

        void bindItem(Youtube item) {
            // Vertical lists skip the more check, so an item with id -1 there is bound like any
            // other video.
            if (!isVertical) {
                if (item.getId() == -1) {
                    more.setVisibility(View.VISIBLE);
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            context.startActivity(new Intent(context, ListYoutubeActivity.class));
                        }
                    });
                    // A solid colour replaces any image that a reused holder may still be showing.
                    image.setImageDrawable(new ColorDrawable(Color.parseColor("#3F3F3F")));
                    return;
                } else
                    more.setVisibility(View.GONE);
            }

            Picasso.load(context, item.getImage(), image, 1080);
            // Each bind sets a new listener, replacing any left from the holder's previous item.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(item.getVideo()));
                    // startActivity throws ActivityNotFoundException when no installed app can
                    // handle the video URL.
                    context.startActivity(intent);
                }
            });
        }
    }
}
