/*
 * Stores whether ads are removed as a single boolean in the app's private shared preferences file.
 */
package com.tordevik.smokearteffect.util;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {
    private static final String PREFS_NAME = "app_preferences";
    private static final String KEY_ADS_REMOVED = "ads_removed";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void setAdsRemoved(Context context, boolean removed) {
        // apply writes to disk in the background, while isAdsRemoved sees the new value at once.
        getPrefs(context).edit().putBoolean(KEY_ADS_REMOVED, removed).apply();
    }

    public static boolean isAdsRemoved(Context context) {
        // Returns false until setAdsRemoved has stored a value.
        return getPrefs(context).getBoolean(KEY_ADS_REMOVED, false);
    }
}
