/*
 * Sets the spacing around RecyclerView items from the adapter's view type and a three-way column
 * index, and leaves drawing empty. Both spacings are dp values, converted to pixels through the
 * activity on each call.
 */
package cn.galvivo.modules.group.view

import android.app.Activity
import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import cn.galvivo.modules.group.adapter.GroupAreaAdapter
import app.richtext.DisplayUtils

class CustomGroupPositionItemDecoration(val innerSpacing: Int, val outerSpacing: Int, val activity: Activity, val adapter: GroupAreaAdapter) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildLayoutPosition(view)
        val type = adapter.getItemViewType(position)
        // Type 1 items receive only top spacing, and their left, right and bottom stay as given.
        if (type == 1){
            outRect.top = DisplayUtils.dp2px(activity, outerSpacing.toFloat())
        }else{
            outRect.top = DisplayUtils.dp2px(activity, outerSpacing.toFloat())
            outRect.bottom = DisplayUtils.dp2px(activity, outerSpacing.toFloat())
            // The column is flatToChildIndex(position) mod 3. Index 5 gives 2, so the left takes
            // outerSpacing and the right takes innerSpacing, while remainder 0 reverses that and 1
            // uses outerSpacing on both. Any other remainder sets neither side.
            when(adapter.flatToChildIndex(position) % 3){
                0->{
                    outRect.left = DisplayUtils.dp2px(activity, innerSpacing.toFloat())
                    outRect.right = DisplayUtils.dp2px(activity, outerSpacing.toFloat())
                }
                1->{
                    outRect.left = DisplayUtils.dp2px(activity, outerSpacing.toFloat())
                    outRect.right = DisplayUtils.dp2px(activity, outerSpacing.toFloat())
                }
                2->{
                    outRect.left = DisplayUtils.dp2px(activity, outerSpacing.toFloat())
                    outRect.right = DisplayUtils.dp2px(activity, innerSpacing.toFloat())
                }
            }
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
    }
}
