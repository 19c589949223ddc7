/*
 * Fetches a JSON array once with Api.getMazmoon when the screen is created and shows it in a plain
 * LinearLayoutManager list, and a back button closes the screen. There is no refresh and no retry:
 * any failure dismisses the loading dialog and finishes the activity.
 */
package com.ralledor.maxis7567.filmjazab2.more;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralledor.maxis7567.filmjazab2.MazmoonAdapter;
import com.ralledor.maxis7567.filmjazab2.R;
import com.ralledor.maxis7567.filmjazab2.dialogs.DialogLoading;
import com.ralledor.maxis7567.filmjazab2.services.Api;
import com.ralledor.maxis7567.filmjazab2.services.volley.LocalError;
import com.ralledor.maxis7567.filmjazab2.services.volley.RespondError;
import com.ralledor.maxis7567.filmjazab2.services.volley.Response;
import com.ralledor.maxis7567.filmjazab2.services.volley.ResponseError;

public class ListMazmoonActivity extends AppCompatActivity {

    private DialogLoading loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_mazmoon);

        findViewById(R.id.more_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        loading = new DialogLoading(this);
        // Shown before the request so it covers the whole load; both error paths dismiss it and
        // finish the activity.
        loading.show();

        // The raw JsonArray goes to MazmoonAdapter unparsed, unlike the other list screens here,
        // which convert the response to model lists first.
        Api.getMazmoon(this, new Response<JsonArray>() {
            @Override
            public void respond(JsonArray response) {
                RecyclerView rec = findViewById(R.id.more_rec);
                rec.setLayoutManager(new LinearLayoutManager(ListMazmoonActivity.this));
                rec.setAdapter(new MazmoonAdapter(ListMazmoonActivity.this, response,false));
                // Dismissed only after the adapter is attached, so the dialog stays up until the
                // list is in place.
                loading.dismiss();
            }
        }, new ResponseError<JsonObject>() {
            // Both failure callbacks close the screen instead of offering a retry.
            @Override
            public void error(RespondError<JsonObject> response) {
                loading.dismiss();
                finish();
            }
        }, new LocalError() {
            @Override
            public void error(String message) {
                loading.dismiss();
                finish();
            }
        });

    }
}
