/*
 * Drives the subscription and single-title purchases through real activities under Robolectric,
 * against the stub server that AppTest provides. Each test first registers a fresh user with
 * login(), which stores the token where the app reads it. It then builds activities, clicks their
 * views and polls with waitUntil until the server's answers appear. The app never completes a
 * payment itself: tests take the payment URL from the started ACTION_VIEW intent and call
 * server.markPaid. They then reload the profile or reopen the post to see the change.
 * MainActivity's statics outlive each test, so clearStatics resets them first.
 */
package com.ralledor.maxis7567.filmjazab2.packages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralledor.maxis7567.filmjazab2.AdsAdapter;
import com.ralledor.maxis7567.filmjazab2.AppTest;
import com.ralledor.maxis7567.filmjazab2.R;
import com.ralledor.maxis7567.filmjazab2.main.MainActivity;
import com.ralledor.maxis7567.filmjazab2.more.MoreBuySingleActivity;
import com.ralledor.maxis7567.filmjazab2.more.MyMediaActivity;
import com.ralledor.maxis7567.filmjazab2.post.PostActivity;
import com.ralledor.maxis7567.filmjazab2.post.download.item.PostPlayableItemsActivity;
import com.ralledor.maxis7567.filmjazab2.tools.DataBaseTokenID;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Issue 11: the packages page, checkout, the single-title purchase and MyMediaActivity, against
 * the stub server. Its payment page always answers unpaid; only these tests' markPaid pays.
 */
public class PurchaseJobsTest extends AppTest {
    /**
     * Counts the users registered in this run; login() puts it into each username so two logins
     * never ask for the same name.
     */
    private static int users;

    /**
     * Runs before every test; without it a profile left by an earlier test's user would satisfy
     * waitForProfile at once and openPost would read the wrong VIP flag.
     */
    @Before
    public void clearStatics() {
        MainActivity.profile = null;
        MainActivity.reloadProfile = false;
        MainActivity.nextPage = null;
    }

    /** Job 1: the drawer's renew, the profile's renew and the ad open the text plan and the packages. */
    @Test
    public void packagesPage() {
        login();
        MainActivity main = start();

        // Position 1 of the ads row is the subscription ad; scrolling and then laying out binds
        // its holder, otherwise findViewHolderForAdapterPosition can return null.
        RecyclerView ads = adsOnHome(main);
        ads.scrollToPosition(1);
        layout(main);
        View ad = ads.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("خرید اشتراک", text(ad.findViewById(R.id.item_ads_title)));
        ad.performClick();
        assertPackages(main);
        back(main);

        // The same packages page, this time reached from the drawer after back() has closed the
        // previous one.
        main.findViewById(R.id.nav_menu_renew).performClick();
        assertPackages(main);
        back(main);

        main.findViewById(R.id.main_bottom_nav_profile_btn).performClick();
        // The profile tab's views are built after the click, so the renew button is polled for
        // rather than looked up at once.
        waitUntil("profile", () -> main.findViewById(R.id.frag_profile_renew) != null);
        main.findViewById(R.id.frag_profile_renew).performClick();
        assertPackages(main);
    }

    /** Job 1 without network: the loading dialog gives way to the error dialog, whose retry loads the page. */
    @Test
    public void packagesPageWithoutNetwork() throws IOException {
        login();
        MainActivity main = start();
        // The network is only cut inside this block; once Offline is closed, the retry below
        // reaches the server again.
        try (Offline ignored = offline()) {
            main.findViewById(R.id.nav_menu_renew).performClick();
            waitUntil("the error dialog", () -> dialogView(main, R.id.dialog_error_retry) != null);
        }
        // Exactly one dialog: the error dialog has replaced the loading dialog rather than being
        // stacked on it.
        assertEquals(1, dialogs(main).size());
        dialogView(main, R.id.dialog_error_retry).performClick();
        assertPackages(main);
    }

    /**
     * Job 2: a VIP title sends a non-VIP user to the packages (DialogNonVipWarning, nextPage);
     * checkout with a wrong and a valid code; pay opens the payment page, which leaves the user
     * non-VIP until the test marks it paid.
     */
    @Test
    public void checkout() throws Exception {
        String user = login();
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainController.get();
        waitForProfile(main);

        // MainActivity is paused as it would be behind PostActivity; the buy button in the warning
        // finishes the post, and resuming MainActivity is expected to show the packages.
        mainController.pause();
        PostActivity post = openPost(1003);
        post.findViewById(R.id.single_post_play_btn).performClick();
        dialogView(post, R.id.dialog_non_vip_buy).performClick();
        assertTrue(post.isFinishing());
        mainController.resume();
        assertPackages(main);

        RecyclerView packages = main.findViewById(R.id.frag_packages_rec);
        // The second row of the packages list is the three-month plan; its row click starts
        // PurchaseActivity, and that intent is built into a real activity.
        PurchaseActivity purchase = Robolectric.buildActivity(PurchaseActivity.class, startedBy(main, packages.getChildAt(1))).setup().get();
        assertEquals("اشتراک سه ماهه", text(purchase, R.id.purchase_package_title));
        assertEquals("180,000", text(purchase, R.id.purchase_package_price));
        assertEquals("150,000", text(purchase, R.id.purchase_package_sellprice));
        // The discount before any code is price minus sell price: 180,000 − 150,000 = 30,000, and
        // the total is the sell price.
        assertEquals("30,000", text(purchase, R.id.purchase_discount));
        assertEquals("150,000", text(purchase, R.id.purchase_total));

        ((TextView) purchase.findViewById(R.id.purchase_discount_input)).setText("WRONG10");
        purchase.findViewById(R.id.purchase_discount_btn).performClick();
        // A rejected code shows the server's message in a toast and leaves the total at the sell
        // price.
        waitUntil("the server's message", () -> "کد تخفیف نامعتبر است".equals(toast()));
        assertEquals("150,000", text(purchase, R.id.purchase_total));

        ((TextView) purchase.findViewById(R.id.purchase_discount_input)).setText("FILM20");
        purchase.findViewById(R.id.purchase_discount_btn).performClick();
        waitUntil("the code applied", () -> purchase.findViewById(R.id.purchase_discount_success).getVisibility() == View.VISIBLE);
        // FILM20 takes 20% off the sell price: 150,000 × 0.8 = 120,000; the discount line becomes
        // 180,000 − 120,000 = 60,000.
        assertEquals("120,000", text(purchase, R.id.purchase_total));
        assertEquals("60,000", text(purchase, R.id.purchase_discount));

        // The pay button's intent appears only after the server answers, which is why startedBy
        // waits for it.
        Intent pay = startedBy(purchase, purchase.findViewById(R.id.purchase_pay));
        assertEquals(Intent.ACTION_VIEW, pay.getAction());
        assertEquals(server.lastPaymentUrl(user), pay.getDataString());
        // The stub's payment page reports the order as unpaid until markPaid is called.
        assertTrue(get(pay.getDataString()).contains("پرداخت نشده"));

        // Before payment the refreshed profile still shows no active subscription and the VIP
        // title gives no links.
        assertEquals("شما اشتراک فعالی ندارید", profileDetail(main));
        assertEquals(0, linksOf(1003));

        server.markPaid(pay.getDataString());
        // After markPaid the three-month plan appears as 90 remaining days, and the refreshed
        // static profile is VIP.
        assertEquals("اشتراک باقیمانده شما 90 روز", profileDetail(main));
        assertTrue(MainActivity.profile.isVip());
        assertTrue(linksOf(1003) > 0);
    }

    /**
     * Job 3: a priced title offers the single purchase; "more" lists the titles sold singly; buy
     * opens the payment page; the links come only after the test marks it paid.
     */
    @Test
    public void singleTitle() throws IOException {
        String user = login();
        start();
        PostActivity post = openPost(1004);

        post.findViewById(R.id.single_post_buy_btn).performClick();
        // The warning for a priced title quotes its single price, 45000.
        assertTrue(text(dialogView(post, R.id.dialog_non_vip_text)).contains("45000"));
        // The dialog's buy button opens the list of titles sold singly and dismisses the dialog.
        Intent more = startedBy(post, dialogView(post, R.id.dialog_non_vip_buy));
        assertTrue(dialogs(post).isEmpty());
        assertEquals(MoreBuySingleActivity.class.getName(), more.getComponent().getClassName());
        MoreBuySingleActivity list = Robolectric.buildActivity(MoreBuySingleActivity.class, more).setup().get();
        waitUntil("the titles sold singly", () -> visibleTexts(list).contains("رقص باران"));
        // A title that is not sold singly must not appear in that list.
        assertFalse(visibleTexts(list).contains("نگهبان کوهستان"));

        // Unpaid: play offers the subscription or the single purchase (DialogNonVipWarning).
        post.findViewById(R.id.single_post_play_btn).performClick();
        dialogView(post, R.id.dialog_non_vip_buy_single).performClick();
        // The payment intent follows the server's answer to the single purchase; its URL is the
        // last one the server issued for this user.
        Intent pay = startedBy(post, dialogView(post, R.id.dialog_non_vip_buy_single));
        assertEquals(Intent.ACTION_VIEW, pay.getAction());
        assertEquals(server.lastPaymentUrl(user), pay.getDataString());
        assertTrue(get(pay.getDataString()).contains("پرداخت نشده"));
        assertTrue(dialogs(post).isEmpty());
        // Unpaid, play still ends in the warning, so linksOf returns 0.
        assertEquals(0, linksOf(1004));

        server.markPaid(pay.getDataString());
        assertTrue(linksOf(1004) > 0);

        // bought already: the server's refusal is shown and no loading dialog is left
        post.findViewById(R.id.single_post_buy_btn).performClick();
        dialogView(post, R.id.dialog_non_vip_buy_single).performClick();
        // The refusal arrives as a toast from the server's answer, so it is polled for.
        waitUntil("the refusal", () -> "این عنوان را قبلا خریده‌اید".equals(toast()));
        assertTrue(dialogs(post).isEmpty());
    }

    /** Job 4: MyMediaActivity, empty (DialogMyMediaEmptyPost) and after a paid purchase. */
    @Test
    public void myMedia() throws IOException {
        login();
        // A freshly registered user has bought nothing, so the list loads empty and the
        // empty-state dialog appears.
        MyMediaActivity empty = Robolectric.buildActivity(MyMediaActivity.class).setup().get();
        waitUntil("the empty state", () -> dialogView(empty, R.id.dialog_non_vip_text) != null);
        assertEquals("شما هیچ فیلم و یا سریالی رو خریداری نکرده اید", text(dialogView(empty, R.id.dialog_non_vip_text)));
        assertEquals(View.VISIBLE, empty.findViewById(R.id.more_empty).getVisibility());
        // The empty dialog's buy button starts MoreBuySingleActivity.
        assertEquals(MoreBuySingleActivity.class.getName(), startedBy(empty, dialogView(empty, R.id.dialog_non_vip_buy)).getComponent().getClassName());
        dialogView(empty, R.id.dialog_non_vip_buy_single).performClick();
        // The single-buy button in this dialog closes MyMediaActivity.
        assertTrue(empty.isFinishing());

        // Buys title 1004 straight through the API with the user's token and marks the returned
        // URL paid, skipping the purchase screens.
        JsonObject body = new JsonObject();
        body.addProperty("id", 1004);
        server.markPaid(post("buy-movie", body, DataBaseTokenID.GetTokenID(empty)).get("url").getAsString());
        // A new MyMediaActivity is built so the list is loaded again after the payment.
        MyMediaActivity bought = Robolectric.buildActivity(MyMediaActivity.class).setup().get();
        waitUntil("the bought title", () -> visibleTexts(bought).contains("رقص باران"));
        assertEquals(View.GONE, bought.findViewById(R.id.more_empty).getVisibility());
    }

    @Test
    public void myMediaOfflineOffersToRetry() throws IOException {
        login();
        MyMediaActivity page;
        // The activity is created while offline, so its first load fails.
        try (Offline ignored = offline()) {
            page = Robolectric.buildActivity(MyMediaActivity.class).setup().get();
            waitUntil("the error dialog", () -> dialogView(page, R.id.dialog_error_retry) != null);
        }
        // the loading dialog is gone; retry loads the list: empty for a new user
        assertEquals(1, dialogs(page).size());
        click(dialogView(page, R.id.dialog_error_retry));
        // Retry succeeds once online; for a new user it ends in the empty-state dialog as the only
        // dialog.
        waitUntil("the empty state", () -> dialogView(page, R.id.dialog_non_vip_buy) != null && dialogs(page).size() == 1);
    }

    // ------------------------------------------------------------------ helpers

    /** Registers a new user on the server and stores its token as the app's login does. */
    private static String login() {
        // The counter plus nanoTime modulo 100000 keeps the name unused on a server that outlives
        // one run, e.g. buyer3x41527.
        String user = "buyer" + (++users) + "x" + System.nanoTime() % 100000;
        JsonObject body = new JsonObject();
        body.addProperty("username", user);
        body.addProperty("email", user + "@example.com");
        body.addProperty("password", "secret123");
        body.addProperty("re-password", "secret123");
        try {
            // The register answer carries the token; storing it is what makes the activities built
            // afterwards logged in.
            DataBaseTokenID.WriteTokenID(RuntimeEnvironment.getApplication(), post("register-user", body, null).get("token").getAsString());
        } catch (IOException e) {
            // Wraps the IOException so callers need not declare it; a failed registration fails
            // the test.
            throw new AssertionError(e);
        }
        return user;
    }

    /**
     * Returns only after the profile has loaded and the drawer is wired, so clicks on it take
     * effect.
     */
    private static MainActivity start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForProfile(main);
        return main;
    }

    /** Back from the packages page; MainActivity reads the uncovered page 100 ms after the pop. */
    private static void back(MainActivity main) {
        main.findViewById(R.id.packages_back).performClick();
        // Advancing the main looper by 100 ms runs the delayed read of the uncovered page before
        // the assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNull(main.findViewById(R.id.frag_packages_rec));
    }

    /** Scrolls the home page to its ads row (type buy_subscription is its second ad). */
    private static RecyclerView adsOnHome(MainActivity main) {
        // The home list fills after the server answers, so it is polled until it has items.
        waitUntil("home", () -> main.findViewById(R.id.frag_dynamic_ui_rec) != null
                && ((RecyclerView) main.findViewById(R.id.frag_dynamic_ui_rec)).getAdapter().getItemCount() > 0);
        RecyclerView home = main.findViewById(R.id.frag_dynamic_ui_rec);
        // A RecyclerView creates views only for visible rows, so each row is scrolled into view
        // and laid out before searching it for the ads list.
        for (int i = 0; i < home.getAdapter().getItemCount(); i++) {
            home.scrollToPosition(i);
            layout(main);
            RecyclerView ads = adsIn(home);
            if (ads != null) return ads;
        }
        throw new AssertionError("no ads row on home");
    }

    /**
     * Depth-first search for the first RecyclerView whose adapter is an AdsAdapter; returns null
     * when the subtree has none.
     */
    private static RecyclerView adsIn(View view) {
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof AdsAdapter) return (RecyclerView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView ads = adsIn(((ViewGroup) view).getChildAt(i));
                if (ads != null) return ads;
            }
        return null;
    }

    private static void waitForProfile(MainActivity main) {
        // A click listener on the drawer's renew item shows the drawer has been set up; clicking
        // it earlier would do nothing.
        waitUntil("profile and drawer", () -> MainActivity.profile != null && main.findViewById(R.id.nav_menu_renew).hasOnClickListeners());
    }

    private static void assertPackages(MainActivity main) {
        // The page counts as loaded only when the list exists, has an adapter and the info title
        // is filled, because its content comes from the server.
        waitUntil("packages", () -> main.findViewById(R.id.frag_packages_rec) != null
                && ((RecyclerView) main.findViewById(R.id.frag_packages_rec)).getAdapter() != null
                && !text(main, R.id.frag_packages_info_title).isEmpty());
        List<String> texts = visibleTexts(main);
        assertEquals("اشتراک ویژه", text(main, R.id.frag_packages_info_title));
        assertTrue(texts.contains("با خرید اشتراک همه‌ی فیلم‌ها و سریال‌های ویژه را بدون محدودیت ببینید."));
        // Each plan's title and its shown figures must be visible; the three-month and one-year
        // plans show a price and a lower sell price.
        for (String shown : new String[]{"اشتراک یک ماهه", "60,000", "اشتراک سه ماهه", "180,000", "150,000", "اشتراک یک ساله", "600,000", "450,000"})
            assertTrue(shown + " in " + texts, texts.contains(shown));
    }

    /** The post as PostAdapter opens it, loaded. */
    private static PostActivity openPost(int id) {
        // Reads MainActivity.profile, so a loaded profile is required first, as after start() or
        // waitForProfile.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostActivity.class)
                .putExtra("id", id).putExtra("vip", MainActivity.profile.isVip());
        PostActivity post = Robolectric.buildActivity(PostActivity.class, intent).setup().get();
        // The post is loaded once no dialog is left and the play button has a listener.
        waitUntil("the post", () -> dialogs(post).isEmpty() && post.findViewById(R.id.single_post_play_btn).hasOnClickListeners());
        return post;
    }

    /** Opens the post and taps play: the number of link tracks PostPlayableItemsActivity gets, 0 for none. */
    private static int linksOf(int id) {
        PostActivity post = openPost(id);
        // Clears earlier started activities so only what this play click starts is seen.
        shadowOf(post).clearNextStartedActivities();
        post.findViewById(R.id.single_post_play_btn).performClick();
        Intent started = shadowOf(post).getNextStartedActivity();
        // No started activity is only allowed when the non-VIP warning is shown; otherwise the
        // assertion fails.
        if (started == null) {
            assertNotNull("neither links nor the warning", dialogView(post, R.id.dialog_non_vip_buy));
            return 0;
        }
        assertEquals(PostPlayableItemsActivity.class.getName(), started.getComponent().getClassName());
        // Counts the top-level keys of the item_data JSON object, one per link track.
        return JsonParser.parseString(started.getStringExtra("item_data")).getAsJsonObject().size();
    }

    /** The profile tab after its swipe-to-refresh: the subscription line. */
    private static String profileDetail(MainActivity main) throws ReflectiveOperationException {
        main.findViewById(R.id.main_bottom_nav_profile_btn).performClick();
        waitUntil("profile", () -> main.findViewById(R.id.frag_profile_refresh) != null);
        View shown = main.findViewById(R.id.frag_profile_account_detail);
        // SwipeRefreshLayout keeps its listener in the private field mListener; calling onRefresh
        // on it reloads the profile as a swipe would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(main.findViewById(R.id.frag_profile_refresh))).onRefresh();
        // Waits for a new account-detail view instance, because its text may be unchanged and so
        // cannot show that the reload finished.
        waitUntil("profile reloaded", () -> main.findViewById(R.id.frag_profile_account_detail) != shown);
        return text(main, R.id.frag_profile_account_detail);
    }

    /** Taps the view and returns the intent of the activity it starts, after the server's answer if any. */
    private static Intent startedBy(Activity activity, View view) {
        // Clearing first keeps an activity started earlier from being returned.
        shadowOf(activity).clearNextStartedActivities();
        view.performClick();
        // peek leaves the intent queued, so getNextStartedActivity below still returns it.
        waitUntil("an activity started", () -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The text of the last toast (KToast puts it in a TextView of its own view), or null. */
    private static String toast() {
        // Takes the first non-empty TextView in depth-first order; null when no toast has been
        // shown or it has no text.
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) return null;
        List<String> texts = new ArrayList<>();
        collect(toast.getView(), texts);
        return texts.isEmpty() ? null : texts.get(0);
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
    }

    /**
     * POSTs the JSON body to a server path, adding a Bearer header only when a token is given, and
     * parses the answer as a JSON object; HttpURLConnection throws IOException on an error status.
     */
    private static JsonObject post(String path, JsonObject body, String token) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        if (token != null) connection.setRequestProperty("Authorization", "Bearer " + token);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /**
     * Reads the whole body of a GET as UTF-8, used to inspect the payment page.
     */
    private static String get(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
