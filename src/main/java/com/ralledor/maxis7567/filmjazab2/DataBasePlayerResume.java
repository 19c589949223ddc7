package com.ralledor.maxis7567.filmjazab2;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores the playback position of each video, under its key, in the "player" preferences file.
 */
public class DataBasePlayerResume {
    /**
     * A stored 0 cannot be told apart from a missing entry, so thereIsPosition reports false for it.
     */
    public static final long DEFAULT_POSITION = 0;
    private static final String PREFS_NAME = "player";

    public static void WritePosition(Context context, String key, long position) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putLong(key, position);
        editor.commit();
    }

    public static long GetPosition(Context context, String key) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return pref.getLong(key, DEFAULT_POSITION);
    }

    public static boolean thereIsPosition(Context context, String key) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return pref.getLong(key, DEFAULT_POSITION) != DEFAULT_POSITION;
    }

}
