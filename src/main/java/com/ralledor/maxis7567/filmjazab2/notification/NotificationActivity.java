/*
 * Shows the user's notifications in a vertical list fetched from the server. onCreate wires the
 * back button and calls getData, which shows a loading dialog while Api.getNotificationsList runs.
 * On success the JSON array goes to setUpView, which turns it into Notification objects with Gson
 * and installs the inner Adapter on the RecyclerView. Either failure callback dismisses the dialog
 * and shows an error dialog whose retry calls getData again. Each row shows a title, HTML content,
 * an optional image and a creation time.
 */
package com.ralledor.maxis7567.filmjazab2.notification;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.reflect.TypeToken;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralledor.maxis7567.filmjazab2.R;
import com.ralledor.maxis7567.filmjazab2.dialogs.DialogError;
import com.ralledor.maxis7567.filmjazab2.dialogs.DialogLoading;
import com.ralledor.maxis7567.filmjazab2.model.Notification;
import com.ralledor.maxis7567.filmjazab2.services.Api;
import com.ralledor.maxis7567.filmjazab2.services.volley.LocalError;
import com.ralledor.maxis7567.filmjazab2.services.volley.RespondError;
import com.ralledor.maxis7567.filmjazab2.services.volley.Response;
import com.ralledor.maxis7567.filmjazab2.services.volley.ResponseError;
import com.ralledor.maxis7567.filmjazab2.tools.Picasso;

import java.util.Date;
import java.util.List;

public class NotificationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        findViewById(R.id.notification_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Fetching starts as soon as the layout is set, so the RecyclerView that setUpView looks
        // up later already exists.
        getData();
    }

    /**
     * Each call builds its own loading dialog, so a retry shows a fresh one. A server error reply
     * and a local failure are handled the same way.
     */
    private void getData() {
        DialogLoading loading = new DialogLoading(this);
        loading.show();

        Api.getNotificationsList(this, new Response<JsonArray>() {
            @Override
            public void respond(JsonArray respond) {
                loading.dismiss();
                setUpView(respond);
            }
        }, new ResponseError<JsonObject>() {
            @Override
            public void error(RespondError<JsonObject> respond) {
                loading.dismiss();
                new DialogError(NotificationActivity.this, false, new DialogError.IDialogError() {
                    @Override
                    public void retry() {
                        getData();
                    }
                }).show();
            }
        }, new LocalError() {
            @Override
            public void error(String message) {
                loading.dismiss();
                new DialogError(NotificationActivity.this, false, new DialogError.IDialogError() {
                    @Override
                    public void retry() {
                        getData();
                    }
                }).show();
            }
        });
    }

    private void setUpView(JsonArray response) {
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds a List
        // of Notification objects rather than generic maps.
        List<Notification> list = Api.gson.fromJson(response, new TypeToken<List<Notification>>(){}.getType());

        RecyclerView recyclerView = findViewById(R.id.notification_rec);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        recyclerView.setAdapter(new Adapter(list));
    }

    /**
     * A non-static inner class, so that inflating rows and loading images can use the enclosing
     * activity as their context.
     */
    class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {

        private final List<Notification> list;

        public Adapter(List<Notification> list) {
            this.list = list;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(NotificationActivity.this).inflate(R.layout.item_notification_list, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            holder.bindItem(list.get(position));
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private TextView title;
            private TextView content;
            private ImageView image;
            private TextView date;

            public ViewHolder(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.item_notification_list_title);
                content = itemView.findViewById(R.id.item_notification_list_content);
                image = itemView.findViewById(R.id.item_notification_list_image);
                date = itemView.findViewById(R.id.item_notification_list_date);
            }

            void bindItem(Notification notification) {
                title.setText(notification.getTitle());
                // Html.fromHtml turns markup in the content into styled text, so tags are rendered
                // rather than shown literally.
                content.setText(Html.fromHtml(notification.getContent()));

                // Visibility is set in both branches because holders are recycled. Without the
                // else, a row with no image would keep showing the picture of the row that last
                // used this holder.
                if (notification.getImage() != null) {
                    Picasso.load(NotificationActivity.this, notification.getImage(), image, 1080);
                    image.setVisibility(View.VISIBLE);
                }
                else {
                    image.setVisibility(View.GONE);
                }

                // The stored time is in seconds, and multiplying by 1000L turns it into the
                // milliseconds that Date expects, using long arithmetic; for example, 1500 becomes
                // 1500000. The text is formatted for the device's default locale.
                date.setText(new Date(notification.getCreatedAt() * 1000L).toLocaleString());
            }
        }
    }
}
