/*
 * Drives the logged-in user's profile, notifications, edit-profile, transactions, film requests,
 * player settings and watch-list pages in Robolectric through clicks and typed text, while seeding
 * and checking server state over HTTP with call. Each test first gets a token, through login or
 * one direct login-user call, so that call can authenticate. start then builds MainActivity and
 * blocks until MainActivity.profile is loaded, and top reads whatever fragment sits in
 * main_framelayout. Asynchronous answers are awaited with waitUntil. Steps that must fail run
 * inside an offline() block, and retry is pressed after the block closes so the repeated request
 * reaches the server.
 */
package com.ralledor.maxis7567.filmjazab2.main.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.media3.ui.CaptionStyleCompat;
import androidx.media3.ui.PlayerView;
import androidx.media3.ui.SubtitleView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.RequestQueue;
import com.google.android.material.slider.Slider;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralledor.maxis7567.filmjazab2.AppTest;
import com.ralledor.maxis7567.filmjazab2.DataBasePlayerSetting;
import com.ralledor.maxis7567.filmjazab2.R;
import com.ralledor.maxis7567.filmjazab2.database.DatabaseSetting;
import com.ralledor.maxis7567.filmjazab2.main.MainActivity;
import com.ralledor.maxis7567.filmjazab2.main.favorite.WatchListAllFragment;
import com.ralledor.maxis7567.filmjazab2.main.profile.edit.EditProfileFragment;
import com.ralledor.maxis7567.filmjazab2.main.profile.player_settings.PlayerSettingsFragment;
import com.ralledor.maxis7567.filmjazab2.main.profile.requests.NewReqFragment;
import com.ralledor.maxis7567.filmjazab2.main.profile.requests.RequestFragment;
import com.ralledor.maxis7567.filmjazab2.main.profile.transactions.TransactionsFragment;
import com.ralledor.maxis7567.filmjazab2.model.Setting;
import com.ralledor.maxis7567.filmjazab2.model.MediaFiles;
import com.ralledor.maxis7567.filmjazab2.notification.NotificationActivity;
import com.ralledor.maxis7567.filmjazab2.packages.PackagesFragment;
import com.ralledor.maxis7567.filmjazab2.player.PlayerActivity;
import com.ralledor.maxis7567.filmjazab2.services.volley.RequestQueueContainer;
import com.ralledor.maxis7567.filmjazab2.tools.DataBaseTokenID;
import com.ralledor.maxis7567.filmjazab2.tools.VideoMediaDataHolder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The profile and account jobs of a logged-in user, reached through MainActivity's profile and
 * watch-list tabs as a user reaches them, against the stub server. Each test registers its own
 * user through the server's API and stores the token as the login screens do. xhdpi: at mdpi the
 * avatar carousel's 70 px overlaps are wider than its 120dp items, and its endless list never fills.
 */
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class ProfileJobsTest extends AppTest {

    /**
     * Set by login to "u" plus System.nanoTime in base 36, so each test registers a fresh user;
     * the shown username and the derived email are compared against it.
     */
    private String username;
    /**
     * Sent by call as a bearer token once set. JUnit makes a new instance for each test method, so
     * it starts null and the first call of a test goes without an Authorization header.
     */
    private String token;

    /**
     * Checks the no-subscription band, the notification dot and list, a paid plan after refresh,
     * and the renew link, in that order on one activity.
     */
    @Test
    public void profileShowsTheSubscriptionBandsRenewAndNotifications() throws Exception {
        login();
        Setting setting = new Setting();
        setting.newNotification = true;
        // Written before start so the profile page reads the flag and shows the dot that the click
        // below must clear.
        DatabaseSetting.write(RuntimeEnvironment.getApplication(), setting);
        MainActivity activity = start();
        ProfileFragment profile = openProfile(activity);
        assertEquals(username, text(profile.getView(), R.id.frag_profile_username));
        // Progress 0 makes assertBand skip its pixel check, so only the text and its colour are
        // compared here.
        assertBand(activity, profile, "شما اشتراک فعالی ندارید", "#707070", 0);

        // notifications: the dot goes and NotificationActivity lists the server's notifications
        View dot = profile.getView().findViewById(R.id.frag_profile_notification_dot);
        // Both the page dot and the bottom-nav dot are checked, and the stored flag too, so the
        // click must clear all three.
        assertEquals(View.VISIBLE, dot.getVisibility());
        profile.getView().findViewById(R.id.frag_profile_notification).performClick();
        assertEquals(View.GONE, dot.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.main_bottom_nav_profile_dot).getVisibility());
        assertFalse(DatabaseSetting.get(activity).newNotification);
        // Robolectric only records the started intent, so the notification page is built by hand
        // from that same intent to see what the click would open.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(NotificationActivity.class.getName(), started.getComponent().getClassName());
        NotificationActivity notifications = Robolectric.buildActivity(NotificationActivity.class, started).setup().get();
        // The list is fetched asynchronously; only after one expected title shows are the other
        // texts read.
        waitUntil("the notification list", () -> visibleTexts(notifications).contains("سریال تازه"));
        assertTrue(visibleTexts(notifications).contains("خوش آمدید"));
        // the content is shown as HTML, as the notification dialog shows it, without its tags
        assertTrue(visibleTexts(notifications).contains("به فیلم جذاب خوش آمدید."));

        // limited: a paid 30-day plan shows green after pull to refresh
        call("buy", "{\"plan_id\":1}");
        // The second purchase is made paid on the server directly through its latest payment URL
        // for this user, with no payment page involved.
        server.markPaid(server.lastPaymentUrl(username));
        // The refresh is fired by reading SwipeRefreshLayout's private mListener and calling
        // onRefresh, which ties this step to the library's field name.
        SwipeRefreshLayout swipe = profile.getView().findViewById(R.id.frag_profile_refresh);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        // Refresh puts a new ProfileFragment in place, so the test waits for a different top
        // fragment and checks the band on that one.
        waitUntil("the refreshed profile", () -> top(activity) != profile);
        ProfileFragment refreshed = (ProfileFragment) top(activity);
        // Progress 30 makes assertBand also draw the bar and compare its centre pixel with the
        // colour.
        assertBand(activity, refreshed, "اشتراک باقیمانده شما 30 روز", "#00AB1E", 30);

        // renew opens the packages page
        refreshed.getView().findViewById(R.id.frag_profile_renew).performClick();
        assertTrue(top(activity) instanceof PackagesFragment);
    }

    @Test
    public void notificationsOfflineOfferToRetry() throws Exception {
        login();
        NotificationActivity notifications;
        // The page is built while offline, and the error dialog is awaited inside the block so the
        // failure is certain before the network returns.
        try (Offline ignored = offline()) {
            notifications = Robolectric.buildActivity(NotificationActivity.class).setup().get();
            waitUntil("the error dialog", () -> dialogView(notifications, R.id.dialog_error_retry) != null);
        }
        // the loading dialog is gone; retry loads the list
        assertEquals(1, dialogs(notifications).size());
        click(dialogView(notifications, R.id.dialog_error_retry));
        // Both conditions together prove that retry closed the error dialog and filled the list.
        waitUntil("the notification list", () -> dialogs(notifications).isEmpty() && visibleTexts(notifications).contains("سریال تازه"));
    }

    @Test
    public void profileShowsAnUnlimitedSubscription() throws Exception {
        // Logs in a fixed account rather than registering one, so username stays null and only the
        // token is stored, the same way login stores it.
        token = call("login-user", "{\"username\":\"mahsa\",\"password\":\"mahsa1234\"}").getAsJsonObject().get("token").getAsString();
        DataBaseTokenID.WriteTokenID(RuntimeEnvironment.getApplication(), token);
        MainActivity activity = start();
        assertBand(activity, openProfile(activity), "اشتراک شما نامحدود است", "#6C39C6", 30);
        // The navigation menu header lives outside the fragment, so its text is read from the
        // window's decor view.
        assertEquals("اشتراک شما نامحدود است", text(activity.getWindow().getDecorView(), R.id.nav_menu_accound_detail));
    }

    @Test
    public void editProfileChecksSavesAndSetsTheAvatar() throws Exception {
        login();
        MainActivity activity = start();
        openOption(activity, openProfile(activity), "اطلاعات من");
        EditProfileFragment edit = (EditProfileFragment) top(activity);
        View view = edit.getView();
        assertEquals(username, text(view, R.id.frag_profile_edit_username));
        assertEquals(username + "@example.com", text(view, R.id.frag_profile_edit_email));

        // All five fields are filled first, then one field at a time is made wrong, so each toast
        // isolates one check: the email is rejected while the phone is still valid.
        type(view, R.id.frag_profile_edit_name, "نیلوفر");
        type(view, R.id.frag_profile_edit_last_name, "احمدی");
        type(view, R.id.frag_profile_edit_display_name, "نیلو");
        type(view, R.id.frag_profile_edit_email, "nilo-at-example");
        type(view, R.id.frag_profile_edit_phone, "09121112233");
        view.findViewById(R.id.frag_profile_edit_save).performClick();
        assertEquals("ایمیل نادرست است", toastText());
        type(view, R.id.frag_profile_edit_email, username + "@mail.example.com");
        // With a good email in place, a four-digit phone is the only bad field left.
        type(view, R.id.frag_profile_edit_phone, "0912");
        view.findViewById(R.id.frag_profile_edit_save).performClick();
        assertEquals("موبایل نادرست است", toastText());
        type(view, R.id.frag_profile_edit_phone, "09121112233");
        view.findViewById(R.id.frag_profile_edit_save).performClick();
        // A successful save is detected by MainActivity.profile taking the new phone; the server
        // copy is then read back through get-info.
        waitUntil("the saved profile", () -> "09121112233".equals(MainActivity.profile.getPhone()));
        JsonObject saved = call("get-info", null).getAsJsonObject().getAsJsonObject("data");
        assertEquals("نیلوفر", saved.get("first_name").getAsString());
        assertEquals("نیلو", saved.get("display_name").getAsString());
        assertEquals(username + "@mail.example.com", saved.get("email").getAsString());
        assertEquals("09121112233", saved.get("phone").getAsString());

        // avatar: the selector lists the server's avatars and the chosen one is set
        ImageView avatar = view.findViewById(R.id.frag_profile_edit_avatar);
        // Kept for an identity comparison: the avatar counts as loaded once the ImageView holds a
        // different drawable object.
        Drawable placeholder = avatar.getDrawable();
        view.findViewById(R.id.frag_profile_edit_avatar_edit).performClick();
        // The selector is added straight to the WindowManager, so it is found with windowView
        // rather than through the activity's dialogs.
        waitUntil("the avatar selector", () -> windowView(activity, R.id.dialog_avatar_save) != null);
        RecyclerView avatars = (RecyclerView) windowView(activity, R.id.dialog_avatar_rec);
        waitUntil("the avatars", () -> avatars.getChildCount() > 0);
        // Saves without picking an item, so whichever avatar the selector has chosen by default is
        // the one set.
        windowView(activity, R.id.dialog_avatar_save).performClick();
        waitUntil("the chosen avatar", () -> MainActivity.profile.getAvatarUrl() != null);
        waitUntil("the avatar picture", () -> avatar.getDrawable() != placeholder);
        assertEquals(MainActivity.profile.getAvatarUrl(), call("get-info", null).getAsJsonObject().getAsJsonObject("data").get("avatar_url").getAsString());

        // with no network, setting the avatar and fetching the list each say so, and retry does it
        view.findViewById(R.id.frag_profile_edit_avatar_edit).performClick();
        // The second opening waits for a selector window whose list already has rows before going
        // offline, so only the save fails.
        waitUntil("the avatars", () -> windowView(activity, R.id.dialog_avatar_rec) != null
                && ((RecyclerView) windowView(activity, R.id.dialog_avatar_rec)).getChildCount() > 0);
        // A single dialog with a retry button means the loading dialog is gone and the error is
        // shown.
        try (Offline ignored = offline()) {
            windowView(activity, R.id.dialog_avatar_save).performClick();
            waitUntil("the error", () -> dialogs(activity).size() == 1 && dialogView(activity, R.id.dialog_error_retry) != null);
        }
        // Pressed after the offline block closes, so the repeated request succeeds and every
        // dialog goes away.
        dialogView(activity, R.id.dialog_error_retry).performClick();
        waitUntil("the avatar set", () -> dialogs(activity).isEmpty());
        try (Offline ignored = offline()) {
            // Offline this time when opening the selector, so fetching the avatar list fails
            // instead of saving.
            view.findViewById(R.id.frag_profile_edit_avatar_edit).performClick();
            waitUntil("the error", () -> dialogs(activity).size() == 1 && dialogView(activity, R.id.dialog_error_retry) != null);
        }
        dialogView(activity, R.id.dialog_error_retry).performClick();
        waitUntil("the avatar selector", () -> windowView(activity, R.id.dialog_avatar_save) != null);
    }

    @Test
    public void transactionsListTheUsersPayments() throws Exception {
        login();
        // Two purchases: plan 2 is left pending and plan 1, the latest payment URL, is marked
        // paid.
        call("buy", "{\"plan_id\":2}");
        call("buy", "{\"plan_id\":1}");
        server.markPaid(server.lastPaymentUrl(username));
        MainActivity activity = start();
        openOption(activity, openProfile(activity), "تراکنش های من");
        assertTrue(top(activity) instanceof TransactionsFragment);
        RecyclerView list = top(activity).getView().findViewById(R.id.frag_transaction_rec);
        waitUntil("the transactions", () -> list.getAdapter() != null);
        // The RecyclerView creates its rows only when laid out, so getChildCount reads 0 until
        // this runs.
        layout(activity);
        // Row 0 is the later, paid purchase and row 1 the earlier, pending one, so the list puts
        // the newest first.
        assertEquals(2, list.getChildCount());
        View paid = list.getChildAt(0);
        assertEquals("60,000 تومان", text(paid, R.id.item_transaction_price));
        assertEquals("تراکنش موفق", text(paid, R.id.item_transaction_status));
        // Only the shapes are checked, a date like 2024-01-31 09:05 and a nine-digit reference
        // number, since the values come from the server clock.
        assertTrue(text(paid, R.id.item_transaction_date).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        assertTrue(text(paid, R.id.item_transaction_refid).matches("\\d{9}"));
        View pending = list.getChildAt(1);
        assertEquals("150,000 تومان", text(pending, R.id.item_transaction_price));
        assertEquals("در انتظار پرداخت", text(pending, R.id.item_transaction_status));
        // The two statuses must only differ in colour; neither colour is pinned.
        assertTrue(((TextView) paid.findViewById(R.id.item_transaction_status)).getCurrentTextColor()
                != ((TextView) pending.findViewById(R.id.item_transaction_status)).getCurrentTextColor());
    }

    @Test
    public void requestsAreSentListedAndDeleted() throws Exception {
        login();
        MainActivity activity = start();
        ProfileFragment profile = openProfile(activity);
        // with no network the page says so, and retry loads it
        try (Offline ignored = offline()) {
            // Opening the requests page offline makes its initial load fail.
            openOption(activity, profile, "درخواست فیلم");
            waitUntil("the error", () -> dialogs(activity).size() == 1 && dialogView(activity, R.id.dialog_error_retry) != null);
        }
        dialogView(activity, R.id.dialog_error_retry).performClick();
        waitUntil("the lists", () -> dialogs(activity).isEmpty());
        RequestFragment requests = (RequestFragment) top(activity);
        // Switches to the requests tab, then opens the new-request form, which becomes the top
        // fragment.
        requests.getView().findViewById(R.id.frag_request_requests).performClick();
        requests.getView().findViewById(R.id.frag_request_new).performClick();
        View form = top(activity).getView();
        assertTrue(top(activity) instanceof NewReqFragment);
        // Picks the movie type, which the server record must carry as "movie".
        form.findViewById(R.id.frag_new_request_movie).performClick();
        type(form, R.id.frag_new_request_name_fa, "روباه کوچک");
        type(form, R.id.frag_new_request_name_en, "Little Fox");
        type(form, R.id.frag_new_request_release_year, "2020");
        // with no network the send says so, and retry sends it
        try (Offline ignored = offline()) {
            // The send is made offline, so the error dialog is awaited before the block ends.
            form.findViewById(R.id.frag_new_request_save).performClick();
            waitUntil("the error", () -> dialogs(activity).size() == 1 && dialogView(activity, R.id.dialog_error_retry) != null);
        }
        dialogView(activity, R.id.dialog_error_retry).performClick();
        // idled runs the delayed back handling, and the form must close back to the same
        // RequestFragment instance, not a new one.
        waitUntil("the request page again", () -> idled() && top(activity) == requests);
        assertEquals("درخواست شما ارسال شد", toastText());
        RecyclerView list = requests.getView().findViewById(R.id.frag_request_rec);
        // The list refills asynchronously after the send, so the adapter is awaited before the
        // rows are laid out and read.
        waitUntil("the new request", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        layout(activity);
        assertTrue(visibleTexts(activity).containsAll(List.of("روباه کوچک", "Little Fox", "2020", "اضافه شد")));
        assertEquals("movie", call("list-request", null).getAsJsonArray().get(0).getAsJsonObject().get("type").getAsString());
        // the title is in the catalogue, so the other tab shows it
        RecyclerView videos = requests.getView().findViewById(R.id.frag_request_my_videos_rec);
        waitUntil("the requested title", () -> videos.getAdapter() != null && videos.getAdapter().getItemCount() == 1);

        // Deletion is confirmed on the server through requestCount, then the row must be gone from
        // the screen too.
        list.getChildAt(0).findViewById(R.id.item_request_del).performClick();
        waitUntil("the deletion", () -> requestCount() == 0);
        layout(activity);
        assertFalse(visibleTexts(activity).contains("روباه کوچک"));
    }

    @Test
    public void playerSettingsAreSavedAndReadAgain() throws Exception {
        login();
        MainActivity activity = start();
        ProfileFragment profile = openProfile(activity);
        openOption(activity, profile, "تنظیمات پخش");
        View view = top(activity).getView();
        // Picks the red font and the semi-black background, then sets the size slider to 60.
        view.findViewById(R.id.frag_player_setting_font_red).performClick();
        view.findViewById(R.id.frag_player_setting_font_background_semi_black).performClick();
        ((Slider) view.findViewById(R.id.frag_player_setting_fontsize_slider)).setValue(60);
        view.findViewById(R.id.frag_player_setting_save).performClick();
        // Saving returns to the profile page after a delay that idled lets run.
        waitUntil("the profile page again", () -> idled() && top(activity) instanceof ProfileFragment);
        // Fully qualified because the imported Setting is the app model one, not the player's.
        com.ralledor.maxis7567.filmjazab2.player.Setting saved = DataBasePlayerSetting.GetSetting(activity);
        assertEquals(Color.RED, saved.getFontColor());
        assertEquals(activity.getResources().getColor(R.color.semi_black), saved.getBackgroundColor());
        assertEquals(60, saved.getFontSize());

        openOption(activity, (ProfileFragment) top(activity), "تنظیمات پخش");
        PlayerSettingsFragment again = (PlayerSettingsFragment) top(activity);
        // Reopening must show the saved values: the slider at 60 and its label formatted from the
        // float as "60.0 px".
        assertEquals(60f, ((Slider) again.getView().findViewById(R.id.frag_player_setting_fontsize_slider)).getValue(), 0f);
        assertEquals("60.0 px", text(again.getView(), R.id.frag_player_setting_fontsize_text));
        // The selected colour button carries a background and an unselected one has none.
        assertNotNull(again.getView().findViewById(R.id.frag_player_setting_font_red).getBackground());
        assertEquals(null, again.getView().findViewById(R.id.frag_player_setting_font_white).getBackground());

        // the player reads them, started as the play jobs start it
        ArrayList<MediaFiles> videos = new ArrayList<>();
        // One video whose three quality URLs point at the server, stored in the static holder
        // before the player is built.
        videos.add(new MediaFiles("a", server.url() + "a-360.mp4", server.url() + "a-480.mp4", server.url() + "a-720.mp4", "", "", ""));
        VideoMediaDataHolder.videoMediaList = videos;
        Intent play = new Intent(activity, PlayerActivity.class);
        play.putExtra("video_title", "a");
        play.putExtra("position", 0);
        play.putExtra("selected_quality", PlayerActivity.VideoQuality.Q720);
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, play).setup().get();
        SubtitleView subtitles = ((PlayerView) player.findViewById(R.id.exoplayer_view)).getSubtitleView();
        // The subtitle style and text size are read from SubtitleView's private fields, so these
        // checks depend on media3's field names.
        CaptionStyleCompat style = ReflectionHelpers.getField(subtitles, "style");
        assertEquals(Color.RED, style.foregroundColor);
        assertEquals(activity.getResources().getColor(R.color.semi_black), style.backgroundColor);
        assertEquals(60f, (float) ReflectionHelpers.getField(subtitles, "defaultTextSize"), 0f);
    }

    @Test
    public void watchListShowsBookmarksByTypeAndDeletes() throws Exception {
        login();
        // Bookmarks post 2001 and post 1001 before start; tab f0 lists both, f1 the series and f2
        // the movie.
        call("add-watch-list", "{\"post\":2001,\"add\":1}");
        call("add-watch-list", "{\"post\":1001,\"add\":1}");
        MainActivity activity = start();
        activity.findViewById(R.id.main_bottom_nav_watch_list_btn).performClick();
        layout(activity);
        // A longer 30-second limit is used for the watch-list loads.
        waitUntil("the watch list", 30000, () -> titles(activity, "f0").size() == 2);
        assertEquals(List.of("سفر به ستاره‌ها", "خانه‌ی کنار دریا"), titles(activity, "f0"));

        TabLayout tabs = activity.findViewById(R.id.frag_watch_tablayout);
        tabs.getTabAt(1).select();
        // idled lets ViewPager2 finish its page swipe before the tab's rows are read.
        waitUntil("the series tab", 30000, () -> idled() && titles(activity, "f1").size() == 1);
        assertEquals(List.of("خانه‌ی کنار دریا"), titles(activity, "f1"));
        tabs.getTabAt(2).select();
        waitUntil("the movies tab", 30000, () -> idled() && titles(activity, "f2").size() == 1);
        assertEquals(List.of("سفر به ستاره‌ها"), titles(activity, "f2"));

        RecyclerView movies = tab(activity, "f2").getView().findViewById(R.id.frag_post_vertical);
        // The same delete button is used for every tap, so it belongs to the movie row that
        // existed before any deletion.
        View delete = movies.getChildAt(0).findViewById(R.id.item_mediapost_delete);
        try (Offline ignored = offline()) {
            delete.performClick();
            // An offline delete must show the failure toast and keep the row.
            waitUntil("the failure", () -> ShadowToast.getLatestToast() != null && toastText().equals("از لیست پخش حذف نشد"));
        }
        assertEquals(1, movies.getAdapter().getItemCount());
        // a second tap before the answer removes the row once
        delete.performClick();
        // Two quick taps with the network back: the row goes once, the server keeps the series,
        // and after a second of waiting the latest toast is still the success text.
        delete.performClick();
        waitUntil("the deletion", () -> movies.getAdapter().getItemCount() == 0);
        // Wall-clock deadline for the wait below, so the answer to the second tap has time to
        // arrive.
        long end = System.currentTimeMillis() + 1000;
        waitUntil("the second answer", () -> System.currentTimeMillis() > end);
        assertEquals("از لیست پخش حذف شد", toastText());
        assertEquals(1, call("watch-list", null).getAsJsonArray().size());

        // left for home and opened again, it shows its tabs and lists once more
        activity.findViewById(R.id.main_bottom_nav_home_btn).performClick();
        // Leaving for home and returning must rebuild the tabs and their lists from the server.
        activity.findViewById(R.id.main_bottom_nav_watch_list_btn).performClick();
        layout(activity);
        waitUntil("the watch list again", 30000, () -> titles(activity, "f0").size() == 1);
        assertEquals(List.of("خانه‌ی کنار دریا"), titles(activity, "f0"));
    }

    /** The watch list left before its first tab has its answer: the tabs go with it, and the answer finds its tab gone. */
    @Test
    public void watchListLeftBeforeItsAnswer() throws Exception {
        login();
        MainActivity activity = start();
        // URLs of finished requests, filled by the queue listener on each REQUEST_FINISHED event.
        List<String> finished = new ArrayList<>();
        RequestQueue queue = RequestQueueContainer.getRequestQueue(activity);
        RequestQueue.RequestEventListener listener = (request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) finished.add(request.getUrl());
        };
        // The listener is added to the queue that RequestQueueContainer gives this activity and
        // removed in finally, so it does not outlive this test even when the wait fails.
        queue.addRequestEventListener(listener);
        try {
            activity.findViewById(R.id.main_bottom_nav_watch_list_btn).performClick();
            layout(activity);
            activity.findViewById(R.id.main_bottom_nav_home_btn).performClick();
            // Home is pressed right after the watch list is laid out, so its answer arrives after
            // the page is left.
            waitUntil("the answer", () -> finished.toString().contains("watch-list"));
        } finally {
            queue.removeRequestEventListener(listener);
        }
        // No WatchListAllFragment may remain once the answer has come.
        for (Fragment fragment : activity.fragmentManager.getFragments())
            assertFalse(fragment instanceof WatchListAllFragment);
    }

    // ---------------------------------------------------------------- helpers

    /** Registers a new user through the server's API and stores its token as the login screens do. */
    private void login() throws Exception {
        // Base-36 nanoTime keeps names distinct between tests and runs; the email is derived from
        // the name.
        username = "u" + Long.toString(System.nanoTime(), 36);
        token = call("register-user", "{\"username\":\"" + username + "\",\"email\":\"" + username
                + "@example.com\",\"password\":\"secret1\",\"re-password\":\"secret1\"}").getAsJsonObject().get("token").getAsString();
        // Stored where the app reads its token, so MainActivity starts logged in as this user.
        DataBaseTokenID.WriteTokenID(RuntimeEnvironment.getApplication(), token);
    }

    /** Starts the app and waits until MainActivity has the user's profile. */
    private static MainActivity start() {
        // Cleared so the wait below sees the profile this activity loads, not one left from an
        // earlier test.
        MainActivity.profile = null;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil("the profile", () -> MainActivity.profile != null);
        return activity;
    }

    private static ProfileFragment openProfile(MainActivity activity) {
        // Returns the top fragment right after the click, so the page switch must already be done
        // when the click returns.
        activity.findViewById(R.id.main_bottom_nav_profile_btn).performClick();
        return (ProfileFragment) top(activity);
    }

    private static void openOption(MainActivity activity, ProfileFragment profile, String title) {
        // Options are found among the laid-out rows only, so an option that is not attached on
        // screen ends in the AssertionError below.
        layout(activity);
        RecyclerView options = profile.getView().findViewById(R.id.frag_profile_options_rec);
        for (int i = 0; i < options.getChildCount(); i++) {
            View option = options.getChildAt(i);
            if (title.equals(text(option, R.id.profile_option_title))) {
                option.performClick();
                // Waits for both a new top fragment and its created view, since callers read
                // getView straight away.
                waitUntil("the page " + title, () -> top(activity) != profile && top(activity).getView() != null);
                return;
            }
        }
        throw new AssertionError("no option " + title);
    }

    /** Lets the clock run on, for what the app posts with a delay (page swipes, the back handling). */
    private static boolean idled() {
        // Advances the paused main looper by 100 ms and returns true, so it can be chained with &&
        // inside wait conditions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return true;
    }

    private static Fragment top(MainActivity activity) {
        // Null when nothing is in main_framelayout.
        return activity.fragmentManager.findFragmentById(R.id.main_framelayout);
    }

    private static String text(View parent, int id) {
        // Assumes the id is a TextView under parent; a missing id ends in a NullPointerException.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void type(View parent, int id, String text) {
        ((EditText) parent.findViewById(id)).setText(text);
    }

    private static String toastText() {
        List<TextView> texts = new ArrayList<>();
        // Takes the first TextView in the latest toast's view in depth-first order; with no toast
        // shown this throws, so callers that may see none check getLatestToast first.
        collect(ShadowToast.getLatestToast().getView(), texts);
        return texts.get(0).getText().toString();
    }

    private static void collect(View view, List<TextView> texts) {
        // Visits the view before its children, so texts keep depth-first order.
        if (view instanceof TextView) texts.add((TextView) view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
    }

    /** The detail text, its colour and the progress, with the bar drawn in that colour. */
    private static void assertBand(MainActivity activity, ProfileFragment profile, String detail, String colour, int progress) {
        // Checks the detail text and its colour, then the progress value.
        View view = profile.getView();
        TextView text = view.findViewById(R.id.frag_profile_account_detail);
        assertEquals(detail, text.getText().toString());
        assertEquals(Color.parseColor(colour), text.getCurrentTextColor());
        ProgressBar bar = view.findViewById(R.id.frag_profile_progressbar);
        assertEquals(progress, bar.getProgress());
        // For a nonzero progress the bar is also drawn, so its colour is checked and not only the
        // text's.
        if (progress > 0) {
            layout(activity);
            // Layout first gives the bar a real size; createBitmap fails on a zero width or
            // height.
            Bitmap bitmap = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
            bar.draw(new Canvas(bitmap));
            // The centre pixel of the drawn bar must be exactly the band colour.
            assertEquals(Color.parseColor(colour), bitmap.getPixel(bar.getWidth() / 2, bar.getHeight() / 2));
        }
    }

    /** A view of the windows the dialogs add straight to the WindowManager. */
    private static View windowView(MainActivity activity, int id) {
        ShadowWindowManagerImpl windowManager = Shadow.extract(activity.getWindowManager());
        // Goes through every root view the shadow window manager holds and keeps the last match in
        // getViews order; null when none has the id.
        View found = null;
        for (View view : windowManager.getViews())
            if (view.findViewById(id) != null) found = view.findViewById(id);
        return found;
    }

    /** The watch-list tab that ViewPager2 tagged so, among the watch list's own fragments. */
    private static Fragment tab(MainActivity activity, String tag) {
        // The tabs are children of the fragment tagged WATCH_LIST; ViewPager2's
        // FragmentStateAdapter tags its pages "f" plus the item id, such as f0.
        Fragment watchList = activity.fragmentManager.findFragmentByTag("WATCH_LIST");
        return watchList == null ? null : watchList.getChildFragmentManager().findFragmentByTag(tag);
    }

    /** Titles shown by a watch-list tab. */
    private static List<String> titles(MainActivity activity, String tag) {
        List<String> titles = new ArrayList<>();
        Fragment tab = tab(activity, tag);
        // An empty list while the tab or its view is not there yet, so size-based waits keep
        // waiting instead of failing.
        if (tab == null || tab.getView() == null) return titles;
        RecyclerView list = tab.getView().findViewById(R.id.frag_post_vertical);
        // Here a page that ViewPager2 attached while its list was being filled off screen can keep
        // the list's layout request from its parents (seen at times); ask again before reading.
        list.requestLayout();
        layout(activity);
        // Reads only the rows currently attached, so titles beyond the laid-out area are not
        // counted.
        for (int i = 0; i < list.getChildCount(); i++) titles.add(text(list.getChildAt(i), R.id.item_mediapost_series_title));
        return titles;
    }

    private int requestCount() {
        try {
            // Counts this user's requests on the server.
            return call("list-request", null).getAsJsonArray().size();
        } catch (IOException e) {
            // Wrapped unchecked so callers that cannot declare IOException, such as the deletion
            // wait, can use it.
            throw new UncheckedIOException(e);
        }
    }

    /** A POST to the stub server with the user's token, as the app sends it; body may be null. */
    private JsonElement call(String path, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/json");
        // The Authorization header is sent only once a token is held.
        if (token != null) connection.setRequestProperty("Authorization", "Bearer " + token);
        // The output stream is opened and closed even for a null body, so the POST goes out with
        // an empty body.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            if (body != null) out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Any status other than 200 fails the test, with the path as the message.
        assertEquals(path, 200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            // The whole body is read and parsed as one JSON element, which callers treat as an
            // object or an array depending on the path.
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
