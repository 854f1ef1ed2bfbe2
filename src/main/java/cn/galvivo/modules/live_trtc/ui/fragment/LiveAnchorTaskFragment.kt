/*
 * Shows an anchor's task list in a vertical list, with a tip line above it, filled from a
 * LiveAnchorTaskBean. The data comes either from a presenter callback or from direct calls by the
 * host. The host calls setTaskType before the view is created, and only type 1 makes initData
 * build an AnchorTaskPresenter and request status, whose answer arrives in onAnchorTaskLoaded. For
 * other types the host supplies data through showTaskData. Both paths replace the adapter's items
 * with task_list and color parts of the tip with spans at fixed character offsets.
 */
package cn.galvivo.modules.live_trtc.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.live.ui.AnchorTaskPresenter
import app.live.ui.AnchorTaskView
import cn.galvivo.R
import cn.galvivo.evvivo.ui.MyLinearLayoutManager
import cn.galvivo.modules.live_trtc.bean.LiveAnchorTaskBean
import cn.galvivo.modules.live_trtc.ui.adapter.LiveAnchorTaskAdapter
import cn.galvivo.modules.main.ui.fragment.BaseFragment

/**
 * 主播任务
 */
class LiveAnchorTaskFragment : BaseFragment(), AnchorTaskView {
    private val TAG = "LiveAnchorTaskFragment"

    private var tipText: TextView? = null
    private var recyclerView: RecyclerView? = null

    /**
     * Stays null unless taskType is 1, so the ?. call in onDestroy skips detachView for every
     * other type.
     */
    private var presenter: AnchorTaskPresenter? = null

    private var adapter: LiveAnchorTaskAdapter? = null

    // 为 1 时才向 presenter 请求任务状态
    private var taskType = 0

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_live_task, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.detachView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tipText = view.findViewById(R.id.tv_tip_text)
        recyclerView = view.findViewById(R.id.recycler_view)

        initView()
        initData()
    }

    /**
     * Runs after initView, so the adapter already exists; taskType is read only here, so calling
     * setTaskType after the view is created starts no load.
     */
    private fun initData() {
        if (taskType == 1) {
            presenter = AnchorTaskPresenter(this).apply {
                loadAnchorTaskStatus()
            }
        }
    }

    private fun initView() {
        recyclerView?.layoutManager = MyLinearLayoutManager(context, RecyclerView.VERTICAL, false)
        adapter = LiveAnchorTaskAdapter(mutableListOf())
        recyclerView?.adapter = adapter
    }

    override fun onAnchorTaskLoaded(
        success: Boolean,
        data: LiveAnchorTaskBean,
        message: String?
    ) {
        // success and message are not read, and task_list replaces the whole list on every call.
        adapter?.setNewInstance(data.task_list)
        if (data.completed) {
            tipText?.text = "本周任务已完成，下周一将发放彩币奖励"
        } else {
            // 替换高亮位置
            val text = "本周内有5天完成单日全部任务，可额外获得彩币奖励，最高可得${data.max_coins_get}彩币"
            val ss = SpannableString(text)
            val dosColor = Color.parseColor("#282828")
            val daysColor = Color.parseColor("#ea4225")
            // Offsets count characters of the literal above: the fixed prefix is 29 characters, so
            // max_coins_get starts at offset 29 and the red span runs from there to the end (e.g.
            // 300 gives a red "300彩币"); changing the wording means recounting both bounds.
            ss.setSpan(ForegroundColorSpan(dosColor), 0, 28, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            ss.setSpan(
                ForegroundColorSpan(daysColor),
                29,
                ss.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            tipText?.text = ss
        }

    }

    fun setTaskType(taskType: Int) {
        this.taskType = taskType
    }

    /**
     * Used by hosts that pass data in directly instead of through the presenter; before the view
     * is created adapter and tipText are null and the call changes nothing.
     */
    fun showTaskData(taskData: LiveAnchorTaskBean) {
        adapter?.setNewInstance(taskData.task_list)
        // 替换高亮位置
        val text = "加油！完成今日所有主播任务最高可得${taskData.max_coins_get}彩币"
        val ss = SpannableString(text)
        val dosColor = Color.parseColor("#282828")
        val daysColor = Color.parseColor("#ea4225")
        // The prefix before max_coins_get is 17 characters, so the dark span covers offsets 0 to
        // 15 and the red span begins at the first digit; with max_coins_get = 50 the red part is
        // "50彩币".
        ss.setSpan(ForegroundColorSpan(dosColor), 0, 16, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        ss.setSpan(ForegroundColorSpan(daysColor), 17, ss.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        tipText?.text = ss
    }
}
