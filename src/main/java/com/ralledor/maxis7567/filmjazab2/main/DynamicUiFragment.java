/*
 * Shows one scrolling page of sections defined by the server for the home, movies or series tab,
 * chosen by the DynamicPage that newInstance stores in the arguments. getData fetches a JSON array
 * of sections through Api, keeps it in the data field and calls setUpData, which installs a fresh
 * Adapter over that array; because the field outlives the view, a recreated view is rebuilt from
 * it without a new request. The Adapter reads each section's "type" and "type_slider" keys to pick
 * a view holder, and each holder turns the section's list into model objects with Gson for a
 * nested list. Image slider holders add delayed starts to sliderHandler and timers to
 * sliderTimers, and stopSliders clears both before every rebind and when the view is destroyed.
 */
package com.ralledor.maxis7567.filmjazab2.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralledor.maxis7567.filmjazab2.ActorAdapter;
import com.ralledor.maxis7567.filmjazab2.AdsAdapter;
import com.ralledor.maxis7567.filmjazab2.AppsAdapter;
import com.ralledor.maxis7567.filmjazab2.BlogerAdapter;
import com.ralledor.maxis7567.filmjazab2.CollectionAdapter;
import com.ralledor.maxis7567.filmjazab2.CommentAdapter;
import com.ralledor.maxis7567.filmjazab2.DirectorAdapter;
import com.ralledor.maxis7567.filmjazab2.MazmoonAdapter;
import com.ralledor.maxis7567.filmjazab2.PostAdapter;
import com.ralledor.maxis7567.filmjazab2.R;
import com.ralledor.maxis7567.filmjazab2.TextPlans;
import com.ralledor.maxis7567.filmjazab2.TrailerAdapter;
import com.ralledor.maxis7567.filmjazab2.YoutubeAdapter;
import com.ralledor.maxis7567.filmjazab2.dialogs.DialogError;
import com.ralledor.maxis7567.filmjazab2.dialogs.DialogInfo;
import com.ralledor.maxis7567.filmjazab2.dialogs.DialogLoading;
import com.ralledor.maxis7567.filmjazab2.main.categories.CatAdapter;
import com.ralledor.maxis7567.filmjazab2.main.home.carousel.PagerAdapter;
import com.ralledor.maxis7567.filmjazab2.model.Actor;
import com.ralledor.maxis7567.filmjazab2.model.Ads;
import com.ralledor.maxis7567.filmjazab2.model.Apps;
import com.ralledor.maxis7567.filmjazab2.model.Bloger;
import com.ralledor.maxis7567.filmjazab2.model.Collection;
import com.ralledor.maxis7567.filmjazab2.model.Director;
import com.ralledor.maxis7567.filmjazab2.model.Post;
import com.ralledor.maxis7567.filmjazab2.model.Taxonomy;
import com.ralledor.maxis7567.filmjazab2.model.Trailer;
import com.ralledor.maxis7567.filmjazab2.model.ValuableComment;
import com.ralledor.maxis7567.filmjazab2.model.Youtube;
import com.ralledor.maxis7567.filmjazab2.post.PostActivity;
import com.ralledor.maxis7567.filmjazab2.services.Api;
import com.ralledor.maxis7567.filmjazab2.services.volley.LocalError;
import com.ralledor.maxis7567.filmjazab2.services.volley.RespondError;
import com.ralledor.maxis7567.filmjazab2.services.volley.Response;
import com.ralledor.maxis7567.filmjazab2.services.volley.ResponseError;
import com.ralledor.maxis7567.filmjazab2.tools.DisplayMetricsUtils;
import com.ralledor.maxis7567.filmjazab2.tools.RtlGridLayoutManager;
import com.ralledor.maxis7567.filmjazab2.tools.RtlLinearLayoutManager;
import com.zhpan.indicator.IndicatorView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DynamicUiFragment extends Fragment {

    /**
     * The page kind is kept in the arguments Bundle under "type", so it stays with the fragment
     * and every later getArguments().getSerializable("type") call reads the same value.
     */
    public static DynamicUiFragment newInstance(DynamicPage type) {
        Bundle args=new Bundle();
        args.putSerializable("type",type);

        DynamicUiFragment fragment = new DynamicUiFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Sent to Api.getDynamicUiData and to each PostAdapter's setMoreType; HOME also makes getData
     * drop one section from the response.
     */
    public enum DynamicPage{
        HOME,MOVIES,SERIES
    }

    private SwipeRefreshLayout swipeRefreshLayout;
    private View view;
    /**
     * Set by casting the host in onCreate, so this fragment must be attached to a MainActivity or
     * that cast throws.
     */
    private MainActivity activity;
    private DialogLoading loading;
    private Context context;
    /**
     * Null until the first successful response; every holder then binds from it by adapter
     * position, and each refresh replaces the whole array.
     */
    private JsonArray data;
    // The image sliders' delayed starts and running timers, stopped with the sections they advance.
    private final Handler sliderHandler = new Handler();
    private final List<CountDownTimer> sliderTimers = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This context is used for inflating, for dialogs, and is cast to Activity so that
        // callbacks can post work to the UI thread.
        context=getContext();
        activity=(MainActivity)getActivity();

        getArguments();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_dynamic_ui, container, false);

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // The bottom margin is 80 dip converted to pixels plus MainActivity.navsize, which
        // reserves that much room below the page.
        params.setMargins(0,0, 0,new DisplayMetricsUtils(context).convertDIPToPixels(80)+MainActivity.navsize);
        // One loading dialog is shared by every introduction box, which shows it while the daily
        // post request runs.
        loading=new DialogLoading(context);

        view.setLayoutParams(params);

        swipeRefreshLayout=view.findViewById(R.id.frag_home_refresh);
        // Pull to refresh fetches the whole page again; each of the three getData callbacks turns
        // the spinner off.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });

        // On first creation data is null and a request goes out; when only the view is recreated,
        // the stored array is bound at once with no network call.
        if(data==null)
            getData();
        else
            setUpData();

        return view;
    }

    private void getData() {
        // Three callbacks follow: a parsed response, a server error and a local error. The page
        // type passed last decides which page is requested.
        Api.getDynamicUiData(context, new Response<JsonArray>() {
            @Override
            public void respond(JsonArray data) {
                // On the home page the element at index 1 is removed before storing, so later
                // sections move up by one: a response of [slider, A, B] shows as [slider, B]. The
                // array must hold at least two elements here, since JsonArray.remove(1) throws
                // otherwise.
                if(DynamicPage.HOME==getArguments().getSerializable("type"))
                    data.remove(1);

                DynamicUiFragment.this.data=data;
                setUpData();

                // The spinner is turned off only after the new adapter is in place.
                swipeRefreshLayout.setRefreshing(false);
            }
        }, new ResponseError<JsonObject>() {
            // Server errors and local errors are handled the same way; the work is posted to the
            // UI thread because it touches the spinner and shows a dialog.
            @Override
            public void error(RespondError<JsonObject> error) {
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                        // Retry calls getData again with the same page type, so each press sends a
                        // fresh request and succeeds or fails independently.
                        new DialogError(context, false, new DialogError.IDialogError() {
                            @Override
                            public void retry() {
                                getData();
                            }
                        }).show();
                    }
                });
            }
        }, new LocalError() {
            // Same handling as the server error path: stop the spinner and offer a retry.
            @Override
            public void error(String error) {

                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                        new DialogError(context,false, new DialogError.IDialogError() {
                            @Override
                            public void retry() {
                                getData();
                            }
                        }).show();
                    }
                });
            }
        },(DynamicPage)getArguments().getSerializable("type"));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stopSliders();
    }

    private void stopSliders() {
        // A null token removes every pending callback and message on this handler, including
        // delayed slider starts that have not yet created their timer.
        sliderHandler.removeCallbacksAndMessages(null);
        for (CountDownTimer timer : sliderTimers) timer.cancel();
        // Clearing after the cancels keeps the list from growing across refreshes and never
        // cancels a timer twice.
        sliderTimers.clear();
    }

    /**
     * Replaces the adapter each time, so every refresh rebinds every section from the current data
     * array; the sliders of the old sections are stopped first.
     */
    private void setUpData() {
        stopSliders();
        // A new layout manager is set along with the new adapter, so each rebuild starts again
        // from the top of the list.
        RecyclerView rec=view.findViewById(R.id.frag_dynamic_ui_rec);
        rec.setLayoutManager(new LinearLayoutManager(context));
        rec.setAdapter(new Adapter());
    }

    /**
     * Turns each section of the fragment's data array into one row. getItemViewType picks a number
     * from the section's keys, onCreateViewHolder maps that number to a holder class and layout,
     * and onBindViewHolder casts the holder back and passes it the section object. It reads the
     * field live, so it must be replaced, as setUpData does, whenever data is reassigned.
     */
    class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Types 1, 5 and 17 share the empty layout, 2 the colored one, 4 the slider one, and
            // the rest the normal layout with a title. Types 9 and 16 both create
            // ViewHolderNormal, which checks its own view type for the style. Any other number,
            // including 0, gets the introduction box.
            if (viewType==1)
                return new ViewHolderEmpty(LayoutInflater.from(context).inflate(R.layout.item_dynamic_empty,parent,false));
            else if (viewType==2)
                return new ViewHolderColored(LayoutInflater.from(context).inflate(R.layout.item_dynamic_color,parent,false));
            else if(viewType==3)
                return new ViewHolderActors(LayoutInflater.from(context).inflate(R.layout.item_dynamic_normal,parent,false));
            else if(viewType==4)
                return new ViewHolderImageSlider(LayoutInflater.from(context).inflate(R.layout.item_dynamic_image_slider,parent,false));
            else if(viewType==5)
                return new ViewHolderCategory(LayoutInflater.from(context).inflate(R.layout.item_dynamic_empty,parent,false));
            else if(viewType==6)
                return new ViewHolderTrailer(LayoutInflater.from(context).inflate(R.layout.item_dynamic_normal,parent,false));
            else if(viewType==7)
                return new ViewHolderCollection(LayoutInflater.from(context).inflate(R.layout.item_dynamic_normal,parent,false));
            else if(viewType==8)
                return new ViewHolderMazmoon(LayoutInflater.from(context).inflate(R.layout.item_dynamic_normal,parent,false));
            else if(viewType==9)
                return new ViewHolderNormal(LayoutInflater.from(context).inflate(R.layout.item_dynamic_normal,parent,false));
            else if(viewType==10)
                return new ViewHolderSeries(LayoutInflater.from(context).inflate(R.layout.item_dynamic_normal,parent,false));
            else if(viewType==11)
                return new ViewHolderYoutube(LayoutInflater.from(context).inflate(R.layout.item_dynamic_normal,parent,false));
            else if(viewType==12)
                return new ViewHolderApp(LayoutInflater.from(context).inflate(R.layout.item_dynamic_normal,parent,false));
            else if(viewType==13)
                return new ViewHolderBloger(LayoutInflater.from(context).inflate(R.layout.item_dynamic_normal,parent,false));
            else if(viewType==14)
                return new ViewHolderComment(LayoutInflater.from(context).inflate(R.layout.item_dynamic_normal,parent,false));
            else if(viewType==15)
                return new ViewHolderDirectors(LayoutInflater.from(context).inflate(R.layout.item_dynamic_normal,parent,false));
            else if(viewType==16)
                return new ViewHolderNormal(LayoutInflater.from(context).inflate(R.layout.item_dynamic_normal,parent,false));
            else if(viewType==17)
                return new ViewHolderAds(LayoutInflater.from(context).inflate(R.layout.item_dynamic_empty,parent,false));
            else
                return new ViewHolderIntroductionBox(LayoutInflater.from(context).inflate(R.layout.item_introduction_box,parent,false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

            // No case handles 0, because the introduction box sets up its click handlers in its
            // constructor and needs no section data.
            switch (getItemViewType(position)){
                case 1:
                    ((ViewHolderEmpty)holder).bindItem(data.get(position).getAsJsonObject());
                    break;
                case 2:
                    ((ViewHolderColored)holder).bindItem(data.get(position).getAsJsonObject());
                    break;
                case 3:
                    ((ViewHolderActors)holder).bindItem(data.get(position).getAsJsonObject());
                    break;
                case 4:
                    ((ViewHolderImageSlider)holder).bindItem(data.get(position).getAsJsonObject());
                    break;
                case 5:
                    ((ViewHolderCategory)holder).bindItem(data.get(position).getAsJsonObject());
                    break;
                case 6:
                    ((ViewHolderTrailer)holder).bindItem(data.get(position).getAsJsonObject());
                    break;
                case 7:
                    ((ViewHolderCollection)holder).bindItem(data.get(position).getAsJsonObject());
                    break;
                case 8:
                    ((ViewHolderMazmoon)holder).bindItem(data.get(position).getAsJsonObject());
                    break;
                case 9:
                    ((ViewHolderNormal)holder).bindItem(data.get(position).getAsJsonObject());
                    break;
                case 10:
                    ((ViewHolderSeries)holder).bindItem(data.get(position).getAsJsonObject());
                    break;
                case 11:
                    ((ViewHolderYoutube)holder).bindItem(data.get(position).getAsJsonObject());
                    break;
                case 12:
                    ((ViewHolderApp)holder).bindItem(data.get(position).getAsJsonObject());
                    break;
                case 13:
                    ((ViewHolderBloger)holder).bindItem(data.get(position).getAsJsonObject());
                    break;
                case 14:
                    ((ViewHolderComment)holder).bindItem(data.get(position).getAsJsonObject());
                    break;
                case 15:
                    ((ViewHolderDirectors)holder).bindItem(data.get(position).getAsJsonObject());
                    break;
                case 16:
                    ((ViewHolderNormal)holder).bindItem(data.get(position).getAsJsonObject());
                    break;
                case 17:
                    ((ViewHolderAds)holder).bindItem(data.get(position).getAsJsonObject());
                    break;
            }

        }

        @Override
        public int getItemViewType(int position) {

            // A section with neither "type" nor "type_slider" is taken to be the image slider.
            if( data.get(position).getAsJsonObject().get("type_slider")==null && data.get(position).getAsJsonObject().get("type")==null)
                return 4;

            // A section with only "type_slider" and no "type" skips the switch and falls through
            // to 0.
            if(data.get(position).getAsJsonObject().get("type")!=null)
            switch (data.get(position).getAsJsonObject().get("type").getAsString()) {
                case "special":
                case "category":
                case "mazmon_post":
                    // For these three types, "type_slider" picks the style. For example, type
                    // "category" with slider "serial" gives 10 (series grid), "horizontal" gives 9
                    // (gallery), "colored" gives 2, and a missing or unrecognized slider value
                    // gives 16 (normal list).
                    if (data.get(position).getAsJsonObject().get("type_slider") != null)
                        switch (data.get(position).getAsJsonObject().get("type_slider").getAsString()) {
                            case "colored":
                                return 2;
                            case "horizontal":
                                return 9;
                            case "vertical":
                                return 16;
                            case "serial":
                                return 10;
                            default:
                                return 16;
                        }
                    else
                        return 16;
                // Every other known type maps to exactly one holder, whatever "type_slider" says.
                case "collection":
                    return 7;
                case "trales":
                    return 6;
                case "all_category":
                    return 5;
                case "stars":
                    return 3;
                case "mazmon":
                    return 8;
                case "youtube":
                    return 11;
                case "apps":
                    return 12;
                case "bloger":
                    return 13;
                case "valuable_comments":
                    return 14;
                case "director":
                    return 15;
                case "ads":
                    return 17;
                // Unknown type strings leave the switch and fall to the final return.
                default:
                    break;
            }

            // unknown types show the introduction box
            return 0;
        }

        @Override
        public int getItemCount() {
            // One row per section, so an empty array shows an empty page.
            return data.size();
        }

        /**
         * A row with a start button and an info button. Start asks the server for the daily post
         * and opens it when there is one; info shows fixed help text.
         */
        class ViewHolderIntroductionBox extends RecyclerView.ViewHolder {

            private View start,info;

            public ViewHolderIntroductionBox(@NonNull View itemView) {
                super(itemView);

                start=itemView.findViewById(R.id.item_introduction_start);
                info=itemView.findViewById(R.id.item_introduction_info);

                // Loading is shown before the request and dismissed in each of the three
                // callbacks, so it closes on success and on either kind of error.
                start.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loading.show();
                        Api.getDailyPost(context, new Response<JsonObject>() {
                            @Override
                            public void respond(JsonObject data) {
                                loading.dismiss();
                                // The "daily_post" flag decides between offering the post and
                                // showing the not-found text; when it is true the response must
                                // also carry "why_watch" and "id".
                                if(data.get("daily_post").getAsBoolean()){
                                    new DialogInfo(context, "چرا باید ببینمش؟", data.get("why_watch").getAsString(), new DialogInfo.IDialogInfo() {
                                        @Override
                                        public void confirm() {
                                            // The post id from the response and, when a profile is
                                            // loaded, its VIP flag go to PostActivity as extras.
                                            Intent intent = new Intent(context, PostActivity.class);
                                            intent.putExtra("id",data.get("id").getAsInt());
                                            // Without a loaded profile the "vip" extra is left out
                                            // and PostActivity sees no value for it.
                                            if (MainActivity.profile!=null)
                                                intent.putExtra("vip",MainActivity.profile.isVip());
                                            context.startActivity(intent);
                                        }
                                    }).show();
                                }else {
                                    // When no daily post exists, an info dialog shows the fixed
                                    // TextPlans message; confirm does nothing more.
                                    new DialogInfo(context, "توضیحات", TextPlans.daily_post_film_not_found, new DialogInfo.IDialogInfo() {
                                        @Override
                                        public void confirm() {

                                        }
                                    }).show();
                                }

                            }
                        }, new ResponseError<JsonObject>() {
                            // Both error paths only dismiss the loading dialog on the UI thread;
                            // no message or retry is offered here.
                            @Override
                            public void error(RespondError<JsonObject> error) {
                                ((Activity)context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loading.dismiss();
                                    }
                                });
                            }
                        }, new LocalError() {
                            @Override
                            public void error(String error) {
                                ((Activity)context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loading.dismiss();
                                    }
                                });
                            }
                        });
                    }
                });

                // The info button needs no request; it only shows the fixed explanation from
                // TextPlans.
                info.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new DialogInfo(context, "توضیحات", TextPlans.daily_post_where_to_go, new DialogInfo.IDialogInfo() {
                            @Override
                            public void confirm() {

                            }
                        }).show();
                    }
                });

            }
        }

        /**
         * Shows the section's "posts" as a horizontal list with no title, in the empty layout.
         */
        class ViewHolderEmpty extends RecyclerView.ViewHolder {

            private RecyclerView recyclerView;

            public ViewHolderEmpty(@NonNull View itemView) {
                super(itemView);

                recyclerView=itemView.findViewById(R.id.item_dynamic_empty_rec);
            }

            void bindItem(JsonObject data)
            {
                // The anonymous Guava TypeToken subclass captures List<Post> with its type
                // argument, so Gson can build a typed list from the JSON array; the other holders
                // repeat this pattern for their own models.
                com.google.common.reflect.TypeToken<List<Post>> post=new com.google.common.reflect.TypeToken<List<Post>>(){};
                List<Post> posts = Api.gson.fromJson(data.get("posts"),post.getType());

                PostAdapter adapter;
                // The holder's own view type picks gallery style for 9; otherwise the constructor
                // with a false flag is used.
                if(getItemViewType()==9)
                    adapter=new PostAdapter(context,posts, PostAdapter.Type.GALLERY);
                else
                    adapter=new PostAdapter(context,posts,false);

                // The page type is passed to the adapter as its more type, the same way in every
                // PostAdapter built here.
                adapter.setMoreType((DynamicPage)getArguments().getSerializable("type"));

                recyclerView.setAdapter(adapter);
                recyclerView.setLayoutManager(new RtlLinearLayoutManager(context,RecyclerView.HORIZONTAL,false));
            }
        }

        /**
         * A section with a background color and a tall post list that starts with a title item and
         * may end with a "more" item.
         */
        class ViewHolderColored extends RecyclerView.ViewHolder {

            private ConstraintLayout background;
            private RecyclerView recyclerView;

            public ViewHolderColored(@NonNull View itemView) {
                super(itemView);

                background=itemView.findViewById(R.id.item_dynamic_colored_background);
                recyclerView=itemView.findViewById(R.id.item_dynamic_colored_rec);
            }

            public void bindItem(JsonObject data)
            {
                // A missing "color" key or a string that Color.parseColor cannot read both land in
                // the catch, which uses a fixed dark color instead.
                try{
                    background.setBackgroundColor(Color.parseColor(data.get("color").getAsString()));
                }catch (Exception e){
                    background.setBackgroundColor(Color.parseColor("#2C0F0F"));
                }

                com.google.common.reflect.TypeToken<List<Post>> posttype=new com.google.common.reflect.TypeToken<List<Post>>(){};
                List<Post> posts = Api.gson.fromJson(data.get("posts"),posttype.getType());

                // A "more" item is added only when both "taxonomy" and "taxonomy_id" are present
                // and not JSON null; it carries the taxonomy id as its id, the section title and
                // the taxonomy as its description.
                if (!data.get("taxonomy").isJsonNull() && !data.get("taxonomy_id").isJsonNull()) {
                    Post more = new Post();
                    more.setType("more");
                    more.setId(data.get("taxonomy_id").getAsInt());
                    more.setTitle(data.get("title").getAsString());
                    more.setDesc(data.get("taxonomy").getAsString());
                    posts.add(more);
                }

                Post title=new Post();
                title.setTitle(data.get("title").getAsString());
                title.setType("title");

                // The title item goes in at index 0 after "more" was appended, so three posts give
                // [title, p1, p2, p3, more], five items in all.
                posts.add(0,title);

                PostAdapter adapter=new PostAdapter(context,posts, PostAdapter.Type.TALL);
                adapter.setMoreType((DynamicPage)getArguments().getSerializable("type"));
                recyclerView.setAdapter(adapter);
                recyclerView.setLayoutManager(new RtlLinearLayoutManager(context,RecyclerView.HORIZONTAL,false));
            }
        }

        /**
         * A titled horizontal row of actors built from the section's "posts" array.
         */
        class ViewHolderActors extends RecyclerView.ViewHolder {

            private TextView title;
            private RecyclerView recyclerView;

            public ViewHolderActors(@NonNull View itemView) {
                super(itemView);

                title=itemView.findViewById(R.id.item_dynamic_title);
                recyclerView=itemView.findViewById(R.id.item_dynamic_rec);
            }

            public void bindItem(JsonObject data)
            {
                title.setText(data.get("title").getAsString());

                com.google.common.reflect.TypeToken<List<Actor>> actor=new com.google.common.reflect.TypeToken<List<Actor>>(){};
                List<Actor> actors = Api.gson.fromJson(data.get("posts"),actor.getType());

                // A placeholder Actor with only its id set to -1 is always appended last, after
                // the real entries.
                Actor more=new Actor();
                more.setId(-1);
                actors.add(more);

                ActorAdapter actorAdapter=new ActorAdapter(context,actors,false);
                recyclerView.setAdapter(actorAdapter);
                recyclerView.setLayoutManager(new RtlLinearLayoutManager(context,RecyclerView.HORIZONTAL,false));
            }
        }

        /**
         * A titled horizontal row of apps, ending with a placeholder whose id is -1.
         */
        class ViewHolderApp extends RecyclerView.ViewHolder {

            private TextView title;
            private RecyclerView recyclerView;

            public ViewHolderApp(@NonNull View itemView) {
                super(itemView);

                title=itemView.findViewById(R.id.item_dynamic_title);
                recyclerView=itemView.findViewById(R.id.item_dynamic_rec);
            }

            public void bindItem(JsonObject data)
            {
                title.setText(data.get("title").getAsString());

                com.google.common.reflect.TypeToken<List<Apps>> app=new com.google.common.reflect.TypeToken<List<Apps>>(){};
                List<Apps> apps = Api.gson.fromJson(data.get("posts"),app.getType());

                Apps more=new Apps();
                more.setId(-1);
                apps.add(more);

                // The cache size counts the placeholder too, so four apps keep up to five
                // offscreen item views without rebinding them.
                recyclerView.setItemViewCacheSize(apps.size());

                AppsAdapter appsAdapter=new AppsAdapter(context,apps,false);
                recyclerView.setAdapter(appsAdapter);
                recyclerView.setLayoutManager(new RtlLinearLayoutManager(context,RecyclerView.HORIZONTAL,false));
            }
        }

        /**
         * A titled horizontal row of bloggers, built the same way as the apps row.
         */
        class ViewHolderBloger extends RecyclerView.ViewHolder {

            private TextView title;
            private RecyclerView recyclerView;

            public ViewHolderBloger(@NonNull View itemView) {
                super(itemView);

                title=itemView.findViewById(R.id.item_dynamic_title);
                recyclerView=itemView.findViewById(R.id.item_dynamic_rec);
            }

            public void bindItem(JsonObject data)
            {
                title.setText(data.get("title").getAsString());

                com.google.common.reflect.TypeToken<List<Bloger>> bloger=new com.google.common.reflect.TypeToken<List<Bloger>>(){};
                List<Bloger> blogers = Api.gson.fromJson(data.get("posts"),bloger.getType());

                Bloger more=new Bloger();
                more.setId(-1);
                blogers.add(more);

                // As with apps, the cache size covers every item including the id -1 placeholder.
                recyclerView.setItemViewCacheSize(blogers.size());

                BlogerAdapter blogerAdapter=new BlogerAdapter(context,blogers,false);
                recyclerView.setAdapter(blogerAdapter);
                recyclerView.setLayoutManager(new RtlLinearLayoutManager(context,RecyclerView.HORIZONTAL,false));
            }
        }

        /**
         * A titled row of directors; unlike most sections it reads the "director" key instead of
         * "posts".
         */
        class ViewHolderDirectors extends RecyclerView.ViewHolder {

            private TextView title;
            private RecyclerView recyclerView;

            public ViewHolderDirectors(@NonNull View itemView) {
                super(itemView);

                title=itemView.findViewById(R.id.item_dynamic_title);
                recyclerView=itemView.findViewById(R.id.item_dynamic_rec);
            }

            public void bindItem(JsonObject data)
            {
                title.setText(data.get("title").getAsString());

                com.google.common.reflect.TypeToken<List<Director>> director=new com.google.common.reflect.TypeToken<List<Director>>(){};
                List<Director> directors = Api.gson.fromJson(data.get("director"),director.getType());

                // A placeholder Director with id -1 is appended after the real directors.
                Director more = new Director();
                more.setId(-1);
                directors.add(more);

                DirectorAdapter adapter = new DirectorAdapter(context,directors,false);
                recyclerView.setAdapter(adapter);
                recyclerView.setLayoutManager(new RtlLinearLayoutManager(context,RecyclerView.HORIZONTAL,false));

            }
        }

        /**
         * A titled row of comments read from the "comments" key.
         */
        class ViewHolderComment extends RecyclerView.ViewHolder {

            private TextView title;
            private RecyclerView recyclerView;

            public ViewHolderComment(@NonNull View itemView) {
                super(itemView);

                title=itemView.findViewById(R.id.item_dynamic_title);
                recyclerView=itemView.findViewById(R.id.item_dynamic_rec);
            }

            public void bindItem(JsonObject data)
            {
                title.setText(data.get("title").getAsString());

                com.google.common.reflect.TypeToken<List<ValuableComment>> valuableComment=new com.google.common.reflect.TypeToken<List<ValuableComment>>(){};
                List<ValuableComment> comments = Api.gson.fromJson(data.get("comments"),valuableComment.getType());

                ValuableComment more=new ValuableComment();
                // The comment placeholder uses a post id of "-1" as a string, because that is the
                // setter this model offers.
                more.setPostId("-1");
                comments.add(more);

                // The cache size matches the comment count plus the placeholder.
                recyclerView.setItemViewCacheSize(comments.size());

                CommentAdapter commentAdapter=new CommentAdapter(context,comments);
                recyclerView.setAdapter(commentAdapter);
                recyclerView.setLayoutManager(new RtlLinearLayoutManager(context,RecyclerView.HORIZONTAL,false));
            }
        }

        /**
         * A titled row of trailers; the closing item is marked by type "more" instead of an id.
         */
        class ViewHolderTrailer extends RecyclerView.ViewHolder {

            private TextView title;
            private RecyclerView recyclerView;

            public ViewHolderTrailer(@NonNull View itemView) {
                super(itemView);

                title=itemView.findViewById(R.id.item_dynamic_title);
                recyclerView=itemView.findViewById(R.id.item_dynamic_rec);
            }

            public void bindItem(JsonObject data)
            {
                title.setText(data.get("title").getAsString());

                com.google.common.reflect.TypeToken<List<Trailer>> trail=new com.google.common.reflect.TypeToken<List<Trailer>>(){};
                List<Trailer> trailers = Api.gson.fromJson(data.get("posts"),trail.getType());

                Trailer trailer = new Trailer();
                trailer.setType("more");
                trailers.add(trailer);

                TrailerAdapter adapter = new TrailerAdapter(context,trailers);
                recyclerView.setAdapter(adapter);
                recyclerView.setLayoutManager(new RtlLinearLayoutManager(context,RecyclerView.HORIZONTAL,false));
            }
        }

        /**
         * A titled series section laid out as a grid and closed by an optional "more" item.
         */
        class ViewHolderSeries extends RecyclerView.ViewHolder {

            private TextView title;
            private RecyclerView recyclerView;

            public ViewHolderSeries(@NonNull View itemView) {
                super(itemView);

                title=itemView.findViewById(R.id.item_dynamic_title);
                recyclerView=itemView.findViewById(R.id.item_dynamic_rec);
            }

            public void bindItem(JsonObject data)
            {
                title.setText(data.get("title").getAsString());

                com.google.common.reflect.TypeToken<List<Post>> posttype=new com.google.common.reflect.TypeToken<List<Post>>(){};
                List<Post> posts = Api.gson.fromJson(data.get("posts"),posttype.getType());

                // Same "more" rule as the colored section: both taxonomy keys must be present and
                // not JSON null.
                if (!data.get("taxonomy").isJsonNull() && !data.get("taxonomy_id").isJsonNull()) {
                    Post more = new Post();
                    more.setType("more");
                    more.setId(data.get("taxonomy_id").getAsInt());
                    more.setTitle(data.get("title").getAsString());
                    more.setDesc(data.get("taxonomy").getAsString());
                    posts.add(more);
                }

                PostAdapter adapter=new PostAdapter(context,posts, PostAdapter.Type.SERIES);
                adapter.setMoreType((DynamicPage)getArguments().getSerializable("type"));
                recyclerView.setAdapter(adapter);
                // A span count of 3 with horizontal orientation, so seven posts plus "more" make
                // eight items spread over three columns.
                recyclerView.setLayoutManager(new RtlGridLayoutManager(context,3,RecyclerView.HORIZONTAL,false));

            }
        }

        /**
         * Used for view types 9 and 16; the holder's own view type chooses gallery or normal post
         * style.
         */
        class ViewHolderNormal extends RecyclerView.ViewHolder {

            private TextView title;
            private RecyclerView recyclerView;

            public ViewHolderNormal(@NonNull View itemView) {
                super(itemView);

                title=itemView.findViewById(R.id.item_dynamic_title);
                recyclerView=itemView.findViewById(R.id.item_dynamic_rec);
            }

            public void bindItem(JsonObject data)
            {
                title.setText(data.get("title").getAsString());

                com.google.common.reflect.TypeToken<List<Post>> posttype=new com.google.common.reflect.TypeToken<List<Post>>(){};
                List<Post> posts = Api.gson.fromJson(data.get("posts"),posttype.getType());

                // The outer check lets a section without a "taxonomy" key skip the "more" item
                // instead of failing on a missing key.
                if(data.get("taxonomy")!=null)
                if ( !data.get("taxonomy").isJsonNull() && !data.get("taxonomy_id").isJsonNull()) {
                    Post more = new Post();
                    more.setType("more");
                    more.setId(data.get("taxonomy_id").getAsInt());
                    more.setTitle(data.get("title").getAsString());
                    more.setDesc(data.get("taxonomy").getAsString());
                    posts.add(more);
                }

                PostAdapter.Type postType=PostAdapter.Type.NORMAL;

                // Type 9 comes from a "horizontal" slider and shows gallery style; type 16 keeps
                // NORMAL.
                if(getItemViewType()==9)
                    postType=PostAdapter.Type.GALLERY;

                PostAdapter adapter=new PostAdapter(context,posts, postType);
                adapter.setMoreType((DynamicPage)getArguments().getSerializable("type"));
                recyclerView.setAdapter(adapter);
                recyclerView.setLayoutManager(new RtlLinearLayoutManager(context,RecyclerView.HORIZONTAL,false));
            }
        }

        /**
         * A titled row of videos from "posts", ending with a placeholder of id -1.
         */
        class ViewHolderYoutube extends RecyclerView.ViewHolder {

            private TextView title;
            private RecyclerView recyclerView;

            public ViewHolderYoutube(@NonNull View itemView) {
                super(itemView);

                title=itemView.findViewById(R.id.item_dynamic_title);
                recyclerView=itemView.findViewById(R.id.item_dynamic_rec);
            }

            public void bindItem(JsonObject data)
            {
                title.setText(data.get("title").getAsString());

                com.google.common.reflect.TypeToken<List<Youtube>> youtubeType=new com.google.common.reflect.TypeToken<List<Youtube>>(){};
                List<Youtube> videos = Api.gson.fromJson(data.get("posts"),youtubeType.getType());

                Youtube more = new Youtube();
                more.setId(-1);
                videos.add(more);

                // The cache size includes the placeholder, as in the other titled rows.
                recyclerView.setItemViewCacheSize(videos.size());

                YoutubeAdapter adapter=new YoutubeAdapter(context,videos,false);
                recyclerView.setAdapter(adapter);
                recyclerView.setLayoutManager(new RtlLinearLayoutManager(context,RecyclerView.HORIZONTAL,false));
            }
        }

        /**
         * An untitled horizontal row of categories read from the "terms" key.
         */
        class ViewHolderCategory extends RecyclerView.ViewHolder {

            private RecyclerView recyclerView;

            public ViewHolderCategory(@NonNull View itemView) {
                super(itemView);

                recyclerView=itemView.findViewById(R.id.item_dynamic_empty_rec);
            }

            void bindItem(JsonObject data)
            {
                com.google.common.reflect.TypeToken<List<Taxonomy>> cat=new com.google.common.reflect.TypeToken<List<Taxonomy>>(){};
                List<Taxonomy> taxonomies = Api.gson.fromJson(data.get("terms"),cat.getType());
                // Gson returns null when "terms" is absent, so an empty list stands in and the row
                // shows no items.
                if(taxonomies==null)
                    taxonomies=new ArrayList<>();

                // The categories are shuffled on every bind, so their order changes each time the
                // row is bound or the page is refreshed.
                Collections.shuffle(taxonomies);
                CatAdapter adapter=new CatAdapter(context,taxonomies,false);
                recyclerView.setAdapter(adapter);
                recyclerView.setLayoutManager(new RtlLinearLayoutManager(context,RecyclerView.HORIZONTAL,false));

            }
        }

        /**
         * An untitled vertical list of ads from "ads_items" that snaps to the nearest item after a
         * fling.
         */
        class ViewHolderAds extends RecyclerView.ViewHolder {

            private RecyclerView recyclerView;

            public ViewHolderAds(@NonNull View itemView) {
                super(itemView);

                recyclerView=itemView.findViewById(R.id.item_dynamic_empty_rec);
            }

            void bindItem(JsonObject data)
            {
                com.google.common.reflect.TypeToken<List<Ads>> ads=new com.google.common.reflect.TypeToken<List<Ads>>(){};
                List<Ads> adses = Api.gson.fromJson(data.get("ads_items"),ads.getType());

                AdsAdapter adapter=new AdsAdapter(context,adses);
                recyclerView.setAdapter(adapter);
                // Unlike the other sections this list is vertical, and the snap helper settles it
                // on one ad at a time.
                recyclerView.setLayoutManager(new RtlLinearLayoutManager(context,RecyclerView.VERTICAL,false));

                SnapHelper snapHelper=new LinearSnapHelper();
                // attachToRecyclerView throws IllegalStateException if the RecyclerView already
                // has a fling listener, which happens when a recycled holder is bound again; the
                // catch keeps the first helper.
                try{
                snapHelper.attachToRecyclerView(recyclerView);}catch (Exception ignored){}

            }
        }

        /**
         * A titled row that snaps to items and gives the raw "terms" JSON array straight to its
         * adapter.
         */
        class ViewHolderMazmoon extends RecyclerView.ViewHolder {

            private TextView title;
            private RecyclerView recyclerView;

            public ViewHolderMazmoon(@NonNull View itemView) {
                super(itemView);

                title=itemView.findViewById(R.id.item_dynamic_title);
                recyclerView=itemView.findViewById(R.id.item_dynamic_rec);
            }

            void bindItem(JsonObject data)
            {
                title.setText(data.get("title").getAsString());

                SnapHelper snapHelper=new LinearSnapHelper();
                // The catch covers a second attach on a recycled holder, as in the ads section.
                try{
                    snapHelper.attachToRecyclerView(recyclerView);
                }catch (Exception ignored){}

                // No Gson conversion is done here; "terms" must exist and be a JSON array, or
                // getAsJsonArray fails.
                MazmoonAdapter adapter=new MazmoonAdapter(context,data.get("terms").getAsJsonArray(),true);
                recyclerView.setAdapter(adapter);
                recyclerView.setLayoutManager(new RtlLinearLayoutManager(context,RecyclerView.HORIZONTAL,false));

            }
        }

        /**
         * A paging carousel of the section's posts with a dot indicator, an auto advance timer in
         * portrait, and a gallery row below with a closing "more" item.
         */
        class ViewHolderImageSlider extends RecyclerView.ViewHolder {

            private ViewPager2 viewPager2;
            private IndicatorView indicatorView;
            /**
             * Null until the first delayed start runs for this holder; the check below keeps it to
             * one timer per holder.
             */
            private CountDownTimer countDownTimer;
            private RecyclerView galleryRec;


            public ViewHolderImageSlider(@NonNull View itemView) {
                super(itemView);

                viewPager2=itemView.findViewById(R.id.item_slider_viewpager);
                indicatorView=itemView.findViewById(R.id.item_slider_indicator_view);
                galleryRec = itemView.findViewById(R.id.item_slider_gallery_rec);
            }

            public void bindItem(JsonObject data)
            {

                com.google.common.reflect.TypeToken<List<Post>> posttype=new com.google.common.reflect.TypeToken<List<Post>>(){};
                List<Post> posts = Api.gson.fromJson(data.get("posts"),posttype.getType());

                // The pager adapter takes the activity, not the plain context.
                viewPager2.setAdapter(new PagerAdapter(activity,posts));

                // Each indicator dot is 8 dip wide and 8 dip high in pixels.
                int dotSize=new DisplayMetricsUtils(context).convertDIPToPixels(8);
                indicatorView.setSliderWidth(dotSize);
                indicatorView.setSliderHeight(dotSize);
                indicatorView.setupWithViewPager(viewPager2);

                // auto-advance the slider every 5 seconds in portrait mode
                if( context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)
                    sliderHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // A second bind of the same holder posts another delayed start, but
                            // this check stops it from making another timer.
                            if(countDownTimer==null) {
                                // A total length of Integer.MAX_VALUE milliseconds makes the timer
                                // run for about 24 days, ticking every 5000 ms until stopSliders
                                // cancels it.
                                countDownTimer=new CountDownTimer(Integer.MAX_VALUE, 5000) {

                                    public void onTick(long millisUntilFinished) {
                                        // Each tick looks at the last fragment in MainActivity's
                                        // fragment manager and skips the advance when that
                                        // fragment's tag does not start with 'f'.
                                        List<Fragment> fragments = ((MainActivity)context).fragmentManager.getFragments();
                                        // Any exception on a tick, such as an empty fragment list
                                        // or a null tag, is swallowed, and that tick does nothing.
                                        try {
                                            Fragment fragment = fragments.get(fragments.size() - 1);
                                            if (fragment!=null && fragment.getTag().charAt(0)!='f')
                                                return;

                                            // At the last page the pager wraps to the first; with
                                            // four posts the pages go 0, 1, 2, 3, 0.
                                            if (viewPager2.getCurrentItem() == posts.size() - 1)
                                                viewPager2.setCurrentItem(0, true);
                                            else
                                                viewPager2.setCurrentItem(viewPager2.getCurrentItem() + 1, true);
                                        }catch (Exception e){}
                                    }

                                    public void onFinish() {

                                    }

                                }.start();
                                // The timer is registered so that stopSliders can cancel it on
                                // refresh or when the view is destroyed.
                                sliderTimers.add(countDownTimer);
                            }
                        }
                    }, 5000);

                // The gallery gets its own copy, so adding "more" leaves the list held by the
                // pager adapter unchanged.
                List<Post> galleryPosts=new ArrayList<>();
                galleryPosts.addAll(posts);

                // This "more" item uses id -2 and description "vip", unlike the taxonomy "more"
                // items in the other sections.
                Post more = new Post();
                more.setType("more");
                more.setId(-2);
                more.setTitle(data.get("title").getAsString());
                more.setDesc("vip");
                galleryPosts.add(more);

                PostAdapter adapter = new PostAdapter(context,galleryPosts, PostAdapter.Type.GALLERY);
                adapter.setMoreType((DynamicPage)getArguments().getSerializable("type"));
                galleryRec.setAdapter(adapter);
                galleryRec.setLayoutManager(new RtlLinearLayoutManager(context,RecyclerView.HORIZONTAL,false));

            }
        }

        /**
         * A titled row of collections from "posts"; no closing item is added.
         */
        class ViewHolderCollection extends RecyclerView.ViewHolder {

            private TextView title;
            private RecyclerView recyclerView;

            public ViewHolderCollection(@NonNull View itemView) {
                super(itemView);

                title=itemView.findViewById(R.id.item_dynamic_title);
                recyclerView=itemView.findViewById(R.id.item_dynamic_rec);
            }

            public void bindItem(JsonObject data)
            {
                title.setText(data.get("title").getAsString());

                com.google.common.reflect.TypeToken<List<Collection>> collect=new com.google.common.reflect.TypeToken<List<Collection>>(){};
                List<Collection> collections = Api.gson.fromJson(data.get("posts"),collect.getType());

                CollectionAdapter adapter=new CollectionAdapter(context,collections,false);
                recyclerView.setAdapter(adapter);
                recyclerView.setLayoutManager(new RtlLinearLayoutManager(context,RecyclerView.HORIZONTAL,false));
            }
        }
    }
}
