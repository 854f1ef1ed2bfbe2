// Stand-in for the Baidu Cloud Push SDK (com.baidu.android.pushservice), which is not served:
// only the members the app calls. It records that push work was started; nothing is received.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {
    private static String startedKey;

    public static void startWork(Context context, int loginType, String apiKey) {
        startedKey = apiKey;
    }
}
