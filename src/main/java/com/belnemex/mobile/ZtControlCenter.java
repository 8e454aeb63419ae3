/*
 * Lazily created singleton whose login method opens the login screen.
 */
package com.belnemex.mobile;

import android.app.Activity;
import android.content.Intent;

import com.belnemex.gamesdk.activity.ZtLoginActivity;

public class ZtControlCenter {

    private static ZtControlCenter mInstance;

    public static ZtControlCenter getInstance() {
        if (mInstance == null) {
            mInstance = new ZtControlCenter();
        }
        return mInstance;
    }

    /** 打开登录界面 */
    public void login(Activity activity, boolean unused, String unusedText) {
        // Starts ZtLoginActivity as a new screen on top of the caller's Activity.
        activity.startActivity(new Intent(activity, ZtLoginActivity.class));
    }
}
