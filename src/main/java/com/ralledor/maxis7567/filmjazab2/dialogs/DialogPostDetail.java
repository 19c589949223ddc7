/*
 * Shows a full-screen dialog with one post's details, first filled from the passed Post. When a
 * login token is stored, it also fetches the post from the server through Api.getPostData. On
 * success, that response replaces the genre and year lines and wires the bookmark, like and
 * dislike icons to their own Api calls. Without a token, those three icons only show a toast. The
 * isBookmark field is the one piece of state kept between the server response and later bookmark
 * taps. The eye icon opens PostActivity for the post in either case.
 */
package com.ralledor.maxis7567.filmjazab2.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;

import com.google.gson.JsonObject;
import com.ralledor.maxis7567.filmjazab2.R;
import com.ralledor.maxis7567.filmjazab2.main.MainActivity;
import com.ralledor.maxis7567.filmjazab2.model.Post;
import com.ralledor.maxis7567.filmjazab2.model.Taxonomy;
import com.ralledor.maxis7567.filmjazab2.post.PostActivity;
import com.ralledor.maxis7567.filmjazab2.services.Api;
import com.ralledor.maxis7567.filmjazab2.services.volley.LocalError;
import com.ralledor.maxis7567.filmjazab2.services.volley.RespondError;
import com.ralledor.maxis7567.filmjazab2.services.volley.Response;
import com.ralledor.maxis7567.filmjazab2.services.volley.ResponseError;
import com.ralledor.maxis7567.filmjazab2.tools.DataBaseTokenID;
import com.ralledor.maxis7567.filmjazab2.tools.Picasso;
import com.melsavo.ktoastlib.KToast;

import java.util.List;

public class DialogPostDetail extends AppCompatDialog {
    private View view;
    /**
     * Holds the bookmark state last confirmed by the server. It is set from the fetched post data
     * and changed only in the success callback of Api.addToWatchList. The error callbacks redraw
     * the icon from this value.
     */
    private boolean isBookmark;

    @Override
    public void show() {
        // The window is adjusted after super.show(), so these settings apply to the window that is
        // now showing. With a transparent background and MATCH_PARENT in both directions, the root
        // view covers the whole screen, and a tap anywhere outside the content reaches the root's
        // dismiss listener.
        super.show();
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public DialogPostDetail(@NonNull Context context, Post post) {
        super(context);
        // The layout is inflated with no parent, and its root is kept in the view field. Every
        // later findViewById call, including those inside the callbacks, searches this root.
        view = LayoutInflater.from(context).inflate(R.layout.dialog_post_detail, null);
        setContentView(view);

        // The root fills the screen, so this listener dismisses the dialog when the user taps
        // outside the content block.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        view.findViewById(R.id.dialog_post_detail_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // Swallows clicks so that tapping the content does not dismiss the dialog
        view.findViewById(R.id.dialog_post_detail_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        Picasso.load(context, post.getImage(), (ImageView) view.findViewById(R.id.dialog_post_detail_image), R.drawable.img_movienight);
        ((TextView) view.findViewById(R.id.dialog_post_detail_name)).setText(post.getTitle());

        // For series the episode line is built from a fixed text plus the season and episode
        // numbers. For any other type the line is removed with GONE, so it takes no space.
        if (post.getType().equals("series")) {
            ((TextView) view.findViewById(R.id.dialog_post_detail_episode)).setText("\u0641\u0635\u0644 " + post.getSeason() + " \u0642\u0633\u0645\u062a " + post.getEpisode());
        } else
            view.findViewById(R.id.dialog_post_detail_episode).setVisibility(View.GONE);

        ((TextView) view.findViewById(R.id.dialog_post_detail_year)).setText("\u062a\u0648\u0644\u06cc\u062f " + post.getYear() + " " + post.getCountry() + "  IMDB " + post.getImdbRate());
        // The genre line starts with a fixed prefix. The loop then appends at most three genre
        // names, joined by "-", with no dash after the last one.
        String genres = "\u0698\u0627\u0646\u0631: ";


        List<Taxonomy> genreList = post.getGenres();
        if (genreList != null) {
            // The loop is capped at three names. For example, five genres give size 3 and the text
            // prefix+"A-B-C". One genre gives prefix+"A". An empty or null list leaves only the
            // prefix.
            int size = post.getGenres().size() < 3 ? post.getGenres().size() : 3;
            for (int i = 0; i < size; i++) {
                genres = genres.concat(post.getGenres().get(i).getName());
                if (i + 1 != size)
                    genres = genres.concat("-");
            }
        }
        ((TextView) view.findViewById(R.id.dialog_post_detail_genres)).setText(genres);

        // The subtitle and dub badges are visible in the layout by default. They are hidden only
        // when the post lacks that feature.
        if (!post.isSubed())
            view.findViewById(R.id.dialog_post_detail_subed).setVisibility(View.GONE);
        if (!post.isDubed())
            view.findViewById(R.id.dialog_post_detail_dubed).setVisibility(View.GONE);

        View linearView = view.findViewById(R.id.dialog_post_detail_linear_view);
        View loading = view.findViewById(R.id.dialog_post_detail_loading);
        // Server data and the interactive controls are loaded only when a token is stored.
        // Otherwise the else branch keeps the passed Post's details and makes the controls show a
        // login prompt.
        if (DataBaseTokenID.thereIsToken(context)) {
            linearView.setVisibility(View.GONE);
            loading.setVisibility(View.VISIBLE);
            // While the request runs, the details block is swapped for a loading view. If the
            // request fails, the details from the passed Post come back and the like, dislike and
            // bookmark controls stay unwired.
            Api.getPostData(context, new Response<JsonObject>() {
                @Override
                public void respond(JsonObject postData) {
                    loading.setVisibility(View.GONE);
                    linearView.setVisibility(View.VISIBLE);

                    // The same JSON is read twice. Gson maps it to a Post for display and ids,
                    // while is_bookmark and type_like are read straight from the raw object
                    // further down.
                    Post remotePost = Api.gson.fromJson(postData, Post.class);

                    String genres = "\u0698\u0627\u0646\u0631: ";
                    // size is reused by the countries loop below. Each loop sets size again before
                    // using it, so the starting value of 3 is never read.
                    int size = 3;

                    List<Taxonomy> genreList = remotePost.getGenres();
                    if (genreList != null) {
                        size = remotePost.getGenres().size() < 3 ? remotePost.getGenres().size() : 3;
                        for (int i = 0; i < size; i++) {
                            genres = genres.concat(remotePost.getGenres().get(i).getName());
                            if (i + 1 != size)
                                genres = genres.concat("-");
                        }
                    }
                    // The year line is rebuilt from remote data. It is the prefix and the year,
                    // then at most three country names, each followed by a space. For example, two
                    // countries give prefix+"2010 X Y ", and IMDB and the rate are appended after
                    // two more spaces.
                    String countries = "\u062a\u0648\u0644\u06cc\u062f: " + remotePost.getYear() + " ";

                    if (remotePost.getCountries() != null) {


                        size = remotePost.getCountries().size() < 3 ? remotePost.getCountries().size() : 3;
                        for (int i = 0; i < size; i++) {
                            countries = countries.concat(remotePost.getCountries().get(i).getName() + " ");
                        }
                    }

                    ((TextView) view.findViewById(R.id.dialog_post_detail_genres)).setText(genres);
                    ((TextView) view.findViewById(R.id.dialog_post_detail_year)).setText(countries + "  IMDB " + remotePost.getImdbRate());

                    ImageView bookmarkImageView = view.findViewById(R.id.dialog_post_detail_add_watch_list);
                    // is_bookmark is read from the raw response, not from remotePost. The value
                    // drives the first icon and the starting toggle state.
                    isBookmark = postData.get("is_bookmark").getAsBoolean();
                    if (isBookmark)
                        bookmarkImageView.setImageResource(R.drawable.ic_bookmark);
                    else
                        bookmarkImageView.setImageResource(R.drawable.ic_bookmark_o);
                    // The icon flips at once, but isBookmark changes only when the server answers.
                    // On an error the icon is set back from isBookmark, which kept the old value.
                    bookmarkImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // add is the requested new state: 0 removes the post from the watch
                            // list and 1 adds it. It is decided from isBookmark before the
                            // request, so the icon flips at once as feedback.
                            int add;
                            if (isBookmark) {
                                bookmarkImageView.setImageResource(R.drawable.ic_bookmark_o);
                                add = 0;

                            } else {
                                bookmarkImageView.setImageResource(R.drawable.ic_bookmark);
                                add = 1;
                            }

                            JsonObject jsonObject = new JsonObject();
                            // The request body carries the id from the server copy of the post and
                            // the add flag.
                            jsonObject.addProperty("post", remotePost.getId());
                            jsonObject.addProperty("add", add);

                            Api.addToWatchList(context, new Response<JsonObject>() {
                                @Override
                                public void respond(JsonObject result) {
                                    // The success branch uses the captured add value to set
                                    // isBookmark and choose the toast. The icon is then redrawn
                                    // from the new state.
                                    if (add == 1) {
                                        isBookmark = true;
                                        // The toast call casts context to Activity, so this dialog
                                        // must be built with an Activity context. The same applies
                                        // to the other toasts below.
                                        KToast.successToast((Activity) context, "\u0628\u0647 \u0639\u0644\u0627\u0642\u0639\u0645\u0646\u062f\u06cc \u0647\u0627 \u0627\u0636\u0627\u0641\u0647 \u0634\u062f", Gravity.BOTTOM, 1000, 123414);
                                    } else {
                                        isBookmark = false;
                                        KToast.successToast((Activity) context, "\u0627\u0632 \u0639\u0644\u0627\u0642\u0639\u0645\u0646\u062f\u06cc \u0647\u0627 \u062d\u0630\u0641 \u0634\u062f", Gravity.BOTTOM, 1000, 123414);
                                    }

                                    if (isBookmark)
                                        bookmarkImageView.setImageResource(R.drawable.ic_bookmark);
                                    else
                                        bookmarkImageView.setImageResource(R.drawable.ic_bookmark_o);
                                }
                            }, new ResponseError<JsonObject>() {
                                @Override
                                public void error(RespondError<JsonObject> respondError) {
                                    // Both failure paths redraw from isBookmark, which still holds
                                    // the old state. This undoes the early flip done in onClick.
                                    if (isBookmark)
                                        bookmarkImageView.setImageResource(R.drawable.ic_bookmark);
                                    else
                                        bookmarkImageView.setImageResource(R.drawable.ic_bookmark_o);
                                }
                            }, new LocalError() {
                                @Override
                                public void error(String message) {
                                    if (isBookmark)
                                        bookmarkImageView.setImageResource(R.drawable.ic_bookmark);
                                    else
                                        bookmarkImageView.setImageResource(R.drawable.ic_bookmark_o);
                                }
                            }, jsonObject);


                        }
                    });
                    ImageView dislike = view.findViewById(R.id.dialog_post_detail_dislike);
                    ImageView like = view.findViewById(R.id.dialog_post_detail_like);





                    // A JSON null type_like means the user has not rated the post, so both icons
                    // show the outline drawable. The same ic_like drawable is used for a filled
                    // like and a filled dislike.
                    if (postData.get("type_like").isJsonNull()) {
                        dislike.setImageResource(R.drawable.ic_like_o);
                        like.setImageResource(R.drawable.ic_like_o);
                    } else {


                        // Only "like" and "dislike" are handled. Any other string leaves both
                        // icons as the layout draws them.
                        switch (postData.get("type_like").getAsString()) {
                            case "like":
                                like.setImageResource(R.drawable.ic_like);
                                dislike.setImageResource(R.drawable.ic_like_o);
                                break;
                            case "dislike":
                                dislike.setImageResource(R.drawable.ic_like);
                                like.setImageResource(R.drawable.ic_like_o);
                                break;
                        }
                    }

                    like.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The last argument true marks this as a like request, and the dislike
                            // listener passes false.
                            Api.likePost(context, new Response<JsonObject>() {
                                @Override
                                public void respond(JsonObject result) {
                                    dislike.setImageResource(R.drawable.ic_like_o);
                                    // A success value of 0 leaves like unfilled, and any other
                                    // value fills it. dislike is cleared in both cases, so at most
                                    // one of the two is filled after a response.
                                    if (result.get("success").getAsInt() == 0)
                                        like.setImageResource(R.drawable.ic_like_o);
                                    else
                                        like.setImageResource(R.drawable.ic_like);
                                }
                            }, new ResponseError<JsonObject>() {
                                @Override
                                public void error(RespondError<JsonObject> respondError) {

                                }
                            }, new LocalError() {
                                @Override
                                public void error(String message) {

                                }
                            }, remotePost.getId(), true);
                        }
                    });

                    dislike.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Api.likePost(context, new Response<JsonObject>() {
                                @Override
                                public void respond(JsonObject result) {
                                    // This mirrors the like handler. dislike follows the success
                                    // value, and like is always cleared.
                                    if (result.get("success").getAsInt() == 0)
                                        dislike.setImageResource(R.drawable.ic_like_o);
                                    else
                                        dislike.setImageResource(R.drawable.ic_like);

                                    like.setImageResource(R.drawable.ic_like_o);
                                }
                            }, new ResponseError<JsonObject>() {
                                @Override
                                public void error(RespondError<JsonObject> respondError) {

                                }
                            }, new LocalError() {
                                @Override
                                public void error(String message) {

                                }
                            }, remotePost.getId(), false);
                        }
                    });

                }
            }, new ResponseError<JsonObject>() {
                @Override
                public void error(RespondError<JsonObject> respondError) {
                    // On either failure the details block returns, still showing the values from
                    // the passed Post. The bookmark, like and dislike icons keep no listeners from
                    // this request.
                    loading.setVisibility(View.GONE);
                    linearView.setVisibility(View.VISIBLE);
                }
            }, new LocalError() {
                @Override
                public void error(String message) {
                    loading.setVisibility(View.GONE);
                    linearView.setVisibility(View.VISIBLE);
                }
            }, post.getId());


        } else {
            // Without a token, each of the three controls only shows an info toast.
            view.findViewById(R.id.dialog_post_detail_like).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    KToast.infoToast((Activity) context, "\u0627\u0628\u062a\u062f\u0627 \u0648\u0627\u0631\u062f \u062d\u0633\u0627\u0628 \u06a9\u0627\u0631\u0628\u0631\u06cc \u0634\u0648\u06cc\u062f.", Gravity.BOTTOM, 1000);
                }
            });
            view.findViewById(R.id.dialog_post_detail_dislike).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    KToast.infoToast((Activity) context, "\u0627\u0628\u062a\u062f\u0627 \u0648\u0627\u0631\u062f \u062d\u0633\u0627\u0628 \u06a9\u0627\u0631\u0628\u0631\u06cc \u0634\u0648\u06cc\u062f.", Gravity.BOTTOM, 1000);
                }
            });
            view.findViewById(R.id.dialog_post_detail_add_watch_list).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    KToast.infoToast((Activity) context, "\u0627\u0628\u062a\u062f\u0627 \u0648\u0627\u0631\u062f \u062d\u0633\u0627\u0628 \u06a9\u0627\u0631\u0628\u0631\u06cc \u0634\u0648\u06cc\u062f.", Gravity.BOTTOM, 1000);
                }
            });

        }


        // The eye icon works whether or not a token is stored. It always uses the passed post's
        // id, not the server copy.
        view.findViewById(R.id.dialog_post_detail_eye).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(context, PostActivity.class);
                intent.putExtra("id", post.getId());
                // The vip extra is added only when MainActivity.profile is set. Otherwise
                // PostActivity receives the id alone.
                if (MainActivity.profile != null)
                    intent.putExtra("vip", MainActivity.profile.isVip());
                context.startActivity(intent);
                // The dialog closes after the activity is started.
                dismiss();
            }
        });





    }

}
