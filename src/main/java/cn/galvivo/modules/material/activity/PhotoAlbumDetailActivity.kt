/*
 * Shows one material album as a vertical list of date headers and feed entries, loads it page by
 * page through the presenter, and lets the user select, download, delete or upload materials. The
 * presenter answers through showAlbumData, showAlbumError and the delete callbacks; showAlbumData
 * records the role and passes groups to appendGroups, which flattens them into dataList, the same
 * list the adapter holds. Selections come back from the adapter through the MaterialListView
 * listener into selectList, which the download and delete buttons act on. Downloads run on a
 * single-thread executor and post progress and completion to the UI handler, with
 * downloadCancelled shared between the worker, the posted steps and the cancel dialog. Selection
 * mode is kept in the static MaterialSelection object and is reset on download finish, delete
 * success and destroy.
 */
package cn.galvivo.modules.material.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Build
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import cn.galvivo.application.MyApplication
import cn.galvivo.bean.eventbus.MaterialAlbumCreateEvent
import cn.galvivo.bean.eventbus.PhotoAlbumDetailEvent
import cn.galvivo.bean.eventbus.PhotoAlbumVideoEvent
import cn.galvivo.bean.eventbus.VideoEditEvent
import cn.galvivo.evvivo.ui.MyLinearLayoutManager
import cn.galvivo.modules.album_new.ui.activity.VideoCropActivity
import cn.galvivo.modules.im.model.bean.MaterialUpLoadEvent
import cn.galvivo.modules.main.ui.activity.JoinGroupActivity
import cn.galvivo.modules.material.adapter.PhotoAlbumDetailAdapter
import cn.galvivo.modules.material.bean.DeleteFeedBean
import cn.galvivo.modules.material.bean.PhotoAlbumDetialBean
import cn.galvivo.mvp.base.BaseVpActivity
import cn.galvivo.permission.PermissionHelper
import cn.galvivo.permission.bean.PermissionBean
import cn.galvivo.ui.dialog.CommonDialog
import cn.galvivo.ui.handler.SlidePrivilegeHandler
import cn.galvivo.util.AppUtil
import cn.galvivo.util.NetworkUtil
import cn.galvivo.util.ToastUtils2

import cn.galvivo.R

import album.contract.AlbumPresenterContract
import album.contract.AlbumView

import material.album.MaterialListView
import material.album.SelectAction
import material.album.TaskCallback

import album.presenter.MaterialAlbumPresenter

import download.MaterialDownloadHelper
import material.MaterialSelection

import analytics2.StatUtil


import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.textColor

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import kotlin.jvm.internal.Ref

class PhotoAlbumDetailActivity : BaseVpActivity<AlbumPresenterContract>(), AlbumView {
    lateinit var tv_download: TextView
    lateinit var tv_select: TextView
    /**
     * Role from the last album response; 3 blocks selection in showSelect and hides the select and
     * upload controls in showAlbumData.
     */
    private var role: Int = 0
    lateinit var rcv_photo: RecyclerView
    var mAdapter: PhotoAlbumDetailAdapter? = null
    var groupId: String? = null
    lateinit var tv_album_name: TextView
    lateinit var srf_view: SwipeRefreshLayout
    /**
     * Materials currently picked. showMaterials replaces the whole list each time the adapter
     * reports a selection, and the download and delete actions read it.
     */
    var selectList: MutableList<PhotoAlbumDetialBean.GroupsBean.FeedsBean.MaterialsBean> =
        mutableListOf()
    lateinit var progress_download: ConstraintLayout
    /**
     * True when the last non-empty response had role 0 or 1; it switches the bottom bar between
     * delete plus download buttons and the single select-material button.
     */
    var isAdmin = false
    /**
     * Album id used in every loadAlbum call and stats event. It is -1 only until
     * initAfterStatusBar reads the intent, where a missing extra becomes 0; showRefresh skips
     * loading while it is -1.
     */
    var alarmId = -1
    /**
     * Set by the cancel dialog and cleared by startDownload; the worker loop checks it before each
     * material and the posted completion steps check it before running.
     */
    private var downloadCancelled = false
    private var downloadExecutor: ExecutorService? = null
    /**
     * Limit checked in onActivityResult against the shared selection: with 49 selected one more
     * pick is allowed, with 50 the pick is refused.
     */
    private var maxDownloadCount = 50
    private var downloadDialog: CommonDialog? = null
    /**
     * Date of the last header added, compared by appendGroups to decide whether a load-more group
     * starts a new date header.
     */
    private var lastCreatedAt: String? = null
    /**
     * Flat list given to the adapter: created_at strings act as section headers and FeedsBean
     * items follow them. The scroll listener casts its last element to FeedsBean.
     */
    var dataList: MutableList<Any> = mutableListOf()
    /**
     * Scratch list holding one load-more page; cleared before each page is built.
     */
    private var sectionItems: MutableList<Any> = mutableListOf()
    var mListener: MaterialListView? = null
    /**
     * Callback from the latest detail-view event; called in onActivityResult when that screen
     * returns RESULT_OK under request code 200.
     */
    private var pickListener: SelectAction? = null

    val pageSize = 20
    /**
     * Set only by showRefresh and cleared by showAlbumData and showAlbumError; while true the
     * scroll listener sends no load-more request.
     */
    private var loadingMore = false

    lateinit var tv_empty: TextView
    var uploaderId: String? = null

    lateinit var tv_material_num: TextView
    lateinit var tv_select_material: TextView
    lateinit var tv_delete: TextView
    lateinit var rl_admin_button: RelativeLayout
    lateinit var iv_upload:ImageView
    lateinit var iv_back:ImageView

    companion object{
        /**
         * Puts the album and group ids in the intent; uploader_id is added only when non-empty, so
         * the screen reads null and later falls back to an empty string. The context must be an
         * Activity or the cast throws.
         */
        fun launch(alarmId: Int?, context: Context, groupId: String?, uploaderId: String? = "") {
            val intent = Intent(context as Activity, PhotoAlbumDetailActivity::class.java)
            intent.putExtra("alarmId", alarmId)
            intent.putExtra("groupId", groupId)
            if (uploaderId?.isNotEmpty() == true) {
                intent.putExtra("uploader_id", uploaderId)
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    override fun getPresenter(): AlbumPresenterContract {
        return MaterialAlbumPresenter(this)
    }

    override val layoutRes: Int
        get() = 2131558435

    /**
     * Binds views, registers for EventBus (unregistered in onDestroy), reads intent extras and
     * wires the adapter, scroll paging and click handlers. initData later uses the alarmId and
     * uploaderId read here.
     */
    override fun initAfterStatusBar() {
        rcv_photo = findViewById(R.id.rcv_photo)
        tv_delete = findViewById(R.id.tv_delete)
        tv_download = findViewById(R.id.tv_download)
        tv_select_material = findViewById(R.id.tv_select_material)
        tv_select = findViewById(R.id.tv_select)
        tv_album_name = findViewById(R.id.tv_album_name)
        srf_view = findViewById(R.id.srf_view)
        rl_admin_button = findViewById(R.id.rl_admin_button)
        iv_upload = findViewById(R.id.iv_upload)
        iv_back = findViewById(R.id.iv_back)
        progress_download = findViewById(R.id.progress_download)
        tv_material_num = findViewById(R.id.tv_material_num)
        tv_empty = findViewById(R.id.tv_empty)

        EventBus.getDefault().register(this)
        // Hidden again by showAlbumData or showAlbumError when the first load answers.
        showLoading()
        val intent = intent
        // A missing extra gives 0 here, not the field's -1 default.
        alarmId = intent.getIntExtra("alarmId", 0)
        groupId = intent.getStringExtra("groupId")
        uploaderId = intent.getStringExtra("uploader_id")
        rcv_photo.layoutManager = MyLinearLayoutManager(this, RecyclerView.VERTICAL, false)

        // The adapter calls this listener: uploadMaterial opens the delete-feed confirmation, and
        // showMaterials receives the full current selection after each change.
        mListener = object : MaterialListView {
            override fun uploadMaterial(feedId: Int, listener: TaskCallback, projectNum: Int) {
                showDeleteFeedDialog(feedId, listener, projectNum)
            }

            override fun showMaterials(list: List<PhotoAlbumDetialBean.GroupsBean.FeedsBean.MaterialsBean>) {
                // With three materials picked, admins see delete and download labels each followed
                // by "(3)"; other roles see one select-material button with "(3)" and a selected
                // look.
                if (isAdmin) {
                    tv_delete.text = "${getString(2131886660)}(${list.size})"
                    tv_download.text = "${getString(2131886696)}(${list.size})"
                    tv_delete.visibility = View.VISIBLE
                    tv_download.visibility = View.VISIBLE
                    tv_select_material.visibility = View.GONE
                    tv_select_material.isSelected = false

                } else {
                    tv_select_material.visibility = View.VISIBLE
                    tv_delete.visibility = View.GONE
                    tv_download.visibility = View.GONE
                    tv_select_material.text = "${getString(2131886707)}(${list.size})"
                    tv_select_material.textColor = resources.getColor(2131099889)
                    tv_select_material.isSelected = true
                }
                // The new list replaces selectList instead of adding to it, so deselected items
                // drop out.
                selectList.clear()
                selectList.addAll(list)
                val params = mutableMapOf<String, String>()
                params["groupId"] = groupId.toString()
                params["fileId"] = alarmId.toString()
                // The stats event records type 1 for admins and 2 for everyone else.
                if (isAdmin){
                    params["type"] = "1"
                } else {
                    params["type"] = "2"
                }
                StatUtil.onEvent(53707020, params)
            }

        }
        // The adapter gets the listener plus the group id and the album id as a string; its data
        // is assigned later in appendGroups.
        mAdapter = PhotoAlbumDetailAdapter(mListener!!, groupId, alarmId.toString())
        rcv_photo.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                // Adds 18dp above every item, headers and feeds alike.
                outRect.top = AppUtil.dp2px(18f)
            }
        })
        rcv_photo.adapter = mAdapter
        rcv_photo.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Load-more runs only when data exists, no refresh is pending and scrolling has
                // stopped.
                if (mAdapter?.data.isNullOrEmpty()) {
                    return
                }
                if (loadingMore) return

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (rcv_photo != null) {
                        // At the bottom, the next page continues from the last item's seq with
                        // isLoadMore true; the cast requires that last item to be a feed rather
                        // than a date string.
                        if (!rcv_photo.canScrollVertically(1)) {
                            // 滑到底部时从最后一条动态的 seq 继续加载
                            val seq = (dataList[dataList.size - 1] as PhotoAlbumDetialBean.GroupsBean.FeedsBean).seq
                            mPresenter?.loadAlbum(alarmId, seq, pageSize, true, uploaderId ?: "")
                        }
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
            }
        })
        // Both tv_download and tv_select_material lead to showDownload; the select-material button
        // is the non-admin route to downloading.
        tv_select.setOnClickListener { showSelect() }
        iv_back.setOnClickListener { showBack() }
        iv_upload.setOnClickListener { showUpload() }
        srf_view.setOnRefreshListener { showRefresh() }
        tv_download.setOnClickListener { showDownload() }
        // The overlay's cancel text opens a confirmation rather than stopping the download
        // directly.
        progress_download.findViewById<TextView>(R.id.tv_cancle)?.setOnClickListener { showCancleDownload() }
        tv_select_material.setOnClickListener { showDownload() }
        tv_delete.setOnClickListener { showDelete() }
        progress_download.findViewById<TextView>(R.id.tv_down_back)?.text = getString(2131886719)
        progress_download.findViewById<TextView>(R.id.tv_cancle)?.text = getString(2131888392)


        // Records the album-open stats event once the screen is wired.
        val param = mutableMapOf<String, String>()
        param["groupId"] = groupId.toString()
        param["fileId"] = alarmId.toString()
        StatUtil.onEvent(53707005,param)
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun goToAlbumImageDetail(event: PhotoAlbumDetailEvent) {
        // Events with a null url are ignored; otherwise the listener is kept so an OK result under
        // request 200 can finish the pick.
        if (event.url != null) {
            this.pickListener = event.listener
            val intent = Intent(this, AlbumImageDetailActivity::class.java)
            intent.putExtra("logo_url", event.url)
            startActivityForResult(intent, 200)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun goToAlbumVideoDetail(event: PhotoAlbumVideoEvent) {
        // Uses the same request code 200 as the image case, so both share the onActivityResult
        // path.
        if (event.url != null) {
            this.pickListener = event.listener
            AlbumVideoDetailActivity.launch(
                event.url,
                this,
                200,
                event.videoUrl
            )
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun goToPreview(event: VideoEditEvent) {
        // Forwards the edit event's material to the crop flow below.
        gotoVideoDetailActivity(event.bean)
    }


    fun gotoVideoDetailActivity(materialBean: PhotoAlbumDetialBean.GroupsBean.FeedsBean.MaterialsBean) {
        // Videos shorter than the configured minimum seconds are refused with a toast.
        if (materialBean.duration < SlidePrivilegeHandler.INS.newAlbumVideoMin) {
            ToastUtils2.showShortToast(this, "不能选择小于" + SlidePrivilegeHandler.INS.newAlbumVideoMin + "s的视频")
            return
        }

        // Below API 23 (M) the pixel count width*height is compared, not either side alone; e.g.
        // 2000x1100 = 2,200,000 exceeds the limit and is refused.
        if (materialBean.width * materialBean.height > 2088960 && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            showMessageDialog(this, "您的手机暂不支持选择该视频")
            return
        }
        // Opens the crop screen over the whole clip, from 0 to its duration.
        VideoCropActivity.showActivity(
            this,
            groupId,
            materialBean.video_path,
            0f,
            materialBean.duration.toFloat(),
            0,
            0,
            -1,
            false,
            false,
            60
        )
    }

    override fun initData() {
        // Normalising a null uploaderId to empty keeps the !! below from throwing; the first page
        // starts at seq 0 without load-more.
        if (uploaderId == null) uploaderId = ""
        mPresenter?.loadAlbum(alarmId, 0, pageSize, false, uploaderId!!)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request 200 with RESULT_OK goes on; at or above maxDownloadCount the pick is
        // dropped with a toast and pickListener is not called.
        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            if (MaterialSelection.getSelectedMaterials().size >= maxDownloadCount) {
                ToastUtils2.showShortToast("一次最多只能下载" + maxDownloadCount.toString() + "素材")
                return
            }
            pickListener?.onSelect()
        }
    }

    override fun onBackPressed() {
        // Back goes through exitAlbum so the album event and stats fire just as with the back
        // icon.
        exitAlbum()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Resets the shared selection so the next album screen starts outside select mode.
        MaterialSelection.getSelectedMaterials().clear()
        MaterialSelection.setSelectMode(false)
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MaterialUpLoadEvent) {
        // An upload event reloads from seq 0, which replaces dataList.
        mPresenter?.loadAlbum(alarmId, 0, pageSize, false, uploaderId ?: "")
    }


    /**
     * 退出相册
     */
    private fun exitAlbum() {
        // finish() only schedules the close, so the event post and stats call that follow still
        // run.
        finish()
        EventBus.getDefault().post(MaterialAlbumCreateEvent(0))
        val params = mutableMapOf<String, String>()
        params["groupId"] = groupId.toString()
        params["fileId"] = alarmId.toString()
        StatUtil.onEvent(53707006,params)
    }

    /**
     * 追加相册数据
     */
    private fun appendGroups(data: PhotoAlbumDetialBean, isLoaderMore: Boolean) {
        // A first-page or refresh result replaces the list: dataList is cleared and rebuilt below.
        if (dataList.size > 0 && !isLoaderMore) {
            dataList.clear()
        }

        // Load-more builds the page in sectionItems; a header is added only when a group's date
        // differs from lastCreatedAt. Example: the list ends on date A and the page has A then B,
        // giving A's feeds, header B, then B's feeds.
        if (isLoaderMore) {
            sectionItems.clear()
            for ((i, ch) in data.groups!!.withIndex()) {
                // Groups without created_at are skipped together with their feeds.
                val createdAt = ch.created_at ?: continue
                // When lastCreatedAt is null no header is added and it stays null, so the page
                // contributes only feeds.
                if (lastCreatedAt != null) {
                    if (lastCreatedAt != createdAt && isLoaderMore) {
                        sectionItems.add(createdAt)
                    }
                    lastCreatedAt = createdAt
                }
                data.groups!![i].feeds?.withIndex()!!.forEach {
                    sectionItems.add(it.value)
                }
            }
            // If the adapter already shows items, the page is appended in place and only the
            // inserted range is notified, starting at itemCount minus the page size. An empty
            // adapter falls through to the full build.
            if (mAdapter?.itemCount ?: 0 > 0) {
                dataList.addAll(sectionItems)
                mAdapter?.notifyItemRangeInserted(mAdapter!!.itemCount - sectionItems.size, sectionItems.size)
                return
            }
        }

        // Full build: each dated group adds its date string then its feeds, and lastCreatedAt ends
        // at the last group's date for later load-more pages.
        data.groups!!.withIndex().forEach {
            if (it.value.created_at != null) {
                dataList.add(it.value.created_at!!)
                lastCreatedAt = it.value.created_at
                if (!data.groups.isNullOrEmpty()){
                    data.groups!![it.index].feeds!!.forEach { feedsBean: PhotoAlbumDetialBean.GroupsBean.FeedsBean->
                        dataList.add(feedsBean)
                    }
                }
            }
        }
        // Giving the adapter this same dataList instance is what lets load-more appends reach it
        // without reassigning.
        mAdapter?.data = dataList
        mAdapter?.sourceType = data.role


    }

    /**
     * 下载素材
     */
    private fun startDownload(selectList: List<PhotoAlbumDetialBean.GroupsBean.FeedsBean.MaterialsBean>) {
        // The IntRef lets the worker and the posted UI steps share one counter. A missing or
        // shut-down executor is replaced, so a download after cancelling gets a fresh thread.
        val downloadCount = Ref.IntRef()
        downloadCancelled = false
        try {
            if (downloadExecutor == null || downloadExecutor!!.isShutdown) {
                downloadExecutor = Executors.newSingleThreadExecutor()
            }
            // One thread runs one task at a time, so a second download queues behind the first.
            downloadExecutor!!.execute { downloadMaterials(selectList, downloadCount) }
        } catch (e: Exception) {
            if (downloadExecutor != null && !downloadExecutor!!.isShutdown) {
                downloadExecutor!!.shutdownNow()
            }
            downloadCount.element = 0
            progress_download.visibility = View.GONE
            progress_download.findViewById<TextView>(R.id.tv_download_precent)?.text = "0"
            ToastUtils2.showShortToast("下载失败")
        }
    }

    /**
     * 执行素材下载
     */
    private fun downloadMaterials(
        selectList: List<PhotoAlbumDetialBean.GroupsBean.FeedsBean.MaterialsBean>,
        downloadCount: Ref.IntRef,
    ) {
        // Runs on the executor thread and downloads in list order. A failed material shows a toast
        // and is not counted, so progress can stay below 100 until the completion step sets it.
        for (materialBean in selectList) {
            if (downloadCancelled) {
                downloadCount.element = 0
                break
            }
            if (!MaterialDownloadHelper.download(materialBean)) {
                ToastUtils2.showShortToast("某下载文件失败")
                continue
            }
            downloadCount.element += 1
            // The runnable reads the shared counter when it runs, not when posted, so it may show
            // a later count.
            MyApplication.getUiHandler().post { updateDownloadProgress(downloadCount, selectList) }
        }
        // The completion steps below check the cancel flag before they run, so a cancelled
        // download shows neither 100 nor the success toast.
        MyApplication.getUiHandler().post { if (!downloadCancelled) markDownloadComplete(downloadCount) }
        // Runs 500 ms after the completion mark, so the overlay shows 100 for about that long
        // before onDownloadFinished hides it.
        MyApplication.getUiHandler().postDelayed(Runnable { if (!downloadCancelled) onDownloadFinished() }, 500L)
    }

    /**
     * 更新下载进度
     */
    private fun updateDownloadProgress(
        downloadCount: Ref.IntRef,
        selectList: List<PhotoAlbumDetialBean.GroupsBean.FeedsBean.MaterialsBean>,
    ) {
        // Integer percent: 2 of 3 done gives 2*100/3 = 66. The list is non-empty because
        // showDownload starts only with a selection.
        progress_download.findViewById<TextView>(R.id.tv_download_precent)?.text = (downloadCount.element * 100 / selectList.size).toString()
    }

    /**
     * 下载完成标记
     */
    private fun markDownloadComplete(downloadCount: Ref.IntRef) {
        // Zeroes the shared counter and shows 100 however many materials succeeded.
        downloadCount.element = 0
        progress_download.findViewById<TextView>(R.id.tv_download_precent)?.text = "100"
    }

    /**
     * 下载完成处理
     */
    private fun onDownloadFinished() {
        // Leaves selection mode: closes an open cancel prompt, clears the shared selection,
        // restores the select label, refresh and upload button, hides the admin bar, zeroes
        // selectNum on every feed's materials and redraws.
        ToastUtils2.showShortToast("下载成功")
        if (downloadDialog != null) {
            AppUtil.safeDismiss(downloadDialog)
        }
        MaterialSelection.setSelectMode(false)
        progress_download.findViewById<TextView>(R.id.tv_download_precent)?.text = "0"
        progress_download.visibility = View.GONE
        tv_select.text = getText(2131888172)
        srf_view.isEnabled = true
        iv_upload.visibility = View.VISIBLE
        rl_admin_button.visibility = View.GONE
        MaterialSelection.getSelectedMaterials().clear()
        for (item in dataList) {
            if (item is PhotoAlbumDetialBean.GroupsBean.FeedsBean) {
                // 重置所有选中的素材
                item.materials!!.forEach { it.selectNum =0 }
            }
        }
        mAdapter?.notifyDataSetChanged()
    }

    /**
     * 点击下载
     */
    private fun showDownload() {
        // On mobile data the user is asked first through showDialog; otherwise the overlay appears
        // and the download starts at once.
        if (selectList.isNotEmpty()) {
            if (NetworkUtil.isMobileNetwork()) {
                showDialog()
            } else {
                progress_download.visibility = View.VISIBLE
                startDownload(selectList)
            }
        } else {
            ToastUtils2.showShortToast("请先选择素材")
        }
        // 点击下载
        val params = mutableMapOf<String, String>()
        params["groupId"] = groupId.toString()
        params["fileId"] = alarmId.toString()
        params["type"] = "2"

        StatUtil.onEvent(53707021,params)

    }

    /**
     * 点击删除
     */
    private fun showDelete() {
        // Deletion goes through a confirmation; the stats event is sent either way with type 1.
        if (selectList.isNotEmpty()) {
            showBatchDelete()
        } else {
            ToastUtils2.showShortToast("请先选择素材")
        }
        val params = mutableMapOf<String, String>()
        params["groupId"] = groupId.toString()
        params["fileId"] = alarmId.toString()
        params["type"] = "1"

        StatUtil.onEvent(53707021,params)
    }

    /**
     * 非WI-FI网络下载提示弹框
     */
    private fun showDialog() {
        // Cancel only dismisses; confirm shows the overlay and downloads selectList as it stands
        // at confirm time.
        val dialog = CommonDialog(this@PhotoAlbumDetailActivity)
        dialog.setTitle("您正在使用非WI-FI网络")
        dialog.setMessage("下载素材将产生流量费用，建议在WI-FI环境下下载")
        dialog.setCancelText("停止下载")
        dialog.setConfirmText("继续下载")
        dialog.setCanceledOnTouchOutside(false)
        dialog.setListener(object : CommonDialog.ActionListener {
            override fun onCancel() {
                AppUtil.safeDismiss(dialog)
            }

            override fun onConfirm() {
                progress_download.visibility = View.VISIBLE
                startDownload(selectList)
                AppUtil.safeDismiss(dialog)
            }
        })
        AppUtil.safeShow(dialog)
    }

    /**
     * 取消下载弹框
     */
    private fun showCancleDownload() {
        // A new dialog is stored in downloadDialog each time so onDownloadFinished can dismiss it.
        // Its cancel button stops the download and its confirm button just keeps it going.
        downloadDialog = CommonDialog(this@PhotoAlbumDetailActivity)
        downloadDialog?.setTitle("取消下载，将丢失下载进度")
        downloadDialog?.setCancelText("取消下载")
        downloadDialog?.setConfirmText("在考虑下")
        downloadDialog?.setConfirmTextColor(resources.getColor(2131099720))
        downloadDialog?.setCanceledOnTouchOutside(false)
        downloadDialog?.setListener(object : CommonDialog.ActionListener {
            override fun onCancel() {
                if (downloadExecutor != null && !downloadExecutor!!.isShutdown) {
                    // shutdownNow interrupts the running task and marks the executor shut down, so
                    // startDownload makes a new one next time.
                    downloadExecutor!!.shutdownNow()
                }
                // The flag stops the worker loop at its next material and keeps the posted
                // completion steps from running.
                downloadCancelled = true
                AppUtil.safeDismiss(downloadDialog)
                progress_download.visibility = View.GONE
                progress_download.findViewById<TextView>(R.id.tv_download_precent)?.text = "0"
            }

            override fun onConfirm() {
                AppUtil.safeDismiss(downloadDialog)
            }
        })
        AppUtil.safeShow(downloadDialog)
    }

    /**
     * 选择
     */
    private fun showSelect() {

        // Role 3 cannot select and is offered to join the group instead.
        if (role == 3){
            showJoinGroupDialog()
            return
        }

        // The label decides the direction: the idle text, the same one onDownloadFinished and
        // showDeleteMaterialSuccess restore, means entering select mode.
        if (tv_select.text == getText(2131888172)) {
            MaterialSelection.getSelectedMaterials().clear()
            MaterialSelection.setSelectMode(true)
            // Pull-to-refresh stays off during selection; onDownloadFinished and the leave branch
            // below turn it back on.
            srf_view.isEnabled = false
            rl_admin_button.visibility = View.VISIBLE
            tv_select.text = getText(2131886412)
            iv_upload.visibility = View.GONE
            tv_select_material.visibility = View.VISIBLE
            val params = mutableMapOf<String, String>()
            params["groupId"] = groupId.toString()
            params["fileId"] = alarmId.toString()
            // Stats mode is 1 on entering selection and 0 on leaving.
            params["mode"] = "1"
            StatUtil.onEvent(53707007,params)

        } else {
            // Leaving clears the shared selection and zeroes selectNum on every material so the
            // adapter draws them unselected.
            MaterialSelection.setSelectMode(false)
            MaterialSelection.getSelectedMaterials().clear()
            tv_select.text = getText(2131888172)
            srf_view.isEnabled = true
            tv_select_material.isSelected = false
            rl_admin_button.visibility = View.GONE
            iv_upload.visibility = View.VISIBLE
            for (item in dataList) {
                if (item is PhotoAlbumDetialBean.GroupsBean.FeedsBean) {
                    if (!item.materials.isNullOrEmpty()) {
                        // 重置所有选中的素材
                        item.materials!!.forEach {
                            it.selectNum = 0
                        }
                    }
                }
            }
            val params = mutableMapOf<String, String>()
            params["groupId"] = groupId.toString()
            params["fileId"] = alarmId.toString()
            params["mode"] = "0"
            StatUtil.onEvent(53707007,params)

        }
        // Full redraw in both branches, since every item's selection look can change.
        mAdapter?.notifyDataSetChanged()
    }

    /**
     * 刷新
     */
    private fun showRefresh() {
        // Skipped while alarmId is -1. loadingMore keeps scroll paging quiet until the reload from
        // seq 0 answers and replaces dataList.
        if (alarmId != -1) {
            loadingMore = true
            mPresenter?.loadAlbum(alarmId, 0, pageSize, false, uploaderId ?: "")
        }
    }

    /**
     * 返回
     */
    private fun showBack() {
        exitAlbum()
    }

    /**
     * 上传
     */
    private fun showUpload() {
        // Needs a group id and storage permission; on grant it opens the upload picker for this
        // group and album and records a stats event, while denial only shows a toast.
        if (groupId != null) {
            val permissions = listOf(
                PermissionBean(
                    "STORAGE",
                    MyApplication.getAppContext().getString(2131887764),
                    MyApplication.getAppContext().getString(2131887757)
                )
            )
            PermissionHelper.request(mContext, permissions.toMutableList(), object : PermissionHelper.PermissionCallback {
                override fun onDenied(
                    deniedForever: List<String>,
                    denied: List<String>
                ) {
                    ToastUtils2.showShortToast(getString(2131887746))
                }

                override fun onGranted(granted: MutableList<String>) {
                    MRUploadPickMediaActivity.showActivity(mContext, groupId, 100, alarmId,2)
                    val params = mutableMapOf<String, String>()
                    params["groupId"] = groupId.toString()
                    params["fileId"] = alarmId.toString()
                    StatUtil.onEvent(53707012,params)


                }
            })
        }

    }

    /**
     * 删除素材弹框
     */
    @SuppressLint("StringFormatMatches")
    fun showDeleteFeedDialog(feedId: Int, listener: TaskCallback?, projectNum: Int) {
        // projectNum fills the message. The dialog's cancel callback performs the delete of
        // feedId, passing the adapter's callback to the presenter, and confirm only dismisses;
        // listener must be non-null by then or the !! throws.
        val message = String.format(getString(R.string.tip_delete_material), projectNum)
        val dialog = CommonDialog(this)
        dialog.setMessage(message)
        dialog.setConfirmTextColor(resources.getColor(2131099720))
        dialog.setCancelTextColor(resources.getColor(2131099720))
        dialog.setTitle(resources.getString(2131888533))
        dialog.setCancelText(resources.getString(2131886567))
        dialog.setConfirmText(resources.getString(2131886412))
        dialog.setCanceledOnTouchOutside(true)
        dialog.setListener(object : CommonDialog.ActionListener {
            override fun onCancel() {
                val deleteFeedBean = DeleteFeedBean()
                deleteFeedBean.feed_id = feedId
                mPresenter?.deleteFeed(deleteFeedBean, listener!!)
                AppUtil.safeDismiss(dialog)
            }

            override fun onConfirm() {
                AppUtil.safeDismiss(dialog)
            }
        })
        AppUtil.safeShow(dialog)
    }

    /**
     * Presenter callback for every page: it stops the refresh spinner, clears loadingMore, hides
     * loading and records role before any other check, even when groups is null.
     */
    @SuppressLint("StringFormatMatches")
    override fun showAlbumData(data: PhotoAlbumDetialBean, isLoadMore: Boolean) {
        srf_view.isRefreshing = false
        loadingMore = false
        hideLoading()
        role = data.role
        if (data.groups == null) {
            return
        }
        // Upload shows only for roles other than 3, outside select mode and when can_update is
        // set.
        if (data.role != 3 && !MaterialSelection.isSelectMode() && data.can_update) {
            iv_upload.visibility = View.VISIBLE
        } else {
            iv_upload.visibility = View.GONE
        }
        tv_album_name.text = data.album_name
        tv_material_num.text = String.format(getString(R.string.num_material), data.material_count)
        // An empty first page shows the empty view; an empty load-more page only toasts that there
        // is no more data and leaves the list as it is.
        if (data.groups!!.isEmpty() && !isLoadMore) {
            srf_view.visibility = View.GONE
            tv_empty.visibility = View.VISIBLE
            tv_select.visibility = View.GONE
        } else {
            if (data.groups.isNullOrEmpty() && isLoadMore) {
                ToastUtils2.showShortToast("没有更多数据了")
                return
            }
            srf_view.visibility = View.VISIBLE
            tv_empty.visibility = View.GONE
            if (data.role != 3) {
                tv_select.visibility = View.VISIBLE
            } else {
                tv_select.visibility = View.GONE
            }
            // isAdmin is refreshed on each non-empty page before appendGroups runs.
            isAdmin = data.role == 0 || data.role == 1
            appendGroups(data, isLoadMore)
        }
    }

    /**
     * Undoes the loading states so the user can pull or scroll again; the list is left as it was.
     */
    override fun showAlbumError() {
        hideLoading()
        srf_view.isRefreshing = false
        loadingMore = false
    }

    /**
     * 删除素材成功回调
     */
    override fun showDeleteMaterialSuccess() {
        // Leaves select mode and reloads from seq 0; the delete and download labels go back to
        // text without a count.
        MaterialSelection.getSelectedMaterials().clear()
        MaterialSelection.setSelectMode(false)
        tv_select.text = getText(2131888172)
        rl_admin_button.visibility = View.GONE
        tv_delete.text = resources.getString(2131886660)
        tv_download.text = resources.getString(2131886696)
        mPresenter?.loadAlbum(alarmId, 0, pageSize, false, uploaderId ?: "")
    }

    /**
     * 批量删除弹框
     */
    fun showBatchDelete() {
        val dialog = CommonDialog(this)
        dialog.setTitle(resources.getString(2131888533))
        dialog.setConfirmTextColor(resources.getColor(2131099720))
        dialog.setCancelTextColor(resources.getColor(2131099720))
        dialog.setTitle(resources.getString(2131888533))
        dialog.setMessage(resources.getString(2131888530))
        dialog.setCancelText(resources.getString(2131886567))
        dialog.setConfirmText(resources.getString(2131886412))
        dialog.setConfirmTextColor(resources.getColor(2131099720))
        dialog.setCancelTextColor(resources.getColor(2131099720))
        dialog.setCanceledOnTouchOutside(true)
        // The cancel callback sends the whole selectList to the presenter for deletion; confirm
        // only dismisses.
        dialog.setListener(object : CommonDialog.ActionListener {
            override fun onCancel() {
                mPresenter?.deleteMaterials(selectList)
            }

            override fun onConfirm() {
                AppUtil.safeDismiss(dialog)
            }
        })
        AppUtil.safeShow(dialog)
    }

    override fun showDeleteResultSuccess() {
        // Reloads from seq 0 so the list reflects the deletion.
        mPresenter?.loadAlbum(alarmId, 0, pageSize, false, uploaderId ?: "")
    }

    override fun showDeleteResultFail() {
    }

    /**
     * 加入群弹框
     */
    fun showJoinGroupDialog() {
        // Shown from showSelect for role 3; confirm opens JoinGroupActivity for this group and
        // cancel only dismisses.
        val dialog = CommonDialog(this)
        dialog.setTitle("需要进群后才能下载素材，是否申请加入该群")
        dialog.setCancelText("否")
        dialog.setConfirmText("是")
        dialog.setCanceledOnTouchOutside(false)
        dialog.setListener(object : CommonDialog.ActionListener {
            override fun onCancel() {
                AppUtil.safeDismiss(dialog)
            }
            override fun onConfirm() {
                JoinGroupActivity.showActivity(this@PhotoAlbumDetailActivity,groupId,false)
                AppUtil.safeDismiss(dialog)
            }
        })
        AppUtil.safeShow(dialog)
    }

    /**
     * 信息弹框
     */
    private fun showMessageDialog(activity: Activity, message: String?) {
        // Hides the cancel button and turns off back-press dismissal; no listener is set here.
        val jpDialog = CommonDialog(activity)
        jpDialog.setMessage(message)
        jpDialog.setCancelVisible(false)
        jpDialog.setCancelable(false)
        jpDialog.show()
    }

}
