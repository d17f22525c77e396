/*
 * Static helpers over one private SharedPreferences file named by PREF_NAME, which each call opens
 * through getPref with the caller's context.
 */
package com.landafen.Common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the app's preferences.
 */
public class PrefManager {

    private static final String PREF_NAME = "com.landafen.prefs";

    private static SharedPreferences getPref(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A missing value reads as "".
     */
    public static String getMyStringPref(Context context, String key) {
        return getPref(context).getString(key, "");
    }

    public static void setMyStringPref(Context context, String key, String value) {
        // apply updates the in-memory values at once and writes them to disk in the background,
        // with no result to check.
        getPref(context).edit().putString(key, value).apply();
    }

    public static void setMyBooleanPref(Context context, String key, boolean value) {
        getPref(context).edit().putBoolean(key, value).apply();
    }
}
