/*
 * Shows a list of comments as RecyclerView rows, filling each row with avatar, name, elapsed time
 * and text. A comment that has replies gets its own nested CommentAdapter over its children inside
 * the row's inner RecyclerView, so a whole reply thread is drawn recursively, one level per
 * nesting. The same Context is handed down to every nested adapter for inflating layouts and
 * loading images.
 */
package com.ralledor.maxis7567.filmjazab2.post;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralledor.maxis7567.filmjazab2.R;
import com.ralledor.maxis7567.filmjazab2.model.Comment;
import com.ralledor.maxis7567.filmjazab2.tools.Picasso;
import com.ralledor.maxis7567.filmjazab2.tools.PostTimeCal;

import java.util.Date;
import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.ViewHolder> {

    private Context context;
    /**
     * Held by reference and read on every bind and size query, so it must not be null.
     */
    private List<Comment> list;


    public CommentAdapter(Context context, List<Comment> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_comment, parent, false);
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

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView name, date, comment;
        private ImageView avatar;
        /**
         * Inner list for this comment's replies; it gets a fresh adapter and layout manager on
         * each bind that has children.
         */
        private RecyclerView recyclerView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.item_comment_name);
            avatar = itemView.findViewById(R.id.item_comment_avatar);
            date = itemView.findViewById(R.id.item_comment_date);
            comment = itemView.findViewById(R.id.item_comment_commet);
            recyclerView = itemView.findViewById(R.id.item_comment_rec);
        }

        public void bindItem(Comment item) {
            Picasso.load(context, item.getAvatar(), avatar, 360);
            name.setText(item.getName());
            Date now = new Date();
            // item.getDate() is treated as seconds: the current milliseconds are divided by 1000
            // before subtracting. With now at 5,000,000 ms and a date of 4,400, the calculator
            // gets 600 seconds, and a fixed Persian suffix is appended to its result.
            date.setText(PostTimeCal.Calculator((now.getTime() / 1000) - item.getDate()) + " پیش");
            comment.setText(item.getComment());

            if (!item.getChildren().isEmpty()) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
                recyclerView.setAdapter(new CommentAdapter(context, item.getChildren()));
            } else {
                // a recycled holder must not keep the replies of a previous comment
                recyclerView.setAdapter(null);
            }

        }


    }
}
