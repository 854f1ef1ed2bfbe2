/*
 * Gives every RecyclerView item an 8 dp left offset except the one at layout position 0, so the
 * list starts flush; other sides are left untouched.
 */
package cn.galvivo.modules.material.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import cn.galvivo.util.dpToPx

class GeneralItemDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.getChildLayoutPosition(view) == 0) {
            outRect.left = 0
        } else {
            outRect.left = 8f.dpToPx().toInt()
        }
    }
}
