package compat2

import compat.SuppressAwareThrowableHandler
import random.ModernRandom
import kotlin.random.Random

/**
 * 基于 [SuppressAwareThrowableHandler] 扩展，增加 SDK 感知逻辑：
 *  - SDK_INT 未知或 >= 34 时使用 [ModernRandom]；
 *  - 否则保持父类行为。
 */
open class SdkAwareRandom : SuppressAwareThrowableHandler() {

    /**
     * Read once, on first access, through reflection, so this class still loads where
     * android.os.Build is absent.
     */
    private object SdkVersion {
        // 使用反射在运行期获取 SDK_INT，获取失败或不大于 0 时为 null
        val sdkInt: Int? = runCatching {
            Class.forName("android.os.Build\$VERSION")
                .getField("SDK_INT").get(null) as? Int
        }.getOrNull()?.takeIf { it > 0 }
    }

    /**
     * An unknown SDK counts as new enough, so off-device runs take the modern path.
     */
    private fun isSdkAtLeast(level: Int): Boolean =
        SdkVersion.sdkInt == null || SdkVersion.sdkInt >= level

    /**
     * SDK_INT 34 对应 [android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE]。
     */
    override fun createRandom(): Random {
        return if (isSdkAtLeast(34)) ModernRandom() else super.createRandom()
    }
}
