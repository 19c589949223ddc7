package com.ralledor.maxis7567.filmjazab2.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ralledor.maxis7567.filmjazab2.R;

import org.junit.Test;
import org.robolectric.annotation.Config;

import io.github.g00fy2.quickie.QRScannerActivity;

/**
 * Job 9: a subscriber casts the post to another device by its QR code. There is no camera here:
 * the test hands the activity quickie's scan result as the host would; Api.qrScan then posts to
 * the scanner endpoint (api.scanner, the stub server), whose answer or error shows.
 */
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class QrCastTest extends PostTest {

    /**
     * Clicks the scanner button, checks that it asked quickie's activity for a result, then
     * returns the given code as a successful scan.
     */
    private static void scan(PostActivity activity, String code) {
        activity.findViewById(R.id.single_post_scanner_btn).performClick();
        Intent scanner = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(QRScannerActivity.class.getName(), scanner.getComponent().getClassName());
        // Both the value and the bytes extras are set, as a real scan result carries both.
        shadowOf(activity).receiveResult(scanner, Activity.RESULT_OK, new Intent()
                .putExtra(QRScannerActivity.EXTRA_RESULT_VALUE, code)
                .putExtra(QRScannerActivity.EXTRA_RESULT_BYTES, code.getBytes()));
    }

    @Test
    public void aSubscriberCastsThePost() {
        vip();
        profile();
        PostActivity activity = open(MOVIE);
        assertTrue(activity.findViewById(R.id.single_post_scanner_btn).isShown());
        scan(activity, "socket-7f3a");
        waitUntil("the answer", () -> "سفر به ستاره‌ها روی دستگاه دیگر باز شد".equals(toast()));
    }

    @Test
    public void theScannerErrorShows() {
        vip();
        profile();
        PostActivity activity = open(MOVIE);
        // An empty code gives the scanner error, which shows as a toast.
        scan(activity, "");
        waitUntil("the error", () -> "کد QR نامعتبر است".equals(toast()));
    }

    @Test
    public void onlyForSubscribers() {
        // The button is hidden for a guest and then for a logged-in user without a plan.
        assertFalse(open(MOVIE).findViewById(R.id.single_post_scanner_btn).isShown());
        loggedIn();
        profile();
        assertFalse(open(MOVIE).findViewById(R.id.single_post_scanner_btn).isShown());
    }
}
