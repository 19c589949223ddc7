/*
 * These tests drive LoginActivity and ForgetPasswordActivity under Robolectric against the stub
 * server, using Ui to type into fields, tap views and read the latest toast. The online flows end
 * in assertLoggedIn, which waits for the screen to finish and then checks that a token was stored
 * and that MainActivity was started with exactly the clear-top and new-task flags. The offline
 * tests tap inside an offline() block and wait there until the loading view is GONE or the toast
 * appears, so the failure lands while still offline. Afterwards they check the NO_SERVER toast
 * and, where a login is involved, that no token was stored. NO_SERVER and assertLoggedIn are
 * reused by the other auth tests.
 */
package com.ralledor.maxis7567.filmjazab2.auth;

import static com.ralledor.maxis7567.filmjazab2.auth.Ui.tap;
import static com.ralledor.maxis7567.filmjazab2.auth.Ui.text;
import static com.ralledor.maxis7567.filmjazab2.auth.Ui.toast;
import static com.ralledor.maxis7567.filmjazab2.auth.Ui.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ralledor.maxis7567.filmjazab2.AppTest;
import com.ralledor.maxis7567.filmjazab2.R;
import com.ralledor.maxis7567.filmjazab2.main.MainActivity;
import com.ralledor.maxis7567.filmjazab2.tools.DataBaseTokenID;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The login screen's jobs against the stub server: login, register mode, forgotten password. */
public class LoginTest extends AppTest {
    /** What the auth screens say when the request gets no answer. */
    static final String NO_SERVER = "ارتباط با سرور برقرار نشد. دوباره تلاش کنید.";

    /**
     * The steps run in order on one screen: a local rejection, a server refusal, then a successful
     * login. Each step reuses the field values left by the step before it.
     */
    @Test
    public void login() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // In login mode the next button carries the login label; register() checks the other
        // label, which register mode sets.
        assertEquals("ورود", text(login, R.id.login_next));

        // the screen's own check: a too short username sends nothing
        type(login, R.id.login_username, "sa");
        type(login, R.id.login_password, "sara1234");
        tap(login, R.id.login_next);
        assertEquals("نام کاربری نادرست است", toast());
        // The loading view never left GONE, which shows the short-username check stopped the tap
        // before any request went out.
        assertEquals(View.GONE, login.findViewById(R.id.login_loading).getVisibility());

        type(login, R.id.login_username, "sara");
        type(login, R.id.login_password, "sara0000");
        tap(login, R.id.login_next);
        // The loading view returning to GONE is the sign that the server's answer has been
        // handled.
        waitUntil("the refusal", () -> login.findViewById(R.id.login_loading).getVisibility() == View.GONE);
        // The toast is matched with contains, not equals, and is also passed as the failure
        // message so a mismatch shows what was actually displayed.
        assertTrue(toast(), toast().contains("نام کاربری یا رمز عبور اشتباه است"));
        assertFalse(DataBaseTokenID.thereIsToken(login));

        // The username field still holds "sara", so only the password changes here.
        type(login, R.id.login_password, "sara1234");
        tap(login, R.id.login_next);
        assertLoggedIn(login);
    }

    @Test
    public void loginWithoutNetwork() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_username, "sara");
        type(login, R.id.login_password, "sara1234");
        // The wait sits inside the try block so the request fails while the network is cut, before
        // close() restores it.
        try (Offline ignored = offline()) {
            tap(login, R.id.login_next);
            waitUntil("the failure", () -> login.findViewById(R.id.login_loading).getVisibility() == View.GONE);
        }
        assertEquals(NO_SERVER, toast());
        assertFalse(DataBaseTokenID.thereIsToken(login));
    }

    @Test
    public void register() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        register(login, "nima", "nima@example.com", "nima1234");
        assertLoggedIn(login);
    }

    @Test
    public void registerWithoutNetwork() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        try (Offline ignored = offline()) {
            register(login, "nader", "nader@example.com", "nader1234");
            waitUntil("the failure", () -> login.findViewById(R.id.login_loading).getVisibility() == View.GONE);
        }
        assertEquals(NO_SERVER, toast());
        assertFalse(DataBaseTokenID.thereIsToken(login));
    }

    @Test
    public void forgottenPassword() {
        // an account of this test's own, so the seed user keeps its password
        LoginActivity first = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The test uses its own account, mina, so changing its password leaves the seed user's
        // password untouched for the other tests.
        register(first, "mina", "mina@example.com", "mina1234");
        assertLoggedIn(first);
        DataBaseTokenID.ResetTokenID(first);

        // This is a second, fresh login screen; the first one is already finishing after its
        // login.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login, R.id.login_reset_password);
        // The reset link only starts an activity; the test then builds ForgetPasswordActivity from
        // that same intent, so any extras it carries reach the new screen.
        Intent started = shadowOf(login).getNextStartedActivity();
        assertEquals(ForgetPasswordActivity.class.getName(), started.getComponent().getClassName());
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class, started).setup().get();

        type(forget, R.id.forget_email, "mina@example.com");
        tap(forget, R.id.forget_password_send_email);
        // The code view appears only after the server has accepted the email, so waiting for it
        // orders the next steps after that answer.
        waitUntil("the code view", () -> forget.findViewById(R.id.forget_password_code_view).getVisibility() == View.VISIBLE);
        // server.lastCode reads the code the stub server issued for this email, standing in for
        // the user reading it.
        type(forget, R.id.forget_code, server.lastCode("mina@example.com"));
        type(forget, R.id.forget_password, "mina-new-pass");
        type(forget, R.id.forget_password2, "mina-new-pass");
        tap(forget, R.id.forget_password_confirm);
        // The screen finishing is the signal that the password change succeeded.
        waitUntil("the change", forget::isFinishing);
        assertEquals("رمز عبور شما با موفقیت تغییر کرد", toast());

        // The email goes in the username field, which shows that login accepts an email as well as
        // a username.
        type(login, R.id.login_username, "mina@example.com");
        type(login, R.id.login_password, "mina-new-pass");
        tap(login, R.id.login_next);
        assertLoggedIn(login);
    }

    @Test
    public void forgottenPasswordWithoutNetwork() throws Exception {
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        type(forget, R.id.forget_email, "sara@example.com");
        try (Offline ignored = offline()) {
            tap(forget, R.id.forget_password_send_email);
            // This test waits on the toast itself rather than on a loading view.
            waitUntil("the failure", () -> NO_SERVER.equals(toast()));
        }
        // After the failure no dialog stays open and the email view is still shown, so the user
        // can send again.
        assertTrue(dialogs(forget).isEmpty());
        assertEquals(View.VISIBLE, forget.findViewById(R.id.forget_password_email_view).getVisibility());
    }

    /** Register mode of the login screen, filled in and sent. */
    static void register(LoginActivity login, String username, String email, String password) {
        // The register toggle switches the same screen into register mode, which relabels the next
        // button.
        tap(login, R.id.login_register_btn);
        assertEquals("تکمیل ثبت نام", text(login, R.id.login_next));
        type(login, R.id.login_username, username);
        type(login, R.id.login_email, email);
        type(login, R.id.login_password, password);
        type(login, R.id.login_password2, password);
        // This helper does not wait for the answer; callers wait through assertLoggedIn or their
        // own waitUntil.
        tap(login, R.id.login_next);
    }

    /** Waits for the screen to close on a login, then checks the stored token and the started MainActivity. */
    static void assertLoggedIn(Activity activity) {
        waitUntil("the login", activity::isFinishing);
        assertTrue(DataBaseTokenID.thereIsToken(activity));
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The flags are compared with equals, so any extra flag on the intent fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, main.getFlags());
    }
}
