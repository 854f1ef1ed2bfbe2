/*
 * Switches a BaseFilmPreviewBox player between a portrait layout and a landscape fullscreen
 * layout, either for an Activity or for a Dialog shown over one. Each enter method hides the
 * system UI, stores the box's current LayoutParams width and height in the two shared fields,
 * gives the box swapped screen dimensions and requests landscape. Each exit method clears the
 * flags, writes the stored size back and requests portrait. Both variants share one stored size,
 * so every enter must be followed by an exit before the next enter.
 */
package app.richtext

import android.app.Activity
import android.app.Dialog
import android.content.pm.ActivityInfo
import android.view.WindowManager
import cn.galvivo.modules.short_film.view.BaseFilmPreviewBox

/**
 * 屏幕方向与全屏逻辑封装
 */
object ScreenOrientation {

    /** 保存全屏前的播放器尺寸，用于退出时恢复 */
    private var savedHeight = 0
    private var savedWidth = 0

    /**
     * 进入全屏：横屏 + 隐藏系统 UI
     *
     * @param activity 当前 Activity
     * @param viewBox  当前预览组件
     */
    fun enterFullscreen(activity: Activity, viewBox: BaseFilmPreviewBox) {
        // 隐藏系统 UI
        val attrs = activity.window.attributes
        attrs.flags = attrs.flags or WindowManager.LayoutParams.FLAG_FULLSCREEN
        activity.window.attributes = attrs
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)

        // 计算横屏尺寸 (宽高互换)
        val metrics = activity.resources.displayMetrics
        // The metrics are read before the landscape request takes effect, so in portrait 1080x2400
        // gives lp.width 2400 and lp.height 1080.
        val screenWidth = metrics.widthPixels
        val screenHeight = metrics.heightPixels
        val targetWidth = screenHeight
        val targetHeight = screenWidth

        // 保存当前尺寸
        val lp = viewBox.layoutParams
        // These keep whatever the LayoutParams held, including negative MATCH_PARENT or
        // WRAP_CONTENT values, so exit restores the same sizing mode. A second enter without an
        // exit would overwrite them with the fullscreen size.
        savedHeight = lp.height
        savedWidth = lp.width

        // 横屏尺寸
        lp.height = targetHeight
        lp.width = targetWidth
        viewBox.layoutParams = lp
        viewBox.setPlayerSize(targetWidth, targetHeight)

        // 切换为横屏
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    }

    /**
     * [Dialog] 中的全屏进入
     */
    fun enterDialogFullscreen(dialog: Dialog, activity: Activity, viewBox: BaseFilmPreviewBox) {
        dialog.window?.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        // The names are crossed twice, so the net result is lp.width = decorView height and
        // lp.height = decorView width. A 1080x2340 decor gives a box 2340 wide and 1080 high. The
        // decorView must already be laid out; before layout both sizes are 0.
        val screenWidth = dialog.window!!.decorView.height
        val screenHeight = dialog.window!!.decorView.width
        val targetWidth = screenHeight
        val targetHeight = screenWidth

        val lp = viewBox.layoutParams
        savedHeight = lp.height
        savedWidth = lp.width
        lp.height = targetWidth
        lp.width = targetHeight
        viewBox.layoutParams = lp
        // Passes width then height, matching lp: (2340, 1080) in the example above.
        viewBox.setPlayerSize(targetHeight, targetWidth)

        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    }

    /**
     * 退出全屏：竖屏 + 恢复系统 UI
     */
    fun exitFullscreen(activity: Activity, viewBox: BaseFilmPreviewBox) {
        // 恢复系统 UI
        val attrs = activity.window.attributes
        attrs.flags = attrs.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN.inv()
        activity.window.attributes = attrs
        activity.window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)

        // 恢复尺寸
        val lp = viewBox.layoutParams
        // If exit runs before any enter, the saved fields still hold 0, so the box becomes 0x0.
        lp.height = savedHeight
        lp.width = savedWidth
        viewBox.layoutParams = lp
        viewBox.setPlayerSize(-1, 0)

        // 切换回竖屏
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    /**
     * [Dialog] 中的全屏退出
     */
    fun exitDialogFullscreen(dialog: Dialog, activity: Activity, viewBox: BaseFilmPreviewBox) {
        // Only the dialog flag is cleared here; the Activity flags below are cleared too,
        // whichever enter method ran.
        dialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)

        val attrs = activity.window.attributes
        attrs.flags = attrs.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN.inv()
        activity.window.attributes = attrs
        activity.window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)

        val lp = viewBox.layoutParams
        lp.height = savedHeight
        lp.width = savedWidth
        viewBox.layoutParams = lp
        viewBox.setPlayerSize(-1, 0)

        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }
}
