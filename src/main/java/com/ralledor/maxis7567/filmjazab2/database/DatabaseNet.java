package com.ralledor.maxis7567.filmjazab2.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * Stores a single DataNet as JSON in shared preferences under the "Token" key.
 */
public class DatabaseNet {
    private static final String TOKEN_DB = "DatabaseNet";
    public static final String Empty = "{}";
    private static final Gson gson = new Gson();
    private static final String TOKEN = "Token";


    public static void write(Context context, DataNet data) {
        SharedPreferences prefs = context.getSharedPreferences(TOKEN_DB, Context.MODE_PRIVATE);
        SharedPreferences.Editor tokenPrefsEditor = prefs.edit();
        tokenPrefsEditor.putString(TOKEN, gson.toJson(data));
        // apply() writes to disk in the background; a get() right after still sees the new value
        // in memory.
        tokenPrefsEditor.apply();
    }

    public static void reset(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(TOKEN_DB, Context.MODE_PRIVATE);

        SharedPreferences.Editor tokenPrefsEditor = prefs.edit();
        tokenPrefsEditor.putString(TOKEN, Empty);
        // commit() writes synchronously, so the reset is on disk when this returns.
        tokenPrefsEditor.commit();
    }

    public static DataNet get(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(TOKEN_DB, Context.MODE_PRIVATE);
        // When nothing is stored the "{}" default yields a DataNet whose fields are left at
        // default values rather than null.
        String data = prefs.getString(TOKEN, Empty);
        DataNet user = gson.fromJson(data, DataNet.class);
        return user;
    }

    public static boolean isEmpty(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(TOKEN_DB, Context.MODE_PRIVATE);
        String data = prefs.getString(TOKEN, Empty);
        // Returns true when data is present, the opposite of what the name suggests.
        return !data.equals(Empty);
    }
}
