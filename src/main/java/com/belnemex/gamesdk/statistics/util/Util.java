/*
 * Reads the device's ANDROID_ID, which BaseService hashes to identify the device.
 */
package com.belnemex.gamesdk.statistics.util;

import android.content.Context;
import android.provider.Settings;

public class Util {

    /** 设备号(ANDROID_ID) */
    public static String getDeviceParams(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
