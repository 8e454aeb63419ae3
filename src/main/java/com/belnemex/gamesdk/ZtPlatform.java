/*
 * Singleton entry points for the game: the current user id, logout and payment. ztPay stores the
 * order in mPayParams and opens the SDK UI on the pay fragment, which reads the order from there.
 */
package com.belnemex.gamesdk;

import android.app.Activity;
import android.content.Intent;

import com.belnemex.gamesdk.activity.HomeContentLayout;
import com.belnemex.gamesdk.activity.ZtSDKUIActivity;
import com.belnemex.gamesdk.net.status.ZtBaseInfo;

public class ZtPlatform {

    private static ZtPlatform mInstance;
    /** 当前支付的订单 */
    public ZtPayParams mPayParams;

    public static ZtPlatform getInstance() {
        if (mInstance == null) {
            mInstance = new ZtPlatform();
        }
        return mInstance;
    }

    public String ztGetUid() {
        // Returns an empty string when there is no session.
        return ZtBaseInfo.gSessionObj == null ? "" : ZtBaseInfo.gSessionObj.getUid();
    }

    /** 结束当前会话，回调-82 */
    public void ztLogout(Activity activity, ZtCallBackListener.OnCallbackListener listener) {
        ZtBaseInfo.gSessionObj = null;
        // -82 is the same code OnLoginProcessListener treats as a logout.
        listener.callback(-82);
    }

    /** 打开支付界面 */
    public void ztPay(Activity activity, ZtPayParams params) {
        mPayParams = params;
        Intent intent = new Intent(activity, ZtSDKUIActivity.class);
        intent.putExtra("init_fragment", HomeContentLayout.FRAGMENT_ID_PAY);
        activity.startActivity(intent);
    }
}
