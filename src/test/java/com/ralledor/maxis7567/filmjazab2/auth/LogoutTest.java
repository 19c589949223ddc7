/*
 * The test logs in as the seed user through the login screen, then opens the profile tab of a
 * fresh MainActivity and clicks the exit row, which it finds in the options grid by title. It
 * checks that the token is gone, that the static MainActivity.profile is null, and that
 * LoginActivity is started while MainActivity finishes. A second MainActivity then behaves as a
 * guest: its profile tab shows a toast and starts LoginActivity. option() searches only the grid
 * rows that are currently laid out.
 */
package com.ralledor.maxis7567.filmjazab2.auth;

import static com.ralledor.maxis7567.filmjazab2.auth.LoginTest.assertLoggedIn;
import static com.ralledor.maxis7567.filmjazab2.auth.Ui.tap;
import static com.ralledor.maxis7567.filmjazab2.auth.Ui.toast;
import static com.ralledor.maxis7567.filmjazab2.auth.Ui.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralledor.maxis7567.filmjazab2.AppTest;
import com.ralledor.maxis7567.filmjazab2.R;
import com.ralledor.maxis7567.filmjazab2.main.MainActivity;
import com.ralledor.maxis7567.filmjazab2.tools.DataBaseTokenID;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Logout from the profile page's "exit" option. */
public class LogoutTest extends AppTest {

    @Test
    public void exitOnTheProfilePageMakesTheAppAGuest() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_username, "sara");
        type(login, R.id.login_password, "sara1234");
        tap(login, R.id.login_next);
        assertLoggedIn(login);

        // MainActivity.profile is static and outlives activities, so it is cleared here so that
        // the wait below sees this activity's own profile load.
        MainActivity.profile = null;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil("the profile", () -> MainActivity.profile != null);
        tap(main, R.id.main_bottom_nav_profile_btn);
        // option() returns null until the profile page is inflated and its grid is bound, so the
        // test polls it.
        waitUntil("the exit option", () -> option(main, "خروج از حساب") != null);
        option(main, "خروج از حساب").performClick();

        assertFalse(DataBaseTokenID.thereIsToken(main));
        assertNull(MainActivity.profile);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());

        // a guest again: the profile tab sends to the login screen
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no token, the profile tab does not open the page; it shows a toast and starts the
        // login screen instead.
        tap(again, R.id.main_bottom_nav_profile_btn);
        assertEquals("ابتدا وارد شوید", toast());
        assertEquals(LoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    /** The row of the profile's option grid that shows this title, once laid out. */
    private static View option(MainActivity main, String title) {
        // The grid is laid out first because a RecyclerView only has child views for rows that
        // have been laid out.
        layout(main);
        RecyclerView options = main.findViewById(R.id.frag_profile_options_rec);
        // The grid is absent until the profile fragment has been inflated.
        if (options == null) return null;
        // Only attached children are searched, so a row scrolled out of view would not be found
        // and the method would return null.
        for (int i = 0; i < options.getChildCount(); i++) {
            View row = options.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.profile_option_title)).getText().toString())) return row;
        }
        return null;
    }
}
