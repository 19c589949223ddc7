/*
 * Shows a list of Apps that the caller passes in. It parses the JSON string in the intent extra
 * "data" and binds it to a right-to-left linear RecyclerView, and a back button closes the screen.
 * No network request is made here.
 */
package com.ralledor.maxis7567.filmjazab2.more;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.reflect.TypeToken;
import com.ralledor.maxis7567.filmjazab2.AppsAdapter;
import com.ralledor.maxis7567.filmjazab2.R;
import com.ralledor.maxis7567.filmjazab2.model.Apps;
import com.ralledor.maxis7567.filmjazab2.services.Api;
import com.ralledor.maxis7567.filmjazab2.tools.RtlLinearLayoutManager;

import java.util.List;

public class ListAppsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_app);


        findViewById(R.id.more_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The anonymous TypeToken subclass keeps the generic type List<Apps> at runtime, so Gson
        // builds a typed list instead of raw maps.
        List<Apps> list = Api.gson.fromJson(getIntent().getStringExtra("data"),
                new TypeToken<List<Apps>>() {
                }.getType());

        RecyclerView rec = findViewById(R.id.more_rec);
        rec.setLayoutManager(new RtlLinearLayoutManager(this));
        rec.setAdapter(new AppsAdapter(this, list,true));

    }

}
