/*
 * Lists directors in a RecyclerView, reusing the actor row layouts. The paging constructor starts
 * empty in the vertical layout, grows through addList, and calls IPagination.loadMore when the
 * last row is bound; the list constructor shows a given list. An entry with id -1 gets its own
 * view type and is drawn as a "more" tile that opens the directors page of MainActivity. A real
 * row opens SingleActorActivity with the director's id and isDirector set to true. Its vip flag
 * comes from setVip once that has been called, and otherwise from MainActivity.profile.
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

import com.ralledor.maxis7567.filmjazab2.actors.actor.SingleActorActivity;
import com.ralledor.maxis7567.filmjazab2.main.MainActivity;
import com.ralledor.maxis7567.filmjazab2.model.Director;
import com.ralledor.maxis7567.filmjazab2.tools.Picasso;

import java.util.ArrayList;
import java.util.List;

public class DirectorAdapter extends RecyclerView.Adapter<DirectorAdapter.ViewHolder> {
    private Context context;
    private List<Director> list;
    private DirectorAdapter.IPagination iPagination;
    private boolean isVertical = false;
    /**
     * Read only when singlePost is true, which setVip sets; until then the vip flag comes from the
     * profile.
     */
    private boolean vip;
    private boolean singlePost = false;

    public DirectorAdapter(Context context, DirectorAdapter.IPagination iPagination) {
        this.context = context;
        this.list = new ArrayList<>();
        this.iPagination = iPagination;
        isVertical = true;
    }

    public DirectorAdapter(Context context, List<Director> list, boolean isVertical) {
        this.context = context;
        this.list = list;
        this.isVertical = isVertical;
    }

    public void setVip(boolean vip) {
        // Nothing here resets singlePost, so after this call the profile is no longer consulted
        // for this adapter's rows, even if the profile changes.
        this.singlePost = true;
        this.vip = vip;
    }

    public void addList(List<Director> list) {
        this.list.addAll(list);
        notifyItemRangeInserted(this.list.size() - list.size(), list.size());
    }


    @NonNull
    @Override
    public DirectorAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The vertical layout wins over the view type, so in that mode the -1 tile uses the
        // ordinary vertical row; only the horizontal mode inflates item_actor_more for it.
        if (isVertical)
            return new DirectorAdapter.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_actor_vertical, parent, false));
        else if (viewType == 2)
            return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_actor_more, parent, false));
        else
            return new DirectorAdapter.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_actor, parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        // Giving the tile type 2 keeps its holders in a separate recycle pool, so a holder showing
        // the plus icon is not handed to a real director and bindItem need not undo the tile's
        // caption and icon.
        if (list.get(position).getId() == -1)
            return 2;
        else
            return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(@NonNull DirectorAdapter.ViewHolder holder, int position) {
        holder.bindItem(list.get(position));
        if (iPagination != null && position == list.size() - 1) {
            iPagination.loadMore();
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private TextView name;

        public ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.item_actor_image);
            name = itemView.findViewById(R.id.item_actor_name);
        }

        void bindItem(Director item) {
            if (item.getId() == -1) {
                name.setText("مشاهده بیشتر");
                // This branch runs in both layouts, and its click casts context to MainActivity,
                // so a tile works only when the adapter lives in that activity.
                image.setImageDrawable(context.getDrawable(R.drawable.ic_pluse));
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((MainActivity) context).transitionTo(MainActivity.Pages.LIST_DIRECRORS);
                    }
                });
                return;
            }

            Picasso.load(context, item.getImage(), image, R.drawable.img_movienight, 360);
            name.setText(item.getName());

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, SingleActorActivity.class)
                            .putExtra("id", item.getId());
                    // When setVip was never called and no profile is loaded, no vip extra is added
                    // at all.
                    if (singlePost)
                        intent.putExtra("vip", vip);
                    else if (MainActivity.profile != null)
                        intent.putExtra("vip", MainActivity.profile.isVip());

                    intent.putExtra("isDirector", true);
                    context.startActivity(intent);
                }
            });
        }
    }

    public interface IPagination {
        void loadMore();
    }
}
