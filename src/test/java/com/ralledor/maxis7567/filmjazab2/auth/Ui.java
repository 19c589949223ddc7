package com.ralledor.maxis7567.filmjazab2.auth;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.shadows.ShadowToast;

/** What a user does on a screen: type, tap, read the last toast. */
class Ui {

    /**
     * A view that is not a TextView throws ClassCastException, and an unknown id throws
     * NullPointerException.
     */
    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of the last toast shown (KToast puts it in a TextView of its own view), or null. */
    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // This is null when no toast has been shown in this test.
        return toast == null ? null : text(toast.getView());
    }

    /**
     * The search is depth-first and returns the first TextView with text, so an empty view placed
     * before the message is skipped.
     */
    private static String text(View view) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            return ((TextView) view).getText().toString();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = text(((ViewGroup) view).getChildAt(i));
                if (text != null) return text;
            }
        return null;
    }
}
