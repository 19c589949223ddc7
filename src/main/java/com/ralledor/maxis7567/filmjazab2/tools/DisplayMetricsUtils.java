/*
 * Converts between dp and pixels using the display metrics of the context's resources, read once
 * when the object is built.
 */
package com.ralledor.maxis7567.filmjazab2.tools;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

public class DisplayMetricsUtils {
    private final DisplayMetrics displayMetrics;

    public DisplayMetricsUtils(Context context) {
        displayMetrics = context.getResources().getDisplayMetrics();
    }

    public int convertDIPToPixels(int dip) {
        // For example, with density 2.75, 16 dp gives 44 px.
        return Math.round(dip * displayMetrics.density);
    }

    public Point getScreenDimensionsInDIP() {
        // For example, 1080 px at density 2.75 is 392.7, which rounds to 393 dp.
        return new Point(Math.round(displayMetrics.widthPixels / displayMetrics.density),
                Math.round(displayMetrics.heightPixels / displayMetrics.density));
    }

    // In pixels.
    public Point getDeviceScreenSize() {
        return new Point(displayMetrics.widthPixels, displayMetrics.heightPixels);
    }
}
