/*
 * Lists ads in a RecyclerView, each showing an image and its post's title, and reacts to a tap
 * according to the ad's type string. A "none" ad opens its link with an ACTION_VIEW intent. A
 * "buy_subscription" ad moves MainActivity to the subscription page, or sends a user with no
 * profile to login. A "post" ad opens the post screen for the ad's post id, and any other type
 * does nothing on tap.
 */
package com.ralledor.maxis7567.filmjazab2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralledor.maxis7567.filmjazab2.auth.LoginActivity;
import com.ralledor.maxis7567.filmjazab2.main.MainActivity;
import com.ralledor.maxis7567.filmjazab2.model.Ads;
import com.ralledor.maxis7567.filmjazab2.post.PostActivity;
import com.ralledor.maxis7567.filmjazab2.tools.Picasso;
import com.melsavo.ktoastlib.KToast;

import java.util.List;

public class AdsAdapter extends RecyclerView.Adapter<AdsAdapter.ViewHolder> {

    private Context context;
    private List<Ads> list;
    private boolean vip;

    public AdsAdapter(Context context, List<Ads> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_ads, parent, false);
        return new ViewHolder(view);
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

        private ImageView image;
        private TextView title;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.item_ads_image);
            title = itemView.findViewById(R.id.item_ads_title);

        }

        void bindItem(Ads item) {

            Picasso.load(context, item.getImage(), image, 1080);
            // With a null post title the text is cleared, so a recycled row shows no previous ad's
            // title.
            if (item.getPostTitle() != null)
                title.setText(item.getPostTitle());
            else
                title.setText("");


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Types are matched as exact strings; a null type makes the switch throw
                    // NullPointerException when the row is tapped.
                    switch (item.getType()) {
                        case "none":
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // The link goes to whichever installed app handles it; startActivity
                            // throws ActivityNotFoundException if none can.
                            intent.setData(Uri.parse(item.getLink()));
                            context.startActivity(intent);
                            break;
                        case "buy_subscription":
                            // A non-null MainActivity.profile counts as logged in here; both
                            // branches cast context to MainActivity, so the adapter must be hosted
                            // by that activity.
                            if (MainActivity.profile != null) {
                                ((MainActivity) context).transitionTo(MainActivity.Pages.SUBSCRIPTION);
                            } else {
                                KToast.infoToast((MainActivity) context, "ابتدا وارد شوید", Gravity.BOTTOM, 1000);
                                context.startActivity(new Intent(context, LoginActivity.class));
                            }
                            break;
                        case "post":
                            Intent postIntent = new Intent(context, PostActivity.class);
                            // The id is put as an Integer extra, so PostActivity has to read "id"
                            // as an int.
                            postIntent.putExtra("id", Integer.valueOf(item.getPostId()));
                            // The vip extra is added only when a profile is present; otherwise
                            // PostActivity gets no vip value.
                            if (MainActivity.profile != null)
                                postIntent.putExtra("vip", MainActivity.profile.isVip());
                            context.startActivity(postIntent);
                            break;
                    }

                }
            });

        }

    }

}
