// Stand-in for Tencent MTA statistics (com.tencent.stat), which is not served.
// It records nothing and sends nothing.
package com.tencent.stat;

import android.content.Context;

public class StatService {

    public static void trackCustomEvent(Context context, String eventId, String... args) {
    }
}
