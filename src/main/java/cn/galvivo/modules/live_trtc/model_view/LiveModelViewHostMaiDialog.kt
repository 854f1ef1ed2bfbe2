/*
 * Builds and drives a bottom dialog with two ViewPager pages: one lists users whose maiState is
 * not "STATUS_NOT_MAI", the other lists every online user. showDialog must run first, because it
 * stores the activity and callback, inflates the layout and calls initViews, which creates both
 * adapters; refresh calls made earlier hit null views and adapters and change nothing on screen.
 * Row actions from both adapters go through one shared LiveMaiCallbacks object, which forwards
 * each to the MaiDialogCallback and logs a StatUtil event. onDestroy dismisses the dialog.
 */
package cn.galvivo.modules.live_trtc.model_view

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import analytics2.StatUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import cn.galvivo.evvivo.ui.MyLinearLayoutManager
import cn.galvivo.modules.live_trtc.util.ScreenUtil
import cn.galvivo.ui.view.v4.V4TopPagerView
import cn.galvivo.util.LogUtil
import cn.galvivo.R
import app.base.mvp.BaseViewModel

class LiveModelViewHostMaiDialog : BaseViewModel() {
    var activity: Activity? = null
    var roomId: String = ""
    var hostId: String = ""
    /**
     * Holds the current dialog; null until showDialog builds one, and set back to null by
     * dismissDialog.
     */
    private var dialog: Dialog? = null
    var callBack: MaiDialogCallback? = null
    var maiRecyclerView: RecyclerView? = null
    var onLineRecyclerView: RecyclerView? = null
    var maiBlankView: View? = null
    var onLineBlankView: View? = null
    var onLineEntryView: TextView? = null
    var headerView: View? = null
    var maiRefreshLayout: SwipeRefreshLayout? = null
    var onLineRefreshLayout: SwipeRefreshLayout? = null
    var maiAdapter: LiveMaiStateAdapter? = null
    var onLineAdapter: LiveMaiStateAdapter? = null
    var viewPager: ViewPager? = null

    /**
     * Dismissing here stops the dialog window from outliving this view model.
     */
    override fun onDestroy() {
        super.onDestroy()
        LogUtil.d(tag, "onDestroy")
        dismissDialog()
    }

    private fun dismissDialog() {
        LogUtil.d(tag, "dismissDialog")
        // Dismissing and clearing the reference both happen only while isShowing reports true.
        if (isShowing()) {
            dialog?.dismiss()
            dialog = null
        }
    }

    /**
     * Needs activity to be set, since both adapters are built with activity!!; showDialog sets it
     * before calling this.
     */
    private fun initViews(rootView: View) {
        LogUtil.d(tag, "initViews")
        headerView = rootView.findViewById(R.id.view_header)
        viewPager = rootView.findViewById<View>(R.id.view_pager) as ViewPager
        val views = mutableListOf<View>()

        //1、连麦列表布局
        val maiView = LayoutInflater.from(activity).inflate(R.layout.layout_popup_mai_manager_mai_state, null)
        maiRecyclerView = maiView.findViewById(R.id.recycler_view)
        maiBlankView = maiView.findViewById(R.id.tv_blank)
        maiRefreshLayout = maiView.findViewById(R.id.swp_layout)
        onLineEntryView = maiView.findViewById(R.id.tv_on_line_entry)
        // Jumps to page index 1, the online page, because of the order in which views are added
        // below.
        onLineEntryView?.setOnClickListener {
            viewPager?.currentItem = 1
            StatUtil.onEvent(53605008)
        }
        // The first page has no pull-to-refresh; only the online page asks the callback for fresh
        // data, and the owner ends the spinner through setOnLineRefreshing.
        maiRefreshLayout?.isEnabled = false//不启用刷新功能
        var layoutManager = MyLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        maiRecyclerView?.layoutManager = layoutManager
        // The first page's adapter gets false and the online adapter gets true; both share
        // adapterCallbacks, so row actions behave the same on both pages.
        maiAdapter = LiveMaiStateAdapter(activity!!, false, adapterCallbacks)
        maiRecyclerView?.adapter = maiAdapter
        // A null data list makes this false, so the list stays visible rather than the blank view.
        showMaiBlank(maiAdapter?.data?.isEmpty() == true)

        //2、在线观众布局
        val onLineView = LayoutInflater.from(activity).inflate(R.layout.layout_popup_mai_manager_on_line, null)
        onLineRecyclerView = onLineView.findViewById(R.id.recycler_view)
        onLineBlankView = onLineView.findViewById(R.id.tv_blank)
        onLineRefreshLayout = onLineView.findViewById(R.id.swp_layout)
        onLineRefreshLayout?.isEnabled = true
        onLineRefreshLayout?.setOnRefreshListener { callBack?.onRefreshRequested() }
        layoutManager = MyLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        onLineRecyclerView?.layoutManager = layoutManager
        onLineAdapter = LiveMaiStateAdapter(activity!!, true, adapterCallbacks)
        onLineRecyclerView?.adapter = onLineAdapter

        // Add order fixes the page indices (0 first page, 1 online page), which the entry click
        // and the title click positions rely on.
        views.add(maiView)
        views.add(onLineView)

        val onMaiManagerPagerAdapter = LiveOnMaiManagerViewPagerAdapter(views)
        viewPager?.adapter = onMaiManagerPagerAdapter

        val topPagerView = rootView.findViewById<V4TopPagerView<String>>(R.id.top_pager_view)
        // Titles must stay in the same order as views so each tab labels its own page.
        val titles = mutableListOf("连麦列表", "在线观众")

        topPagerView.reset()
        topPagerView.setViewPager(viewPager)
        // each title is shown as it is
        topPagerView.setTopPagerListener(V4TopPagerView.TopPagerListener<String> { it })
        topPagerView.setObjectList(titles)
        topPagerView.setTextSize(18)
        topPagerView.setSelectColor(Color.parseColor("#fff55a45"))
        topPagerView.setNormalColor(Color.parseColor("#ff1a1a1c"))
        topPagerView.setTextBold(true)
        // Tab clicks log page-specific events; positions other than 0 and 1 log nothing.
        topPagerView.setOnV4TopPagerViewTitleViewClickListener { _, position ->
            when (position) {
                0 -> StatUtil.onEvent(53605002)
                1 -> {
                    StatUtil.onEvent(53605003)
                    StatUtil.onEvent(53605009)
                }
            }
        }
    }

    /**
     * Returns false when no dialog has been built.
     */
    fun isShowing(): Boolean {
        LogUtil.d(tag, "isShowing")
        return dialog?.isShowing == true
    }

    /**
     * Touches only the online page; a null or empty list clears that adapter and shows its blank
     * view.
     */
    fun refreshOnLineUserList(userList: MutableList<LiveMaiStateItem>?) {
        LogUtil.d(tag, "refreshOnLineUserList,list=$userList")
        if (userList.isNullOrEmpty()) {
            showOnLineBlank(true)
            onLineAdapter?.setNewData(null)
        } else {
            showOnLineBlank(false)
            onLineAdapter?.replaceData(userList)
        }
    }


    /**
     * Fills both pages from one list, for example items in "STATUS_NOT_MAI", "on_audio_maiing" and
     * "on_video_maiing" put three rows on the online page and two on the first page.
     */
    fun refreshUserList(userList: MutableList<LiveMaiStateItem>?) {
        LogUtil.d(tag, "refreshUserList,list=$userList")
        if (userList.isNullOrEmpty()) {
            showOnLineBlank(true)
            onLineAdapter?.setNewData(null)
        } else {
            showOnLineBlank(false)
            onLineAdapter?.replaceData(userList)
        }

        // A null userList gives a null maiUserList, which takes the blank branch below.
        val maiUserList = userList?.filter { it.maiState != "STATUS_NOT_MAI" }
        LogUtil.d(tag, "refreshUserList,maiList=${maiUserList}")
        if (maiUserList.isNullOrEmpty()) {
            showMaiBlank(true)
            maiAdapter?.setNewData(null)
        } else {
            showMaiBlank(false)
            maiAdapter?.replaceData(maiUserList)
        }
    }

    /**
     * The owner calls this to end the refresh that the online page's pull gesture started.
     */
    fun setOnLineRefreshing(refreshing: Boolean) {
        LogUtil.d(tag, "setSwpLayoutRefreshing,refreshing=$refreshing")
        onLineRefreshLayout?.isRefreshing = refreshing
    }

    /**
     * The fields are stored before the guard checks, so a call that returns early still replaces
     * activity, roomId, hostId and callBack while the existing views stay.
     */
    fun showDialog(activity: Activity, roomId: String, hostId: String, callBack: MaiDialogCallback?) {
        this.activity = activity
        this.roomId = roomId
        this.hostId = hostId
        this.callBack = callBack
        LogUtil.d(tag, "showDialog,activity=${activity},roomId=$roomId,hostId=$hostId,callBack=$callBack")
        if (isDialogShowing(dialog)) return
        if (isActivityDestroyed(activity)) return
        dialog = Dialog(activity, R.style.WindowDialogTransparent)
        val inflater = LayoutInflater.from(activity)
        val rootView: View = inflater.inflate(R.layout.fragment_live_popup_host_mai_list, null)
        dialog?.setContentView(rootView)
        // Runs after setContentView so the views it looks up belong to this dialog's root.
        initViews(rootView)
        val window = dialog?.window
        val params = window?.attributes
        // The window spans the full screen width, is 320 dp tall and sits at the bottom of the
        // screen.
        params?.width = ScreenUtil.getScreenWidth(activity)
        params?.height = ScreenUtil.dp2px(activity, 320f)
        window?.attributes = params
        val dimParams = window?.attributes
        dimParams?.dimAmount = 0.0f
        window?.setGravity(Gravity.BOTTOM)
        window?.setBackgroundDrawableResource(R.drawable.hover_dialog_window_bg)
        window?.setWindowAnimations(R.style.animation_bottom_to_top)
        dialog?.setCanceledOnTouchOutside(true)
        dialog?.show()
        StatUtil.onEvent(53605001)
    }

    /**
     * Swaps the list and the blank view, and logs an event every time the blank is shown,
     * including the first check in initViews.
     */
    fun showMaiBlank(show: Boolean) {
        LogUtil.d(tag, "showMaiBlank,show=$show")
        maiRefreshLayout?.visibility = if (show) View.GONE else View.VISIBLE
        maiBlankView?.visibility = if (show) View.VISIBLE else View.GONE
        if (show) StatUtil.onEvent(53605007)
    }

    fun showOnLineBlank(show: Boolean) {
        LogUtil.d(tag, "showOnLineBlank,show=$show")
        onLineRefreshLayout?.visibility = if (show) View.GONE else View.VISIBLE
        onLineBlankView?.visibility = if (show) View.VISIBLE else View.GONE
    }

    val tag = LiveModelViewHostMaiDialog::class.java.simpleName

    /**
     * Each lambda reads callBack when it fires, so the callback given to the latest showDialog
     * receives the events even though this object is built at construction.
     */
    private val adapterCallbacks = LiveMaiCallbacks(
            onApply = { position, item ->
                callBack?.onItemSelected(position, item)
                StatUtil.onEvent(53605010)
            },
            onAgree = { position, item ->
                callBack?.onMaiAction(position, item)
                val map = HashMap<String, String>()
                map["isVideo"] = "${item.maiState}"
                StatUtil.onEvent(53605006, map)
            },
            onRefuse = { position, item ->
                if (item.maiState == "on_audio_maiing") {
                    // A null user id turns into the text "null" through the string template.
                    callBack?.onMaiToggle(false, "${item.user?.id}")
                } else if (item.maiState == "on_video_maiing") {
                    callBack?.onMaiToggle(true, "${item.user?.id}")
                }
                StatUtil.onEvent(53605005)
            },
            onMessage = { userId ->
                callBack?.onUserClick(userId)
                val map = HashMap<String, String>()
                map["user_id"] = userId
                StatUtil.onEvent(53605004, map)
            },
            onSeatClick = { position ->
                callBack?.onItemRemove(position)
            }
    )

    /**
     * Implemented by the owner; every method receives row or refresh events from this dialog.
     */
    interface MaiDialogCallback {
        fun onUserClick(userId: String)
        fun onItemSelected(position: Int, item: LiveMaiStateItem)
        fun onItemRemove(position: Int)
        fun onMaiToggle(videoOpen: Boolean, userId: String)
        fun onMaiAction(position: Int, item: LiveMaiStateItem)
        fun onRefreshRequested()
    }

    /**
     * Serves a fixed list of prebuilt page views instead of creating views on demand.
     */
    class LiveOnMaiManagerViewPagerAdapter(private val views: List<View>) : PagerAdapter() {

        override fun getCount(): Int {
            return views.size
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            // Identity matches because instantiateItem returns the page view itself as the key.
            return view === `object`
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // An out-of-range position adds nothing and returns a new Object, which matches no
            // view.
            if(position >= 0 && position < views.size){
                container.addView(views[position])
                return views[position]
            }
            return Object()
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // Removes the same view that instantiateItem added for this page.
            container.removeView((`object` as View?)!!)
        }
    }
}
