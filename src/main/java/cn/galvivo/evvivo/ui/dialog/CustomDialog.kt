/*
 * Builds a dialog from a layout resource, then sizes and places its window once, at construction,
 * from the given width, height, gravity and animation style; the defaults wrap the content and
 * center it.
 */
package cn.galvivo.evvivo.ui.dialog

import android.content.Context
import android.view.Gravity
import android.view.WindowManager
import cn.galvivo.R

class CustomDialog(context: Context,
                   layoutRes: Int,
                   themeRes: Int = R.style.mydialog,
                   width: Int = WindowManager.LayoutParams.WRAP_CONTENT,
                   height: Int = WindowManager.LayoutParams.WRAP_CONTENT,
                   gravity: Int = Gravity.CENTER,
                   windowAnimations: Int = 0) : BaseDialog(context, themeRes) {
    /**
     * The content is set first; the window attributes are then read, changed and written back.
     */
    init {
        setContentView(layoutRes)
        val window = window!!
        val winLayoutParams = window.attributes
        winLayoutParams.width = width
        winLayoutParams.height = height
        winLayoutParams.gravity = gravity
        window.attributes = winLayoutParams
        window.setWindowAnimations(windowAnimations)
    }

    override fun getPageTitle(): String = "提示弹窗"
}
