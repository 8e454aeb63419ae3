/*
 * Singleton that defines the callback interface the game implements for init, login, logout and
 * exit results, and holds the announcement-window JSON from the last initialization.
 */
package com.belnemex.game.sdk.connect;

import com.belnemex.game.sdk.verify.ZTToken;

import org.json.JSONObject;

public class ZtConnectSDK {

    private static ZtConnectSDK mInstance;
    private JSONObject re_showWindow = new JSONObject();

    public interface ZtSDKCallBack {
        void onLoginResult(ZTToken token);

        void onLogoutResult(int code);

        void onExit();

        void onInitResult(int state);
    }

    public static ZtConnectSDK getInstance() {
        if (mInstance == null) {
            mInstance = new ZtConnectSDK();
        }
        return mInstance;
    }

    /** 最近一次初始化返回的公告窗配置 */
    public JSONObject getRe_showWindow() {
        return re_showWindow;
    }

    public void setRe_showWindow(JSONObject showWindow) {
        // A null argument is replaced by an empty object, so the getter never returns null.
        re_showWindow = showWindow == null ? new JSONObject() : showWindow;
    }
}
