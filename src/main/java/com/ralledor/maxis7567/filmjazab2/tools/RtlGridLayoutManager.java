/*
 * A GridLayoutManager that lays out right to left no matter what layout direction the RecyclerView
 * has.
 */
package com.ralledor.maxis7567.filmjazab2.tools;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * A grid that always lays out right to left.
 */
public class RtlGridLayoutManager extends GridLayoutManager {
    public RtlGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public RtlGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    @Override
    protected boolean isLayoutRTL() {
        // Returning true makes the first span start at the right edge even in a left-to-right
        // locale.
        return true;
    }
}
