/*
 * Builds a dialog from a caller-chosen layout and applies the given size, gravity and window
 * animation to its window as soon as it is constructed.
 */
package cn.galvivo.ui.dialog

import android.content.Context
import androidx.annotation.LayoutRes
import androidx.annotation.StyleRes

class CustomDialog(
    context: Context,
    @LayoutRes resId: Int,
    style: Int,
    width: Int,
    height: Int,
    gravity: Int,
    @StyleRes animationStyle: Int) : BaseDialog(context, style) {

    init {
        setContentView(resId)
        window!!.let {
            val attr = it.attributes
            attr.width = width
            attr.height = height
            attr.gravity = gravity
            // Setting attributes again makes the window apply the changed values.
            it.attributes = attr
            it.setWindowAnimations(animationStyle)
        }
    }

    override fun getTitle(): String {
        return "弹窗"
    }
}
