/*
 * Binds a list of Post items into item_shows rows for the weekly schedule, one ViewHolder per row.
 * Each bind sets the poster, title, year and a season/episode label. A tap opens PostActivity for
 * that post's id.
 */
package com.ralledor.maxis7567.filmjazab2.series_weekly_schedule;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralledor.maxis7567.filmjazab2.R;
import com.ralledor.maxis7567.filmjazab2.main.MainActivity;
import com.ralledor.maxis7567.filmjazab2.model.Post;
import com.ralledor.maxis7567.filmjazab2.post.PostActivity;
import com.ralledor.maxis7567.filmjazab2.tools.Picasso;

import java.util.List;

public class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {

    private Context context;
    private List<Post> posts;

    public Adapter(Context context, List<Post> posts) {
        this.context = context;
        this.posts = posts;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_shows, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The constructor keeps the caller's list itself, so later changes to it appear only once
        // the adapter is notified.
        holder.bindItem(posts.get(position));
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private TextView title, extra, year;

        public ViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.item_show_image);
            title = itemView.findViewById(R.id.item_show_title);
            extra = itemView.findViewById(R.id.item_show_extra);
            year = itemView.findViewById(R.id.item_show_release);
        }

        void bindItem(Post item) {
            Picasso.load(context, item.getImage(), imageView, 480);
            title.setText(item.getTitle());
            year.setText(item.getYear());
            // Season 0 marks an item without a season. INVISIBLE hides the label but keeps its
            // space so rows stay aligned.
            if (item.getSeason() == 0)
                extra.setVisibility(View.INVISIBLE);
            else {
                // Builds a Persian "season N episode M" label; for example, season 2 and episode 5
                // give "فصل 2 قسمت 5".
                extra.setText("فصل " + item.getSeason() + " قسمت " + item.getEpisode());
                extra.setVisibility(View.VISIBLE);
            }
            // The listener is replaced on every bind, so a recycled row opens the post it
            // currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, PostActivity.class);
                    intent.putExtra("id", item.getId());
                    // The vip flag is sent only when a profile is loaded; otherwise PostActivity
                    // receives no such extra.
                    if (MainActivity.profile != null)
                        intent.putExtra("vip", MainActivity.profile.isVip());
                    context.startActivity(intent);
                }
            });
        }
    }
}
