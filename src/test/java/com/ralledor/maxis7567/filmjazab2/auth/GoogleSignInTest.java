/*
 * Checks Google sign-in on the login screen and on the post screen. One test lets the real button
 * run, and it fails for lack of Play services. The other tests skip the One Tap sheet and call
 * onActivityResult directly, with an Intent that oneTapResult builds from a serialized status and
 * credential. Success is judged by the stored token, by the static MainActivity profile, and by
 * LoginTest.assertLoggedIn.
 */
package com.ralledor.maxis7567.filmjazab2.auth;

import static com.ralledor.maxis7567.filmjazab2.auth.LoginTest.assertLoggedIn;
import static com.ralledor.maxis7567.filmjazab2.auth.Ui.tap;
import static com.ralledor.maxis7567.filmjazab2.auth.Ui.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.google.android.gms.auth.api.identity.SignInCredential;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredential;
import com.ralledor.maxis7567.filmjazab2.AppTest;
import com.ralledor.maxis7567.filmjazab2.R;
import com.ralledor.maxis7567.filmjazab2.dialogs.DialogLoginWarning;
import com.ralledor.maxis7567.filmjazab2.main.MainActivity;
import com.ralledor.maxis7567.filmjazab2.post.PostActivity;
import com.ralledor.maxis7567.filmjazab2.tools.DataBaseTokenID;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Google sign-in. Google Play services are absent under Robolectric, so the button ends in the
 * failure branch; the branch after a token is proved by handing the screen the One Tap result.
 */
public class GoogleSignInTest extends AppTest {
    /**
     * The request code these tests pass to onActivityResult when handing a One Tap result to a
     * screen.
     */
    private static final int REQ_ONE_TAP = 5533;

    @Test
    public void withoutPlayServicesTheButtonFails() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login, R.id.login_google_btn);
        // The loading view turns GONE once the failure branch has run, so the toast is read only
        // after that.
        waitUntil("the failure", () -> login.findViewById(R.id.login_loading).getVisibility() == View.GONE);
        assertTrue(toast(), toast().contains("Auth.Api.Identity.SignIn.API is not available on this device"));
        assertFalse(DataBaseTokenID.thereIsToken(login));
    }

    @Test
    public void anIdTokenLogsIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // the One Tap sheet closed without a choice: no status in the result
        login.onActivityResult(REQ_ONE_TAP, Activity.RESULT_CANCELED, new Intent());
        // With RESULT_CANCELED and no status extra, the screen reports only a bare code in its
        // toast. No token may be stored.
        assertEquals("16:", toast().trim());
        assertFalse(DataBaseTokenID.thereIsToken(login));

        // The same screen then accepts a valid result, so a cancel does not block a later sign-in.
        login.onActivityResult(REQ_ONE_TAP, Activity.RESULT_OK, oneTapResult("google-7", "reza@gmail.com"));
        assertLoggedIn(login);
    }

    @Test
    public void postScreenSendsAGuestToLoginAndTakesAnIdToken() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostActivity.class).putExtra("id", 1001);
        PostActivity post = Robolectric.buildActivity(PostActivity.class, intent).setup().get();
        // The play button gets its listener only after the post has loaded, so tapping before this
        // wait would do nothing.
        waitUntil("the post", () -> post.findViewById(R.id.single_post_play_btn).hasOnClickListeners());
        tap(post, R.id.single_post_play_btn);
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning instanceof DialogLoginWarning && warning.isShowing());
        warning.findViewById(R.id.dialog_login_warning_login).performClick();
        // The login warning's button must open LoginActivity rather than sign in on the spot.
        assertEquals(LoginActivity.class.getName(), shadowOf(post).getNextStartedActivity().getComponent().getClassName());

        // Clearing the profile first means the wait below can only end when this result has loaded
        // a new one.
        MainActivity.profile = null;
        post.onActivityResult(REQ_ONE_TAP, Activity.RESULT_OK, oneTapResult("google-8", "sara@example.com"));
        waitUntil("the profile", () -> MainActivity.profile != null);
        // The stub server is expected to map this Google email to the seed account whose username
        // is checked here.
        assertEquals("sara", MainActivity.profile.getUsername());
        assertTrue(DataBaseTokenID.thereIsToken(post));
    }

    /** What One Tap hands back: a success status and a credential with an unsigned ID token. */
    static Intent oneTapResult(String sub, String email) throws Exception {
        // Claims are built by string concatenation, so sub and email must not contain quotes or
        // backslashes, or the JSON breaks.
        String claims = "{\"sub\":\"" + sub + "\",\"email\":\"" + email + "\"}";
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        // JWT form: a base64url header and a claims segment without padding, then a literal
        // signature segment. The header says no algorithm is used.
        String idToken = b64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(claims.getBytes(StandardCharsets.UTF_8)) + ".unsigned";
        // The nine-argument constructor is not public and is reached by reflection. The email
        // fills the first slot, the ID token the seventh, and every other slot is null.
        Constructor<SignInCredential> credential = SignInCredential.class.getDeclaredConstructor(String.class, String.class,
                String.class, String.class, Uri.class, String.class, String.class, String.class, PublicKeyCredential.class);
        credential.setAccessible(true);
        Intent data = new Intent();
        // Status and credential are stored as serialized extras under the "status" and
        // "sign_in_credential" keys, the names a One Tap result is read from.
        SafeParcelableSerializer.serializeToIntentExtra(Status.RESULT_SUCCESS, data, "status");
        SafeParcelableSerializer.serializeToIntentExtra(
                credential.newInstance(email, null, null, null, null, null, idToken, null, null), data, "sign_in_credential");
        return data;
    }
}
