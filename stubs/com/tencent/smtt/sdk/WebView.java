/* Stand-in for the Tencent X5 web SDK (not served on Maven Central): the members HttpDnsManager uses, over the platform classes. */
package com.tencent.smtt.sdk;

public class WebView {
}
