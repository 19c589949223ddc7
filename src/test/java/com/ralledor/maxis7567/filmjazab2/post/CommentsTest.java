/*
 * Drives the post page's comments tab under Robolectric against the stub server. It checks that
 * the seeded comments and their replies are listed. It checks that a logged-in user's comment is
 * accepted with a toast, cleared from the input and shown after the server approves it. It checks
 * that a send which failed offline is sent again from the error dialog's retry button, and that
 * tapping send with an empty input sends nothing. Each test builds its own activity through the
 * helpers inherited from PostTest.
 */
package com.ralledor.maxis7567.filmjazab2.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.ralledor.maxis7567.filmjazab2.R;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** Job 3: the comment list with its replies; a logged-in user sends one and it appears; an empty one is refused. */
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class CommentsTest extends PostTest {

    /**
     * Takes the page of the fragment tagged "f1", the ViewPager2 page at position 1. Layout runs
     * after getView so the page's lists are measured before their texts are read.
     */
    private static View comments(PostActivity activity) {
        View page = activity.getSupportFragmentManager().findFragmentByTag("f1").getView();
        layout(activity);
        return page;
    }

    /**
     * Counts comments in the server's raw post JSON by splitting the serialized comments on the
     * "comment" key: n occurrences give n+1 pieces, hence the minus one. Any nested reply that
     * carries that key is counted too.
     */
    private static int commentCount(int post) {
        return get("data-post/" + post, null).getAsJsonObject().get("comments").toString().split("\"comment\":").length - 1;
    }

    @Test
    public void listsCommentsWithReplies() {
        assertTrue(texts(comments(open(MOVIE))).containsAll(java.util.List.of("مریم", "فیلمی زیبا با موسیقی فوق‌العاده.", "علی", "موافقم، پایانش عالی بود.")));
    }

    @Test
    public void aSentCommentAppearsOnceApproved() {
        loggedIn();
        PostActivity activity = open(VIP_MOVIE);
        View page = comments(activity);
        EditText input = page.findViewById(R.id.single_post_comment_input);
        input.setText("برف‌ها واقعی به نظر می‌رسیدند.");
        page.findViewById(R.id.single_post_comment_send).performClick();
        // The input is checked only after the server's answer toast shows, since the field is
        // expected to clear only once the send succeeded.
        waitUntil("the answer", () -> "نظر شما ثبت شد و پس از تایید ادمین نمایش داده می شود.".equals(toast()));
        assertEquals("", input.getText().toString());

        // Approval happens on the server, so the page is opened again and its fresh load is what
        // shows the approved comment.
        server.approveComments();
        assertTrue(texts(comments(open(VIP_MOVIE))).contains("برف‌ها واقعی به نظر می‌رسیدند."));
    }

    @Test
    public void aFailedCommentIsSentAgainOnRetry() throws Exception {
        loggedIn();
        PostActivity activity = open(VIP_MOVIE);
        View page = comments(activity);
        EditText input = page.findViewById(R.id.single_post_comment_input);
        input.setText("موسیقی متنش را هم دوست داشتم.");
        // The offline block closes before retry is tapped, so the retry goes out with the network
        // back. The typed text must survive the failed send for the retry to resend it.
        try (Offline ignored = offline()) {
            page.findViewById(R.id.single_post_comment_send).performClick();
            waitUntil("the error dialog", () -> dialogView(activity, R.id.dialog_error_retry) != null);
        }
        assertEquals("موسیقی متنش را هم دوست داشتم.", input.getText().toString());
        dialogView(activity, R.id.dialog_error_retry).performClick();
        waitUntil("the answer", () -> "نظر شما ثبت شد و پس از تایید ادمین نمایش داده می شود.".equals(toast()));
        assertEquals("", input.getText().toString());
    }

    @Test
    public void anEmptyCommentIsRefused() {
        loggedIn();
        PostActivity activity = open(MOVIE_DUB_ONLY);
        // The count is read from the server before the tap and again after approval, so an empty
        // comment held for approval would still show as a difference.
        int before = commentCount(MOVIE_DUB_ONLY);
        comments(activity).findViewById(R.id.single_post_comment_send).performClick();
        // settle runs the looper for half a second; no toast after it means no answer came back
        // for a request.
        settle();
        assertNull(toast());
        server.approveComments();
        assertEquals(before, commentCount(MOVIE_DUB_ONLY));
    }
}
