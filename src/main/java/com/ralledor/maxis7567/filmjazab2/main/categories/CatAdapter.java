/*
 * Shows a list of Taxonomy terms as RecyclerView cells, in one of two item layouts picked by a
 * flag fixed at construction. Each bind loads the term's image through the project's Picasso
 * helper and sets its name. A tap casts the context to MainActivity and asks it to move to its
 * SEARCH_CATEGORIES page with "article" and the term's term_id.
 */
package com.ralledor.maxis7567.filmjazab2.main.categories;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralledor.maxis7567.filmjazab2.R;
import com.ralledor.maxis7567.filmjazab2.main.MainActivity;
import com.ralledor.maxis7567.filmjazab2.model.Taxonomy;
import com.ralledor.maxis7567.filmjazab2.tools.Picasso;

import java.util.List;

/**
 * Categories in the categories grid or in a horizontal row; a category opens MainActivity's
 * search page scoped to it, so the context must be a MainActivity.
 */
public class CatAdapter extends RecyclerView.Adapter<CatAdapter.ViewHolder> {
    /**
     * Used both for inflating cells and as the MainActivity that receives taps, so one object has
     * to fill both roles.
     */
    private Context context;
    /**
     * The caller's list is kept by reference and read on every count and bind, so changes to it
     * must be followed by a notify call on this adapter.
     */
    private List<Taxonomy> list;
    private final boolean isVertical;

    /**
     * Defaults to the vertical grid cell.
     */
    public CatAdapter(Context context, List<Taxonomy> list) {
        this(context, list, true);
    }

    public CatAdapter(Context context, List<Taxonomy> list, boolean isVertical) {
        this.context = context;
        this.list = list;
        this.isVertical = isVertical;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Both layouts must hold item_cat_image and item_cat_name, because ViewHolder looks up
        // those ids whichever layout is inflated.
        return isVertical ? new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_category, parent, false)) :
                new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_category_horizantal, parent, false));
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
        private TextView name;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.item_cat_image);
            name = itemView.findViewById(R.id.item_cat_name);
        }

        /**
         * The click listener is set again on each bind, so a recycled cell opens the term it now
         * shows and not an earlier one.
         */
        void bindItem(Taxonomy item) {
            Picasso.load(context, item.getImage(), image, 480);
            name.setText(item.getName());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) context).transitionTo(MainActivity.Pages.SEARCH_CATEGORIES, "article", item.getTermId());
                }
            });
        }
    }
}
