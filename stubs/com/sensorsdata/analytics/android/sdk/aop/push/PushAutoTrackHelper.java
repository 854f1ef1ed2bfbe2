// Stand-in for Sensors Analytics' PushAutoTrackHelper (com.sensorsdata SDK, not served): tracks
// nothing about push clicks.
package com.sensorsdata.analytics.android.sdk.aop.push;

import android.app.Activity;
import android.content.Intent;

/**
 * Every method here is empty, unlike the Sensors Analytics helper, which tracks push clicks.
 */
public class PushAutoTrackHelper {
    public static void onNewIntent(Activity activity, Intent intent) {
    }

    public static void hookIntentGetActivity(android.content.Context context, int requestCode, Intent intent, int flags) {
    }

    public static void hookPendingIntentGetActivity(android.app.PendingIntent pendingIntent, android.content.Context context,
                                                    int requestCode, Intent intent, int flags) {
    }

    public static void onNotify(android.app.NotificationManager manager, int id, android.app.Notification notification) {
    }

    public static void onServiceStartCommand(android.app.Service service, Intent intent, int flags, int startId) {
    }
}
