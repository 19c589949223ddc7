/*
 * A LinearLayoutManager that always reports right to left, so a horizontal list starts at the
 * right edge, flipped back when reverseLayout is true.
 */
package com.ralledor.maxis7567.filmjazab2.tools;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * A list that always lays out right to left.
 */
public class RtlLinearLayoutManager extends LinearLayoutManager {
    public RtlLinearLayoutManager(Context context) {
        super(context);
    }

    public RtlLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    protected boolean isLayoutRTL() {
        return true;
    }
}
