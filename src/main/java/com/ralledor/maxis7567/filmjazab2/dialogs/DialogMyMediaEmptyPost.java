/*
 * Tells the user they have bought no film or series, reusing the non-VIP warning layout with its
 * texts rewritten. Close only removes the overlay, back also finishes the activity, and buy opens
 * MoreBuySingleActivity.
 */
package com.ralledor.maxis7567.filmjazab2.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.ralledor.maxis7567.filmjazab2.R;
import com.ralledor.maxis7567.filmjazab2.more.MoreBuySingleActivity;

public class DialogMyMediaEmptyPost extends AppCompatDialog {
    private View view;
    private final WindowManager windowManager;

    public DialogMyMediaEmptyPost(Context context){
        super(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The layout's own texts are overwritten below, so the two buttons end up as back and buy.
        view = LayoutInflater.from(context).inflate(R.layout.dialog_non_vip_warning_buy,null);
        ((TextView)view.findViewById(R.id.dialog_non_vip_text)).setText("شما هیچ فیلم و یا سریالی رو خریداری نکرده اید");
        view.findViewById(R.id.dialog_link_report_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        ((TextView)view.findViewById(R.id.dialog_non_vip_buy_single)).setText("بازگشت");
        // The "back" button removes this overlay and closes the hosting activity; context must be
        // an Activity.
        view.findViewById(R.id.dialog_non_vip_buy_single).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                ((Activity)context).finish();
            }
        });
        ((TextView)view.findViewById(R.id.dialog_non_vip_buy)).setText("خرید فیلم و سریال");
        // This handler does not dismiss the overlay before starting the purchase screen.
        view.findViewById(R.id.dialog_non_vip_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivity(new Intent(context, MoreBuySingleActivity.class));
            }
        });
    }

    @Override
    public void show() {
        windowManager.addView(view,getWindow().getAttributes());
    }

    @Override
    public void dismiss() {
        // Unlike DialogLoading, this removal is not wrapped in a try, so call it only once per
        // show.
        windowManager.removeViewImmediate(view);
    }
}
