/*
 * Dialog fragment with a title, a message and two buttons. Cancel only closes it, and confirm runs
 * the given listener and then closes it. The texts and listener come only from the four-argument
 * constructor.
 */
package com.belnemex.gamesdk.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnemex.gamesdk.utils.ResInstance;

/** 标题、内容、取消和确定 */
public class ZtCommomDialog extends DialogFragment {

    private String mTitle;
    private String mMsg;
    private View.OnClickListener mConfirmListener;

    /**
     * The framework recreates fragments through a public no-argument constructor; an instance made
     * this way has no texts and no listener.
     */
    public ZtCommomDialog() {
    }

    public ZtCommomDialog(String title, String msg, boolean unused, View.OnClickListener confirmListener) {
        mTitle = title;
        mMsg = msg;
        mConfirmListener = confirmListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ResInstance res = ResInstance.getInstance();
        View view = inflater.inflate(res.getLayout("belnemex_common_dialog"), container, false);
        ((TextView) view.findViewById(res.getId("belnemex_tv_dialog_title"))).setText(mTitle);
        ((TextView) view.findViewById(res.getId("belnemex_tv_dialog_msg"))).setText(mMsg);
        view.findViewById(res.getId("belnemex_tv_dialog_cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(res.getId("belnemex_tv_dialog_confirm")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; confirm still dismisses the dialog without it.
                if (mConfirmListener != null) {
                    mConfirmListener.onClick(v);
                }
                // Runs after the listener, so the listener still sees the dialog attached.
                dismiss();
            }
        });
        return view;
    }
}
