/*
 * Shows the user's transactions in a pull-to-refresh list. onCreateView inflates the layout, wires
 * the back control and the refresh gesture, then loads once through getData. getData also runs
 * again on every swipe and on every retry from an error dialog. Each call fetches a JSON array
 * through Api.getTransactions, turns it into Transaction objects with Api.gson, and installs a
 * fresh Adapter. context and activity are captured in onCreate, so onCreateView and getData depend
 * on onCreate having run first.
 */
package com.ralledor.maxis7567.filmjazab2.main.profile.transactions;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.common.reflect.TypeToken;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralledor.maxis7567.filmjazab2.R;
import com.ralledor.maxis7567.filmjazab2.dialogs.DialogError;
import com.ralledor.maxis7567.filmjazab2.dialogs.DialogLoading;
import com.ralledor.maxis7567.filmjazab2.model.Transaction;
import com.ralledor.maxis7567.filmjazab2.services.Api;
import com.ralledor.maxis7567.filmjazab2.services.volley.LocalError;
import com.ralledor.maxis7567.filmjazab2.services.volley.RespondError;
import com.ralledor.maxis7567.filmjazab2.services.volley.Response;
import com.ralledor.maxis7567.filmjazab2.services.volley.ResponseError;

import java.util.List;

public class TransactionsFragment extends Fragment {

    private Context context;
    private FragmentActivity activity;

    private View view;

    private SwipeRefreshLayout swipeRefreshLayout;

    public TransactionsFragment() {
    }

    /**
     * Attaches an empty Bundle; the fragment reads no arguments from it.
     */
    public static TransactionsFragment newInstance() {
        TransactionsFragment fragment = new TransactionsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        activity = getActivity();

        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_transactions, container, false);

        view.findViewById(R.id.frag_profile_transactions).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back control only delegates to the host activity's normal back handling.
                activity.onBackPressed();
            }
        });

        swipeRefreshLayout = view.findViewById(R.id.frag_transaction_refresh);
        // The swipe spinner is already showing when this fires, so getData skips the loading
        // dialog in this path.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });

        getData();



        return view;
    }

    /**
     * Each call builds a new loading dialog. It is shown only when the load did not come from a
     * swipe, so only one progress indicator appears. Every callback path dismisses the dialog,
     * whether or not it was shown.
     */
    private void getData() {

        DialogLoading loading = new DialogLoading(context);
        if(!swipeRefreshLayout.isRefreshing()){
            loading.show();
        }

        // Three callbacks follow: a successful JSON array, a server error object, and a local
        // error message.
        Api.getTransactions(context, new Response<JsonArray>() {
            @Override
            public void respond(JsonArray response) {

                // On every success the list gets a new layout manager and a new adapter, which
                // replaces the previous rows instead of updating them in place.
                RecyclerView recyclerView = view.findViewById(R.id.frag_transaction_rec);
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
                // The anonymous TypeToken subclass captures the generic type List<Transaction>, so
                // Gson builds Transaction elements rather than generic maps.
                recyclerView.setAdapter(new Adapter(context ,
                        Api.gson.fromJson(
                                response,
                                new TypeToken<List<Transaction>>(){}.getType()
                        )));

                // Stops the swipe spinner after a pull-to-refresh; when the load did not come from
                // a swipe, this call has no visible effect.
                swipeRefreshLayout.setRefreshing(false);

                loading.dismiss();
            }
        }, new ResponseError<JsonObject>() {
            // Switches to the UI thread by casting context to Activity, so this fails if the
            // fragment's context is not an Activity. It then clears both progress indicators and
            // offers a non-cancelable retry dialog.
            @Override
            public void error(RespondError<JsonObject> errorObject) {
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loading.dismiss();
                        swipeRefreshLayout.setRefreshing(false);
                        new DialogError(context, false, new DialogError.IDialogError() {
                            @Override
                            public void retry() {
                                // A retry starts a completely new request, with its own loading
                                // dialog.
                                getData();
                            }
                        }).show();
                    }
                });
            }
        }, new LocalError() {
            // Handles local failures exactly like server errors: it clears both progress
            // indicators, shows the error dialog, and reruns getData on retry.
            @Override
            public void error(String ex) {
                ((Activity)context).runOnUiThread(new Runnable() {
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
}
