/*
 * Renders each category from the home response as a row holding a title, a horizontal list of its
 * posts and a more button. Each bind gives the nested list a new layout manager and PostAdapter,
 * so a recycled row shows the posts of its new position. The more button opens the posts page for
 * that category's id through the host MainActivity.
 */
package com.ralledor.maxis7567.filmjazab2.main.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralledor.maxis7567.filmjazab2.PostAdapter;
import com.ralledor.maxis7567.filmjazab2.R;
import com.ralledor.maxis7567.filmjazab2.main.MainActivity;
import com.ralledor.maxis7567.filmjazab2.model.LoopCat;
import com.ralledor.maxis7567.filmjazab2.tools.RtlLinearLayoutManager;

import java.util.List;

public class LoopCatAdapter extends RecyclerView.Adapter<LoopCatAdapter.ViewHolder> {

    private List<LoopCat> list;
    /**
     * The more button casts this to MainActivity, so it must be one. HomeFragment passes the
     * context it stored in onCreate.
     */
    private Context context;

    public LoopCatAdapter(Context context, List<LoopCat> list) {
        this.context = context;
        // The list is kept as given, not copied; getItemCount reads its current size.
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LoopCatAdapter.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_loop_cat, parent, false));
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

        private TextView title, more;
        private RecyclerView recyclerView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.item_loop_cat_title);
            more = itemView.findViewById(R.id.item_loop_cat_more);
            recyclerView = itemView.findViewById(R.id.item_loop_cat_rec);
        }

        void bindItem(LoopCat item){
            title.setText(item.getTitle());
            recyclerView.setLayoutManager(new RtlLinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
            recyclerView.setAdapter(new PostAdapter(context, item.getPosts(), false));

            // The listener is replaced on each bind so that it captures this item and its id, not
            // those of an earlier position.
            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity activity = (MainActivity) context;
                    // Opens the more-posts page with "articles" and this category's id.
                    activity.transitionTo(MainActivity.Pages.MORE_POST_TYPE , "articles",item.getId());
                }
            });
        }
    }
}
