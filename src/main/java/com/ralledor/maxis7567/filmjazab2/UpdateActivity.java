/*
 * Parses the JSON string from the "data" extra with Api.gson, fills the title, description and
 * image views, and lists the entries of its links array in a RecyclerView with an RTL linear
 * layout. A click on a row sends an ACTION_VIEW intent for that entry's link, leaving the choice
 * of app to the system. A missing key makes JsonObject.get return null and the following
 * getAsString throw, so the extra must carry title, description, image and links, and each link
 * needs both title and link.
 */
package com.ralledor.maxis7567.filmjazab2;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralledor.maxis7567.filmjazab2.services.Api;
import com.ralledor.maxis7567.filmjazab2.tools.Picasso;
import com.ralledor.maxis7567.filmjazab2.tools.RtlLinearLayoutManager;

/**
 * Shows the app-update response that MainActivity passes in the "data" extra: title,
 * description, image and one button per entry of "links" ({title, link}), each opening its
 * download link.
 */
public class UpdateActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);

        JsonObject data = Api.gson.fromJson(getIntent().getStringExtra("data"), JsonObject.class);

        findViewById(R.id.update_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((TextView) findViewById(R.id.update_title)).setText(data.get("title").getAsString());
        ((TextView) findViewById(R.id.update_desc)).setText(data.get("description").getAsString());
        Picasso.load(this, data.get("image").getAsString(), findViewById(R.id.update_image), 720);

        RecyclerView rec = findViewById(R.id.update_rec);
        rec.setLayoutManager(new RtlLinearLayoutManager(this));
        // The adapter holds the JsonArray itself and reads each row from it at bind time.
        rec.setAdapter(new Adapter(data.get("links").getAsJsonArray()));
    }

    class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {
        private JsonArray list;

        Adapter(JsonArray list) {
            this.list = list;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(UpdateActivity.this).inflate(R.layout.item_update_button, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Each element of links must be a JSON object, or getAsJsonObject throws.
            holder.bindItem(list.get(position).getAsJsonObject());
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            // The row layout is the button itself.
            public ViewHolder(@NonNull View itemView) {
                super(itemView);
            }

            void bindItem(JsonObject item) {
                ((TextView) itemView).setText(item.get("title").getAsString());
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(item.get("link").getAsString()));
                        // startActivity throws ActivityNotFoundException when no installed app can
                        // handle the link.
                        startActivity(intent);
                    }
                });
            }
        }
    }
}
