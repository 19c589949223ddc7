/*
 * Asks whether playback should resume, calling IPlayerResume.confirm() only when the confirming
 * button is pressed. The close button and the other button both just dismiss, so the caller is not
 * told about those choices. The view is attached and removed through the WindowManager directly.
 */
package com.ralledor.maxis7567.filmjazab2.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatDialog;

import com.ralledor.maxis7567.filmjazab2.R;

public class DialogPlayerResume extends AppCompatDialog {
    private View view;
    private final WindowManager windowManager;

    /**
     * Callback supplied by the caller; it runs once per click of the confirming button.
     */
    public interface IPlayerResume {
        void confirm();
    }


    public DialogPlayerResume(final Context context, final IPlayerResume iPlayerResume) {
        super(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        view = LayoutInflater.from(context).inflate(R.layout.dialog_player_resume, null);
        view.findViewById(R.id.dialog_link_report_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        view.findViewById(R.id.dialog_login_warning_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        view.findViewById(R.id.dialog_login_warning_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // confirm() runs before the view is removed, so the callback executes while the
                // dialog is still attached.
                iPlayerResume.confirm();
                dismiss();
            }
        });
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
