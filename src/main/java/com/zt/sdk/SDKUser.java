/*
 * Connects the game SDK's user adapter to BelnemexSDK: construction initialises it with the ZTSDK
 * parameters, and login and logout are forwarded to it. submitExtraData reports role creation
 * (type 2) and level-ups (type 4) to one of two analytics libraries, chosen by ZtApp.SDK_PLATFORM.
 * isSupportMethod answers from a fixed list of method names.
 */
package com.zt.sdk;

import android.app.Activity;

import com.bytedance.applog.GameReportHelper;
import com.kwai.monitor.log.TurboAgent;
import com.belnemex.game.sdk.ZTSDK;
import com.belnemex.game.sdk.ZTUserAdapter;
import com.belnemex.game.sdk.ZTUserExtraData;
import com.belnemex.game.sdk.utils.ZTArrays;
import com.belnemex.gamesdk.ZtApp;
import com.belnemex.gamesdk.log.Log;
import com.zt.sdk.control.BelnemexSDK;

public class SDKUser extends ZTUserAdapter {

    /**
     * Only these names make isSupportMethod return true.
     */
    private String[] supportedMethods = new String[]{"login", "logout", "submitExtraData"};

    /** SDK 初始化函数 */
    public SDKUser(Activity activity) {
        // Runs before any login or logout call can reach BelnemexSDK, since those calls need an
        // instance of this class.
        BelnemexSDK.getInstance().initSDK(ZTSDK.getInstance().getSDKParams());
    }

    /** 游戏登录 */
    @Override
    public void login() {
        BelnemexSDK.getInstance().loginSDK();
    }

    /** 注销登录 */
    @Override
    public void logout() {
        BelnemexSDK.getInstance().logoutSDK();
    }

    /**
     * 创建角色、等级提升时向平台上报数据
     * */
    @Override
    public void submitExtraData(ZTUserExtraData data) {
        // The parent handling runs first, whatever the platform or data type.
        super.submitExtraData(data);
        // Platform 1 reports through GameReportHelper and platform 2 through TurboAgent. Any other
        // value, or any other data type, reports nothing beyond the parent call.
        if(ZtApp.SDK_PLATFORM == 1){
            if(data.getDataType() == 2){
                Log.i("zanta","创建了角色"+data);
                // Appending "" turns a null role name into the text "null".
                GameReportHelper.onEventCreateGameRole(data.getRoleName()+"");

            }else if(data.getDataType() == 4){
                Log.i("zanta","等级提升了"+data);
                GameReportHelper.onEventUpdateLevel(Integer.valueOf(data.getRoleLevel()));
            }
        }else if(ZtApp.SDK_PLATFORM == 2){
            // The branches are in the reverse order to platform 1, but they map the same types: 4
            // to a level-up and 2 to role creation.
            if (data.getDataType() == 4) {
                //上报角色升级信息
                TurboAgent.onGameUpgradeRole(Integer.valueOf(data.getRoleLevel()));
            }else if(data.getDataType() == 2){
                //上报创建角色的数据
                TurboAgent.onGameCreateRole(data.getRoleName());
            }
        }
    }

    /**
     * 判断是否支持指定的方法
     */
    @Override
    public boolean isSupportMethod(String methodName) {
        return ZTArrays.contain(supportedMethods, methodName);
    }
}
