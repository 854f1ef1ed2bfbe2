/*
 * Shows the signed-in user's uploaded materials as a three-column grid grouped under date header
 * rows, paged from the server 20 at a time, and lets the user upload new material or select and
 * batch-delete existing entries. Each page goes from loadPage through buildItems (first page) or
 * mergeItems (later pages) into the shared items list that the adapter, span lookup and item
 * decoration all read by position. One bottom button changes role with currentUserSelectStatus:
 * outside edit mode it opens the upload chooser after a storage permission check, inside edit mode
 * it confirms and deletes the adapter's current selection. EventBus events keep login state and
 * favourite counts in sync and tell other screens whether editing is possible.
 */
package cn.galvivo.modules.main.ui.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import app.util2.AppContext
import cn.galvivo.R
import cn.galvivo.evvivo.ui.dialog.CustomDialog
import cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity
import cn.galvivo.modules.main.model.bean.MaterialDeleteListInfo
import cn.galvivo.modules.main.model.bean.MaterialUploadListBean
import cn.galvivo.modules.main.ui.activity.MaterialSelectActivity
import cn.galvivo.modules.main.ui.adapter.MaterialListAdapter
import cn.galvivo.modules.short_film.event.EditVisibleEvent
import cn.galvivo.modules.short_film.event.MaterialfaveStateChangedEvent
import cn.galvivo.net.ServerHandler
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.network.bean.EmptyResponse
import cn.galvivo.network.stat.KeyValueEvent
import cn.galvivo.permission.PermissionHelper
import cn.galvivo.permission.bean.PermissionBean
import cn.galvivo.ui.activity.MultiMusicNewActivity
import cn.galvivo.ui.dialog.CommonDialog
import cn.galvivo.util.ToastUtil
import cn.galvivo.util.ValidationUtils
import cn.galvivo.util.dpToPx
import cn.galvivo.util.setCornerBackground
import cn.galvivo.utilcode.util.ActivityUtils
import cn.galvivo.utils.event.LoginEvent

import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle

import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import analytics2.StatUtil
import api.ApiClient
import feed.callback.MaterialDeleteListener
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import org.greenrobot.eventbus.ThreadMode

/**
 * The view is inflated in onCreateView, then onViewCreated registers for EventBus, binds views and
 * reads arguments; onDestroyView unregisters, so events are only received while the view exists.
 */
@SensorsDataFragmentTitle(title = "已上传列表")
class MaterialUploadListFragment : BaseFragment() {

    /**
     * Source tag read from the "place" argument; passed to the adapter, the list request and every
     * upload screen.
     */
    private var place: String? = null
    private var loadPageDisposable: Disposable? = null
    private var deleteDisposable: Disposable? = null
    /**
     * Offset for the next page request; it grows by 20 per non-empty page, not by the number of
     * rows the page actually held.
     */
    private var mOffset: Int = 0
    private var isVisibleToUser: Boolean = false// 当前页面是否可视
    /**
     * Set once a first load has been started or has succeeded; setUserVisibleHint uses it to
     * decide between reloading and only refreshing the edit-button state.
     */
    private var isDataLoaded: Boolean = false
    /**
     * Title of the last date group added, so mergeItems can append a following page's rows under
     * the same header instead of repeating it.
     */
    private var lastdatetitle: String? = null
    private var layout_loading: RelativeLayout? = null
    /**
     * Notified only after a successful batch delete.
     */
    private var materialDeleteListener: MaterialDeleteListener? = null
    /**
     * Flattened rows: synthetic header rows (type 1) followed by their group's material rows;
     * positions here must match adapter positions for the span lookup and decoration.
     */
    private val items = mutableListOf<MaterialUploadListBean.MaterialListBean.ListBean>()
    private var tv_empty: TextView? = null
    private var rvContent: RecyclerView? = null
    private var group_empty: Group? = null
    private var group_content: Group? = null
    private var tvLoginBtn: TextView? = null
    private var tvDelBtn: TextView? = null
    private var refreshLayout: SwipeRefreshLayout? = null
    /**
     * Either flag being set makes the scroll listener skip a load-more request.
     */
    private var isLoadMoring = false
    private var isRefresing = false
    /**
     * True when the most recent scroll moved down (dy > 0), so reaching the end by scrolling back
     * up does not fetch another page.
     */
    private var isPullUp = false
    private var currentUserSelectStatus = false//默认非编辑状态 false 非编辑状态  true编辑状态
    /**
     * Copy of the adapter's current selection, refilled by the delete callback and sent to
     * deleteSelected.
     */
    private val selectedDeleteList by lazy {
        ArrayList<MaterialUploadListBean.MaterialListBean.ListBean>()
    }
    private val mAdapter by lazy {
        MaterialListAdapter(requireActivity())
    }
    private val mLayoutManager by lazy {
        // Three columns; full-width rows take all three spans.
        GridLayoutManager(activity, 3)
    }

    companion object {
        @JvmStatic
        fun newInstance(place: String): MaterialUploadListFragment {
            val fragment = MaterialUploadListFragment()
            val bundle = Bundle()
            bundle.putString("place", place)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_material_uploaded_list, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Resetting these means a recreated instance starts with no date group and triggers a
        // fresh first load.
        lastdatetitle = null
        isDataLoaded = false
        deleteDisposable?.dispose()
        loadPageDisposable?.dispose()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: LoginEvent) {
        // Only the visible tab reloads after login, starting again from the first page.
        if ("login" == event.msg && isVisibleToUser) {
            mOffset = 0
            loadPage(0)
        }
    }

    /**
     * 收藏状态变化时更新列表中对应素材的收藏状态和收藏数
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshEvent(event: MaterialfaveStateChangedEvent) {
        // Every row with the event's material id has its faved flag and count adjusted by one; a
        // missing material compares against -1 and so matches no row unless a row's id is -1.
        if (ValidationUtils.isCollectionNotEmpty(items)) {
            for (listBean in items) {
                if (listBean.id == (event.material?.id ?: -1L)) {
                    listBean.faved = event.fave
                    if (event.fave) {
                        listBean.fav_count = listBean.fav_count + 1
                    } else {
                        listBean.fav_count = listBean.fav_count - 1
                    }

                }
            }
            // Full refresh because the matching rows' positions are not tracked.
            mAdapter.notifyDataSetChanged()

        }
    }

    /**
     * The field is updated before the superclass call so the checks below and initFromArguments
     * see the new value.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        this.isVisibleToUser = isVisibleToUser
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            StatUtil.trackKeyValueEvent("material_upload_exp", KeyValueEvent("tab_name", "upload"))
            // Data is already there, so only the edit button visibility is broadcast and no
            // request is made.
            if (this.isDataLoaded) {
                if (items.isNullOrEmpty()) {
                    EventBus.getDefault().post(EditVisibleEvent("",false))
                } else {
                    // Forcing the status to true before toggling sends toggleSelectMode down its
                    // leave-edit branch, so returning to this tab always ends in normal mode with
                    // selections cleared.
                    currentUserSelectStatus = true
                    toggleSelectMode()
                    EventBus.getDefault().post(EditVisibleEvent("",true))
                }
            } else {
                // First visit while signed in: load page one; signed-out users keep the login
                // prompt set in initFromArguments.
                if (ServerHandler.isLoggedIn()) {
                    mOffset = 0
                    loadPage(0)
                }
            }
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(this)
        initViews(view)
        initFromArguments()
    }

    fun setMaterialDeleteListener(listener: MaterialDeleteListener) {
        materialDeleteListener = listener
    }

    private fun initFromArguments() {
        arguments?.run {
            place = arguments?.getString("place")
        }
        // place.orEmpty() gives the adapter "" when no argument was supplied.
        mAdapter.setPlace(place.orEmpty())
        // Signed-out state reuses the empty-state group, with the bottom text turned into a login
        // button and the upload/delete button hidden.
        if (!ServerHandler.isLoggedIn()) {
            tv_empty?.text = "请登录后查看上传素材"
            tvLoginBtn?.text = "登录"
            group_empty?.isVisible = true
            group_content?.isVisible = false
            tvDelBtn?.isVisible = false
        } else {
            mOffset = 0
            // If the tab is not visible yet, loading waits for setUserVisibleHint; isDataLoaded is
            // set before the request so that call does not start a second one.
            if (isVisibleToUser) {
                isDataLoaded = true
                loadPage(0)
            }
        }
    }

    private fun initViews(rootView: View) {
        rvContent = rootView.findViewById(R.id.rv)
        group_empty = rootView.findViewById(R.id.group_empty)
        tvLoginBtn = rootView.findViewById(R.id.tv_login)
        group_content = rootView.findViewById(R.id.group_content)
        tvDelBtn = rootView.findViewById(R.id.tv_delete_product)
        refreshLayout = rootView.findViewById(R.id.refresh_container)
        tv_empty = rootView.findViewById(R.id.tv_empty)
        layout_loading = rootView.findViewById(R.id.layout_loading)
        // With items empty every position gets the full width of 3; example: a header (type 1)
        // takes a whole row and the next three materials share the row below it.
        mLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (items.isNotEmpty()) {
                    val type = items[position].type
                    if (type == 1 || type == 3) 3 else 1//type为1或3的项占满一整行
                } else {
                    3
                }
            }
        }
        rvContent?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            // Header rows get 16dp of top space, other rows 12dp, and every row 9dp on the left;
            // nothing is added while items is empty.
            override fun getItemOffsets(outRect: Rect, position: Int, parent: RecyclerView) {
                if (items.isNotEmpty()) {
                    if (items[position].type == 1) {
                        outRect.top = 16f.dpToPx().toInt()
                    } else {
                        outRect.top = 12f.dpToPx().toInt()
                    }
                    outRect.left = 9f.dpToPx().toInt()
                }
            }
        })
        rvContent?.run {
            layoutManager = mLayoutManager
            adapter = mAdapter
        }
        tvDelBtn?.setOnClickListener() {
            // Both buttons ignore clicks when the host activity is missing or no longer alive.
            activity?.takeIf { ActivityUtils.isActivityAlive(it) }?.run {
                // In edit mode the button deletes, and does nothing until at least one material is
                // selected.
                if (currentUserSelectStatus) {
                    if (selectedDeleteList.isEmpty()) return@setOnClickListener
                    showDeleteConfirmDialog()
                } else {
                    // Storage permission is requested at runtime only on API 23 and above; older
                    // versions open the upload chooser directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        val storagePerm: PermissionBean = PermissionBean(
                                "STORAGE",
                                AppContext.context.getString(R.string.permission_tip_title_storage),
                                AppContext.context.getString(R.string.permission_tip_content_storage))
                        val permissions = listOf(storagePerm)
                        // Falls back to the application context when the fragment has no context.
                        val ctx: Context = context ?: AppContext.context.applicationContext
                        PermissionHelper.request(ctx, permissions.toMutableList(), StoragePermissionCallback(this@MaterialUploadListFragment))
                    } else {
                        showUploadOptionsDialog()
                    }
                }
            }
        }

        tvLoginBtn?.setOnClickListener() {
            activity?.takeIf { ActivityUtils.isActivityAlive(it) }?.run {
                // The same bottom text serves as a login button when signed out and as an upload
                // entry when signed in, matching the labels set in the two empty states.
                if (!ServerHandler.isLoggedIn()) {
                    RegisterAndLoginActivity.showActivity(activity, true, false)
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        val storagePerm: PermissionBean = PermissionBean(
                                "STORAGE",
                                AppContext.context.getString(R.string.permission_tip_title_storage),
                                AppContext.context.getString(R.string.permission_tip_content_storage))
                        val permissions: List<PermissionBean> = listOf(storagePerm)
                        PermissionHelper.request(context ?: AppContext.context.applicationContext, permissions.toMutableList(), StoragePermissionRetryCallback(this@MaterialUploadListFragment))
                    } else {
                        showUploadOptionsDialog()
                    }
                }
            }
        }
        // The adapter reports the whole current selection each time; the button label shows its
        // size, e.g. three picks give "删除(3)" on the #F22A25 background, and an empty selection
        // gives "删除(0)" on #FAAAA8.
        mAdapter.setDeleteCallBack {
            if (it.isEmpty()) {
                tvDelBtn?.text = "删除(${it.size})"
                tvDelBtn?.setCornerBackground(Color.parseColor("#FAAAA8"), 25f.dpToPx())
                selectedDeleteList.clear()
            } else {
                // The pending list is replaced with the current selection on each callback.
                selectedDeleteList.clear()
                selectedDeleteList.addAll(it)
                tvDelBtn?.text = "删除(${it.size})"
                tvDelBtn?.setCornerBackground(Color.parseColor("#F22A25"), 25f.dpToPx())
            }
        }
        // Pull-to-refresh restarts from the first page.
        refreshLayout?.setOnRefreshListener { resetAndReload() }
        rvContent?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {

                // Load-more fires only when the last row is fully visible, the last scroll moved
                // down and no refresh or load-more is running.
                if (!mAdapter.items.isNullOrEmpty() && !isRefresing && !isLoadMoring) {
                    val lastVisiblePosition = mLayoutManager.findLastCompletelyVisibleItemPosition()
                    if (lastVisiblePosition == mAdapter.items!!.size - 1) {
                        if (isPullUp) {
                            // Setting isLoadMoring before the request keeps the loading overlay
                            // hidden and sends the result to mergeItems.
                            isLoadMoring = true
                            loadPage(mOffset)
                        }

                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                isPullUp = dy > 0
            }
        })
    }

    /**
     * 删除所选素材集合
     */
    @SuppressLint("AutoDispose")
    private fun deleteSelected(materialPicks: List<MaterialUploadListBean.MaterialListBean.ListBean>) {
        // Ids are sent as strings in a single batch request.
        val materialListInfo = MaterialDeleteListInfo()
        val ids = ArrayList<String>()
        for (materialPick in materialPicks) {
            ids.add(materialPick.id.toString())
        }
        materialListInfo.ids = ids

        ApiClient.getInstance().orCreateApiService.batchDeleteMaterials(materialListInfo)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(object : io.reactivex.SingleObserver<BaseResponse<EmptyResponse>> {
                    override fun onSuccess(t: BaseResponse<EmptyResponse>) {
                        if (t.state == 200) {
                            // On success the list is rebuilt from page one and the screen leaves
                            // edit mode; currentUserSelectStatus is reset here directly, not
                            // through toggleSelectMode.
                            items.clear()
                            mOffset = 0
                            loadPage(0)
                            tvDelBtn?.text = "上传素材"
                            currentUserSelectStatus = false
                            materialDeleteListener?.deleteSuccess()
                            mAdapter.clearSelected()
                        } else if (t.data?.let { it.error_msg } != null) {
                            ToastUtil.showShortToast(t.data.error_msg)
                        }
                    }

                    override fun onSubscribe(d: Disposable) {
                        deleteDisposable = d
                    }

                    // Failed deletes leave the list and selection unchanged.
                    override fun onError(e: Throwable) {
                    }
                })
    }

    @SuppressLint("AutoDispose")
    private fun loadPage(offset: Int) {
        // The full loading overlay is shown for first loads and refreshes, not for load-more.
        if (!isLoadMoring) {
            layout_loading?.isVisible = true
        }
        // Requests 20 entries at the given offset for all material types.
        ApiClient.getInstance().orCreateApiService.getMaterialUploadList("all", place, offset, 20)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleObserver<BaseResponse<MaterialUploadListBean>> {
                    override fun onSubscribe(d: Disposable) {
                        loadPageDisposable = d
                    }

                    override fun onSuccess(t: BaseResponse<MaterialUploadListBean>) {
                        isDataLoaded = true
                        layout_loading?.isVisible = false
                        t.data?.let {
                            // Load-more path: rows are appended to the existing list and the
                            // offset advances only if the page had groups.
                            if (isLoadMoring) {//加载更多
                                val materialListBeans = it.material_list
                                if (!materialListBeans.isNullOrEmpty()) {
                                    mOffset += 20
                                    mergeItems(materialListBeans)
                                }
                                isLoadMoring = false
                            } else {

                                // First-page path: clearing lastdatetitle makes buildItems start
                                // the date grouping afresh, and the pull-to-refresh state is ended
                                // here.
                                lastdatetitle = null
                                refreshLayout?.isEnabled = true
                                refreshLayout?.isRefreshing = false
                                isRefresing = false
                                val materialListBeans = it.material_list
                                // A non-empty first page shows the grid and tells listeners
                                // editing is available.
                                if (!materialListBeans.isNullOrEmpty()) {
                                    mOffset += 20
                                    group_empty?.isVisible = false
                                    group_content?.isVisible = true
                                    tvDelBtn?.isVisible = true
                                    //图片可编辑
                                    buildItems(materialListBeans)
                                    EventBus.getDefault().post(EditVisibleEvent("",true))
                                } else {

                                    // An empty first page clears any old rows and switches to the
                                    // empty state, with the bottom text offering upload.
                                    tv_empty?.text = "暂无上传素材，请前往素材广场查看"
                                    tvLoginBtn?.text = "上传素材"
                                    items.clear()
                                    mAdapter.notifyDataSetChanged()
                                    group_empty?.isVisible = true
                                    group_content?.isVisible = false
                                    tvDelBtn?.isVisible = false
                                    //无可编辑图片
                                    EventBus.getDefault().post(EditVisibleEvent("",false))
                                }
                            }
                        }?:kotlin.run {
                            isRefresing = false
                            isLoadMoring = false
                        }
                    }

                    // Errors end every loading state so later refreshes and load-more attempts are
                    // not blocked.
                    override fun onError(e: Throwable) {
                        refreshLayout?.isRefreshing = false
                        isRefresing = false
                        isLoadMoring = false
                        layout_loading?.isVisible = false
                    }

                })
    }

    private fun resetAndReload() {
        mOffset = 0
        // Marking a refresh blocks load-more until the response arrives.
        isRefresing = true
        selectedDeleteList.clear()
        loadPage(mOffset)
        mAdapter.clearSelected()
        // The label follows the current mode: in edit mode the now-empty selection count is shown,
        // otherwise the upload label.
        if (currentUserSelectStatus) {
            tvDelBtn?.text = "删除(${selectedDeleteList.size})"
            tvDelBtn?.setCornerBackground(Color.parseColor("#FAAAA8"), 25f.dpToPx())
        } else {
            tvDelBtn?.text = "上传素材"
            tvDelBtn?.setCornerBackground(Color.parseColor("#F22A25"), 25f.dpToPx())
        }
    }

    private fun showUploadOptionsDialog() {
        // Dialog anchored to the bottom using the add-material layout.
        val uploadDialog: CustomDialog = CustomDialog(requireActivity(), R.layout.layout_dialog_add_material, R.style.UploadMaterialDialog, -1, -2, Gravity.BOTTOM, 0)
        val tv_enter_upload_image = uploadDialog.findViewById<TextView>(R.id.tv_enter_upload_image)
        val tv_enter_upload_video = uploadDialog.findViewById<TextView>(R.id.tv_enter_upload_video)
        val tv_enter_upload_music = uploadDialog.findViewById<TextView>(R.id.tv_enter_upload_music)
        val iv_close = uploadDialog.findViewById<ImageView>(R.id.iv_close)
        iv_close.setOnClickListener() {
            uploadDialog.dismiss()
        }
        // Image and video entries open the same picker with material_type 1 or 2, passing place as
        // the source.
        tv_enter_upload_image.setOnClickListener() {
            uploadDialog.dismiss()
            val intent = Intent(activity, MaterialSelectActivity::class.java)
            intent.putExtra("material_type", 1)
            intent.putExtra("from_route", false)
            intent.putExtra("source", place)
            startActivity(intent)
        }
        tv_enter_upload_video.setOnClickListener() {
            uploadDialog.dismiss()
            val intent = Intent(activity, MaterialSelectActivity::class.java)
            intent.putExtra("material_type", 2)
            intent.putExtra("from_route", false)
            intent.putExtra("source", place)
            startActivity(intent)
        }
        tv_enter_upload_music.setOnClickListener() {
            MultiMusicNewActivity.showActivity(activity, true, place, false)
        }
        uploadDialog.show()
    }

    private fun showDeleteConfirmDialog() {
        // Returns without a dialog when there is no activity or it is destroyed.
        if (activity == null || requireActivity().isDestroyed) return
        val selectImageDialog: CommonDialog = CommonDialog(activity)
        selectImageDialog.setMessage("要删除所选素材吗?")
        selectImageDialog.setTitleVisible(false)
        // The button set through setCancelText carries the affirmative label, so its click
        // performs the deletion, while the confirm button only dismisses.
        selectImageDialog.setCancelText("是")
        selectImageDialog.setCancelTextColor(ContextCompat.getColor(requireActivity(), R.color.choose_photo_cancel))
        selectImageDialog.setConfirmText("否")
        selectImageDialog.setCancelable(true)
        selectImageDialog.show()
        selectImageDialog.cancelButton.setOnClickListener() {
            deleteSelected(selectedDeleteList)
            selectImageDialog.dismiss()
        }
        selectImageDialog.confirmButton.setOnClickListener() {
            selectImageDialog.dismiss()
        }
    }

    /**
     * 切换编辑模式（可选择删除素材）
     */
    private fun toggleSelectMode() {
        // The pending selection is cleared in both directions, and with no rows the mode stays as
        // it was.
        selectedDeleteList.clear()
        if (items.isNullOrEmpty()) return
        // Entering edit mode disables pull-to-refresh and sets selectStatus to 1 on every row,
        // header rows included; leaving restores 0 and re-enables refresh.
        if (!currentUserSelectStatus) {
            refreshLayout?.isEnabled = false
            currentUserSelectStatus = true
            for (item in items) item.selectStatus = 1
            tvDelBtn?.setCornerBackground(Color.parseColor("#FAAAA8"), 25f.dpToPx())
            tvDelBtn?.text = "删除（0）"

        } else {
            mAdapter.clearSelected()
            currentUserSelectStatus = false
            refreshLayout?.isEnabled = true
            for (item in items) item.selectStatus = 0
            tvDelBtn?.text = "上传素材"
            tvDelBtn?.setCornerBackground(Color.parseColor("#F22A25"), 25f.dpToPx())
        }
        // Full refresh so every cell redraws its selection state.
        mAdapter.notifyDataSetChanged()
    }

    private fun buildItems(materialListBeans: List<MaterialUploadListBean.MaterialListBean?>) {
        // Each group becomes one header row with type 1 and dateTitle set to the group's title (or
        // "" when the group is null), followed by its rows with selectStatus matching the current
        // mode.
        items.clear()
        for (item in materialListBeans) {
            val dateTitle = MaterialUploadListBean.MaterialListBean.ListBean()
            dateTitle.dateTitle = item?.let { it.title } ?: ""
            // Ends holding the last group's title, which mergeItems compares with the next page's
            // first group.
            lastdatetitle = dateTitle.dateTitle
            dateTitle.type = 1
            items.add(dateTitle)
            val listBeans = item?.let { it.list }
            if (!listBeans.isNullOrEmpty()) {
                for (listBean in listBeans) listBean.selectStatus = if (currentUserSelectStatus) 1 else 0
                items.addAll(listBeans)
            }
        }
        // Hands the same list instance to the adapter so later mergeItems appends are visible
        // through it.
        mAdapter.items = items
    }

    private fun mergeItems(it: List<MaterialUploadListBean.MaterialListBean?>) {
        val addedList: MutableList<MaterialUploadListBean.MaterialListBean.ListBean> = ArrayList()
        for (materialListBean in it) {
            // Example: page one ended with group "A" and the next page starts with "A" then "B";
            // the first group's rows join the existing "A" section and only "B" gets a new header.
            if (TextUtils.equals(lastdatetitle, materialListBean?.title)) {//日期相同
                val listBeans = materialListBean?.list
                if (!listBeans.isNullOrEmpty()) {
                    items.addAll(listBeans)
                    addedList.addAll(listBeans)
                }
            } else {
                val dataTitle = MaterialUploadListBean.MaterialListBean.ListBean()
                // A group with an empty or null title gets no header, but its rows are still
                // appended.
                if (ValidationUtils.isStringNotEmpty(materialListBean?.title)) {
                    dataTitle.dateTitle = materialListBean?.title ?: ""
                    lastdatetitle = dataTitle.dateTitle ?: ""
                    dataTitle.type = 1
                    items.add(dataTitle)
                    addedList.add(dataTitle)
                }
                val listBeans = materialListBean?.list
                if (!listBeans.isNullOrEmpty()) {
                    items.addAll(listBeans)
                    addedList.addAll(listBeans)
                }
            }
        }
        // The inserted range starts where this page's rows begin, with the count of rows added by
        // this page.
        mAdapter.notifyItemRangeInserted(mAdapter.itemCount - addedList.size, addedList.size)
    }

    /**
     * Opens the upload chooser once storage access is granted and shows a toast when it is denied;
     * it holds the fragment reference for both actions.
     */
    private class StoragePermissionCallback internal constructor(outer: MaterialUploadListFragment) : PermissionHelper.PermissionCallback {
        private val fragment: MaterialUploadListFragment = outer

        override fun onDenied(permanentlyDenied: List<String>, denied: List<String>) {
            ToastUtil.showShortToast(fragment.getString(R.string.replay_save_permission_storage_failed))
        }

        override fun onGranted(granted: MutableList<String>) {
            fragment.showUploadOptionsDialog()
        }
    }

    private
    /**
     * Used by the bottom login/upload text; its grant and deny handling is the same as
     * StoragePermissionCallback's.
     */
    class StoragePermissionRetryCallback internal constructor(outer: MaterialUploadListFragment) : PermissionHelper.PermissionCallback {
        private val fragment: MaterialUploadListFragment = outer
        override fun onDenied(permanentlyDenied: List<String>, denied: List<String>) {
            ToastUtil.showShortToast(fragment.getString(R.string.replay_save_permission_storage_failed))
        }

        override fun onGranted(granted: MutableList<String>) {
            fragment.showUploadOptionsDialog()
        }
    }
}
