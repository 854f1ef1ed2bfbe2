/*
 * Function object that closes the given popup and ignores its Long argument.
 */
package cn.galvivo.ui.activity

import android.widget.PopupWindow

class FollowDownBubbleDismisser(private val popupWindow: PopupWindow) : (Long) -> Unit {
    override fun invoke(p1: Long) {
        popupWindow.dismiss()
    }
}
