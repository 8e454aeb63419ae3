/*
 * Small helpers: one dismisses a dialog only when it exists and is showing, and the others read
 * the agent, site and CP ids from manifest meta-data as strings, empty when absent.
 */
package com.belnemex.gamesdk.base;

import android.app.Dialog;
import android.content.Context;

import com.belnemex.game.sdk.utils.ZTHttpUtils;

public class CommonFunctionUtils {

    public static void cancelDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static String getAgentId(Context context) {
        return ZTHttpUtils.getStringFromMateData(context, "BELNEMEX_AGENT_ID");
    }

    public static String getSiteId(Context context) {
        return ZTHttpUtils.getStringFromMateData(context, "BELNEMEX_SITE_ID");
    }

    public static String getCorpsId(Context context) {
        return ZTHttpUtils.getStringFromMateData(context, "BELNEMEX_CP_ID");
    }
}
