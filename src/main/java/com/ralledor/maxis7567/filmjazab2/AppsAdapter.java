/*
 * Shows apps as image tiles in a RecyclerView, vertically or in a horizontal strip, and opens an
 * app's download link on tap. In horizontal mode an item with id -1 is drawn as a grey "more"
 * tile, which opens ListAppsActivity with the rest of the list sent as JSON.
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

import com.ralledor.maxis7567.filmjazab2.model.Apps;
import com.ralledor.maxis7567.filmjazab2.more.ListAppsActivity;
import com.ralledor.maxis7567.filmjazab2.services.Api;
import com.ralledor.maxis7567.filmjazab2.tools.Picasso;

import java.util.ArrayList;
import java.util.List;

public class AppsAdapter extends RecyclerView.Adapter<AppsAdapter.ViewHolder> {

    private Context context;
    private List<Apps> list;
    private final boolean isVertical;

    public AppsAdapter(Context context, List<Apps> list, boolean isVertical) {
        this.context = context;
        this.list = list;
        this.isVertical = isVertical;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (isVertical)
            view = LayoutInflater.from(context).inflate(R.layout.item_apps_vertical, parent, false);
        else
            view = LayoutInflater.from(context).inflate(R.layout.item_apps, parent, false);

        return new ViewHolder(view);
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

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.item_youtube_image);
            more = itemView.findViewById(R.id.item_mediapost_more_view);

        }

        void bindItem(Apps item) {

            // Only the horizontal layout treats id -1 specially; in vertical mode such an item is
            // loaded and linked like any other.
            if (!isVertical) {
                if (item.getId() == -1) {
                    more.setVisibility(View.VISIBLE);
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The copy drops the final element, on the assumption that the tile is
                            // last: a strip of 6 apps plus the tile sends those 6 apps. The
                            // adapter's own list is left untouched.
                            List<Apps> tempList = new ArrayList<>(list);
                            tempList.remove(list.size() - 1);

                            context.startActivity(new Intent(context, ListAppsActivity.class).putExtra("data", Api.gson.toJson(tempList)));

                        }
                    });
                    // The tile has no image, so a flat grey fill replaces whatever a recycled view
                    // showed last.
                    image.setImageDrawable(new ColorDrawable(Color.parseColor("#3F3F3F")));
                    return;
                } else {
                    // Views are recycled, so a view that last showed the tile would otherwise keep
                    // the overlay on top of a real app.
                    more.setVisibility(View.GONE);
                }
            }

            Picasso.load(context, item.getImage(), image, 1080);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The download link goes to an ACTION_VIEW intent, so the system picks the app
                    // that opens it.
                    intent.setData(Uri.parse(item.getDownloadLink()));
                    context.startActivity(intent);

                }
            });

        }

    }

}
