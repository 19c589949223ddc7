/*
 * Checkout screen for the single package passed in the "data" extra. It shows the list price, the
 * selling price, the discount already built into them and the total to pay. An optional discount
 * code is checked with Api.checkDiscountCode; on success the server's figures replace the total
 * and discount, and the code is remembered. Pay sends the plan id, plus the remembered code if
 * there is one, to Api.buyPackage and opens the URL it returns. Both actions share one loading
 * dialog; a server error shows its message in a toast, and a local failure shows an error dialog.
 */
package com.ralledor.maxis7567.filmjazab2.packages;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;
import com.ralledor.maxis7567.filmjazab2.R;
import com.ralledor.maxis7567.filmjazab2.dialogs.DialogError;
import com.ralledor.maxis7567.filmjazab2.dialogs.DialogLoading;
import com.ralledor.maxis7567.filmjazab2.model.Packages;
import com.ralledor.maxis7567.filmjazab2.services.Api;
import com.ralledor.maxis7567.filmjazab2.services.volley.LocalError;
import com.ralledor.maxis7567.filmjazab2.services.volley.RespondError;
import com.ralledor.maxis7567.filmjazab2.services.volley.Response;
import com.ralledor.maxis7567.filmjazab2.services.volley.ResponseError;
import com.ralledor.maxis7567.filmjazab2.tools.PriceConvertor;
import com.melsavo.ktoastlib.KToast;

public class PurchaseActivity extends AppCompatActivity {

    private EditText input;
    private TextView discount;
    private TextView total;

    /**
     * Holds a code only after the server accepted it, and empty means none. Text that was typed
     * but never checked is not sent with the payment.
     */
    private String code = "";

    private DialogLoading loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);

        loading = new DialogLoading(this);

        findViewById(R.id.purchase_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Precondition: the activity must be started with a Packages object under "data", as the
        // package Adapter does. Without it item is null and the next use throws.
        Packages item = (Packages) getIntent().getSerializableExtra("data");

        ((TextView) findViewById(R.id.purchase_package_title)).setText(item.getTitle());

        ((TextView) findViewById(R.id.purchase_package_price)).setText(PriceConvertor.Convert(item.getPrice()));
        ((TextView) findViewById(R.id.purchase_package_price))
                .setPaintFlags(((TextView) findViewById(R.id.purchase_package_price))
                .getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        ((TextView) findViewById(R.id.purchase_package_sellprice)).setText(PriceConvertor.Convert(item.getSellPrice()));

        // Equal prices mean no discount is built in, so the struck-through list price is hidden.
        if (item.getPrice() == item.getSellPrice()) {
            findViewById(R.id.purchase_package_price).setVisibility(View.GONE);
        }

        input = findViewById(R.id.purchase_discount_input);
        input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The hint is cleared while the field has focus and the fixed prompt comes back
                // when focus leaves.
                if (hasFocus) {
                    input.setHint("");
                }
                else {
                    input.setHint("اگر کد تخفیفی دارید اینجا وارد کنید");
                }
            }
        });

        discount = findViewById(R.id.purchase_discount);
        total = findViewById(R.id.purchase_total);

        // The starting discount is the gap built into the package; for example, price 100000 and
        // sellPrice 80000 show 20000, with the selling price as the total.
        discount.setText(PriceConvertor.Convert(item.getPrice() - item.getSellPrice()));
        total.setText(PriceConvertor.Convert(item.getSellPrice()));

        findViewById(R.id.purchase_discount_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This local name shadows the field, which is read through PurchaseActivity.this.
                // It is this local copy that is stored in code on success.
                String input = PurchaseActivity.this.input.getText().toString();
                // With an empty field, nothing is sent and nothing is shown.
                if (input.length() > 0) {
                    loading.show();
                    Api.checkDiscountCode(PurchaseActivity.this, new Response<JsonObject>() {
                        @Override
                        public void respond(JsonObject respond) {
                            // On success the discount entry view is hidden and the success view is
                            // shown.
                            findViewById(R.id.purchase_discount_success).setVisibility(View.VISIBLE);
                            findViewById(R.id.purchase_discount_view).setVisibility(View.GONE);

                            loading.dismiss();

                            // The total comes from the server's price_pay. The discount shown adds
                            // the server's discount to the built-in one; for example, 20000 built
                            // in plus a discount of 10000 shows 30000.
                            total.setText(PriceConvertor.Convert(respond.get("price_pay").getAsInt()));
                            discount.setText(PriceConvertor.Convert((item.getPrice() - item.getSellPrice()) + respond.get("discount").getAsInt()));

                            code = input;
                        }
                    }, new ResponseError<JsonObject>() {
                        @Override
                        public void error(RespondError<JsonObject> respond) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loading.dismiss();
                                    // The server's error body is expected to carry a message
                                    // string, which is shown in a toast at the bottom.
                                    KToast.errorToast(PurchaseActivity.this, respond.getRespond().get("message").getAsString(), Gravity.BOTTOM, 1000, 2343);
                                }
                            });
                        }
                    }, new LocalError() {
                        @Override
                        public void error(String message) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loading.dismiss();
                                    // Retry does nothing here; checking again takes another tap.
                                    new DialogError(PurchaseActivity.this, false, new DialogError.IDialogError() {
                                        @Override
                                        public void retry() {
                                        }
                                    }).show();
                                }
                            });
                        }
                    }, item.getId(), input);
                }
            }
        });

        findViewById(R.id.purchase_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loading.show();

                // The request body always carries plan_id, and code is added only after a discount
                // code was accepted.
                JsonObject sendData = new JsonObject();
                sendData.addProperty("plan_id", item.getId());
                if (code.length() > 0) {
                    sendData.addProperty("code", code);
                }

                Api.buyPackage(PurchaseActivity.this, new Response<JsonObject>() {
                    @Override
                    public void respond(JsonObject respond) {
                        // The server replies with a url that is opened through ACTION_VIEW in
                        // whichever app handles it.
                        Intent intent= new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(respond.get("url").getAsString()));
                        startActivity(intent);

                        // The dialog is dismissed after the intent is fired, so it is gone when
                        // the user comes back to this screen.
                        loading.dismiss();
                    }
                }, new ResponseError<JsonObject>() {
                    @Override
                    public void error(RespondError<JsonObject> respond) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loading.dismiss();
                                KToast.errorToast(PurchaseActivity.this, respond.getRespond().get("message").getAsString(), Gravity.BOTTOM, 1000, 2343);
                            }
                        });

                    }
                }, new LocalError() {
                    @Override
                    public void error(String message) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loading.dismiss();
                                // As with the code check, retry is empty, so paying again takes
                                // another tap on the pay button.
                                new DialogError(PurchaseActivity.this, false, new DialogError.IDialogError() {
                                    @Override
                                    public void retry() {
                                    }
                                }).show();
                            }
                        });
                    }
                }, sendData);
            }
        });
    }
}
