package com.ralledor.maxis7567.filmjazab2.dialogs;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;

import com.ralledor.maxis7567.filmjazab2.R;
import com.ralledor.maxis7567.filmjazab2.auth.LoginActivity;

/**
 * Tells a guest to log in or register first. Unlike the siblings that add their view straight to
 * the WindowManager, it shows through the dialog's own window (like DialogPostDetail), so the
 * inherited dismiss() runs and reaches an OnDismissListener set by the caller.
 */
public class DialogLoginWarning extends AppCompatDialog {

    public DialogLoginWarning(@NonNull Context context) {
        super(context);
        // Passing a null root drops the root layout params of dialog_login_warning, so the dialog
        // window decides its size.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_login_warning, null);
        setContentView(view);

        // Both buttons start LoginActivity from the constructor's context. From a context that is
        // not an Activity, Android needs FLAG_ACTIVITY_NEW_TASK, which is not set here.
        view.findViewById(R.id.dialog_login_warning_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays up while the user logs in, so that closing it afterwards finds the token.
                context.startActivity(new Intent(context, LoginActivity.class));
            }
        });
        view.findViewById(R.id.dialog_login_warning_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same screen as the login button, with the "register" extra added; the dialog
                // also stays up.
                context.startActivity(new Intent(context, LoginActivity.class).putExtra("register", true));
            }
        });
    }
}
