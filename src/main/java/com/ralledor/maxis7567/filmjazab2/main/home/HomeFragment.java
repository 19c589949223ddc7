/*
 * Builds the home screen. It fetches one JSON object from the home endpoint, keeps it in data, and
 * binds its arrays to an auto-advancing carousel, four horizontal rows and a list of category
 * rows. onCreateView fetches only while data is null and otherwise rebinds the stored object, so a
 * recreated view skips the network. Pull-to-refresh and the error dialog's retry both call getData
 * again; its success path stores the new object and calls setUpData. The slider's timer and
 * handler outlive a single setUpData call, so setUpData and onDestroyView stop them before any new
 * timer can start.
 */
package com.ralledor.maxis7567.filmjazab2.main.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.google.common.reflect.TypeToken;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralledor.maxis7567.filmjazab2.ActorAdapter;
import com.ralledor.maxis7567.filmjazab2.CollectionAdapter;
import com.ralledor.maxis7567.filmjazab2.PostAdapter;
import com.ralledor.maxis7567.filmjazab2.R;
import com.ralledor.maxis7567.filmjazab2.dialogs.DialogError;
import com.ralledor.maxis7567.filmjazab2.dialogs.DialogLoading;
import com.ralledor.maxis7567.filmjazab2.main.MainActivity;
import com.ralledor.maxis7567.filmjazab2.main.home.carousel.PagerAdapter;
import com.ralledor.maxis7567.filmjazab2.model.Actor;
import com.ralledor.maxis7567.filmjazab2.model.Collection;
import com.ralledor.maxis7567.filmjazab2.model.LoopCat;
import com.ralledor.maxis7567.filmjazab2.model.MediaFiles;
import com.ralledor.maxis7567.filmjazab2.model.Post;
import com.ralledor.maxis7567.filmjazab2.player.PlayerActivity;
import com.ralledor.maxis7567.filmjazab2.post.PostActivity;
import com.ralledor.maxis7567.filmjazab2.services.Api;
import com.ralledor.maxis7567.filmjazab2.services.volley.LocalError;
import com.ralledor.maxis7567.filmjazab2.services.volley.RespondError;
import com.ralledor.maxis7567.filmjazab2.services.volley.Response;
import com.ralledor.maxis7567.filmjazab2.services.volley.ResponseError;
import com.ralledor.maxis7567.filmjazab2.tools.DisplayMetricsUtils;
import com.ralledor.maxis7567.filmjazab2.tools.RtlLinearLayoutManager;
import com.zhpan.indicator.IndicatorView;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment{

    /**
     * Root of the inflated layout. setUpData finds every widget through it, so it must be assigned
     * before setUpData runs.
     */
    private View view;
    private Context context;
    /**
     * Cast once in onCreate. The more buttons call transitionTo on it, so the host must be a
     * MainActivity or the cast throws ClassCastException.
     */
    private MainActivity activity;

    /**
     * Both buttons get new click listeners from the page callback each time a page is selected.
     */
    private TextView carouselItemPreview, carouselItemDetail;

    //result data
    private JsonObject data;
    private DialogLoading loading;
    /**
     * Null whenever no auto-advance is running. The delayed runnable creates a timer only while
     * this is null, and stopSlider sets it back to null.
     */
    private CountDownTimer countDownTimer;
    // Posts the slider's delayed start, so stopSlider can take back one not yet run.
    private final Handler handler = new Handler();
    /**
     * Kept so that the next setUpData can unregister it from the same viewPager.
     */
    private ViewPager2.OnPageChangeCallback pageChangeCallback;
    private SwipeRefreshLayout swipeRefreshLayout;

    public static HomeFragment newInstance(){
        HomeFragment fragment = new HomeFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured once here. The network callbacks and dialogs later use this stored context
        // rather than calling getContext again.
        context = getContext();
        activity = (MainActivity) getActivity();

        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new loading dialog is made each time the view is created, using the context stored in
        // onCreate.
        loading = new DialogLoading(context);
        view = inflater.inflate(R.layout.fragment_home,container,false);

        swipeRefreshLayout = view.findViewById(R.id.frag_home_refresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });

        // data belongs to the fragment instance, not the view, so a view rebuilt from the back
        // stack rebinds the cached response instead of fetching again.
        if(data == null){
            getData();
        }else {
            setUpData();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the carousel so that its timer no longer moves a viewPager belonging to the
        // destroyed view.
        stopSlider();
    }

    /** Stops the slider's auto-advance; setUpData starts it again for the views it binds. */
    private void stopSlider() {
        // A null token removes every pending runnable and message on this handler; in this class
        // that is only the delayed slider start.
        handler.removeCallbacksAndMessages(null);
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    private void getData() {

        // During a pull-to-refresh the swipe spinner already shows progress, so the modal dialog
        // appears only when the spinner is not running.
        if(!swipeRefreshLayout.isRefreshing()){
            loading.show();
        }

        // Every outcome clears the refresh spinner, so a retry after a failed pull shows the
        // loading dialog again.
        Api.getHomeData(context, new Response<JsonObject>() {
            @Override
            public void respond(JsonObject data) {
                // Stored before setUpData because setUpData reads this field, not the callback
                // parameter.
                HomeFragment.this.data = data;
                setUpData();
                loading.dismiss();
                swipeRefreshLayout.setRefreshing(false);
            }
        }, new ResponseError<JsonObject>() {
            @Override
            public void error(RespondError<JsonObject> errors) {

                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loading.dismiss();
                        swipeRefreshLayout.setRefreshing(false);

                        // Retry repeats the full request with the same three callbacks.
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
            // Handled exactly like a server error: the same cleanup and the same retry dialog.
            @Override
            public void error(String message) {

                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loading.dismiss();
                        swipeRefreshLayout.setRefreshing(false);

                        new DialogError(context, false, new DialogError.IDialogError() {
                            @Override
                            public void retry() {
                                getData();
                            }
                        }).show();
                    }
                });
            }
        });
    }

    /**
     * Requires data to hold the arrays special, new, actors, collection and loop_cat. Gson's get
     * returns null for a missing key, and getAsJsonArray on that null throws NullPointerException,
     * so the rows after it are never bound.
     */
    private void setUpData(){

        // The special array feeds both the carousel and the VIP row. It is parsed twice, so each
        // one gets its own list.
        final List<Post> slider = Api.gson.fromJson(data.get("special").getAsJsonArray(),
                new TypeToken<List<Post>>(){}.getType());

        final ViewPager2 viewPager = view.findViewById(R.id.frag_home_viewpager);
        viewPager.setAdapter(new PagerAdapter(activity, slider));

        IndicatorView indicatorView = view.findViewById(R.id.frag_home_indicator_view);
        float dotSize = new DisplayMetricsUtils(context).convertDIPToPixels(8);
        // Width and height both take the same 8 dp value, so each indicator slider is square.
        indicatorView.setSliderWidth(dotSize);
        indicatorView.setSliderHeight(dotSize);
        indicatorView.setupWithViewPager(viewPager);

        // Cancels any timer or pending start left by an earlier call before this call schedules
        // its own, so at most one timer advances the pager.
        stopSlider();
        // Auto-advance runs only when the orientation is not landscape. In landscape the carousel
        // moves only when the user swipes.
        if(context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            // The first page stays for this 5000 ms delay. A CountDownTimer ticks as soon as it
            // starts, so the pager moves to the next page then, and again every 5000 ms after
            // that.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    // setUpData stopped the timer of any earlier call, such as before a refresh,
                    // so this one drives the current viewPager and slider list.
                    if(countDownTimer == null) {
                        // Integer.MAX_VALUE milliseconds is about 24.8 days, so onFinish is in
                        // practice never reached, and the timer works as a repeating 5000 ms tick
                        // until it is cancelled.
                        countDownTimer = new CountDownTimer(Integer.MAX_VALUE, 5000) {
                            @Override
                            public void onTick(long millisUntilFinished) {

                                // Wraps from the last page back to the first. With 4 slides, index
                                // 3 goes to 0 and any other index goes up by one.
                                if (viewPager.getCurrentItem() == slider.size() - 1) {
                                    viewPager.setCurrentItem(0, true);
                                } else {
                                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                                }
                            }

                            @Override
                            public void onFinish() {

                            }
                        };

                        countDownTimer.start();
                    }
                }
            }, 5000);
        }

        carouselItemPreview = view.findViewById(R.id.frag_carousel_preview2);
        carouselItemDetail = view.findViewById(R.id.frag_carousel_detail2);

        // Click targets are rebound on every page change so the two carousel buttons always act on
        // the post currently shown. A refresh binds the same viewPager again, so the callback of
        // the earlier slider list goes first.
        if (pageChangeCallback != null) viewPager.unregisterOnPageChangeCallback(pageChangeCallback);
        pageChangeCallback = new ViewPager2.OnPageChangeCallback(){
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

                // position indexes the same slider list that was passed to the PagerAdapter.
                final Post post = slider.get(position);

                carouselItemDetail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, PostActivity.class);
                        intent.putExtra("id", post.getId());
                        // profile is a static field on MainActivity. The vip extra is left out
                        // while no profile is set.
                        if(MainActivity.profile != null){
                            intent.putExtra("vip", MainActivity.profile.isVip());
                        }
                        startActivity(intent);
                    }
                });

                carouselItemPreview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, PlayerActivity.class);
                        ArrayList<MediaFiles> mediaFiles = new ArrayList<>();
                        // The title comes first, followed by the preview link in all six remaining
                        // link positions.
                        mediaFiles.add(new MediaFiles(
                                post.getTitle(),
                                post.getPreviewLink(),
                                post.getPreviewLink(),
                                post.getPreviewLink(),
                                post.getPreviewLink(),
                                post.getPreviewLink(),
                                post.getPreviewLink()
                        ));
                        intent.putParcelableArrayListExtra("videoArrayList", mediaFiles);
                        intent.putExtra("video_title", post.getTitle());
                        intent.putExtra("selected_quality", PlayerActivity.VideoQuality.Q720);
                        startActivity(intent);
                    }
                });

                // The detail button's label depends on the post type: one text for "series" and
                // another for any other type. equals is called on the value getType returns, so a
                // post with a null type throws NullPointerException.
                if (post.getType().equals("series")) {
                    TextView textView = view.findViewById(R.id.frag_carousel_detail2);
                    textView.setText("قسمت ها");
                }else {
                    TextView textView = view.findViewById(R.id.frag_carousel_detail2);
                    textView.setText("اطلاعات فیلم");
                }

            }
        };
        viewPager.registerOnPageChangeCallback(pageChangeCallback);


        //set data
        List<Post> vipPosts = Api.gson.fromJson(data.get("special").getAsJsonArray(), new TypeToken<List<Post>>(){}.getType());
        // Each of the four rows below gets its own RtlLinearLayoutManager set to horizontal, and
        // its adapter is built with false as the last argument.
        RecyclerView vipRecyclerView = view.findViewById(R.id.frag_home_vip_rec);
        vipRecyclerView.setLayoutManager(new RtlLinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        vipRecyclerView.setAdapter(new PostAdapter(context, vipPosts, false));

        List<Post> newPosts = Api.gson.fromJson(data.get("new").getAsJsonArray(), new TypeToken<List<Post>>(){}.getType());
        RecyclerView newerRecyclerView = view.findViewById(R.id.frag_home_new_rec);
        newerRecyclerView.setLayoutManager(new RtlLinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        newerRecyclerView.setAdapter(new PostAdapter(context, newPosts, false));

        List<Actor> actors = Api.gson.fromJson(data.get("actors").getAsJsonArray(), new TypeToken<List<Actor>>(){}.getType());
        RecyclerView actorsRecyclerView = view.findViewById(R.id.frag_home_actors_rec);
        actorsRecyclerView.setLayoutManager(new RtlLinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        actorsRecyclerView.setAdapter(new ActorAdapter(context, actors, false));

        List<Collection> collections = Api.gson.fromJson(data.get("collection").getAsJsonArray(), new TypeToken<List<Collection>>(){}.getType());
        RecyclerView collectionRecyclerView = view.findViewById(R.id.frag_home_collections_rec);
        collectionRecyclerView.setLayoutManager(new RtlLinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        collectionRecyclerView.setAdapter(new CollectionAdapter(context, collections, false));

        // Each loop_cat entry is read field by field. posts is parsed as a Post list, title as a
        // string and id with getAsInt, so id must be numeric.
        List<LoopCat> loopCats = new ArrayList<>();
        JsonArray jsonArray = data.get("loop_cat").getAsJsonArray();
        for (int i = 0; i < jsonArray.size(); i++){
           LoopCat loopCat = new LoopCat();
           List<Post> posts = Api.gson.fromJson(jsonArray.get(i).getAsJsonObject().get("posts"),
                   new TypeToken<List<Post>>(){}.getType());

           loopCat.setPosts(posts);
           loopCat.setTitle(jsonArray.get(i).getAsJsonObject().get("title").getAsString());
           loopCat.setId(jsonArray.get(i).getAsJsonObject().get("id").getAsInt());

           loopCats.add(loopCat);
        }

        RecyclerView loopCatRec = view.findViewById(R.id.frag_home_loop_cat_rec);
        // Uses the context-only constructor, unlike the horizontal rows above.
        loopCatRec.setLayoutManager(new RtlLinearLayoutManager(context));
        loopCatRec.setAdapter(new LoopCatAdapter(context, loopCats));

        // more buttons
        view.findViewById(R.id.frag_home_special_movies_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The string names the list to show on the more-posts page. The actors and
                // collections buttons below open their list pages with no extra argument.
                activity.transitionTo(MainActivity.Pages.MORE_POST , "list-all-special");
            }
        });

        view.findViewById(R.id.frag_home_new_movies_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.transitionTo(MainActivity.Pages.MORE_POST , "list-all-new");
            }
        });

        view.findViewById(R.id.frag_home_actors_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.transitionTo(MainActivity.Pages.LIST_ACTORS);
            }
        });

        view.findViewById(R.id.frag_home_collection_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.transitionTo(MainActivity.Pages.LIST_COLLECTIONS);
            }
        });

        // Shown last, after every row is bound. If any parse above throws, this line is not
        // reached.
        swipeRefreshLayout.setVisibility(View.VISIBLE);
    }
}
