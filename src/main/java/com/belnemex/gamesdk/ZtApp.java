/*
 * Application subclass that, at process start, reads the BELNEMEX_SDK_PLATFORM meta-data into a
 * static field; a missing key leaves it 0.
 */
package com.belnemex.gamesdk;

import android.app.Application;

import com.belnemex.game.sdk.utils.ZTHttpUtils;

public class ZtApp extends Application {

    /** 1 上报头条(GameReportHelper), 2 上报快手(TurboAgent), 其它不上报 */
    public static int SDK_PLATFORM;

    @Override
    public void onCreate() {
        super.onCreate();
        SDK_PLATFORM = ZTHttpUtils.getIntFromMateData(this, "BELNEMEX_SDK_PLATFORM");
    }
}
