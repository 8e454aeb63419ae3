/*
 * Stand-in for the X5 web view wrapper's load callback (the X5 library is not available here).
 */
package com.x5.x5webview;

public interface WebViewLoadProcess {

    void onLoadFinish();
}
