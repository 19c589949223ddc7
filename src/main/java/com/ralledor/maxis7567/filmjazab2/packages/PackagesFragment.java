/*
 * Screen that lists subscription packages below a title and text block. getData fires two requests
 * together. One fills the info texts and stops the pull-to-refresh spinner. The other parses the
 * package array into the package Adapter or, when the array is empty, writes fixed messages into
 * the same info texts. The loading dialog is shown on each getData call and dismissed only by the
 * package-list request, whose failures also offer an error dialog that reruns the whole of
 * getData. Swiping down calls getData again, so both the spinner and the dialog appear.
 */
package com.ralledor.maxis7567.filmjazab2.packages;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.common.reflect.TypeToken;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralledor.maxis7567.filmjazab2.R;
import com.ralledor.maxis7567.filmjazab2.dialogs.DialogError;
import com.ralledor.maxis7567.filmjazab2.dialogs.DialogLoading;
import com.ralledor.maxis7567.filmjazab2.main.MainActivity;
import com.ralledor.maxis7567.filmjazab2.model.Packages;
import com.ralledor.maxis7567.filmjazab2.services.Api;
import com.ralledor.maxis7567.filmjazab2.services.volley.LocalError;
import com.ralledor.maxis7567.filmjazab2.services.volley.RespondError;
import com.ralledor.maxis7567.filmjazab2.services.volley.Response;
import com.ralledor.maxis7567.filmjazab2.services.volley.ResponseError;

import java.util.List;

public class PackagesFragment extends Fragment {

    private Context context;
    private MainActivity activity;
    private View view;

    private SwipeRefreshLayout swipeRefreshLayout;

    private DialogLoading loading;

    /**
     * Factory with an empty argument bundle; the fragment reads no arguments.
     */
    public static PackagesFragment newInstance() {
        PackagesFragment fragment = new PackagesFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The context and the host are captured once here and used by every later callback. The
        // cast requires the fragment to be hosted in a MainActivity, or it throws
        // ClassCastException.
        context = getContext();
        activity = (MainActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_packages, container, false);
        swipeRefreshLayout = view.findViewById(R.id.frag_packages_refresh);
        // A pull-to-refresh reissues both requests and shows the loading dialog again.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });


        // The empty listener makes the frame clickable, so taps on it are consumed and never reach
        // views underneath.
        view.findViewById(R.id.packages_frame).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        view.findViewById(R.id.packages_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onBackPressed();
            }
        });

        // Created before the first getData call, which shows it at once. This one dialog is reused
        // for every refresh.
        loading = new DialogLoading(context);

        getData();
        return view;
    }

    private void getData() {
        loading.show();

        Api.getPackagesInfo(context, new Response<JsonObject>() {
            @Override
            public void respond(JsonObject respond) {
                // The refresh spinner is stopped by the info request, whether it succeeds or fails.
                if (swipeRefreshLayout.isRefreshing())
                    swipeRefreshLayout.setRefreshing(false);

                ((TextView)view.findViewById(R.id.frag_packages_info_title)).setText(respond.get("title").getAsString());
                ((TextView)view.findViewById(R.id.frag_packages_info_content)).setText(respond.get("content").getAsString());
            }
        }, new ResponseError<JsonObject>() {
            // On failure the info texts keep their previous contents and only the spinner is
            // stopped. The context must be an Activity for this cast to work.
            @Override
            public void error(RespondError<JsonObject> respond) {
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
            }
        }, new LocalError() {
            @Override
            public void error(String message) {
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
            }
        });

        // The two requests run concurrently with no ordering between them. Only this one dismisses
        // the loading dialog, and only this one shows the error dialog.
        Api.getPackages(context, new Response<JsonArray>() {
            @Override
            public void respond(JsonArray respond) {
                // A new layout manager is set on every successful response, and a new adapter
                // whenever the array has items, which replaces the list after a refresh.
                RecyclerView recyclerView = view.findViewById(R.id.frag_packages_rec);
                recyclerView.setLayoutManager(new LinearLayoutManager(context));

                // An empty array installs no adapter, so the recycler keeps whatever it had
                // (nothing on first load), and two fixed messages go into the info fields instead.
                if (!(respond.getAsJsonArray().isEmpty())) {
                    recyclerView.setAdapter(new Adapter(context, Api.gson.fromJson(respond, new TypeToken<List<Packages>>(){}.getType())));
                }
                else {
                    ((TextView)view.findViewById(R.id.frag_packages_info_title)).setText("در حال حاظر امکان خرید اشتراک وحود ندارد");
                    ((TextView)view.findViewById(R.id.frag_packages_info_content)).setText("برای خرید اشتراک با پشتیبانی تماس بگیرید");
                }
                
                // Dismissed only after the list or the empty-state text is in place.
                loading.dismiss();
            }
        }, new ResponseError<JsonObject>() {
            // A server error and a local failure behave alike: they dismiss the dialog and show an
            // error dialog whose retry reruns both requests.
            @Override
            public void error(RespondError<JsonObject> respond) {
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loading.dismiss();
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
            @Override
            public void error(String message) {
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loading.dismiss();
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

    @Override
    public void onResume() {
        super.onResume();

        // Each resume moves focus to the back button, so key navigation starts there.
        view.findViewById(R.id.packages_back).requestFocus();
    }
}
