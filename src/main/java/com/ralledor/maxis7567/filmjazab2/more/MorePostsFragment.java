/*
 * Shows a paged grid of posts inside MainActivity, fed either by a URL or by an "articles" id
 * stored in the fragment's arguments. onCreateView picks the source from those arguments. It
 * builds a PostAdapter whose loadMore callback calls the matching fetch method, then starts the
 * first fetch; later pages load when the adapter asks for more. Both fetch methods share the page
 * counter: each raises it before its request, so the first request asks for page 1, and an error
 * retry steps it back to repeat the failed page. Pull-to-refresh resets the counter to zero and
 * clears the adapter before fetching again.
 */
package com.ralledor.maxis7567.filmjazab2.more;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.common.reflect.TypeToken;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralledor.maxis7567.filmjazab2.PostAdapter;
import com.ralledor.maxis7567.filmjazab2.R;
import com.ralledor.maxis7567.filmjazab2.dialogs.DialogError;
import com.ralledor.maxis7567.filmjazab2.dialogs.DialogLoading;
import com.ralledor.maxis7567.filmjazab2.main.MainActivity;
import com.ralledor.maxis7567.filmjazab2.model.Post;
import com.ralledor.maxis7567.filmjazab2.services.Api;
import com.ralledor.maxis7567.filmjazab2.services.volley.LocalError;
import com.ralledor.maxis7567.filmjazab2.services.volley.RespondError;
import com.ralledor.maxis7567.filmjazab2.services.volley.Response;
import com.ralledor.maxis7567.filmjazab2.services.volley.ResponseError;
import com.ralledor.maxis7567.filmjazab2.tools.DisplayMetricsUtils;

import java.util.List;

public class MorePostsFragment extends Fragment {
    private View view;
    private PostAdapter adapter;
    private Context context;
    private MainActivity activity;
    /**
     * Set to "articles" only in the articles branch of onCreateView, where it becomes the key part
     * of the "key=id" query built in getTypeData.
     */
    private String type;
    /**
     * Number of the last page requested; 0 means nothing has been requested since creation or the
     * last refresh.
     */
    private int page = 0;
    private RecyclerView recyclerView;
    private DialogLoading loading;
    private SwipeRefreshLayout swipeRefreshLayout;

    public MorePostsFragment() {
    }

    /**
     * URL mode: getUrlData later passes the "url" string unchanged to Api.getMorePostWithUrl as
     * the request address.
     */
    public static MorePostsFragment newInstance(String url) {
        MorePostsFragment fragment = new MorePostsFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores the id as an int under the key named by type, but onCreateView reads back only the
     * key "articles". getInt returns the default 0 for a missing key, so an id of 0 is treated the
     * same as no id and loads nothing.
     */
    public static MorePostsFragment newInstance(String type, int id) {
        MorePostsFragment fragment = new MorePostsFragment();
        Bundle args = new Bundle();
        args.putInt(type, id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for the whole fragment lifetime; the error callbacks cast it to Activity to reach
        // runOnUiThread.
        context = getContext();
        activity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_more_posts, container, false);
        loading = new DialogLoading(context);
        swipeRefreshLayout = view.findViewById(R.id.frag_more_post_refresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reset before clearing so the next fetch raises the counter to 1 and starts from
                // the first page; the fetch is chosen by the same argument checks as onCreateView.
                page = 0;
                adapter.clearList();
                if (getArguments().getString("url") != null)
                    getUrlData();
                if (getArguments().getInt("articles", 0) != 0)
                    getTypeData();
            }
        });
        recyclerView = view.findViewById(R.id.frag_more_post_rec);
        DisplayMetricsUtils displayMetricsUtils = new DisplayMetricsUtils(context);
        Point dimensions = displayMetricsUtils.getScreenDimensionsInDIP();
        int columnWidthDp = 130;
        // Integer division by the column width: a screen 800 dp wide gives 800 / 130 = 6 columns.
        int columnsNumber = dimensions.x / columnWidthDp;
        // width-based column count only in landscape, fixed three columns otherwise
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)
            columnsNumber = 3;
        recyclerView.setLayoutManager(new GridLayoutManager(context, columnsNumber));
        if (getArguments().getString("url") != null) {
            // The loadMore callback keeps paging through the same URL.
            adapter = new PostAdapter(context, new PostAdapter.IPagination() {
                @Override
                public void loadMore() {
                    getUrlData();
                }
            });
            recyclerView.setAdapter(adapter);
            getUrlData();
        }

        // A non-zero "articles" id switches to type mode, whose pages are fetched by getTypeData.
        if (getArguments().getInt("articles", 0) != 0) {
            type = "articles";
            adapter = new PostAdapter(context, new PostAdapter.IPagination() {
                @Override
                public void loadMore() {
                    getTypeData();
                }
            });
            recyclerView.setAdapter(adapter);
            getTypeData();
        }

        return view;
    }

    private void getTypeData() {
        // The dialog appears only for the first page, and not during a pull-to-refresh, where the
        // swipe indicator already shows progress.
        if (page == 0 && !swipeRefreshLayout.isRefreshing())
            loading.show();
        // Raised before the request so the request carries the new page number, e.g. 0 becomes 1
        // on the first call.
        page++;
        Api.getMorePostWithType(context, new Response<JsonArray>() {
                    @Override
                    public void respond(JsonArray result) {
                        // The anonymous TypeToken subclass keeps the generic List<Post> type so
                        // Gson can build Post objects; each page is appended to what the adapter
                        // already holds.
                        adapter.addList(Api.gson.fromJson(result, new TypeToken<List<Post>>() {
                        }.getType()));
                        swipeRefreshLayout.setRefreshing(false);
                        // The dialog was shown only while the counter was moving to 1, so only
                        // that response dismisses it.
                        if (page == 1)
                            loading.dismiss();
                    }
                }, new ResponseError<JsonObject>() {

                    @Override
                    public void error(RespondError<JsonObject> error) {

                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {
                                loading.dismiss();
                                DialogError dialogError = new DialogError(context, false, new DialogError.IDialogError() {
                                    @Override
                                    public void retry() {
                                        // Step back so the retry raises the counter to the same
                                        // number and asks for the failed page again.
                                        page--;
                                        getTypeData();
                                    }
                                });
                                dialogError.show();
                            }
                        });

                    }
                }, new LocalError() {

                    @Override
                    public void error(String error) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {
                                loading.dismiss();
                                DialogError dialogError = new DialogError(context, false, new DialogError.IDialogError() {
                                    @Override
                                    public void retry() {
                                        page--;
                                        getTypeData();
                                    }
                                });
                                dialogError.show();
                            }
                        });

                    }
                }
                , type + "=" + getArguments().getInt("articles", 0), page);
    }

    /**
     * URL counterpart of getTypeData, with the same page counting, loading-dialog and retry rules.
     */
    private void getUrlData() {
        if (page == 0 && !swipeRefreshLayout.isRefreshing())
            loading.show();
        page++;
        Api.getMorePostWithUrl(context, new Response<JsonArray>() {
                    @Override
                    public void respond(JsonArray result) {

                        adapter.addList(Api.gson.fromJson(result, new TypeToken<List<Post>>() {
                        }.getType()));
                        swipeRefreshLayout.setRefreshing(false);
                        if (page == 1)
                            loading.dismiss();
                    }
                }, new ResponseError<JsonObject>() {

                    @Override
                    public void error(RespondError<JsonObject> error) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {
                                loading.dismiss();
                                DialogError dialogError = new DialogError(context, false, new DialogError.IDialogError() {
                                    @Override
                                    public void retry() {
                                        page--;
                                        getUrlData();
                                    }
                                });
                                dialogError.show();
                            }
                        });
                    }
                }, new LocalError() {

                    @Override
                    public void error(String error) {

                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {
                                loading.dismiss();
                                DialogError dialogError = new DialogError(context, false, new DialogError.IDialogError() {
                                    @Override
                                    public void retry() {
                                        page--;
                                        getUrlData();
                                    }
                                });
                                dialogError.show();
                            }
                        });
                    }
                }
                , getArguments().getString("url"), page);
    }
}
