/*
 * Wraps one private SharedPreferences file and reads the screen size and app label from a Context;
 * ZtUtils extends it to add boolean values and more.
 */
package com.belnemex.gamesdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class ImageUtils {

    private static final String PREFERENCES = "belnemex";

    /**
     * Protected so that subclasses such as ZtUtils share the same preferences file.
     */
    protected static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static String getApplicationName(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    public static void setSharePreferences(Context context, String key, String value) {
        // apply() writes to disk in the background and returns at once.
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static String getStringKeyForValue(Context context, String key) {
        // A missing key yields an empty string, not null.
        return getPreferences(context).getString(key, "");
    }
}
