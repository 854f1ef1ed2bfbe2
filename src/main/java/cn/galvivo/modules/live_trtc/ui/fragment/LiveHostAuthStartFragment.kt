/*
 * Builds the opening screen of a host authentication flow: a back button, a three-column grid of
 * sample photos with captions, and a start button. onViewCreated finds the three views and then
 * calls initView, which wires the clicks and fills the grid. Back and start taps only forward to
 * the AuthStartListener given to setListener, so they do nothing while no listener is set.
 * GridViewAdapter binds each GirdViewItem to a cell, and grid taps reach ItemClickLogger, which
 * only writes a debug log.
 */
package cn.galvivo.modules.live_trtc.ui.fragment

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import cn.galvivo.R
import cn.galvivo.modules.main.ui.fragment.BaseFragment
import cn.galvivo.util.LogUtil
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import widget2.BaseListAdapter
import widget2.ListItemHolder

class LiveHostAuthStartFragment : BaseFragment() {

    /**
     * Null until setListener is called; the click handlers use safe calls, so a tap before then is
     * ignored.
     */
    private var listener: AuthStartListener? = null

    /**
     * The three view fields are null until onViewCreated assigns them, and stay null if the layout
     * lacks the matching id.
     */
    var backButton: ImageView? = null
    var gridView: GridView? = null
    var startButton: TextView? = null

    private val tag = LiveHostAuthStartFragment::class.java.simpleName

    @SensorsDataInstrumented
    private fun onBackClick(v: View) {
        listener?.onBack()
    }

    @SensorsDataInstrumented
    private fun onStartClick(v: View) {
        listener?.onStart()
    }

    /**
     * Must run after the view fields are assigned; any view that was not found is skipped through
     * the safe calls rather than failing.
     */
    private fun initView() {
        LogUtil.d(tag, "initView")
        backButton?.setOnClickListener { onBackClick(it) }


        gridView?.apply {
            // Three columns and three items, so all samples sit in one row.
            numColumns = 3
            // Each item holds a drawable resource id, a caption and an index from 1 to 3; the
            // adapter reads only the icon and the caption.
            val data = ArrayList<GirdViewItem>().apply {
                add(GirdViewItem(R.drawable.live_host_auth_demo1, "身份证正面", 1))
                add(GirdViewItem(R.drawable.live_host_auth_demo3, "身份证反面", 2))
                add(GirdViewItem(R.drawable.live_host_auth_demo2, "正面半身照", 3))
            }
            // No adapter while the fragment is detached from its activity
            adapter = activity?.let { GridViewAdapter(it, data, ItemClickLogger()) }
        }
        startButton?.setOnClickListener { onStartClick(it) }
    }

    /**
     * The listener is read at tap time, so it can be set before or after the view is created.
     */
    fun setListener(listener: AuthStartListener?) {
        this.listener = listener
    }

    interface AuthStartListener {
        fun onStart()
        fun onBack()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.live_host_auth_start_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        backButton = view.findViewById(R.id.iv_btn_back)
        gridView = view.findViewById(R.id.grid_view)
        startButton = view.findViewById(R.id.tv_btn_start)
        initView()
    }

    /**
     * Grid taps on this screen only reach this logger, which records the tapped item and nothing
     * else.
     */
    class ItemClickLogger : GridViewAdapter.GridItemClickListener {
        override fun onItemClick(item: GirdViewItem) {
            LogUtil.d("LiveHostAuthActivity", "GridViewAdapter,onItemClick,item=${item}")
        }
    }

    /**
     * The activity is both the context for the base list adapter and the context used to load each
     * cell's drawable.
     */
    class GridViewAdapter(
        val activity: Activity,
        val mData: List<GirdViewItem>,
        val clickListener: GridItemClickListener?
    ) : BaseListAdapter<GirdViewItem>(
        activity, R.layout.live_host_auth_start_grid_view_item_layout, mData
    ) {

        /**
         * Called for each visible cell; a null item returns before any view is touched, so the
         * cell is left as it was.
         */
        override fun onUpdate(holder: ListItemHolder?, item: GirdViewItem?, position: Int) {

            LogUtil.d(
                "LiveHostAuthActivity",
                "GridViewAdapter,onUpdate,item=${item},position=${position}"
            )

            if (item == null) {
                return
            }

            val clickView = holder?.getView<View>(R.id.fl_item_host_auth_item_root)
            val iconView = holder?.getView<ImageView>(R.id.iv_host_auth_grid_item_icon)
            val nameView = holder?.getView<TextView>(R.id.tv_host_auth_grid_item_name)

            // A new listener is set on every bind and replaces the one from a previous bind of a
            // reused cell, so a tap reports the item bound now.
            clickView?.setOnClickListener { clickView ->
                clickListener?.onItemClick(item)
            }

            // item.icon is a drawable resource id, resolved through the activity each time the
            // cell is bound.
            iconView?.apply {
                setImageDrawable(
                    ContextCompat.getDrawable(
                        activity,
                        item.icon
                    )
                )
            }
            nameView?.apply { text = item.name }
        }

        interface GridItemClickListener {
            fun onItemClick(item: GirdViewItem)
        }
    }

    /**
     * Mutable data class for one grid cell; its toString wraps the name in quotes and appears in
     * the adapter's log lines.
     */
    data class GirdViewItem(
        var icon: Int,
        var name: String,
        var index: Int
    ) {
        override fun toString(): String {
            return "GirdViewItem(icon=$icon, name='$name', index=$index)"
        }
    }
}
