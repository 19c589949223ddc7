/*
 * Shows each Downloadable as one row whose text is its title, and opens its link with an
 * ACTION_VIEW intent when tapped, so the system picks the app that handles the link. The same
 * context both inflates rows and starts that intent.
 */
package com.ralledor.maxis7567.filmjazab2.post;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralledor.maxis7567.filmjazab2.R;
import com.ralledor.maxis7567.filmjazab2.model.Downloadable;

import java.util.List;

/**
 * One row per download link; tapping a row opens its url.
 */
public class DownloadableAdapter extends RecyclerView.Adapter<DownloadableAdapter.ViewHolder> {

    private Context context;
    /**
     * Kept by reference, so getItemCount and binding always read the list's current contents.
     */
    private List<Downloadable> list;

    public DownloadableAdapter(Context context, List<Downloadable> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_downloadable, parent, false));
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

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // The root view of item_downloadable is cast directly, so that layout's root must be a
            // TextView.
            title = (TextView) itemView;
        }

        void bindItem(Downloadable item) {
            title.setText(item.getTitle());
            // The listener is set again on every bind because holders are recycled, so a tap
            // always uses the item bound last.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(item.getLink()));
                    context.startActivity(intent);
                }
            });
        }
    }
}
