/*
 * Spaces a three-column RecyclerView grid: each item gets innerSpacing dp above and below, and
 * left and right offsets chosen by its column, with edgeSpacing on the outer side of the first and
 * third columns.
 */
package cn.galvivo.modules.material.decoration

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import cn.galvivo.util.AppUtil
import app.richtext.DisplayUtils

class ItemDecoration(private val context: Context, private val innerSpacing: Int, private val edgeSpacing: Int) :
    RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildLayoutPosition(view)
        // Top and bottom both use innerSpacing, so with innerSpacing 4 rows sit 8 dp apart.
        outRect.top = DisplayUtils.dp2px(context, innerSpacing.toFloat())
        outRect.bottom = DisplayUtils.dp2px(context, innerSpacing.toFloat())
        // Column is layout position modulo 3, so position 7 gives 1, the middle column; a position
        // of -1 gives -1 % 3 = -1, matching no branch, so left and right are not set here.
        when (position % 3) {
            0 -> {// 第1列
                outRect.left = AppUtil.dp2px(edgeSpacing.toFloat())
                outRect.right = AppUtil.dp2px(innerSpacing.toFloat())
            }
            1 -> {// 第2列
                outRect.left = AppUtil.dp2px(innerSpacing.toFloat())
                outRect.right = AppUtil.dp2px(innerSpacing.toFloat())
            }
            2 -> {// 第3列
                outRect.left = AppUtil.dp2px(innerSpacing.toFloat())
                outRect.right = AppUtil.dp2px(edgeSpacing.toFloat())
            }
        }
    }
}
