/*
 * Logs a user in with a password, using the phone number passed in the launching intent as the
 * username. The button handler checks the password locally, posts a JSON body through Api.login,
 * and keeps a spinner visible until an outcome arrives. On success the returned token is stored
 * with DataBaseTokenID and MainActivity opens in a new task, ending this screen. Server errors and
 * connection failures hide the spinner and show a toast, posted to the main thread through
 * runOnUiThread.
 */
package com.ralledor.maxis7567.filmjazab2.auth;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;
import com.ralledor.maxis7567.filmjazab2.R;
import com.ralledor.maxis7567.filmjazab2.main.MainActivity;
import com.ralledor.maxis7567.filmjazab2.services.Api;
import com.ralledor.maxis7567.filmjazab2.services.volley.LocalError;
import com.ralledor.maxis7567.filmjazab2.services.volley.RespondError;
import com.ralledor.maxis7567.filmjazab2.services.volley.Response;
import com.ralledor.maxis7567.filmjazab2.services.volley.ResponseError;
import com.ralledor.maxis7567.filmjazab2.tools.DataBaseTokenID;
import com.melsavo.ktoastlib.KToast;

public class PhoneLoginActivity extends AppCompatActivity {
    /**
     * Read only when the button is pressed; its text becomes the password property of the request
     * body.
     */
    private EditText password;
    private View loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_login);
        password = findViewById(R.id.phone_login_password);
        loading = findViewById(R.id.phone_login_loading);
        findViewById(R.id.phone_login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // EditText.length() counts the characters currently typed, so a two-character
                // password stops here with a warning and no request is sent.
                if (password.length() < 3) {
                    KToast.warningToast(PhoneLoginActivity.this, "رمزعبور باید بشتر از ۶ کاراکتر باشد", Gravity.BOTTOM, 1000, 12323);
                    return;
                }
                JsonObject body = new JsonObject();
                // The username comes from the "phone" extra, not from a field on this screen; if
                // the extra is absent, getStringExtra returns null and Gson stores a JSON null for
                // it.
                body.addProperty("username", getIntent().getStringExtra("phone"));
                body.addProperty("password", password.getText().toString());
                // The spinner stays up for the whole request. Both error paths hide it, and the
                // success path finishes the activity.
                loading.setVisibility(View.VISIBLE);
                Api.login(PhoneLoginActivity.this, new Response<JsonObject>() {
                    @Override
                    public void respond(JsonObject respond) {
                        // The response must contain a "token" member, because get returns null
                        // otherwise and getAsString would then throw; the token is saved before
                        // MainActivity starts so it is already stored when that screen opens.
                        DataBaseTokenID.WriteTokenID(PhoneLoginActivity.this,respond.get("token").getAsString());
                        Intent intent = new Intent(PhoneLoginActivity.this, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        // finish() drops this screen so that pressing back in MainActivity does
                        // not return to the login form.
                        finish();
                    }
                }, new ResponseError<JsonObject>() {
                    @Override
                    public void error(RespondError<JsonObject> respond) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loading.setVisibility(View.GONE);
                                // Any exception from reading or printing the error body is
                                // swallowed, so in that case the user sees only the spinner
                                // disappear, with no toast.
                                try {
                                    KToast.errorToast(PhoneLoginActivity.this, respond.getRespond().toString(), Gravity.BOTTOM, 1000, 23455);
                                }catch (Exception e){}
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
                                // A fixed message is shown, and the string passed to this callback
                                // is not used.
                                KToast.errorToast(PhoneLoginActivity.this, "ارتباط با سرور برقرار نشد. دوباره تلاش کنید.", Gravity.BOTTOM, 1000, 23455);
                            }
                        });
                    }
                }, body);
            }
        });
    }
}
