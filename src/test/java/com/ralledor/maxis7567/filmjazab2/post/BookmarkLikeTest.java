/*
 * Checks bookmark and like/dislike on PostActivity and in DialogPostDetail, using open(),
 * loggedIn(), call() and shows() from PostTest. Each change is confirmed by opening the post or
 * the dialog again, so the state shown must come from the server; bookmarks are also checked in
 * the server's watch-list answer. Guests get a login toast instead.
 */
package com.ralledor.maxis7567.filmjazab2.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralledor.maxis7567.filmjazab2.R;
import com.ralledor.maxis7567.filmjazab2.dialogs.DialogPostDetail;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 4: bookmark and like/dislike on the page and in DialogPostDetail (long press on a post row),
 * each reflected after reload; a guest is told to log in.
 */
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class BookmarkLikeTest extends PostTest {

    /**
     * The add and remove toast texts, which must match the app's toasts exactly.
     */
    private static final String ADDED = "به علاقعمندی ها اضافه شد", REMOVED = "از علاقعمندی ها حذف شد";

    private static ImageView view(PostActivity activity, int id) {
        return activity.findViewById(id);
    }

    @Test
    public void bookmarkOnThePage() {
        String token = loggedIn();
        PostActivity activity = open(VIP_MOVIE);
        view(activity, R.id.single_post_watchlist_btn).performClick();
        waitUntil("added", () -> ADDED.equals(toast()));
        // A freshly opened page shows the filled bookmark, so the state came back from the server.
        assertTrue(shows(view(open(VIP_MOVIE), R.id.single_post_watchlist_btn), R.drawable.ic_bookmark));
        // The server's watch list now holds the title of VIP_MOVIE.
        assertTrue(call("watch-list", token, new com.google.gson.JsonObject()).toString().contains("نگهبان کوهستان"));

        activity = open(VIP_MOVIE);
        view(activity, R.id.single_post_watchlist_btn).performClick();
        waitUntil("removed", () -> REMOVED.equals(toast()));
        assertTrue(shows(view(open(VIP_MOVIE), R.id.single_post_watchlist_btn), R.drawable.ic_bookmark_o));
    }

    @Test
    public void likeAndDislikeOnThePage() {
        loggedIn();
        PostActivity activity = open(MOVIE);
        ImageView like = view(activity, R.id.single_post_like_btn);
        like.performClick();
        waitUntil("liked", () -> shows(like, R.drawable.ic_like));
        activity = open(MOVIE);
        assertTrue(shows(view(activity, R.id.single_post_like_btn), R.drawable.ic_like));

        ImageView dislike = view(activity, R.id.single_post_dislike_btn);
        dislike.performClick();
        // The active dislike also uses the filled ic_like drawable.
        waitUntil("disliked", () -> shows(dislike, R.drawable.ic_like));
        activity = open(MOVIE);
        assertTrue(shows(view(activity, R.id.single_post_dislike_btn), R.drawable.ic_like));
        // After a dislike the like reverts to its outline, so the two exclude each other.
        assertTrue(shows(view(activity, R.id.single_post_like_btn), R.drawable.ic_like_o));
    }

    @Test
    public void aGuestIsToldToLogIn() {
        PostActivity activity = open(MOVIE);
        view(activity, R.id.single_post_watchlist_btn).performClick();
        // Checked straight after the click, with no waiting: a guest gets the toast without any
        // server answer.
        assertEquals("ابتدا وارد حساب خود شوید", toast());
    }

    /** Long-presses the first related row of the page and waits for the dialog's data. */
    private static DialogPostDetail detail(PostActivity activity) {
        // The fragment tagged f3 holds the related list; layout binds its rows so the first child
        // exists.
        View related = activity.getSupportFragmentManager().findFragmentByTag("f3").getView();
        layout(activity);
        ((RecyclerView) related.findViewById(R.id.frag_post_vertical)).getChildAt(0).performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DialogPostDetail && dialog.isShowing());
        // Only a logged-in user's dialog waits for its loading view to go; a guest's dialog is
        // returned as soon as it shows.
        if (com.ralledor.maxis7567.filmjazab2.tools.DataBaseTokenID.thereIsToken(activity))
            waitUntil("the dialog's data", () -> dialog.findViewById(R.id.dialog_post_detail_loading).getVisibility() == View.GONE);
        return (DialogPostDetail) dialog;
    }

    @Test
    public void bookmarkAndLikeInThePostDetailDialog() {
        String token = loggedIn();
        PostActivity activity = open(MOVIE);
        DialogPostDetail dialog = detail(activity);
        // The dialog's title is kept to look for it in the server's watch list after closing.
        String title = ((TextView) dialog.findViewById(R.id.dialog_post_detail_name)).getText().toString();
        dialog.findViewById(R.id.dialog_post_detail_add_watch_list).performClick();
        waitUntil("added", () -> ADDED.equals(toast()));
        ImageView like = dialog.findViewById(R.id.dialog_post_detail_like);
        like.performClick();
        waitUntil("liked", () -> shows(like, R.drawable.ic_like));
        dialog.findViewById(R.id.dialog_post_detail_close).performClick();
        assertTrue(call("watch-list", token, new com.google.gson.JsonObject()).toString().contains(title));

        // Reopening the dialog must show the bookmark and like stored on the server.
        dialog = detail(activity);
        assertTrue(shows((ImageView) dialog.findViewById(R.id.dialog_post_detail_add_watch_list), R.drawable.ic_bookmark));
        assertTrue(shows((ImageView) dialog.findViewById(R.id.dialog_post_detail_like), R.drawable.ic_like));
        ImageView dislike = dialog.findViewById(R.id.dialog_post_detail_dislike);
        dislike.performClick();
        waitUntil("disliked", () -> shows(dislike, R.drawable.ic_like));
        dialog.findViewById(R.id.dialog_post_detail_add_watch_list).performClick();
        waitUntil("removed", () -> REMOVED.equals(toast()));
        dialog.findViewById(R.id.dialog_post_detail_close).performClick();

        dialog = detail(activity);
        assertTrue(shows((ImageView) dialog.findViewById(R.id.dialog_post_detail_add_watch_list), R.drawable.ic_bookmark_o));
        assertTrue(shows((ImageView) dialog.findViewById(R.id.dialog_post_detail_dislike), R.drawable.ic_like));
        assertTrue(shows((ImageView) dialog.findViewById(R.id.dialog_post_detail_like), R.drawable.ic_like_o));
    }

    @Test
    public void thePostDetailDialogWithoutNetwork() throws Exception {
        loggedIn();
        PostActivity activity = open(MOVIE);
        DialogPostDetail dialog;
        try (Offline ignored = offline()) {
            // Opened offline, the dialog still finishes loading and shows its content view.
            dialog = detail(activity);
        }
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_post_detail_linear_view).getVisibility());
    }

    @Test
    public void aGuestIsToldToLogInInThePostDetailDialog() {
        DialogPostDetail dialog = detail(open(MOVIE));
        dialog.findViewById(R.id.dialog_post_detail_like).performClick();
        // The dialog uses a login message different from the page's.
        assertEquals("ابتدا وارد حساب کاربری شوید.", toast());
        dialog.findViewById(R.id.dialog_post_detail_add_watch_list).performClick();
        assertEquals("ابتدا وارد حساب کاربری شوید.", toast());
    }
}
