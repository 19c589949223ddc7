/*
 * Checks who may play a post. Tapping play either starts PostPlayableItemsActivity, or starts
 * nothing and shows a dialog instead. A guest gets the login warning, and logging in from it
 * stores the token, reloads MainActivity.profile and loads the page's download links. A logged-in
 * user without a subscription plays a free title but sees the non-VIP dialog on VIP movies, VIP
 * series and priced titles, with a single purchase offered on priced ones. A subscriber plays VIP
 * and priced titles. A priced title's buy button leads to a pay URL on the stub server, and the
 * title plays once the server marks that URL paid.
 */
package com.ralledor.maxis7567.filmjazab2.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.ralledor.maxis7567.filmjazab2.R;
import com.ralledor.maxis7567.filmjazab2.auth.LoginActivity;
import com.ralledor.maxis7567.filmjazab2.dialogs.DialogLoginWarning;
import com.ralledor.maxis7567.filmjazab2.main.MainActivity;
import com.ralledor.maxis7567.filmjazab2.post.download.item.PostPlayableItemsActivity;
import com.ralledor.maxis7567.filmjazab2.tools.DataBaseTokenID;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 7, the gates of play: a guest is asked to log in (and logging in from there reloads the
 * profile and the page); a user without a subscription plays a free title, is offered one on a VIP
 * title, or the single purchase where the title has a price; a subscriber plays VIP and priced
 * titles; a priced title has its buy button, and once bought it plays.
 */
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class GatesTest extends PostTest {

    /**
     * Returns the intent the tap started, or null when a gate dialog shows instead.
     * getNextStartedActivity also consumes the intent, so a later call sees only newer starts.
     */
    private static Intent play(PostActivity activity) {
        activity.findViewById(R.id.single_post_play_btn).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * A null intent, as from a blocked play, reads as false rather than throwing.
     */
    private static boolean opensLinks(Intent intent) {
        return intent != null && intent.getComponent().getClassName().equals(PostPlayableItemsActivity.class.getName());
    }

    @Test
    public void aGuestIsAskedToLogInAndLoggingInReloadsTheProfile() {
        PostActivity activity = open(MOVIE);
        assertNull(play(activity));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DialogLoginWarning && dialog.isShowing());

        dialog.findViewById(R.id.dialog_login_warning_login).performClick();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login screen is built from the intent the dialog started, so it runs with whatever
        // extras the dialog put there.
        LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        ((EditText) loginActivity.findViewById(R.id.login_username)).setText("sara");
        ((EditText) loginActivity.findViewById(R.id.login_password)).setText("sara1234");
        loginActivity.findViewById(R.id.login_next).performClick();
        // The token is read through the post activity's context; both activities use the same
        // app-wide token store.
        waitUntil("the login", () -> DataBaseTokenID.thereIsToken(activity));

        // back on the page, the warning is closed: the profile and the page are loaded again
        dialog.onBackPressed();
        waitUntil("the profile", () -> MainActivity.profile != null);
        assertEquals("sara", MainActivity.profile.getUsername());
        // The reload is detected when link_download in the page's response becomes a JSON object;
        // play can open the links screen only after that.
        waitUntil("the page with its links", () -> activity.response.get("link_download").isJsonObject());
        assertTrue(opensLinks(play(activity)));
    }

    @Test
    public void withoutSubscriptionAVipTitleOffersOne() {
        loggedIn();
        assertFalse(profile().isVip());
        PostActivity activity = open(VIP_MOVIE);
        assertNull(play(activity));
        TextView text = (TextView) windowView(activity, R.id.dialog_non_vip_text);
        assertTrue(text.getText().toString().startsWith("این فیلم فقط مخصوص اعضای ویژه‌ست!"));
        windowView(activity, R.id.dialog_non_vip_buy).performClick();
        // The buy button does not start the subscription screen itself: it sets
        // MainActivity.nextPage and finishes the page, leaving the main screen to show it.
        assertEquals(MainActivity.Pages.SUBSCRIPTION, MainActivity.nextPage);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutSubscriptionAVipSeriesOffersOne() {
        loggedIn();
        profile();
        // 2002 is a series id used directly, not one of PostTest's constants; the expected dialog
        // text is the series wording.
        PostActivity activity = open(2002);
        assertNull(play(activity));
        assertTrue(((TextView) windowView(activity, R.id.dialog_non_vip_text)).getText().toString().startsWith("این سریال فقط مخصوص اعضای ویژه‌ست!"));
        // The non-VIP dialog's close button has the id dialog_link_report_close. After the click,
        // windowView finds no dialog text, so the dialog was removed from the window manager.
        windowView(activity, R.id.dialog_link_report_close).performClick();
        assertNull(windowView(activity, R.id.dialog_non_vip_text));
    }

    @Test
    public void withoutSubscriptionAPricedTitleOffersTheSinglePurchase() {
        loggedIn();
        profile();
        PostActivity activity = open(PRICED_MOVIE);
        assertNull(play(activity));
        // windowView keeps the last match among window views. After buy-single is tapped, the next
        // lookup of the same text id therefore finds the newer purchase dialog.
        TextView buySingle = (TextView) windowView(activity, R.id.dialog_non_vip_buy_single);
        assertEquals("خرید فیلم", buySingle.getText().toString());
        buySingle.performClick();
        // the warning gives way to DialogBuySinglePost
        assertTrue(((TextView) windowView(activity, R.id.dialog_non_vip_text)).getText().toString().contains("با قیمت 45000 تومان"));
    }

    @Test
    public void aSubscriberPlaysAVipTitle() {
        vip();
        assertTrue(profile().isVip());
        assertTrue(opensLinks(play(open(VIP_MOVIE))));
    }

    @Test
    public void withoutSubscriptionAFreeTitlePlays() {
        loggedIn();
        assertTrue(opensLinks(play(open(MOVIE))));
    }

    @Test
    public void aSubscriberPlaysAPricedTitle() {
        vip();
        Intent links = play(open(PRICED_MOVIE));
        assertTrue(opensLinks(links));
        // The links screen is built from the started intent to check that a subscriber also gets
        // the sub button there.
        PostPlayableItemsActivity activity = Robolectric.buildActivity(PostPlayableItemsActivity.class, links).setup().get();
        assertTrue(activity.findViewById(R.id.post_playable_item_sub_btn).getVisibility() == android.view.View.VISIBLE);
    }

    @Test
    public void aPricedTitleHasItsBuyButton() {
        assertFalse("not for a guest", open(PRICED_MOVIE).findViewById(R.id.single_post_buy_btn).isShown());

        String token = loggedIn();
        profile();
        PostActivity activity = open(PRICED_MOVIE);
        assertTrue(activity.findViewById(R.id.single_post_buy_btn).isShown());
        activity.findViewById(R.id.single_post_buy_btn).performClick();
        TextView text = (TextView) windowView(activity, R.id.dialog_non_vip_text);
        assertTrue(text.getText().toString().startsWith("این فیلم رو میتونید با قیمت 45000 تومان خریداری کنید"));
        windowView(activity, R.id.dialog_non_vip_buy_single).performClick();
        // The payment intent starts only after the server returns the pay URL. The test therefore
        // polls with peek, which leaves the intent queued for getNextStartedActivity.
        waitUntil("the payment page", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pay.getAction());
        // Payment opens an ACTION_VIEW intent on the stub server's pay/ URL rather than an in-app
        // screen.
        assertTrue(pay.getDataString().startsWith(server.url() + "pay/"));

        // unpaid, the title stays closed; once paid (by this test), it plays
        assertNull(play(open(PRICED_MOVIE)));
        // markPaid takes the whole pay URL, the same way vip() pays the URL returned by buy.
        server.markPaid(pay.getDataString());
        assertTrue(opensLinks(play(open(PRICED_MOVIE))));
    }
}
