/*
 * Saves one player Setting as JSON under the key "setting" in the same "player" preferences file
 * that DataBasePlayerResume uses. It converts in both directions with the shared Gson instance
 * from Api.
 */
package com.ralledor.maxis7567.filmjazab2;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralledor.maxis7567.filmjazab2.player.Setting;
import com.ralledor.maxis7567.filmjazab2.services.Api;

public class DataBasePlayerSetting {

    private static String Key = "setting";
    public static final String DEFAULT_SETTING = "{}";
    private static final String PREFS_NAME = "player";

    public static void WriteSetting(Context context, Setting setting) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(Key, Api.gson.toJson(setting));
        editor.commit();
    }

    public static Setting GetSetting(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // With no stored value this parses "{}", so callers get a Setting with empty fields rather
        // than null.
        return Api.gson.fromJson(pref.getString(Key, DEFAULT_SETTING), Setting.class);
    }

    public static boolean thereIsSetting(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A setting that serializes to "{}" is reported as absent, the same as no setting at all.
        return !pref.getString(Key, DEFAULT_SETTING).equals(DEFAULT_SETTING);
    }

}
