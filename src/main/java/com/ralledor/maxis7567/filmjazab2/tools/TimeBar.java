/*
 * Media3 DefaultTimeBar subclass that adds no behavior: each constructor forwards its arguments
 * unchanged, so the widget draws and scrubs exactly as DefaultTimeBar and can be inflated from XML
 * through the two-argument form.
 */
package com.ralledor.maxis7567.filmjazab2.tools;

import android.content.Context;
import android.util.AttributeSet;

import androidx.media3.ui.DefaultTimeBar;

public class TimeBar extends DefaultTimeBar {
    public TimeBar(Context context) {
        super(context);
    }

    public TimeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimeBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TimeBar(Context context, AttributeSet attrs, int defStyleAttr, AttributeSet timebarAttrs) {
        super(context, attrs, defStyleAttr, timebarAttrs);
    }

    public TimeBar(Context context, AttributeSet attrs, int defStyleAttr, AttributeSet timebarAttrs, int defStyleRes) {
        super(context, attrs, defStyleAttr, timebarAttrs, defStyleRes);
    }
}
