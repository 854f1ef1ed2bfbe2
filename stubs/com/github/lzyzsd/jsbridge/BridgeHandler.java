// Stand-in for JsBridge (com.github.lzyzsd.jsbridge, a JavaScript bridge for WebView; not on Maven
// Central): a native handler the page calls by name, answering on the callback.
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {
    void handler(String data, OnBridgeCallback function);
}
