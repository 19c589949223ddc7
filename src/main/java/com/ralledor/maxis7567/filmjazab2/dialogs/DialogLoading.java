/*
 * Shows a loading overlay, with or without a logo, added straight to the window manager instead of
 * shown in the dialog window.
 */
package com.ralledor.maxis7567.filmjazab2.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatDialog;

import com.ralledor.maxis7567.filmjazab2.R;

public class DialogLoading extends AppCompatDialog {
    private View view;
    private final WindowManager windowManager;

    public DialogLoading(Context context){
        super(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        view = LayoutInflater.from(context).inflate(R.layout.dialog_loading,null);
    }

    /**
     * Choosing this overload is what selects the logo layout; the value of logo is never read.
     */
    public DialogLoading(Context context, boolean logo){
        super(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        view = LayoutInflater.from(context).inflate(R.layout.dialog_loading_logo,null);
    }

    @Override
    public void show() {
        windowManager.addView(view,getWindow().getAttributes());
    }

    @Override
    public void dismiss() {
        // Failures are ignored, so dismissing twice or before show has no effect.
        try{
            windowManager.removeViewImmediate(view);
        }catch (Exception e){}
    }
}
