/*
 * Shows a title and a scrollable message in an overlay added straight to the window manager. The
 * confirm button calls the listener first and then removes the overlay.
 */
package com.ralledor.maxis7567.filmjazab2.dialogs;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.ralledor.maxis7567.filmjazab2.R;

public class DialogInfo extends AppCompatDialog {

    private View view;
    private final WindowManager windowManager;

    public DialogInfo(Context context, String title, String message, IDialogInfo listener){
        super(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        view = LayoutInflater.from(context).inflate(R.layout.dialog_info,null);
        ((TextView)view.findViewById(R.id.dialog_info_text)).setText(message);
        ((TextView)view.findViewById(R.id.dialog_info_text)).setMovementMethod(new ScrollingMovementMethod());
        ((TextView)view.findViewById(R.id.dialog_info_title)).setText(title);
        // The listener runs before removal, so it can still read or change the view. It must not
        // be null.
        view.findViewById(R.id.dialog_info_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.confirm();
                dismiss();
            }
        });
    }

    /**
     * Replaces the message text and returns this for chaining. It may be called before or after
     * show.
     */
    public DialogInfo setMessage(String message){
        ((TextView)view.findViewById(R.id.dialog_info_text)).setText(message);
        return this;
    }

    @Override
    public void show() {
        windowManager.addView(view,getWindow().getAttributes());
    }

    @Override
    public void dismiss() {
        // Requires the view to be attached, so call this only once after show.
        windowManager.removeViewImmediate(view);
    }

    public interface IDialogInfo {
        void confirm();
    }
}
