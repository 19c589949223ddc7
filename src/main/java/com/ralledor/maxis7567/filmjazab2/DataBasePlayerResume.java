package com.ralledor.maxis7567.filmjazab2;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores one saved player value per post id in the "player" preferences file.
 */
public class DataBasePlayerResume {
    /**
     * A stored 0 cannot be told apart from a missing entry, so thereIsToken reports false for it.
     */
    public static final long DEFAULT_TOKEN_ID = 0;
    private static final String TOKEN_DB = "player";

    public static void WriteTokenID(Context context, String postID, long id) {
        SharedPreferences.Editor editor = context.getSharedPreferences(TOKEN_DB, Context.MODE_PRIVATE).edit();
        editor.putLong(postID, id);
        // commit() writes synchronously and blocks the caller until the write finishes.
        editor.commit();
    }

    public static long GetTokenID(Context context, String postID) {
        SharedPreferences pref = context.getSharedPreferences(TOKEN_DB, Context.MODE_PRIVATE);
        return pref.getLong(postID, DEFAULT_TOKEN_ID);
    }

    public static boolean thereIsToken(Context context, String postID) {
        SharedPreferences pref = context.getSharedPreferences(TOKEN_DB, Context.MODE_PRIVATE);
        return pref.getLong(postID, DEFAULT_TOKEN_ID) != DEFAULT_TOKEN_ID;
    }

}
