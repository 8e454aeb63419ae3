/*
 * Bridges a plugin host to the SDK using the Activity held by ZTSDK. Init registers a callback
 * that logs results and finishes the Activity on exit, login goes to ZtAPI, and logout goes to
 * ZtPlatform. The logout callback removes the floating icon on code -82 and forwards every code to
 * the shared login-process listener when one is set.
 */
package com.zt.sdk.control;

import android.os.Bundle;

import com.belnemex.game.sdk.ZTSDK;
import com.belnemex.game.sdk.connect.ZtConnectSDK;
import com.belnemex.game.sdk.verify.ZTToken;
import com.belnemex.gamesdk.ZtCallBackListener;
import com.belnemex.gamesdk.ZtPlatform;
import com.belnemex.gamesdk.floatView.ZtFloatView;
import com.belnemex.gamesdk.log.Log;
import com.belnemex.mobile.ZtAPI;

/** 插件与SDK之间的桥接 */
public class BelnemexSDK {

    private static BelnemexSDK mInstance;

    public static BelnemexSDK getInstance() {
        if (mInstance == null) {
            mInstance = new BelnemexSDK();
        }
        return mInstance;
    }

    public void initSDK(Bundle params) {
        // ZTSDK must already hold the Activity, because its context is passed in here; ztInitSDK
        // then sets it on ZTSDK again.
        ZtAPI.getInstance().ztInitSDK(ZTSDK.getInstance().getContext(), new ZtConnectSDK.ZtSDKCallBack() {
            @Override
            public void onLoginResult(ZTToken token) {
                Log.i("belnemex", "plugin login " + token);
            }

            @Override
            public void onLogoutResult(int code) {
                Log.i("belnemex", "plugin logout " + code);
            }

            @Override
            public void onExit() {
                // Exit closes the game Activity held by ZTSDK.
                ZTSDK.getInstance().getContext().finish();
            }

            @Override
            public void onInitResult(int state) {
                Log.i("belnemex", "plugin init " + state);
            }
        }, false);
    }

    public void loginSDK() {
        ZtAPI.getInstance().ztLogin(ZTSDK.getInstance().getContext());
    }

    public void logoutSDK() {
        ZtPlatform.getInstance().ztLogout(ZTSDK.getInstance().getContext(), new ZtCallBackListener.OnCallbackListener() {
            @Override
            public void callback(int code) {
                if (code == -82) {
                    // 退出后去掉悬浮图标：它的账号页要有登录信息
                    ZTSDK.getInstance().getContext().runOnUiThread(new Runnable() {
                        // The floating view is removed on the UI thread, as view changes require.
                        @Override
                        public void run() {
                            ZtFloatView.getInstance().onDestroyFloatView();
                        }
                    });
                }
                // The listener is set by ztInitSDK; before that, codes are not forwarded.
                if (ZtCallBackListener.mOnLoginProcessListener != null) {
                    ZtCallBackListener.mOnLoginProcessListener.sendEmptyMessage(code);
                }
            }
        });
    }
}
