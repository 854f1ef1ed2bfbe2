/*
 * Dialog that asks for a new layout of its window's root view when it gains focus and that view
 * has no width or height.
 */
package cn.galvivo.ui.dialog

import android.content.Context
import cn.galvivo.util.LogUtil

class FocusChangDialog(context: Context) : BaseDialog(context) {

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        val dialogWindow = window
        // The window can be null, so it is checked before use.
        if (hasFocus && dialogWindow != null) {
            val peekDecorView = dialogWindow.decorView
            if (peekDecorView.height == 0 || peekDecorView.width == 0) {
                peekDecorView.requestLayout()
                LogUtil.d("FocusChangDialog", "布局异常，重新布局")
            }
        }
    }
}
