/*
 * Material TabLayout whose background is forced to transparent on every measure pass, so any
 * background color set in XML or code is replaced once the view is measured; all three
 * constructors only forward to TabLayout.
 */
package com.ralledor.maxis7567.filmjazab2.tools;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.tabs.TabLayout;

public class Tablayout extends TabLayout {


    public Tablayout(@NonNull Context context) {
        super(context);
    }

    public Tablayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public Tablayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setBackgroundColor(Color.TRANSPARENT);

    }
}
