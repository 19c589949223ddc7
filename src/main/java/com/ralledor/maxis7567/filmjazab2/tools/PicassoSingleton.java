/*
 * Creates the Picasso instance lazily on first use and then returns the same one every time.
 */
package com.ralledor.maxis7567.filmjazab2.tools;

import android.content.Context;

/**
 * The one Square Picasso instance of the app.
 */
public class PicassoSingleton {
    private static com.squareup.picasso.Picasso instance;

    public static com.squareup.picasso.Picasso getInstance(Context context) {
        if (instance == null) {
            // Building it from the application context keeps the shared instance from holding on
            // to an activity.
            instance = new com.squareup.picasso.Picasso.Builder(context.getApplicationContext()).build();
        }
        return instance;
    }
}
