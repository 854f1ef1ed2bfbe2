/* Stand-in for the Tencent X5 web SDK (not served on Maven Central): the members HttpDnsManager uses, over the platform classes. */
package com.tencent.smtt.export.external.interfaces;

import android.net.Uri;
import java.util.Map;

public interface WebResourceRequest {
    Uri getUrl();
    String getMethod();
    Map<String, String> getRequestHeaders();
}
