/*
 * Shows a swipeable full-screen preview of an album feed's images and videos, and lets the user
 * download, delete or report the item on the current page. onCreate binds the views and calls
 * initData, which reads the extras set by start, filters the materials, builds one page fragment
 * per kept material and wires the click handlers. materialList and fragmentList share indices, so
 * the pager's current item picks the material for download, report and delete, and a deletion
 * removes the same index from both. Downloads run one at a time on a background executor and
 * report back through the UI handler, and a successful deletion makes leaving the page post
 * MaterialUpLoadEvent.
 */
package cn.galvivo.modules.material.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import analytics2.StatUtil

import cn.galvivo.application.BaseActivity
import cn.galvivo.application.MyApplication
import cn.galvivo.modules.im.model.bean.MaterialUpLoadEvent
import cn.galvivo.modules.live_trtc.ui.activity.LiveReportActivity
import cn.galvivo.modules.live_trtc.presenter.ParamModel
import json.JsonUtil
import cn.galvivo.modules.main.ui.activity.JoinGroupActivity
import cn.galvivo.modules.main.ui.fragment.BaseFragment
import cn.galvivo.modules.material.adapter.MaterialFragmentPagerAdapter
import cn.galvivo.modules.material.bean.MaterialDeleteBean
import cn.galvivo.modules.material.bean.PhotoAlbumDetialBean
import cn.galvivo.modules.material.fragment.MaterialDetailImageFragment
import cn.galvivo.modules.material.fragment.MaterialDetailVideoFragment
import cn.galvivo.net.ServerHandler
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.network.bean.EmptyResponse
import cn.galvivo.ui.dialog.CommonDialog
import cn.galvivo.util.AppUtil
import cn.galvivo.util.LogUtil
import cn.galvivo.util.NetworkUtil
import cn.galvivo.util.ToastUtil

import cn.galvivo.R
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper

import api.ApiClient

import java.io.Serializable
import java.util.LinkedHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import org.greenrobot.eventbus.EventBus

import download.MaterialDownloadHelper

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 相册图片预览页
 */
class AlbumImagePreviewActivity : BaseActivity() {
    lateinit var iv_download: ImageView
    lateinit var iv_back: ImageView
    lateinit var view_pager: ViewPager
    /**
     * Created lazily by downloadMaterial and shut down in onDestroy; a shut-down executor is
     * replaced on the next download.
     */
    private var downloadExecutor: ExecutorService?=null
    /**
     * Updated only in onPageSelected and read only by the statistics in exitPage.
     */
    private var currentPosition: Int=0
    lateinit var progress_download: ConstraintLayout
    /**
     * Text view inside progress_download; showFullProgress sets it to "100" on success and
     * showDownloadResult resets it to "0".
     */
    private var progressText: TextView?=null
    lateinit var tv_count: TextView
    lateinit var tv_report: TextView
    lateinit var tv_delete: TextView
    /**
     * Set after a successful server-side deletion; exitPage then posts MaterialUpLoadEvent before
     * finishing.
     */
    private var materialsChanged = false

    /**
     * Holds only materials that can be displayed; index i here always matches fragmentList[i].
     */
    val materialList: MutableList<PhotoAlbumDetialBean.GroupsBean.FeedsBean.MaterialsBean> =
        ArrayList<PhotoAlbumDetialBean.GroupsBean.FeedsBean.MaterialsBean>()
    /**
     * Assigned in onPageSelected to the material of the newly selected page.
     */
    var downloadBean: PhotoAlbumDetialBean.GroupsBean.FeedsBean.MaterialsBean? = null
    /**
     * True only while the user is dragging the pager, as set in onPageScrollStateChanged.
     */
    private var pageScrolling: Boolean = false
    /**
     * Backing list of the pager adapter; pages disappear after deletion by removing entries here
     * and calling notifyDataSetChanged.
     */
    val fragmentList: MutableList<BaseFragment> = ArrayList<BaseFragment>()

    //这个容器用来辅助组织删除后的界面数据变化
    val fragmentListTemp: MutableList<BaseFragment> = ArrayList<BaseFragment>()
    private var groupId: String?=null
    private var feedId: Int=0

    /**
     * Routes the system back action through exitPage so the refresh event and exit statistics are
     * sent instead of a plain finish.
     */
    override fun onBackPressed() {
        exitPage()
    }

    /**
     * Stops the executor from accepting new download tasks; a task already running still finishes
     * and posts its UI callbacks.
     */
    override fun onDestroy() {
        downloadExecutor?.shutdown()
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The views must be looked up after setContentView and before initProgressViews and
        // initData, which both read these lateinit fields; reading one earlier throws
        // UninitializedPropertyAccessException.
        setContentView(2131558720)
        iv_back = findViewById(R.id.iv_back)
        progress_download = findViewById(R.id.progress_download)

        tv_delete = findViewById(R.id.tv_delete)
        tv_report = findViewById(R.id.tv_report)

        view_pager = findViewById(R.id.view_pager)
        tv_count = findViewById(R.id.tv_count)
        iv_download = findViewById(R.id.iv_download)
        setMultiClickEnable(true)
        initProgressViews()
        initData()
    }

    fun initProgressViews() {
        iv_back?.setOnClickListener    { onBackClick(this, it) }
        // The title and cancel label live inside the progress_download layout, so they are looked
        // up from it rather than from the activity root.
        val tvTitle = progress_download?.findViewById<TextView>(R.id.tv_title)
        tvTitle?.setText(getString(2131888392))
        val tvCancel = progress_download?.findViewById<TextView>(R.id.tv_cancel)
        tvCancel?.setText(getString(2131886719))
        progressText = progress_download?.findViewById(R.id.tv_progress)
    }

    fun initData() {
        val intent = intent
        // Unchecked cast that expects start to have stored a serializable list of MaterialsBean
        // under "data_list"; a missing extra is null and the cast to a non-null List throws.
        val materialList =
            intent.getSerializableExtra("data_list") as List<PhotoAlbumDetialBean.GroupsBean.FeedsBean.MaterialsBean>
        val role = intent.getIntExtra("role", 0)
        groupId = intent.getStringExtra("group_id")
        feedId = intent.getIntExtra("feed_id", 0)
        val materialOwner = intent.getIntExtra("userId", 0)

        // Roles 0 and 1 always see delete. Any other role sees delete only when the "userId" owner
        // equals the current user, and sees report otherwise. For example, with role 2 and owner
        // 42, a current user of 42 gets delete and a current user of 7 gets report.
        if (role != 0 && role != 1) {
            val currentUserId = ServerHandler.getCurrentUserId()
            if (currentUserId != null && materialOwner == currentUserId) {
                tv_delete!!.visibility = View.VISIBLE
                tv_report!!.visibility = View.GONE
            } else {
                tv_delete!!.visibility = View.GONE
                tv_report!!.visibility = View.VISIBLE
            }
        } else {
            tv_delete!!.visibility = View.VISIBLE
            tv_report!!.visibility = View.GONE
        }



        // Keeps an image only if it has logo_url and a video only if it has video_url, the same
        // tests used in the loop below, so each kept material yields exactly one fragment. For
        // example, four materials where the second is an image with a null logo_url leave three
        // materials and three pages.
        this.materialList.addAll(materialList.filter {
            (it.type == "image" && null != it.logo_url) || (it.type == "video" && null != it.video_url)
        })
        for (i in this.materialList.indices) {
            val materialsBean = this.materialList[i]
            if (materialsBean.type == "image" && null != materialsBean.logo_url) {
                fragmentList.add(
                    MaterialDetailImageFragment.newInstance(
                        materialsBean.logo_url!!,
                        materialsBean,
                        role
                    )
                )
            } else if (materialsBean.type == "video" && null != materialsBean.video_url) {
                // The video page also receives logo_url, or an empty string when it is null,
                // together with the material id.
                fragmentList!!.add(
                    MaterialDetailVideoFragment.newInstance(
                        materialsBean.video_url!!,
                        materialsBean.logo_url ?: "",
                        materialsBean,
                        role,
                        materialsBean.material_id
                        )
                )
            }
        }

        val fragmentPagerAdapter = MaterialFragmentPagerAdapter(supportFragmentManager, fragmentList)
        view_pager!!.adapter = fragmentPagerAdapter
        // image_position is used directly as the pager index and for the counter; position 2 with
        // five materials reads "3/5".
        view_pager!!.setCurrentItem(intent.getIntExtra("image_position", 0))
        tv_count!!.text = (intent.getIntExtra("image_position", 0) + 1).toString() + "/" + this.materialList.size
        // The listener is attached after setCurrentItem, so the initial page does not fire
        // onPageSelected, and currentPosition and downloadBean keep their defaults until the user
        // swipes.
        view_pager!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            //首页或者尾页
            private var isEdgePage = true
            override fun onPageScrollStateChanged(state: Int) {
                pageScrolling = state == ViewPager.SCROLL_STATE_DRAGGING
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                if (isEdgePage && positionOffsetPixels == 0) {
                    val valid: Boolean = pageScrolling
                }
            }

            // Rebuilds the counter from materialList's current size, so it stays right after
            // deletions, and logs a page event with the 1-based position.
            override fun onPageSelected(position: Int) {
                currentPosition = position
                tv_count!!.text = (position + 1).toString() + "/" + this@AlbumImagePreviewActivity.materialList.size
                if (materialList.isNotEmpty()) {
                    downloadBean = materialList[position]
                }

                // True on the first or last page. With three materials, positions 0 and 2 are edge
                // pages.
                isEdgePage = position == materialList.size - 1 || position == 0
                val params = java.util.LinkedHashMap<String, String>()
                params["groupId"] = groupId.toString()
                params["souRce"] = "2"
                // Reads "feed_id" again from the intent; this is the same value initData stored in
                // feedId.
                params["itemId"] = intent.getIntExtra("feed_id", 0).toString()
                params["position"] = (position + 1).toString()
                StatUtil.onEvent(53707022, params)
            }
        })
        tv_report!!.setOnClickListener { onReportClick(this, intent, it) }
        tv_delete!!.setOnClickListener {
            onDeleteClick(this,it)
        }
        iv_download!!.setOnClickListener {
            onDownloadClick(role, this, it)
        }
    }

    /**
     * commitNow runs the removal synchronously, so the fragment is gone before
     * notifyDataSetChanged rebuilds the pages. Any exception, such as one from committing after
     * the state is saved, is logged and swallowed.
     */
    fun removeFragment(fragment: Fragment) {
        try {
            val fragmentManager = supportFragmentManager
            val fragmentTransaction = fragmentManager.beginTransaction()
            fragmentTransaction.remove(fragment)
            fragmentTransaction.commitNow()
        }catch (e: Exception) {
            LogUtil.e(e)
        }
    }

    private fun onDeleteClick(
        activity: AlbumImagePreviewActivity,
        view: View,
    ) {
        // Only shows the confirmation; the deletion itself runs later from the dialog callback.
        // The statistics below are logged as soon as the dialog opens, with type "2" to tell them
        // apart from report's type "1" under the same event id.
        showDeleteDialog()
        val params = LinkedHashMap<String, String>()
        params["groupId"] = groupId.toString()
        params["souRce"] = "2"
        params["itemId"] = feedId.toString()
        params["position"] = (view_pager!!.currentItem+1).toString()
        params["type"] = "2"
        StatUtil.onEvent(53707024, params)
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    private fun onDownloadClick(
        role: Int,
        activity: AlbumImagePreviewActivity,
        view: View,
    ) {
        // Role 3 cannot download and is offered to join the group instead.
        if (role == 3) {
            showJoinGroupDialog()
        } else {
            //如果是wi-fi环境  直接下载，如果不是  提示
            val bean = materialList[view_pager!!.currentItem]
            // On mobile data the download waits for the warning dialog's confirm button. Only the
            // direct branch below logs the download statistics event.
            if (NetworkUtil.isMobileNetwork()) {
                    showWifiWarningDialog(bean)
            } else {
                downloadMaterial(bean)

                //下载埋点回传
                val params = java.util.LinkedHashMap<String, String>()
                params["groupId"] = groupId.toString()
                params["souRce"] = "2"
                params["itemId"] = feedId.toString()
                params["position"] = (view_pager!!.currentItem+1).toString()
                StatUtil.onEvent(53707025, params)
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    /**
     * finish only schedules the teardown, so the statistics after it still run in this call.
     * souRce is "1" here and "2" in the other events.
     */
    fun exitPage() {
        if (materialsChanged) {
            EventBus.getDefault().post(MaterialUpLoadEvent())
        }
        finish()
        //埋点
        val params = java.util.LinkedHashMap<String, String>()
        params["groupId"] = groupId.toString()
        params["souRce"] = "1"
        params["itemId"] = feedId.toString()
        params["position"] = (currentPosition+1).toString()
        StatUtil.onEvent(53707023, params)
    }

    fun deleteCurrentMaterial() {
        val materialDeleteBean = MaterialDeleteBean()
        // Captured before the request, so the callback removes the index that was current when
        // delete was chosen.
        val deletePosition = view_pager!!.currentItem
        materialDeleteBean.material_ids.add(materialList[deletePosition].material_id)
        // Retrofit on Android delivers these callbacks on the main thread, so the handler can
        // update the views and lists directly.
        ApiClient.getInstance()
            .apiService
            .deleteGroupMaterial(materialDeleteBean)
            .enqueue(object : Callback<BaseResponse<EmptyResponse?>?> {
                override fun onResponse(
                    call: Call<BaseResponse<EmptyResponse?>?>,
                    response: Response<BaseResponse<EmptyResponse?>?>
                ) {
                    // Success needs a body with state 200 and non-null data; any other response
                    // leaves the lists and pages unchanged.
                    if (response.body() != null && response.body()!!.state == 200) {
                        val emptyResponse = response.body()!!.data
                        if (null != emptyResponse) {
                            if (fragmentList.size > 0) {
                                materialsChanged = true
                                if (view_pager!=null) {
                                    // The snapshot is taken before removal so the fragment at
                                    // deletePosition can still be found and removed from the
                                    // FragmentManager after fragmentList has shrunk.
                                    fragmentListTemp.addAll(fragmentList)
                                    // fragmentList and materialList are removed at the same
                                    // deletePosition index, so both lists keep the same order.
                                    fragmentList!!.remove(fragmentList!![deletePosition])
                                    materialList.remove(materialList[deletePosition])
                                    // Deleting the last remaining item posts the refresh event
                                    // itself and finishes without going through exitPage, so no
                                    // exit statistics are logged.
                                    if (fragmentList.size == 0) {
                                        //最后一张图片删除后，需要从素材详情界面，进入素材库页面，也就是这个界面的前一页面
                                        EventBus.getDefault().post(MaterialUpLoadEvent())
                                        removeFragment(fragmentListTemp!![deletePosition])
                                        fragmentListTemp.remove(fragmentListTemp!![deletePosition])
                                        view_pager!!.adapter?.notifyDataSetChanged()
                                        tv_count!!.text = (view_pager!!.currentItem + 1).toString() + "/" + fragmentList.size
                                        finish()
                                    } else {
                                        removeFragment(fragmentListTemp!![deletePosition])
                                        fragmentListTemp.remove(fragmentListTemp!![deletePosition])
                                        view_pager!!.adapter?.notifyDataSetChanged()
                                        tv_count!!.text = (view_pager!!.currentItem + 1).toString() + "/" + fragmentList.size
                                    }
                                }
                            }
                        }
                    }
                }

                // Network failures are ignored: the material stays in both lists and no message is
                // shown.
                override fun onFailure(call: Call<BaseResponse<EmptyResponse?>?>, t: Throwable) {}
            })
    }

    private fun onReportClick(
        activity: AlbumImagePreviewActivity,
        intent: Intent,
        view: View,
    ) {
        // Opens the report screen with kind "group_material" and the current material id as a
        // string, or an empty string when the id is null.
        LiveReportActivity.showActivity(activity.mContext, JsonUtil.toJson(ParamModel(kind = "group_material", obId = materialList[view_pager!!.currentItem].material_id?.toString() ?: "")))

        //埋点
        val params = LinkedHashMap<String, String>()
        params["groupId"] = groupId.toString()
        params["souRce"] = "2"
        params["itemId"] = feedId.toString()
        params["position"] = (view_pager!!.currentItem + 1).toString()
        params["type"] = "1"
        StatUtil.onEvent(53707024, params)
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Uses the same exit path as the system back action.
     */
    private fun onBackClick(activity: AlbumImagePreviewActivity, view: View) {
        activity.exitPage()
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    /**
     * The confirm button downloads the given material and the cancel button only dismisses;
     * touching outside does not close the dialog.
     */
    fun showWifiWarningDialog(it: PhotoAlbumDetialBean.GroupsBean.FeedsBean.MaterialsBean) {
        val dialog = CommonDialog(this)
        dialog.setTitle("您正在使用非WI-FI网络")
        dialog.setMessage("下载素材将产生流量费用，建议在WI-FI环境下下载")
        dialog.cancelText = "停止下载"
        dialog.confirmText = "继续下载"
        dialog.setCanceledOnTouchOutside(false)
        dialog.setListener(object : CommonDialog.ActionListener {
            override fun onConfirm() {
                downloadMaterial(it)
                AppUtil.safeDismiss(dialog)
            }

            override fun onCancel() {
                AppUtil.safeDismiss(dialog)
            }

        })
        AppUtil.safeShow(dialog)
    }

    fun showJoinGroupDialog() {
        val dialog = CommonDialog(this)
        dialog.setConfirmTextColor(resources.getColor(2131099720))
        dialog.setCancelTextColor(resources.getColor(2131099720))
        dialog.setTitle(resources.getString(2131888533))
        dialog.setMessage("需要进群后才能下载素材，是否申请加入该群")
        dialog.cancelText = "是"
        dialog.confirmText = "否"
        dialog.setCanceledOnTouchOutside(false)
        // In this dialog the cancel button, labelled with cancelText "是", starts JoinGroupActivity
        // for groupId, while confirm only dismisses. With a null groupId, cancel only dismisses.
        dialog.setListener(object : CommonDialog.ActionListener {
            override fun onCancel() {
                if (groupId == null) {
                    AppUtil.safeDismiss(dialog)
                    return
                }
                JoinGroupActivity.showActivity(this@AlbumImagePreviewActivity, groupId!!, false)
                AppUtil.safeDismiss(dialog)
            }

            override fun onConfirm() {
                AppUtil.safeDismiss(dialog)
            }
        })
        AppUtil.safeShow(dialog)
    }

    fun showDeleteDialog() {
        val dialog = CommonDialog(this)
        val message = resources.getString(R.string.if_delete)
        dialog.setConfirmTextColor(resources.getColor(2131099720))
        dialog.setCancelTextColor(resources.getColor(2131099720))
        dialog.setTitle(resources.getString(2131888533))
        dialog.setMessage(message)
        dialog.cancelText = resources.getString(2131886566)
        dialog.confirmText = resources.getString(2131886412)
        dialog.setCanceledOnTouchOutside(true)
        // Here too the cancel callback performs the deletion and confirm only dismisses. Touching
        // outside closes the dialog without deleting.
        dialog.setListener(object : CommonDialog.ActionListener {
            override fun onCancel() {
                // The dialog is dismissed here before deleteCurrentMaterial starts the
                // request.
                AppUtil.safeDismiss(dialog)
                deleteCurrentMaterial()
            }

            override fun onConfirm() {
                AppUtil.safeDismiss(dialog)
            }
        })
        AppUtil.safeShow(dialog)
    }

    /**
     * One worker thread means downloads run one after another in click order.
     */
    fun downloadMaterial(bean: PhotoAlbumDetialBean.GroupsBean.FeedsBean.MaterialsBean) {
        if (downloadExecutor == null) {
            downloadExecutor = Executors.newSingleThreadExecutor()
        } else {
            if (downloadExecutor!!.isShutdown) {
                downloadExecutor = Executors.newSingleThreadExecutor()
            }
        }
        downloadExecutor!!.execute  { runDownloadTask(bean, this) }
    }

    /**
     * Runs on the executor thread and blocks it during MaterialDownloadHelper.download; every view
     * change is posted to the main thread.
     */
    private fun runDownloadTask(materialsBean: PhotoAlbumDetialBean.GroupsBean.FeedsBean.MaterialsBean, imagePreviewActivity: AlbumImagePreviewActivity) {
        MyApplication.getUiHandler().post { showDownloadProgress(imagePreviewActivity) }
        val downloadSuccess = MaterialDownloadHelper.download(materialsBean)
        MyApplication.getUiHandler().post { showFullProgress(downloadSuccess, imagePreviewActivity) }
        // The 500 ms delay keeps "100" visible briefly before the panel hides; it is posted
        // whether or not the download succeeded.
        MyApplication.getUiHandler().postDelayed({ showDownloadResult(downloadSuccess, imagePreviewActivity) }, 500)
    }

    private fun showDownloadProgress(imagePreviewActivity: AlbumImagePreviewActivity) {
        imagePreviewActivity.progress_download!!.visibility=View.VISIBLE
    }

    private fun showFullProgress(downloadSuccess: Boolean, imagePreviewActivity: AlbumImagePreviewActivity) {
        // On failure the progress text is left as it was.
        if (!downloadSuccess) return
        imagePreviewActivity.progressText?.text = "100"
    }

    /**
     * Both branches hide the panel and reset the text to "0"; only the toast differs.
     */
    private fun showDownloadResult(downloadSuccess: Boolean, imagePreviewActivity: AlbumImagePreviewActivity) {
        if (downloadSuccess) {
            imagePreviewActivity.progress_download!!.visibility=View.GONE
            imagePreviewActivity.progressText?.text = "0"
            ToastUtil.showShortToast("下载成功")
        } else {
            imagePreviewActivity.progressText?.text = "0"
            imagePreviewActivity.progress_download!!.visibility=View.GONE
            ToastUtil.showShortToast("下载失败")
        }
    }

    companion object {
        fun start(
            context: Context,
            data: List<PhotoAlbumDetialBean.GroupsBean.FeedsBean.MaterialsBean>,
            materialId: String,
            imagePosition: Int,
            feedId: Int,
            role: Int,
            userId: Int,
            groupId: String?,
        ) {
            // The context must be an Activity or this cast throws ClassCastException. data must be
            // Serializable at runtime, for example an ArrayList, or the cast below throws.
            val intent = Intent(context as Activity, AlbumImagePreviewActivity::class.java)
            intent.putExtra("data_list", data as Serializable)
            intent.putExtra("material_id", materialId)
            intent.putExtra("image_position", imagePosition)
            intent.putExtra("feed_id", feedId)
            intent.putExtra("role", role)
            intent.putExtra("userId", userId)
            intent.putExtra("group_id", groupId)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
