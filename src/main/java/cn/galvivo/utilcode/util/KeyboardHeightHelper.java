package cn.galvivo.utilcode.util;

import android.content.Context;
import android.os.Vibrator;

import cn.galvivo.application.MyApplication;

/**
 * The phone's vibrator, under the name the live room's voice message uses (it buzzes when a
 * recording starts).
 */
public class KeyboardHeightHelper {

    /** Vibrates for the given milliseconds. */
    public static void vibrate(long milliseconds) {
        Vibrator vibrator = vibrator();
        if (vibrator != null) {
            vibrator.vibrate(milliseconds);
        }
    }

    /** Stops a vibration going on. */
    public static void cancel() {
        Vibrator vibrator = vibrator();
        if (vibrator != null) {
            vibrator.cancel();
        }
    }

    private static Vibrator vibrator() {
        return (Vibrator) MyApplication.getAppContext().getSystemService(Context.VIBRATOR_SERVICE);
    }
}
