/*
 * Inflates one of four toast layouts, puts the message and icon into it, and shows it with the
 * caller's gravity, a vertical offset of 100 pixels, and a duration chosen from the caller's value
 * and the message's reading time.
 */
package com.melsavo.ktoastlib;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Coloured toasts with an icon. The last int of the 5-argument forms is not used.
 */
public class KToast {

    public static void infoToast(Activity activity, String message, int gravity, int duration) {
        show(activity, R.layout.layout_info_toast, R.id.txtInfoToast, R.id.infoToastImg, R.drawable.ic_info, message, gravity, duration);
    }

    public static void successToast(Activity activity, String message, int gravity, int duration, int unused) {
        show(activity, R.layout.layout_success_toast, R.id.txtSuccessToast, R.id.successToastImg, R.drawable.ic_success, message, gravity, duration);
    }

    public static void errorToast(Activity activity, String message, int gravity, int duration, int unused) {
        show(activity, R.layout.layout_error_toast, R.id.txtErrorToast, R.id.errorToastImg, R.drawable.ic_error, message, gravity, duration);
    }

    public static void warningToast(Activity activity, String message, int gravity, int duration, int unused) {
        show(activity, R.layout.layout_warning_toast, R.id.txtWarningToast, R.id.warningToastImg, R.drawable.ic_info, message, gravity, duration);
    }

    // Shows the toast long when the caller's time or the time the text needs to be read is over 2 s.
    private static void show(Activity activity, int layout, int textId, int imageId, int icon, String message, int gravity, int duration) {
        // textId and imageId must exist in the inflated layout; otherwise findViewById returns
        // null and the next call throws.
        View view = activity.getLayoutInflater().inflate(layout, null);
        ((TextView) view.findViewById(textId)).setText(message);
        ((ImageView) view.findViewById(imageId)).setImageResource(icon);
        Toast toast = new Toast(activity);
        toast.setView(view);
        toast.setGravity(gravity, 0, 100);
        // Util.toastTime is compared in the same units as duration. For example, duration 1500
        // with a reading time of 2500 gives LENGTH_LONG, while both at or below 2000 gives
        // LENGTH_SHORT.
        toast.setDuration(Math.max(duration, Util.toastTime(message)) > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.show();
    }
}
