/*
 * Full-screen activity that shows HomeContentLayout and opens the page whose constant arrives in
 * the init_fragment intent extra, with the account page as the default. When SDK_PLATFORM is 2, it
 * reports page resume and pause through TurboAgent. If the activity was opened on the pay page and
 * payment parameters exist, destroying it schedules an order check 1.5 seconds later. The check
 * result decides which purchase report is sent and which code reaches the pay result listener.
 */
package com.belnemex.gamesdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.bytedance.applog.GameReportHelper;
import com.kwai.monitor.log.TurboAgent;
import com.belnemex.gamesdk.ZtApp;
import com.belnemex.gamesdk.ZtPlatform;
import com.belnemex.gamesdk.log.Log;
import com.belnemex.gamesdk.net.http.StringCallback;
import com.belnemex.gamesdk.net.http.ZtHttpUtils;
import com.belnemex.mobile.ZtAPI;
import com.belnemex.sdk.net.utilss.MD5;
import com.belnemex.statistics.entity.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class ZtSDKUIActivity extends Activity implements View.OnClickListener {

    private HomeContentLayout layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        layout = new HomeContentLayout(this);
        // The constructor has already queued the account page; this call queues its removal and
        // adds the requested page.
        layout.setFragment_flag(getIntent().getIntExtra("init_fragment",HomeContentLayout.FRAGMENT_HOME));
        // Both queued transactions run after onCreate returns, once the layout holding the
        // fl_fragment container is in the window.
        setContentView(layout);

    }


    @Override
    public void onClick(View v) {

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Platform 1 needs no page callbacks; only platform 2 reports.
        if (ZtApp.SDK_PLATFORM == 1) {
            // 无具体执行操作
        } else if (ZtApp.SDK_PLATFORM == 2) { // 快手上报
            TurboAgent.onPageResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(0, 0); //关闭过渡

        if (ZtApp.SDK_PLATFORM == 1) {
            // 无具体执行操作
        } else if (ZtApp.SDK_PLATFORM == 2) { // 快手上报
            TurboAgent.onPagePause(this);
        }
    }

    @Override
    protected void onDestroy() {
        // The posted check outlives this activity; it reads only the shared ZtPlatform payment
        // parameters and uses no views.
        super.onDestroy();
        // 支付
        if (getIntent().getIntExtra("init_fragment", HomeContentLayout.FRAGMENT_HOME) == HomeContentLayout.FRAGMENT_ID_PAY
                && ZtPlatform.getInstance().mPayParams != null) {
            // 游戏调起支付后，关闭支付界面延迟1.5秒进行订单校验
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Seconds since the epoch, so 12345678 ms becomes 12345.
                    long timestamp = System.currentTimeMillis() / 1000;

                    // The signature is the MD5 of the order ID, the timestamp and a fixed suffix
                    // joined as text; for order A1 at 12345, it hashes "A112345" followed by the
                    // suffix.
                    String sign = MD5.getMD5String(ZtPlatform.getInstance().mPayParams.getOrderID() + timestamp + "YOUR_SIGN_KEY");

                    // Sends order, timestamp and sign as parameters on a GET to check_order on
                    // Constants.BASE_HOST; the timestamp sent is the same one that went into the
                    // signature.
                    ZtHttpUtils.getInstance().get().url("https://www." + Constants.BASE_HOST + "/pay/check_order.php")
                            .emptyParams().addParams("sign", sign)
                            .addParams("qreg", "1")
                            .addParams("order", ZtPlatform.getInstance().mPayParams.getOrderID())
                            .addParams("timestamp", String.valueOf(timestamp))
                            .build().executeUnionId(new StringCallback() {
                        @Override
                        public void onResult(String result) {
                            // An empty response is only logged, and no pay result code is sent.
                            if (TextUtils.isEmpty(result)) {
                                Log.e("belnemex", "支付失败");
                            } else {
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    // getString throws JSONException when ret or isreg is missing,
                                    // and the catch below only logs.
                                    if (jsonObject.getString("ret").equals("1")) {
                                        // 支付成功后上报头条或快手
                                        if (ZtApp.SDK_PLATFORM == 1) {
                                            // 只有充值大于1且为注册上报订单才上报
                                            if (ZtPlatform.getInstance().mPayParams.getPrice() > 1
                                                    && jsonObject.getString("isreg").equals("1")) {
                                                // On platform 1, a purchase is reported only when
                                                // the price exceeds 1 and the server returns isreg
                                                // "1"; a price of 1 is not reported.
                                                GameReportHelper.onEventPurchase("game", null,
                                                        null, 1, null, null,
                                                        true,
                                                        ZtPlatform.getInstance().mPayParams.getPrice());
                                                Log.e("belnemex", "已上报头条");
                                            }
                                        } else if (ZtApp.SDK_PLATFORM == 2) {
                                            // 快手上报
                                            TurboAgent.onPay(ZtPlatform.getInstance().mPayParams.getPrice());
                                            Log.e("belnemex", "已上报快手");

                                        }

                                        // Code 10 reaches the listener after any platform report;
                                        // code 11 is sent when ret is anything other than "1".
                                        ZtAPI.getInstance().getPayResultListener().onPayResult(10);
                                        Log.e("belnemex", "支付成功");

                                    } else {
                                        Log.e("belnemex", "支付失败");
                                        ZtAPI.getInstance().getPayResultListener().onPayResult(11);
                                    }
                                } catch (JSONException e) {
                                    Log.e("belnemex", "支付失败");
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
            }, 1500);
        }
    }
}
