/*
 * Shows a form for asking for a new title. The user picks movie or series with two toggle labels,
 * fills nameFa, nameEn and releaseYear, and taps save. Save runs validate, then sendRq, which
 * posts a JSON body through Api.sendNewRequest behind a loading dialog. Success shows a toast and
 * goes back; either kind of failure offers a retry dialog that reruns sendRq. The isMovie flag is
 * the only state shared by the toggle handlers, toggleRqType and sendRq.
 */
package com.ralledor.maxis7567.filmjazab2.main.profile.requests;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.ralledor.maxis7567.filmjazab2.R;
import com.ralledor.maxis7567.filmjazab2.dialogs.DialogError;
import com.ralledor.maxis7567.filmjazab2.dialogs.DialogLoading;
import com.ralledor.maxis7567.filmjazab2.main.MainActivity;
import com.ralledor.maxis7567.filmjazab2.services.Api;
import com.ralledor.maxis7567.filmjazab2.services.volley.LocalError;
import com.ralledor.maxis7567.filmjazab2.services.volley.RespondError;
import com.ralledor.maxis7567.filmjazab2.services.volley.Response;
import com.ralledor.maxis7567.filmjazab2.services.volley.ResponseError;
import com.melsavo.ktoastlib.KToast;

public class NewReqFragment extends Fragment {
    /**
     * Starts false, so a request is sent as a series unless the movie label is tapped first; only
     * toggleRqType changes it.
     */
    private boolean isMovie = false;

    public NewReqFragment() {
        // Required empty public constructor
    }

    private Context context;
    private MainActivity activity;
    private View view;
    private TextView movie, series;
    private EditText nameEn, nameFa, releaseYear;
    private DialogLoading loading;

    public static NewReqFragment newInstance() {
        NewReqFragment fragment = new NewReqFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        // The cast ties this fragment to MainActivity; hosting it in any other activity throws
        // ClassCastException here.
        activity = (MainActivity) getActivity();
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_new_req, container, false);
        // Built from the context cached in onCreate, so onCreate must have run before the view is
        // created.
        loading = new DialogLoading(context);
        //backPress
        view.findViewById(R.id.frag_new_request_back).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.onBackPressed();
                    }
                });
        //view define
        movie = view.findViewById(R.id.frag_new_request_movie);
        series = view.findViewById(R.id.frag_new_request_series);
        nameEn = view.findViewById(R.id.frag_new_request_name_en);
        nameFa = view.findViewById(R.id.frag_new_request_name_fa);
        releaseYear = view.findViewById(R.id.frag_new_request_release_year);
        //Toggle rq type
        movie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the label that is already selected does nothing, so toggleRqType always
                // moves the selection to the tapped label rather than flipping it away from it.
                if (!isMovie)
                    toggleRqType();
            }
        });
        series.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isMovie)
                    toggleRqType();
            }
        });
        //save
        view.findViewById(R.id.frag_new_request_save)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A failed check only shows an error toast; nothing is sent and the
                        // loading dialog is not shown.
                        if (validate())
                            sendRq();
                        else {
                            KToast.errorToast(activity,
                                    "\u0644\u0637\u0641\u0627 \u0641\u0631\u0645 \u0631\u0627 \u062a\u06a9\u0645\u06cc\u0644 \u06a9\u0646\u06cc\u062f",
                                    Gravity.BOTTOM, 1000, 12121);
                        }
                    }
                });
        return view;
    }

    private boolean validate() {
        // Checks only that each field is non-empty: whitespace-only text passes, and the year is
        // not checked for digits or range.
        if (nameFa.getText().length() == 0)
            return false;
        if (nameEn.getText().length() == 0)
            return false;
        return releaseYear.getText().length() != 0;
    }

    private void sendRq() {
        // Shown before the call and dismissed in every callback below, including before a retry
        // dialog opens, so a retry shows it again cleanly.
        loading.show();
        // The body is rebuilt from the current field values on every call, so a retry sends
        // whatever the fields hold at that moment. Example: with isMovie false it carries type
        // series plus name_fa, name_en and year.
        JsonObject body = new JsonObject();
        if (isMovie)
            body.addProperty("type", "movie");
        else
            body.addProperty("type", "series");
        body.addProperty("name_fa", nameFa.getText().toString());
        body.addProperty("name_en", nameEn.getText().toString());
        // The year is sent as a string, since the text is never parsed into a number.
        body.addProperty("year", releaseYear.getText().toString());
        Api.sendNewRequest(context, new Response<String>() {
            @Override
            public void respond(String response) {
                KToast.successToast(activity,
                        "\u062f\u0631\u062e\u0648\u0627\u0633\u062a \u0634\u0645\u0627 \u0627\u0631\u0633\u0627\u0644 \u0634\u062f",
                        Gravity.BOTTOM, 1000, 214);
                loading.dismiss();
                // Leaves the form by going back once the server accepts the request.
                activity.onBackPressed();
            }
        }, new ResponseError<JsonObject>() {
            @Override
            public void error(RespondError<JsonObject> error) {
                loading.dismiss();
                // Server errors open DialogError with true and local errors with false; both retry
                // by calling sendRq again.
                new DialogError(context, true, new DialogError.IDialogError() {
                    @Override
                    public void retry() {
                        sendRq();
                    }
                }).show();
            }
        }, new LocalError() {
            @Override
            public void error(String error) {
                loading.dismiss();
                new DialogError(context, false, new DialogError.IDialogError() {
                    @Override
                    public void retry() {
                        sendRq();
                    }
                }).show();
            }
        }, body);
    }

    /**
     * Swaps the two labels' looks and flips isMovie: the selected label gets shape_btn_bg_primary
     * with text_black, the other shape_input_bg with text_white.
     */
    private void toggleRqType() {
        if (isMovie) {
            movie.setBackgroundResource(R.drawable.shape_input_bg);
            movie.setTextColor(getResources().getColor(R.color.text_white));
            series.setBackgroundResource(R.drawable.shape_btn_bg_primary);
            series.setTextColor(getResources().getColor(R.color.text_black));
            isMovie = false;
        } else {
            movie.setBackgroundResource(R.drawable.shape_btn_bg_primary);
            movie.setTextColor(getResources().getColor(R.color.text_black));
            series.setBackgroundResource(R.drawable.shape_input_bg);
            series.setTextColor(getResources().getColor(R.color.text_white));
            isMovie = true;
        }
    }
}
