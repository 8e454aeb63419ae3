/*
 * Process-wide singleton that keeps the game activity and the current login token, and reads SDK
 * settings from the manifest meta-data through that stored activity.
 */
package com.belnemex.game.sdk;

import android.app.Activity;
import android.os.Bundle;

import com.belnemex.game.sdk.utils.ZTHttpUtils;
import com.belnemex.game.sdk.verify.ZTToken;

public class ZTSDK {

    private static ZTSDK mInstance;
    private Activity mContext;
    /**
     * Set from the session when a login message arrives and set to null on logout, both in
     * OnLoginProcessListener.
     */
    private ZTToken mUToken;

    public static ZTSDK getInstance() {
        if (mInstance == null) {
            mInstance = new ZTSDK();
        }
        return mInstance;
    }

    public void setContext(Activity context) {
        mContext = context;
    }

    public Activity getContext() {
        return mContext;
    }

    public ZTToken getUToken() {
        return mUToken;
    }

    public void setUToken(ZTToken token) {
        mUToken = token;
    }

    /** 本版本没有接入设备标识(OAID)服务，始终为空 */
    public String getOAID() {
        return "";
    }

    /** manifest中的meta-data */
    public Bundle getSDKParams() {
        // setContext must have run first, because the lookup goes through the stored activity.
        return ZTHttpUtils.getMetaData(mContext);
    }
}
