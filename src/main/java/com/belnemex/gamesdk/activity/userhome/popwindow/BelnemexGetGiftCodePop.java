/*
 * Popup that shows a gift code and can copy it to the clipboard; it shows itself as soon as it is
 * built, centred on the activity. For a gift already claimed it shows the stored code. Otherwise
 * it requests the code from the server, and on success marks the gift claimed, stores the code on
 * it and refreshes the given adapter. On a refusal or an unreadable reply it shows a toast and
 * closes.
 */
package com.belnemex.gamesdk.activity.userhome.popwindow;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.belnemex.gamesdk.net.http.StringCallback;
import com.belnemex.gamesdk.net.http.ZtHttpUtils;
import com.belnemex.gamesdk.net.model.GiftHttpResult;
import com.belnemex.gamesdk.net.status.ZtBaseInfo;
import com.belnemex.gamesdk.utils.ResInstance;
import com.belnemex.sdk.net.service.BaseService;
import com.belnemex.statistics.entity.Constants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 礼包码弹窗：已领取的显示礼包码，未领取的先领取再显示；可复制
 */
public class BelnemexGetGiftCodePop extends PopupWindow {

    private final Activity mActivity;
    private final TextView mCodeView;

    /**
     * @param adapter 领取后刷新的列表，可为空
     */
    public BelnemexGetGiftCodePop(Activity activity, int width, int height, final GiftHttpResult.DataBean gift,
                                  final BaseAdapter adapter) {
        // The size comes from the caller; ZtGiftFragmentAdapter passes the size of the fragment
        // view.
        super(width, height);
        mActivity = activity;
        ResInstance res = ResInstance.getInstance();
        View view = LayoutInflater.from(activity).inflate(res.getLayout("belnemex_gift_code_pop"), null);
        setContentView(view);
        setFocusable(true);
        mCodeView = view.findViewById(res.getId("belnemex_tv_gift_code"));
        view.findViewById(res.getId("belnemex_tv_gift_code_copy")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cm = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies whatever the code view holds at that moment, which is the placeholder
                // while a request is still running.
                cm.setText(mCodeView.getText());
                Toast.makeText(mActivity, "礼包码已复制", Toast.LENGTH_SHORT).show();
            }
        });
        view.findViewById(res.getId("belnemex_tv_gift_code_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Shown before the request starts, so the placeholder is visible while the user waits.
        showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        if (gift.getHad() == 1) {
            mCodeView.setText(gift.getCode());
            return;
        }
        mCodeView.setText("领取中...");
        // gSessionObj must be set, because its session id is sent with the request. ZtHttpUtils
        // delivers the reply on the main thread, so the views can be updated directly.
        ZtHttpUtils.getInstance().get().url(BaseService.NEW_DATAS_URL)
                .addDo("getgamecode")
                .addParams("android_version", Constants.SDK_VERSION)
                .addParams("id", String.valueOf(gift.getId()))
                .addParams("phpsessid", ZtBaseInfo.gSessionObj.getSessionid())
                .build()
                .executeUnionId(new StringCallback() {
                    @Override
                    public void onResult(String result) {
                        try {
                            JSONObject json = new JSONObject(result);
                            // ret is read as a string and compared with 1; a reply that lacks ret,
                            // or lacks code on success, throws JSONException and takes the failure
                            // path.
                            if ("1".equals(json.getString("ret"))) {
                                // This gift object is shared with the adapter's list, so setting
                                // it here is what turns the row to claimed on refresh.
                                gift.setHad(1);
                                gift.setCode(json.getString("code"));
                                mCodeView.setText(gift.getCode());
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                                return;
                            }
                            Toast.makeText(mActivity, json.optString("msg"), Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            Toast.makeText(mActivity, "领取失败", Toast.LENGTH_SHORT).show();
                        }
                        dismiss();
                    }
                });
    }
}
