// Stand-in for Sensors Analytics' WebView hook (com.sensorsdata, not served). Hooks nothing.
package com.sensorsdata.analytics.android.sdk.jsbridge;

import android.webkit.WebView;

public class JSHookAop {

    public static void loadUrl(WebView webView, String url) {
    }
}
