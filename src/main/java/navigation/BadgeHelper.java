/*
 * Sets the launcher badge count through the push SDK's PushManager, for a given context or for the
 * application context.
 */
package navigation;

import android.content.Context;

import app.util2.AppContext;

import com.igexin.sdk.PushManager;

public class BadgeHelper {
    public static void clearBadgeForApp() {
        clearBadge(AppContext.INSTANCE.getContext());
    }

    public static void clearBadge(Context context) {
        setBadgeCount(context, 0);
    }

    public static void setBadgeCount(Context context, int count) {
        // Negative counts are clamped, so -3 becomes 0.
        if (count < 0) count = 0;
        PushManager.getInstance().setBadgeNum(context, count);
    }
}
