package com.ralledor.maxis7567.filmjazab2.tools;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.RequestCreator;

/**
 * Loads an image URL into an ImageView, scaled down to a width of size px (0 keeps the original).
 */
public class Picasso {
    // Resource ids of the app start at 0x7f000000; image sizes are far below.
    private static final int FIRST_RESOURCE_ID = 0x7f000000;

    /**
     * Most callers pass an image size as the last value, a few pass a placeholder drawable id.
     */
    public static void load(Context context, String url, ImageView imageView, int sizeOrPlaceholder) {
        // For example, 720 is taken as a width, while an R.drawable id (at least 0x7f000000) is
        // taken as a placeholder.
        if (sizeOrPlaceholder >= FIRST_RESOURCE_ID) {
            load(context, url, imageView, sizeOrPlaceholder, 0);
        } else {
            load(context, url, imageView, 0, sizeOrPlaceholder);
        }
    }

    public static void load(Context context, String url, ImageView imageView, int placeholder, int size) {
        RequestCreator request = PicassoSingleton.getInstance(context).load(url);
        // 0 means no placeholder is set.
        if (placeholder != 0) {
            request.placeholder(placeholder);
        }
        if (size > 0) {
            // A height of 0 keeps the aspect ratio, and onlyScaleDown leaves narrower images at
            // their own size.
            request.resize(size, 0).onlyScaleDown();
        }
        request.into(imageView);
    }
}
