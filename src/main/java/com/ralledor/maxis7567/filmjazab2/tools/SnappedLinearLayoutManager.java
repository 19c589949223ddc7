package com.ralledor.maxis7567.filmjazab2.tools;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Layout manager that scales children by their distance from the horizontal center once scrolling
 * settles.
 */
public class SnappedLinearLayoutManager extends LinearLayoutManager {
    public SnappedLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
    }

    /**
     * Hides every child that sticks out past either edge. INVISIBLE keeps the child's space, so
     * the neighbours do not shift.
     */
    private void ensureFullItemsVisibility() {
        int childCount = getChildCount();
        int recyclerViewWidth = getWidth();

        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                int left = getDecoratedLeft(child);
                int right = getDecoratedRight(child);

                // Decorated bounds include item decorations, so a child whose margin crosses the
                // edge counts as partly visible.
                if (left >= 0 && right <= recyclerViewWidth) {
                    // Item is fully visible, ensure it's not hidden
                    child.setVisibility(View.VISIBLE);
                } else {
                    // Item is partially visible or outside the visible bounds, hide it
                    child.setVisibility(View.INVISIBLE);
                }
            }
        }
    }
    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);

        // Runs only once scrolling stops, so the scales stay fixed during a drag or fling.
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            scaleAndTranslateChildren();
        }
    }

    /**
     * Sets scale and z only; nothing is translated. Example: width 1000 gives a center of 500. A
     * child centered at 250 is 250 away, normalized to 0.5, and gets scale 0.75 and z 0.75.
     */
    public void scaleAndTranslateChildren() {
        // Half the width is both the center point and the distance at which scaling reaches its
        // minimum.
        int center = getWidth() / 2;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);

            if (child != null) {
                int childCenter = (getDecoratedLeft(child) + getDecoratedRight(child)) / 2;

                // Calculate the distance of the child's horizontal center from the center of the screen
                int distanceFromCenter = Math.abs(center - childCenter);

                // Normalize the distance to a value between 0 and 1
                float maxDistance = center;
                // Capped at 1, so children at or beyond the edge keep the minimum scale of 0.5.
                float normalizedDistance = Math.min(distanceFromCenter, maxDistance) / maxDistance;

                // Calculate scale based on the normalized distance
                // Vary scale from 1 to 0.5 as the child moves from the center to the edges
                float scale = 1f - 0.5f * normalizedDistance;
                child.setScaleX(scale);
                child.setScaleY(scale);
                // Adjust z-index based on scale to maintain the stacking order
                child.setZ(1f * scale);
                ensureFullItemsVisibility();
            }
        }
    }
}
