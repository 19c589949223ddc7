/*
 * Shows a warning to a user without a subscription. It comes in two forms: plain movie or series
 * wording, or, for a given Post, wording plus an option to buy that single title. Both
 * constructors inflate their own layout into a detached view and wire its buttons. show() adds
 * that view straight to the WindowManager using the dialog window's layout parameters, and
 * dismiss() removes it, so every button handler closes the dialog through that same pair. The
 * subscription button records the target page in MainActivity.nextPage and finishes the calling
 * activity, so the context passed in must be an Activity.
 */
package com.ralledor.maxis7567.filmjazab2.dialogs;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.ralledor.maxis7567.filmjazab2.R;
import com.ralledor.maxis7567.filmjazab2.main.MainActivity;
import com.ralledor.maxis7567.filmjazab2.model.Post;

public class DialogNonVipWarning extends AppCompatDialog {
    private View view;
    /**
     * Taken from the passed context in each constructor; show() and dismiss() use it instead of
     * the dialog's own window handling.
     */
    private final WindowManager windowManager;

    /**
     * isMovie only chooses between the movie and the series wording; the layout and both buttons
     * are the same in either case.
     */
    public DialogNonVipWarning(final Context context, boolean isMovie) {
        super(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        view = LayoutInflater.from(context).inflate(R.layout.dialog_non_vip_warning, null);
        view.findViewById(R.id.dialog_link_report_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        if (isMovie)
            ((TextView) view.findViewById(R.id.dialog_non_vip_text)).setText("این فیلم فقط مخصوص اعضای ویژه‌ست! با خرید اشتراک، به دنیایی بی‌پایان از فیلم و سریال دسترسی داری ـ اونم نامحدود! همین الان اشتراکتو فعال کن و لذت ببر!");
        else
            ((TextView) view.findViewById(R.id.dialog_non_vip_text)).setText("این سریال فقط مخصوص اعضای ویژه‌ست! با خرید اشتراک، به دنیایی بی‌پایان از فیلم و سریال دسترسی داری ـ اونم نامحدود! همین الان اشتراکتو فعال کن و لذت ببر!");
        view.findViewById(R.id.dialog_non_vip_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The static field is written before the activity finishes; the cast a few lines
                // below throws ClassCastException when context is not an Activity.
                MainActivity.nextPage = MainActivity.Pages.SUBSCRIPTION;
                dismiss();
                ((Activity) context).finish();
            }
        });
    }

    public DialogNonVipWarning(final Context context, final Post post) {
        super(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        view = LayoutInflater.from(context).inflate(R.layout.dialog_non_vip_warning_buy, null);
        // Substring check: any type string containing "movie" takes the movie wording, and every
        // other type, including an empty one, gets the series wording. A null type throws here.
        if (post.getType().contains("movie")) {
            ((TextView) view.findViewById(R.id.dialog_non_vip_text)).setText("برای دانلود یا تماشا باید اشتراک ویژه تهیه کنید یا میتونید فیلم مد نطرتو بصورت تکی خریداری کنید");
            ((TextView) view.findViewById(R.id.dialog_non_vip_buy_single)).setText("خرید فیلم");
        } else {
            ((TextView) view.findViewById(R.id.dialog_non_vip_text)).setText("برای دانلود یا تماشا باید اشتراک ویژه تهیه کنید یا میتونید سریال مد نطرتو بصورت تکی خریداری کنید");
            ((TextView) view.findViewById(R.id.dialog_non_vip_buy_single)).setText("خرید سریال");
        }
        view.findViewById(R.id.dialog_link_report_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        view.findViewById(R.id.dialog_non_vip_buy_single).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The warning view is removed first, then a purchase dialog for the same post is
                // created and shown with the same context.
                dismiss();
                new DialogBuySinglePost(context, post).show();
            }
        });
        view.findViewById(R.id.dialog_non_vip_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.nextPage = MainActivity.Pages.SUBSCRIPTION;
                dismiss();
                ((Activity) context).finish();
            }
        });
    }

    @Override
    public void show() {
        // Bypasses the normal Dialog show path by attaching the inflated view directly with the
        // attributes of the dialog's own window.
        windowManager.addView(view, getWindow().getAttributes());
    }

    @Override
    public void dismiss() {
        windowManager.removeViewImmediate(view);
    }
}
