// Stand-in for Sensors Analytics' PushAutoTrackHelper (com.sensorsdata SDK, not served): tracks
// nothing about push clicks.
package com.sensorsdata.analytics.android.sdk.aop.push;

import android.app.Activity;
import android.content.Intent;

public class PushAutoTrackHelper {
    public static void onNewIntent(Activity activity, Intent intent) {
    }

    public static void onServiceStartCommand(android.app.Service service, Intent intent, int flags, int startId) {
    }
}
