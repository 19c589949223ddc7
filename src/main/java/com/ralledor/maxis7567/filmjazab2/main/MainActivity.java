/*
 * Hosts the app's main screen: one fragment container with a bottom tab bar, a side drawer and a
 * toolbar. At creation it registers the push-messaging token, then starts parallel requests for
 * filter taxonomies, shared text values and the version check. A successful version check loads
 * the profile, and only that load, or its no-token path, builds the drawer and the notification
 * envelope. Tabs replace the container through transitionBottomNav, while secondary pages are
 * added on top with a back-stack entry through transitionTo, which hides the tab bar. Static
 * fields such as profile, reloadProfile and nextPage pass state between other screens and this
 * activity and are read again in onResume.
 */
package com.ralledor.maxis7567.filmjazab2.main;

import android.Manifest;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Insets;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowInsets;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentOnAttachListener;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.common.reflect.TypeToken;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralledor.maxis7567.filmjazab2.R;
import com.ralledor.maxis7567.filmjazab2.TextPlans;
import com.ralledor.maxis7567.filmjazab2.UpdateActivity;
import com.ralledor.maxis7567.filmjazab2.actors.ListActorsFragment;
import com.ralledor.maxis7567.filmjazab2.auth.LoginActivity;
import com.ralledor.maxis7567.filmjazab2.collections.ListCollectionsFragment;
import com.ralledor.maxis7567.filmjazab2.database.DatabaseSetting;
import com.ralledor.maxis7567.filmjazab2.dialogs.DialogError;
import com.ralledor.maxis7567.filmjazab2.dialogs.DialogLoading;
import com.ralledor.maxis7567.filmjazab2.dialogs.DialogNotification;
import com.ralledor.maxis7567.filmjazab2.director.ListDirectorsFragment;
import com.ralledor.maxis7567.filmjazab2.main.categories.CategoriesFragment;
import com.ralledor.maxis7567.filmjazab2.main.favorite.WatchListFragment;
import com.ralledor.maxis7567.filmjazab2.main.home.HomeFragment;
import com.ralledor.maxis7567.filmjazab2.main.profile.ProfileFragment;
import com.ralledor.maxis7567.filmjazab2.main.profile.edit.EditProfileFragment;
import com.ralledor.maxis7567.filmjazab2.main.profile.player_settings.PlayerSettingsFragment;
import com.ralledor.maxis7567.filmjazab2.main.profile.requests.NewReqFragment;
import com.ralledor.maxis7567.filmjazab2.main.profile.requests.RequestFragment;
import com.ralledor.maxis7567.filmjazab2.main.profile.transactions.TransactionsFragment;
import com.ralledor.maxis7567.filmjazab2.main.search.FilterStatics;
import com.ralledor.maxis7567.filmjazab2.main.search.SearchFragment;
import com.ralledor.maxis7567.filmjazab2.model.Notification;
import com.ralledor.maxis7567.filmjazab2.model.Profile;
import com.ralledor.maxis7567.filmjazab2.model.Taxonomy;
import com.ralledor.maxis7567.filmjazab2.more.ListMazmoonActivity;
import com.ralledor.maxis7567.filmjazab2.more.MorePostsFragment;
import com.ralledor.maxis7567.filmjazab2.packages.PackagesFragment;
import com.ralledor.maxis7567.filmjazab2.post.PostActivity;
import com.ralledor.maxis7567.filmjazab2.series_weekly_schedule.SeriesScheduleActivity;
import com.ralledor.maxis7567.filmjazab2.services.Api;
import com.ralledor.maxis7567.filmjazab2.services.volley.LocalError;
import com.ralledor.maxis7567.filmjazab2.services.volley.RespondError;
import com.ralledor.maxis7567.filmjazab2.services.volley.Response;
import com.ralledor.maxis7567.filmjazab2.services.volley.ResponseError;
import com.ralledor.maxis7567.filmjazab2.support.SupportActivity;
import com.ralledor.maxis7567.filmjazab2.tools.DataBaseTokenID;
import com.ralledor.maxis7567.filmjazab2.tools.DisplayMetricsUtils;
import com.ralledor.maxis7567.filmjazab2.tools.Picasso;
import com.melsavo.ktoastlib.KToast;

import java.util.List;

public class MainActivity extends AppCompatActivity {
    /**
     * Assigned only in initDrawer, so it stays null until the profile request succeeds or the
     * no-token branch of getProfile runs.
     */
    private DrawerLayout drawer;
    private NavigationView navMenu;
    private DisplayMetricsUtils displayMetricsUtils;
    private View bottomNavView;
    /**
     * Icons of the five tabs. They are filled in initBottomNav and tinted by transitionBottomNav,
     * so that method must not run before initBottomNav.
     */
    private ImageView homeIc, movieIc, seriesIc, watchListIc, profileIc;
    /**
     * Labels of the five tabs. Only the selected tab shows its label; the others are set to GONE.
     */
    private TextView homeTxt, movieTxt, seriesTxt, watchListTxt, profileTxt;
    /**
     * Set from the data object of a profile response. Null means no profile has been loaded, and
     * the profile tab, the watch list tab and the renew item check for that before opening their
     * pages. It is static, so a value loaded earlier in the same process is still visible to a new
     * instance.
     */
    public static Profile profile;
    /**
     * When true, the next onResume calls getProfile, and getProfile clears it again at its start.
     */
    public static boolean reloadProfile;
    /**
     * Tracks whether the bar is slid in. The slide uses a relative translation, so showBottomNav
     * and hideBottomNav each act only when this flag differs from what they want, which keeps
     * their offsets paired.
     */
    private boolean isBottomNavShow = true;
    /**
     * Page on top of the container. It starts as MOVIES so that the first
     * transitionBottomNav(HOME) in onCreate is not skipped by that method's equality check.
     */
    private Pages currentPage = Pages.MOVIES;
    /**
     * The tab lit in the bottom bar. currentPage may be a page stacked on top of it, which lights
     * no tab of its own.
     */
    private Pages currentTab = Pages.MOVIES;
    /**
     * Fragment container that every transaction and every tag lookup in this class uses. It is
     * assigned in onCreate before the first transaction is started.
     */
    private int containerId;
    private View profileDot;
    /**
     * Page that another screen asks this activity to open. onResume opens it once and then clears
     * it.
     */
    public static Pages nextPage;
    /**
     * Bottom navigation-bar inset in pixels. It is written only by the insets listener on API 30
     * and above and keeps its previous value otherwise.
     */
    public static int navsize;
    /**
     * Shared loading dialog. checkVersion and the share button show it; profile responses, the
     * genre response and the error paths dismiss it.
     */
    private DialogLoading loading;

    private HomeFragment homeFragment;
    /**
     * The three dynamic tab fragments are built once in initBottomNav, and the same instances are
     * put back on every tab switch, so each tab keeps its fragment object between visits.
     */
    private DynamicUiFragment dynamicHomeFragment;
    private DynamicUiFragment dynamicMovieFragment;
    private DynamicUiFragment dynamicSeriesFragment;

    /**
     * Built once in initBottomNav and reused the same way as the dynamic tab fragments.
     */
    private WatchListFragment watchListFragment;

    private FirebaseAnalytics mFirebaseAnalytics;
    public FragmentManager fragmentManager;
    /**
     * Routes every back press to handleBackNavigation. performDefaultBackAction turns it off for a
     * moment so that the press can reach the default handling.
     */
    private OnBackPressedCallback onBackPressedCallback;

    /**
     * The steps run in a fixed order. The permission request and the messaging setup come first,
     * then the layout and the insets, then the fragment listeners, the container id, the network
     * requests, the tab bar and the initial HOME tab, and finally any post id from the intent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        displayMetricsUtils = new DisplayMetricsUtils(this);
        // The request is made at creation. The launcher it uses is a field initializer, so it is
        // registered before the activity starts, as the activity result API requires.
        askNotificationPermission();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        FirebaseMessaging firebaseMessaging = FirebaseMessaging.getInstance();
        // The push token is sent to the backend only when a login token is stored. All three
        // callbacks are empty, so a failed send is not reported and is not retried.
        if (DataBaseTokenID.thereIsToken(this)) {
            firebaseMessaging.getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(@NonNull Task<String> task) {
                    if (!task.isSuccessful()) {
                        Log.w("Firebase", "Fetching FCM registration token failed", task.getException());
                        return;
                    }

                    // Get new FCM registration token
                    String token = task.getResult();
                    Log.d("Firebase", token);
                    Api.sendNewFirebaseToken(MainActivity.this, new Response<String>() {
                        @Override
                        public void respond(String respond) {
                        }
                    }, new ResponseError<JsonObject>() {
                        @Override
                        public void error(RespondError<JsonObject> error) {

                        }
                    }, new LocalError() {
                        @Override
                        public void error(String error) {

                        }
                    }, token);
                }
            });
        }
        // Runs whether or not a login token exists, so every install is subscribed to this topic.
        firebaseMessaging.subscribeToTopic("all_user");

        // Built before setContentView because checkVersion, called later in onCreate, shows it
        // straight away.
        loading = new DialogLoading(this, true);
        setContentView(R.layout.activity_main);
        LinearLayout bottomNavContainer = findViewById(R.id.main_bottom_nav_container);
        // On API 29 and above the bottom padding follows the window insets. On API 30 and above it
        // equals the navigation-bar inset, on API 29 it is zero, and on older versions a fixed
        // 70dp is used. Every branch uses zero side padding and 8dp top padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            getWindow().getDecorView().getRootView().setOnApplyWindowInsetsListener((view, windowInsets) -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    Insets systemBarsInsets = windowInsets.getInsets(WindowInsets.Type.navigationBars());
                    bottomNavContainer.setPadding(displayMetricsUtils.convertDIPToPixels(0), displayMetricsUtils.convertDIPToPixels(8), displayMetricsUtils.convertDIPToPixels(0), systemBarsInsets.bottom);
                    navsize = systemBarsInsets.bottom;
                } else {
                    bottomNavContainer.setPadding(displayMetricsUtils.convertDIPToPixels(0), displayMetricsUtils.convertDIPToPixels(8), displayMetricsUtils.convertDIPToPixels(0), 0);
                }

                // The insets are returned unchanged, so other views in the hierarchy still receive
                // them.
                return windowInsets;
            });
        } else {
            bottomNavContainer.setPadding(displayMetricsUtils.convertDIPToPixels(0), displayMetricsUtils.convertDIPToPixels(8), displayMetricsUtils.convertDIPToPixels(0), displayMetricsUtils.convertDIPToPixels(70));
        }

        fragmentManager = getSupportFragmentManager();
        // After each back-stack change, the tag of the fragment now on top decides whether the
        // toolbar collapses on scroll; only HOME enables it. Pages.valueOf throws on any tag that
        // is not a Pages name, so every fragment placed in this container must be tagged with a
        // Pages value's toString().
        fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                Pages page = Pages.valueOf(fragmentManager.findFragmentById(containerId).getTag());
                toggleToolbarScrollBehavior(page == Pages.HOME);
            }
        });

        // The same toolbar check runs when a fragment attaches, which covers tab switches made
        // with replace and commitNow that add no back-stack entry.
        fragmentManager.addFragmentOnAttachListener(new FragmentOnAttachListener() {
            @Override
            public void onAttachFragment(@NonNull FragmentManager fragmentManager, @NonNull Fragment fragment) {
                Pages page = Pages.valueOf(fragmentManager.findFragmentById(containerId).getTag());
                toggleToolbarScrollBehavior(page == Pages.HOME);
            }
        });

        // Must be set before initBottomNav and transitionBottomNav below, because both build
        // transactions against it.
        containerId = R.id.main_framelayout;
        // These three requests start without waiting for each other. Only checkVersion leads on to
        // the profile load, and the drawer is built only when that load finishes.
        getFilterData();
        getTextPlans();
        checkVersion();
        // initBottomNav fills the icon, label and fragment fields that transitionBottomNav(HOME)
        // uses on the next line, so the two calls must stay in this order.
        initBottomNav();
        transitionBottomNav(Pages.HOME);
        // At this point the profile request of this instance has not answered yet, so only a
        // profile kept from earlier in the process can add the vip extra.
        handleIntentData();

        setupBackPressedCallback();
    }

    /**
     * The callback is created enabled and tied to this activity's lifecycle through
     * addCallback(this, ...). Because it is added last, the dispatcher asks it before any earlier
     * callback.
     */
    private void setupBackPressedCallback() {
        onBackPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                handleBackNavigation();

            }
        };
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
    }

    /**
     * Copies the shared text values and link values into the static TextPlans fields. Every key
     * read here must be present in the response, because JsonObject.get returns null for an absent
     * member. Errors are ignored, so the fields keep their earlier values, and the share button
     * checks for an empty shareAppText to fetch the text on demand.
     */
    private void getTextPlans() {
        Api.getTextPlans(this, (Response<JsonObject>) respond -> {
            TextPlans.shareAppText = respond.get("text_share_invite").getAsString();
            TextPlans.telegramAccountUrl = respond.get("telegram_address").getAsString();
            TextPlans.telegramSupportUrl = respond.get("telegram_support").getAsString();
            TextPlans.whatsappAccountUrl = respond.get("whatsapp_support").getAsString();
            TextPlans.instaAccountUrl = respond.get("instagram_address").getAsString();
            TextPlans.pricePackage = respond.get("price_package").getAsString();
            TextPlans.pricePackageText = respond.get("text_button_package").getAsString();
            TextPlans.daily_post_film_not_found = respond.get("daily_post_film_not_found").getAsString();
            TextPlans.daily_post_where_to_go = respond.get("daily_post_where_to_go").getAsString();
        }, new ResponseError<JsonObject>() {
            @Override
            public void error(RespondError<JsonObject> error) {

            }
        }, new LocalError() {
            @Override
            public void error(String error) {

            }
        });
    }

    /**
     * An open drawer takes the press and is closed. Otherwise the PROFILE, MOVIES and SERIES tabs
     * return to HOME, while HOME, WATCH_LIST and every stacked page fall through to the default
     * action. For example, back on the SERIES tab switches to HOME, and back on a SEARCH page pops
     * that page from the back stack.
     */
    private void handleBackNavigation() {
        if (drawer.isDrawerOpen(navMenu)) {
            drawer.closeDrawers();
            return;
        }

        switch (currentPage) {
            case PROFILE:
            case MOVIES:
            case SERIES:
                transitionBottomNav(Pages.HOME);
                updateUIAfterBackPress();
                break;

            default:
                performDefaultBackAction();
                break;
        }
    }

    /**
     * Resyncs state with whatever fragment is now on top. It calls that fragment's onResume
     * directly, sets currentPage from the fragment's tag, shows the bar for tab pages and
     * recomputes which views are visible. A stacked-page tag such as SEARCH leaves the bar as it
     * is. currentTab is not changed here.
     */
    private void updateUIAfterBackPress() {
        Fragment fragment = fragmentManager.findFragmentById(containerId);
        if (fragment != null) {
            fragment.onResume();
            String fragmentTag = fragment.getTag();

            if (fragmentTag != null) {
                try {
                    currentPage = Pages.valueOf(fragmentTag);

                    switch (currentPage) {
                        case PROFILE:
                        case MOVIES:
                        case SERIES:
                        case WATCH_LIST:
                            showBottomNav();
                            break;
                        case HOME:
                            showBottomNav();
                            break;
                    }

                    setFragmentVisibility();
                } catch (IllegalArgumentException e) {
                    Log.e("YourActivity", "Invalid page tag: " + fragmentTag);
                }
            }
        }
    }

    /**
     * The callback is disabled first so that the re-dispatched press skips handleBackNavigation
     * and goes to the next enabled handler, such as the fragment manager popping its back stack,
     * or to the activity's default, which finishes it. Because a pop is carried out
     * asynchronously, the UI is resynced and the callback turned back on after a 100 ms delay. If
     * the activity is finishing by then, neither step runs.
     */
    private void performDefaultBackAction() {
        onBackPressedCallback.setEnabled(false);
        getOnBackPressedDispatcher().onBackPressed();
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (!isFinishing() && !isDestroyed()) {
                updateUIAfterBackPress();
                onBackPressedCallback.setEnabled(true);
            }
        }, 100);
    }

    /**
     * Shows the loading dialog and asks the server for the latest version. On success, new_version
     * is parsed from a string, so a non-numeric value throws NumberFormatException. The profile is
     * loaded next, and the drawer's update item is shown only when the parsed value is greater
     * than 53: for example 54 shows the item and 53 leaves it hidden. Either error path dismisses
     * the dialog and offers a retry that calls this method again.
     */
    private void checkVersion() {
        loading.show();
        Api.checkVersion(this, new Response<JsonObject>() {
            @Override
            public void respond(JsonObject respond) {
                int newVersion = Integer.parseInt(respond.get("new_version").getAsString());
                // getProfile is reached only through a successful version check, so the profile,
                // the drawer and the notifications all wait for this response.
                getProfile();
                if (newVersion > 53) {
                    View view = findViewById(R.id.nav_menu_update);
                    view.setVisibility(View.VISIBLE);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The whole version response is passed to UpdateActivity as a JSON
                            // string under the data extra.
                            startActivity(new Intent(MainActivity.this, UpdateActivity.class).putExtra("data", respond.toString()));
                        }
                    });
                }
            }
        }, new ResponseError<JsonObject>() {
            @Override
            public void error(RespondError<JsonObject> error) {
                // Both error callbacks hand their work to the UI thread before they touch the
                // dialogs.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loading.dismiss();
                        new DialogError(MainActivity.this, false, new DialogError.IDialogError() {
                            @Override
                            public void retry() {
                                checkVersion();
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
                        new DialogError(MainActivity.this, false, new DialogError.IDialogError() {
                            @Override
                            public void retry() {
                                checkVersion();
                            }
                        }).show();
                    }
                });
            }
        });
    }

    /**
     * Queues the file at link with DownloadManager into the public Downloads folder, using a file
     * name guessed from the URL and its extension. It then polls the download on a background
     * thread while a progress dialog that cannot be cancelled is showing. Once the status is
     * successful, the activity finishes and an ACTION_VIEW intent with the package-archive MIME
     * type and read permission opens the downloaded file.
     */
    private void update(String link) {
        String fileName = URLUtil.guessFileName(link, null, MimeTypeMap.getFileExtensionFromUrl(link));

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(link));
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        request.setDescription("Downloading file...");

        DownloadManager manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

        ProgressDialog progressBarDialog = new ProgressDialog(MainActivity.this);
        progressBarDialog.setTitle("بارگیری ...");
        progressBarDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressBarDialog.setProgress(0);
        progressBarDialog.setCancelable(false);
        progressBarDialog.show();

        long id = manager.enqueue(request);

        // Each pass queries the row for this download id, reads the byte counts and the status,
        // posts the percentage to the dialog and closes its cursor. The loop ends on the pass that
        // sees STATUS_SUCCESSFUL.
        Thread thread = new Thread(() -> {
            boolean downloading = true;
            while (downloading) {
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(id);
                Cursor cursor = manager.query(query);
                cursor.moveToFirst();
                int bytesDownloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                int bytesTotal = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                    downloading = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBarDialog.dismiss();
                            finish();
                            Intent install = new Intent(Intent.ACTION_VIEW);
                            install.setDataAndType(manager.getUriForDownloadedFile(id), "application/vnd.android.package-archive");
                            install.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            try {
                                startActivity(install);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                // The counts are multiplied as a long so that large files do not overflow an int
                // before the division. For example, 5,000,000 of 20,000,000 bytes gives
                // 500,000,000 / 20,000,000 = 25.
                final int dl_progress = (int) ((bytesDownloaded * 100L) / bytesTotal);

                runOnUiThread(() -> {
                    progressBarDialog.setProgress(dl_progress);

                });
                cursor.close();
            }

        });
        thread.start();
    }

    /**
     * Works like getProfile, and after a successful load it also replaces the container with a new
     * ProfileFragment tagged PROFILE, using commitNow. It does nothing when no login token is
     * stored, and it neither clears reloadProfile nor changes currentPage or currentTab. Its retry
     * calls getProfile, so a load that succeeds only on retry does not rebuild the profile
     * fragment.
     */
    public void refreshProfile() {
        if (DataBaseTokenID.thereIsToken(this)) {
            Api.getProfile(this, new Response<JsonObject>() {
                @Override
                public void respond(JsonObject respond) {
                    loading.dismiss();
                    profile = Api.gson.fromJson(respond.get("data").getAsJsonObject(), Profile.class);

                    if (getIntent().getSerializableExtra("page") != null)
                        transitionTo((Pages) getIntent().getSerializableExtra("page"));
                    initDrawer();
                    getNotifications();
                    fragmentManager.beginTransaction().replace(containerId, ProfileFragment.newInstance(), Pages.PROFILE.toString()).commitNow();
                }
            }, new ResponseError<JsonObject>() {
                @Override
                public void error(RespondError<JsonObject> error) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loading.dismiss();
                            new DialogError(MainActivity.this, false, new DialogError.IDialogError() {
                                @Override
                                public void retry() {
                                    getProfile();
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
                            new DialogError(MainActivity.this, false, new DialogError.IDialogError() {
                                @Override
                                public void retry() {
                                    getProfile();
                                }
                            }).show();
                        }
                    });
                }
            });
        }
    }

    /**
     * Loads countries first and requests genres only after countries have arrived, each with
     * per_page=1000, into the static FilterStatics lists. The TypeToken carries the generic
     * List<Taxonomy> type that Gson needs. Both error paths are empty, so a failure leaves the
     * lists as they were and does not dismiss the loading dialog.
     */
    private void getFilterData() {
        Api.getAllTaxonomy(MainActivity.this, new Response<JsonArray>() {
            @Override
            public void respond(JsonArray respond) {
                FilterStatics.countries = Api.gson.fromJson(respond, new TypeToken<List<Taxonomy>>() {
                }.getType());
                Api.getAllTaxonomy(MainActivity.this, new Response<JsonArray>() {
                    @Override
                    public void respond(JsonArray respond) {
                        FilterStatics.genres = Api.gson.fromJson(respond, new TypeToken<List<Taxonomy>>() {
                        }.getType());
                        loading.dismiss();
                    }
                }, new ResponseError<JsonObject>() {
                    @Override
                    public void error(RespondError<JsonObject> error) {

                    }
                }, new LocalError() {
                    @Override
                    public void error(String error) {

                    }
                }, "genres?per_page=1000");
            }
        }, new ResponseError<JsonObject>() {
            @Override
            public void error(RespondError<JsonObject> error) {

            }
        }, new LocalError() {
            @Override
            public void error(String error) {

            }
        }, "countries?per_page=1000");
    }

    /**
     * getIntExtra returns 0 when the post extra is absent, so 0 means there is no post to open.
     * Otherwise the post screen is opened with that id, plus the vip flag when a profile is
     * already loaded.
     */
    private void handleIntentData() {
        int post_id = getIntent().getIntExtra("post", 0);
        if (post_id != 0) {
            Intent intent = new Intent(this, PostActivity.class);
            intent.putExtra("id", post_id);
            if (profile != null) {
                intent.putExtra("vip", profile.isVip());
            }
            startActivity(intent);
        }
    }

    /**
     * The flag is cleared before the request, so a resume that happens while the request is still
     * running does not send it again. With a token, a successful response dismisses the dialog,
     * stores the profile, opens the page from the intent's page extra if one is present, builds
     * the drawer and loads the notifications. Errors show a dialog whose retry calls this method
     * again.
     */
    public void getProfile() {
        reloadProfile = false;
        if (DataBaseTokenID.thereIsToken(this))
            Api.getProfile(this, new Response<JsonObject>() {
                @Override
                public void respond(JsonObject respond) {
                    loading.dismiss();
                    profile = Api.gson.fromJson(respond.get("data").getAsJsonObject(), Profile.class);

                    // The page extra must hold a Pages value. It is read from getIntent() on every
                    // successful load, so each reload opens that page again through transitionTo.
                    if (getIntent().getSerializableExtra("page") != null)
                        transitionTo((Pages) getIntent().getSerializableExtra("page"));
                    // initDrawer reads profile in its token branch, so it must run after profile
                    // is assigned on the line above.
                    initDrawer();
                    getNotifications();
                }
            }, new ResponseError<JsonObject>() {
                @Override
                public void error(RespondError<JsonObject> error) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loading.dismiss();
                            new DialogError(MainActivity.this, false, new DialogError.IDialogError() {
                                @Override
                                public void retry() {
                                    getProfile();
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
                            new DialogError(MainActivity.this, false, new DialogError.IDialogError() {
                                @Override
                                public void retry() {
                                    getProfile();
                                }
                            }).show();
                        }
                    });
                }
            });
        else {
            // Without a token, the drawer is built in its logged-out form and the HOME tab is
            // requested. That request does nothing when HOME is already the current page.
            initDrawer();
            loading.dismiss();
            transitionBottomNav(Pages.HOME);
        }

    }

    /**
     * Parses the data array into notifications and updates the toolbar envelope. An empty list
     * hides the envelope and sets no click listener. Otherwise the envelope is shown with a dot
     * image when unread_count is not zero, and a click opens a dialog with the list captured here.
     * Errors leave the envelope untouched.
     */
    private void getNotifications() {
        ImageView envelope = findViewById(R.id.main_toolbar_envelope);
        Api.getNotifications(this, new Response<JsonObject>() {
            @Override
            public void respond(JsonObject respond) {
                List<Notification> list = Api.gson.fromJson(respond.get("data").getAsJsonArray(), new TypeToken<List<Notification>>() {
                }.getType());

                if (list.isEmpty()) {
                    envelope.setVisibility(View.GONE);
                    return;
                } else {
                    envelope.setVisibility(View.VISIBLE);
                    if (respond.get("unread_count").getAsInt() == 0)
                        envelope.setImageResource(R.drawable.ic_envelope);
                    else
                        envelope.setImageResource(R.drawable.ic_envelope_dot);
                }

                envelope.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new DialogNotification(MainActivity.this, list).show();
                    }
                });
            }
        }, new ResponseError<JsonObject>() {
            @Override
            public void error(RespondError<JsonObject> error) {

            }
        }, new LocalError() {
            @Override
            public void error(String error) {

            }
        });
    }

    /**
     * Called only at the end of initDrawer, so the menu and search buttons do nothing until the
     * drawer has been built. Search pushes the SEARCH page on top of the current tab.
     */
    private void initToolbar() {
        findViewById(R.id.main_toolbar_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.openDrawer(navMenu);
            }
        });

        findViewById(R.id.main_toolbar_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                transitionTo(Pages.SEARCH);
            }
        });
    }

    /**
     * Runs after each successful profile load and can therefore run more than once. Each run looks
     * the views up again and replaces their click listeners, so handlers do not pile up. In the
     * token branch it needs a non-null profile. The drawer is fixed at 300dp wide, and in
     * landscape the social links and both avatars are hidden.
     */
    private void initDrawer() {
        drawer = findViewById(R.id.main_drawer);
        navMenu = findViewById(R.id.main_nav_view);

        DisplayMetricsUtils displayMetricsUtils = new DisplayMetricsUtils(this);
        navMenu.getLayoutParams().width = displayMetricsUtils.convertDIPToPixels(300);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            findViewById(R.id.nav_menu_socialmedia_view).setVisibility(View.GONE);
            findViewById(R.id.nav_menu_avatar).setVisibility(View.GONE);
            findViewById(R.id.nav_menu_avatar2).setVisibility(View.GONE);
        }

        // The link opened here is whatever the static TextPlans field holds when the item is
        // tapped, so its value depends on whether getTextPlans has answered by then.
        findViewById(R.id.nav_menu_telegram).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(TextPlans.telegramAccountUrl));
                startActivity(i);
                drawer.closeDrawers();
            }
        });

        findViewById(R.id.nav_menu_insta).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(TextPlans.instaAccountUrl));
                startActivity(i);
                drawer.closeDrawers();
            }
        });

        findViewById(R.id.nav_menu_renew).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Subscriptions open only with a loaded profile; otherwise a toast is shown and no
                // page is added.
                if (profile != null) transitionTo(Pages.SUBSCRIPTION);
                else KToast.infoToast(MainActivity.this, "ابتدا وارد شوید", Gravity.BOTTOM, 1000);
                drawer.closeDrawers();
            }
        });

        findViewById(R.id.nav_menu_movies).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                transitionBottomNav(Pages.MOVIES);
                drawer.closeDrawers();
            }
        });

        findViewById(R.id.nav_menu_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                transitionBottomNav(Pages.HOME);
                drawer.closeDrawers();
            }
        });


        findViewById(R.id.nav_menu_series).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                transitionBottomNav(Pages.SERIES);
                drawer.closeDrawers();
            }
        });

        findViewById(R.id.nav_menu_cat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                transitionTo(Pages.CATEGORIES);
                drawer.closeDrawers();
            }
        });

        findViewById(R.id.nav_menu_animations).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the search page with "article" as args[0] and 14 as args[1]. transitionTo
                // casts these to String and int, so both must be present and of those types.
                transitionTo(Pages.SEARCH_CATEGORIES, "article", 14);
                drawer.closeDrawers();
            }
        });

        findViewById(R.id.nav_menu_support).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, SupportActivity.class));
                drawer.closeDrawers();
            }
        });

        findViewById(R.id.nav_menu_mazmon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, ListMazmoonActivity.class));
                drawer.closeDrawers();
            }
        });

        // The login and schedule items start their activities without closing the drawer.
        findViewById(R.id.nav_menu_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, LoginActivity.class));
            }
        });

        findViewById(R.id.nav_menu_schedule_shows).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, SeriesScheduleActivity.class));
            }
        });

        TextView navMenuVersion = findViewById(R.id.nav_menu_version);
        navMenuVersion.setText("نسخه 6.12");

        // The profile block is shown in place of the login block. The avatars load only when a URL
        // is present.
        if (DataBaseTokenID.thereIsToken(this)) {
            findViewById(R.id.nav_menu_profile_view).setVisibility(View.VISIBLE);
            findViewById(R.id.nav_menu_login_view).setVisibility(View.GONE);

            TextView navMenuUsername = findViewById(R.id.nav_menu_username);
            navMenuUsername.setText(profile.getUsername());

            TextView navMenuAccountDetail = findViewById(R.id.nav_menu_accound_detail);
            final ImageView navMenuAvatar = findViewById(R.id.nav_menu_avatar);
            final ImageView navMenuAvatar2 = findViewById(R.id.nav_menu_avatar2);
            if (profile.getAvatarUrl() != null) {
                Picasso.load(this, profile.getAvatarUrl(), navMenuAvatar, 480);
                Picasso.load(this, profile.getAvatarUrl(), navMenuAvatar2, 480);
            }

            // The account line has four outcomes: no expire date, the value "unlimited", a
            // remaining-day count of -1, or any other count, which is shown as a number of days.
            // For example, 12 remaining days puts 12 into the day-count message.
            if (profile.getExpireDate() == null) {
                navMenuAccountDetail.setText("شما اشتراک فعالی ندارید");
            } else {
                if (profile.getExpireDate().equals("unlimited")) {
                    navMenuAccountDetail.setText("اشتراک شما نامحدود است");
                } else {
                    int remaining = profile.getRemainigDaysOfLicence();
                    if (remaining == -1)
                        navMenuAccountDetail.setText("وضعیت اشتراک شما نا معلوم است");
                    else
                        navMenuAccountDetail.setText("اشتراک باقیمانده: " + remaining + " روز");
                }
            }
        } else {
            findViewById(R.id.nav_menu_profile_view).setVisibility(View.GONE);
            findViewById(R.id.nav_menu_login_view).setVisibility(View.VISIBLE);
        }

        View navMenuShare = findViewById(R.id.nav_menu_share);
        navMenuShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty share text means getTextPlans has not filled it yet, so the text is
                // fetched on demand.
                if (TextPlans.shareAppText.equals("")) {
                    loading.show();
                    // The text fetched here is used for this share only and is not stored in
                    // TextPlans, so every tap made while shareAppText is still empty sends a new
                    // request.
                    Api.getTextPlans(MainActivity.this, new Response<JsonObject>() {
                        @Override
                        public void respond(JsonObject respond) {
                            loading.dismiss();
                            Intent sendIntent = new Intent();
                            String text = respond.get("text_share_invite").getAsString();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                            startActivity(Intent.createChooser(sendIntent, "ارسال به دوستان"));
                        }
                    }, new ResponseError<JsonObject>() {
                        @Override
                        public void error(RespondError<JsonObject> error) {
                            loading.dismiss();
                            new DialogError(MainActivity.this, true, new DialogError.IDialogError() {
                                @Override
                                public void retry() {
                                    // Retry runs the same click handler with the same view, so the
                                    // empty-text check is made again before any request is sent.
                                    onClick(view);
                                }
                            }).show();
                        }
                    }, new LocalError() {
                        @Override
                        public void error(String error) {
                            loading.dismiss();
                            new DialogError(MainActivity.this, true, new DialogError.IDialogError() {
                                @Override
                                public void retry() {
                                    onClick(view);
                                }
                            }).show();
                        }
                    });

                } else {
                    Intent sendIntent = new Intent();
                    String text = TextPlans.shareAppText;
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                    startActivity(Intent.createChooser(sendIntent, "ارسال به دوستان"));

                }
            }
        });

        // Runs last so that the toolbar menu button opens the drawer that was just looked up.
        initToolbar();
    }

    /**
     * Lets other screens show or hide the profile tab's dot. profileDot is assigned in
     * initBottomNav, so this call must come after onCreate.
     */
    public void setProfileDotVisibility(int visibility) {
        profileDot.setVisibility(visibility);
    }

    /**
     * Looks up the tab bar views, sets the profile dot from the stored new-notification setting
     * and wires the five tab buttons. The profile and watch list tabs need a loaded profile;
     * without one they show a toast and open the login screen. The tab fragments are created here
     * once and reused on every switch.
     */
    private void initBottomNav() {
        bottomNavView = findViewById(R.id.main_bottom_nav_view);
        profileDot = findViewById(R.id.main_bottom_nav_profile_dot);
        if (DatabaseSetting.get(this).newNotification) {
            profileDot.setVisibility(View.VISIBLE);
        } else profileDot.setVisibility(View.GONE);

        findViewById(R.id.main_bottom_nav_home_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                transitionBottomNav(Pages.HOME);
            }
        });

        findViewById(R.id.main_bottom_nav_movies_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                transitionBottomNav(Pages.MOVIES);
            }
        });

        findViewById(R.id.main_bottom_nav_series_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                transitionBottomNav(Pages.SERIES);
            }
        });

        findViewById(R.id.main_bottom_nav_profile_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (profile == null) {
                    KToast.infoToast(MainActivity.this, "ابتدا وارد شوید", Gravity.BOTTOM, 1000);
                    startActivity(new Intent(MainActivity.this, LoginActivity.class));
                } else {
                    transitionBottomNav(Pages.PROFILE);
                }
            }
        });


        findViewById(R.id.main_bottom_nav_watch_list_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (profile == null) {
                    KToast.infoToast(MainActivity.this, "ابتدا وارد شوید", Gravity.BOTTOM, 1000);
                    startActivity(new Intent(MainActivity.this, LoginActivity.class));
                } else {
                    transitionBottomNav(Pages.WATCH_LIST);
                }
            }
        });


        homeIc = findViewById(R.id.main_bottom_nav_home_ic);
        movieIc = findViewById(R.id.main_bottom_nav_movie_ic);
        seriesIc = findViewById(R.id.main_bottom_nav_series_ic);
        seriesIc = findViewById(R.id.main_bottom_nav_series_ic);
        watchListIc = findViewById(R.id.main_bottom_nav_watch_list_ic);
        profileIc = findViewById(R.id.main_bottom_nav_profile_ic);

        homeTxt = findViewById(R.id.main_bottom_nav_home_txt);
        movieTxt = findViewById(R.id.main_bottom_nav_movie_txt);
        seriesTxt = findViewById(R.id.main_bottom_nav_series_txt);
        watchListTxt = findViewById(R.id.main_bottom_nav_watch_list_txt);
        profileTxt = findViewById(R.id.main_bottom_nav_profile_txt);

        homeFragment = HomeFragment.newInstance();
        dynamicHomeFragment = DynamicUiFragment.newInstance(DynamicUiFragment.DynamicPage.HOME);
        dynamicMovieFragment = DynamicUiFragment.newInstance(DynamicUiFragment.DynamicPage.MOVIES);
        dynamicSeriesFragment = DynamicUiFragment.newInstance(DynamicUiFragment.DynamicPage.SERIES);
        watchListFragment = WatchListFragment.newInstance();
    }

    /**
     * Focus is cleared even when the early return below is taken. The method then un-highlights
     * currentTab, highlights page, replaces the container's content with page's fragment using
     * commitNow so the swap is done before it returns, and moves focus to that tab's button. For
     * example, going from MOVIES to SERIES tints the movie icon text_white and hides its label,
     * then tints the series icon primary, shows its label and puts in the reused series fragment.
     */
    public void transitionBottomNav(Pages page) {
        View currentFocus = getCurrentFocus();
        if (currentFocus != null) {
            currentFocus.clearFocus();
        }
        // The return compares against currentPage rather than currentTab. Tapping HOME while HOME
        // is shown does nothing, but tapping HOME while a SEARCH page sits on top of the HOME tab
        // still replaces the container.
        if (currentPage.equals(page)) return;

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        switch (currentTab) {
            case PROFILE:
                profileIc.setColorFilter(ContextCompat.getColor(this, R.color.text_white));
                profileTxt.setVisibility(View.GONE);
                profileTxt.setTextColor(ContextCompat.getColor(this, R.color.text_white));
                profileTxt.setVisibility(View.GONE);
                break;
            case MOVIES:
                movieIc.setColorFilter(ContextCompat.getColor(this, R.color.text_white));
                movieTxt.setVisibility(View.GONE);
                movieTxt.setTextColor(ContextCompat.getColor(this, R.color.text_white));
                movieTxt.setVisibility(View.GONE);
                break;
            case SERIES:
                seriesIc.setColorFilter(ContextCompat.getColor(this, R.color.text_white));
                seriesTxt.setVisibility(View.GONE);
                seriesTxt.setTextColor(ContextCompat.getColor(this, R.color.text_white));
                seriesTxt.setVisibility(View.GONE);
                break;
            case HOME:
                homeIc.setColorFilter(ContextCompat.getColor(this, R.color.text_white));
                homeTxt.setVisibility(View.GONE);
                homeTxt.setTextColor(ContextCompat.getColor(this, R.color.text_white));
                homeTxt.setVisibility(View.GONE);
                break;
            case WATCH_LIST:
                watchListIc.setColorFilter(ContextCompat.getColor(this, R.color.text_white));
                watchListTxt.setVisibility(View.GONE);
                watchListTxt.setTextColor(ContextCompat.getColor(this, R.color.text_white));
                watchListTxt.setVisibility(View.GONE);
                break;
        }

        switch (page) {
            case PROFILE:
                profileIc.setColorFilter(ContextCompat.getColor(this, R.color.primary));
                profileTxt.setVisibility(View.VISIBLE);
                profileTxt.setTextColor(ContextCompat.getColor(this, R.color.primary));
                profileTxt.setVisibility(View.VISIBLE);
                // The profile tab gets a new ProfileFragment on each visit, while every other tab
                // puts its stored instance back.
                transaction.replace(containerId, ProfileFragment.newInstance(), page.toString()).commitNow();
                findViewById(R.id.main_bottom_nav_profile_btn).requestFocus();
                break;
            case MOVIES:
                movieIc.setColorFilter(ContextCompat.getColor(this, R.color.primary));
                movieTxt.setVisibility(View.VISIBLE);
                movieTxt.setTextColor(ContextCompat.getColor(this, R.color.primary));
                movieTxt.setVisibility(View.VISIBLE);
                transaction.replace(containerId, dynamicMovieFragment, page.toString()).commitNow();
                findViewById(R.id.main_bottom_nav_movies_btn).requestFocus();
                break;
            case SERIES:
                seriesIc.setColorFilter(ContextCompat.getColor(this, R.color.primary));
                seriesTxt.setVisibility(View.VISIBLE);
                seriesTxt.setTextColor(ContextCompat.getColor(this, R.color.primary));
                seriesTxt.setVisibility(View.VISIBLE);
                transaction.replace(containerId, dynamicSeriesFragment, page.toString()).commitNow();
                findViewById(R.id.main_bottom_nav_series_btn).requestFocus();
                break;
            case HOME:
                homeIc.setColorFilter(ContextCompat.getColor(this, R.color.primary));
                homeTxt.setVisibility(View.VISIBLE);
                homeTxt.setTextColor(ContextCompat.getColor(this, R.color.primary));
                homeTxt.setVisibility(View.VISIBLE);
                transaction.replace(containerId, dynamicHomeFragment, page.toString()).commitNow();
                findViewById(R.id.main_bottom_nav_home_btn).requestFocus();
                break;
            case WATCH_LIST:
                watchListIc.setColorFilter(ContextCompat.getColor(this, R.color.primary));
                watchListTxt.setVisibility(View.VISIBLE);
                watchListTxt.setTextColor(ContextCompat.getColor(this, R.color.primary));
                watchListTxt.setVisibility(View.VISIBLE);
                transaction.replace(containerId, watchListFragment, page.toString()).commitNow();
                findViewById(R.id.main_bottom_nav_watch_list_btn).requestFocus();
                break;
        }

        // currentTab is updated only after the commit, so the switch above still sees the tab
        // being left.
        currentPage = page;
        currentTab = page;
        // Brings the bar back when it was hidden by a stacked page, and recomputes fragment
        // visibility.
        showBottomNav();

    }

    /**
     * Adds a secondary page on top of the current content with add and addToBackStack, both under
     * the page's name, so a back press pops it and the tag maps back to a Pages value. MORE_POST
     * and SEARCH_CATEGORIES read args[0] as a String, and SEARCH_CATEGORIES and MORE_POST_TYPE
     * also read args[1] as an int; missing or wrongly typed arguments throw. Opening a different
     * page hides the bar and records the page in currentPage.
     */
    public void transitionTo(Pages page, Object... args) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // This page is checked before the currentPage test, so it is added again on every call,
        // even when it is already on top.
        if (Pages.MORE_POST_TYPE == page) {
            transaction.add(containerId, MorePostsFragment.newInstance((String) args[0], (int) args[1]), page.toString()).addToBackStack(page.toString()).commit();
        }

        // Any other page that is already current is not added a second time, and the bar is left
        // as it is.
        if (currentPage != page) {
            switch (page) {
                case EDIT_PROFILE:
                    transaction.add(containerId, EditProfileFragment.newInstance(), page.toString()).addToBackStack(page.toString()).commit();
                    break;
                case TRANSACTIONS:
                    transaction.add(containerId, TransactionsFragment.newInstance(), page.toString()).addToBackStack(page.toString()).commit();
                    break;
                case SUBSCRIPTION:
                    transaction.add(containerId, PackagesFragment.newInstance(), page.toString()).addToBackStack(page.toString()).commit();
                    break;
                case MORE_POST:
                    transaction.add(containerId, MorePostsFragment.newInstance((String) args[0]), page.toString()).addToBackStack(page.toString()).commit();
                    break;
                case LIST_ACTORS:
                    transaction.add(containerId, ListActorsFragment.newInstance(), page.toString()).addToBackStack(page.toString()).commit();
                    break;
                case LIST_DIRECRORS:
                    transaction.add(containerId, ListDirectorsFragment.newInstance(), page.toString()).addToBackStack(page.toString()).commit();
                    break;
                case LIST_COLLECTIONS:
                    transaction.add(containerId, ListCollectionsFragment.newInstance(), page.toString()).addToBackStack(page.toString()).commit();
                    break;
                case SEARCH:
                    transaction.add(containerId, SearchFragment.newInstance("search"), page.toString()).addToBackStack(page.toString()).commit();
                    break;
                case SEARCH_CATEGORIES:
                    transaction.add(containerId, SearchFragment.newInstance((String) args[0], (int) args[1]), page.toString()).addToBackStack(page.toString()).commit();
                    break;
                case CATEGORIES:
                    transaction.add(containerId, CategoriesFragment.newInstance(), page.toString()).addToBackStack(page.toString()).commit();
                    break;
                case REQUESTS:
                    transaction.add(containerId, RequestFragment.newInstance(), page.toString()).addToBackStack(page.toString()).commit();
                    break;
                case NEW_REQUEST:
                    transaction.add(containerId, NewReqFragment.newInstance(), page.toString()).addToBackStack(page.toString()).commit();
                    break;
                case PLAYER_SETTINGS:
                    transaction.add(containerId, PlayerSettingsFragment.newInstance(), page.toString()).addToBackStack(page.toString()).commit();
                    break;
            }
            hideBottomNav();
            currentPage = page;
        }
        // commit() only schedules the transaction, so this call carries it out now, before
        // setFragmentVisibility reads the fragment list.
        fragmentManager.executePendingTransactions();

        setFragmentVisibility();
    }

    /**
     * The bar slides up by its height plus 20dp, which is the same distance hideBottomNav moves it
     * down. For example, with a height of 168 px and 20dp at density 3, giving 60 px, hiding moves
     * it by +228 and showing moves it by -228, back to its resting place. The pending-transaction
     * flush and the visibility pass run even when the bar is already showing.
     */
    private void showBottomNav() {
        if (!isBottomNavShow) {
            bottomNavView.setVisibility(View.VISIBLE);
            bottomNavView.animate().translationYBy(-(bottomNavView.getHeight() + new DisplayMetricsUtils(this).convertDIPToPixels(20))).setDuration(500);
            isBottomNavShow = true;
        }
        fragmentManager.executePendingTransactions();

        setFragmentVisibility();
    }

    /**
     * The slide takes 500 ms, and the view is set to GONE only after that same delay, so the
     * animation can be seen to its end. The Handler is created on the thread that calls it, which
     * for the click and back paths shown here is the main thread.
     */
    void hideBottomNav() {
        if (isBottomNavShow) {

            bottomNavView.animate().translationYBy(bottomNavView.getHeight() + new DisplayMetricsUtils(this).convertDIPToPixels(20)).setDuration(500);
            isBottomNavShow = false;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // not when showBottomNav brought the bar back within those 500 ms
                    if (!isBottomNavShow)
                        bottomNavView.setVisibility(View.GONE);
                }
            }, 500);
        }
    }

    // Helper method to adjust the visibility based on fragment tags
    private void setFragmentVisibility() {
        // Counts the fragments whose tag does not start with 'f'; every Pages name is upper case,
        // so each fragment tagged by this class is counted. Each fragment must have a tag, or
        // getTag().charAt(0) throws. When more than one is counted, only the last fragment in the
        // manager's list keeps a visible view. For example, the HOME tab with SEARCH added hides
        // HOME's view and shows SEARCH, and after SEARCH is popped the count is 1, so HOME becomes
        // visible again.
        List<Fragment> fragments = fragmentManager.getFragments();
        int size = 0;
        for (Fragment fragment : fragments)
            if (fragment.getTag().charAt(0) != 'f') size++;
        if (size > 1) {
            for (int i = 0; i < fragments.size(); i++) {
                Fragment f = fragments.get(i);
                if (f != null && f.getView() != null) {
                    if (i < fragments.size() - 1) {
                        f.getView().setVisibility(View.GONE);
                    } else {
                        f.getView().setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            for (Fragment f : fragments) {
                try {
                    // A fragment without a view throws here, and that exception is ignored so the
                    // remaining fragments are still made visible.
                    f.getView().setVisibility(View.VISIBLE);
                } catch (Exception ignored) {
                }
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Other screens set reloadProfile so that returning here loads the profile again.
        if (reloadProfile) getProfile();
        if (nextPage != null) {
            transitionTo(nextPage);
            // Cleared after the transition so that a later resume does not open the same page a
            // second time.
            nextPage = null;
        }
    }

    /**
     * When scrolling is enabled, the collapsing toolbar gets the scroll flag and the app bar gets
     * a new AppBarLayout.Behavior, so the toolbar collapses as content scrolls. When it is
     * disabled, the flags are set to 0 and the behavior to null, which pins the toolbar. Setting
     * the app bar's layout params again makes the CoordinatorLayout pick up the changed behavior.
     */
    public void toggleToolbarScrollBehavior(boolean enableScroll) {

        AppBarLayout.LayoutParams toolbarParams = (AppBarLayout.LayoutParams) findViewById(R.id.main_collaps_toolbar).getLayoutParams();
        CoordinatorLayout.LayoutParams appBarLayoutParams = (CoordinatorLayout.LayoutParams) findViewById(R.id.appBarLayout).getLayoutParams();
        AppBarLayout appBarLayout = findViewById(R.id.appBarLayout);

        if (!enableScroll) {
            toolbarParams.setScrollFlags(0);
            appBarLayoutParams.setBehavior(null);
            appBarLayout.setLayoutParams(appBarLayoutParams);
        } else {
            toolbarParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);
            appBarLayoutParams.setBehavior(new AppBarLayout.Behavior());
            appBarLayout.setLayoutParams(appBarLayoutParams);
        }
    }


    /**
     * Registered as a field initializer, so it exists before the activity is started. The grant
     * result is not used.
     */
    private final ActivityResultLauncher<String> requestPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
    });

    private void askNotificationPermission() {
        // This is only necessary for API level >= 33 (TIRAMISU)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // When the permission is already granted, or when a rationale is due, nothing is
            // requested. Only the remaining case launches the system prompt.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                // FCM SDK (and your app) can post notifications.
            } else if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                // A rationale is expected here; the permission is not requested.
            } else {
                // Directly ask for the permission
                requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
            }
        }
    }

    /**
     * The constant names double as fragment tags and back-stack names, and they are parsed back
     * with Pages.valueOf, so renaming a constant changes every tag that uses it. HOME, MOVIES,
     * SERIES, PROFILE and WATCH_LIST are tabs handled by transitionBottomNav; the other constants
     * are pages stacked on top by transitionTo. As an enum the type is Serializable, which lets a
     * value travel in the intent's page extra.
     */
    public enum Pages {
        SEARCH,
        HOME,
        MOVIES,
        SERIES,
        PROFILE,
        EDIT_PROFILE,
        SUBSCRIPTION,
        WATCH_LIST,
        TRANSACTIONS,
        MORE_POST,
        LIST_COLLECTIONS, MORE_POST_TYPE,
        SEARCH_CATEGORIES,
        CATEGORIES,
        REQUESTS,
        NEW_REQUEST,
        PLAYER_SETTINGS,
        LIST_ACTORS,
        LIST_DIRECRORS,

    }
}
