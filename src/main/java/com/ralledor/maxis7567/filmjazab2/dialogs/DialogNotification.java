/*
 * Lists notifications in a scrolling dialog and reports each of them as read to the server as soon
 * as the dialog is constructed. The constructor wires the close button and sets up a vertical
 * RecyclerView backed by the inner Adapter over the given list. It then issues one
 * Api.readNotifications call per item. The Adapter inflates one row per notification, and its
 * ViewHolder fills in the title, the date and the content rendered from HTML. As in the other
 * dialogs here, show() and dismiss() add and remove the inflated view through the WindowManager
 * directly.
 */
package com.ralledor.maxis7567.filmjazab2.dialogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.ralledor.maxis7567.filmjazab2.R;
import com.ralledor.maxis7567.filmjazab2.model.Notification;
import com.ralledor.maxis7567.filmjazab2.services.Api;
import com.ralledor.maxis7567.filmjazab2.services.volley.LocalError;
import com.ralledor.maxis7567.filmjazab2.services.volley.RespondError;
import com.ralledor.maxis7567.filmjazab2.services.volley.Response;
import com.ralledor.maxis7567.filmjazab2.services.volley.ResponseError;

import java.util.List;

public class DialogNotification extends AppCompatDialog {
    private View view;
    private final WindowManager windowManager;

    public DialogNotification(final Context context, final List<Notification> list) {
        super(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.view = LayoutInflater.from(context).inflate(R.layout.dialog_notification, null);

        view.findViewById(R.id.dialog_notification_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        RecyclerView rec = view.findViewById(R.id.dialog_notification_rec);
        rec.setLayoutManager(new LinearLayoutManager(context));
        rec.setAdapter(new Adapter(context, list));

        // Runs at construction time, not in show(), so the items are reported even if the dialog
        // is never displayed. One request goes out per notification id; a list of three sends
        // three calls. All three callbacks are empty, so success, server errors and local errors
        // are all ignored and nothing in the dialog changes.
        for (int i=0;i<list.size();i++)
            Api.readNotifications(context, new Response<JsonObject>() {
                @Override
                public void respond(JsonObject response) {
                }
            }, new ResponseError<JsonObject>() {
                @Override
                public void error(RespondError<JsonObject> respondError) {
                }
            }, new LocalError() {
                @Override
                public void error(String e) {
                }
            }, list.get(i).getId());
    }

    /**
     * Keeps the same list instance the dialog was given; item count and binding read it directly
     * rather than from a copy.
     */
    class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {
        private Context context;
        private List<Notification> list;

        Adapter(Context context, List<Notification> list) {
            this.context = context;
            this.list = list;
        }


        @NonNull
        @Override
        public Adapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated against the parent with attachToRoot false, so the row gets RecyclerView
            // layout params but is added to the list by the RecyclerView itself.
            return new Adapter.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_notification, parent, false));
        }

        @Override
        public void onBindViewHolder(final @NonNull Adapter.ViewHolder holder, final int position) {
            holder.bindItem(list.get(position));
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private TextView title, date, content;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.item_notification_title);
                date = itemView.findViewById(R.id.item_notification_date);
                content = itemView.findViewById(R.id.item_notification_content);
            }

            @SuppressLint("SetTextI18n")
            public void bindItem(Notification notification) {
                title.setText(notification.getTitle());
                date.setText(notification.getDate());
                // Content is parsed as HTML, so tags in it are rendered as formatting rather than
                // shown as text.
                content.setText(Html.fromHtml(notification.getContent()));
            }
        }
    }

    @Override
    public void show() {
        windowManager.addView(view, getWindow().getAttributes());
    }

    @Override
    public void dismiss() {
        windowManager.removeViewImmediate(view);
    }
}
