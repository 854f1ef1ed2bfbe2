package cn.galvivo.utilcode.util;

import android.app.Activity;

/**
 * The listener type the live room uses to hear the app go to the foreground or background.
 * AppForegroundTracker calls it.
 */
public class Utils {

    /** Told with the activity that brought the app to the front or was the last to stop. */
    public interface OnAppStatusChangedListener {
        void onForeground(Activity activity);

        void onBackground(Activity activity);
    }
}
