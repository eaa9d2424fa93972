/*
 * Reads and writes string and boolean values in the single private SharedPreferences file named by
 * Constants.preferenceFileName. The save methods use commit, which writes to disk synchronously on
 * the calling thread, while setPrefList uses apply, which writes in the background. The getters
 * differ in the fallback they return for a missing key.
 */
package com.zenlavex.videolocker.equalizerplayer.Utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {

    public static void saveString(Context context, String key, String stringSave) {
        SharedPreferences.Editor loginPrefsEditor = context.
                getSharedPreferences(Constants.preferenceFileName, Context.MODE_PRIVATE).edit();
        loginPrefsEditor.putString(key, stringSave);
        loginPrefsEditor.commit();
    }

    public static String getString(Context context, String keyGet) {
        SharedPreferences loginPrefs = context.getSharedPreferences(Constants.preferenceFileName,
                Context.MODE_PRIVATE);
        // Returns null when the key was never saved, so callers must null-check the result.
        return loginPrefs.getString(keyGet, null);
    }

    public static String getPrefList(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(Constants.preferenceFileName, Context.MODE_PRIVATE);
        // Uses the fixed key pref_list and returns an empty string when nothing is stored.
        return sharedPreferences.getString("pref_list", "");
    }

    public static void setPrefList(Context context, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(Constants.preferenceFileName, Context.MODE_PRIVATE).edit();
        editor.putString("pref_list", value).apply();
    }

    public static String getLastDate(Context context, String keyGet) {
        SharedPreferences loginPrefs = context.getSharedPreferences(Constants.preferenceFileName,
                Context.MODE_PRIVATE);
        // A missing key yields the literal text lastDate rather than null, so callers detect the
        // unset case by comparing against that text.
        return loginPrefs.getString(keyGet, "lastDate");
    }

    public static void saveBoolean(Context context, String key,
                                          boolean booleanSave) {
        SharedPreferences.Editor loginPrefsEditor = context.
                getSharedPreferences(Constants.preferenceFileName, Context.MODE_PRIVATE).edit();
        loginPrefsEditor.putBoolean(key, booleanSave);
        loginPrefsEditor.commit();
    }

    public static boolean getBoolean(Context context, String keyGet) {
        SharedPreferences loginPrefs = context.getSharedPreferences(Constants.preferenceFileName,
                Context.MODE_PRIVATE);
        // A missing key reads as false, the same as a value explicitly saved as false.
        return loginPrefs.getBoolean(keyGet, false);
    }
}
