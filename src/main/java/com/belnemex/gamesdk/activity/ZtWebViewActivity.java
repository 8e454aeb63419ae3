/*
 * Full-screen activity that loads the url extra into a WebView with JavaScript enabled and
 * finishes when its close button is pressed.
 */
package com.belnemex.gamesdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belnemex.gamesdk.utils.ResInstance;

/** 显示网页(在线客服、支付、公告链接) */
public class ZtWebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because requesting a window feature afterwards throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResInstance.getInstance().getLayout("belnemex_webview_activity"));
        WebView webView = findViewById(ResInstance.getInstance().getId("belnemex_webview"));
        webView.getSettings().setJavaScriptEnabled(true);
        // Setting a WebViewClient keeps link navigation inside this WebView instead of handing it
        // to a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
        findViewById(ResInstance.getInstance().getId("belnemex_tv_webview_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
