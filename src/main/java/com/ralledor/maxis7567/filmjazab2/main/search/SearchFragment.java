/*
 * Shows a searchable, paginated grid of posts and rebuilds the server query whenever the tab, the
 * typed text, the filter or a refresh changes. Each trigger resets the shared page counter to 0,
 * clears the adapter and calls getData, which increments the page, joins the fragment's type
 * argument, the selected tab, the text and the SearchFilter fields into a query string and passes
 * it to Api.search. Results are appended to the adapter, and the adapter's pagination callback
 * asks for the next page with the same query. The filter dialog needs genre and country lists,
 * which are fetched once in two chained requests and cached on FilterStatics before the dialog
 * opens. Network errors show a dialog whose retry repeats the failed request.
 */
package com.ralledor.maxis7567.filmjazab2.main.search;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.common.reflect.TypeToken;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralledor.maxis7567.filmjazab2.PostAdapter;
import com.ralledor.maxis7567.filmjazab2.R;
import com.ralledor.maxis7567.filmjazab2.dialogs.DialogError;
import com.ralledor.maxis7567.filmjazab2.dialogs.DialogFilter;
import com.ralledor.maxis7567.filmjazab2.dialogs.DialogLoading;
import com.ralledor.maxis7567.filmjazab2.main.MainActivity;
import com.ralledor.maxis7567.filmjazab2.model.Post;
import com.ralledor.maxis7567.filmjazab2.model.Taxonomy;
import com.ralledor.maxis7567.filmjazab2.services.Api;
import com.ralledor.maxis7567.filmjazab2.services.volley.LocalError;
import com.ralledor.maxis7567.filmjazab2.services.volley.RespondError;
import com.ralledor.maxis7567.filmjazab2.services.volley.Response;
import com.ralledor.maxis7567.filmjazab2.services.volley.ResponseError;
import com.ralledor.maxis7567.filmjazab2.tools.DataBaseTokenID;
import com.ralledor.maxis7567.filmjazab2.tools.DisplayMetricsUtils;
import com.ralledor.maxis7567.filmjazab2.tools.RtlGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Views are looked up in onCreateView, so every handler and getData assume the view already
 * exists; all query state lives in the fields below.
 */
public class SearchFragment extends Fragment {
    private View view;
    private Context context;
    private MainActivity activity;
    private RecyclerView recyclerView;
    private PostAdapter adapter;
    /**
     * Number of the last page requested; 0 means the list was just reset, and getData increments
     * it before building the query, so the first request asks for page 1.
     */
    private int page = 0;
    private TextView moviesBtn, seriesBtn, allBtn, historyBtn;
    private EditText searchInput;
    private DialogLoading loading;
    private View clearBtn;
    /**
     * Current filter values; getData treats the default sub and order labels, year 0 and empty id
     * lists as no restriction, so a fresh instance adds no filter parameters.
     */
    private SearchFilter searchFilter = new SearchFilter();
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * One of all, movies, series or history, set by the tab buttons and read by getData; all adds
     * no parameter.
     */
    private String selectedTab = "all";
    private TextView notFoundText;

    /**
     * Builds the fragment with only a type; getData reads it to pick extra parameters, and any
     * type other than collection, movies, series or article leaves the query unrestricted.
     */
    public static SearchFragment newInstance(String type) {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Variant that also stores an id, which getData appends as the collection or articles
     * parameter when the type is collection or article; with the other factory getInt returns its
     * default 0.
     */
    public static SearchFragment newInstance(String type, int id) {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        args.putInt("id", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Context and activity are captured once here, so the loading dialog and the later error
        // handlers all use the host attached at creation.
        context = getContext();
        activity = (MainActivity) getActivity();
        // One loading dialog is reused; getFilterData shows it and each of its outcomes dismisses
        // it.
        loading = new DialogLoading(context);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated on each call, and getData later looks up the filter button, the
        // input and the separator through this stored view.
        view = inflater.inflate(R.layout.fragment_search, container, false);
        swipeRefreshLayout = view.findViewById(R.id.frag_search_refresh);
        // Pull to refresh restarts from page 0; because the swipe spinner is already refreshing,
        // getData skips showing the center progress bar.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 0;
                adapter.clearList();
                getData();
            }
        });
        progressBar = view.findViewById(R.id.frag_search_loading);
        notFoundText = view.findViewById(R.id.frag_search_notfound);
        searchInput = view.findViewById(R.id.frag_search_q);
        clearBtn = view.findViewById(R.id.frag_search_q_clear);
        // The clear button is visible only while the input has focus; clearing the text fires the
        // text watcher below, which reloads the list.
        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                clearBtn.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            }
        });
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchInput.getText().clear();
            }
        });
        recyclerView = view.findViewById(R.id.frag_search_rec);
        DisplayMetricsUtils displayMetricsUtils = new DisplayMetricsUtils(context);
        // In landscape one column per 130dp of screen width, otherwise 3 columns
        int spancount = (displayMetricsUtils.getScreenDimensionsInDIP().x / 130);
        // For example, a landscape width of 800dp gives 800 / 130 = 6 columns by integer division;
        // a portrait screen always gets 3, whatever its width.
        if(getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            spancount = 3;
        }
        RtlGridLayoutManager rtlGridLayoutManager = new RtlGridLayoutManager(context, spancount);
        recyclerView.setLayoutManager(rtlGridLayoutManager);
        // The adapter calls loadMore when it needs more items; getData then requests page + 1 with
        // the current query and appends the results.
        adapter = new PostAdapter(context, new PostAdapter.IPagination() {
            @Override
            public void loadMore() {
                getData();
            }
        });
        recyclerView.setAdapter(adapter);
        historyBtn = view.findViewById(R.id.frag_search_history);
        // Without a stored token the history tab is made invisible, which keeps its layout space,
        // and it never gets a click listener.
        if(!DataBaseTokenID.thereIsToken(context)) {
            historyBtn.setVisibility(View.INVISIBLE);
        } else {
            historyBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tab handler gives its own button dark text on the yellow tint, greys
                    // the other three, records the tab and reloads from page 0; the other buttons
                    // are looked up later in this method, but clicks only arrive after it has
                    // returned.
                    allBtn.setTextColor(getResources().getColor(R.color.text_white));
                    moviesBtn.setTextColor(getResources().getColor(R.color.text_white));
                    seriesBtn.setTextColor(getResources().getColor(R.color.text_white));
                    historyBtn.setTextColor(getResources().getColor(R.color.text_black));
                    allBtn.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#3A3A3A")));
                    moviesBtn.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#3A3A3A")));
                    seriesBtn.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#3A3A3A")));
                    historyBtn.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FFC60A")));
                    // history makes getData send recent_view=true, combined with any text and
                    // filters.
                    selectedTab = "history";
                    page = 0;
                    adapter.clearList();
                    getData();
                }
            });
        }
        allBtn = view.findViewById(R.id.frag_search_all);
        allBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allBtn.setTextColor(getResources().getColor(R.color.text_black));
                moviesBtn.setTextColor(getResources().getColor(R.color.text_white));
                seriesBtn.setTextColor(getResources().getColor(R.color.text_white));
                historyBtn.setTextColor(getResources().getColor(R.color.text_white));
                allBtn.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FFC60A")));
                moviesBtn.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#3A3A3A")));
                seriesBtn.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#3A3A3A")));
                historyBtn.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#3A3A3A")));
                // all adds no post_type, so only the fragment type, text and filters restrict the
                // results.
                selectedTab = "all";
                page = 0;
                adapter.clearList();
                getData();
            }
        });
        moviesBtn = view.findViewById(R.id.frag_search_movies);
        moviesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allBtn.setTextColor(getResources().getColor(R.color.text_white));
                moviesBtn.setTextColor(getResources().getColor(R.color.text_black));
                seriesBtn.setTextColor(getResources().getColor(R.color.text_white));
                historyBtn.setTextColor(getResources().getColor(R.color.text_white));
                allBtn.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#3A3A3A")));
                moviesBtn.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FFC60A")));
                seriesBtn.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#3A3A3A")));
                historyBtn.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#3A3A3A")));
                // getData adds post_type=movies for this tab on top of any post_type already added
                // for the type argument; the series tab works the same way with post_type=series.
                selectedTab = "movies";
                page = 0;
                adapter.clearList();
                getData();
            }
        });
        seriesBtn = view.findViewById(R.id.frag_search_series);
        seriesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allBtn.setTextColor(getResources().getColor(R.color.text_white));
                moviesBtn.setTextColor(getResources().getColor(R.color.text_white));
                seriesBtn.setTextColor(getResources().getColor(R.color.text_black));
                historyBtn.setTextColor(getResources().getColor(R.color.text_white));
                allBtn.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#3A3A3A")));
                moviesBtn.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#3A3A3A")));
                seriesBtn.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FFC60A")));
                historyBtn.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#3A3A3A")));
                selectedTab = "series";
                page = 0;
                adapter.clearList();
                getData();
            }
        });
        // Initial state: the all tab is highlighted and the first page is loaded before the text
        // listeners are attached, so attaching them does not start a second load.
        allBtn.setTextColor(getResources().getColor(R.color.text_black));
        moviesBtn.setTextColor(getResources().getColor(R.color.text_white));
        seriesBtn.setTextColor(getResources().getColor(R.color.text_white));
        historyBtn.setTextColor(getResources().getColor(R.color.text_white));
        allBtn.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FFC60A")));
        moviesBtn.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#3A3A3A")));
        seriesBtn.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#3A3A3A")));
        historyBtn.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#3A3A3A")));
        selectedTab = "all";
        getData();
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard search action reloads from page 0 and consumes the event; other
                // actions return false so their default handling continues.
                if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                    page = 0;
                    adapter.clearList();
                    getData();
                    return true;
                }
                return false;
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, including clearing, restarts the search from page 0, so each
                // keystroke sends a new request.
                page = 0;
                adapter.clearList();
                getData();
            }
        });
        initFilter();
        return view;
    }

    private void initFilter() {
        // The filter dialog needs both taxonomy lists; if either is still null, both are fetched
        // again before the dialog opens.
        view.findViewById(R.id.frag_search_filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(FilterStatics.genres == null || FilterStatics.countries == null) {
                    getFilterData();
                } else {
                    showFilterDialog();
                }
            }
        });
    }

    /**
     * Fetches countries first and only on success fetches genres, so the dialog opens only once
     * both lists are parsed; per_page=1000 asks for the whole list in one page.
     */
    private void getFilterData() {
        loading.show();
        Api.getAllTaxonomy(context, new Response<JsonArray>() {
            @Override
            public void respond(JsonArray object) {
                // Stored on FilterStatics, so later taps, in this or another instance of the
                // fragment, skip these requests.
                FilterStatics.countries = Api.gson.fromJson(object, new TypeToken<List<Taxonomy>>(){}.getType());
                Api.getAllTaxonomy(context, new Response<JsonArray>() {
                    @Override
                    public void respond(JsonArray object) {
                        FilterStatics.genres = Api.gson.fromJson(object, new TypeToken<List<Taxonomy>>(){}.getType());
                        loading.dismiss();
                        showFilterDialog();
                    }
                }, new ResponseError<JsonObject>() {
                    @Override
                    public void error(RespondError<JsonObject> error) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loading.dismiss();
                                new DialogError(context, false, new DialogError.IDialogError() {
                                    @Override
                                    public void retry() {
                                        getFilterData();
                                    }
                                }).show();
                            }
                        });
                    }
                }, new LocalError() {
                    @Override
                    public void error(String cause) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loading.dismiss();
                                new DialogError(context, false, new DialogError.IDialogError() {
                                    @Override
                                    public void retry() {
                                        getFilterData();
                                    }
                                }).show();
                            }
                        });
                    }
                }, "genres?per_page=1000");
            }
        }, new ResponseError<JsonObject>() {
            @Override
            public void error(RespondError<JsonObject> error) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loading.dismiss();
                        new DialogError(context, false, new DialogError.IDialogError() {
                            @Override
                            public void retry() {
                                getFilterData();
                            }
                        }).show();
                    }
                });
            }
        }, new LocalError() {
            @Override
            public void error(String cause) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loading.dismiss();
                        new DialogError(context, false, new DialogError.IDialogError() {
                            @Override
                            public void retry() {
                                getFilterData();
                            }
                        }).show();
                    }
                });
            }
        }, "countries?per_page=1000");
    }

    /**
     * The dialog receives the current searchFilter to show its state; apply replaces it with the
     * returned filter and reloads from page 0.
     */
    private void showFilterDialog() {
        DialogFilter dialogFilter = new DialogFilter(context, searchFilter, new DialogFilter.ISearchFilter() {
            @Override
            public void apply(SearchFilter filter) {
                searchFilter = filter;
                page = 0;
                adapter.clearList();
                getData();
            }

            @Override
            public void reset() {
                // Reset writes back the same defaults getData checks against, so the next query
                // carries no genre, country, sub, year or order parameters.
                searchFilter.sub = "همه";
                searchFilter.order = "جدید ترین ها";
                searchFilter.yearTo = 0;
                searchFilter.yearFrom = 0;
                searchFilter.countryId = new ArrayList<>();
                searchFilter.genreId = new ArrayList<>();
                page = 0;
                adapter.clearList();
                getData();
            }
        });
        dialogFilter.show();
    }

    /**
     * Builds and sends one page request. The page is incremented first, then type, tab, text and
     * filter parameters are appended in that order. Example: the first load with text batman on
     * the movies tab and no type gives ?page=1&per_page=30&post_type=movies&search=batman.
     */
    private void getData() {
        // The center progress bar appears only for a first page that was not started by pull to
        // refresh.
        if(page == 0 && !swipeRefreshLayout.isRefreshing()) {
            progressBar.setVisibility(View.VISIBLE);
        }
        this.page++;
        String params = "?page=" + this.page + "&per_page=30";
        // The separator is shown by default and hidden by each named type case, so only the
        // default type keeps it.
        view.findViewById(R.id.frag_search_seperator_view).setVisibility(View.VISIBLE);
        switch (getArguments().getString("type", "none")) {
            case "collection":
                // A collection view hides the filter button and the text input, so only the tab
                // buttons can change its query.
                view.findViewById(R.id.frag_search_filter).setVisibility(View.GONE);
                view.findViewById(R.id.frag_search_q).setVisibility(View.GONE);
                params = params.concat("&collection=" + getArguments().getInt("id"));
                view.findViewById(R.id.frag_search_seperator_view).setVisibility(View.GONE);
                break;
            case "movies":
                params = params.concat("&post_type=movies");
                view.findViewById(R.id.frag_search_seperator_view).setVisibility(View.GONE);
                break;
            case "series":
                params = params.concat("&post_type=series");
                view.findViewById(R.id.frag_search_seperator_view).setVisibility(View.GONE);
                break;
            case "article":
                params = params.concat("&articles=" + getArguments().getInt("id"));
                view.findViewById(R.id.frag_search_seperator_view).setVisibility(View.GONE);
                break;
            default:

                break;
        }
        // The tab adds its own parameter after the type's; all, and any other value, adds none.
        switch (selectedTab) {
            case "movies":
                params = params.concat("&post_type=movies");
                break;
            case "series":
                params = params.concat("&post_type=series");
                break;
            case "history":
                params = params.concat("&recent_view=true");
                break;
        }
        // Trimmed text is percent-encoded with Uri.encode, so spaces and non-Latin letters travel
        // as escapes; blank input adds no search parameter.
        if(!searchInput.getText().toString().trim().isEmpty())
            params = params.concat("&search=" + Uri.encode(searchInput.getText().toString().trim()));
        // Ids become indexed array parameters: genreId [5, 12] yields &genres[0]=5&genres[1]=12.
        // Countries follow the same scheme.
        if(!searchFilter.genreId.isEmpty())
            for (int i = 0; i < searchFilter.genreId.size(); i++) {
                params = params.concat("&genres[" + i + "]=" + String.valueOf(searchFilter.genreId.get(i)));
            }
        if(!searchFilter.countryId.isEmpty())
            for (int i = 0; i < searchFilter.countryId.size(); i++) {
                params = params.concat("&countries[" + i + "]=" + String.valueOf(searchFilter.countryId.get(i)));
            }
        // Only the two known sub labels map to a dubble value; the default label and any other
        // text add nothing.
        if(!searchFilter.sub.equals("همه")) {
            switch (searchFilter.sub) {
                case "دوبله فارسی":
                    params = params.concat("&dubble[0]=dub");
                    break;
                case "زیرنویس فارسی":
                    params = params.concat("&dubble[0]=sub");
                    break;
            }
        }
        // Year 0 means unset, so either bound can be sent alone.
        if(searchFilter.yearFrom != 0)
            params = params.concat("&minyear=" + searchFilter.yearFrom);
        if(searchFilter.yearTo != 0)
            params = params.concat("&maxyear=" + searchFilter.yearTo);
        // The default order label adds no order parameter; the three other known labels map to
        // imdb, yearold and yearnew.
        if(!searchFilter.order.equals("جدید ترین ها")) {
            switch (searchFilter.order) {
                case "IMDB":
                    params = params.concat("&order=imdb");
                    break;
                case "به ترتیب سال (صعودی)":
                    params = params.concat("&order=yearold");
                    break;
                case "به ترتیب سال (نزولی)":
                    params = params.concat("&order=yearnew");
                    break;
            }
        }
        Api.search(context, new Response<JsonArray>() {
            @Override
            public void respond(JsonArray object) {
                // Results are appended, not replaced, so the list grows page by page until a reset
                // clears it.
                adapter.addList(Api.gson.fromJson(object, new TypeToken<List<Post>>(){}.getType()));
                // The loading indicators are cleared only after the first page; later pages leave
                // the progress bar as it is.
                if(page == 1) {
                    loading.dismiss();
                    progressBar.setVisibility(View.GONE);
                }
                swipeRefreshLayout.setRefreshing(false);
                // The not found text depends on the whole adapter, so an empty later page keeps it
                // hidden while earlier items remain.
                if(adapter.getItemCount() == 0) {
                    notFoundText.setVisibility(View.VISIBLE);
                } else {
                    notFoundText.setVisibility(View.GONE);
                }
            }
        }, new ResponseError<JsonObject>() {
            // Server errors and local errors are handled alike: the indicators are stopped on the
            // UI thread and a retry is offered.
            @Override
            public void error(RespondError<JsonObject> error) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loading.dismiss();
                        swipeRefreshLayout.setRefreshing(false);
                        new DialogError(context, false, new DialogError.IDialogError() {
                            @Override
                            public void retry() {
                                // step back so the failed page is requested again
                                page --;
                                getData();
                            }
                        }).show();
                    }
                });
            }
        }, new LocalError() {
            @Override
            public void error(String cause) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loading.dismiss();
                        swipeRefreshLayout.setRefreshing(false);
                        new DialogError(context, false, new DialogError.IDialogError() {
                            @Override
                            public void retry() {
                                // Same step back as above: page 3 failing leaves page at 3, retry
                                // sets it to 2, and getData increments it and requests page 3
                                // again.
                                page --;
                                getData();
                            }
                        }).show();
                    }
                });
            }
        }, params);
    }
}
