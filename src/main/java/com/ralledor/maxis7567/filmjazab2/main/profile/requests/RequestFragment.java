/*
 * Shows a page with two tabs, the user's videos in a three-column grid and a list of the user's
 * requests, plus buttons to go back and to open the new-request page. Each onResume calls getData,
 * which fires two independent Api calls: one fills myVideosRec with a PostAdapter, the other fills
 * frag_request_rec with the inner Adapter. The tab buttons only swap button styles and which view
 * is visible; both lists are loaded whichever tab is shown. Deleting a row removes it locally
 * first and calls getData again if the server call fails.
 */
package com.ralledor.maxis7567.filmjazab2.main.profile.requests;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.reflect.TypeToken;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralledor.maxis7567.filmjazab2.PostAdapter;
import com.ralledor.maxis7567.filmjazab2.R;
import com.ralledor.maxis7567.filmjazab2.dialogs.DialogError;
import com.ralledor.maxis7567.filmjazab2.dialogs.DialogLoading;
import com.ralledor.maxis7567.filmjazab2.main.MainActivity;
import com.ralledor.maxis7567.filmjazab2.model.Post;
import com.ralledor.maxis7567.filmjazab2.model.Requests;
import com.ralledor.maxis7567.filmjazab2.services.Api;
import com.ralledor.maxis7567.filmjazab2.services.volley.LocalError;
import com.ralledor.maxis7567.filmjazab2.services.volley.RespondError;
import com.ralledor.maxis7567.filmjazab2.services.volley.Response;
import com.ralledor.maxis7567.filmjazab2.services.volley.ResponseError;
import com.ralledor.maxis7567.filmjazab2.tools.RtlGridLayoutManager;

import java.util.List;

public class RequestFragment extends Fragment {
    private MainActivity activity;
    private Context context;
    private TextView requestsBtn, myVideosBtn;
    private RecyclerView myVideosRec;
    private DialogLoading loading;
    private View view;

    public RequestFragment() {
    }

    public static RequestFragment newInstance() {
        RequestFragment fragment = new RequestFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast ties this fragment to MainActivity; hosting it in any other activity throws
        // ClassCastException here.
        activity = (MainActivity) getActivity();
        context = getContext();
        // Created once in onCreate, so a single loading dialog is reused by every getData call for
        // the fragment's lifetime.
        loading = new DialogLoading(context);
        if (getArguments() != null) {
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_request, container, false);

        view.findViewById(R.id.frag_request_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        view.findViewById(R.id.frag_request_new).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.transitionTo(MainActivity.Pages.NEW_REQUEST);
            }
        });
        /*
         * Defines
         */
        myVideosRec = view.findViewById(R.id.frag_request_my_videos_rec);
        //requests
        View requestsView = view.findViewById(R.id.frag_request_view);
        requestsBtn = view.findViewById(R.id.frag_request_requests);
        myVideosBtn = view.findViewById(R.id.frag_request_my_videos);
        //reset btn:
        requestsBtn.setBackgroundResource(R.drawable.shape_btn_bg_grey);
        requestsBtn.setTextColor(getResources().getColor(R.color.text_white));
        myVideosBtn.setBackgroundResource(R.drawable.shape_btn_bg_grey);
        // The grey shape is recoloured through a tint; the requests tab sets a different tint on
        // this same button, so each state must set it explicitly or the previous tint stays.
        myVideosBtn.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#00AB1E")));

        myVideosBtn.setTextColor(getResources().getColor(R.color.text_black));
        //reset btn:
        //mode:
        myVideosRec.setVisibility(View.VISIBLE);
        requestsView.setVisibility(View.GONE);

        myVideosBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //reset btn:
                requestsBtn.setBackgroundResource(R.drawable.shape_btn_bg_grey);
                requestsBtn.setTextColor(getResources().getColor(R.color.text_white));
                myVideosBtn.setBackgroundResource(R.drawable.shape_btn_bg_grey);
                myVideosBtn.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#00AB1E")));
                myVideosBtn.setTextColor(getResources().getColor(R.color.text_black));
                //reset btn:
                //mode:
                myVideosRec.setVisibility(View.VISIBLE);
                requestsView.setVisibility(View.GONE);
            }
        });
        requestsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //reset btn:
                requestsBtn.setBackgroundResource(R.drawable.shape_btn_bg_primary);
                requestsBtn.setTextColor(getResources().getColor(R.color.text_black));
                myVideosBtn.setBackgroundResource(R.drawable.shape_btn_bg_grey);
                myVideosBtn.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#4E4F53")));
                myVideosBtn.setTextColor(getResources().getColor(R.color.text_white));
                //reset btn:
                //mode:
                myVideosRec.setVisibility(View.GONE);
                requestsView.setVisibility(View.VISIBLE);
            }
        });
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so both lists are fetched again and their adapters rebuilt each
        // time the fragment comes back to the front.
        getData();
    }

    private void getData() {
        // Dismissed when the videos call answers; the requests call never touches the dialog.
        loading.show();
        // The error callbacks of this call retry getData as a whole, so a retry repeats the
        // requests call as well.
        Api.getAllRequestsVideos(context, new Response<JsonArray>() {
            @Override
            public void respond(JsonArray response) {
                // A new three-column RtlGridLayoutManager and a new PostAdapter are set on each
                // response, replacing any previous adapter rather than updating it.
                myVideosRec.setLayoutManager(new RtlGridLayoutManager(context, 3));
                myVideosRec.setAdapter(new PostAdapter(context,
                        Api.gson.fromJson(response, new TypeToken<List<Post>>() {
                        }.getType()), true));
                loading.dismiss();
            }
        }, new ResponseError<JsonObject>() {
            @Override
            public void error(RespondError<JsonObject> error) {
                loading.dismiss();
                new DialogError(context, false, new DialogError.IDialogError() {
                    @Override
                    public void retry() {
                        getData();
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
                        getData();
                    }
                }).show();
            }
        });
        // Errors from this call are ignored: the request list stays as it was, or shows nothing on
        // first load, and no dialog appears.
        Api.getAllRequests(context, new Response<JsonArray>() {
            @Override
            public void respond(JsonArray response) {
                // Looked up from the view inflated in onCreateView on each response rather than
                // kept in a field.
                RecyclerView rec = view.findViewById(R.id.frag_request_rec);
                rec.setLayoutManager(new LinearLayoutManager(context));
                rec.setAdapter(new Adapter(Api.gson.fromJson(response, new TypeToken<List<Requests>>() {}.getType())));
            }
        }, new ResponseError<JsonObject>() {
            @Override
            public void error(RespondError<JsonObject> error) {}
        }, new LocalError() {
            @Override
            public void error(String error) {}
        });
    }

    /**
     * Inner non-static class so it can use the fragment's context and call getData after a failed
     * delete; it holds the parsed list and removes rows from it in place.
     */
    class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {

        private List<Requests> list;

        public Adapter(List<Requests> list) {
            this.list = list;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.item_request, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.bindItem(list.get(position));
        }

        @Override
        public int getItemCount() {
            return list.size();
        }


        class ViewHolder extends RecyclerView.ViewHolder {
            private TextView type, nameFa, nameEn, year, status;
            private View del;

            public ViewHolder(View itemView) {
                super(itemView);
                del = itemView.findViewById(R.id.item_request_del);
                nameEn = itemView.findViewById(R.id.item_request_name_en);
                nameFa = itemView.findViewById(R.id.item_request_name_fa);
                year = itemView.findViewById(R.id.item_request_year);
                status = itemView.findViewById(R.id.item_request_status);
            }

            /**
             * Sets texts and a fresh delete listener each time a holder is bound; the listener
             * finds its row by current adapter position, not by the bound item, so it still
             * targets the right row after earlier rows are removed.
             */
            void bindItem(Requests item) {
                nameFa.setText(item.getNameFa());
                nameEn.setText(item.getNameEn());
                year.setText(item.getReleaseYear());
                status.setText(item.getStatus());
                del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = getAbsoluteAdapterPosition();
                        // item already removed (e.g. a second tap while the removal is pending)
                        if (pos == RecyclerView.NO_POSITION)
                            return;
                        // The id is read before removal, since after list.remove the same position
                        // holds the next row.
                        int id = Adapter.this.list.get(pos).getId();
                        // The row is removed from the list and screen at once, before the server
                        // answers; a failed delete reloads the lists, which brings the row back.
                        Adapter.this.notifyItemRemoved(pos);
                        Adapter.this.list.remove(pos);
                        // Success needs no work because the row is already gone; either failure
                        // calls getData, which reloads both lists and shows the loading dialog
                        // again.
                        Api.deleteRequest(context, new Response<String>() {
                            @Override
                            public void respond(String response) {

                            }
                        }, new ResponseError<JsonObject>() {
                            @Override
                            public void error(RespondError<JsonObject> error) {
                                getData();
                            }
                        }, new LocalError() {
                            @Override
                            public void error(String error) {
                                getData();
                            }
                        }, id);
                    }
                });
            }
        }
    }
}
