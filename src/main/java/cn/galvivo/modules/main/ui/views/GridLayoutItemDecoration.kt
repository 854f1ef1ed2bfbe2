/*
 * Gives RecyclerView items in a GridLayoutManager spacing such that every column keeps the same
 * total horizontal inset while the gaps between columns equal columnSpacing. Two derived values
 * are cached in the RecyclerView.State under keys 1 and 2 the first time offsets are computed.
 */
package cn.galvivo.modules.main.ui.views

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.galvivo.utilcode.util.DensityUtils

open class GridLayoutItemDecoration(
        var horizontalSpacing: Int = 0,
        var verticalSpacing: Int = 0,
        var columnSpacing: Int = DensityUtils.dp2px(3f),
        var bottomSpacing: Int = DensityUtils.dp2px(3f),
        private var includeEdge: Boolean = false) : RecyclerView.ItemDecoration() {

    companion object {}

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = (view.layoutParams as RecyclerView.LayoutParams).viewLayoutPosition
        // item position
        val layoutManager = parent.layoutManager as? GridLayoutManager ?: return
        // A single column gets horizontalSpacing on both sides and verticalSpacing above and below
        // every item.
        if (layoutManager.spanCount == 1) {
            outRect.left = horizontalSpacing
            outRect.top = verticalSpacing
            outRect.right = horizontalSpacing
            outRect.bottom = verticalSpacing
            return
        }
        val column = layoutManager.spanSizeLookup.getSpanIndex(position, layoutManager.spanCount)
        val row = layoutManager.spanSizeLookup.getSpanGroupIndex(position, layoutManager.spanCount)

        // Reads the per-column shift cached in the state; it is computed only when it is absent or
        // zero.
        var totalSpacing: Float? = state[1] as Float?
        if (totalSpacing == null || totalSpacing == 0f) {
            //calculate total horizontal span
            val totalColumnWidth = horizontalSpacing * 2 + (layoutManager.spanCount - 1) * columnSpacing
            //spacing taken by each item
            val childWidth = totalColumnWidth / layoutManager.spanCount
            //right spacing of the first column
            val paddingWidth = childWidth - horizontalSpacing
            // Example: horizontalSpacing 12, columnSpacing 6, spanCount 3: total 36, childWidth
            // 12, paddingWidth 0, shift 6; column 0 gets left 12 and right 0, column 1 gets 6 and
            // 6, column 2 gets 0 and 12, so each column totals 12 and each gap is 6.
            totalSpacing = ((horizontalSpacing - paddingWidth) / (layoutManager.spanCount - 1)).toFloat()
            state.put(1, totalSpacing)
            state.put(2, paddingWidth)
        }

        // set spacing left
        outRect.left = when {
            // Without includeEdge, a full-span item gets no side insets.
            !includeEdge && layoutManager.spanSizeLookup.getSpanSize(position) == layoutManager.spanCount -> 0
            column == 0 -> horizontalSpacing
            else -> horizontalSpacing - (column * totalSpacing!!).toInt()
        }

        // Only the first row gets top spacing.
        outRect.top = if (row == 0) verticalSpacing else 0

        // set spacing right
        outRect.right = when {
            !includeEdge && layoutManager.spanSizeLookup.getSpanSize(position) == layoutManager.spanCount -> 0
            layoutManager.spanSizeLookup.getSpanSize(position) == layoutManager.spanCount
                    || column == layoutManager.spanCount - 1 -> horizontalSpacing
            else -> (state[2] as Int) + (column * totalSpacing!!).toInt()
        }

        // The last row gets verticalSpacing, other rows get bottomSpacing, and bottomSpacing is
        // also used when there is no adapter.
        outRect.bottom = parent.adapter?.run {
            if (row == layoutManager.spanSizeLookup.getSpanGroupIndex(itemCount - 1, layoutManager.spanCount)) {
                verticalSpacing
            } else {
                bottomSpacing
            }
        } ?: bottomSpacing
    }

}
