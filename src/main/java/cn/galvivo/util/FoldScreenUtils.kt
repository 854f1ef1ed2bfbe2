/*
 * Answers screen questions for layout decisions: pixel size of the default display, whether a
 * device counts as a tablet, and whether it is foldable. The fold check runs once, by reflection,
 * when the object is first used. Its result is combined with the tablet tests in
 * isFoldableActivity and isTabletContext. isTablet is the shared size test, and it works from
 * physical pixels and density rather than from the current window.
 */
package cn.galvivo.util

import android.app.Activity
import android.content.Context
import android.os.Build
import android.util.DisplayMetrics
import android.view.Display
import android.view.WindowManager

object FoldScreenUtils {
    @JvmField
    val foldFeatureSupported = detectFoldFeature()

    fun getScreenSize(context: Context): Pair<Int, Int> {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val metrics = DisplayMetrics()
        display.getMetrics(metrics)
        return metrics.widthPixels to metrics.heightPixels
    }

    fun isFoldableActivity(activity: Activity?): Boolean {
        // Both conditions must hold, so a null activity or an older platform always gives false
        // even on a fold-capable device.
        return foldFeatureSupported && isTablet(activity)
    }

    fun isTablet(activity: Activity?): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || activity == null) {//6.0才有这个方法
            return false
        }
        val defaultDisplay: Display = activity.windowManager.defaultDisplay

        // 屏幕实际物理像素
        val height = defaultDisplay.mode.physicalHeight
        val width = defaultDisplay.mode.physicalWidth

        //屏幕密度dpi
        val densityDpi = activity.resources.configuration.densityDpi

        // Example: 1600x2560 pixels at 320 dpi gives a diagonal of about 3018.9 px, which is 1509
        // dp, so the device is a tablet.
        val diagonalPixels = Math.hypot(height.toDouble(), width.toDouble()).toFloat()

        //除以160是因为Android中160dpi是1dp
        val diagonalDp = diagonalPixels / densityDpi * 160

        //不小于600dp就认为是平板
        val screenSize: Int = diagonalDp.toInt()
        return screenSize >= 600
    }

    fun isTabletContext(context: Context): Boolean {
        // Integer division is 0 only when height in dp is less than width, e.g. 800/1280, so a
        // landscape-shaped configuration on a fold-capable device counts as a tablet.
        if (context.resources.configuration.screenHeightDp / context.resources.configuration.screenWidthDp == 0 && foldFeatureSupported) {
            return true
        }
        // A non-Activity context without the landscape fold case is never treated as a tablet.
        return if (context is Activity) isTablet(context) else false
    }

    fun detectFoldFeature(): Boolean {
        return try {
            val configManager = Class.forName("com.oplus.content.OplusFeatureConfigManager")
            val method = configManager.getMethod("getInstance")
            val instance = method.invoke(null)
            val hasFeatureMethod = configManager.getDeclaredMethod("hasFeature", String::class.java)
            // A null or non-Boolean result from hasFeature gives false.
            hasFeatureMethod.invoke(instance, "oplus.hardware.type.fold") as? Boolean == true
        } catch (ignore: Exception) {
            false
        }
    }
}
