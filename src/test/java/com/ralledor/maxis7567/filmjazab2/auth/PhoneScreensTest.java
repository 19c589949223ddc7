/*
 * These tests start VerifyCodeActivity, RegisterActivity and PhoneLoginActivity directly with
 * Intents whose "phone" extra, plus "type" for verification, stands in for the screen before them.
 * The online tests run against the stub server and end in assertLoggedIn. The first test carries
 * the Intent that VerifyCodeActivity starts on into RegisterActivity. The offline tests tap inside
 * an offline() block, wait for the loading view to go GONE, and then expect the NO_SERVER toast.
 */
package com.ralledor.maxis7567.filmjazab2.auth;

import static com.ralledor.maxis7567.filmjazab2.auth.LoginTest.NO_SERVER;
import static com.ralledor.maxis7567.filmjazab2.auth.LoginTest.assertLoggedIn;
import static com.ralledor.maxis7567.filmjazab2.auth.Ui.tap;
import static com.ralledor.maxis7567.filmjazab2.auth.Ui.text;
import static com.ralledor.maxis7567.filmjazab2.auth.Ui.toast;
import static com.ralledor.maxis7567.filmjazab2.auth.Ui.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.ralledor.maxis7567.filmjazab2.AppTest;
import com.ralledor.maxis7567.filmjazab2.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The phone screens, which nothing in the app starts, each started with its extras. */
public class PhoneScreensTest extends AppTest {

    @Test
    public void verifyThePhoneThenRegisterWithIt() {
        String phone = "09120000077";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VerifyCodeActivity.class)
                .putExtra("phone", phone).putExtra("type", "register");
        // The "type" extra of "register" makes a confirmed code lead on to RegisterActivity, which
        // the test checks below.
        VerifyCodeActivity verify = Robolectric.buildActivity(VerifyCodeActivity.class, intent).setup().get();

        // the code can be sent again once the countdown ran out
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(200));
        // After 200 seconds of idle main-looper time, the countdown text turns into the resend
        // label.
        assertEquals("ارسال دوباره کد", text(verify, R.id.verify_countdown_text));
        tap(verify, R.id.verify_countdown_text);
        // The wait ends when the toast confirming the SMS is shown, so the code below is the newly
        // issued one.
        waitUntil("the SMS", () -> "کد یکبار مصرف برای شما ارسال شد".equals(toast()));
        type(verify, R.id.verify_code, server.lastCode(phone));
        tap(verify, R.id.verify_confirm);
        // A one-element array lets the lambda keep the Intent it found: lambdas can only capture
        // effectively final locals, and Robolectric's getNextStartedActivity removes each Intent
        // it returns.
        Intent[] started = new Intent[1];
        waitUntil("the register screen", () -> (started[0] = shadowOf(verify).getNextStartedActivity()) != null);
        assertEquals(RegisterActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals(phone, started[0].getStringExtra("phone"));

        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, started[0]).setup().get();
        // The phone came in as an extra, so the register form hides its own phone field.
        assertEquals(View.GONE, register.findViewById(R.id.register_phone).getVisibility());
        type(register, R.id.register_name, "امید");
        type(register, R.id.register_username, "omid");
        type(register, R.id.register_email, "omid@example.com");
        type(register, R.id.register_password, "omid1234");
        type(register, R.id.register_password_confirm, "omid1234");
        tap(register, R.id.register_register);
        assertLoggedIn(register);
    }

    @Test
    public void registerWithAVerifiedPhoneWithoutNetwork() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class).putExtra("phone", "09120000078");
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        type(register, R.id.register_name, "نوید");
        type(register, R.id.register_username, "navid");
        type(register, R.id.register_email, "navid@example.com");
        type(register, R.id.register_password, "navid1234");
        type(register, R.id.register_password_confirm, "navid1234");
        try (Offline ignored = offline()) {
            tap(register, R.id.register_register);
            waitUntil("the failure", () -> register.findViewById(R.id.register_loading).getVisibility() == View.GONE);
        }
        assertEquals(NO_SERVER, toast());
    }

    @Test
    public void loginWithThePhone() {
        // This number must belong to an account whose password is "sara1234", because the login is
        // expected to succeed with it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhoneLoginActivity.class).putExtra("phone", "09120000001");
        PhoneLoginActivity login = Robolectric.buildActivity(PhoneLoginActivity.class, intent).setup().get();
        type(login, R.id.phone_login_password, "sara1234");
        tap(login, R.id.phone_login_btn);
        assertLoggedIn(login);
    }

    @Test
    public void loginWithThePhoneWithoutNetwork() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhoneLoginActivity.class).putExtra("phone", "09120000001");
        PhoneLoginActivity login = Robolectric.buildActivity(PhoneLoginActivity.class, intent).setup().get();
        type(login, R.id.phone_login_password, "sara1234");
        try (Offline ignored = offline()) {
            tap(login, R.id.phone_login_btn);
            waitUntil("the failure", () -> login.findViewById(R.id.phone_login_loading).getVisibility() == View.GONE);
        }
        assertEquals(NO_SERVER, toast());
    }
}
