/*
 * Runs a two-step password reset: the user enters an email, and once Api.sendForgetPasswordEmail
 * succeeds the email panel is hidden and the code panel is shown. The confirm button then sends
 * the same email field, the typed code and a locally checked new password to Api.forgetPassword.
 * One DialogLoading is shown before each request and dismissed in every callback. Server errors
 * toast the response body, connection failures toast a fixed message, and a successful reset
 * closes the activity.
 */
package com.ralledor.maxis7567.filmjazab2.auth;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;
import com.ralledor.maxis7567.filmjazab2.R;
import com.ralledor.maxis7567.filmjazab2.dialogs.DialogLoading;
import com.ralledor.maxis7567.filmjazab2.services.Api;
import com.ralledor.maxis7567.filmjazab2.services.volley.LocalError;
import com.ralledor.maxis7567.filmjazab2.services.volley.RespondError;
import com.ralledor.maxis7567.filmjazab2.services.volley.Response;
import com.ralledor.maxis7567.filmjazab2.services.volley.ResponseError;
import com.ralledor.maxis7567.filmjazab2.tools.Validation;
import com.melsavo.ktoastlib.KToast;

public class ForgetPasswordActivity extends AppCompatActivity {
    /**
     * One loading dialog shared by both requests; it is created in onCreate, so the click handlers
     * can rely on it only after that.
     */
    private DialogLoading loading;
    /**
     * Verification code field, read only when the reset is confirmed.
     */
    private EditText code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        loading=new DialogLoading(this);
        code=findViewById(R.id.forget_code);

        findViewById(R.id.forget_password_send_email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time; the confirm handler reads this same field again later, so it
                // is the only place the address lives.
                String email=((EditText)findViewById(R.id.forget_email)).getText().toString();
                // Only a valid address reaches the network; otherwise a toast is shown and no
                // loading dialog appears.
                if(Validation.checkEmail(email)){
                    loading.show();
                    Api.sendForgetPasswordEmail(ForgetPasswordActivity.this,new Response<JsonObject>() {
                        @Override
                        public void respond(JsonObject respond) {
                            loading.dismiss();
                            // Swapping the panels makes the code and new-password inputs reachable
                            // only after the server has accepted the email.
                            findViewById(R.id.forget_password_email_view).setVisibility(View.GONE);
                            findViewById(R.id.forget_password_code_view).setVisibility(View.VISIBLE);
                        }
                    }, new ResponseError<JsonObject>() {
                        @Override
                        public void error(RespondError<JsonObject> respond) {
                            // Posted to the UI thread so that dismissing the dialog and showing
                            // the toast happen on the main thread, whatever thread the Api uses
                            // for error callbacks.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loading.dismiss();
                                    // Any exception while building or showing the message is
                                    // ignored; the dialog has already been dismissed above, so the
                                    // screen stays usable.
                                    try{
                                        KToast.errorToast(ForgetPasswordActivity.this, respond.getRespond().toString(), Gravity.BOTTOM, 1000,23455);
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
                                    loading.dismiss();
                                    KToast.errorToast(ForgetPasswordActivity.this, "ارتباط با سرور برقرار نشد. دوباره تلاش کنید.", Gravity.BOTTOM, 1000,23455);
                                }
                            });
                        }
                    },email);
                }else{
                    KToast.errorToast(ForgetPasswordActivity.this, "ایمیل نادریت است", Gravity.BOTTOM, 1000,12345);
                }

            }
        });

        findViewById(R.id.forget_password_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validatePassword shows its own toast and returns null on any failure, so a null
                // here needs no further message.
                String password=validatePassword();
                if(password!=null){
                    loading.show();
                    Api.forgetPassword(ForgetPasswordActivity.this,new Response<JsonObject>() {
                        @Override
                        public void respond(JsonObject respond) {
                            loading.dismiss();
                            KToast.successToast(ForgetPasswordActivity.this,"رمز عبور شما با موفقیت تغییر کرد",Gravity.BOTTOM,1000,12323);
                            finish();
                        }
                    }, new ResponseError<JsonObject>() {
                        @Override
                        public void error(RespondError<JsonObject> respond) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loading.dismiss();
                                    try{
                                        KToast.errorToast(ForgetPasswordActivity.this, respond.getRespond().toString(), Gravity.BOTTOM, 1000,23455);
                                    }catch (Exception ignored){

                                    }
                                }
                            });

                        }
                    }, new LocalError() {
                        @Override
                        public void error(String error) {
                            runOnUiThread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            loading.dismiss();
                                            KToast.errorToast(ForgetPasswordActivity.this, "ارتباط با سرور برقرار نشد. دوباره تلاش کنید.", Gravity.BOTTOM, 1000,23455);
                                        }
                                    }
                            );

                        }
                    },
                            ((EditText)findViewById(R.id.forget_email)).getText().toString(),
                            code.getText().toString(),
                            password);



                }
            }
        });
    }

    /**
     * Returns the new password only if it has at least 8 characters and equals the repeat field,
     * otherwise toasts and returns null; e.g. "abc12345" with repeat "abc12345" passes, while
     * "abc1234" (7 characters) fails the length check before the two fields are compared.
     */
    private String validatePassword(){
        String password=((TextView)findViewById(R.id.forget_password)).getText().toString();
        if(password.length()<8){
            KToast.errorToast(this, "رمز عبور حداقل باید ۸ کاراکتر داشته باشد", Gravity.BOTTOM, 1000,12323);
            return null;
        }
        if(!password.equals(((TextView)findViewById(R.id.forget_password2)).getText().toString())){
            KToast.errorToast(this, "تکرار رمز عبور اشتباه اشت", Gravity.BOTTOM, 1000,12323);
            return null;
        }
        return password;
    }
}
