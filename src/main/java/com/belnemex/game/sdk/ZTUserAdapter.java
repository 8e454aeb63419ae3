/*
 * Abstract base for a user plugin: subclasses supply login, logout and the method-support check,
 * while reporting role data only logs it unless overridden.
 */
package com.belnemex.game.sdk;

import com.belnemex.gamesdk.log.Log;

/** 框架的用户插件基类 */
public abstract class ZTUserAdapter {

    public abstract void login();

    public abstract void logout();

    public void submitExtraData(ZTUserExtraData data) {
        Log.i("belnemex", "submitExtraData " + data);
    }

    public abstract boolean isSupportMethod(String methodName);
}
