/*
 * Shows a group's photo albums in a two-column grid, loading them from the server in pages of 20
 * keyed by the last album's seq, with seq 0 meaning a fresh first page. Pull-to-refresh, EventBus
 * album events and the first call from initData all reload page one, while scrolling down to the
 * last item appends the next page. Every reply from loadAlbums sets the adapter mode and the
 * add-button visibility from the returned role, and records whether the user may create albums.
 * That flag, the count view bound by the adapter and a one-time preference decide whether a tip
 * bubble is posted when the fragment becomes visible. Album taps and deletes from the adapter go
 * through a server check or a confirm dialog before the detail screen opens or the delete request
 * is sent.
 */
package cn.galvivo.modules.material.fragment

import android.content.Context
import material.album.AlbumItemActions
import material.album.ConfirmCallback
import album.BackgroundPresenter
import analytics2.StatUtil
import api.ApiClient
import cn.galvivo.application.MyApplication
import cn.galvivo.R
import cn.galvivo.modules.main.ui.fragment.BaseFragment
import cn.galvivo.modules.material.activity.MRUploadPickMediaActivity
import cn.galvivo.modules.material.activity.PhotoAlbumDetailActivity
import cn.galvivo.modules.material.bean.GroupPhotoAlbumBean
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.permission.PermissionHelper
import cn.galvivo.permission.bean.PermissionBean
import cn.galvivo.ui.dialog.CommonDialog
import cn.galvivo.util.AppUtil
import cn.galvivo.util.MyPreference
import cn.galvivo.util.ToastUtils2
import cn.galvivo.util.ValidationUtils
import cn.galvivo.utilcode.util.ActivityUtils
import cn.galvivo.utilcode.util.DensityUtils
import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle
import app.richtext.DisplayUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

@SensorsDataFragmentTitle(title = "群相册")
class GroupPhotoAlbumFragment : BaseFragment() {

    /**
     * Read from the arguments in initData; while null, no page is requested and the scroll and
     * refresh handlers do nothing.
     */
    var groupId: String? = null
        private set
    private var recyclerView: androidx.recyclerview.widget.RecyclerView? = null
    private var refreshLayout: androidx.swiperefreshlayout.widget.SwipeRefreshLayout? = null
    private var blankView: cn.galvivo.ui.view.BlankView? = null
    /**
     * True from the moment a next-page request starts until its reply or failure arrives, so a
     * second idle scroll cannot send a duplicate request.
     */
    private var isLoadingMore = false
    /**
     * Holds the direction of the latest scroll step: true only when the last delta moved the list
     * down.
     */
    private var canLoadMore = false
    /**
     * Backing list for the grid; a first-page reply replaces its contents and a later page is
     * appended to it.
     */
    val albums = mutableListOf<cn.galvivo.modules.material.bean.GroupPhotoAlbumBean.AlbumsBean>()
    var adapter: cn.galvivo.modules.material.adapter.GroupPhotoAdapter? = null
        private set
    private var listener: ConfirmCallback? = null
    private var isClass = false
    var addButton: android.widget.ImageView? = null
        private set
    /**
     * Guards pull-to-refresh against overlapping first-page requests and stops paging while a
     * refresh is running.
     */
    private var isRefreshing = false
    private var popupWindow: android.widget.PopupWindow? = null
    /**
     * Posted with a delay in setUserVisibleHint and removed on pause or when hidden, so the bubble
     * never appears after the user has left.
     */
    private var hideBubbleRunnable: Runnable? = null
    /**
     * Set on each reply: true only for role 0 or 1.
     */
    private var canCreateAlbum = false
    /**
     * The count view handed over by the adapter through bindCountView; the bubble is anchored
     * below it.
     */
    private var tipView: android.widget.TextView? = null

    override fun onCreateView(inflater: android.view.LayoutInflater, container: android.view.ViewGroup?, savedInstanceState: android.os.Bundle?): android.view.View? {
        return inflater.inflate(R.layout.group_photo_album_fragment, container, false)
    }

    override fun onViewCreated(view: android.view.View, savedInstanceState: android.os.Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView = view.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.my_grid_recycler_view)
        addButton = view.findViewById<android.widget.ImageView>(R.id.add_button)
        refreshLayout = view.findViewById<androidx.swiperefreshlayout.widget.SwipeRefreshLayout>(R.id.swipe_refresh_layout)
        refreshLayout?.setOnRefreshListener { refreshAlbums() }
        addButton?.setOnClickListener { v -> onAddClick(v) }

        // Two columns; the same manager is used by the scroll listener to find the last visible
        // position.
        val llm = androidx.recyclerview.widget.GridLayoutManager(context, 2)
        recyclerView?.layoutManager = llm
        recyclerView?.addItemDecoration(object : androidx.recyclerview.widget.RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: android.graphics.Rect, view: android.view.View, parent: androidx.recyclerview.widget.RecyclerView, state: androidx.recyclerview.widget.RecyclerView.State) {
                // 4dp left and right and 2dp top and bottom around each cell, so neighbouring
                // cells end up 8dp apart side by side and 4dp apart vertically.
                outRect.set(cn.galvivo.util.AppUtil.dp2px(4f), cn.galvivo.util.AppUtil.dp2px(2f), cn.galvivo.util.AppUtil.dp2px(4f), cn.galvivo.util.AppUtil.dp2px(2f))
            }
        })

        recyclerView?.addOnScrollListener(object : androidx.recyclerview.widget.RecyclerView.OnScrollListener() {
            // Paging is checked only when scrolling stops, and only when there is data, a group
            // and no refresh in progress.
            override fun onScrollStateChanged(recyclerView: androidx.recyclerview.widget.RecyclerView, newState: Int) {
                val list = adapter
                if (list == null) return
                val dataList = adapter?.data
                if (dataList == null || dataList.isEmpty()) return
                if (groupId == null) return
                if (isRefreshing) return
                if (newState == androidx.recyclerview.widget.RecyclerView.SCROLL_STATE_IDLE) {
                    val lastVisibleItem = llm.findLastVisibleItemPosition()
                    // Load the next page once the last item is visible while scrolling down
                    if (lastVisibleItem == adapter!!.data!!.size - 1 && canLoadMore && !isLoadingMore) {
                        isLoadingMore = true
                        // The next page is requested after the seq of the last loaded album; a
                        // missing seq falls back to 0, which loadAlbums treats as a fresh first
                        // page rather than a follow-on page.
                        val seq = adapter!!.data?.get(adapter!!.data!!.size - 1)?.seq ?: 0
                        loadAlbums(seq)
                    }
                }
            }

            override fun onScrolled(recyclerView: androidx.recyclerview.widget.RecyclerView, dx: Int, dy: Int) {
                canLoadMore = dy > 0
            }
        })
        blankView = view.findViewById<cn.galvivo.ui.view.BlankView>(R.id.blankView)
        blankView?.setInfo(getResources().getString(R.string.str_text_no_album))
        initData()
    }

    /**
     * Reads the group and class flag from the arguments, starts the first load, then builds the
     * adapter with the same groupId and isClass. Without arguments neither a load nor the blank
     * view happens, and groupId stays null.
     */
    fun initData() {
        val bundle = arguments
        if (bundle != null) {
            groupId = bundle.getString("groupId")
            isClass = bundle.getBoolean("isClass", false)
            if (groupId != null) {
                loadAlbums(0)
            } else {
                // A null group id means no load will run, so the empty state is shown at once.
                blankView?.visibility = android.view.View.VISIBLE
            }
            val map = mutableMapOf<String, String>()
            // A null groupId is sent as the text "null" by toString.
            map["groupId"] = groupId.toString()
            StatUtil.onEvent(53706031, map)
        }
        adapter = cn.galvivo.modules.material.adapter.GroupPhotoAdapter(object : AlbumItemActions {
            // Keeps the adapter's count view as the anchor later needed by showCreateBubble.
            override fun bindCountView(textView: android.widget.TextView?) {
                tipView = textView
            }

            override fun onSelectAll() {
                if (popupWindow != null) {
                    popupWindow!!.dismiss()
                }
            }

            override fun onCountChanged(count: Int) {
                openAlbumDetail(count)
            }

            // Only an album whose count is 0 goes on to the confirm dialog; otherwise a toast is
            // shown and nothing is deleted. The analytics type records which path was taken, and
            // status picks label 2 or 1.
            override fun deleteAlbum(deleteBean: cn.galvivo.modules.material.bean.AlbumDeleteBean, count: Int, name: String?, callback: BackgroundPresenter, status: Boolean) {
                val map = mutableMapOf<String, String>()
                if (count == 0) {
                    map["type"] = "2"
                    showDeleteConfirm(name, deleteBean, callback)
                } else {
                    map["type"] = "3"
                    ToastUtils2.showShortToast(context, resources.getString(R.string.title_photo_empty_tip))
                }
                map["groupId"] = groupId.toString()
                map["fileld"] = deleteBean.album_id.toString()
                map["nName"] = name.toString()
                if (status) {
                    map["laBel"] = "2"
                } else {
                    map["laBel"] = "1"
                }
                StatUtil.onEvent(53706034, map)
            }
        }, groupId, isClass)
        recyclerView?.setAdapter(adapter)
    }

    /**
     * On becoming visible the listener is told first, then the bubble is scheduled 1 second later,
     * but only if the user may create albums, the preference says it has not been shown yet and a
     * count view is bound. On hiding, a pending bubble is cancelled and an open one dismissed.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            listener?.onConfirm()
            if (canCreateAlbum && !MyPreference.showAlbumCreateBubble() && tipView != null) {
                hideBubbleRunnable = Runnable { showBubble() }
                MyApplication.getUiHandler().postDelayed(hideBubbleRunnable!!, 1000L)
            }
        } else if (hideBubbleRunnable != null) {
            popupWindow?.dismiss()
            MyApplication.getUiHandler().removeCallbacks(hideBubbleRunnable!!)
        }
    }

    /**
     * The callback is run each time this fragment becomes visible to the user.
     */
    fun setListenerFor(confirmCallback: ConfirmCallback) {
        listener = confirmCallback
    }

    fun dismissPopup() {
        popupWindow?.dismiss()
    }

    private fun showBubble() {
        // Called only through hideBubbleRunnable, which is posted only while tipView is non-null.
        showCreateBubble(tipView!!)
    }

    /**
     * Marks the bubble as shown in preferences before building it, so it appears at most once; it
     * returns early when the activity is no longer alive. The tip text depends on isClass.
     */
    fun showCreateBubble(anchor: android.widget.TextView) {
        if (!ActivityUtils.isActivityAlive(activity)) return
        MyPreference.setshowAlbumCreateBubble(true)
        val context = context
        popupWindow = android.widget.PopupWindow(context)
        val rootView = android.view.View.inflate(context, R.layout.tips_album_create, null)
        popupWindow?.contentView = rootView
        val tipText = popupWindow?.contentView?.findViewById<android.widget.TextView>(R.id.tips)
        if (isClass) {
            tipText?.text = "只有讲师，助教，学堂管理员可以创建相册哦！试试创建几个相册吧"
        } else {
            tipText?.text = "只有群主可以创建相册哦！试试创建几个相册吧"
        }
        tipText?.setOnClickListener { onBubbleClick(it) }
        // Half the screen width minus 20dp: for example a 1080px screen at density 3 gives 540 -
        // 48 - 12 = 480px.
        val bubbleWidth = DisplayUtils.getScreenWidth(context) / 2 - DensityUtils.dp2px(16f) - DensityUtils.dp2px(4f)
        popupWindow?.width = bubbleWidth
        popupWindow?.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT
        // A transparent background, so only the inflated layout is visible.
        popupWindow?.setBackgroundDrawable(android.graphics.drawable.ColorDrawable(0))
        // Touches outside do not close it; a tap on the text, a pause or hiding the fragment does.
        popupWindow?.isOutsideTouchable = false
        popupWindow?.showAsDropDown(anchor, 0, 0)
    }

    private fun onBubbleClick(view: android.view.View?) {
        popupWindow?.dismiss()
    }

    /**
     * Does nothing while a refresh is already running or when there is no group; otherwise reloads
     * page one.
     */
    private fun refreshAlbums() {
        if (groupId != null && !isRefreshing) {
            isRefreshing = true
            loadAlbums(0)
        }
    }

    private fun onAddClick(view: android.view.View?) {
        var context: Context
        // The add button only acts when a group id is present; picking media first needs storage
        // permission.
        if (ValidationUtils.isNotEmpty(groupId)) {
            val content = listOf(PermissionBean(
                "STORAGE",
                MyApplication.getAppContext().getString(R.string.permission_tip_title_storage),
                MyApplication.getAppContext().getString(R.string.permission_tip_content_storage)
            ))
            // Falls back to the application context when the fragment is no longer attached to an
            // activity.
            context = getActivity() ?: MyApplication.getAppContext().getApplicationContext()
            PermissionHelper.request(context, content.toMutableList(), object : PermissionHelper.PermissionCallback {
                override fun onGranted(granted: MutableList<String>) {
                    MRUploadPickMediaActivity.showActivityFrom(
                        this@GroupPhotoAlbumFragment.getContext(), groupId, 100, 1
                    )
                    val map = mutableMapOf<String, String>()
                    map["groupId"] = groupId.toString()
                    map["sceneId"] = "2"
                    map["type"] = "2"
                    StatUtil.onEvent(53706021, map)
                }

                override fun onDenied(deniedForever: List<String>, denied: List<String>) {
                    ToastUtils2.showShortToast(getString(R.string.permission_deny))
                }
            })
        }
    }

    /**
     * Registered here and unregistered in onDestroyView, so both album events only reach the
     * fragment while its view exists.
     */
    override fun onActivityCreated(savedInstanceState: android.os.Bundle?) {
        super.onActivityCreated(savedInstanceState)
        EventBus.getDefault().register(this@GroupPhotoAlbumFragment)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this@GroupPhotoAlbumFragment)
    }

    /**
     * Cancels a bubble that is scheduled but not yet shown, and closes one already on screen.
     */
    override fun onPause() {
        super.onPause()
        if (hideBubbleRunnable != null) {
            MyApplication.getUiHandler().removeCallbacks(hideBubbleRunnable!!)
        }
        popupWindow?.dismiss()
    }

    /**
     * A newly created album reloads the list from the first page.
     */
    @Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    fun onMessageEvent(event: cn.galvivo.bean.eventbus.MaterialAlbumCreateEvent) {
        loadAlbums(0)
    }

    /**
     * seq 0 means a first-page load that replaces the list; any other seq appends the page that
     * follows that album. Page size is 20.
     */
    fun loadAlbums(seq: Int) {
        ApiClient.getInstance().getApiService().getGroupAlbums(groupId, seq, 20, 1)
            .enqueue(object : Callback<BaseResponse<GroupPhotoAlbumBean>> {
                // Any network failure hides the list and shows the blank view, even when albums
                // are already on screen, and clears both loading flags.
                override fun onFailure(call: Call<BaseResponse<GroupPhotoAlbumBean>>, t: Throwable) {
                    blankView?.visibility = android.view.View.VISIBLE
                    recyclerView?.visibility = android.view.View.GONE
                    refreshLayout?.visibility = android.view.View.GONE
                    isRefreshing = false
                    refreshLayout?.setRefreshing(false)
                    isLoadingMore = false
                }

                override fun onResponse(call: Call<BaseResponse<GroupPhotoAlbumBean>>, response: Response<BaseResponse<GroupPhotoAlbumBean>>) {
                    // Derived from seq, not from isLoadingMore, because both flags are cleared
                    // just below before the reply is handled.
                    val loadingMore = seq != 0
                    isLoadingMore = false
                    isRefreshing = false
                    refreshLayout?.setRefreshing(false)
                    val body = response.body()
                    if (body != null && body.state == 200 && body.data != null && body.data.albums != null) {
                        val albumList: List<GroupPhotoAlbumBean.AlbumsBean>? = body.data.albums
                        adapter?.setMode(body.data.role)
                        // Role 3 hides the add button; any other role shows it and logs an
                        // analytics event.
                        if (body.data.role == 3) {
                            addButton?.visibility = android.view.View.GONE
                        } else {
                            addButton?.visibility = android.view.View.VISIBLE
                            val map = mutableMapOf<String, String>()
                            map["groupId"] = groupId.toString()
                            map["sceneId"] = "2"
                            map["type"] = "2"
                            StatUtil.onEvent(53706020, map)
                        }
                        canCreateAlbum = body.data.role == 0 || body.data.role == 1
                        // An empty follow-on page only shows a toast and leaves the list as it is.
                        if (loadingMore && (albumList == null || albumList.isEmpty())) {
                            isLoadingMore = false
                            ToastUtils2.showShortToast("没有更多数据了")
                        } else if (!loadingMore) {
                            albums.clear()
                            albums.addAll(albumList ?: listOf())
                            adapter?.data = albums
                            if (albumList == null || albumList.isEmpty()) {
                                blankView?.visibility = android.view.View.VISIBLE
                                recyclerView?.visibility = android.view.View.GONE
                                refreshLayout?.visibility = android.view.View.GONE
                            } else {
                                blankView?.visibility = android.view.View.GONE
                                recyclerView?.visibility = android.view.View.VISIBLE
                                refreshLayout?.visibility = android.view.View.VISIBLE
                            }
                        } else {
                            isLoadingMore = false
                            albums.addAll(albumList ?: listOf())
                            if (adapter != null) {
                                // The start of the inserted range is itemCount minus the size of
                                // the new page, which assumes itemCount already includes the
                                // appended albums; for example 20 shown plus 20 new gives 40 - 20
                                // = 20.
                                val insertStart = adapter!!.itemCount - (albumList?.size ?: 0)
                                adapter!!.notifyItemRangeInserted(insertStart, albumList?.size ?: 0)
                            }
                        }
                    } else {
                        // Also reached on a valid reply with no albums list, in which case
                        // body.msg is shown.
                        ToastUtils2.showShortToast(activity, body?.msg)
                    }
                }
            })
    }

    /**
     * Asks the server whether the album still exists before opening it; the detail screen opens
     * only on state 200 and while the fragment still has a context.
     */
    fun openAlbumDetail(albumId: Int) {
        ApiClient.getInstance().getApiService().checkAlbumExist(albumId)
            .enqueue(object : Callback<BaseResponse<cn.galvivo.network.bean.EmptyResponse>> {
                override fun onFailure(call: Call<BaseResponse<cn.galvivo.network.bean.EmptyResponse>>, t: Throwable) {
                    ToastUtils2.showShortToast(activity, "网络异常，请稍后重试")
                }

                override fun onResponse(call: Call<BaseResponse<cn.galvivo.network.bean.EmptyResponse>>, response: Response<BaseResponse<cn.galvivo.network.bean.EmptyResponse>>) {
                    val body = response.body()
                    if (body != null) {
                        if (body.state == 200) {
                            // The callback can arrive after the fragment is detached, when context
                            // is null and nothing is launched.
                            val context = context
                            if (context != null) {
                                PhotoAlbumDetailActivity.launch(albumId, context, groupId)
                            }
                        } else if (body.msg != null) {
                            ToastUtils2.showShortToast(body.msg)
                        }
                    }
                }
            })
    }

    /**
     * The album name is put into the confirmation message; only the confirm button starts the
     * delete, and both buttons close the dialog.
     */
    fun showDeleteConfirm(albumName: String?, deleteBean: cn.galvivo.modules.material.bean.AlbumDeleteBean, callback: BackgroundPresenter) {
        val dialog = CommonDialog(getActivity())
        dialog.setConfirmTextColor(getResources().getColor(R.color.login_btn_green))
        dialog.setCancelTextColor(getResources().getColor(R.color.login_btn_green))
        dialog.setTitle(getResources().getString(R.string.alert_box_title))
        val msg = String.format(getResources().getString(R.string.tip_confirm_delete_album), albumName)
        dialog.setMessage(msg)
        dialog.setCancelText(getResources().getString(R.string.cancel))
        dialog.setConfirmText(getResources().getString(R.string.ok))
        dialog.setCanceledOnTouchOutside(true)
        dialog.setListener(object : CommonDialog.ActionListener {
            override fun onConfirm() {
                deleteAlbum(deleteBean, callback)
                AppUtil.safeDismiss(dialog)
            }

            override fun onCancel() {
                AppUtil.safeDismiss(dialog)
            }
        })
        AppUtil.safeShow(dialog)
    }

    /**
     * Sends the delete request; only a state 200 reply calls callback.onRemoved, and any other
     * reply shows the server message.
     */
    fun deleteAlbum(albumDeleteBean: cn.galvivo.modules.material.bean.AlbumDeleteBean, callback: BackgroundPresenter) {
        ApiClient.getInstance().getApiService().deletePhotoAlbum(albumDeleteBean)
            .enqueue(object : Callback<BaseResponse<cn.galvivo.network.bean.EmptyResponse>> {
                override fun onFailure(call: Call<BaseResponse<cn.galvivo.network.bean.EmptyResponse>>, t: Throwable) {
                }

                override fun onResponse(call: Call<BaseResponse<cn.galvivo.network.bean.EmptyResponse>>, response: Response<BaseResponse<cn.galvivo.network.bean.EmptyResponse>>) {
                    val body = response.body()
                    if (body != null && body.state == 200) {
                        callback.onRemoved()
                    } else {
                        ToastUtils2.showShortToast(activity, response.body()?.msg)
                    }
                }
            })
    }

    /**
     * After an upload the list is reloaded from the first page.
     */
    @Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    fun onMessageEvent(event: cn.galvivo.modules.im.model.bean.MaterialUpLoadEvent) {
        loadAlbums(0)
    }

    companion object {
        /**
         * The keys stored here must match those read back in initData.
         */
        fun newInstance(groupId: String, isClass: Boolean): GroupPhotoAlbumFragment {
            val fragment = GroupPhotoAlbumFragment()
            val args = android.os.Bundle()
            args.putString("groupId", groupId)
            args.putBoolean("isClass", isClass)
            fragment.arguments = args
            return fragment
        }
    }
}
