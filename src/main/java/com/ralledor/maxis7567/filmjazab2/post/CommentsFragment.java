/*
 * Shows a post's comments and lets the user send a new one. The comment list arrives as a
 * Serializable fragment argument and is displayed through CommentAdapter. The post id for sending
 * is read from the host PostActivity, so the fragment only works inside that activity. Tapping
 * send posts the typed text through Api.postComment. Success clears the box and shows a toast,
 * while either failure callback moves to the UI thread and offers an error dialog whose retry runs
 * the same click handler again.
 */
package com.ralledor.maxis7567.filmjazab2.post;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.ralledor.maxis7567.filmjazab2.R;
import com.ralledor.maxis7567.filmjazab2.dialogs.DialogError;
import com.ralledor.maxis7567.filmjazab2.dialogs.DialogLoading;
import com.ralledor.maxis7567.filmjazab2.model.Comment;
import com.ralledor.maxis7567.filmjazab2.services.Api;
import com.ralledor.maxis7567.filmjazab2.services.volley.LocalError;
import com.ralledor.maxis7567.filmjazab2.services.volley.RespondError;
import com.ralledor.maxis7567.filmjazab2.services.volley.Response;
import com.ralledor.maxis7567.filmjazab2.services.volley.ResponseError;
import com.melsavo.ktoastlib.KToast;

import java.io.Serializable;
import java.util.List;

public class CommentsFragment extends Fragment {

    private PostActivity activity;
    private View view;
    private List<Comment> list;
    private DialogLoading loading;
    private Context context;

    public CommentsFragment() {
        // Required empty public constructor
    }


    /**
     * The list is stored as a Serializable argument, so the cast requires the passed List to be a
     * Serializable implementation such as ArrayList; keeping it in the arguments lets the fragment
     * be re-created with its comments.
     */
    public static CommentsFragment newInstance(List<Comment> list) {
        CommentsFragment fragment = new CommentsFragment();
        Bundle args = new Bundle();
        args.putSerializable("list", (Serializable) list);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        // The cast throws a ClassCastException if the host isn't a PostActivity; the send handler
        // later reads activity.post from it.
        activity = (PostActivity) getActivity();
        if (getArguments() != null) {
            // Without arguments the list stays null, and CommentAdapter would then fail on its
            // first size query.
            list = (List<Comment>) getArguments().getSerializable("list");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_comments, container, false);
        loading = new DialogLoading(context);

        RecyclerView rv = view.findViewById(R.id.single_post_comment_rec);
        rv.setLayoutManager(new LinearLayoutManager(context));
        rv.setAdapter(new CommentAdapter(context, list));

        EditText input = view.findViewById(R.id.single_post_comment_input);
        View send = view.findViewById(R.id.single_post_comment_send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty input sends nothing; text made only of spaces still counts, since only the
                // length is checked.
                if (input.length() > 0) {
                    JsonObject params = new JsonObject();
                    params.addProperty("message", input.getText().toString());
                    // The post id comes from the host activity's current post, not from the
                    // fragment's arguments.
                    params.addProperty("post_id", activity.post.getId());

                    Api.postComment(context, new Response<JsonObject>() {
                        @Override
                        public void respond(JsonObject response) {
                            // The box is cleared only once the comment is in, so a retry from the
                            // error dialog sends the same text again.
                            input.getText().clear();
                            KToast.successToast(activity, "نظر شما ثبت شد و پس از تایید ادمین نمایش داده می شود.", Gravity.BOTTOM, 1000, 12323);
                        }
                    }, new ResponseError<JsonObject>() {
                        @Override
                        public void error(RespondError<JsonObject> respondError) {
                            // Dialog work is posted to the UI thread through the activity,
                            // whichever thread the callback arrives on.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loading.dismiss();
                                    DialogError error = new DialogError(context, false, new DialogError.IDialogError() {
                                        @Override
                                        public void retry() {
                                            // Retry re-enters the send handler, which reads the
                                            // input box again, so the text still in the box is
                                            // what gets resent; if the box is empty by then,
                                            // nothing is sent.
                                            onClick(view);
                                        }
                                    });
                                    error.show();
                                }
                            });
                        }
                    }, new LocalError() {
                        @Override
                        public void error(String msg) {
                            // A local failure is handled exactly like a server error: the loading
                            // dialog is dismissed and the same retry is offered.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loading.dismiss();
                                    DialogError error = new DialogError(context, false, new DialogError.IDialogError() {
                                        @Override
                                        public void retry() {
                                            onClick(view);
                                        }
                                    });
                                    error.show();
                                }
                            });
                        }
                    }, params);
                }
            }
        });

        return view;
    }
}
