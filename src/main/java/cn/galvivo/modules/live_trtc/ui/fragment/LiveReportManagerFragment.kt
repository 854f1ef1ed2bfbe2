/*
 * Shows a list of report reasons and submits the one the user picks. onAttach parses a ParamModel
 * from the JSON argument under "PARAM_KEY". loadData needs that model: without it nothing loads,
 * and the top bar's right button does nothing. initView wires the top bar, makes a tap on the
 * title retry the load, builds the adapter and starts the first load through ReportPresenter.
 * showReportItems and showErrorView switch the screen to the list or to the error layout. The
 * selection lives in two places, the adapter's selectedPosition and each item's mark flag, and the
 * row click listener moves both together.
 */
package cn.galvivo.modules.live_trtc.ui.fragment

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.galvivo.R
import cn.galvivo.modules.live_trtc.presenter.ParamModel
import cn.galvivo.modules.live_trtc.presenter.ReportPresenter
import cn.galvivo.modules.live_trtc.presenter.ReprotItem
import cn.galvivo.mvp.base.BaseMvpFragment
import cn.galvivo.ui.view.TopBar
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import json.JsonUtil

class LiveReportManagerFragment : BaseMvpFragment<LiveReportManagerFragment, ReportPresenter>() {

    private var topBar: TopBar? = null
    private var titleView: TextView? = null
    private var loadingLayout: RelativeLayout? = null
    private var errorLayout: LinearLayout? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: ReportAdapter? = null
    private val tag = LiveReportManagerFragment::class.java.simpleName
    private var param: ParamModel? = null
    private var reportItems: ArrayList<ReprotItem>? = null

    override fun getPresenterClass(): Class<ReportPresenter> {
        return ReportPresenter::class.java
    }

    override fun initView() {
        topBar = view?.findViewById(R.id.top_bar)
        titleView = view?.findViewById(R.id.tv_title)
        loadingLayout = view?.findViewById(R.id.loading_layout)
        errorLayout = view?.findViewById(R.id.error_layout)
        recyclerView = view?.findViewById(R.id.recycler_view)

        // Submits only when both a param and a selected row exist. kind, obId and userId must be
        // non-null, because the !! operators throw otherwise.
        topBar?.rightBtn?.setOnClickListener {
            if (param == null) {
                return@setOnClickListener
            }
            val model = adapter?.selectedItem
            if (model != null) {
                presenter?.submitReport(param?.kind!!, param?.obId!!, "" + model.obj?.reason, param?.userId!!)
            }
        }
        topBar?.leftBtn?.setOnClickListener {
            finishHost()
        }
        // Shows the loading layout before reloading. The error layout stays visible until
        // showReportItems or showErrorView changes it.
        titleView?.setOnClickListener {
            loadingLayout?.visibility = View.VISIBLE
            loadData()
        }

        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        adapter = ReportAdapter()
        // Moves the single mark from the old row to the tapped one. For example, with row 0
        // selected, tapping row 2 sets data[2].mark to true, clears data[0].mark and stores 2.
        // Tapping the row that is already selected changes nothing, so a row can never be
        // deselected.
        adapter!!.setOnItemClickListener { _, _, position ->
            if (position >= 0 && position < adapter!!.itemCount) {
                if (position != adapter!!.selectedPosition) {
                    adapter!!.data[position]!!.mark = true
                    adapter!!.data[adapter!!.selectedPosition]!!.mark = false
                    adapter!!.selectedPosition = position
                    adapter!!.notifyDataSetChanged()
                }
            }
        }
        recyclerView?.layoutManager = layoutManager
        recyclerView?.adapter = adapter

        loadData()
    }

    // init layout
    override fun layoutId(): Int {
        return R.layout.fragment_report_manager
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Reads param before the view exists, so loadData and the submit button can use it later.
        param = JsonUtil.fromJson(arguments?.getString("PARAM_KEY"), ParamModel::class.java)
    }

    fun finishHost() {
        if (activity != null) {
            this!!.activity!!.finish()
        }
    }

    // 加载数据
    fun loadData() {
        // Returns quietly when param is null. The isSuper flag picks one of two titles, and the
        // presenter receives the whole param model.
        var mParam = param ?: return
	    if(mParam.isSuper) {
            topBar?.setTitle("超级管理")
        } else {
            topBar?.setTitle("举报")
        }
        presenter?.loadReportList(mParam)
    }

    fun showErrorView() {
        loadingLayout?.visibility = View.GONE
        errorLayout?.visibility = View.VISIBLE
    }

    /**
     * Resets the selection to the first row every time a list arrives: every mark is cleared, row
     * 0 is marked and selectedPosition goes to 0. The list must not be empty, because items[0]
     * throws IndexOutOfBoundsException on an empty list.
     */
    fun showReportItems(items: ArrayList<ReprotItem>) {
        reportItems = items
        errorLayout?.visibility = View.GONE
        loadingLayout?.visibility = View.GONE
        items.forEach { it.mark = false }
        adapter?.selectedPosition = 0
        val model = items[0]
        model.mark = true
        items[0].showDivider = true
        adapter?.setNewInstance(items)
    }

    companion object

    class ReportAdapter : BaseQuickAdapter<ReprotItem, BaseViewHolder>(R.layout.item_report_manager) {

        /**
         * Index of the marked row. The fragment's click listener and showReportItems keep it equal
         * to the row whose mark is true.
         */
        var selectedPosition: Int = 0
            set(value) {
                field = value
            }

        /**
         * Reads the row at selectedPosition; with no data loaded this is null.
         */
        val selectedItem: ReprotItem? get() = data.getOrNull(selectedPosition)

        override fun convert(holder: BaseViewHolder, item: ReprotItem) {
            // The divider is hidden unless the row is at index 0 or has showDivider set.
            // showReportItems sets showDivider only on row 0, so for example row 3 hides its
            // divider and row 0 shows it. indexOf gives the first equal item.
            holder.setGone(R.id.divider, data.indexOf(item) != 0 && !item.showDivider)
            holder.setText(R.id.tv_text, item.obj?.text)
            holder.setVisible(R.id.img_check_icon, item.mark)
        }

    }

}
