/*
 * Shows a collapsible vertical task list whose data is read from the cached room info when the
 * view is built. The constructor inflates the task layout, looks up the child views and then runs
 * initViews, which wires the header toggle and the list. Tapping the container flips between the
 * expanded and collapsed states, swapping the arrow drawable and hiding or showing the list.
 */
package cn.galvivo.modules.live_common.widget.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.galvivo.evvivo.ui.MyLinearLayoutManager
import cn.galvivo.modules.live_trtc.presenter.LiveUserInfoCache
import cn.galvivo.modules.live_trtc.ui.adapter.LiveAnchorTaskViewAdapter

import cn.galvivo.R

import org.jetbrains.anko.imageResource

class LiveAnchorTaskView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private var taskContainer: FrameLayout? = null
    private var ivArrow: ImageView? = null
    private var adapter: LiveAnchorTaskViewAdapter? = null
    private var recyclerView: RecyclerView? = null
    private var tvTitle: TextView? = null
    /**
     * Starts true, matching a list that is visible after inflation, so the first tap collapses it.
     */
    private var isExpanded = true

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.view_live_anchor_task_view, this, true)
        taskContainer = view.findViewById(R.id.task_container)
        ivArrow = view.findViewById(R.id.iv_arrow)
        recyclerView = view.findViewById(R.id.recycler_view)
        tvTitle = view.findViewById(R.id.tv_title)
        initViews()
    }

    private fun initViews() {
        taskContainer?.setOnClickListener {  // 设置点击事件监听器
            if (isExpanded) {
                isExpanded = false
                ivArrow?.imageResource = R.drawable.vector_live_arrow_right
                recyclerView?.visibility = View.GONE
            } else {
                isExpanded = true
                ivArrow?.imageResource = R.drawable.vector_arrow_up_live_task
                recyclerView?.visibility = View.VISIBLE
            }
        }
        recyclerView?.layoutManager = MyLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // The list is read only once, here; if no room info or no task_list is cached, the adapter
        // gets an empty list, and nothing in this class replaces it later.
        val taskList = LiveUserInfoCache.getRoomInfo()?.task_list ?: ArrayList()
        adapter = LiveAnchorTaskViewAdapter(taskList)
        recyclerView?.adapter = adapter
    }
}
