/*
 * Keeps one DataNet as a Gson JSON string under a single key in a private SharedPreferences file,
 * where "{}" means nothing is stored. reset writes that marker back, hasData tests for it, and get
 * on an empty store returns a DataNet with selectedAddress 0 and a null date.
 */
package com.ralledor.maxis7567.filmjazab2.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

public class DatabaseNet {
    private static final String PREFS_NAME = "DatabaseNet";
    public static final String Empty = "{}";
    private static final Gson gson = new Gson();
    private static final String KEY = "Token";


    public static void write(Context context, DataNet data) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY, gson.toJson(data));
        // apply saves in the background, while reset uses commit, which returns only after the
        // write finishes.
        editor.apply();
    }

    public static void reset(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY, Empty);
        editor.commit();
    }

    public static DataNet get(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String data = prefs.getString(KEY, Empty);
        return gson.fromJson(data, DataNet.class);
    }

    public static boolean hasData(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String data = prefs.getString(KEY, Empty);
        // Any stored text other than the exact marker counts as data.
        return !data.equals(Empty);
    }
}
