/*
 * Static gate over IdProvider: initialize records support and sets the initialized flag, and both
 * getters throw a RuntimeException until it has run.
 */
package device;

import android.content.Context;

import app.flags.AppFlags;
import app.flags.IdProvider;

public class SdkHelper {
    public static void initialize(Context context) {
        AppFlags.supported = IdProvider.Holder.INSTANCE.isSupported(context.getApplicationContext());
        AppFlags.initialized = true;
    }

    public static boolean isInitialized() {
        if (!AppFlags.initialized) {
            throw new RuntimeException("SDK Need Init First!");
        }
        // Returns the support result captured by initialize, not the flag just checked.
        return AppFlags.supported;
    }

    public static String getOuid(Context context) {
        if (!AppFlags.initialized) {
            throw new RuntimeException("SDK Need Init First!");
        }
        return IdProvider.Holder.INSTANCE.getId(context.getApplicationContext(), "OUID");
    }
}
