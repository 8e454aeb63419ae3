/*
 * Turns login-flow messages into calls on the game's ZtSDKCallBack on the main thread. A login
 * message builds a ZTToken from the shared session and stores it in ZTSDK before reporting it. A
 * logout message clears that token first.
 */
package com.belnemex.gamesdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.belnemex.game.sdk.ZTSDK;
import com.belnemex.game.sdk.connect.ZtConnectSDK;
import com.belnemex.game.sdk.verify.ZTToken;
import com.belnemex.gamesdk.net.model.LoginReturn;
import com.belnemex.gamesdk.net.status.ZtBaseInfo;

public class ZtCallBackListener {

    /** 登录流程回调，初始化时设置 */
    public static OnLoginProcessListener mOnLoginProcessListener;

    public interface OnCallbackListener {
        void callback(int code);
    }

    /** 1 登录成功, -82 退出登录 */
    public static class OnLoginProcessListener extends Handler {

        private final ZtConnectSDK.ZtSDKCallBack mCallBack;

        public OnLoginProcessListener(ZtConnectSDK.ZtSDKCallBack callBack) {
            // Bound to the main looper, so the game's callbacks run on the UI thread whichever
            // thread sends the message.
            super(Looper.getMainLooper());
            mCallBack = callBack;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // ZtBaseInfo.gSessionObj must be set before message 1 is sent, because its
                    // fields are read without a null check.
                    LoginReturn session = ZtBaseInfo.gSessionObj;
                    ZTToken token = new ZTToken(session.getRet() == 1, session.getUid(), session.getUname(),
                            session.getSessionid());
                    ZTSDK.getInstance().setUToken(token);
                    mCallBack.onLoginResult(token);
                    break;
                case -82:
                    // The token is cleared before the game is told, so a callback that reads ZTSDK
                    // already sees no user.
                    ZTSDK.getInstance().setUToken(null);
                    mCallBack.onLogoutResult(-82);
                    break;
                default:
                    break;
            }
        }
    }
}
