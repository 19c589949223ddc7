/*
 * Builds the profile screen from the static MainActivity.profile: username, avatar, a colour-coded
 * licence bar, a notification dot and a two-column grid of options. Pull-to-refresh asks the host
 * to refresh the profile. The spinner is then stopped by a fixed timer. Most taps route through
 * activity.transitionTo. Support and logout start activities directly, and logout also clears the
 * stored token and the static profile before finishing the host. The host must be MainActivity,
 * and the profile must be non-null when the view is built.
 */
package com.ralledor.maxis7567.filmjazab2.main.profile;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralledor.maxis7567.filmjazab2.R;
import com.ralledor.maxis7567.filmjazab2.auth.LoginActivity;
import com.ralledor.maxis7567.filmjazab2.database.DatabaseSetting;
import com.ralledor.maxis7567.filmjazab2.main.MainActivity;
import com.ralledor.maxis7567.filmjazab2.model.Setting;
import com.ralledor.maxis7567.filmjazab2.notification.NotificationActivity;
import com.ralledor.maxis7567.filmjazab2.support.SupportActivity;
import com.ralledor.maxis7567.filmjazab2.tools.DataBaseTokenID;
import com.ralledor.maxis7567.filmjazab2.tools.Picasso;
import com.ralledor.maxis7567.filmjazab2.tools.RtlGridLayoutManager;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public class ProfileFragment extends Fragment {

    private View view;
    private Context context;
    /**
     * The host is cast once in onCreate, and every page transition, dot update and refresh goes
     * through this reference.
     */
    private MainActivity activity;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Kept as a field so onResume can focus it. It is assigned only in onCreateView, which runs
     * before onResume.
     */
    private TextView renewBtn;

    public static ProfileFragment newInstance() {
        ProfileFragment profileFragment = new ProfileFragment();

        Bundle bundle = new Bundle();
        profileFragment.setArguments(bundle);
        return profileFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        activity = (MainActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_profile, container, false);
        swipeRefreshLayout = view.findViewById(R.id.frag_profile_refresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is not tied to refreshProfile finishing. The delayed post below
                // always clears it after 500 ms.
                activity.refreshProfile();

                // A Handler built with no arguments uses the current thread's looper. The refresh
                // callback runs on the UI thread, so the Runnable also runs there.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, 500);
            }
        });

        view.findViewById(R.id.frag_profile_notification).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dot is hidden both here and in the host's own indicator so the two views
                // stay in agreement.
                view.findViewById(R.id.frag_profile_notification_dot).setVisibility(View.GONE);
                activity.setProfileDotVisibility(View.GONE);

                // The flag is saved so the dot check below keeps it hidden the next time this view
                // is created.
                Setting setting = new Setting();
                setting.newNotification=false;
                DatabaseSetting.write(context,setting);

                startActivity(new Intent(context, NotificationActivity.class));
            }
        });

        // The dot shows the saved flag whenever the view is created, not only after a tap.
        if (DatabaseSetting.get(context).newNotification){
            view.findViewById(R.id.frag_profile_notification_dot).setVisibility(View.VISIBLE);
        }else {
            view.findViewById(R.id.frag_profile_notification_dot).setVisibility(View.GONE);
        }

        ((TextView) view.findViewById(R.id.frag_profile_username)).setText(MainActivity.profile.getUsername());
        // Values treated specially below: -1 means no subscription and -2 means unlimited. Any
        // other value is shown as a count of remaining days.
        int remainigDaysOfLicence = MainActivity.profile.getRemainigDaysOfLicence();

        ImageView avatar = view.findViewById(R.id.frag_profile_avatar);


        if (MainActivity.profile.getAvatarUrl() != null) {
            Picasso.load(context, MainActivity.profile.getAvatarUrl(), avatar, 480);
        }

        ProgressBar progressBar = view.findViewById(R.id.frag_profile_progressbar);
        // Layer 1 of the progress bar's LayerDrawable is the part tinted by each band below. Layer
        // order comes from the bar's drawable resource.
        Drawable progressDrawable = ((LayerDrawable) progressBar.getProgressDrawable()).getDrawable(1);

        TextView detail = view.findViewById(R.id.frag_profile_account_detail);
        CardView cardView = view.findViewById(R.id.frag_profile_cardview);
        renewBtn = view.findViewById(R.id.frag_profile_renew);


        // With no subscription, the bar is emptied and the text and button are greyed. The card
        // shadow is set to black.
        if (remainigDaysOfLicence == -1) {
            renewBtn.setTextColor(getResources().getColor(R.color.text_black));
            renewBtn.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#707070")));
            progressBar.setProgress(0);
            detail.setText("شما اشتراک فعالی ندارید");
            detail.setTextColor(Color.parseColor("#707070"));
            // Spot and ambient outline shadow colours exist only from API 28, so older devices
            // keep their default shadow.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                cardView.setOutlineSpotShadowColor(Color.BLACK);
                cardView.setOutlineAmbientShadowColor(Color.BLACK);
            }
        } else {
            // The bar shows the raw day count. This branch always sets the text from that count
            // first, and the later blocks only override it.
            progressBar.setProgress(remainigDaysOfLicence);
            detail.setText("اشتراک باقیمانده شما " + remainigDaysOfLicence + " روز");
            // The bands are checked in turn, not as else-if. For example, 15 days matches only the
            // 11–20 band and gets amber, 25 gets green and 7 gets red.
            if (remainigDaysOfLicence <= 10) {
                detail.setTextColor(Color.parseColor("#FF0A0A"));
                progressDrawable.setTint(Color.parseColor("#FF0A0A"));
                renewBtn.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FF0A0A")));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    cardView.setOutlineSpotShadowColor(Color.parseColor("#FF0A0A"));
                    cardView.setOutlineAmbientShadowColor(Color.parseColor("#FF0A0A"));
                }
            }
            if (remainigDaysOfLicence <= 20 && remainigDaysOfLicence > 10) {
                detail.setTextColor(Color.parseColor("#FFC60A"));
                progressDrawable.setTint(Color.parseColor("#FFC60A"));
                renewBtn.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FFC60A")));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    cardView.setOutlineSpotShadowColor(Color.parseColor("#FFC60A"));
                    cardView.setOutlineAmbientShadowColor(Color.parseColor("#FFC60A"));
                }
            }
            if (remainigDaysOfLicence > 20) {
                detail.setTextColor(Color.parseColor("#00AB1E"));
                progressDrawable.setTint(Color.parseColor("#00AB1E"));
                renewBtn.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#00AB1E")));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    cardView.setOutlineSpotShadowColor(Color.parseColor("#00AB1E"));
                    cardView.setOutlineAmbientShadowColor(Color.parseColor("#00AB1E"));
                }
            }
            // -2 also passes the "<= 10" test, so the red styling runs first. This block comes
            // after it, so its purple colours, text and fixed progress of 30 replace the red
            // styling.
            if (remainigDaysOfLicence == -2) {
                detail.setTextColor(Color.parseColor("#6C39C6"));
                progressDrawable.setTint(Color.parseColor("#6C39C6"));
                renewBtn.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#6C39C6")));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    cardView.setOutlineSpotShadowColor(Color.parseColor("#6C39C6"));
                    cardView.setOutlineAmbientShadowColor(Color.parseColor("#6C39C6"));
                }
                detail.setText("اشتراک شما نامحدود است");
                progressBar.setProgress(30);
            }
        }


        // Renewing switches pages inside the host rather than opening a new activity.
        renewBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.transitionTo(MainActivity.Pages.SUBSCRIPTION);
            }
        });

        // Each type string must match a case in bindItem's switch, or tapping that tile does
        // nothing. List order sets the tile order in the grid.
        List<ProfileButton> options = new ArrayList<>();
        options.add(new ProfileButton("Info", "اطلاعات من", getResources().getDrawable(R.drawable.img_profile)));
        options.add(new ProfileButton("transaction", "تراکنش های من", getResources().getDrawable(R.drawable.ic_purchase_order)));
        options.add(new ProfileButton("player setting", "تنظیمات پخش", getResources().getDrawable(R.drawable.ic_play_3)));
        options.add(new ProfileButton("media request", "درخواست فیلم", getResources().getDrawable(R.drawable.ic_plus_2)));
        options.add(new ProfileButton("exit", "خروج از حساب", getResources().getDrawable(R.drawable.ic_turn_off)));
        options.add(new ProfileButton("support", "پشتیبانی", getResources().getDrawable(R.drawable.ic_support)));

        RecyclerView recyclerView = view.findViewById(R.id.frag_profile_options_rec);
        // Two columns, scrolling vertically. The RTL manager orders the tiles to suit the
        // right-to-left labels.
        recyclerView.setLayoutManager(new RtlGridLayoutManager(context, 2, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(new OptionsAdapter(context, options));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, relying on renewBtn having been assigned in onCreateView.
        renewBtn.requestFocus();
    }

    /**
     * An inner class, so its click handlers use the fragment's activity field and startActivity
     * directly.
     */
    private class OptionsAdapter extends RecyclerView.Adapter<OptionsAdapter.ViewHolder> {
        Context context;
        List<ProfileButton> list;

        public OptionsAdapter(Context context, List<ProfileButton> list) {
            this.context = context;
            this.list = list;
        }

        @NonNull
        @NotNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull @NotNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.profile_options, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull @NotNull ViewHolder holder, int position) {
            holder.bindItem(list.get(position));

            // Each bind starts the tile transparent and 100 px low, then animates it into place.
            // Rebinding replays the animation.
            holder.itemView.setAlpha(0f);
            holder.itemView.setTranslationY(100f);

            // The stagger uses integer division: with 6 items, 1000/6 = 166, so item 5 starts
            // after 830 ms. getItemCount cannot be zero while a row is being bound.
            holder.itemView.animate()
                    .alpha(1f)
                    .translationY(0f)
                    .setInterpolator(new DecelerateInterpolator())
                    .setDuration(500)
                    .setStartDelay(position * (1000 / getItemCount()))
                    .start();
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private ImageView icon;
            private TextView title;

            public ViewHolder(@NonNull @NotNull View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.profile_option_icon);
                title = itemView.findViewById(R.id.profile_option_title);
            }

            /**
             * The listener is replaced on every bind, so a recycled holder always acts on its
             * current item.
             */
            void bindItem(final ProfileButton item) {
                icon.setImageDrawable(item.iconDrawable);
                title.setText(item.name);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unknown type strings match no case and are ignored.
                        switch (item.type) {
                            case "Info":
                                activity.transitionTo(MainActivity.Pages.EDIT_PROFILE);
                                break;
                            case "transaction":
                                activity.transitionTo(MainActivity.Pages.TRANSACTIONS);
                                break;
                            case "player setting":
                                activity.transitionTo(MainActivity.Pages.PLAYER_SETTINGS);
                                break;
                            case "media request":
                                activity.transitionTo(MainActivity.Pages.REQUESTS);
                                break;
                            case "exit":
                                // Logout order: drop the stored token and the static profile, open
                                // login, then finish the host so Back does not return to a profile
                                // that is now null.
                                DataBaseTokenID.ResetTokenID(context);
                                MainActivity.profile = null;
                                startActivity(new Intent(context, LoginActivity.class));
                                activity.finish();
                                break;
                            case "support":
                                startActivity(new Intent(context, SupportActivity.class));
                                break;
                        }
                    }
                });
            }
        }
    }

    /**
     * type is the routing key for the click switch, name is the visible label and iconDrawable is
     * the tile image.
     */
    public class ProfileButton {
        public String type;
        public String name;
        private final Drawable iconDrawable;

        public ProfileButton(String type, String name, Drawable iconDrawable) {
            this.type = type;
            this.name = name;
            this.iconDrawable = iconDrawable;
        }
    }
}
