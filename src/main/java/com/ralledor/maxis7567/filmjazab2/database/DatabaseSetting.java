/*
 * Stores one Setting as a Gson JSON string in its own private SharedPreferences file, separate
 * from DatabaseNet even though both use the same key name. "{}" marks an empty store: reset writes
 * it and hasData checks for it. get on an empty store parses "{}", so no field of the returned
 * Setting comes from storage.
 */
package com.ralledor.maxis7567.filmjazab2.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.ralledor.maxis7567.filmjazab2.model.Setting;

public class DatabaseSetting {
    private static final String PREFS_NAME = "DatabaseSetting";
    public static final String Empty = "{}";
    private static final Gson gson = new Gson();
    private static final String KEY = "Token";


    public static void write(Context context, Setting data) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY, gson.toJson(data));
        // apply saves in the background, unlike the blocking commit in reset.
        editor.apply();
    }

    public static void reset(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY, Empty);
        editor.commit();
    }

    public static Setting get(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String data = prefs.getString(KEY, Empty);
        return gson.fromJson(data, Setting.class);
    }

    public static boolean hasData(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String data = prefs.getString(KEY, Empty);
        // Only the exact marker counts as empty; any other stored string counts as data.
        return !data.equals(Empty);
    }
}
