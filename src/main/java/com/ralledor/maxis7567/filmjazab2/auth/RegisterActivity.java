/*
 * Registers an account with a validated form, or signs in with a Google ID token obtained through
 * One Tap. The form path posts name, username, email, password and phone through Api.register; the
 * Google path sends the token from onActivityResult through Api.loginWithGoogle. Both success
 * paths store the returned token and open MainActivity in a new task, clearing the task above it.
 * When launched with a "phone" extra, as VerifyCodeActivity does after a code is accepted, the
 * phone field is prefilled and hidden and the login link and Google button are hidden, leaving
 * only the form. google() runs in onCreate, so oneTapClient and signInRequest are set before any
 * click or activity result reads them.
 */
package com.ralledor.maxis7567.filmjazab2.auth;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.identity.BeginSignInRequest;
import com.google.android.gms.auth.api.identity.BeginSignInResult;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.auth.api.identity.SignInClient;
import com.google.android.gms.auth.api.identity.SignInCredential;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.gson.JsonObject;
import com.ralledor.maxis7567.filmjazab2.R;
import com.ralledor.maxis7567.filmjazab2.main.MainActivity;
import com.ralledor.maxis7567.filmjazab2.services.Api;
import com.ralledor.maxis7567.filmjazab2.services.volley.LocalError;
import com.ralledor.maxis7567.filmjazab2.services.volley.RespondError;
import com.ralledor.maxis7567.filmjazab2.services.volley.Response;
import com.ralledor.maxis7567.filmjazab2.services.volley.ResponseError;
import com.ralledor.maxis7567.filmjazab2.tools.DataBaseTokenID;
import com.ralledor.maxis7567.filmjazab2.tools.Validation;
import com.melsavo.ktoastlib.KToast;

public class RegisterActivity extends AppCompatActivity {


    /**
     * Created in google(); onActivityResult also uses it to decode the credential from the One Tap
     * result intent.
     */
    private SignInClient oneTapClient;
    private BeginSignInRequest signInRequest;
    /**
     * onActivityResult matches this code to recognise the result of the One Tap UI started by
     * startIntentSenderForResult.
     */
    private static final int REQ_ONE_TAP = 5533;  // Can be any integer unique to the Activity.
    /**
     * Log tag shared by every Google sign-in log line in this class.
     */
    private static final String GOOGLE_LOGIN = "Google_login";
    /**
     * Shown during the register request and while One Tap is starting; hidden again by each error
     * path and when the One Tap UI opens.
     */
    private ProgressBar loading;
    private EditText name;
    private EditText username;
    private EditText email;
    private EditText phone;
    private EditText password;
    /**
     * Used only by validate(), which requires its text to equal the password text exactly.
     */
    private EditText confirmPass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        loading = findViewById(R.id.register_loading);
        name = findViewById(R.id.register_name);
        username = findViewById(R.id.register_username);
        email = findViewById(R.id.register_email);
        phone = findViewById(R.id.register_phone);
        password = findViewById(R.id.register_password);
        confirmPass = findViewById(R.id.register_password_confirm);
        String phoneNumber = getIntent().getStringExtra("phone");
        // With a phone from the verification step, that number is written into the field and the
        // field is hidden, so it is still sent in the body and checked by validate() without the
        // user seeing it.
        if (phoneNumber != null) {
            phone.setText(phoneNumber);
            findViewById(R.id.register_login_btn).setVisibility(View.GONE);
            findViewById(R.id.sign_in_button).setVisibility(View.GONE);
            phone.setVisibility(View.GONE);
        }
        // Must run here so that signInRequest is built before the Google button can be tapped.
        google();
        findViewById(R.id.register_login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switches to LoginActivity and finishes this screen, so back does not return to
                // the registration form.
                startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
                finish();
            }
        });
        findViewById(R.id.register_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // validate() shows its own warning for the first failing field and returns false,
                // so nothing is sent and the spinner stays hidden.
                if (validate()) {
                    JsonObject body = new JsonObject();
                    body.addProperty("name", name.getText().toString());
                    body.addProperty("username", username.getText().toString());
                    body.addProperty("email", email.getText().toString());
                    body.addProperty("password", password.getText().toString());
                    // "re-password" carries the password field's text; validate() has already
                    // required confirmPass to match it, so both values are equal at this point.
                    body.addProperty("re-password", password.getText().toString());
                    body.addProperty("phone", phone.getText().toString());
                    loading.setVisibility(View.VISIBLE);
                    Api.register(RegisterActivity.this, new Response<JsonObject>() {
                        @Override
                        public void respond(JsonObject respond) {
                            // Same success handling as the Google path: the "token" member must be
                            // present, is stored first, and then MainActivity opens while this
                            // screen finishes.
                            DataBaseTokenID.WriteTokenID(RegisterActivity.this, respond.get("token").getAsString());
                            Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();
                        }
                    }, new ResponseError<JsonObject>() {
                        @Override
                        public void error(RespondError<JsonObject> respond) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loading.setVisibility(View.GONE);
                                    try {
                                        // Exceptions from reading or printing the error body are
                                        // swallowed, leaving only the hidden spinner as feedback.
                                        KToast.errorToast(RegisterActivity.this, respond.getRespond().toString(), Gravity.BOTTOM, 1000, 23455);
                                    } catch (Exception e) {
                                    }
                                }
                            });
                        }
                    }, new LocalError() {
                        @Override
                        public void error(String respond) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loading.setVisibility(View.GONE);
                                    KToast.errorToast(RegisterActivity.this, "ارتباط با سرور برقرار نشد. دوباره تلاش کنید.", Gravity.BOTTOM, 1000, 23455);
                                }
                            });
                        }
                    }, body);
                }
            }
        });
    }

    /**
     * Builds the One Tap request and wires the Google button: a tap starts beginSignIn, success
     * launches the One Tap UI, and failure either opens the add-account screen or shows a toast.
     * The chosen credential then comes back in onActivityResult. The method also relabels the
     * button's text.
     */
    private void google() {
        oneTapClient = Identity.getSignInClient(this);
        // The request asks only for Google ID tokens; password credentials are turned off, so the
        // password branch in onActivityResult is expected to stay unused.
        signInRequest = BeginSignInRequest.builder()
                .setPasswordRequestOptions(BeginSignInRequest.PasswordRequestOptions.builder()
                        .setSupported(false)
                        .build())
                .setGoogleIdTokenRequestOptions(BeginSignInRequest.GoogleIdTokenRequestOptions.builder()
                        .setSupported(true)
                        // Your server's client ID, not your Android client ID.
                        .setServerClientId("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
                        // Show all accounts, not only ones previously used to sign in.
                        .setFilterByAuthorizedAccounts(false)
                        .build())
                // Automatically sign in when exactly one credential is retrieved.
                .setAutoSelectEnabled(true)
                .build();
        SignInButton signInButton = findViewById(R.id.sign_in_button);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the GoogleSignIn API still reports a signed-in account, the One Tap client
                // is signed out before a new sign-in begins.
                if (GoogleSignIn.getLastSignedInAccount(RegisterActivity.this) != null) {
                    oneTapClient.signOut();
                }
                loading.setVisibility(View.VISIBLE);
                oneTapClient.beginSignIn(signInRequest)
                        .addOnSuccessListener(RegisterActivity.this, new OnSuccessListener<BeginSignInResult>() {
                            @Override
                            public void onSuccess(BeginSignInResult result) {
                                // The spinner is hidden as soon as the pending intent arrives,
                                // since the One Tap UI takes over the screen from here.
                                loading.setVisibility(View.GONE);
                                try {
                                    // The result comes back to onActivityResult tagged with
                                    // REQ_ONE_TAP; null fill-in intent and zero flags start the
                                    // sender as it is.
                                    startIntentSenderForResult(
                                            result.getPendingIntent().getIntentSender(), REQ_ONE_TAP,
                                            null, 0, 0, 0);
                                } catch (IntentSender.SendIntentException e) {
                                    // The failure is only logged, so the user sees the spinner
                                    // disappear with no dialog and no message.
                                    Log.e(GOOGLE_LOGIN, "Couldn't start One Tap UI: " + e.getLocalizedMessage());
                                }
                            }
                        })
                        .addOnFailureListener(RegisterActivity.this, new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                loading.setVisibility(View.GONE);
                                if (e.getMessage().equals("16: Cannot find a matching credential.")) {
                                    // No Google account on the device: open the add-account screen.
                                    Intent addAccountIntent = new Intent(Settings.ACTION_ADD_ACCOUNT).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    // Limits the add-account screen to Google accounts.
                                    addAccountIntent.putExtra(Settings.EXTRA_ACCOUNT_TYPES, new String[]{"com.google"});
                                    startActivity(addAccountIntent);
                                } else {
                                    // Any other failure is shown to the user with the exception's
                                    // localized message.
                                    KToast.errorToast(RegisterActivity.this, e.getLocalizedMessage(), Gravity.BOTTOM, 1000, 6541);
                                }
                                // Logged on both branches, after the user-facing action.
                                Log.d(GOOGLE_LOGIN, e.getMessage());
                            }
                        });
            }
        });
        signInButton.setSize(SignInButton.SIZE_WIDE);
        // Finds the first TextView child of the SignInButton and replaces its label; return ends
        // google() at once, and if no TextView child exists the default label stays.
        for (int i = 0; i < signInButton.getChildCount(); i++) {
            View v = signInButton.getChildAt(i);
            if (v instanceof TextView) {
                TextView tv = (TextView) v;
                tv.setText("ثبت نام با گوگل");
                return;
            }
        }

    }

    /**
     * Checks the fields in a fixed order and stops at the first failure with a warning toast. Name
     * and username need at least 3 characters and the password at least 6; for example a valid
     * name, username and email with the password "abcde" stop at the password check. Email and
     * phone formats are judged by Validation.
     */
    private boolean validate() {
        if (name.length() < 3) {
            KToast.warningToast(this, "نام باید بشتر از ۳ کاراکتر باشد", Gravity.BOTTOM, 1000, 12323);
            return false;
        }
        if (username.length() < 3) {
            KToast.warningToast(this, "نام کاربری باید بشتر از ۳ کاراکتر باشد", Gravity.BOTTOM, 1000, 12323);
            return false;
        }
        if (!Validation.checkEmail(email.getText().toString())) {
            KToast.warningToast(this, "ایمیل نادرست است", Gravity.BOTTOM, 1000, 12323);
            return false;
        }
        if (password.length() < 6) {
            KToast.warningToast(this, "رمزعبور باید بشتر از ۶ کاراکتر باشد", Gravity.BOTTOM, 1000, 12323);
            return false;
        }
        // Exact string comparison, so a difference in case or a trailing space in the confirmation
        // fails.
        if (!password.getText().toString().equals(confirmPass.getText().toString())) {
            KToast.warningToast(this, "تکرار رمزعبور نادرست است", Gravity.BOTTOM, 1000, 12323);
            return false;
        }
        // Checked last; when the field is hidden, the prefilled phone from the intent is what gets
        // checked.
        if (!Validation.checkPhoneNumber(phone.getText().toString())) {
            KToast.warningToast(this, "شماره موبایل نادرست است", Gravity.BOTTOM, 1000, 12323);
            return false;
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQ_ONE_TAP:
                try {
                    // getSignInCredentialFromIntent throws ApiException when the dialog was closed
                    // or the result holds no credential; the catch below handles both.
                    SignInCredential credential = oneTapClient.getSignInCredentialFromIntent(data);
                    String idToken = credential.getGoogleIdToken();
                    String password = credential.getPassword();
                    // An ID token is preferred; the password branch only logs, and if neither is
                    // present nothing further happens.
                    if (idToken != null) {
                        Api.loginWithGoogle(RegisterActivity.this, new Response<JsonObject>() {
                            @Override
                            public void respond(JsonObject respond) {
                                DataBaseTokenID.WriteTokenID(RegisterActivity.this, respond.get("token").getAsString());
                                Intent   intent = new Intent(RegisterActivity.this, MainActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                finish();
                            }
                        }, new ResponseError<JsonObject>() {
                            @Override
                            public void error(RespondError<JsonObject> respond) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The spinner is not touched here because it was already
                                        // hidden when the One Tap UI opened.
                                        KToast.errorToast(RegisterActivity.this, respond.getRespond().toString(), Gravity.BOTTOM, 4000, 65);
                                    }
                                });
                            }
                        }, new LocalError() {
                            @Override
                            public void error(String respond) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        KToast.errorToast(RegisterActivity.this, "ارتباط با سرور برقرار نشد. دوباره تلاش کنید.", Gravity.BOTTOM, 4000, 65);
                                    }
                                });
                            }
                        }, idToken);

                        // Leaves the switch once the request has been sent; the result arrives
                        // later in the callbacks above.
                        break;
                    } else if (password != null) {
                        Log.d(GOOGLE_LOGIN, "Got password.");
                        break;
                    }
                } catch (ApiException e) {
                    // Every failure, including the user closing the dialog, shows a toast with the
                    // exception message; the status code below only chooses the log line.
                    KToast.errorToast(RegisterActivity.this, e.getMessage().toString(), Gravity.BOTTOM, 4000, 65);
                    switch (e.getStatusCode()) {
                        case CommonStatusCodes.CANCELED:
                            Log.d(GOOGLE_LOGIN, "One-tap dialog was closed.");
                            break;
                        case CommonStatusCodes.NETWORK_ERROR:
                            Log.d(GOOGLE_LOGIN, "One-tap encountered a network error.");
                            break;
                        default:
                            Log.d(GOOGLE_LOGIN, "Couldn't get credential from result."
                                    + e.getLocalizedMessage());
                            break;
                    }
                }
                break;
        }
    }
}
