/*
 * Shows a swipeable full-screen preview of a feed's image and video materials and lets the viewer
 * delete, report or download the material on screen. initData reads the launch extras and builds
 * one page fragment per usable material. It keeps materialList aligned with those pages, so the
 * pager index picks the material for every button. Deletion is requested through the presenter,
 * and showDeleteSuccess later removes the page recorded in deletePosition from both lists and from
 * the fragment manager. Downloads run one at a time on a single-thread executor, whose task posts
 * progress and the result back to the UI handler through the companion helpers.
 */
package cn.galvivo.modules.material.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import analytics2.StatUtil
import cn.galvivo.application.MyApplication
import cn.galvivo.modules.im.model.bean.MaterialUpLoadEvent
import cn.galvivo.modules.live_trtc.ui.activity.LiveReportActivity
import cn.galvivo.modules.live_trtc.presenter.ParamModel
import json.JsonUtil
import cn.galvivo.modules.main.ui.activity.JoinGroupActivity
import cn.galvivo.modules.main.ui.fragment.BaseFragment
import cn.galvivo.modules.material.adapter.MaterialFragmentPagerAdapter
import cn.galvivo.modules.material.bean.GroupDynamicSpaceBean.GroupsBean
import cn.galvivo.modules.material.fragment.MaterialSpacePhotoFragment
import cn.galvivo.modules.material.fragment.MaterialSpaceVideoFragment
import cn.galvivo.mvp.base.BaseVpActivity
import cn.galvivo.net.ServerHandler
import cn.galvivo.ui.dialog.CommonDialog
import cn.galvivo.util.AppUtil
import cn.galvivo.util.LogUtil
import cn.galvivo.util.NetworkUtil
import cn.galvivo.util.ToastUtils2
import cn.galvivo.R
import album.contract.MaterialDeleteContract
import album.contract.MaterialDeleteView
import java.io.Serializable
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.greenrobot.eventbus.EventBus
import album.presenter.MaterialDeletePresenter
import download.MaterialDownloadHelper

/**
 * Implements MaterialDeleteView so that the presenter created in getPresenter can report a
 * finished deletion back through showDeleteSuccess.
 */
class PhotoAndVideoPreviewActivity: BaseVpActivity<MaterialDeleteContract>(), MaterialDeleteView {
    lateinit var iv_back: ImageView
    lateinit var tv_delete: TextView
    lateinit var tv_report: TextView
    lateinit var view_pager: ViewPager
    lateinit var iv_download: ImageView
    lateinit var tv_count: TextView
    lateinit var progress_download: ConstraintLayout
    /**
     * Percent text inside the download overlay: it reads "100" only after a successful download
     * and is set back to "0" when a download ends or is stopped.
     */
    private var tvProgress: TextView? = null
    /**
     * True only while the user is holding the pager; it is written in onPageScrollStateChanged and
     * read in onPageScrolled.
     */
    private var isDragging = false
    /**
     * Null until the first download. After a stop it stays non-null but shut down, and
     * startDownload replaces it on the next download.
     */
    private var downloadExecutor: ExecutorService? = null
    /**
     * After initData this holds only the materials that got a page, in the same order, so
     * materialList[i] is the material shown on page i.
     */
    val materialList: MutableList<GroupsBean.FeedsBean.MaterialsBean> = ArrayList()
    val fragmentList: MutableList<BaseFragment> = ArrayList()
    /**
     * Snapshot of fragmentList taken in showDeleteSuccess before removal, so deletePosition still
     * points at the fragment that must leave the fragment manager.
     */
    val fragmentListTemp: MutableList<BaseFragment> = ArrayList()
    var downloadBean: GroupsBean.FeedsBean.MaterialsBean? = null
    override val layoutRes: Int
        get() = 2131558720

    override fun initAfterStatusBar() {
        iv_back = findViewById(R.id.iv_back)
        progress_download = findViewById(R.id.progress_download)
        tv_delete = findViewById(R.id.tv_delete)
        tv_report = findViewById(R.id.tv_report)
        view_pager = findViewById(R.id.view_pager)
        tv_count = findViewById(R.id.tv_count)
        iv_download = findViewById(R.id.iv_download)
        setMultiClickEnable(true)

        iv_back.setOnClickListener {
            exitPage()
        }

        // 设置下载布局
        progress_download.findViewById<TextView>(R.id.tv_op_bg_bottom)?.text =
            getString(2131888392)
        progress_download.findViewById<TextView>(R.id.tv_op_bg_top)?.text =
            getString(2131886719)
        tvProgress = progress_download.findViewById<TextView>(R.id.tv_op_bg_percent)
        // Tapping the overlay's bottom text asks whether to stop. In this dialog the cancel button
        // stops the download and the confirm button only closes the dialog.
        progress_download.findViewById<TextView>(R.id.tv_op_bg_bottom)?.setOnClickListener {
            val commonDialog = CommonDialog(this)
            commonDialog.setTitle("是否停止下载？")
            commonDialog.setCancelText("停止下载")
            commonDialog.setConfirmText("继续下载")
            commonDialog.setCanceledOnTouchOutside(false)
            commonDialog.setListener(object : CommonDialog.ActionListener {
                override fun onCancel() {
                    // shutdownNow interrupts the running download task and drops queued ones. The
                    // field is not cleared, so startDownload sees isShutdown and builds a fresh
                    // executor.
                    if (downloadExecutor != null) {
                        val executor = this@PhotoAndVideoPreviewActivity.downloadExecutor!!
                        if (!executor.isShutdown) {
                            executor.shutdownNow()
                        }
                    }
                    AppUtil.safeDismiss(commonDialog)
                    progress_download.visibility = View.GONE
                    progress_download.findViewById<TextView>(R.id.tv_op_bg_percent).text = "0"
                }

                override fun onConfirm() {
                    AppUtil.safeDismiss(commonDialog)
                }
            })
            AppUtil.safeShow(commonDialog)
        }
    }

    override fun initData() {
        //使用适配器适配
        val intent = intent

        // Role 0 or 1, or being the uploader, shows Delete; everyone else sees Report. Role 3 is
        // also barred from downloading.
        val role = intent.getIntExtra("role", 0)
        val userId = intent.getIntExtra("userId", 0)
        // Nullable; when null, the stat maps below carry the text "null" because null.toString()
        // gives "null".
        groupId = intent.getStringExtra("groupId")
        feedId = intent.getIntExtra("feed_id", 0)
        // The cast is unchecked. A missing "data_list" extra gives null, and the cast to a
        // non-null List throws. listData itself is never filtered, unlike materialList.
        val listData =
            intent.getSerializableExtra("data_list") as List<GroupsBean.FeedsBean.MaterialsBean>
        if (role == 0 || role == 1) {
            tv_delete.visibility = View.VISIBLE
            tv_report.visibility = View.GONE
        } else if (userId == ServerHandler.getCurrentUserId()) {
            tv_delete.visibility = View.VISIBLE
            tv_report.visibility = View.GONE
        } else {
            tv_delete.visibility = View.GONE
            tv_report.visibility = View.VISIBLE
        }
        // Copied so that the retainAll below trims materialList without touching listData.
        materialList.addAll(listData)
        for (k in materialList.indices) {
            val material = materialList[k]
            // Images need a logo_path and videos need a video_url. Other entries get no page and
            // are dropped from materialList below, so both lists line up with the pages.
            if (material.type == "image" && material.logo_path != null) {
                // An image page is built from display_url; logo_path is only checked for presence.
                fragmentList.add(
                    MaterialSpacePhotoFragment.newInstance(
                        material.display_url,
                        material, role, userId
                    )
                )
            } else if (material.type == "video") {
                val url = material.video_url
                if (url != null) {
                    fragmentList.add(
                        MaterialSpaceVideoFragment.newInstance(
                            url,
                            material.display_url,
                            material,
                            role,
                            userId,
                            material.material_id
                        )
                    )
                }
            }
        }
        materialList.retainAll { m ->
            (m.type == "image" && m.logo_path != null) || (m.type == "video" && m.video_url != null)
        }
        // fragmentList is handed to the adapter. showDeleteSuccess edits this same list and then
        // calls notifyDataSetChanged.
        val materialFragmentPagerAdapter = MaterialFragmentPagerAdapter(
            supportFragmentManager!!, fragmentList
        )
        view_pager.adapter = materialFragmentPagerAdapter
        // Example: image_position 2 with 5 pages opens on the third page, and the counter reads
        // "3/5".
        view_pager.setCurrentItem(intent.getIntExtra("image_position", 0))
        tv_count!!.text =
            (intent.getIntExtra("image_position", 0) + 1).toString() + "/" + fragmentList!!.size
        // The listener is added after setCurrentItem, so the opening page fires no onPageSelected.
        // currentPosition and downloadBean keep their defaults until the first page change.
        view_pager!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            private var isEdgePage = true // 是否为首页或尾页
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                if (isEdgePage && positionOffsetPixels == 0) {
                    if (isDragging) {
                        // 首尾页越界拖动，暂不处理
                    }
                }
            }

            override fun onPageSelected(position: Int) {
                tv_count!!.text =
                    (position + 1).toString() + "/" + fragmentList!!.size
                if (!listData.isNullOrEmpty()) {
                    downloadBean = listData[position]
                }
                // True on the first page or on the last index of listData.
                isEdgePage = (position == listData.size - 1 || position == 0)
                // Read by exitPage to report the last page shown.
                currentPosition = position
                val params = LinkedHashMap<String, String>()
                params["groupId"] = groupId.toString()
                params["souRce"] = "1"
                params["itemId"] = feedId.toString()
                // Position here is 1-based: page index 0 is sent as "1".
                params["position"] = (position + 1).toString()
                StatUtil.onEvent(53707022, params)
            }

            override fun onPageScrollStateChanged(state: Int) {
                //实时监控状态
                isDragging = state == ViewPager.SCROLL_STATE_DRAGGING
            }
        })

        tv_report!!.setOnClickListener { view ->
            LiveReportActivity.showActivity(mContext, JsonUtil.toJson(ParamModel(kind = "group_material", obId = materialList[view_pager.currentItem].material_id?.toString() ?: "")))
            val params = LinkedHashMap<String, String>()
            params["groupId"] = groupId.toString()
            params["souRce"] = "1"
            params["itemId"] = feedId.toString()
            // Here the position is the 0-based currentItem.
            params["position"] = view_pager.currentItem.toString()
            params["type"] = "1"
            StatUtil.onEvent(53707024, params)
        }

        tv_delete!!.setOnClickListener { view ->
            showDeleteDialog()

            val params = LinkedHashMap<String, String>()
            params["groupId"] = groupId.toString()
            params["souRce"] = "1"
            params["itemId"] = feedId.toString()
            params["position"] = view_pager.currentItem.toString()
            params["type"] = "2"
            StatUtil.onEvent(53707024, params)
        }

        iv_download!!.setOnClickListener { view ->
            if (role == 3) {
                showJoinGroupDialog()
            } else {
                val item = materialList[view_pager.currentItem]
                // On mobile data the download starts only after the user confirms the warning.
                if (NetworkUtil.isMobileNetwork()) {
                    showWifiWarningDialog(item)
                } else {
                    startDownload(item)
                }
            }
            val params = LinkedHashMap<String, String>()
            params["groupId"] = groupId.toString()
            params["souRce"] = "1"
            // This sends the feedId value as the itemId.
            params["itemId"] = feedId.toString()
            params["position"] = view_pager.currentItem.toString()
            StatUtil.onEvent(53707025, params)

        }
    }

    private var currentPosition: Int = 0
    /**
     * Both the back icon and the system back key end here. The refresh event is posted only if at
     * least one delete succeeded. finish does not stop this method, so the exit stat is still
     * sent.
     */
    fun exitPage() {
        if (hasDeleted) {
            EventBus.getDefault().post(
                MaterialUpLoadEvent()
            )
        }
        finish()
        val params = LinkedHashMap<String, String>()
        params["groupId"] = groupId.toString()
        params["souRce"] = "1"
        params["itemId"] = feedId.toString()
        params["position"] = (currentPosition + 1).toString()
        StatUtil.onEvent(53707023, params)
    }


    /**
     * A single thread runs downloads one after another: a second tap while one is running queues
     * behind it.
     */
    fun startDownload(bean: GroupsBean.FeedsBean.MaterialsBean) {
        if (downloadExecutor == null) {
            downloadExecutor = Executors.newSingleThreadExecutor()
        } else if (downloadExecutor!!.isShutdown) {
            downloadExecutor = Executors.newSingleThreadExecutor()
        }
        // The task keeps a reference to this activity so the companion helpers can update its
        // views.
        downloadExecutor!!.execute {
            downloadMaterial(
                bean,
                this@PhotoAndVideoPreviewActivity
            )
        }
    }

    override fun onBackPressed() {
        exitPage()
    }

    override fun getPresenter(): MaterialDeleteContract {
        return MaterialDeletePresenter(this)
    }

    override fun showDeleteSuccess() {
        // Nothing is removed when no pages are left.
        if (fragmentList!!.size > 0) {
            hasDeleted = true
            if (view_pager == null) {
                return
            }
            fragmentListTemp!!.addAll(fragmentList!!)
            // The deleted item is looked up by the page index taken when the request was sent, so
            // the material list and the fragment list must line up with the pages. Remove from
            // both before notifying the adapter.
            materialList.remove(materialList.get(deletePosition))
            fragmentList!!.remove(fragmentList!!.get(deletePosition))

            // The last page was deleted. The refresh event is posted here because finish is called
            // directly, not through exitPage.
            if (fragmentList!!.size == 0) {
                EventBus.getDefault().post(
                    MaterialUpLoadEvent()
                )
                // deletePosition indexes the removed page in the snapshot.
                removeFragment(fragmentListTemp!!.get(deletePosition))
                fragmentListTemp!!.remove(fragmentListTemp!!.get(deletePosition))
                view_pager.adapter?.notifyDataSetChanged()
                tv_count!!.text =
                    (view_pager.currentItem + 1).toString() + "/" + fragmentList!!.size
                finish()
            } else {
                // Example: pages [A,B,C] with deletePosition 1. The snapshot is [A,B,C], both
                // lists become [A,C], B leaves the fragment manager, and the counter shows
                // currentItem+1 over 2.
                removeFragment(fragmentListTemp!!.get(deletePosition))
                fragmentListTemp!!.remove(fragmentListTemp!!.get(deletePosition))
                view_pager.adapter?.notifyDataSetChanged()
                tv_count!!.text =
                    (view_pager.currentItem + 1).toString() + "/" + fragmentList!!.size
            }

        }
    }

    /**
     * commitNow applies the removal at once, so the fragment is gone before the adapter is
     * refreshed. Any exception is logged and not rethrown.
     */
    fun removeFragment(fragment: Fragment) {
        try {
            val fragmentManager = supportFragmentManager!!
            val fragmentTransaction = fragmentManager.beginTransaction()
            fragmentTransaction!!.remove(fragment)
            fragmentTransaction!!.commitNow()

        } catch (e: Exception) {
            LogUtil.e(e)
        }

    }

    private var groupId: String? = null
    private var feedId: Int = 0
    /**
     * In this dialog the cancel-side button starts the join request and the confirm-side button
     * only closes. With a null groupId the join button just closes.
     */
    fun showJoinGroupDialog() {
        val commonDialog = CommonDialog(this)
        commonDialog.setMessage("需要进群后才能下载素材，是否申请加入该群")
        commonDialog.setCancelText("是")
        commonDialog.setConfirmText("否")
        commonDialog.setCanceledOnTouchOutside(false)
        commonDialog.setListener(object : CommonDialog.ActionListener {
            override fun onCancel() {
                if (groupId == null) {
                    AppUtil.safeDismiss(commonDialog)
                    return
                }
                JoinGroupActivity.showActivity(this@PhotoAndVideoPreviewActivity, groupId, false)
                AppUtil.safeDismiss(commonDialog)
            }

            override fun onConfirm() {
                AppUtil.safeDismiss(commonDialog)
            }
        })
        AppUtil.safeShow(commonDialog)
    }

    /**
     * In this dialog the cancel-side button performs the delete and the confirm-side button only
     * closes. Touching outside also closes without deleting.
     */
    fun showDeleteDialog() {
        val dialog = CommonDialog(this)
        val desc: String = this.resources.getString(2131887110)
        dialog.setConfirmTextColor(this.resources.getColor(2131099720))
        dialog.setCancelTextColor(this.resources.getColor(2131099720))
        dialog.setTitle(this.resources.getString(2131888533))
        dialog.setMessage(desc)
        dialog.setCancelText(this.resources.getString(2131886566))
        dialog.setConfirmText(this.resources.getString(2131886412))
        dialog.setCanceledOnTouchOutside(true)
        dialog.setListener(object : CommonDialog.ActionListener {
            override fun onConfirm() {
                AppUtil.safeDismiss(dialog)
            }

            override fun onCancel() {
                // The page index is captured when the user taps, because showDeleteSuccess arrives
                // later and uses this index to find the page to remove.
                deletePosition = view_pager.currentItem
                mPresenter?.deleteMaterial(materialList.get(deletePosition).material_id)
                AppUtil.safeDismiss(dialog)
            }
        })
        AppUtil.safeShow(dialog)
    }

    /**
     * The confirm button starts the download for the given material; cancel only closes the
     * dialog.
     */
    fun showWifiWarningDialog(bean: GroupsBean.FeedsBean.MaterialsBean) {
        val c = CommonDialog(this)
        c.setTitle("您正在使用非WI-FI网络")
        c.setMessage("下载素材将产生流量费用，建议在WI-FI环境下下载")
        c.setCancelText("停止下载")
        c.setConfirmText("继续下载")
        c.setConfirmTextColor(this.resources.getColor(2131099720))
        c.setCanceledOnTouchOutside(false)
        c.setListener(object : CommonDialog.ActionListener {
            override fun onConfirm() {
                startDownload(bean)
                AppUtil.safeDismiss(c)
            }

            override fun onCancel() {
                AppUtil.safeDismiss(c)
            }
        })
        AppUtil.safeShow(c)
    }

    companion object {
        /**
         * Opens the preview of a group feed's materials at the tapped one (GroupDynamicImageAdapter),
         * with the extras initData reads: the list, the material id, the position, the feed, the
         * asker's role, the uploader and the group.
         */
        fun start(
            context: Context,
            data: List<GroupsBean.FeedsBean.MaterialsBean>,
            materialId: String,
            imagePosition: Int,
            feedId: Int,
            role: Int,
            userId: Int,
            groupId: String?,
        ) {
            // The data is copied into an ArrayList so the extra is Serializable. NEW_TASK is added
            // only for a non-Activity context, which needs that flag to start an activity.
            val intent = Intent(context, PhotoAndVideoPreviewActivity::class.java)
            intent.putExtra("data_list", ArrayList(data) as Serializable)
            intent.putExtra("material_id", materialId)
            intent.putExtra("image_position", imagePosition)
            intent.putExtra("feed_id", feedId)
            intent.putExtra("role", role)
            intent.putExtra("userId", userId)
            intent.putExtra("groupId", groupId)
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

        /**
         * Runs on the executor thread. Every view change is posted to the UI handler, in this
         * order: show the overlay, run the blocking download, show "100" on success, then after
         * 500 ms hide the overlay and show a toast.
         */
        private fun downloadMaterial(
            bean: GroupsBean.FeedsBean.MaterialsBean,
            context: PhotoAndVideoPreviewActivity
        ) {
            MyApplication.getUiHandler().post {
                showDownloadProgress(
                    context
                )
            }
            // The boolean result chooses the success or failure path in both posted steps.
            var flag = MaterialDownloadHelper.download(bean)
            MyApplication.getUiHandler().post {
                showDownloadProgressFull(
                    flag,
                    context
                )
            }
            // The 500 ms delay keeps "100" on screen briefly before the overlay is hidden.
            MyApplication.getUiHandler().postDelayed({ finishDownload(flag, context) }, 500)
        }


        private fun showDownloadProgress(context: PhotoAndVideoPreviewActivity) {
            context.progress_download.visibility = View.VISIBLE
        }

        private fun showDownloadProgressFull(
            isSuccess: Boolean,
            context: PhotoAndVideoPreviewActivity
        ) {
            if (isSuccess) {
                context.tvProgress?.text = "100"
            }
        }

        private fun finishDownload(
            isSuccess: Boolean, context: PhotoAndVideoPreviewActivity
        ) {
            if (isSuccess) {
                context.progress_download.visibility = View.GONE
                context.tvProgress?.text = "0"
                ToastUtils2.showShortToast("下载成功")
            } else {
                context.tvProgress?.text = "0"
                context.progress_download.visibility = View.GONE
                ToastUtils2.showShortToast("下载失败")
            }
        }

        /**
         * Unlike start, the list is passed without copying, so it must itself be Serializable. The
         * context is cast to Activity?, and NEW_TASK is always added.
         */
        fun launch(
            context: Context,
            data: List<GroupsBean.FeedsBean.MaterialsBean>,
            materialId: String,
            select_index: Int,
            feedId: Int,
            role: Int,
            userId: Int,
            groupId: String?
        ) {
            //显示图片预览
            val launchIntent = Intent(
                context as Activity?,
                PhotoAndVideoPreviewActivity::class.java
            )
            launchIntent.putExtra("data_list", data as Serializable)
            launchIntent.putExtra("material_id", materialId)
            launchIntent.putExtra("image_position", select_index)
            launchIntent.putExtra("feed_id", feedId)
            launchIntent.putExtra("role", role)
            launchIntent.putExtra("groupId", groupId)
            launchIntent.putExtra("userId", userId)
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(launchIntent)
        }
    }

    /**
     * Set by the first successful delete and never cleared; exitPage reads it.
     */
    private var hasDeleted = false
    /**
     * The page index captured when a delete was confirmed. It stays until the next delete request.
     */
    private var deletePosition = 0
}
