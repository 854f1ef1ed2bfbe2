package cn.galvivo.ui.activity.hanlder;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Runs a step of a screen's start-up flow once the screen is ready for it: after the current
 * main-thread work (the rest of onCreate) and only while the activity is still alive.
 */
public class FlowHelper {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static void execute(final Activity activity, final Runnable runnable) {
        if (runnable == null) {
            return;
        }
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    runnable.run();
                }
            }
        });
    }
}
