/*
 * Dialog built on the given theme that shows the belnemex_progress_dialog layout with the given
 * message in its text view.
 */
package com.belnemex.gamesdk.custom;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.belnemex.gamesdk.utils.ResInstance;

/** 带进度圈和文字的等待框 */
public class CustProgressDialog extends Dialog {

    public CustProgressDialog(Context context, int theme, String msg) {
        super(context, theme);
        setContentView(ResInstance.getInstance().getLayout("belnemex_progress_dialog"));
        ((TextView) findViewById(ResInstance.getInstance().getId("belnemex_tv_progress_msg"))).setText(msg);
    }
}
