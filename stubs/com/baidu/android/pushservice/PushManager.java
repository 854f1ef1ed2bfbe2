// Stand-in for the Baidu Cloud Push SDK (com.baidu.android.pushservice), which is not served:
// only the members the app calls. Nothing is started and nothing is received.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {
    public static void startWork(Context context, int loginType, String apiKey) {
    }
}
