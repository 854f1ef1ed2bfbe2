// Stand-in for JsBridge (com.github.lzyzsd.jsbridge, a JavaScript bridge for WebView; not on Maven
// Central): the callback a native call into the page gets the page's answer on.
package com.github.lzyzsd.jsbridge;

public interface OnBridgeCallback {
    void onCallBack(String data);
}
