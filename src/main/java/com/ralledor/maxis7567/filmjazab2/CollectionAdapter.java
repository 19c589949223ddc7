/*
 * Feeds collection cards to a RecyclerView in two modes. The paging constructor starts empty in
 * the vertical layout, and the caller fills it through addList. Binding the last row calls
 * IPagination.loadMore so the caller can fetch and add the next page. The list constructor takes a
 * ready list and, in the horizontal layout, appends an id -1 entry that bindItem draws as a "more"
 * tile leading to the collections page of MainActivity. Tapping a real card opens MoreActivity
 * with the collection's name and id and the subject "collection".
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

import com.ralledor.maxis7567.filmjazab2.main.MainActivity;
import com.ralledor.maxis7567.filmjazab2.model.Collection;
import com.ralledor.maxis7567.filmjazab2.more.MoreActivity;
import com.ralledor.maxis7567.filmjazab2.tools.Picasso;

import java.util.ArrayList;
import java.util.List;

public class CollectionAdapter extends RecyclerView.Adapter<CollectionAdapter.ViewHolder> {

    private Context context;
    private List<Collection> list;
    private boolean isVertical = false;
    private IPagination iPagination;

    public CollectionAdapter(Context context, IPagination iPagination) {
        this.context = context;
        this.list = new ArrayList<>();
        this.iPagination = iPagination;
        isVertical = true;
    }

    public CollectionAdapter(Context context, List<Collection> list, boolean isVertical) {
        this.context = context;
        this.list = list;
        this.isVertical = isVertical;

        // The entry is added to the list object the caller passed in, so the caller's list also
        // grows by one and must be mutable.
        if (!isVertical) {
            Collection collection = new Collection();
            collection.setId(-1);
            list.add(collection);
        }
    }

    public void clearList() {
        // A fresh list is assigned rather than clearing the old one, so the list object held
        // before is left unchanged.
        list = new ArrayList<>();
        notifyDataSetChanged();
    }

    public void addList(List<Collection> list) {
        this.list.addAll(list);
        // The inserted range starts at the old size: with 10 rows and 5 added, the size becomes 15
        // and rows 10 to 14 are reported.
        notifyItemRangeInserted(this.list.size() - list.size(), list.size());
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return isVertical ?
                new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_collection_vertical, parent, false)) :
                new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_collection, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bindItem(list.get(position));
        // Fires each time the last row is bound, rebinds of the same row included, so the callback
        // sees repeated calls for one page unless it guards against them.
        if (iPagination != null && position == list.size() - 1) {
            iPagination.loadMore();
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView image1;

        private TextView name;
        private TextView count;

        private View collectionView;
        private View moreView;

        public ViewHolder(View itemView) {
            super(itemView);
            image1 = itemView.findViewById(R.id.item_collection_image1);
            name = itemView.findViewById(R.id.item_collection_name);
            count = itemView.findViewById(R.id.item_collection_count);

            collectionView = itemView.findViewById(R.id.item_collection_view);
            moreView = itemView.findViewById(R.id.item_collection_more_view);
        }

        void bindItem(Collection item) {

            if (!isVertical) {
                // The click handler casts context to MainActivity, so the horizontal mode works
                // only when the adapter was built with that activity.
                if (item.getId() == -1) {
                    moreView.setVisibility(View.VISIBLE);
                    collectionView.setVisibility(View.GONE);
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ((MainActivity) context).transitionTo(MainActivity.Pages.LIST_COLLECTIONS);
                        }
                    });

                    return;
                } else {
                    // A recycled tile holder can come back for a real card, so both views'
                    // visibility is reset here.
                    moreView.setVisibility(View.GONE);
                    collectionView.setVisibility(View.VISIBLE);
                }
            }

            Picasso.load(context, item.getImage(), image1, 1080);

            name.setText(item.getName());
            count.setText("تعداد: " + item.getCount());

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    context.startActivity(new Intent(context, MoreActivity.class)
                            .putExtra("title", item.getName())
                            .putExtra("subject", "collection")
                            .putExtra("id", item.getId())
                    );
                }
            });
        }
    }

    public interface IPagination {
        void loadMore();
    }
}
