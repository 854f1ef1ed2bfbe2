/* Stand-in for the Tencent X5 web SDK (not served on Maven Central): the members HttpDnsManager and the half-page web view use, over the platform classes; the X5 web view is the platform's WebView here. */
package com.tencent.smtt.sdk;

import android.content.Context;
import android.util.AttributeSet;

public class WebView extends android.webkit.WebView {
    public WebView(Context context) {
        super(context);
    }

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The X5 download listener, told through the platform's. */
    public void setDownloadListener(final DownloadListener listener) {
        super.setDownloadListener(listener == null ? null : listener::onDownloadStart);
    }
}
