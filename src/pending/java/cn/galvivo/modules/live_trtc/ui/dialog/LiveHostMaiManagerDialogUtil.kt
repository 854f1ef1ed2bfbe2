/*
 * Builds and runs a bottom dialog with two swipeable pages: users applying for or already on the
 * mic, and all live users. show stores the activity, ids and callback in shared fields, inflates
 * the layout and calls initViews, which builds both lists and wires their adapters to one listener
 * that forwards every item event to the callback. refreshUserList fills both pages from a single
 * item list, filtering the mic page by maiState. dismissDialog clears the view fields and
 * callback, after which refreshUserList and setSwipeRefreshing do nothing until show runs again.
 */
package cn.galvivo.modules.live_trtc.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import cn.galvivo.R
import cn.galvivo.application.MyApplication
import cn.galvivo.base.view.util.DisplayUtil
import cn.galvivo.modules.live_trtc.model_view.LiveMaiStateAdapter
import cn.galvivo.modules.live_trtc.model_view.LiveMaiStateItem
import cn.galvivo.ui.view.v4.MyLinearLayoutManager
import cn.galvivo.ui.view.v4.V4TopPagerView
import cn.galvivo.util.LogUtil

/**
 * <pre>
 * desc   : 上下麦管理
 * </pre>
 */
object LiveHostMaiManagerDialogUtil {

    private val TAG = this::class.java.simpleName
    /**
     * This object holds the activity, views and callback in static fields; dismissDialog clears
     * them so they are not referenced after the dialog is closed.
     */
    private var activity:Activity?=null
    /**
     * Checked by show to avoid stacking dialogs; a dialog closed by an outside touch keeps this
     * reference non-null but not showing, so show still builds a new one.
     */
    private var dialog: Dialog? = null

    private var headerView: View? = null

    //申请列表和在线列表的分页
    private var viewPager: ViewPager? = null
    //申请状态列表(包含视频和语音状态)
    private var maiAdapter: LiveMaiStateAdapter?=null
    private var maiRecyclerView: RecyclerView?=null
    private var maiBlankView: View?=null
    private var maiRefreshLayout: SwipeRefreshLayout?=null
    //在线列表
    private var onLineAdapter: LiveMaiStateAdapter?=null
    private var onLineRecyclerView: RecyclerView?=null
    private var onLineBlankView: View?=null
    private var onLineRefreshLayout: SwipeRefreshLayout? = null

    private var callback: MaiManagerCallback?=null

    private var roomId: String = ""
    private var hostId: String = ""//主播id

    interface MaiManagerCallback{

        fun onStateChanged(state:Boolean, userId:String)

        fun onItemAction(type:Int, item:LiveMaiStateItem)

        fun onUserSelected(userId: String)

        /**
         * Besides forwarding adapter clicks, this also receives the value 2 when the online page
         * is pulled to refresh.
         */
        fun onPositionClick(position:Int)

        fun onItemUpdate(type:Int,item:LiveMaiStateItem)

        fun onDismiss()
    }

    /**
     * 显示麦位列表
     */
    fun show(activity:Activity, roomId:String,hostId: String, callBack: MaiManagerCallback?){
        // Returning here while a dialog is open also keeps the stored activity, ids and callback
        // from being replaced by this call's arguments.
        if(dialog!=null&&dialog!!.isShowing) return
        this.activity = activity
        this.roomId = roomId
        this.hostId = hostId
        this.callback = callBack

        LogUtil.d(TAG, "showDialog,activity=$activity,roomId=$roomId,hostId=$hostId,callBack=$callBack")

        dialog = Dialog(activity, R.style.customer_dialog_bottom)
        val inflater = LayoutInflater.from(activity)
        val contentView = inflater.inflate(R.layout.live_host_mai_manager_dialog_view, null)

        dialog?.setContentView(contentView)
        // Must follow the activity assignment above, because initViews inflates with the stored
        // activity and dereferences it with !!.
        initViews(contentView)

        val window = dialog?.window
        val params = window?.attributes
        // The dialog spans the full screen width and is 320dp tall.
        params?.width = DisplayUtil.getScreenWidth(activity)
        params?.height = DisplayUtil.dp2px(activity,320f)
        window?.attributes = params

        window?.setGravity(Gravity.BOTTOM) // 此处可以设置dialog显示的位置
        window?.setBackgroundDrawableResource(R.drawable.bg_round) // 此处可以是你自定义的Drawable
        window?.setWindowAnimations(R.style.dialog_animation) // 设置dialog弹出时的动画效果
        dialog?.setCanceledOnTouchOutside(true) //点击外部可关闭
        dialog?.show()
    }



    /**
     * 麦上（视频或语音）用户是否达到3个
     */
    private fun isLinksOverThree(): Boolean {
        LogUtil.d(TAG, "isLinksOverThree")
        // Only users on the video or audio mic count; applicants do not, and a missing adapter or
        // data gives false. Example: two on_video_maiing and one on_audio_maiing give a size of 3,
        // so this returns true and hasEnoughLive returns false.
        val onMaiList = onLineAdapter?.data?.filter { it.maiState == "on_video_maiing" || it.maiState == "on_audio_maiing" }
        return onMaiList != null && onMaiList.size >= 3
    }

    private fun initViews(view: View) {
        LogUtil.d(TAG,"initViews")
        headerView = view.findViewById(R.id.mai_manager_header)

        // Holds two pages in a fixed order: the mic page first, the online page second; the header
        // titles below use the same order.
        viewPager = view.findViewById<View>(R.id.mai_manager_viewPager) as ViewPager
        val viewList = ArrayList<View>()

        val maiView = LayoutInflater.from(activity).inflate(R.layout.mic_leak_list, null)
        maiRecyclerView = maiView.findViewById(R.id.rv_list)
        maiBlankView = maiView.findViewById(R.id.iv_blankList)
        maiRefreshLayout = maiView.findViewById(R.id.swp_layout)
        // Pull-to-refresh is turned off on the mic page; only the online page has it.
        maiRefreshLayout?.isEnabled = false
        val maiLMgr = MyLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        maiRecyclerView?.layoutManager = maiLMgr
        //申请麦位
        maiAdapter = LiveMaiStateAdapter(activity!!, false, maiStateListener)
        maiRecyclerView?.adapter = maiAdapter
        // If the adapter's data is null, the comparison is false and the list is shown rather than
        // the blank view.
        showMaiBlank(maiAdapter?.data?.size == 0)

        val onLineView = LayoutInflater.from(activity).inflate(R.layout.mic_leak_list, null)
        onLineRecyclerView = onLineView.findViewById(R.id.rv_list)
        onLineBlankView = onLineView.findViewById(R.id.iv_blankList)
        onLineRefreshLayout = onLineView.findViewById(R.id.swp_layout)
        onLineRefreshLayout?.isEnabled = true
        //手动刷新
        onLineRefreshLayout?.setOnRefreshListener {
            // The caller handles this through onPositionClick and must stop the spinner itself
            // with setSwipeRefreshing(false).
            callback?.onPositionClick(2)
        }
        val onLMgr = MyLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        onLineRecyclerView?.layoutManager = onLMgr
        //直播用户
        onLineAdapter = LiveMaiStateAdapter(activity!!, true, maiStateListener)
        onLineRecyclerView?.adapter = onLineAdapter
        // Load-more is enabled only on the online list.
        onLineAdapter?.setEnableLoadMore(true)

        viewList.add(maiView)
        viewList.add(onLineView)
        // The two page views are created once here and reused, so the pager adds and removes the
        // same instances.
        val viewPagerAdapter = LiveOnMaiManagerViewPagerAdapter(viewList)
        viewPager?.adapter = viewPagerAdapter

        val header: V4TopPagerView = view.findViewById(R.id.top_pager_view)
        val typeList = ArrayList<String>()
        typeList.add(MyApplication.getResString(R.string.speaker_apply))
        typeList.add(MyApplication.getResString(R.string.on_live_users))
        // The header is reset before it is bound to the pager, and its titles are indexed to match
        // viewList.
        header.reset()
        header.setViewPager(viewPager)
        header.setTopPagerListener(TopPagerListeners)
        header.setObjectList(typeList)
    }

    /**
     * 操作监听
     */
    private val maiStateListener = object : LiveMaiStateAdapter.MaiItemStateListener {
        override fun onPositionClick(position: Int) {
            callback?.onPositionClick(position)
        }

        // True while fewer than three users are on the mic.
        override fun hasEnoughLive(): Boolean {
            //麦上用户少于3个
            return !isLinksOverThree()
        }

        // The count reported by the adapter is ignored.
        override fun refreshCount(number: Int) {
            //NOOP
        }

        override fun updateStateProgress(type: Int, item: LiveMaiStateItem) {
            callback?.onItemUpdate(type,item)
        }

        override fun selectUser(userId: String) {
            callback?.onUserSelected(userId)
        }

        override fun onStateClick(isChecked: Boolean, userId: String) {
            callback?.onStateChanged(isChecked,userId)
        }

        override fun operateItem(type: Int, item: LiveMaiStateItem) {
            callback?.onItemAction(type,item)
        }//End operateItem


    }

    /**
     * Tab events are only logged; page switching comes from the pager binding done in initViews.
     */
    private object TopPagerListeners : V4TopPagerView.TopPagerListener{
        override fun onChange(index: Int, str: String) {
            LogUtil.d(TAG,"topPager onChange=$index,str=$str")
        }

        override fun topPagerToNormal(index: Int) {
            LogUtil.d(TAG,"topPager topPagerToNormal=$index")
        }

        override fun topPagerToFocus(index: Int) {
            LogUtil.d(TAG,"topPager topPagerToFocus=$index")
        }

        override fun onViewPagerSelectChange(position: Int) {
            LogUtil.d(TAG,"topPager onViewPagerSelectChange=$position")
        }

        override fun onCheckChange(index: Int, str: String) {
            LogUtil.d(TAG,"topPager onCheckChange=$index,str=$str")
        }
    }

    /**
     * Both pages are rebuilt from the same input. A null or empty list shows both blank views and
     * clears both adapters. Example: items with states apply_up_audio_mai, on_video_maiing and any
     * other state put three rows on the online page and two on the mic page.
     */
    fun refreshUserList(list: List<LiveMaiStateItem>?) {
        LogUtil.d(TAG, "refreshUserList,list=$list")
        if (list != null && list.isNotEmpty()) {
            showOnLineBlank(false)
            onLineAdapter?.replaceData(list)
        } else {
            showOnLineBlank(true)
            onLineAdapter?.setNewData(null)
        }

        //取出申请上麦和已在麦上的用户
        val maiList = list?.filter { it.maiState == "apply_up_audio_mai" || it.maiState == "apply_up_video_mai"
                || it.maiState == "on_video_maiing" || it.maiState == "on_audio_maiing"}
        LogUtil.d(TAG,"refreshUserList,maiList=$maiList")
        // Also handles a non-empty input that contains no mic states, which empties only the mic
        // page.
        if(maiList!=null && maiList.isNotEmpty()){
            showMaiBlank(false)
            maiAdapter?.replaceData(maiList)
        }else{
            showMaiBlank(true)
            maiAdapter?.setNewData(null)
        }

    }

    /**
     * Exactly one of the refresh layout, which wraps the list, and the blank image is visible at a
     * time.
     */
    private fun showMaiBlank(show:Boolean){
        LogUtil.d(TAG,"showMaiBlank,show=$show")
        maiRefreshLayout?.visibility = if(!show) View.VISIBLE else View.GONE
        maiBlankView?.visibility =  if(!show) View.GONE else View.VISIBLE
    }

    /**
     * Same toggle as showMaiBlank, applied to the online page.
     */
    private fun showOnLineBlank(show:Boolean){
        LogUtil.d(TAG,"showOnLineBlank,show=$show")
        onLineRefreshLayout?.visibility = if(!show) View.VISIBLE else View.GONE
        onLineBlankView?.visibility =  if(!show) View.GONE else View.VISIBLE
    }

    /**
     * 设置在线列表的刷新状态
     */
    fun setSwipeRefreshing(refreshing: Boolean) {
        LogUtil.d(TAG, "setSwpLayoutRefreshing,refreshing=$refreshing")
        // Has no effect once dismissDialog has cleared the layout.
        onLineRefreshLayout?.isRefreshing = refreshing
    }

    /**
     * 关闭Dialog
     */
    fun dismissDialog() {
        LogUtil.d(TAG, "dismissDialog")
        // The dismiss call and clearing the reference happen only while the dialog is showing;
        // otherwise the reference is left as it is.
        if (null != dialog && dialog!!.isShowing) {
            dialog!!.dismiss()
            dialog = null
        }
        // The other fields are cleared whether or not the dialog was showing; roomId and hostId
        // keep their values.
        activity = null
        headerView = null
        viewPager = null
        maiAdapter = null
        maiRecyclerView = null
        maiBlankView = null
        maiRefreshLayout = null
        onLineAdapter = null
        onLineRecyclerView = null
        onLineBlankView = null
        onLineRefreshLayout = null
        callback = null
    }

    /**
     * Serves a fixed list of pre-built views, so the page count never changes after construction.
     */
    class LiveOnMaiManagerViewPagerAdapter(private val views: List<View>) : PagerAdapter() {

        override fun getCount(): Int {
            return this.views.size
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // Removes the view at this position, which instantiateItem adds back when the page
            // returns.
            container.removeView(views[position])
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            container.addView(views[position])
            return views[position]
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            // An identity comparison works because instantiateItem returns the page view itself as
            // the key.
            return view === `object`
        }
    }

}
