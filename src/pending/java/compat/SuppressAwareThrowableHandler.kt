/*
 * Attaches a suppressed exception natively when the runtime reports KitKat or later, and otherwise
 * falls back to the PlatformSupport implementation.
 */
package compat

import android.os.Build
import platform.PlatformSupport

internal open class SuppressAwareThrowableHandler : PlatformSupport() {
    override fun addSuppressed(throwable: Throwable, suppressed: Throwable) {
        if (isAtLeastSdk(Build.VERSION_CODES.KITKAT)) {
            throwable.addSuppressed(suppressed)
        } else {
            super.addSuppressed(throwable, suppressed)
        }
    }

    private fun isAtLeastSdk(level: Int): Boolean {
        val sdkInt = SdkVersionHolder.SDK_INT
        // An unknown SDK level counts as new enough, so outside Android the native addSuppressed
        // is used.
        return sdkInt == null || sdkInt >= level
    }

    // SDK_INT is read by reflection so the class also loads outside Android
    private object SdkVersionHolder {
        val SDK_INT: Int? = try {
            Class.forName("android.os.Build\$VERSION")
                .getField("SDK_INT")
                .get(null) as? Int
        } catch (e: Throwable) {
            null
        }?.takeIf { it > 0 }
    }
}
