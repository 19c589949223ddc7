/*
 * Shows actors in a RecyclerView, either vertically or as a horizontal strip, and opens the
 * actor's detail screen on tap. An actor whose id is -1 acts as a "see more" tile: it gets its own
 * view type in horizontal mode and, when tapped, asks MainActivity to switch to the actor list
 * page. With the pagination constructor the list starts empty, grows through addList, and loadMore
 * is requested whenever the last row is bound.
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
import com.ralledor.maxis7567.filmjazab2.model.Actor;
import com.ralledor.maxis7567.filmjazab2.tools.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ActorAdapter extends RecyclerView.Adapter<ActorAdapter.ViewHolder> {

    private Context context;
    private List<Actor> list;
    /**
     * When true, every row uses item_actor_vertical; otherwise rows use item_actor, or
     * item_actor_more for the id -1 tile.
     */
    private boolean isVertical = false;
    /**
     * Set only by setVip; when true, the vip flag given there goes to the detail screen instead of
     * the one from MainActivity.profile.
     */
    private boolean singlePost = false;
    private boolean vip;
    private IPagination iPagination;

    public ActorAdapter(Context context, IPagination iPagination) {
        this.context = context;
        this.list = new ArrayList<>();
        this.iPagination = iPagination;
        isVertical = true;
    }

    public ActorAdapter(Context context, List<Actor> list, boolean isVertical) {
        this.context = context;
        this.list = list;
        this.isVertical = isVertical;
    }

    public void setVip(boolean vip) {
        singlePost = true;
        this.vip = vip;
    }

    /**
     * The inserted range starts at the old size: with 10 rows and 5 added, the size becomes 15 and
     * rows 10 to 14 are announced.
     */
    public void addList(List<Actor> list) {
        this.list.addAll(list);
        notifyItemRangeInserted(this.list.size() - list.size(), list.size());
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (isVertical) {
            view = LayoutInflater.from(context).inflate(R.layout.item_actor_vertical, parent, false);
            return new ViewHolder(view);
        }
        // View type 2 comes from getItemViewType for the id -1 tile; the vertical branch above
        // ignores it, so there the tile uses the vertical layout.
        if (viewType == 2) {
            view = LayoutInflater.from(context).inflate(R.layout.item_actor_more, parent, false);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.item_actor, parent, false);
        }

        return new ViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        if (list.get(position).getId() == -1) {
            return 2;
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bindItem(list.get(position));
        // Binding the last position triggers the next page; the adapter built with a fixed list
        // has no listener, so it never pages.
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

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.item_actor_image);
            name = itemView.findViewById(R.id.item_actor_name);

        }

        void bindItem(Actor item) {

            // The tile's click casts context to MainActivity, so this adapter must be created with
            // that activity for the tap to work.
            if (item.getId() == -1) {
                name.setText("مشاهده بیشتر");
                image.setImageDrawable(context.getDrawable(R.drawable.ic_pluse));
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MainActivity) context).transitionTo(MainActivity.Pages.LIST_ACTORS);
                    }
                });
                return;
            }

            Picasso.load(context, item.getImage(), image, R.drawable.img_movienight, 360);
            name.setText(item.getName());

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(context, SingleActorActivity.class)
                            .putExtra("id", item.getId());
                    // Without setVip, the flag is added only when a profile is present; with no
                    // profile the detail screen gets no vip extra.
                    if (singlePost) {
                        intent.putExtra("vip", vip);
                    } else {
                        if (MainActivity.profile != null)
                            intent.putExtra("vip", MainActivity.profile.isVip());
                    }
                    if (item.isDirector())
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
