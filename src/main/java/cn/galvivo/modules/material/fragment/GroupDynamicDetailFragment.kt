/*
 * Shows a group's material feed as one list in which date header strings and feed entries
 * alternate, with pull-to-refresh, cursor paging once the list is scrolled to its end, a one-time
 * upload hint popup and a delete confirmation dialog. Requests go through FeedPresenter, which is
 * given this fragment as its DynamicView so it can call back into the overrides here. onDataLoaded
 * resets the in-flight guards and then either rebuilds the rows or appends a page. The items list
 * handed to the adapter is also the source of the paging cursor. Views are looked up in initViews
 * before initData builds the presenter and adapter, and the EventBus registration made in onCreate
 * is removed in onDestroy.
 */
package cn.galvivo.modules.material.fragment

import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import analytics2.StatUtil
import app.group.presenter.FeedPresenter
import app.util2.AppContext
import cn.galvivo.R
import cn.galvivo.application.MyApplication
import cn.galvivo.evvivo.ui.MyLinearLayoutManager
import cn.galvivo.modules.im.model.bean.MaterialUpLoadEvent
import cn.galvivo.modules.main.ui.fragment.BaseFragment
import cn.galvivo.modules.material.activity.MRUploadPickMediaActivity
import cn.galvivo.modules.material.adapter.MaterialSpaceAdapter
import cn.galvivo.modules.material.bean.DeleteFeedBean
import cn.galvivo.modules.material.bean.GroupDynamicSpaceBean
import cn.galvivo.modules.material.bean.GroupDynamicSpaceBean.GroupsBean
import cn.galvivo.modules.material.bean.MaterialAttentionBean
import cn.galvivo.permission.PermissionHelper
import cn.galvivo.permission.bean.PermissionBean
import cn.galvivo.ui.dialog.CommonDialog
import cn.galvivo.ui.view.BlankView
import cn.galvivo.util.AppUtil
import cn.galvivo.util.MyPreference
import cn.galvivo.util.ToastUtil
import cn.galvivo.utilcode.util.ActivityUtils
import cn.galvivo.utilcode.util.DensityUtils
import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle
import material.DynamicView
import material.album.ActionListener
import material.album.AlbumTaskView
import material.album.ConfirmCallback
import material.album.DeleteListener
import material.album.TaskCallback
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.LinkedHashMap

@SensorsDataFragmentTitle(title = "素材动态")
class GroupDynamicDetailFragment : BaseFragment(), DynamicView {

    /**
     * Created in initData; before that every safe call on it does nothing.
     */
    private var presenter: FeedPresenter? = null
    /**
     * A null id stops pull-to-refresh and paging, but the other getDynamicData calls still pass it
     * through.
     */
    private var groupId: String? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: MaterialSpaceAdapter? = null
    private var refreshLayout: SwipeRefreshLayout? = null
    private var blankView: BlankView? = null
    /**
     * Adapter rows: String entries are date headers and GroupsBean.FeedsBean entries are feeds;
     * the last feed's seq is the paging cursor.
     */
    private var items = mutableListOf<Any>()
    /**
     * Scratch list for one appended page, cleared at the start of each appendMoreFeeds.
     */
    private var newItems = mutableListOf<Any>()
    /**
     * Last date header put in the list, so an appended page that continues the same date adds no
     * second header.
     */
    private var lastCreatedAt: String? = null
    private val pageSize: Int = 20
    /**
     * Set by pull-to-refresh and cleared in onDataLoaded and onLoadEmpty; while set, refresh,
     * paging and the reload after a follow are skipped.
     */
    private var requesting: Boolean = false
    private var feeds = mutableListOf<GroupsBean.FeedsBean>()
    /**
     * Routes the adapter's row actions to the delete dialog and the presenter; it is assigned
     * before the adapter that receives it is built.
     */
    lateinit var mListener: AlbumTaskView
    /**
     * Upload hint popup, created in showUploadTip and dismissed on pause, on the more-button click
     * and by cancelUploadTip.
     */
    private var menuWindow: PopupWindow? = null
    /**
     * Pending delayed call to showUploadTip, kept so it can be removed before rescheduling or when
     * the page goes away.
     */
    private var tipRunnable: Runnable? = null
    private var moreButton: ImageView? = null
    /**
     * Keeps paging to one next-page request at a time; cleared in onDataLoaded and onLoadEmpty.
     */
    private var loadingMore: Boolean = false
    // 最新提醒监听
    private var newMarkListener: ConfirmCallback? = null
    private var deleteListener: DeleteListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets onMessageEvent reload after uploads until onDestroy unregisters it.
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_group_dynamic, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initViews must run first: initData attaches the decoration and adapter to the
        // RecyclerView that initViews finds.
        initViews(view)
        initData()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    private fun initData() {
        arguments?.let {
            groupId = it.getString("groupId")
        }
        // uploadMaterial opens the delete dialog, onRemoved calls likeFeed, onSaved calls
        // unlikeFeed, and onStatusChanged calls followUser with the status as a string and an
        // empty third argument.
        mListener = object : AlbumTaskView {
            override fun uploadMaterial(feedId: Int, callback: TaskCallback, type: Int) {
                showDeleteDialog(feedId, callback, type)
            }
            override fun onRemoved(feedId: Int, listener: ActionListener) {
                presenter?.likeFeed(feedId, listener)
            }
            override fun onStatusChanged(id: Int, status: Int, userId: String) {
                presenter?.followUser(id, userId, "", status.toString())
            }
            override fun onSaved(feedId: Int, listener: ActionListener) {
                presenter?.unlikeFeed(feedId, listener)
            }
        }
        presenter = FeedPresenter(this)
        adapter = MaterialSpaceAdapter(mListener, groupId)
        recyclerView?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                // Puts a 2dp gap above every row, headers included.
                outRect.top = AppUtil.dp2px(2f)
            }
        })
        recyclerView?.adapter = adapter
        // 获取数据
        showLoading()
        // First page: cursor 0, and the false final argument marks a refresh as opposed to the
        // true passed when paging.
        presenter?.getDynamicData(groupId, 0, pageSize, false)
    }

    private fun initViews(view: View?) {
        recyclerView = view?.findViewById(R.id.group_dynamic)
        refreshLayout = view?.findViewById(R.id.refresh_layout)
        // Reloads the first page unless a request is already marked in flight.
        refreshLayout?.setOnRefreshListener {
            groupId?.let {
                if (!requesting) {
                    requesting = true
                    presenter?.getDynamicData(it, 0, pageSize, false)
                }
            }
        }
        blankView = view?.findViewById(R.id.blank_view)
        blankView?.setInfo(resources.getString(R.string.no_material_tips))
        recyclerView?.layoutManager = MyLinearLayoutManager(context, RecyclerView.VERTICAL, false)
        moreButton = view?.findViewById(R.id.iv_more)
        // Closes any visible upload hint, then asks for storage access; StoragePermissionCallback
        // opens the media picker once it is granted.
        moreButton?.setOnClickListener {
            menuWindow?.dismiss()
            // Falls back to the application context when the fragment has no context.
            PermissionHelper.request(context ?: AppContext.context.applicationContext, listOf(PermissionBean(
                    "STORAGE",
                    AppContext.context.getString(R.string.storage_title),
                    AppContext.context.getString(R.string.storage_content)
            )).toMutableList(), StoragePermissionCallback(this@GroupDynamicDetailFragment))
        }
        // 在滚动到一定的位置的时候继续拉数据
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Runs only when the adapter holds rows, a group id exists and no refresh is in
            // flight.
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (adapter == null) {
                    return
                }
                val datas = adapter?.data
                val gid = groupId
                if (datas == null || datas.isEmpty() || gid == null) {
                    return
                }
                if (requesting) {
                    return
                }
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // canScrollVertically(1) is false only when the list sits at its bottom edge.
                    if (!this@GroupDynamicDetailFragment.recyclerView!!.canScrollVertically(1)) {
                        // 请求后续数据
                        if (!loadingMore) {
                            // If the list ends with a header string, the row before it supplies
                            // the cursor, and if that row is not a feed nothing is requested.
                            // Example: ["d1", feed with seq 40, "d2"] pages from 40.
                            if (items[items.size - 1] is String) {
                                if (items[items.size - 2] is GroupsBean.FeedsBean) {
                                    loadingMore = true
                                    presenter?.getDynamicData(gid, (items[items.size -  2] as GroupsBean.FeedsBean).seq, pageSize, true)
                                }
                            } else {
                                loadingMore = true
                                // Here the last row is taken to be a feed; the true flag asks for
                                // an appended page.
                                presenter?.getDynamicData(gid, (items[items.size - 1] as GroupsBean.FeedsBean).seq, pageSize, true)
                            }
                        }
                    }
                }
            }
        })
    }

    override fun onDataLoaded(data: GroupDynamicSpaceBean, success: Boolean) {
        // The guards and the spinner are reset first so a later refresh or page can start.
        hideLoading()
        refreshLayout?.isRefreshing = false
        requesting = false
        loadingMore = false
        // Role 3 hides the more button and never schedules the hint; any other role shows it, logs
        // an event with sceneId 2 and schedules the hint, on every load including pages.
        if (data.role == 3) {
            moreButton?.visibility = View.GONE
        } else {
            moreButton?.visibility = View.VISIBLE
            StatUtil.onEvent(53706020, LinkedHashMap<String, String>().apply {
                this["groupId"] = groupId.toString()
                this["sceneId"] = "2"
            })
            scheduleUploadTip()
        }
        // A missing or empty groups list with a false flag swaps the list for the blank view; with
        // a true flag the rows stay and a no-more-data toast is shown.
        if ((data.groups == null || data.groups?.isEmpty() == true) && !success) {
            refreshLayout?.visibility = View.GONE
            blankView?.visibility = View.VISIBLE
            return
        } else if ((data.groups == null || data.groups?.isEmpty() == true) && success) {
            ToastUtil.show("没有更多数据了")
            return
        }
        refreshLayout?.visibility = View.VISIBLE
        blankView?.visibility = View.GONE
        // The flag becomes bindGroupData's loadMore, choosing between rebuild and append.
        bindGroupData(data, success)
    }

    override fun onLoadEmpty() {
        hideLoading()
        requesting = false
        loadingMore = false
        refreshLayout?.isRefreshing = false
        refreshLayout?.visibility = View.GONE
        blankView?.visibility = View.VISIBLE
    }

    private fun bindGroupData(data: GroupDynamicSpaceBean, loadMore: Boolean) {
        // A refresh drops the old rows; an append keeps them.
        if (items.size > 0 && !loadMore) {
            items.clear()
        }
        if (loadMore) {
            appendMoreFeeds(data, loadMore)
            return
        }
        // Only full loads report has_new to the listener from setNewMarkListener: true calls
        // onCancel, false calls onConfirm.
        if (data.isHas_new) {
            newMarkListener?.onCancel()
        } else if (!data.isHas_new) {
            newMarkListener?.onConfirm()
        }
        // A dated group adds its date as a header and then its feeds, while an undated group adds
        // only its feeds, so groups d1 with f1, f2 and d2 with f3 become [d1, f1, f2, d2, f3].
        // lastCreatedAt ends as the last header added.
        for ((index, item) in data.groups!!.withIndex()) {
            if (item.created_at != null) {
                items.add(item.created_at!!)
                lastCreatedAt = item.created_at
                val feedsData = data.groups!![index].feeds
                // A dated group must have a non-null feeds list or the !! throws.
                for ((i, feedData) in feedsData!!.withIndex()) {
                    items.add(feedData)
                }
            } else {
                val feedsData = data.groups!![index].feeds
                if (feedsData?.isEmpty() == false) {
                    val feedsData = data.groups!![index].feeds
                    for ((i, feedData) in feedsData!!.withIndex()) {
                        items.add(feedData)
                    }
                }
            }
        }
        // Passes the role to the adapter, then hands it the rebuilt list.
        adapter?.setSpaceKind(data.role)
        adapter?.data = items
    }

    private fun appendMoreFeeds(data: GroupDynamicSpaceBean, loadMore: Boolean) {
        newItems.clear()
        // A header is added only when its date differs from lastCreatedAt. Example: lastCreatedAt
        // d2 and groups d2 with f4 and d3 with f5 add [f4, d3, f5] and move lastCreatedAt to d3.
        // With lastCreatedAt null no headers are added, and every group needs a non-null feeds
        // list.
        for ((index, item) in data.groups!!.withIndex()) {
            if (item.created_at != null) {
                if (lastCreatedAt != null && lastCreatedAt != item.created_at && loadMore) {
                    newItems.add(item.created_at!!)
                    lastCreatedAt = item.created_at
                }
            }
            val feedsData = data.groups!![index].feeds
            for ((i, feedData) in feedsData!!.withIndex()) {
                newItems.add(feedData)
            }
        }
        // Rows are kept only when the adapter already has some; the inserted range is the last
        // newItems.size positions of itemCount as read after the addAll.
        adapter?.let {
            if (it.itemCount > 0) {
                items.addAll(newItems)
                it.notifyItemRangeInserted(it.itemCount - newItems.size, newItems.size)
            }
        }
    }

    override fun onFollowSuccess(data: MaterialAttentionBean) {
        ToastUtil.show("关注成功")
        // Reloads the first page so follow state shows, unless a refresh is in flight; this reload
        // does not set requesting itself.
        if (requesting) {
            return
        }
        // 重新加载数据
        presenter?.getDynamicData(groupId, 0, pageSize, false)
    }

    override fun onTaskRequest(listener: TaskCallback) {
        // Answers every task request at once with success.
        listener.success()
    }

    override fun onMessage(msg: String) {

    }

    // 提示
    private fun scheduleUploadTip() {
        // The preference is true once the hint has been shown, so it appears at most once;
        // rescheduling replaces any pending call, so at most one is queued, firing after one
        // second.
        if (!MyPreference.getMaterialUpload()) {
            // 说明之前没弹出
            if (tipRunnable != null) {
                MyApplication.getUiHandler().removeCallbacks(tipRunnable!!)
            }
            tipRunnable = Runnable {
                showUploadTip()
            }
            MyApplication.getUiHandler().postDelayed(tipRunnable!!, 1000L)
        }
    }

    /**
     * Its callbacks report has_new on each full load.
     */
    fun setNewMarkListener(listener: ConfirmCallback) {
        this.newMarkListener = listener
    }

    /**
     * Hides the hint and drops the pending call; the preference stays unset, so a later load can
     * schedule it again.
     */
    fun cancelUploadTip() {
        menuWindow?.dismiss()
        if (tipRunnable != null) {
            MyApplication.getUiHandler().removeCallbacks(tipRunnable!!)
        }
    }

    fun setDeleteListener(listener: DeleteListener) {
        this.deleteListener = listener
    }

    /**
     * Type 1 uses the album delete text and any other value the plain delete text; confirming
     * hands the feed id and callback to DeleteDialogCallback.
     */
    private fun showDeleteDialog(id: Int, callback: TaskCallback, type: Int) {
        if (!ActivityUtils.isActivityAlive(activity)) {
            return
        }
        val dialog = CommonDialog(activity)
        var title = resources.getString(R.string.delete_dynamic)
        if (type == 1) {
            title = resources.getString(R.string.dynamic_album_delete)
        }
        dialog.setConfirmTextColor(resources.getColor(R.color.text_color_blue))
        dialog.setCancelTextColor(resources.getColor(R.color.text_color_blue))
        dialog.setTitle(resources.getString(R.string.tips))
        dialog.setMessage(title)
        dialog.setCancelText(resources.getString(R.string.cancel))
        dialog.setConfirmText(resources.getString(R.string.ok))
        dialog.setCanceledOnTouchOutside(true)
        dialog.setListener(DeleteDialogCallback(dialog, id, this, callback))
        AppUtil.safeShow(dialog)
    }

    private fun showUploadTip() {
        // This runs a second after a load, so the activity may be gone by then.
        if (!ActivityUtils.isActivityAlive(activity)) {
            return
        }
        // Marked as shown before the popup is built, so scheduleUploadTip stops queuing it.
        MyPreference.setMaterialUpload(true)
        menuWindow = PopupWindow(context)
        menuWindow!!.contentView = View.inflate(context, R.layout.popup_upload_tip, null)
        // Tapping the hint text closes it and calls the listener from setDeleteListener.
        menuWindow!!.contentView.findViewById<TextView>(R.id.tv_tips_title).setOnClickListener {
            menuWindow?.dismiss()
            deleteListener?.onDelete()
        }
        menuWindow!!.width = ViewGroup.LayoutParams.WRAP_CONTENT
        menuWindow!!.height = ViewGroup.LayoutParams.WRAP_CONTENT
        menuWindow!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        menuWindow!!.isOutsideTouchable = false
        // Measured unconstrained so its size is known before placement.
        menuWindow!!.contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val buttonWidth = moreButton!!.width
        // showAsDropDown starts below the button's left edge; moving left by popup width minus
        // button width lines up the right edges, 16dp more shifts it further, and lifting by popup
        // height plus button height puts the popup's bottom at the button's top. Example: a 200 by
        // 60 popup and a 40 by 40 button give x of -(160 + 16dp) and y of -100.
        val offsetX = menuWindow!!.contentView.measuredWidth - buttonWidth
        val offsetY = menuWindow!!.contentView.measuredHeight + moreButton!!.height
        menuWindow!!.showAsDropDown(moreButton, -(offsetX + DensityUtils.dp2px(16f)), -offsetY)
    }

    companion object {
        /**
         * The groupId stored here is what initData reads back.
         */
        fun newInstance(groupId: String): GroupDynamicDetailFragment {
            val args = Bundle()
            args.putString("groupId", groupId)
            val fragment = GroupDynamicDetailFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Any upload event reloads the first page on the main thread, whatever requesting holds, and
     * without setting it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MaterialUpLoadEvent) {
        presenter?.getDynamicData(groupId, 0, pageSize, false)
    }

    /**
     * Nested class, so it can reach the fragment's private presenter.
     */
    class DeleteDialogCallback(private val dialog: CommonDialog, private val id: Int,
                               private val fragment: GroupDynamicDetailFragment, private val callback: TaskCallback)
        : CommonDialog.ActionListener {
        /**
         * This is the button that sends deleteFeed2 for the feed. onCancel only dismisses the
         * dialog.
         */
        override fun onConfirm() {
            // The request carries only the feed id, and the row's TaskCallback is passed along
            // with it; the dialog closes right after sending.
            val deleteFeedBean = DeleteFeedBean()
            deleteFeedBean.feed_id = id
            fragment.presenter?.deleteFeed(deleteFeedBean, callback)
            AppUtil.safeDismiss(dialog)
        }

        override fun onCancel() {
            AppUtil.safeDismiss(dialog)
        }
    }

    /**
     * Handles the result of the storage request made by the more button.
     */
    class StoragePermissionCallback(private val fragment: GroupDynamicDetailFragment) : PermissionHelper.PermissionCallback {
        override fun onDenied(deniedForever: List<String>, denied: List<String>) {
            // Any denial only shows a toast.
            ToastUtil.show(fragment.getString(R.string.storage_fail))
        }

        override fun onGranted(granted: MutableList<String>) {
            // Opens the picker for this group, with an empty id if none is set, and logs an event
            // marked type 1 with sceneId 2.
            MRUploadPickMediaActivity.showActivityFrom(fragment.context, fragment.groupId ?: "", 100, 0)
            StatUtil.onEvent(53706021, LinkedHashMap<String, String>().apply {
                this["groupId"] = fragment.groupId.toString()
                this["sceneId"] = "2"
                this["type"] = "1"
            })
        }
    }

    override fun onPause() {
        super.onPause()
        // 页面消失时如果PopupWindow正在显示，就dismiss。
        menuWindow?.dismiss()
        // Dropping the pending call keeps the hint from appearing while hidden; nothing
        // reschedules it on resume, only the next load.
        if (tipRunnable != null) {
            MyApplication.getUiHandler().removeCallbacks(tipRunnable!!)
        }
    }

}
