/*
 * Lists highlighted comments in a RecyclerView. Passing an IPagination of the PostAdapter type
 * both switches to the vertical row layout and turns on paging: binding the last row calls
 * loadMore, and the caller answers with addList. Without it, the rows use the other layout and the
 * list stays fixed. In either mode, an entry whose post id is -1 becomes a "more" tile that opens
 * MoreCommentActivity. Other entries show the post image, author image, author name and comment
 * text, and open PostActivity for that post.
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

import com.ralledor.maxis7567.filmjazab2.model.ValuableComment;
import com.ralledor.maxis7567.filmjazab2.more.MoreCommentActivity;
import com.ralledor.maxis7567.filmjazab2.post.PostActivity;
import com.ralledor.maxis7567.filmjazab2.tools.Picasso;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.ViewHolder> {
    private Context context;
    private List<ValuableComment> list;
    /**
     * Null when built with the two-argument constructor; onCreateViewHolder and onBindViewHolder
     * both test it to pick the layout and to decide on paging.
     */
    private PostAdapter.IPagination iPagination;

    public CommentAdapter(Context context, List<ValuableComment> list) {
        this.context = context;
        this.list = list;
    }

    public CommentAdapter(Context context, List<ValuableComment> list, PostAdapter.IPagination iPagination) {
        this.context = context;
        this.list = list;
        this.iPagination = iPagination;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (iPagination != null)
            return new ViewHolder(LayoutInflater.from(context).inflate(
                    R.layout.item_valuable_comment_vertical, parent, false));
        else
            return new ViewHolder(LayoutInflater.from(context).inflate(
                    R.layout.item_valuable_comment, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bindItem(list.get(position));

        // Runs on every bind of the final position, so one page can trigger loadMore more than
        // once.
        if (iPagination != null && position == list.size() - 1) {
            iPagination.loadMore();
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void clearList() {
        // Replaces the list rather than clearing it, so a list passed to the constructor keeps its
        // contents.
        list = new ArrayList<>();
        notifyDataSetChanged();
    }

    public void addList(List<ValuableComment> list) {
        this.list.addAll(list);
        // Reports the new rows from the old end onward: 20 rows plus 10 new gives start 20 and
        // count 10.
        notifyItemRangeInserted(this.list.size() - list.size(), list.size());
    }


    class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView postImage;
        private ImageView authorImage;

        private TextView authorName;
        private TextView content;

        private View moreView;
        private View commentView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            postImage = itemView.findViewById(R.id.item_valuable_comment_post_image);
            authorImage = itemView.findViewById(R.id.item_valuable_comment_author_image);

            authorName = itemView.findViewById(R.id.item_valuable_comment_author_name);
            content = itemView.findViewById(R.id.item_valuable_comment_content);

            moreView = itemView.findViewById(R.id.item_valuable_comment_more_view);
            commentView = itemView.findViewById(R.id.item_valuable_comment_view);
        }

        void bindItem(ValuableComment item) {
            // The -1 check does not depend on the layout, so the tile can appear in both modes;
            // both branches set both views' visibility because a holder may be reused for the
            // other kind of entry.
            if (item.getPostId() == -1) {
                moreView.setVisibility(View.VISIBLE);
                commentView.setVisibility(View.GONE);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        context.startActivity(new Intent(context, MoreCommentActivity.class));
                    }
                });
            } else {
                moreView.setVisibility(View.GONE);
                commentView.setVisibility(View.VISIBLE);

                Picasso.load(context, item.getPostImage(), postImage, 480);
                // Only the author image gets a placeholder drawable passed to the Picasso helper;
                // the post image call has none.
                Picasso.load(context, item.getAuthorImage(), authorImage, R.drawable.img_user_placholder, 480);
                authorName.setText(item.getAuthor());
                content.setText(item.getComment());

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The post id comes from the item captured at bind time, so the click
                        // opens the post shown on that row.
                        Intent intent = new Intent(context, PostActivity.class);
                        intent.putExtra("id", item.getPostId());
                        context.startActivity(intent);
                    }
                });
            }
        }
    }
}
