/*
 * Shows themes from a Gson JsonArray as image cards with a title, each opening MoreActivity with
 * the theme's title, its id and the subject "theme". With isMore, the constructor appends an empty
 * object, which bindItem detects by its missing "id" and draws as a tinted tile leading to
 * ListMazmoonActivity. The array is read by position only, with no paging or later changes.
 */
package com.ralledor.maxis7567.filmjazab2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.makeramen.roundedimageview.RoundedImageView;
import com.ralledor.maxis7567.filmjazab2.more.ListMazmoonActivity;
import com.ralledor.maxis7567.filmjazab2.more.MoreActivity;
import com.ralledor.maxis7567.filmjazab2.tools.Picasso;

public class MazmoonAdapter extends RecyclerView.Adapter<MazmoonAdapter.ViewHolder> {
    private JsonArray list;
    private Context context;

    public MazmoonAdapter(Context context, JsonArray list, boolean isMore) {
        // With isMore, an empty object is appended to the adapter's own copy, so the caller's array stays as it is.
        if (isMore) {
            list = list.deepCopy();
            list.add(new JsonObject());
        }
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_mazmoon, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Each element must be a JSON object; getAsJsonObject throws for any other kind of
        // element.
        holder.bindItem(list.get(position).getAsJsonObject());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private RoundedImageView imageView;
        private TextView title;
        private View more;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // The height is set once per holder, not on each bind: on a 1080-pixel-wide screen,
            // 1080 × 0.42 = 453.6, which the cast truncates to 453.
            imageView = itemView.findViewById(R.id.item_mazmoon_image);

            // Image height is 42% of the screen width.
            imageView.getLayoutParams().height = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.42);

            title = itemView.findViewById(R.id.item_mazmoon_title);

            more = itemView.findViewById(R.id.item_mediapost_more_view);
        }

        void bindItem(JsonObject item) {
            // JsonObject.get returns null for a missing member, so the appended empty object, or
            // any entry without "id", takes the tile branch.
            if (item.get("id") == null) {
                more.setVisibility(View.VISIBLE);
                // The title is blanked because a recycled holder may still show a real theme's
                // title.
                title.setText("");

                imageView.setColorFilter(Color.parseColor("#3F3F3F"));

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        context.startActivity(new Intent(context, ListMazmoonActivity.class));
                    }
                });

                return;
            } else {
                more.setVisibility(View.GONE);
                // a recycled "more" holder still carries its dark tint
                imageView.clearColorFilter();
            }

            // Real entries need "image" and "title" members; if one is missing, get returns null
            // and the getAsString call throws.
            Picasso.load(context, item.get("image").getAsString(), imageView, 720);
            title.setText(item.get("title").getAsString());

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                       // The title and id are read from the JSON again when the card is tapped,
                       // not when it is bound.
                       context.startActivity(new Intent(context, MoreActivity.class)
                            .putExtra("title", item.get("title").getAsString())
                            .putExtra("subject", "theme")
                            .putExtra("id", item.get("id").getAsInt())
                    );
                }
            });
        }
    }
}
