/*
 * Binds Trailer items to RecyclerView rows. It uses the vertical row layout when a pagination
 * callback is given and the horizontal one otherwise. In the paged form, binding the last row
 * calls loadMore, and the caller appends each page through addList, which notifies only the
 * inserted range. Tapping a trailer puts a one-entry media list into the shared
 * VideoMediaDataHolder field before starting PlayerActivity, and the intent carries only the title
 * and quality.
 */
package com.ralledor.maxis7567.filmjazab2;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralledor.maxis7567.filmjazab2.model.MediaFiles;
import com.ralledor.maxis7567.filmjazab2.model.Trailer;
import com.ralledor.maxis7567.filmjazab2.more.MoreTralerActivity;
import com.ralledor.maxis7567.filmjazab2.player.PlayerActivity;
import com.ralledor.maxis7567.filmjazab2.tools.Picasso;
import com.ralledor.maxis7567.filmjazab2.tools.VideoMediaDataHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Trailers in a horizontal row (ending with a "more" tile of type "more") or, with a pager, in
 * the paged vertical list; a trailer plays its video in PlayerActivity.
 */
public class TrailerAdapter extends RecyclerView.Adapter<TrailerAdapter.ViewHolder> {
    private Context context;
    private List<Trailer> list;
    /**
     * Non-null only in the paged form. It also decides which layout onCreateViewHolder inflates.
     */
    private PostAdapter.IPagination iPagination;

    public TrailerAdapter(Context context, List<Trailer> list) {
        this.context = context;
        // The list is kept by reference, so addList on this form adds to the caller's own list.
        this.list = list;
    }

    /**
     * Paged form: starts empty and asks for the next page when the last row is bound.
     */
    public TrailerAdapter(Context context, PostAdapter.IPagination iPagination) {
        this.context = context;
        this.list = new ArrayList<>();
        this.iPagination = iPagination;
    }

    public void clearList() {
        // The list is replaced rather than cleared, so a list passed to the first constructor is
        // left untouched.
        list = new ArrayList<>();
        notifyDataSetChanged();
    }

    public void addList(List<Trailer> list) {
        this.list.addAll(list);
        // The start index is the old size. For example, 10 rows plus a page of 5 notifies 5 rows
        // starting at position 10.
        notifyItemRangeInserted(this.list.size() - list.size(), list.size());
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // One layout serves the whole adapter; viewType is not consulted.
        if (iPagination != null)
            return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_trailer_vertical, parent, false));
        else
            return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_trailer, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bindItem(list.get(position));

        // This fires every time the last row is bound, including rebinding after scrolling back,
        // so loadMore can be called again before the next page arrives.
        if (iPagination != null && position == list.size() - 1)
            iPagination.loadMore();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private TextView title;
        private TextView content;
        private View trailerView;
        private View moreView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // Both layouts must contain all five ids; the holder looks them up only once.
            image = itemView.findViewById(R.id.item_trailer_image);
            title = itemView.findViewById(R.id.item_trailer_title);
            content = itemView.findViewById(R.id.item_trailer_content);
            trailerView = itemView.findViewById(R.id.item_trailer_view);
            moreView = itemView.findViewById(R.id.item_trailer_more_view);
        }

        void bindItem(Trailer item) {
            // The early return stops the trailer code below from replacing the more tile's click
            // listener and visibility.
            if ("more".equals(item.getType())) {
                moreView.setVisibility(View.VISIBLE);
                trailerView.setVisibility(View.GONE);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.startActivity(new Intent(context, MoreTralerActivity.class));
                    }
                });
                return;
            }
            // Visibility is set in both directions because one holder can be reused for a more
            // tile and then for a trailer.
            moreView.setVisibility(View.GONE);
            trailerView.setVisibility(View.VISIBLE);

            Picasso.load(context, item.getImage(), image, 720);
            title.setText(item.getTitle());
            content.setText(item.getContent());

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, PlayerActivity.class);
                    ArrayList<MediaFiles> mediaFiles = new ArrayList<>();
                    // The one video link fills every quality slot, as the slider's preview does.
                    mediaFiles.add(new MediaFiles(item.getTitle(), item.getVideo(), item.getVideo(),
                            item.getVideo(), item.getVideo(), item.getVideo(), item.getVideo()));
                    // Set right before startActivity, so it holds this trailer's list when the
                    // player starts.
                    VideoMediaDataHolder.videoMediaList = mediaFiles;
                    intent.putExtra("video_title", item.getTitle());
                    intent.putExtra("selected_quality", PlayerActivity.VideoQuality.Q720);
                    context.startActivity(intent);
                }
            });
        }
    }
}
