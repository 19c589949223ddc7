/*
 * Keeps one string in the private SharedPreferences file "token" under the key "token". Reset
 * writes DEFAULT_TOKEN_ID rather than removing the key, so reads and thereIsToken treat a reset
 * the same as a token that was never written.
 */
package com.ralledor.maxis7567.filmjazab2.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores the login token the server returned.
 */
public class DataBaseTokenID {

    private static String Key = "token";
    /**
     * Stored value that means "no login".
     */
    public static final String DEFAULT_TOKEN_ID = "";
    private static final String TOKEN_DB = "token";

    public static void WriteTokenID(Context context, String token) {
        SharedPreferences.Editor editor = context.getSharedPreferences(TOKEN_DB, Context.MODE_PRIVATE).edit();
        editor.putString(Key, token);
        // commit writes synchronously, so a GetTokenID call right after this sees the new value.
        editor.commit();
    }

    public static String GetTokenID(Context context) {
        SharedPreferences pref = context.getSharedPreferences(TOKEN_DB, Context.MODE_PRIVATE);
        return pref.getString(Key, DEFAULT_TOKEN_ID);
    }

    public static void ResetTokenID(Context context) {
        WriteTokenID(context, DEFAULT_TOKEN_ID);
    }

    public static boolean thereIsToken(Context context) {
        // Any stored value other than DEFAULT_TOKEN_ID counts as logged in.
        return !GetTokenID(context).equals(DEFAULT_TOKEN_ID);
    }

}
