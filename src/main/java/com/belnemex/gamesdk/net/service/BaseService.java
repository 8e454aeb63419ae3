/*
 * Holds the two HTTPS endpoints on the shared web host and derives the device identifier that is
 * sent to them.
 */
package com.belnemex.gamesdk.net.service;

import com.belnemex.gamesdk.net.status.ZtBaseInfo;
import com.belnemex.gamesdk.net.utilss.MD5;
import com.belnemex.gamesdk.statistics.util.Util;
import com.belnemex.statistics.entity.Constants;

public class BaseService {

    /** 通行证接口 */
    public static final String BASE_URL = "https://" + Constants.BASE_WWW_HOST + "/user/sdk_passport.php";
    /** 礼包接口 */
    public static final String NEW_DATAS_URL = "https://" + Constants.BASE_WWW_HOST + "/api/datas.php";

    /** 设备号的MD5 */
    public static String encryptUDID() throws Exception {
        // Hashes the device's ANDROID_ID, read through the stored game context;
        // ZtBaseInfo.gContext must be set first, which ZtAPI.ztInitSDK does.
        return MD5.getMD5String(Util.getDeviceParams(ZtBaseInfo.gContext));
    }
}
