/*
 * Hosts one screen for login and registration plus Google One Tap sign-in. Two tab buttons
 * reconfigure the same form: login mode hides the email and repeat-password fields, register mode
 * shows them, and the shared next button's label decides which request it sends. Login,
 * registration and Google sign-in all end the same way on success: the returned token is stored
 * through DataBaseTokenID and MainActivity is started while this screen finishes. One Tap is
 * configured in google() and its result comes back through onActivityResult under REQ_ONE_TAP,
 * where the Google ID token is passed to Api.loginWithGoogle.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.identity.BeginSignInRequest;
import com.google.android.gms.auth.api.identity.BeginSignInResult;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.auth.api.identity.SignInClient;
import com.google.android.gms.auth.api.identity.SignInCredential;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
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

public class LoginActivity extends AppCompatActivity {

    //google login vars
    private static final int REQ_ONE_TAP = 5533;
    /**
     * Created in google() and reused in onActivityResult to decode the returned credential, so
     * google() must run in onCreate before any One Tap result can arrive.
     */
    private SignInClient oneTapClient;
    private BeginSignInRequest signInRequest;
    /**
     * Log tag for every One Tap message in this screen.
     */
    private static final String GOOGLE_LOGIN="Google_login";

    //other vars
    private ProgressBar loading;
    /**
     * Tab buttons and labels whose text and styling initLoginOption switches; nextBtn's text also
     * serves as the current mode.
     */
    private TextView registerBtn,emailLoginBtn,resetPasswordBtn,googleTx,nextBtn;
    private View googleSignInButton;
    /**
     * Form fields; email and password2 only matter in register mode.
     */
    private EditText username,email, password,password2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        loading=findViewById(R.id.login_loading);
        registerBtn=findViewById(R.id.login_register_btn);
        emailLoginBtn=findViewById(R.id.login_login_btn);
        googleSignInButton=findViewById(R.id.login_google_btn);
        resetPasswordBtn=findViewById(R.id.login_reset_password);
        googleTx=findViewById(R.id.login_google_text);
        email=findViewById(R.id.login_email);
        nextBtn=findViewById(R.id.login_next);

        // Tab listeners are installed before username and password2 are looked up below; this
        // works because the handlers read those fields only when clicked.
        initLoginOption();
        google();
        // These lookups must stay ahead of the performClick below, since the register handler
        // calls setHint on username and setVisibility on password2 and would fail on unassigned
        // fields.
        username=findViewById(R.id.login_username);
        password=findViewById(R.id.login_password);
        password2=findViewById(R.id.login_password2);
        // DialogLoginWarning's register button opens this screen in register mode.
        if(getIntent().getBooleanExtra("register",false))
            registerBtn.performClick();
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //login with username or email
                if(nextBtn.getText().equals("ورود")){
                    // Both login checks count the raw characters and need at least 3; e.g. "ab" is
                    // rejected and "abc" passes.
                    if(username.getText().length()<3){
                        KToast.warningToast(LoginActivity.this, "نام کاربری نادرست است", Gravity.BOTTOM, 1000,12323);
                    }else{
                        if(password.getText().length()<3){
                            KToast.warningToast(LoginActivity.this, "رمزعبور باید بشتر از ۶ کاراکتر باشد", Gravity.BOTTOM, 1000,12323);
                        }else{
                            // Whatever is typed in the username field is sent under the username
                            // key; the email field is not used in this mode.
                            JsonObject jsonObject=new JsonObject();
                            jsonObject.addProperty("username",username.getText().toString());
                            jsonObject.addProperty("password",password.getText().toString());
                            // The progress bar stays visible on success, since the activity is
                            // left right after; only the error callbacks hide it.
                            loading.setVisibility(View.VISIBLE);
                            Api.login(LoginActivity.this, new Response<JsonObject>(){
                                @Override
                                public void respond(JsonObject respond) {
                                    // A success body is expected to carry a token string, which is
                                    // stored before navigating. CLEAR_TOP with NEW_TASK and the
                                    // following finish() keep this screen off the back stack.
                                    DataBaseTokenID.WriteTokenID(LoginActivity.this,respond.get("token").getAsString());
                                    Intent intent=new Intent(LoginActivity.this,MainActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                    finish();
                                }
                            }, new ResponseError<JsonObject>() {
                                @Override
                                public void error(RespondError<JsonObject> respond) {
                                    // Posted to the UI thread so that hiding the progress bar and
                                    // showing the toast happen on the main thread, whatever thread
                                    // the Api uses for error callbacks.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            loading.setVisibility(View.GONE);
                                            // Any exception while building or showing the message
                                            // is ignored; the progress bar is already hidden, so
                                            // the form can be retried.
                                            try{
                                                KToast.errorToast(LoginActivity.this, respond.getRespond().toString(), Gravity.BOTTOM, 1000,23455);
                                            }catch (Exception ignored){

                                            }
                                        }
                                    });

                                }
                            }, new LocalError() {
                                @Override
                                public void error(String error) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            loading.setVisibility(View.GONE);
                                            KToast.errorToast(LoginActivity.this, "ارتباط با سرور برقرار نشد. دوباره تلاش کنید.", Gravity.BOTTOM, 1000,23455);
                                        }
                                    });
                                }
                            },jsonObject);


                        }
                    }

                }else{//register new user
                    // validate() shows its own warning and returns false at the first failed
                    // check, so nothing is sent in that case.
                    if(validate()){
                        JsonObject jsonObject=new JsonObject();
                        jsonObject.addProperty("username",username.getText().toString());
                        jsonObject.addProperty("email",email.getText().toString());
                        jsonObject.addProperty("password",password.getText().toString());
                        // Both password keys are filled from the first password field; validate()
                        // has already ensured that password2 holds the same text.
                        jsonObject.addProperty("re-password",password.getText().toString());
                        loading.setVisibility(View.VISIBLE);
                        Api.register(LoginActivity.this, new Response<JsonObject>(){
                            @Override
                            public void respond(JsonObject respond) {
                                // Same ending as the login branch: store the token, open
                                // MainActivity, finish this screen.
                                DataBaseTokenID.WriteTokenID(LoginActivity.this,respond.get("token").getAsString());
                                Intent intent=new Intent(LoginActivity.this,MainActivity.class);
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
                                        try{
                                            KToast.errorToast(LoginActivity.this, respond.getRespond().toString(), Gravity.BOTTOM, 1000,23455);
                                        }catch (Exception ignored){

                                        }
                                    }
                                });

                            }
                        }, new LocalError() {
                            @Override
                            public void error(String error) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loading.setVisibility(View.GONE);
                                        KToast.errorToast(LoginActivity.this, "ارتباط با سرور برقرار نشد. دوباره تلاش کنید.", Gravity.BOTTOM, 1000,23455);
                                    }
                                });
                            }
                        },jsonObject);
                    }
                }

            }
        });

        resetPasswordBtn.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // The reset flow runs in its own activity; this screen stays underneath it.
                startActivity(new Intent(LoginActivity.this, ForgetPasswordActivity.class));
            }
        });
    }

    /**
     * Installs the two tab handlers. Each rewrites the hint, field visibility, button colours,
     * reset-link visibility and the nextBtn and Google labels, so the form's mode lives entirely
     * in these view states.
     */
    private void initLoginOption(){
        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                username.setHint("نام کاربری به انگلیسی");
                // Register mode needs the email and repeat-password fields that validate() checks.
                email.setVisibility(View.VISIBLE);
                password2.setVisibility(View.VISIBLE);
                registerBtn.setBackgroundResource(R.drawable.shape_btn_bg_primary);
                registerBtn.setTextColor(getColor(R.color.text_black));
                emailLoginBtn.setBackgroundResource(R.drawable.shape_btn_bg_grey);
                emailLoginBtn.setTextColor(getColor(R.color.text_white));
                // Password reset is offered only in login mode.
                resetPasswordBtn.setVisibility(View.GONE);
                nextBtn.setText("تکمیل ثبت نام");
                googleTx.setText("ثبت نام با گوگل");
            }
        });
        emailLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                username.setHint("نام کاربری یا ایمیلتون رو وارد کنید");
                email.setVisibility(View.GONE);
                password2.setVisibility(View.GONE);
                registerBtn.setBackgroundResource(R.drawable.shape_btn_bg_grey);
                registerBtn.setTextColor(getColor(R.color.text_white));
                emailLoginBtn.setBackgroundResource(R.drawable.shape_btn_bg_primary);
                emailLoginBtn.setTextColor(getColor(R.color.text_black));
                resetPasswordBtn.setVisibility(View.VISIBLE);
                // The next button compares its text to this exact string to choose the login
                // branch, so the two literals must stay identical.
                nextBtn.setText("ورود");
                googleTx.setText("ورود با گوگل");
            }
        });
    }

    /**
     * Builds a One Tap request for Google ID tokens only, with password credentials turned off. It
     * offers every account on the device rather than only accounts that signed in before, and lets
     * One Tap pick automatically when a single choice exists. The button handler below launches
     * it.
     */
    private void google(){
        oneTapClient= Identity.getSignInClient(this);
        signInRequest=BeginSignInRequest.builder()
                .setPasswordRequestOptions(BeginSignInRequest.PasswordRequestOptions.builder()
                        .setSupported(false)
                        .build())
                .setGoogleIdTokenRequestOptions(BeginSignInRequest.GoogleIdTokenRequestOptions.builder()
                        .setSupported(true)
                        .setServerClientId("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
                        .setFilterByAuthorizedAccounts(false)
                        .build()
                )
                .setAutoSelectEnabled(true)
                .build();

        googleSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //for choose google account again
                GoogleSignInAccount account=GoogleSignIn.getLastSignedInAccount(LoginActivity.this);
                // Signing out of One Tap first clears the remembered choice so the account chooser
                // is offered again; this is done only when GoogleSignIn reports a previously
                // signed-in account.
                if(account!=null){
                    oneTapClient.signOut();
                }

                // The progress bar covers the wait for beginSignIn and is hidden in both
                // listeners.
                loading.setVisibility(View.VISIBLE);
                oneTapClient.beginSignIn(signInRequest)
                        .addOnSuccessListener(LoginActivity.this, new OnSuccessListener<BeginSignInResult>() {
                            @Override
                            public void onSuccess(BeginSignInResult result) {
                                loading.setVisibility(View.GONE);
                                try {
                                    // Launches the One Tap UI; its result returns to
                                    // onActivityResult under REQ_ONE_TAP. A SendIntentException is
                                    // only logged, which leaves the user on this screen with no
                                    // message.
                                    startIntentSenderForResult(
                                            result.getPendingIntent().getIntentSender(), REQ_ONE_TAP,
                                            null, 0, 0, 0);
                                } catch (IntentSender.SendIntentException e) {
                                    Log.e(GOOGLE_LOGIN, "Couldn't start One Tap UI: " + e.getLocalizedMessage());
                                }
                            }
                        })
                        .addOnFailureListener(LoginActivity.this, new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                loading.setVisibility(View.GONE);


                                // No Google account on the device: open the add-account settings.
                                if(e.getMessage().equals("16: Cannot find a matching credential.")){
                                    // NEW_TASK plus the Google account type opens the system
                                    // add-account screen filtered to Google accounts.
                                    Intent intent=new Intent(Settings.ACTION_ADD_ACCOUNT).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.putExtra(Settings.EXTRA_ACCOUNT_TYPES,new String[]{"com.google"});
                                    startActivity(intent);
                                }else{
                                    // Any other failure shows the exception's localized message as
                                    // a toast.
                                    KToast.errorToast(LoginActivity.this, e.getLocalizedMessage(), Gravity.BOTTOM, 1000,6541);
                                }
                                Log.d(GOOGLE_LOGIN, e.getMessage());
                            }
                        });
            }
        });
    }

    /**
     * Checks username length (at least 3), email format, password length (at least 6), then
     * equality with password2, stopping at the first failure with a warning. E.g. "al" fails at
     * once, while "alex", a valid email and "secret1" typed twice returns true. An invalid email
     * falls through to the final return false after its toast.
     */
    private boolean validate(){
        if(username.getText().length()<3){
            KToast.warningToast(this, "نام کاربری باید بشتر از ۳ کاراکتر باشد", Gravity.BOTTOM, 1000,12323);
            return false;
        }
        if(Validation.checkEmail(email.getText().toString())){
            if(password.getText().length()<6){
                KToast.warningToast(this, "رمزعبور باید بشتر از ۶ کاراکتر باشد", Gravity.BOTTOM, 1000,12323);
                return false;
            }else{
                if(!password.getText().toString().equals(password2.getText().toString())){
                    KToast.warningToast(this, "تکرار رمزعبور نادرست است", Gravity.BOTTOM, 1000,12323);
                    return false;
                }else{
                    return true;
                }
            }

        }else{
            KToast.warningToast(this, "ایمیل نادرست است", Gravity.BOTTOM, 1000,12323);
        }
        return false;
    }



    /**
     * Only REQ_ONE_TAP is handled here; super receives every result first.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQ_ONE_TAP:
                try {

                    // Throws ApiException when the dialog was dismissed or no credential is
                    // present; the catch below reports it.
                    SignInCredential credential = oneTapClient.getSignInCredentialFromIntent(data);
                    String idToken = credential.getGoogleIdToken();
                    String password = credential.getPassword();
                    // Only an ID token leads to a server call. A password credential is just
                    // logged, and password requests are turned off in google().
                    if (idToken !=  null) {
                        // The Google ID token goes to Api.loginWithGoogle; a success stores the
                        // returned token and leaves this screen, as the form login does.
                        Api.loginWithGoogle(this, new Response<JsonObject>(){
                            @Override
                            public void respond(JsonObject respond) {
                                DataBaseTokenID.WriteTokenID(LoginActivity.this,respond.get("token").getAsString());
                                Intent intent=new Intent(LoginActivity.this,MainActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                finish();
                            }
                        }, new ResponseError<JsonObject>() {
                            @Override
                            public void error(RespondError<JsonObject> respond) {
                                // Unlike the form handlers, these error paths hide no progress
                                // bar, because it was already hidden when One Tap launched.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        KToast.errorToast(LoginActivity.this, respond.getRespond().toString(), Gravity.BOTTOM, 4000,65);
                                    }
                                });

                            }
                        }, new LocalError() {
                            @Override
                            public void error(String error) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        KToast.errorToast(LoginActivity.this, "ارتباط با سرور برقرار نشد. دوباره تلاش کنید.", Gravity.BOTTOM, 4000,65);
                                    }
                                });
                            }
                        },idToken);
                    } else if (password != null) {
                        Log.d(GOOGLE_LOGIN, "Got password.");
                    }
                } catch (ApiException e) {
                    // Every ApiException, including a plain cancel, shows a toast before the
                    // status code selects a log line.
                    KToast.errorToast(this,e.getMessage().toString(), Gravity.BOTTOM, 4000,65);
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
