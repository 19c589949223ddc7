/*
 * Shows the detail screen for one post. It fetches the post by the "id" Intent extra, maps the
 * reply into a Post through Api.gson, and also keeps the raw JsonObject so that setUpData can read
 * keys such as movie_bg, link_download, is_bookmark, type_like, movie_ages, collection, related
 * and comments by name. Control runs from onCreate to getData, and then to setUpData on success.
 * The swipe-to-refresh gesture and the error dialog's retry both call getData again, so setUpData
 * can run several times and re-binds its listeners each time. The bookmark, like, dislike and
 * comment buttons post to Api and update their icons or show toasts from the replies.
 */
package com.ralledor.maxis7567.filmjazab2.post;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.text.Layout;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.common.reflect.TypeToken;
import com.google.gson.JsonObject;
import com.ralledor.maxis7567.filmjazab2.tools.DataBaseTokenID;
import com.ralledor.maxis7567.filmjazab2.tools.RtlGridLayoutManager;
import com.ralledor.maxis7567.filmjazab2.ActorAdapter;
import com.ralledor.maxis7567.filmjazab2.PostAdapter;
import com.ralledor.maxis7567.filmjazab2.R;
import com.ralledor.maxis7567.filmjazab2.dialogs.DialogBuySinglePost;
import com.ralledor.maxis7567.filmjazab2.dialogs.DialogError;
import com.ralledor.maxis7567.filmjazab2.dialogs.DialogLoading;
import com.ralledor.maxis7567.filmjazab2.dialogs.DialogLoginWarning;
import com.ralledor.maxis7567.filmjazab2.dialogs.DialogNonVipWarning;
import com.ralledor.maxis7567.filmjazab2.main.MainActivity;
import com.ralledor.maxis7567.filmjazab2.model.Comment;
import com.ralledor.maxis7567.filmjazab2.model.MediaFiles;
import com.ralledor.maxis7567.filmjazab2.model.Post;
import com.ralledor.maxis7567.filmjazab2.player.PlayerActivity;
import com.ralledor.maxis7567.filmjazab2.post.download.DownloadPageData;
import com.ralledor.maxis7567.filmjazab2.post.download.item.PostPlayableItemsActivity;
import com.ralledor.maxis7567.filmjazab2.post.download.seasons.SeasonsActivity;
import com.ralledor.maxis7567.filmjazab2.services.Api;
import com.ralledor.maxis7567.filmjazab2.services.volley.LocalError;
import com.ralledor.maxis7567.filmjazab2.services.volley.RespondError;
import com.ralledor.maxis7567.filmjazab2.services.volley.Response;
import com.ralledor.maxis7567.filmjazab2.services.volley.ResponseError;
import com.ralledor.maxis7567.filmjazab2.tools.Picasso;
import com.ralledor.maxis7567.filmjazab2.tools.RtlLinearLayoutManager;
import com.melsavo.ktoastlib.KToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads two Intent extras. "id" is the post to load and becomes 0 when absent. "vip" is read as
 * false when absent; it is passed to the adapters and checked by the play and download buttons.
 */
public class SinglePostActivity extends AppCompatActivity{

    /**
     * Pull-to-refresh container. Its isRefreshing state tells getData whether to show the modal
     * loading dialog as well.
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Created once in onCreate, before the first getData call, which shows it.
     */
    private DialogLoading loading;
    /**
     * Last bookmark state the server confirmed, first taken from "is_bookmark". While a watch-list
     * request is in flight, the icon can differ from it.
     */
    private boolean isBookmark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_post);

        findViewById(R.id.single_post_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Must exist before the getData call below, because getData shows this dialog unless a
        // refresh is already running.
        loading = new DialogLoading(this);

        swipeRefreshLayout = findViewById(R.id.single_post_refresh);
        // A pull reloads the whole post. Because isRefreshing is then true, getData skips the
        // loading dialog.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });
        getData();

    }

    /**
     * get post data
     */
    private void getData() {
        // When the user pulled to refresh, the swipe spinner is already visible, so only the first
        // load and retries get the modal dialog.
        if(!swipeRefreshLayout.isRefreshing()) {
            loading.show();
        }
        // Requests the post by id. Both error callbacks clear the spinner and the dialog and offer
        // a retry that calls getData again with the same Intent id.
        Api.getPostData(this, new Response<JsonObject>() {
            @Override
            public void respond(JsonObject data) {
                // The same JSON is handed over twice: once as a typed Post for its getters, and
                // once raw for the keys setUpData reads by name.
                setUpData(Api.gson.fromJson(data, Post.class), data);
                swipeRefreshLayout.setRefreshing(false);
                loading.dismiss();
            }
        }, new ResponseError<JsonObject>() {
            @Override
            public void error(RespondError<JsonObject> error) {
                // Views are touched only through runOnUiThread in this error path. The success
                // callback above calls setUpData directly.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loading.dismiss();
                        swipeRefreshLayout.setRefreshing(false);
                        new DialogError(SinglePostActivity.this, false, new DialogError.IDialogError() {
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
            public void error(String error) {
                // The LocalError message string is not shown. The screen reacts exactly as it does
                // to a server error.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loading.dismiss();
                        swipeRefreshLayout.setRefreshing(false);
                        new DialogError(SinglePostActivity.this, false, new DialogError.IDialogError() {
                            @Override
                            public void retry() {
                                getData();
                            }
                        }).show();

                    }
                });
            }
        }, getIntent().getIntExtra("id", 0));
    }

    /**
     * setup data in views
     */
    private void setUpData(final Post post, final JsonObject response) {

        //set image
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape the image comes from "movie_bg" in the raw JSON; in portrait it comes
            // from Post.getImage. Both calls pass img_movienight as the drawable argument.
            Picasso.load(this, response.get("movie_bg").getAsString(), findViewById(R.id.single_post_image), R.drawable.img_movienight);
        }else {
            Picasso.load(this, post.getImage(), findViewById(R.id.single_post_image), R.drawable.img_movienight);
        }

        //set data
        ((TextView)findViewById(R.id.single_post_name)).setText(post.getTitle());
        ((TextView)findViewById(R.id.single_post_desc)).setText(post.getDesc());

        // The description text is set again here, and this reference is kept so the toggle
        // listener below can change maxLines.
        final TextView desc = findViewById(R.id.single_post_desc);
        desc.setText(post.getDesc());

        final TextView descMore = findViewById(R.id.single_post_desc_more);
        // getLayout returns null until the TextView has been laid out. In that case neither branch
        // below runs, and descMore keeps its current visibility and gets no click handler.
        Layout l = desc.getLayout();
        if ( l != null) {
            int lines = l.getLineCount();
            // The else below belongs to the inner ellipsis check, so a layout with zero lines also
            // leaves descMore untouched.
            if ( lines > 0 )
                if ( l.getEllipsisCount(lines-1) > 0) {
                descMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // maxLines itself serves as the toggle state. Exactly 2 counts as
                        // collapsed and expands to Integer.MAX_VALUE; any other value collapses
                        // back to 2. The label text is swapped each time.
                        if (desc.getMaxLines() == 2){
                            desc.setMaxLines(Integer.MAX_VALUE);
                            descMore.setText("خلاصه");
                        } else {
                            desc.setMaxLines(2);
                            descMore.setText("ادامه متن");
                        }
                    }
                });
            }else{
                descMore.setVisibility(View.GONE);
            }
        }

        ((TextView)findViewById(R.id.single_post_like_ave)).setText(post.getAveLike() + "%");
        ((TextView)findViewById(R.id.single_post_imdb)).setText("IMDB " + post.getImdbRate());
        ((TextView)findViewById(R.id.single_post_year)).setText(post.getYear() + " " + post.getCountry());

        // Each badge is set in both directions because setUpData reruns on refresh and must clear
        // a badge shown by an earlier load.
        if (post.isDubed()) {
            findViewById(R.id.single_post_dubed).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.single_post_dubed).setVisibility(View.GONE);
        }

        if(post.isSubed()) {
            findViewById(R.id.single_post_subed).setVisibility(View.VISIBLE);
        }else {
            findViewById(R.id.single_post_subed).setVisibility(View.GONE);
        }

        // post() defers the scroll until after layout, when the scroll view knows its content
        // width. FOCUS_RIGHT then scrolls the row to its right end.
        findViewById(R.id.single_post_scroll).post(new Runnable() {
            @Override
            public void run() {
                ((HorizontalScrollView)findViewById(R.id.single_post_scroll)).fullScroll(HorizontalScrollView.FOCUS_RIGHT);
            }
        });

        // A link of 20 characters or fewer, including an empty string, counts as no preview and
        // hides the button. A 45-character URL would show it.
        if(post.getPreviewLink().length() > 20 ) {
            findViewById(R.id.single_post_preview_btn).setVisibility(View.VISIBLE);
            findViewById(R.id.single_post_preview_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SinglePostActivity.this, PlayerActivity.class);
                    ArrayList<MediaFiles> medias = new ArrayList<>();
                    // Builds a one-item playlist in which the preview link is passed for all six
                    // link arguments of MediaFiles, so the player receives that URL whichever
                    // argument it reads.
                    medias.add(new MediaFiles(post.getTitle(), post.getPreviewLink(), post.getPreviewLink(), post.getPreviewLink(), post.getPreviewLink(), post.getPreviewLink(), post.getPreviewLink()));
                    intent.putParcelableArrayListExtra("videoArrayList", medias);
                    intent.putExtra("video_title", post.getTitle());
                    intent.putExtra("selected_quality", PlayerActivity.VideoQuality.Q720);
                    startActivity(intent);
                }
            });
        }else {
            findViewById(R.id.single_post_preview_btn).setVisibility(View.GONE);
        }

        // Only for a logged-in VIP profile, an empty download array means there is truly nothing
        // to play, so both buttons are hidden. For other users the buttons stay visible and the
        // click handlers show the matching warning instead. MainActivity.profile is null until
        // loaded, as after process death.
        if(DataBaseTokenID.thereIsToken(this) && MainActivity.profile != null && MainActivity.profile.isVip()) {
            if(response.get("link_download").isJsonArray() && response.get("link_download").getAsJsonArray().isEmpty()) {
                findViewById(R.id.single_post_download_btn).setVisibility(View.GONE);
                findViewById(R.id.single_post_play_btn).setVisibility(View.GONE);
            }
        }

        // The button is made visible only when a price string exists and a token is saved. Nothing
        // here hides it, so otherwise it keeps whatever visibility it already had, even across a
        // refresh.
        if(!post.getPrice().isEmpty() && DataBaseTokenID.thereIsToken(this)) {
            findViewById(R.id.single_post_buy_btn).setVisibility(View.VISIBLE);
            findViewById(R.id.single_post_buy_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new DialogBuySinglePost(SinglePostActivity.this, post).show();
                }
            });
        }

        // The checks run in order: a saved token, then an empty link array without the "vip"
        // extra, then a JSON null link, then routing by type. An empty array is not JSON null, so
        // the second check is what stops an empty list from reaching the item screens.
        findViewById(R.id.single_post_play_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
                if(!DataBaseTokenID.thereIsToken(SinglePostActivity.this)){
                    new DialogLoginWarning(SinglePostActivity.this).show();
                    return;
                }

                // This check reads the "vip" Intent extra, not MainActivity.profile as the
                // visibility block above does. A priced post gets the DialogNonVipWarning overload
                // that takes the Post. Others get the boolean overload, which is true when the
                // type contains "movie".
                if(response.get("link_download").isJsonArray() &&  response.get("link_download").getAsJsonArray().isEmpty() && !getIntent().getBooleanExtra("vip", false)) {
                    if(post.getPrice().isEmpty()) {
                        new DialogNonVipWarning(SinglePostActivity.this, post.getType().contains("movie")).show();
                    }else {
                        new DialogNonVipWarning(SinglePostActivity.this, post).show();
                    }
                    return;
                }

                // Reached when link_download is not an empty array, or when the "vip" extra is
                // true. A JSON null link ends here with an error toast.
                if(response.get("link_download").isJsonNull()) {
                    KToast.errorToast(SinglePostActivity.this, "لینک خراب است", Gravity.BOTTOM, 2000, 1233);
                    return;
                }

                // Only the exact type "movies" goes to the item screen, which receives the link
                // JSON as the string extra "item_data". Any other type goes to the seasons screen,
                // including types that only contain "movie", as tested in the warning above.
                if(post.getType().equals("movies")) {
                    startActivity(new Intent(SinglePostActivity.this, PostPlayableItemsActivity.class).putExtra("id", post.getId()).putExtra("item_data", response.get("link_download").toString())
                            .putExtra("type", post.getType()).putExtra("videoTitle", post.getTitle()).putExtra("image", post.getImage()).putExtra("isDownload", false));
                }else {
                    // On the seasons path the link JSON travels through the static
                    // DownloadPageData.data, not through the Intent. It must therefore be assigned
                    // before startActivity, and each later assignment replaces it.
                    DownloadPageData.data = response.get("link_download").toString();
                    startActivity(new Intent(SinglePostActivity.this, SeasonsActivity.class).putExtra("id", post.getId()).putExtra("type", post.getType()).putExtra("videoTitle", post.getTitle()).putExtra("image", post.getImage()).putExtra("isDownload", false));
                }
            }
        });

        // Mirrors the play handler but sends isDownload true. Its non-VIP warning always uses the
        // boolean overload, even for a priced post.
        findViewById(R.id.single_post_download_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!DataBaseTokenID.thereIsToken(SinglePostActivity.this) ){
                    new DialogLoginWarning(SinglePostActivity.this).show();
                    return;
                }

                if(response.get("link_download").isJsonArray() && response.get("link_download").getAsJsonArray().isEmpty() && !getIntent().getBooleanExtra("vip", false)) {
                    new DialogNonVipWarning(SinglePostActivity.this, post.getType().contains("movie")).show();
                    return;
                }

                if(response.get("link_download").isJsonNull()) {
                    KToast.errorToast(SinglePostActivity.this, "لینک خراب است", Gravity.BOTTOM, 2000, 1233);
                    return;
                }

                if(post.getType().equals("movies")) {
                    startActivity(new Intent(SinglePostActivity.this, PostPlayableItemsActivity.class).putExtra("id", post.getId()).putExtra("item_data", response.get("link_download").toString())
                            .putExtra("type", post.getType()).putExtra("videoTitle", post.getTitle()).putExtra("image", post.getImage()).putExtra("isDownload", true));
                }else {
                    // This is the same static field the play path writes, so it holds whichever
                    // post and button set it last.
                    DownloadPageData.data = response.get("link_download").toString();
                    startActivity(new Intent(SinglePostActivity.this, SeasonsActivity.class)
                            .putExtra("id", post.getId()).putExtra("type", post.getType()).putExtra("videoTitle", post.getTitle()).putExtra("image", post.getImage()).putExtra("isDownload", true));
                }
            }
        });

        //set bookmark
        final ImageView bookmarkBtn = findViewById(R.id.single_post_watchlist_btn);

        //set bookmark state
        isBookmark = response.get("is_bookmark").getAsBoolean();
        // Both icons are set explicitly so that a refresh redraws the icon from the newly loaded
        // flag.
        if (isBookmark) {
            bookmarkBtn.setImageResource(R.drawable.ic_bookmark);
        } else {
            bookmarkBtn.setImageResource(R.drawable.ic_bookmark_o);
        }

        //handle click on bookmark btn
        findViewById(R.id.single_post_watchlist_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!DataBaseTokenID.thereIsToken(SinglePostActivity.this)) {
                    KToast.infoToast(SinglePostActivity.this, "ابتدا وارد حساب خود شوید" , Gravity.BOTTOM , 2000);
                    return;
                }
                // add is the value sent to the server: 1 adds the post to the watch list and 0
                // removes it. It is chosen from the confirmed isBookmark, not from the icon.
                int add;

                // The icon is flipped at once for quick feedback, but isBookmark only changes when
                // the server answers. If the request fails, the icon is set back from isBookmark.
                if(isBookmark) {
                    bookmarkBtn.setImageResource(R.drawable.ic_bookmark_o);
                    add = 0;
                }else {
                    bookmarkBtn.setImageResource(R.drawable.ic_bookmark);
                    add = 1;
                }
                //send to api
                JsonObject object = new JsonObject();
                // The request body is {"post": id, "add": 0 or 1}.
                object.addProperty("post", post.getId());
                object.addProperty("add" , add);
                // The success callback reads this copy to know which action the reply confirms.
                final int finalAdd = add;
                Api.addToWatchList(SinglePostActivity.this, new Response<JsonObject>() {
                    @Override
                    public void respond(JsonObject data) {
                        // On success isBookmark follows the sent value, a toast is shown, and the
                        // icon is redrawn from isBookmark so the icon and the field agree. Until a
                        // reply arrives, a second tap still reads the old isBookmark and sends the
                        // same add value again.
                        if(finalAdd == 1) {
                            isBookmark = true;
                            KToast.successToast(SinglePostActivity.this, "به علاقعمندی ها اضافه شد", Gravity.BOTTOM, 2000, 123414);
                        } else {
                            isBookmark = false;
                            KToast.successToast(SinglePostActivity.this, "از علاقعمندی ها حذف شد", Gravity.BOTTOM, 2000, 123414);
                        }

                        //set bookmark state
                        if (isBookmark) {
                            bookmarkBtn.setImageResource(R.drawable.ic_bookmark);
                        } else {
                            bookmarkBtn.setImageResource(R.drawable.ic_bookmark_o);
                        }                    }
                }, new ResponseError<JsonObject>() {
                    @Override
                    public void error(RespondError<JsonObject> error) {
                        // isBookmark was not changed, so this puts the icon back to the last
                        // confirmed state before the error toast.
                        bookmarkBtn.setImageResource(isBookmark ? R.drawable.ic_bookmark : R.drawable.ic_bookmark_o);
                        KToast.errorToast(SinglePostActivity.this, "ارتباط با سرور برقرار نشد. دوباره تلاش کنید.", Gravity.BOTTOM, 2000, 1233);
                    }
                }, new LocalError() {
                    @Override
                    public void error(String error) {
                        bookmarkBtn.setImageResource(isBookmark ? R.drawable.ic_bookmark : R.drawable.ic_bookmark_o);
                        KToast.errorToast(SinglePostActivity.this, "ارتباط با سرور برقرار نشد. دوباره تلاش کنید.", Gravity.BOTTOM, 2000, 1233);
                    }
                } , object);
            }
        });

        //like and dislike
        final ImageView dislike = findViewById(R.id.single_post_dislike_btn);
        final ImageView like = findViewById(R.id.single_post_like_btn);

        // A JSON null leaves both icons as they are. Only the values "like" or "dislike" fill one
        // icon; any other string changes nothing.
        if(!response.get("type_like").isJsonNull()) {
            switch (response.get("type_like").getAsString()) {
                case "like" :
                    like.setImageResource(R.drawable.ic_like);
                    break;
                case "dislike" :
                    dislike.setImageResource(R.drawable.ic_dislike);
                    break;
            }
        }

        like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the post id with true. If the reply's "success" is 0, the like icon is
                // drawn as an outline; any other value fills it. Dislike is always reset to an
                // outline. Both error callbacks are empty, so on failure no icon changes.
                Api.likePost(SinglePostActivity.this, new Response<JsonObject>() {
                    @Override
                    public void respond(JsonObject data) {
                        dislike.setImageResource(R.drawable.ic_dislike_o);
                        if (data.get("success").getAsInt() == 0) {
                            like.setImageResource(R.drawable.ic_like_o);
                        } else {
                            like.setImageResource(R.drawable.ic_like);
                        }
                    }
                }, new ResponseError<JsonObject>() {
                    @Override
                    public void error(RespondError<JsonObject> error) {

                    }
                }, new LocalError() {
                    @Override
                    public void error(String error) {

                    }
                }, post.getId(), true);
            }
        });

        dislike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the like handler with false. The reply's "success" decides the dislike
                // icon, and the like icon is always reset to an outline afterwards.
                Api.likePost(SinglePostActivity.this, new Response<JsonObject>() {
                    @Override
                    public void respond(JsonObject data) {

                        if (data.get("success").getAsInt() == 0) {
                            dislike.setImageResource(R.drawable.ic_dislike_o);
                        } else {
                            dislike.setImageResource(R.drawable.ic_dislike);
                        }
                        like.setImageResource(R.drawable.ic_like_o);

                    }
                }, new ResponseError<JsonObject>() {
                    @Override
                    public void error(RespondError<JsonObject> error) {

                    }
                }, new LocalError() {
                    @Override
                    public void error(String error) {

                    }
                }, post.getId(), false);
            }
        });

        // Joins genre names with " - ", so [Drama, Crime, Mystery] becomes "Drama - Crime -
        // Mystery". The last name is appended without a separator and the loop breaks. An empty
        // list hides the row. Stars and directors below use the same pattern.
        if(!post.getGenres().isEmpty()) {
            findViewById(R.id.single_post_genre).setVisibility(View.VISIBLE);
            String genre = "";
            for(int i = 0; i < post.getGenres().size(); i++) {
                if(post.getGenres().size() - 1 == i) {
                    genre = genre.concat(post.getGenres().get(i).getName());
                    break;
                }
                genre = genre.concat(post.getGenres().get(i).getName() + " - ");
            }

            ((TextView)findViewById(R.id.single_post_genre)).setText("ژانر: " + genre);
        }else {
            findViewById(R.id.single_post_genre).setVisibility(View.GONE);
        }

        // Same joining as genres. A single star yields just that name, with no separator.
        if(!post.getStars().isEmpty()) {
            findViewById(R.id.single_post_main_actors).setVisibility(View.VISIBLE);
            String stars = "";
            for(int i = 0; i < post.getStars().size(); i++) {
                if(post.getStars().size() - 1 == i) {
                    stars = stars.concat(post.getStars().get(i).getName());
                    break;
                }
                stars = stars.concat(post.getStars().get(i).getName() + " - ");
            }

            ((TextView)findViewById(R.id.single_post_main_actors)).setText("ستارگان: " + stars);
        }else {
            findViewById(R.id.single_post_main_actors).setVisibility(View.GONE);
        }

        // Same joining again for directors. The visibility is set both ways so that a refresh can
        // hide a row shown earlier.
        if(!post.getDirectors().isEmpty()) {
            findViewById(R.id.single_post_director).setVisibility(View.VISIBLE);
            String directors = "";
            for(int i = 0; i < post.getDirectors().size(); i++) {
                if(post.getDirectors().size() - 1 == i) {
                    directors = directors.concat(post.getDirectors().get(i).getName());
                    break;
                }
                directors = directors.concat(post.getDirectors().get(i).getName() + " - ");
            }

            ((TextView)findViewById(R.id.single_post_director)).setText("کارگردان: " + directors);
        }else {
            findViewById(R.id.single_post_director).setVisibility(View.GONE);
        }

        // The update banner is shown only for non-empty update text and is hidden otherwise.
        if(post.getUpdateNews().length() > 0) {
            ((TextView)findViewById(R.id.single_post_update)).setText(post.getUpdateNews());
            findViewById(R.id.single_post_update_view).setVisibility(View.VISIBLE);
        }else {
            findViewById(R.id.single_post_update_view).setVisibility(View.GONE);
        }

        // Read as a string from the raw JSON. An empty string hides the age block; a value such as
        // "13" fills both the badge and the sentence.
        String age = response.get("movie_ages").getAsString();

        if(age.length() > 0) {
            findViewById(R.id.single_post_age_view).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.single_post_age)).setText(age);
            ((TextView)findViewById(R.id.single_post_age_text)).setText("مناسب برای سنین " + age);
        }else {
            findViewById(R.id.single_post_age_view).setVisibility(View.GONE);
        }

        // An empty gallery hides only the title. The RecyclerView then gets no adapter, so it
        // shows no items.
        if(post.getGalleryImages().isEmpty()) {
            findViewById(R.id.single_post_gallery_title).setVisibility(View.GONE);
        }else {
            findViewById(R.id.single_post_gallery_title).setVisibility(View.VISIBLE);
            RecyclerView recyclerView = findViewById(R.id.single_post_gallery_rec);
            // A two-column grid from the project's right-to-left grid manager.
            recyclerView.setLayoutManager(new RtlGridLayoutManager(this, 2));
            recyclerView.setAdapter(new GalleryAdapter(this, post.getGalleryImages()));
        }

        ((TextView)findViewById(R.id.single_post_desc_name)).setText("درباره " + post.getTitle());
        ((TextView)findViewById(R.id.single_post_desc_html)).setText(Html.fromHtml(post.getDescHtml()));

        // Horizontal actor row. The "vip" extra is forwarded to the adapter before the adapter is
        // attached.
        RecyclerView actorsRec = findViewById(R.id.single_post_actors_rec);
        actorsRec.setLayoutManager(new RtlLinearLayoutManager(this ,  LinearLayoutManager.HORIZONTAL, false));
        ActorAdapter actorAdapter = new ActorAdapter(this, post.getActors(), false);
        actorAdapter.setVip(getIntent().getBooleanExtra("vip", false));
        actorsRec.setAdapter(actorAdapter);

        // Any exception while reading or mapping "collection" is caught and ignored. The
        // collection view then keeps its current visibility, and setup continues with the sections
        // below.
        try {
            RecyclerView collectionRec = findViewById(R.id.single_post_collection_rec);
            collectionRec.setLayoutManager(new RtlLinearLayoutManager(this, RtlLinearLayoutManager.HORIZONTAL, false));
            PostAdapter collectionAdapter = new PostAdapter(this, (Api.gson.fromJson(response.get("collection").getAsJsonArray(), new TypeToken<List<Post>>(){}.getType())), false);
            collectionAdapter.setVip(getIntent().getBooleanExtra("vip" , false));
            collectionRec.setAdapter(collectionAdapter);
            // The collection section is shown only when the mapped list has at least one item.
            if (collectionAdapter.getItemCount() > 0) {
                findViewById(R.id.single_post_collection_view).setVisibility(View.VISIBLE);
            }else {
                findViewById(R.id.single_post_collection_view).setVisibility(View.GONE);
            }
        }catch (Exception e) {
        }

        RecyclerView relatedRec = findViewById(R.id.single_post_recommendations_rec);
        relatedRec.setLayoutManager(new RtlLinearLayoutManager(this, RtlLinearLayoutManager.HORIZONTAL, false));
        // "related" is read outside any try, unlike "collection", and is mapped into the same Post
        // list type.
        PostAdapter postAdapter = new PostAdapter(this, (Api.gson.fromJson(response.get("related").getAsJsonArray(), new TypeToken<List<Post>>(){}.getType())), false);
        postAdapter.setVip(getIntent().getBooleanExtra("vip" , false));
        relatedRec.setAdapter(postAdapter);

        RecyclerView commentRec = findViewById(R.id.single_post_comment_rec);
        commentRec.setLayoutManager(new LinearLayoutManager(this));
        // Comments are mapped from the raw JSON into Comment objects and shown in a vertical list.
        commentRec.setAdapter(new CommentAdapter(this, (Api.gson.fromJson(response.get("comments").getAsJsonArray() , new TypeToken<List<Comment>>(){}.getType()))));

        final EditText editText = findViewById(R.id.single_post_comment_input);
        findViewById(R.id.single_post_comment_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Only non-empty input is sent. length counts spaces, so input of only spaces
                // passes. On success neither the field nor the comment list is changed.
                if(editText.length() > 0) {
                    JsonObject object = new JsonObject();
                    object.addProperty("message", editText.getText().toString());
                    object.addProperty("post_id", post.getId());
                    // The request body is {"message": text, "post_id": id}.
                    Api.postComment(SinglePostActivity.this, new Response<JsonObject>() {
                        @Override
                        public void respond(JsonObject data) {
                            // Only a toast confirms the post; the comment adapter is not updated
                            // here.
                            KToast.successToast(SinglePostActivity.this, "نظر شما ثبت شد و پس از تایید ادمین نمایش داده می شود.", Gravity.BOTTOM, 2000, 12323);
                        }
                    }, new ResponseError<JsonObject>() {
                        @Override
                        public void error(RespondError<JsonObject> error) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Retry calls onClick(v) again, which rereads the EditText at
                                    // that moment, so any edits made while the dialog was open are
                                    // what gets sent.
                                    loading.dismiss();
                                    new DialogError(SinglePostActivity.this, false, new DialogError.IDialogError() {
                                        @Override
                                        public void retry() {
                                            onClick(v);
                                        }
                                    }).show();

                                }
                            });
                        }
                    }, new LocalError() {
                        @Override
                        public void error(String error) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Same reaction as the server-error path: dismiss, then a
                                    // retry that calls onClick again.
                                    loading.dismiss();
                                    new DialogError(SinglePostActivity.this, false, new DialogError.IDialogError() {
                                        @Override
                                        public void retry() {
                                            onClick(v);
                                        }
                                    }).show();

                                }
                            });
                        }
                    }, object);
                }
            }
        });
    }

}
