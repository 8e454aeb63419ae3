/*
 * Reads the application's manifest meta-data and wraps it in typed lookups that fall back to
 * defaults instead of failing.
 */
package com.belnemex.game.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/** 读取manifest中的meta-data */
public class ZTHttpUtils {

    public static Bundle getMetaData(Context context) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // Callers never get null: no meta-data and an unknown package both yield an empty
            // Bundle.
            return metaData == null ? new Bundle() : metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return new Bundle();
        }
    }

    public static int getIntFromMateData(Context context, String key) {
        // Bundle.getInt returns 0 when the key is missing or not an int.
        return getMetaData(context).getInt(key);
    }

    public static String getStringFromMateData(Context context, String key) {
        Object value = getMetaData(context).get(key);
        // String.valueOf also covers meta-data the manifest stores as numbers; a missing key gives
        // an empty string.
        return value == null ? "" : String.valueOf(value);
    }
}
