/*
 * Collapsible task list that inflates the same layout as the anchor variant, but it starts empty
 * and receives its data from the caller through setTaskList. Tapping the container toggles
 * isExpanded, swaps the arrow drawable, and hides or shows the list; the title view is not bound
 * here.
 */
package cn.galvivo.modules.live_common.widget.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.galvivo.evvivo.ui.MyLinearLayoutManager
import cn.galvivo.modules.live_trtc.bean.LiveTaskBean
import cn.galvivo.modules.live_trtc.ui.adapter.LiveJalmeTroViewAdapter

import cn.galvivo.R

import org.jetbrains.anko.imageResource

class LiveJalmeTroView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private var taskContainer: FrameLayout? = null
    private var ivArrow: ImageView? = null
    private var adapter: LiveJalmeTroViewAdapter? = null
    private var recyclerView: RecyclerView? = null
    /**
     * True at start, so the first tap collapses the list.
     */
    private var isExpanded = true

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.view_live_anchor_task_view, this, true)
        taskContainer = view.findViewById(R.id.task_container)
        ivArrow = view.findViewById(R.id.iv_arrow)
        recyclerView = view.findViewById(R.id.recycler_view)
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
        // Starts with an empty list until setTaskList is called, so the view can be shown before
        // any data arrives.
        adapter = LiveJalmeTroViewAdapter(ArrayList())
        recyclerView?.adapter = adapter
    }

    /**
     * Forwards the list to the adapter created in initViews and leaves the visibility and the
     * expanded state unchanged.
     */
    fun setTaskList(taskList: List<LiveTaskBean>) {
        adapter?.setList(taskList)
    }
}
