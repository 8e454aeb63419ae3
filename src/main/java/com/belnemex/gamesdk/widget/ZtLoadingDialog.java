/*
 * Keeps at most one loading dialog open at a time, in a static field.
 */
package com.belnemex.gamesdk.widget;

import android.app.Activity;
import android.app.Dialog;

import com.belnemex.gamesdk.base.CommonFunctionUtils;
import com.belnemex.gamesdk.custom.CustProgressDialog;
import com.belnemex.gamesdk.utils.ResInstance;

/** 请求中的等待框 */
public class ZtLoadingDialog {

    private static Dialog mLoadingDialog;

    public static void showDialogForLoading(Activity activity, String msg, boolean cancelable) {
        // Closes any dialog still showing, so a second call replaces the first dialog instead of
        // stacking on top of it.
        cancelDialogForLoading();
        mLoadingDialog = new CustProgressDialog(activity, ResInstance.getInstance().getStyle("belnemex_LoginDialog"), msg);
        mLoadingDialog.setCancelable(cancelable);
        mLoadingDialog.show();
    }

    public static void cancelDialogForLoading() {
        CommonFunctionUtils.cancelDialog(mLoadingDialog);
        // Clearing the field drops the reference to the closed dialog and its Activity.
        mLoadingDialog = null;
    }
}
