/*
 * Shows one post, fetched by the "id" intent extra, and wires every action on it. onCreate creates
 * the loading dialog and pull-to-refresh, then calls getData. On success getData hands the parsed
 * Post and the raw JSON to setUpData, then calls seen, which records the view when a token exists
 * and installs the back handler. setUpData fills the views and keeps post and response in fields
 * that the click handlers and the QR-scan launcher read later. Series seasons go into downloadLink
 * and are shown in a SeasonFragment placed over the hidden refresh layout, which the back handler
 * restores. Sign-in results arriving in onActivityResult store a token, reload the profile and
 * then the post.
 */
package com.ralledor.maxis7567.filmjazab2.post;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Layout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.auth.api.identity.SignInCredential;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.common.reflect.TypeToken;
import com.google.gson.JsonObject;
import com.ralledor.maxis7567.filmjazab2.ActorAdapter;
import com.ralledor.maxis7567.filmjazab2.R;
import com.ralledor.maxis7567.filmjazab2.dialogs.DialogBuySinglePost;
import com.ralledor.maxis7567.filmjazab2.dialogs.DialogError;
import com.ralledor.maxis7567.filmjazab2.dialogs.DialogLoading;
import com.ralledor.maxis7567.filmjazab2.dialogs.DialogLoginWarning;
import com.ralledor.maxis7567.filmjazab2.dialogs.DialogNonVipWarning;
import com.ralledor.maxis7567.filmjazab2.main.MainActivity;
import com.ralledor.maxis7567.filmjazab2.model.MediaFiles;
import com.ralledor.maxis7567.filmjazab2.model.Post;
import com.ralledor.maxis7567.filmjazab2.model.Profile;
import com.ralledor.maxis7567.filmjazab2.model.Season;
import com.ralledor.maxis7567.filmjazab2.player.PlayerActivity;
import com.ralledor.maxis7567.filmjazab2.post.download.item.PostPlayableItemsActivity;
import com.ralledor.maxis7567.filmjazab2.services.Api;
import com.ralledor.maxis7567.filmjazab2.services.volley.LocalError;
import com.ralledor.maxis7567.filmjazab2.services.volley.RespondError;
import com.ralledor.maxis7567.filmjazab2.services.volley.Response;
import com.ralledor.maxis7567.filmjazab2.services.volley.ResponseError;
import com.ralledor.maxis7567.filmjazab2.tools.DataBaseTokenID;
import com.ralledor.maxis7567.filmjazab2.tools.DisplayMetricsUtils;
import com.ralledor.maxis7567.filmjazab2.tools.Picasso;
import com.ralledor.maxis7567.filmjazab2.tools.RtlLinearLayoutManager;
import com.ralledor.maxis7567.filmjazab2.tools.VideoMediaDataHolder;
import com.melsavo.ktoastlib.KToast;

import io.github.g00fy2.quickie.QRResult;
import io.github.g00fy2.quickie.ScanQRCode;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PostActivity extends AppCompatActivity {

    private DialogLoading loading;
    /**
     * post and response are assigned together in setUpData and replaced on each successful load.
     * Both are null until the first load succeeds.
     */
    public Post post;
    public JsonObject response;
    private SwipeRefreshLayout swipeRefreshLayout;
    public FragmentManager fragmentManager;

    /**
     * Holds the view id where the play button puts the SeasonFragment.
     */
    public int containerId;

    /**
     * Mirrors the server's bookmark state. It is set from "is_bookmark" on load and changed only
     * after a watchlist call succeeds, so the error paths can use it to undo the icon flip.
     */
    private boolean isBookmark;
    /**
     * Filled only for posts whose type is not "movies". For a movie post it keeps whatever value
     * it had before.
     */
    public List<Season> downloadLink;
    private OnBackPressedCallback onBackPressedCallback;

    private SeasonFragment seasonFragment;

    /**
     * Registered as a field initializer because result launchers must be registered before the
     * activity is started. Only a QRSuccess result is handled; other results do nothing. The body
     * sent is {"socketId": scanned text, "data": {"data": the whole post response as a JSON
     * string, "token": stored token}}. The launcher is only started from the scanner button set up
     * in setUpData, so response is already loaded at that point.
     */
    ActivityResultLauncher<ScanQRCode> activityResultLauncher = registerForActivityResult(new ScanQRCode(), result -> {
        if (result instanceof QRResult.QRSuccess) {
            QRResult.QRSuccess qRSuccess = (QRResult.QRSuccess) result;
            loading.show();
            JsonObject body = new JsonObject();
            body.addProperty("socketId", qRSuccess.getContent().getRawValue());
            JsonObject data = new JsonObject();
            // The post JSON is nested as a serialized string, not as a JSON object.
            data.addProperty("data",Api.gson.toJson(response));
            data.addProperty("token", DataBaseTokenID.GetTokenID(PostActivity.this) );
            body.add("data",data);
            Api.qrScan(this, new Response<JsonObject>() {
                @Override
                public void respond(JsonObject respond) {
                    Toast.makeText(PostActivity.this, respond.get("message").getAsString(), Toast.LENGTH_LONG).show();
                    loading.dismiss();
                }
            }, new ResponseError<JsonObject>() {
                @Override
                public void error(RespondError<JsonObject> respondError) {

                    // Posts to the UI thread before showing the toast and closing the dialog. The
                    // error body must contain an "error" string.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(PostActivity.this, respondError.getRespond().get("error").getAsString(), Toast.LENGTH_LONG).show();
                            loading.dismiss();
                        }
                    });


                }
            }, new LocalError() {
                @Override
                public void error(String error) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(PostActivity.this, error, Toast.LENGTH_LONG).show();
                            loading.dismiss();
                        }
                    });

                }
            }, body);
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post);

        // Cached because the play button and the back callback both use the manager and the
        // container id.
        fragmentManager = getSupportFragmentManager();
        containerId = R.id.post_fragment_container;
        findViewById(R.id.single_post_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the dispatcher, so the registered callback can pop the season
                // fragment before the activity closes.
                onBackPressed();

            }
        });


        // Must exist before the first getData call, which shows it.
        loading = new DialogLoading(this);

        swipeRefreshLayout = findViewById(R.id.single_post_refresh);
        // A pull-to-refresh reruns the full load. getData then skips the dialog because the
        // spinner is already showing.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });

        getData();

    }

    /**
     * Shows the loading dialog only when the load was not started by a swipe, so the user never
     * sees both indicators at once. On success it rebuilds the screen, clears both indicators and
     * calls seen. Either kind of error clears both indicators and opens a DialogError whose retry
     * calls getData again. A missing "id" extra sends id 0.
     */
    private void getData() {
        if (!swipeRefreshLayout.isRefreshing()) {
            loading.show();
        }
        Api.getPostData(this, new Response<JsonObject>() {
            @Override
            public void respond(JsonObject respond) {
                // Both the typed Post and the raw object are passed because setUpData also reads
                // keys such as "movie_bg", "link_download", "is_bookmark" and "type_like" straight
                // from the JSON.
                setUpData(Api.gson.fromJson(respond, Post.class), respond);
                swipeRefreshLayout.setRefreshing(false);
                loading.dismiss();

                // seen also installs the back handler, so back handling for the season fragment
                // starts only after a successful load.
                seen();
            }
        }, new ResponseError<JsonObject>() {
            @Override
            public void error(RespondError<JsonObject> respondError) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loading.dismiss();
                        swipeRefreshLayout.setRefreshing(false);
                        new DialogError(PostActivity.this, false, new DialogError.IDialogError() {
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
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loading.dismiss();
                        swipeRefreshLayout.setRefreshing(false);
                        new DialogError(PostActivity.this, false, new DialogError.IDialogError() {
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
     * Records the view without waiting for the outcome. All three callbacks are empty, so a
     * failure is silent. Without a token the request is skipped, but the back callback is still
     * set up.
     */
    private void seen() {
        if (DataBaseTokenID.thereIsToken(this)) {
            Api.seenPost(this, new Response<JsonObject>() {
                @Override
                public void respond(JsonObject respond) {

                }
            }, new ResponseError<JsonObject>() {
                @Override
                public void error(RespondError<JsonObject> respondError) {

                }
            }, new LocalError() {
                @Override
                public void error(String error) {

                }
            }, getIntent().getIntExtra("id", 0));

        }

        setupBackPressedCallback();
    }

    /**
     * Runs on every successful load. It overwrites every view and handler, so a refresh re-renders
     * the whole screen from the new response.
     */
    private void setUpData(Post post, JsonObject response) {

        this.post = post;
        this.response = response;


        // Landscape uses the "movie_bg" URL from the raw JSON and portrait uses the post image.
        // Both fall back to the placeholder drawable.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Picasso.load(this, response.get("movie_bg").getAsString(), findViewById(R.id.single_post_image), R.drawable.img_movienight);
        } else {
            Picasso.load(this, post.getImage(), findViewById(R.id.single_post_image), R.drawable.img_movienight);
        }

        ((EditText) findViewById(R.id.single_post_name)).setText(post.getTitle());


        TextView desc = findViewById(R.id.single_post_desc);
        desc.setText(post.getDesc());

        TextView descMore = findViewById(R.id.single_post_desc_more);


        // getLayout is null when the TextView has not been laid out yet. In that case nothing
        // about the expand toggle is changed here.
        Layout l = desc.getLayout();
        if (l != null) {
            int lines = l.getLineCount();
            if (lines > 0) {
                // A nonzero ellipsis count on the last line means the description was cut off, so
                // the toggle is wired. Otherwise the toggle is hidden.
                int ellipsisCount = l.getEllipsisCount(lines - 1);
                if (ellipsisCount > 0) {
                    descMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The current max line count is the state. Exactly 2 means collapsed,
                            // so it expands to Integer.MAX_VALUE. Any other value collapses back
                            // to 2. The label changes to match.
                            if (desc.getMaxLines() == 2) {
                                desc.setMaxLines(Integer.MAX_VALUE);
                                descMore.setText("خلاصه");
                            } else {
                                desc.setMaxLines(2);
                                descMore.setText("ادامه متن");
                            }
                        }
                    });
                } else {
                    descMore.setVisibility(View.GONE);
                }
            }

        }


        ((TextView) findViewById(R.id.single_post_like_ave)).setText(post.getAveLike() + "%");
        ((TextView) findViewById(R.id.single_post_imdb_tx)).setText(post.getImdbRate());
        ((TextView) findViewById(R.id.single_post_year)).setText(post.getYear() + " " + post.getCountry());

        // Both badges are set either way on every load, so a refresh never leaves a stale badge
        // visible.
        if (post.isDubed()) {
            findViewById(R.id.single_post_dubed).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.single_post_dubed).setVisibility(View.GONE);
        }

        if (post.isSubed()) {
            findViewById(R.id.single_post_subed).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.single_post_subed).setVisibility(View.GONE);
        }


        // Posted so it runs after layout, when the scroll width is known. It starts the row at its
        // right end.
        findViewById(R.id.single_post_scroll).post(new Runnable() {
            @Override
            public void run() {
                ((HorizontalScrollView) findViewById(R.id.single_post_scroll)).fullScroll(View.FOCUS_RIGHT);
            }
        });


        // A preview link counts as present only if it has 21 or more characters. An empty or short
        // string hides the button.
        if (post.getPreviewLink().length() > 20) {
            findViewById(R.id.single_post_preview_btn).setVisibility(View.VISIBLE);
            findViewById(R.id.single_post_preview_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PostActivity.this, PlayerActivity.class);
                    ArrayList<MediaFiles> mediaFiles = new ArrayList<>();
                    // The preview URL fills every link slot of MediaFiles. The list reaches the
                    // player through the static VideoMediaDataHolder field, not through the
                    // intent, and the 720 quality is preselected.
                    mediaFiles.add(new MediaFiles(post.getTitle(), post.getPreviewLink(), post.getPreviewLink(), post.getPreviewLink(), post.getPreviewLink(), post.getPreviewLink(), post.getPreviewLink()));
                    VideoMediaDataHolder.videoMediaList = mediaFiles;
                    intent.putExtra("video_title", post.getTitle());
                    intent.putExtra("selected_quality", PlayerActivity.VideoQuality.Q720);
                    startActivity(intent);
                }
            });
        }else {
            findViewById(R.id.single_post_preview_btn).setVisibility(View.GONE);
        }


        // This gate needs a token, a loaded profile and VIP status. For such users, an empty
        // "link_download" array hides play and the QR scanner button appears. For anyone else the
        // scanner's visibility is not touched here.
        if (DataBaseTokenID.thereIsToken(this) && MainActivity.profile != null && MainActivity.profile.isVip()) {
            if (response.get("link_download").isJsonArray() && response.get("link_download").getAsJsonArray().isEmpty()) {
                findViewById(R.id.single_post_play_btn).setVisibility(View.GONE);
            }

            findViewById(R.id.single_post_scanner_btn).setVisibility(View.VISIBLE);
            findViewById(R.id.single_post_scanner_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The scan result arrives in the activityResultLauncher callback declared
                    // above.
                    activityResultLauncher.launch(null);
                }
            });
        }



        // Buying a single post is offered only when a price string is present and the user is
        // signed in.
        if (!post.getPrice().isEmpty() && DataBaseTokenID.thereIsToken(this)) {
            findViewById(R.id.single_post_buy_btn).setVisibility(View.VISIBLE);
            findViewById(R.id.single_post_buy_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new DialogBuySinglePost(PostActivity.this, post).show();
                }
            });
        }

        if (!post.getType().equals("movies")) {
            Type type = new TypeToken<List<Season>>() {
            }.getType();
            // A JSON null gives a null list; the play button then reports the broken link.
            downloadLink = Api.gson.fromJson(response.get("link_download"), type);
        }

        // A new fragment is made on each load. The play button shows it for series.
        seasonFragment = SeasonFragment.newInstance();


        // The checks run in order: sign-in, then an empty link array, then a null link, then a
        // branch by post type. Each failing check returns before the next one runs.
        findViewById(R.id.single_post_play_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!DataBaseTokenID.thereIsToken(PostActivity.this)) {
                    // When the dialog closes, the token is checked again. If the user signed in
                    // through it, updateProfile reloads the profile and then the post.
                    DialogLoginWarning dialogLoginWarning = new DialogLoginWarning(PostActivity.this);
                    dialogLoginWarning.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (DataBaseTokenID.thereIsToken(PostActivity.this)) {
                                updateProfile();
                            }
                        }
                    });
                    dialogLoginWarning.show();
                    return;
                }


                // An empty link array stops play unless the intent extra "vip" is true. The
                // warning takes the Post when a price exists, otherwise a flag for whether the
                // type contains "movie". With "vip" true and an empty array, the flow goes on to
                // the type branch.
                if (response.get("link_download").isJsonArray() && response.get("link_download").getAsJsonArray().isEmpty()) {
                    if (!getIntent().getBooleanExtra("vip", false)) {
                        if (post.getPrice().isEmpty()) {
                            new DialogNonVipWarning(PostActivity.this, post.getType().contains("movie")).show();
                        } else {
                            new DialogNonVipWarning(PostActivity.this, post).show();
                        }
                        return;
                    }
                }

                // Reached only if the value is not an empty array. A JSON null shows a broken-link
                // toast instead of opening anything.
                if (response.get("link_download").isJsonNull()) {
                    KToast.errorToast(PostActivity.this, "لینک خراب است", Gravity.BOTTOM, 1000, 1233);
                    return;
                }

                // Movies pass the raw link JSON as a string extra to PostPlayableItemsActivity.
                // Other types hide the refresh layout and push the season fragment onto the back
                // stack, which the back callback later pops while restoring the layout.
                if (post.getType().equals("movies")) {
                    startActivity(new Intent(PostActivity.this, PostPlayableItemsActivity.class)
                            .putExtra("id", post.getId())
                            .putExtra("item_data", response.get("link_download").toString())
                            .putExtra("type", post.getType())
                            .putExtra("videoTitle", post.getTitle())
                            .putExtra("image", post.getImage()));
                } else {
                    swipeRefreshLayout.setVisibility(View.GONE);
                    fragmentManager.beginTransaction().replace(containerId, seasonFragment, "season").addToBackStack("season").commit();
                }


            }
        });


        ImageView bookmarkBtn = findViewById(R.id.single_post_watchlist_btn);

        // The response must contain a boolean "is_bookmark".
        isBookmark = response.get("is_bookmark").getAsBoolean();
        if (isBookmark) {
            bookmarkBtn.setImageResource(R.drawable.ic_bookmark);
        } else {
            bookmarkBtn.setImageResource(R.drawable.ic_bookmark_o);
        }
        findViewById(R.id.single_post_watchlist_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon flips before the request is sent. add is 1 to add and 0 to remove.
                // Example: isBookmark false gives a filled icon and sends add=1. On success
                // isBookmark becomes true. On failure the icon goes back to the outline from the
                // unchanged isBookmark.
                if (DataBaseTokenID.thereIsToken(PostActivity.this)) {

                    int add = 0;
                    if (isBookmark) {
                        add = 0;
                        bookmarkBtn.setImageResource(R.drawable.ic_bookmark_o);
                    } else {
                        add = 1;
                        bookmarkBtn.setImageResource(R.drawable.ic_bookmark);
                    }

                    JsonObject body = new JsonObject();
                    body.addProperty("post", post.getId());
                    body.addProperty("add", add);
                    // The anonymous callback can only capture an effectively final variable, and
                    // add is reassigned above.
                    int finalAdd = add;
                    Api.addToWatchList(PostActivity.this, new Response<JsonObject>() {
                        @Override
                        public void respond(JsonObject respond) {
                            if (finalAdd == 1) {
                                isBookmark = true;
                                KToast.successToast(PostActivity.this, "به علاقعمندی ها اضافه شد", Gravity.BOTTOM, 1000, 123414);
                            } else {
                                isBookmark = false;
                                KToast.successToast(PostActivity.this, "از علاقعمندی ها حذف شد", Gravity.BOTTOM, 1000, 123414);
                            }


                            if (isBookmark) {
                                bookmarkBtn.setImageResource(R.drawable.ic_bookmark);
                            } else {
                                bookmarkBtn.setImageResource(R.drawable.ic_bookmark_o);
                            }


                        }
                    }, new ResponseError<JsonObject>() {
                        @Override
                        public void error(RespondError<JsonObject> respondError) {
                            bookmarkBtn.setImageResource(isBookmark ? R.drawable.ic_bookmark : R.drawable.ic_bookmark_o);
                            KToast.errorToast(PostActivity.this, "ارتباط با سرور برقرار نشد. دوباره تلاش کنید.", Gravity.BOTTOM, 1000, 1233);
                        }
                    }, new LocalError() {
                        @Override
                        public void error(String error) {
                            bookmarkBtn.setImageResource(isBookmark ? R.drawable.ic_bookmark : R.drawable.ic_bookmark_o);
                            KToast.errorToast(PostActivity.this, "ارتباط با سرور برقرار نشد. دوباره تلاش کنید.", Gravity.BOTTOM, 1000, 1233);
                        }
                    }, body);
                } else {
                    KToast.infoToast(PostActivity.this, "ابتدا وارد حساب خود شوید", Gravity.BOTTOM, 1000);
                }

            }
        });


        ImageView dislike = findViewById(R.id.single_post_dislike_btn);
        ImageView like = findViewById(R.id.single_post_like_btn);

        // A JSON null means no vote, so both icons keep their defaults. "like" or "dislike" fills
        // the matching icon. Any other value is ignored.
        if (!response.get("type_like").isJsonNull()) {
            switch (response.get("type_like").getAsString()) {
                case "like":
                    like.setImageResource(R.drawable.ic_like);
                    break;
                case "dislike":
                    dislike.setImageResource(R.drawable.ic_like);
                    break;
            }
        }

        like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The final true marks a like. A "success" of 0 turns the like icon back to an
                // outline, and any other value fills it. The dislike icon is always reset. Errors
                // are silent, and no icon changes before the server answers.
                Api.likePost(PostActivity.this, new Response<JsonObject>() {
                            @Override
                            public void respond(JsonObject respond) {
                                dislike.setImageResource(R.drawable.ic_like_o);
                                if (respond.get("success").getAsInt() == 0) {
                                    like.setImageResource(R.drawable.ic_like_o);
                                } else {
                                    like.setImageResource(R.drawable.ic_like);
                                }

                            }
                        }, new ResponseError<JsonObject>() {
                            @Override
                            public void error(RespondError<JsonObject> respondError) {

                            }
                        }, new LocalError() {
                            @Override
                            public void error(String error) {

                            }
                        },
                        post.getId(), true);
            }
        });

        dislike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the like handler with false. The dislike icon follows "success" and the
                // like icon is always reset.
                Api.likePost(PostActivity.this, new Response<JsonObject>() {
                            @Override
                            public void respond(JsonObject respond) {
                                if (respond.get("success").getAsInt() == 0) {
                                    dislike.setImageResource(R.drawable.ic_like_o);
                                } else {
                                    dislike.setImageResource(R.drawable.ic_like);
                                }
                                like.setImageResource(R.drawable.ic_like_o);
                            }
                        }, new ResponseError<JsonObject>() {
                            @Override
                            public void error(RespondError<JsonObject> respondError) {

                            }
                        }, new LocalError() {
                            @Override
                            public void error(String error) {

                            }
                        },
                        post.getId(), false);
            }
        });


        // Joins the genre names with " - " and no trailing separator. Example: A, B, C gives "A -
        // B - C". The break at the last index stops the separator from being added after the final
        // name.
        if (!post.getGenres().isEmpty()) {
            findViewById(R.id.single_post_genre).setVisibility(View.VISIBLE);
            String Genre = "";
            for (int i = 0; i < post.getGenres().size(); i++) {
                if (post.getGenres().size() - 1 == i) {
                    Genre = Genre.concat(post.getGenres().get(i).getName());

                    break;
                }
                Genre = Genre.concat(post.getGenres().get(i).getName() + " - ");
            }
            ((TextView) findViewById(R.id.single_post_genre)).setText("ژانر: " + Genre);

        } else {
            findViewById(R.id.single_post_genre).setVisibility(View.GONE);
        }


        // With no stars the whole block is hidden. Otherwise they go in a horizontal right-to-left
        // list.
        if (post.getStars().isEmpty()) {
            findViewById(R.id.single_post_stars_view).setVisibility(View.GONE);

        } else {
            ActorAdapter actorAdapter = new ActorAdapter(this, post.getStars(), false);
            RecyclerView recyclerView = findViewById(R.id.single_post_stars_rec);
            recyclerView.setAdapter(actorAdapter);
            recyclerView.setLayoutManager(new RtlLinearLayoutManager(this, RecyclerView.HORIZONTAL, false));

        }


        ViewPager2 viewpager = findViewById(R.id.single_post_viewpager);


        // Sets the pager height to the device screen height from DisplayMetricsUtils.
        viewpager.setLayoutParams(new LinearLayout.LayoutParams(viewpager.getWidth(), new DisplayMetricsUtils(this).getDeviceScreenSize().y));

        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(this, post, response);
        viewpager.setAdapter(viewPagerAdapter);
        // Keeps up to four pages alive on each side of the current one. Swiping is disabled, so
        // pages change only through the tabs.
        viewpager.setOffscreenPageLimit(4);
        viewpager.setUserInputEnabled(false);

        TabLayout tabLayout = findViewById(R.id.single_post_tab_layout);
        new TabLayoutMediator(tabLayout, viewpager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int position) {

                // Without a collection, the collection tab is absent and the later titles move up
                // one position. Position 0 and any position not listed get the default label.
                if (post.getCollection().isEmpty()) {
                    switch (position) {
                        case 1:
                            tab.setText("نظرات");
                            break;
                        case 2:
                            tab.setText("همچنین تماشا کنید");
                            break;
                        case 3:
                            tab.setText("جزئیات");
                            break;
                        default:
                            tab.setText("آموزش ها");
                            break;

                    }

                } else {
                    switch (position) {
                        case 1:
                            tab.setText("نظرات");
                            break;
                        case 2:
                            tab.setText("کالکشن");
                            break;
                        case 3:
                            tab.setText("همچنین تماشا کنید");
                            break;
                        case 4:
                            tab.setText("جزئیات");
                            break;
                        default:
                            tab.setText("آموزش ها");
                            break;

                    }

                }
            }
        }).attach();

        // ViewPager2 clamps an index past the end to the last page. Example: with 5 items, 5
        // becomes 4, so the pager opens on its last tab.
        viewpager.setCurrentItem(viewpager.getAdapter().getItemCount());
    }

    /**
     * Fetches the profile and stores it in the static MainActivity.profile, which the VIP gate in
     * setUpData reads. It then calls getData so the screen is rebuilt with the new status. Both
     * error paths offer a retry that calls updateProfile again.
     */
    private void updateProfile() {
        Api.getProfile(this, new Response<JsonObject>() {
            public void respond(JsonObject data) {
                loading.dismiss();
                MainActivity.profile = Api.gson.fromJson(data.get("data").getAsJsonObject(), Profile.class);
                getData();
            }
        }, new ResponseError<JsonObject>() {
            @Override
            public void error(RespondError<JsonObject> jsonObjectRespondError) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loading.dismiss();
                        new DialogError(PostActivity.this, true, new DialogError.IDialogError() {
                            @Override
                            public void retry() {
                                updateProfile();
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
                        loading.dismiss();
                        new DialogError(PostActivity.this, true, new DialogError.IDialogError() {
                            @Override
                            public void retry() {
                                updateProfile();
                            }
                        }).show();
                    }
                });
            }
        });

    }


    /**
     * While fragments are on the stack, back pops one. When that empties the stack, the refresh
     * layout hidden for the season fragment is shown again. With nothing to pop, the callback
     * hands the back press on.
     */
    private void setupBackPressedCallback() {


        onBackPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {


                if (fragmentManager.getBackStackEntryCount() > 0) {
                    fragmentManager.popBackStackImmediate();

                    if (fragmentManager.getBackStackEntryCount() == 0) {
                        swipeRefreshLayout.setVisibility(View.VISIBLE);
                    }

                    return;
                }


                // Must be disabled before dispatching again. Otherwise the dispatcher would call
                // this same callback again instead of the next handler or the default finish.
                setEnabled(false);

                getOnBackPressedDispatcher().onBackPressed();


            }
        };

        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
    }

    /**
     * Re-enables the callback only if it exists and is currently disabled.
     */
    private void enableBackCallback() {

        if (onBackPressedCallback != null && !onBackPressedCallback.isEnabled()) {
            onBackPressedCallback.setEnabled(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result of the Google one-tap sign-in
        if (requestCode == 5533) {
            try {
                // Throws ApiException when no credential can be read from the intent, which is
                // handled below.
                SignInCredential googleCredential = Identity.getSignInClient(this).getSignInCredentialFromIntent(data);
                String idToken = googleCredential.getGoogleIdToken();
                String username = googleCredential.getId();
                String password = googleCredential.getPassword();
                // An id token leads to the server login. A result with only a password is just
                // logged and does nothing else.
                if (idToken != null) {
                    Api.loginWithGoogle(this, new Response<JsonObject>() {
                                @Override
                                public void respond(JsonObject respond) {
                                    // The token is written before updateProfile, so the
                                    // thereIsToken checks in the reloaded setUpData pass.
                                    DataBaseTokenID.WriteTokenID(PostActivity.this, respond.get("token").getAsString());
                                    updateProfile();
                                }
                            }, new ResponseError<JsonObject>() {
                                @Override
                                public void error(RespondError<JsonObject> respondError) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Shows the raw error body as a toast. Local errors
                                            // during this login are ignored.
                                            KToast.errorToast(PostActivity.this, respondError.getRespond().toString(), Gravity.BOTTOM, 4000, 65);
                                        }
                                    });
                                }
                            }, new LocalError() {
                                @Override
                                public void error(String error) {

                                }
                            },
                            idToken);
                } else if (password != null) {
                    Log.d("Google_login", "Got password.");
                }
            } catch (ApiException e) {
                // The toast appears for every status, including a cancelled dialog. The switch
                // only chooses the log text.
                KToast.errorToast(PostActivity.this, e.getMessage().toString(), Gravity.BOTTOM, 4000, 65);
                switch (e.getStatusCode()) {
                    case CommonStatusCodes.CANCELED:
                        Log.d("Google_login", "One-tap dialog was closed.");
                        break;
                    case CommonStatusCodes.NETWORK_ERROR:
                        Log.d("Google_login", "One-tap encountered a network error.");
                        break;
                    default:
                        Log.d("Google_login", "Couldn't get credential from result."
                                + e.getLocalizedMessage());
                        break;
                }
            }
        }
    }


}
