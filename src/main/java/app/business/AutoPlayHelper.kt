/*
 * Picks which video item in a RecyclerView should be playing. It scans the visible rows for one
 * whose video view is fully on screen, marks that item with state 1 and sets the item that played
 * before back to state 0. checkVisibleItems drives the scan, and tryPlayAt tests each position and
 * calls switchPlayingItem, which writes the states into the adapter's data and notifies the
 * adapter. Both tracked positions are adapter positions that count header rows, so every data
 * lookup subtracts headerLayoutCount. resetPlayingItems clears both positions.
 */
package app.business

import android.graphics.Rect
import android.util.Log
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.galvivo.R
import cn.galvivo.bean.AutoPlayEntity
import cn.galvivo.modules.main.ui.views.AutoPlayView
import cn.galvivo.util.LogUtil
import com.chad.library.adapter.base.BaseQuickAdapter

class AutoPlayHelper(private val recyclerView: RecyclerView) {
    /**
     * Adapter position of the item tryPlayAt last found fully visible, or -1 when there is none.
     */
    private var currentPosition: Int = -1
    /**
     * Adapter position of the item currently marked with state 1, or -1 when there is none.
     * switchPlayingItem copies currentPosition into it.
     */
    private var previousPosition: Int = -1

    /**
     * When true, checkVisibleItems scans from the bottom visible row upward, so the lowest fully
     * visible video wins.
     */
    private var reverseScan = false

    /**
     * Marks the previously playing item as stopped (state 0) and the current item as playing (state 1).
     */
    fun switchPlayingItem() {
        val adapter = recyclerView.adapter as BaseQuickAdapter<*, *>

        val data = adapter.data
        // Data indices exclude headers. For example, with one header, adapter position 3 maps to
        // data[2].
        if (previousPosition != -1) {
            (data[previousPosition - adapter.headerLayoutCount] as AutoPlayEntity).state = 0
            adapter.notifyItemChanged(previousPosition)
            LogUtil.log( "auto_play", "mOldPlayPosition" + previousPosition)
        }
        if (currentPosition != -1) {
            (data[currentPosition - adapter.headerLayoutCount] as AutoPlayEntity).state = 1
            adapter.notifyItemChanged(currentPosition)
            // Records the new playing item so the next switch or visibility check can stop it.
            previousPosition = currentPosition
            LogUtil.log( "auto_play", "mCurrentPlayPosition" + currentPosition)
        }
    }

    @Synchronized
    fun checkVisibleItems() {
        try {
            val adapter = recyclerView.adapter as BaseQuickAdapter<*, *>
            // Both casts throw if the layout manager is not a LinearLayoutManager. The catch below
            // only logs the exception.
            var firstVisibleItem = (recyclerView.layoutManager as LinearLayoutManager?)!!.findFirstVisibleItemPosition()
            var lastVisibleItem = (recyclerView.layoutManager as LinearLayoutManager?)!!.findLastVisibleItemPosition()
            // Both values are negative when nothing is laid out, for example in an empty list.
            if (firstVisibleItem < 0 || lastVisibleItem < 0)
                return
            // Stops the playing item once it has scrolled fully out of the visible range, so it
            // does not keep state 1 off screen.
            if (previousPosition != -1 && !(firstVisibleItem <= previousPosition && previousPosition <= lastVisibleItem)) {
                (adapter.data[previousPosition - adapter.headerLayoutCount] as AutoPlayEntity).state = 0
                adapter.notifyItemChanged(previousPosition)
                previousPosition = -1
            }
            // Forward scan: the first position from the top that tryPlayAt accepts wins. For
            // example, if rows 4 to 7 are visible, row 4 is clipped and row 5 is whole, then row 5
            // plays.
            if (!reverseScan) {
                if (firstVisibleItem <= lastVisibleItem) {
                    while (true) {
                        if (tryPlayAt(firstVisibleItem)) {
                            break
                        }
                        // The end check runs after the try, so lastVisibleItem itself is also
                        // tested.
                        if (firstVisibleItem == lastVisibleItem) {
                            break
                        }
                        ++firstVisibleItem
                    }
                }
            } else {
                if (firstVisibleItem <= lastVisibleItem) {
                    while (true) {
                        if (tryPlayAt(lastVisibleItem)) {
                            break
                        }
                        if (lastVisibleItem == firstVisibleItem) {
                            break
                        }
                        --lastVisibleItem
                    }
                }
            }
        } catch (e: Exception) {
            LogUtil.logException(e)
        }

    }

    /**
     * Returns true if the position is a type-0 item whose video view is entirely visible, whether
     * it was already playing or has just been switched to.
     */
    fun tryPlayAt(targetPosition: Int): Boolean {
        if (recyclerView.adapter == null) {
            return false
        }
        // Only view type 0 can play, so headers and other row types are skipped.
        if (recyclerView.adapter!!.getItemViewType(targetPosition) != 0) {
            return false
        }
        val firstItem = (recyclerView.layoutManager as LinearLayoutManager).findViewByPosition(targetPosition)

        //取出要播放的视图
        //查看部分，播放的view距离头部距离是零
        if (firstItem != null) {
            val autoPlayView = firstItem.findViewById<AutoPlayView>(R.id.video_view)
            val rect = Rect()
            // getLocalVisibleRect returns false when the view is off screen. A top of 0 and a
            // bottom equal to the height mean no part is cut off vertically.
            if (autoPlayView != null && autoPlayView.getLocalVisibleRect(rect) && rect.top == 0 && rect.bottom == autoPlayView.height) {
                currentPosition = targetPosition
                //如果循环调用时，视图已经在播放就不用动了
                if (currentPosition == previousPosition) {
                    return true
                }
                Log.d("auto_play", "mCurrentPlayPosition" + currentPosition)
                switchPlayingItem()
                return true
            }
        }
        return false
    }

    /**
     * Sets both tracked items to state 0 and forgets them, so the next check starts from nothing.
     */
    fun resetPlayingItems() {
        try {
            val adapter = recyclerView.adapter as BaseQuickAdapter<*, *>
            if (previousPosition != -1) {
                (adapter.data[previousPosition - adapter.headerLayoutCount] as AutoPlayEntity).state = 0
                adapter.notifyItemChanged(previousPosition)
                previousPosition = -1
            }
            if (currentPosition != -1) {
                (adapter.data[currentPosition - adapter.headerLayoutCount] as AutoPlayEntity).state = 0
                adapter.notifyItemChanged(currentPosition)
                currentPosition = -1
            }
        } catch (e: Exception) {
            LogUtil.logException(e)
        }

    }

    /**
     * Takes effect on the next checkVisibleItems call.
     */
    fun setReverseScan(reverseScan: Boolean) {
        this.reverseScan = reverseScan
    }

}
