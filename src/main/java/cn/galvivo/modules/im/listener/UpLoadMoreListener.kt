/*
 * Turns RecyclerView scroll stops into top, bottom and state callbacks for subclasses. onScrolled
 * records the direction of the latest scroll step, and onScrollStateChanged reads it once
 * scrolling goes idle, so the top callback follows only an upward scroll. It needs a
 * LinearLayoutManager.
 */
package cn.galvivo.modules.im.listener

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

abstract class UpLoadMoreListener : RecyclerView.OnScrollListener() {
    /**
     * Holds only the sign of the last onScrolled dy, and a step of 0 resets it to false.
     */
    private var isScrollingUp = false

    /**
     * 是否已滚动到底部
     */
    private fun isLastItemVisible(recyclerView: RecyclerView, layoutManager: LinearLayoutManager): Boolean {
        //获取最后一个完全显示的itemPosition
        val lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition()
        // True when the last fully visible item is the last item of the adapter.
        return lastVisibleItem >= layoutManager.itemCount - 1
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        // With no layout manager, this returns before onScrollStateUpdated, so subclasses hear
        // nothing.
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager?
                ?: return
        //滚动停止
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            layoutManager.findLastCompletelyVisibleItemPosition()
            //判断是否到顶部了
            val findFirstCompletelyVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition()
            if (findFirstCompletelyVisibleItem == 0 && isScrollingUp) {
                //滚动到顶部了
                onTopReached()
            } else if (isLastItemVisible(recyclerView, layoutManager)) {
                // An empty list also lands here: the first position is -1 rather than 0, and the
                // last position, -1, equals itemCount - 1.
                onBottomReached()
            }
        }
        onScrollStateUpdated(newState)
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        isScrollingUp = dy < 0
    }

    /**
     * 滚动到顶部
     */
    protected abstract fun onTopReached()


    /**
     * 滚动到底部
     */
    protected abstract fun onBottomReached()

    /**
     * 滚动状态的更新
     * @param scrollState
     */
    protected abstract fun onScrollStateUpdated(scrollState: Int)
}
