/*
 * Shows one ImageView per image URL in a RecyclerView, loading each image through the app's
 * Picasso helper when its row is bound.
 */
package com.ralledor.maxis7567.filmjazab2.post;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralledor.maxis7567.filmjazab2.R;
import com.ralledor.maxis7567.filmjazab2.tools.Picasso;

import java.util.List;

/**
 * The post's gallery images (URLs).
 */
public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {
    private Context context;
    private List<String> list;

    public GalleryAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_gallery, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // 720 is below the resource-id threshold in Picasso.load, so it is treated as a size:
        // images wider than 720 px are scaled down to that width, and narrower ones stay as they
        // are.
        Picasso.load(context, list.get(position), holder.image, 720);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // The image is looked up once per holder and reused on each rebind.
            image = itemView.findViewById(R.id.item_gallery_image);
        }
    }
}
