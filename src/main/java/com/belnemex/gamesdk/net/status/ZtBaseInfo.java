/*
 * Static, process-wide state shared across the SDK: the current login reply, the game's app id and
 * Activity, and the screen orientation, the last three set through ZtAPI.
 */
package com.belnemex.gamesdk.net.status;

import android.content.Context;

import com.belnemex.gamesdk.net.model.LoginReturn;

public class ZtBaseInfo {

    /** 当前登录信息 */
    public static LoginReturn gSessionObj;
    public static String gAppId;
    /** 游戏的Activity */
    public static Context gContext;
    /** 0 横屏, 1 竖屏 */
    public static int screenOrientation;
}
