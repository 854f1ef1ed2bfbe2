/*
 * Makes a GridLayoutManager that refuses requests to scroll a child's rectangle into view, so a
 * child gaining focus does not move the list.
 */
package cn.galvivo.modules.main.ui.views

import android.content.Context
import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class GridelayoutEditextManager: GridLayoutManager {
    constructor(context: Context, spanCount: Int) : super(context, spanCount)

    override fun requestChildRectangleOnScreen(
        parent: RecyclerView,
        child: View,
        rect: Rect,
        immediate: Boolean
    ): Boolean {
            // Returning false means no scroll happens for either overload.
            return false
    }

    override fun requestChildRectangleOnScreen(
        parent: RecyclerView,
        child: View,
        rect: Rect,
        immediate: Boolean,
        focusedChildVisible: Boolean
    ): Boolean {
        return false
    }
}
