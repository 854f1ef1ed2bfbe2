// Stands in for the Tencent short-video SDK's log (com.tencent.liteav.basic.log.TXCLog): to the
// platform log.
package com.tencent.liteav.basic.log;

import android.util.Log;

public class TXCLog {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
