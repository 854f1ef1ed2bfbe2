package cn.galvivo.modules.main.ui.fragment

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Keeps the page's visible range and scroll offset (pull-to-refresh works only at the top), and
 * hands the range to the page's exposure tracker when the list settles.
 */
class HotListScrollListener(private val fragment: MainHot2Fragment) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val manager = recyclerView.layoutManager as? LinearLayoutManager ?: return
        fragment.setFirstVisible(manager.findFirstVisibleItemPosition())
        fragment.setLastVisible(manager.findLastVisibleItemPosition())
        fragment.setScrollY(recyclerView.computeVerticalScrollOffset())
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            fragment.mTracker.onSettled(fragment.getFirstVisible(), fragment.getLastVisible())
        }
    }
}
