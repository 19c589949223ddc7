/*
 * Confirms the SMS code sent to a phone number, with a 200-second countdown before another code
 * can be requested. The phone number and a "type" come from the launching intent, and a phone that
 * fails Validation.checkMobileNumber ends the screen at once. Confirm sends phone and code through
 * Api.verifyCode; on success a "forget" type goes to ForgetPasswordActivity with phone and code
 * and finishes, while any other type opens RegisterActivity with the phone. When the countdown
 * runs out, its text becomes a button that calls sendSmsCode, which restarts the countdown on
 * success. DialogLoading covers each request and is dismissed on every outcome, and countDownTimer
 * is the single timer that startCountDown replaces and onDestroy cancels.
 */
package com.ralledor.maxis7567.filmjazab2.auth;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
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

public class VerifyCodeActivity extends AppCompatActivity {
    private TextView countDown;
    private ProgressBar countDownProgressBar;
    private CountDownTimer countDownTimer;
    private DialogLoading loading;
    /**
     * Replaced in onCreate by the "type" extra; only the value "forget" changes where an accepted
     * code leads.
     */
    private String type = "login";
    private String phone = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_code);
        countDown = findViewById(R.id.verify_countdown_text);
        countDownProgressBar = findViewById(R.id.verify_countdown_progressbar);
        loading = new DialogLoading(this);
        type = getIntent().getStringExtra("type");
         phone = getIntent().getStringExtra("phone");
        // On an invalid number the screen shows an error and finishes, and the return keeps the
        // confirm listener and the countdown from being set up.
        if (!Validation.checkMobileNumber(phone)) {
            KToast.errorToast(VerifyCodeActivity.this, "شماره اشتباه است", Gravity.BOTTOM, 1000, 12323);
            finish();
            return;
        }
        findViewById(R.id.verify_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String code = ((TextView) findViewById(R.id.verify_code)).getText().toString();
                // Codes shorter than 4 characters are rejected locally: "123" only warns, while
                // "1234" is sent to the server.
                if (code.length() < 4) {
                    KToast.warningToast(VerifyCodeActivity.this, "کد اشتباه است", Gravity.BOTTOM, 1000, 12323);
                } else {
                    verifyCode(code);
                }
            }
        });
        startCountDown();
    }

    private void verifyCode(String code) {
        loading.show();
        Api.verifyCode(this, new Response<JsonObject>() {
            @Override
            public void respond(JsonObject respond) {
                loading.dismiss();
                // The "forget" path finishes this screen; the other path leaves it on the back
                // stack under RegisterActivity.
                if (type.equals("forget")) {
                    startActivity(new Intent(VerifyCodeActivity.this, ForgetPasswordActivity.class).putExtra("phone", phone).putExtra("code", code));
                    finish();
                } else {
                    startActivity(new Intent(VerifyCodeActivity.this, RegisterActivity.class).putExtra("phone", phone));
                }
            }
        }, new ResponseError<JsonObject>() {
            // Both error callbacks only dismiss the dialog and show no message, so a rejected code
            // looks like nothing happened.
            @Override
            public void error(RespondError<JsonObject> respond) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loading.dismiss();
                    }
                });
            }
        }, new LocalError() {
            @Override
            public void error(String respond) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loading.dismiss();
                    }
                });
            }
        }, phone, code);
    }

    /**
     * Called from the countdown's resend click. It asks Api.sendVerifyCodeForLogin for a new code
     * for the same phone with "verify" as the last argument, and on success shows a notice and
     * restarts the countdown.
     */
    void sendSmsCode() {
        loading.show();
        Api.sendVerifyCodeForLogin(this, new Response<JsonObject>() {
            @Override
            public void respond(JsonObject respond) {
                loading.dismiss();
                KToast.warningToast(VerifyCodeActivity.this, "کد یکبار مصرف برای شما ارسال شد", Gravity.BOTTOM, 1000, 12323);
                startCountDown();
            }
        }, new ResponseError<JsonObject>() {
            @Override
            public void error(RespondError<JsonObject> respond) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loading.dismiss();
                    }
                });
            }
        }, new LocalError() {
            @Override
            public void error(String respond) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loading.dismiss();
                    }
                });
            }
        }, phone, "verify");
    }

    /**
     * Cancelling any running timer first keeps two timers from writing to the same views after a
     * resend. Removing the click listener stops a new resend until this countdown finishes.
     */
    private void startCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDown.setTextColor(getColor(R.color.text_black));
        countDown.setText("200s");
        countDownProgressBar.setProgress(200);
        countDown.setOnClickListener(null);
        // 200000 ms with 1000 ms ticks gives 200 seconds; each tick converts the remaining
        // milliseconds to whole seconds, so 153400 ms shows "153s" and sets progress to 153,
        // matching the starting value of 200.
        countDownTimer = new CountDownTimer(200000, 1000) {
            public void onTick(long millisUntilFinished) {
                countDown.setText(millisUntilFinished / 1000 + "s");
                countDownProgressBar.setProgress((int) (millisUntilFinished / 1000));
            }

            // At zero the text turns green, offers a resend, and becomes clickable to call
            // sendSmsCode.
            public void onFinish() {
                countDownProgressBar.setProgress(0);
                countDown.setTextColor(Color.parseColor("#14B42F"));
                countDown.setText("ارسال دوباره کد");
                countDown.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        sendSmsCode();
                    }
                });
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks and onFinish from touching the views of a destroyed
        // activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

}
