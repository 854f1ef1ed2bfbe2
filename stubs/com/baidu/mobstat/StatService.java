// Stand-in for Baidu Mobile Statistics (com.baidu.mobstat, mtj-sdk), which is not served.
// It records nothing and sends nothing.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

    public static final int EXCEPTION_LOG = 1;

    public static void setAppChannel(String channel) {
    }

    public static void setOn(Context context, int flag) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String eventId, String label) {
    }
}
