/*
 * Turns a list of Post objects into RecyclerView rows, choosing the row layout from the vertical
 * flag, the adapter-wide Type and each post's own type string, where "title" makes a header row
 * and "more" makes a link row. The pagination constructor starts with an empty list that grows
 * through addList, and asks IPagination for more whenever the last row is bound. A tap on a post
 * opens PostActivity with its id and a vip flag taken from setVip or from MainActivity.profile,
 * and a long press shows DialogPostDetail. A tap on a "more" row opens MoreActivity, with a filter
 * taken from setMoreType. In watch-list mode, rows whose layout has a delete view send a request
 * and drop the row once the reply arrives.
 */
package com.ralledor.maxis7567.filmjazab2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.ralledor.maxis7567.filmjazab2.dialogs.DialogPostDetail;
import com.ralledor.maxis7567.filmjazab2.main.DynamicUiFragment;
import com.ralledor.maxis7567.filmjazab2.main.MainActivity;
import com.ralledor.maxis7567.filmjazab2.model.Post;
import com.ralledor.maxis7567.filmjazab2.more.MoreActivity;
import com.ralledor.maxis7567.filmjazab2.post.PostActivity;
import com.ralledor.maxis7567.filmjazab2.services.Api;
import com.ralledor.maxis7567.filmjazab2.services.volley.LocalError;
import com.ralledor.maxis7567.filmjazab2.services.volley.RespondError;
import com.ralledor.maxis7567.filmjazab2.services.volley.Response;
import com.ralledor.maxis7567.filmjazab2.services.volley.ResponseError;
import com.ralledor.maxis7567.filmjazab2.tools.Picasso;
import com.melsavo.ktoastlib.KToast;

import java.util.ArrayList;
import java.util.List;

public class PostAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Only onCreateViewHolder reads this: when true, every row is inflated from the vertical
     * layout whatever its view type.
     */
    private boolean isVertical = false;
    private List<Post> list;
    private IPagination iPagination;
    /**
     * Set only by the pagination constructor; with the other constructors it keeps the int default
     * 0, which onBindViewHolder treats as not landscape.
     */
    int orientation;
    private Type type;
    private boolean watchList = false;
    /**
     * Set only by setVip; when true, taps send the vip field instead of reading
     * MainActivity.profile.
     */
    private boolean singlePost = false;
    private boolean vip;
    /**
     * Null unless setMoreType is called, in which case "more" rows send no filter extra.
     */
    private DynamicUiFragment.DynamicPage moreType;

    /**
     * Picks the horizontal row layout and the holder class; onCreateViewHolder and
     * onBindViewHolder must map each value to the same holder, or the cast in binding fails.
     */
    public enum Type {
        TALL,
        GALLERY,
        NORMAL,
        SPECIAL_GALLERY,
        SERIES
    }

    /**
     * Call this before the RecyclerView creates holders: onBindViewHolder casts each holder by the
     * current type, so holders made under an older type would no longer match.
     */
    public void setType(Type type) {
        this.type = type;
    }


    /**
     * Pagination mode: the adapter owns a fresh empty list, filled through addList, and reads the
     * device orientation once here for the first-row focus rule.
     */
    public PostAdapter(Context context, IPagination iPagination) {
        this.context = context;
        this.type = Type.NORMAL;
        orientation = context.getResources().getConfiguration().orientation;
        list = new ArrayList<>();
        this.iPagination = iPagination;
        isVertical = true;
    }

    /**
     * Horizontal rows from a caller's list; the list is held by reference, so later changes by
     * either side are seen by both.
     */
    public PostAdapter(Context context, List<Post> list, Type type) {
        this.context = context;
        this.list = list;
        this.type = type;
        isVertical = false;
    }

    public PostAdapter(Context context, List<Post> list, boolean isVertical) {
        this.context = context;
        this.list = list;
        this.type = Type.NORMAL;
        this.isVertical = isVertical;
    }

    /**
     * With watchList true, rows whose layout has a delete view show it and can remove their post
     * from this shared list.
     */
    public PostAdapter(Context context, List<Post> list, boolean isVertical,boolean watchList) {
        this.context = context;
        this.list = list;
        this.type = Type.NORMAL;
        this.isVertical = isVertical;
        this.watchList = watchList;
    }
    /**
     * Besides storing the flag, this switches every tap to use it in place of the logged-in
     * profile's value, even when vip is false.
     */
    public void setVip(boolean vip){
        this.singlePost = true;
        this.vip = vip;
    }
    public void setMoreType(DynamicUiFragment.DynamicPage moreType) {
        this.moreType = moreType;
    }

    public void setVertical(boolean vertical) {
        isVertical = vertical;
    }

    /**
     * Appends to the same list object, so a list passed to a constructor grows as well.
     */
    public void addList(List<Post> list) {
        this.list.addAll(list);
        // The first new row sits at the old size; for example 10 rows plus 5 new gives size 15, so
        // rows 10 to 14 are reported as inserted.
        notifyItemRangeInserted(this.list.size() - list.size(), list.size());
    }


    /**
     * The list is replaced rather than emptied, so a list handed in by a caller keeps its items;
     * from now on the adapter holds its own empty list.
     */
    public void clearList(){
        list = new ArrayList<>();
        notifyDataSetChanged();
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // In vertical mode the view type is ignored and every row gets a ViewHolder.
        if (isVertical) {
            return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_post_vertical, parent, false));
        } else {
            // View type 2 comes from getItemViewType for posts whose type is "title"; in
            // horizontal mode they get the header layout whatever the adapter Type.
            if (viewType == 2) {
                return new ViewHolderTitle(LayoutInflater.from(context).inflate(R.layout.item_post_horizantal_title, parent, false));
            } else {
                switch (type) {
                    case TALL:
                        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_post_horizantal_tall, parent, false));

                    case GALLERY:
                        return new ViewHolderGallery(LayoutInflater.from(context).inflate(R.layout.item_post_horizantal_gallery, parent, false));

                    case SPECIAL_GALLERY:
                        return new ViewHolderSpecialGallery(LayoutInflater.from(context).inflate(R.layout.item_post_horizantal_special_gallery, parent, false));
                    case SERIES:
                        return new ViewHolderSeries(LayoutInflater.from(context).inflate(R.layout.item_post_horizantal_series, parent, false));


                    case NORMAL:
                    default:
                        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_post_horizantal, parent, false));
                }
            }
        }
    }

    /**
     * Returns 2 for header rows and 0 for all others; any exception, such as a null type string,
     * is swallowed and the row is treated as an ordinary post.
     */
    @Override
    public int getItemViewType(int position) {
        try {
            if (list.get(position).getType().equals("title"))
                return 2;

        } catch (Exception e) {


        }
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The first row gets focus in portrait and for adapters whose orientation was never set.
        if (orientation != Configuration.ORIENTATION_LANDSCAPE && position == 0)
            holder.itemView.requestFocus();

        // Fires each time the last row is bound, including when it is bound again after scrolling
        // back, so loadMore can be called more than once for the same end of the list.
        if (iPagination != null && position == list.size() - 1)
            iPagination.loadMore();


        // Header rows take priority over the adapter Type, matching the choice made in
        // onCreateViewHolder.
        if (getItemViewType(position) == 2)
            ((ViewHolderTitle) holder).bindItem(list.get(position));
        else {
            // TALL and NORMAL both bind through ViewHolder; the other types need the holder class
            // created for them.
            switch (type) {
                case TALL:
                    ((ViewHolder) holder).bindItem(list.get(position));
                    break;

                case GALLERY:
                    ((ViewHolderGallery) holder).bindItem(list.get(position));
                    break;

                case SERIES:
                    ((ViewHolderSeries) holder).bindItem(list.get(position));
                    break;

                case SPECIAL_GALLERY:
                    ((ViewHolderSpecialGallery) holder).bindItem(list.get(position));
                    break;

                case NORMAL:
                default:
                    ((ViewHolder) holder).bindItem(list.get(position));
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Shared by the TALL, NORMAL and vertical layouts; views missing from a given layout are null
     * after findViewById, which is why moreView and delete are checked before use.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private TextView title;
        private TextView episode;
        private ImageView delete;
        private View moreView;
        private View postView;
        private TextView price;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.item_mediapost_image);
            title = itemView.findViewById(R.id.item_mediapost_series_title);
            episode = itemView.findViewById(R.id.item_mediapost_episod);
            delete = itemView.findViewById(R.id.item_mediapost_delete);
            moreView = itemView.findViewById(R.id.item_mediapost_more_view);
            postView = itemView.findViewById(R.id.item_mediapost_post_view);
            price = itemView.findViewById(R.id.item_mediapost_price);

        }

        /**
         * Holders are recycled, so every branch resets visibility and both listeners; otherwise a
         * row could keep the state of the post it showed before.
         */
        void bindItem(Post item) {
            // Only layouts that contain a more view can show "more" rows; without it a "more" post
            // is bound like an ordinary post.
            if (moreView != null) {
                if (item.getType().equals("more")) {
                    moreView.setVisibility(View.VISIBLE);
                    postView.setVisibility(View.GONE);
                    title.setText("");
                    episode.setText("");
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                             Intent intent = new Intent(context, MoreActivity.class)
                                    .putExtra("title", item.getTitle())
                                    .putExtra("subject", item.getDesc())
                                    .putExtra("id", item.getId());

                             // Only the MOVIES and SERIES pages map to a filter extra; any other
                             // page sends none.
                             if (moreType != null){
                                 if (moreType == DynamicUiFragment.DynamicPage.MOVIES)
                                     intent.putExtra("filter","movies");

                                 if (moreType == DynamicUiFragment.DynamicPage.SERIES)
                                     intent.putExtra("filter","series");
                             }

                            context.startActivity(intent);
                        }
                    });
                    // Returning false leaves the long press unhandled, and it replaces any
                    // detail-dialog listener left from an earlier bind of this recycled holder.
                    itemView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            return false;
                        }
                    });
                    // The early return skips the image, price and delete setup, since the post
                    // view is hidden.
                    return;
                } else {
                    // Restores the post view in case this recycled holder last showed a "more"
                    // row.
                    moreView.setVisibility(View.GONE);
                    postView.setVisibility(View.VISIBLE);

                }
            }

            Picasso.load(context, item.getImage(), image, 480);
            title.setText(item.getTitle());
            // A season of 0 hides the label but keeps its space (INVISIBLE, not GONE); otherwise
            // the label puts the season number and then the episode number into the fixed text, so
            // season 2 episode 5 shows 2 and 5.
            if (item.getSeason() == 0)
                episode.setVisibility(View.INVISIBLE);
            else {
                episode.setText("فصل " + item.getSeason() + " قسمت " + item.getEpisode());
                episode.setVisibility(View.VISIBLE);
            }

            // Both conditions are needed: watch-list mode is set per adapter, but only some
            // layouts contain a delete view.
            if (watchList && delete != null) {
                delete.setVisibility(View.VISIBLE);
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The request body carries the post id and an "add" value of 0.
                        JsonObject jsonObject = new JsonObject();
                        jsonObject.addProperty("post",item.getId());
                        jsonObject.addProperty("add",0);

                        Api.addToWatchList(context, new Response<JsonObject>() {
                            @Override
                            public void respond(JsonObject response) {
                                // The position is looked up when the response arrives, because
                                // earlier removals may have shifted the rows; a post already
                                // removed (a second tap) is not found and nothing more is done.
                                int position = list.indexOf(item);
                                if (position < 0) return;
                                list.remove(position);
                                PostAdapter.this.notifyItemRemoved(position);

                                // The toasts cast the context to Activity, so in watch-list mode
                                // the adapter must be built with an Activity context or the cast
                                // throws.
                                KToast.successToast((Activity) context,"از لیست پخش حذف شد", Gravity.BOTTOM,1000, 278);

                            }
                        }, new ResponseError<JsonObject>() {
                            // On a failure the row stays and the user is told.
                            @Override
                            public void error(RespondError<JsonObject> error) {
                                KToast.errorToast((Activity) context, "از لیست پخش حذف نشد", Gravity.BOTTOM, 1000, 278);
                            }
                        }, new LocalError() {
                            @Override
                            public void error(String error) {
                                KToast.errorToast((Activity) context, "از لیست پخش حذف نشد", Gravity.BOTTOM, 1000, 278);
                            }
                        }, jsonObject);

                    }
                });
            } else if (delete != null){
                // Hides a delete button that a recycled holder may have shown while bound in a
                // watch-list adapter.
                delete.setVisibility(View.GONE);
            }

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    DialogPostDetail dialog = new DialogPostDetail(context, item);
                    dialog.show();
                    return true;
                }
            });

            // The vip extra comes from setVip when it was called, else from the profile if one is
            // loaded; with neither, no vip extra is sent.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, PostActivity.class);
                    intent.putExtra("id", item.getId());
                    if (singlePost)
                        intent.putExtra("vip",vip);
                    else if (MainActivity.profile != null)
                        intent.putExtra("vip", MainActivity.profile.isVip());
                    context.startActivity(intent);

                }
            });

            // A price shows only when a profile is loaded and the post's price string is not
            // empty; it is followed by a fixed currency word.
            if (MainActivity.profile != null) {
                if (!item.getPrice().isEmpty()) {
                    price.setText(item.getPrice() + " تومان");
                    price
                            .setVisibility(View.VISIBLE);
                } else
                    price.setVisibility(View.GONE);
            } else
                price.setVisibility(View.GONE);
        }
    }

    /**
     * Gallery rows bind like ViewHolder but use the horizontal image, send no filter-free delete
     * and have no watch-list button.
     */
    class ViewHolderGallery extends RecyclerView.ViewHolder {
         private ImageView image;
        private TextView title;
        private TextView episode;
        private View moreView;
        private View postView;
        private TextView price;

        public ViewHolderGallery(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.item_mediapost_image);
            title = itemView.findViewById(R.id.item_mediapost_title);
            episode = itemView.findViewById(R.id.item_mediapost_episod);
            moreView = itemView.findViewById(R.id.item_mediapost_more_view);
            postView = itemView.findViewById(R.id.item_mediapost_post_view);
            price = itemView.findViewById(R.id.item_mediapost_price);
        }

        void bindItem(Post item) {

            if (moreView != null) {
                if (item.getType().equals("more")) {
                    moreView.setVisibility(View.VISIBLE);
                    postView.setVisibility(View.GONE);
                    title.setText("");
                    episode.setText("");
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, MoreActivity.class)
                                    .putExtra("title", item.getTitle())
                                    .putExtra("subject", item.getDesc())
                                    .putExtra("id", item.getId());

                            if (moreType != null){
                                if (moreType == DynamicUiFragment.DynamicPage.MOVIES)
                                    intent.putExtra("filter","movies");

                                if (moreType == DynamicUiFragment.DynamicPage.SERIES)
                                    intent.putExtra("filter","series");
                            }
                            context.startActivity(intent);
                        }
                    });
                    itemView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            return false;
                        }
                    });
                    return;
                } else {
                    moreView.setVisibility(View.GONE);
                    postView.setVisibility(View.VISIBLE);

                }
            }


            // Uses the horizontal image with 1080 as the last argument, where ViewHolder passes
            // the regular image and 480.
            Picasso.load(context, item.getImageHorizontal(), image, 1080);
            title.setText(item.getTitle());
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    DialogPostDetail dialog = new DialogPostDetail(context, item);
                    dialog.show();
                    return true;
                }
            });

            if (item.getSeason() == 0)
                episode.setVisibility(View.INVISIBLE);
            else {
                episode.setText("فصل " + item.getSeason() + " قسمت " + item.getEpisode());
                episode.setVisibility(View.VISIBLE);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, PostActivity.class);
                    intent.putExtra("id", item.getId());
                    if (singlePost)
                        intent.putExtra("vip",vip);
                    else if (MainActivity.profile != null)
                        intent.putExtra("vip", MainActivity.profile.isVip());

                    context.startActivity(intent);
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    DialogPostDetail dialog = new DialogPostDetail(context, item);
                    dialog.show();
                    return true;
                }
            });


            if (MainActivity.profile != null) {
                if (!item.getPrice().isEmpty()) {
                    price.setText(item.getPrice() + " تومان");
                    price.setVisibility(View.VISIBLE);
                } else
                    price.setVisibility(View.GONE);
            } else
                price.setVisibility(View.GONE);
        }
    }

    /**
     * Shows only the horizontal image and the price, with no title, episode or "more" handling, so
     * every post here is bound as a normal post.
     */
    class ViewHolderSpecialGallery extends RecyclerView.ViewHolder {
        private ImageView image;
        private TextView price;

        public ViewHolderSpecialGallery(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.item_mediapost_image);
            price = itemView.findViewById(R.id.item_mediapost_price);
        }

        void bindItem(Post item) {
            Picasso.load(context, item.getImageHorizontal(), image, 1080);


            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    DialogPostDetail dialog = new DialogPostDetail(context, item);
                    dialog.show();
                    return true;
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, PostActivity.class);
                    intent.putExtra("id", item.getId());
                    if (singlePost)
                        intent.putExtra("vip",vip);
                    else if (MainActivity.profile != null)
                        intent.putExtra("vip", MainActivity.profile.isVip());
                    context.startActivity(intent);

                }
            });

            if (MainActivity.profile != null) {
                if (!item.getPrice().isEmpty()) {
                    price.setText(item.getPrice() + " تومان");
                    price.setVisibility(View.VISIBLE);
                } else
                    price.setVisibility(View.GONE);
            } else
                price.setVisibility(View.GONE);


        }
    }

    /**
     * Series rows show an update line in place of the episode label and have no price view.
     */
    class ViewHolderSeries extends RecyclerView.ViewHolder {
        private ImageView image;
        private TextView title;
        private TextView updateContent;
        private TextView price;

        private View moreView;
        private View postView;

        public ViewHolderSeries(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.item_mediapost_series_image);
            title = itemView.findViewById(R.id.item_mediapost_series_title);
            updateContent = itemView.findViewById(R.id.item_mediapost_series_content);
            moreView = itemView.findViewById(R.id.item_mediapost_more_view);
            postView = itemView.findViewById(R.id.item_mediapost_post_view);
        }

        /**
         * Unlike the other holders, moreView is used without a null check, so the series layout
         * must contain both the more view and the post view.
         */
        void bindItem(Post item) {

            if (item.getType().equals("more")) {
                moreView.setVisibility(View.VISIBLE);
                postView.setVisibility(View.GONE);
                title.setText("");
                updateContent.setText("");
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, MoreActivity.class)
                                .putExtra("title", item.getTitle())
                                .putExtra("subject", item.getDesc())
                                .putExtra("id", item.getId());

                        if (moreType != null){
                            if (moreType == DynamicUiFragment.DynamicPage.MOVIES)
                                intent.putExtra("filter","movies");

                            if (moreType == DynamicUiFragment.DynamicPage.SERIES)
                                intent.putExtra("filter","series");
                        }

                        context.startActivity(intent);
                    }
                });
                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return false;
                    }
                });


                return;
            } else {
                moreView.setVisibility(View.GONE);
                postView.setVisibility(View.VISIBLE);

            }





            Picasso.load(context, item.getImage(), image, 480);
            title.setText(item.getTitle());


            // A non-blank update text wins over the season label; text of only spaces trims to
            // length 0 and falls through to the season check.
            if (item.getUpdateText().trim().length() > 0) {
                updateContent.setText(item.getUpdateText());
                updateContent.setVisibility(View.VISIBLE);
            }else if (item.getSeason() == 0)
                updateContent.setVisibility(View.INVISIBLE);
            else {
                updateContent.setText("فصل " + item.getSeason() + " قسمت " + item.getEpisode());
                updateContent.setVisibility(View.VISIBLE);
            }


            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    DialogPostDetail dialog = new DialogPostDetail(context, item);
                    dialog.show();
                    return true;
                }
            });
            // Same tap rule as the other holders: vip from setVip first, then from the loaded
            // profile.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, PostActivity.class);
                    intent.putExtra("id", item.getId());
                    if (singlePost)
                        intent.putExtra("vip",vip);
                    else if (MainActivity.profile != null)
                        intent.putExtra("vip", MainActivity.profile.isVip());
                    context.startActivity(intent);
                }
            });



        }
    }

    /**
     * Header row for posts whose type is "title"; only the title text is read from the post.
     */
    class ViewHolderTitle extends RecyclerView.ViewHolder {
        private ImageView mic;
        private TextView title;

        public ViewHolderTitle(@NonNull View itemView) {
            super(itemView);
            mic = itemView.findViewById(R.id.item_mediapost_title_mic);
            title = itemView.findViewById(R.id.item_mediapost_title_title);
        }

        void bindItem(Post item) {
            title.setText(item.getTitle());
            // The mic icon shows only when the title equals this one fixed caption exactly; any
            // other title hides it.
            if (item.getTitle().equals("دوبله فارسی")) {
                mic.setVisibility(View.VISIBLE);
            } else
                mic.setVisibility(View.GONE);

        }
    }


    /**
     * Implemented by the owner of a paginating adapter; onBindViewHolder calls it when the last
     * row is bound, and new posts are expected to come back through addList.
     */
    public interface IPagination {
        void loadMore();
    }
}
