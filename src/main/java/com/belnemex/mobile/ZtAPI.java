/*
 * Entry point the game calls: a lazily created singleton that stores the game's callback, fills
 * the shared static state and asks the server to initialise, then reports 0 or 1 through
 * onInitResult. Login starts by showing the game notice, and exit forwards to the stored callback,
 * so ztInitSDK must run first. The identification and pay listeners here only log their results,
 * and of the lifecycle hooks only ztOnDestroy acts, removing the floating view.
 */
package com.belnemex.mobile;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.belnemex.game.sdk.ZTSDK;
import com.belnemex.game.sdk.connect.ZtConnectSDK;
import com.belnemex.game.sdk.utils.ZTHttpUtils;
import com.belnemex.gamesdk.ZtCallBackListener;
import com.belnemex.gamesdk.floatView.ZtFloatView;
import com.belnemex.gamesdk.log.Log;
import com.belnemex.gamesdk.net.http.StringCallback;
import com.belnemex.gamesdk.net.http.ZtHttpUtils;
import com.belnemex.gamesdk.net.status.ZtBaseInfo;
import com.belnemex.gamesdk.utils.ResInstance;
import com.belnemex.mobile.gamenotice.ZtShowGameNotice;
import com.belnemex.statistics.entity.Constants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK对游戏提供的接口
 */
public class ZtAPI {

    private static ZtAPI mInstance;
    /**
     * Set by ztInitSDK and used by ztExit.
     */
    private ZtConnectSDK.ZtSDKCallBack mCallBack;

    /** 实名认证结果 */
    public interface OnIdentificationListener {
        void onIdentificationUpdate(int ageLevel, int code);
    }

    /** 支付结果：10 成功, 11 未支付 */
    public interface PayResultListener {
        void onPayResult(int code);
    }

    private final OnIdentificationListener mOnIdentificationListener = new OnIdentificationListener() {
        @Override
        public void onIdentificationUpdate(int ageLevel, int code) {
            Log.i("belnemex", "identification ageLevel=" + ageLevel + " code=" + code);
        }
    };

    private final PayResultListener mPayResultListener = new PayResultListener() {
        @Override
        public void onPayResult(int code) {
            Log.i("belnemex", "pay result " + code);
        }
    };

    /**
     * Creates the instance on the first call and returns the same one afterward.
     */
    public static ZtAPI getInstance() {
        if (mInstance == null) {
            mInstance = new ZtAPI();
        }
        return mInstance;
    }

    public void ztInitSDK(Activity activity, final ZtConnectSDK.ZtSDKCallBack callBack, boolean unused) {
        mCallBack = callBack;
        // Stores the Activity as the shared context that other SDK code reads, such as
        // BaseService.encryptUDID.
        ZtBaseInfo.gContext = activity;
        // The game id comes from manifest metadata under BELNEMEX_GAME_ID and is kept as text.
        ZtBaseInfo.gAppId = String.valueOf(ZTHttpUtils.getIntFromMateData(activity, "BELNEMEX_GAME_ID"));
        ResInstance.init(activity);
        ZTSDK.getInstance().setContext(activity);
        // Routes login-process messages to the game's callback; BelnemexSDK.logoutSDK sends its
        // codes through this listener.
        ZtCallBackListener.mOnLoginProcessListener = new ZtCallBackListener.OnLoginProcessListener(callBack);
        // Posts the action init with the app id and SDK version to the passport endpoint.
        ZtHttpUtils.getInstance().postBASE_URL()
                .addDo("init")
                .addParams("appid", ZtBaseInfo.gAppId)
                .addParams("sdk_version_code", Constants.SDK_VERSION)
                .build()
                .executeUnionId(new StringCallback() {
                    @Override
                    public void onResult(String result) {
                        try {
                            JSONObject json = new JSONObject(result);
                            // ret is read as text, so both "1" and 1 in the JSON match; any other
                            // value, such as "0", falls through to failure.
                            if ("1".equals(json.optString("ret"))) {
                                ZtConnectSDK.getInstance().setRe_showWindow(json.optJSONObject("showWindow"));
                                // Reports 0 for success once the server's showWindow settings are
                                // stored.
                                callBack.onInitResult(0);
                                return;
                            }
                        } catch (JSONException e) {
                            Log.e("belnemex", "init failed: " + e.getMessage());
                        }
                        // Reached on any ret other than 1 or on unparseable JSON, and reports 1.
                        callBack.onInitResult(1);
                    }
                });
    }

    public void ztLogin(Activity activity) {
        // Login goes through the notice first; the notice screen's close button later calls
        // doLoginAfterShowNotice.
        ZtShowGameNotice.getInstance().show(activity, null);
    }

    public void ztExit(Activity activity) {
        // mCallBack stays null until ztInitSDK has run.
        mCallBack.onExit();
    }

    public void ztSetScreenOrientation(int orientation) {
        ZtBaseInfo.screenOrientation = orientation;
    }

    public void ztPrintVersion() {
        Log.i("belnemex", "SDK version " + Constants.SDK_VERSION);
    }

    /**
     * Both listeners are fixed instances created with this object, and they only log.
     */
    public OnIdentificationListener getOnIdentificationListener() {
        return mOnIdentificationListener;
    }

    public PayResultListener getPayResultListener() {
        return mPayResultListener;
    }

    // 生命周期：本版本没有渠道SDK需要转发
    public void ztOnCreate(Bundle savedInstanceState) {
    }

    public void ztOnStart() {
    }

    public void ztOnRestart() {
    }

    public void ztOnResume() {
    }

    public void ztOnPause() {
    }

    public void ztOnStop() {
    }

    public void ztOnNewIntent(Intent intent) {
    }

    public void ztOnSaveInstanceState(Bundle outState) {
    }

    public void ztOnActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void ztOnConfigurationChanged(Configuration newConfig) {
    }

    /**
     * Removes the floating icon when the game's Activity is destroyed.
     */
    public void ztOnDestroy() {
        ZtFloatView.getInstance().onDestroyFloatView();
    }
}
