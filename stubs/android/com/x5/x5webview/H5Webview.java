/*
 * Stand-in for the X5 web view wrapper (the X5 library is not available here): a plain
 * android.webkit.WebView with JavaScript on that tells its callback when a page has finished.
 */
package com.x5.x5webview;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class H5Webview extends WebView {

    private WebViewLoadProcess callback;

    public H5Webview(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (callback != null) {
                    callback.onLoadFinish();
                }
            }
        });
    }

    public void setCallback(WebViewLoadProcess callback) {
        this.callback = callback;
    }

    public void loadBlank() {
        loadUrl("about:blank");
    }
}
