/*
 * Runs the flow for uploading a set of selected media and publishing them as one titled
 * submission, driven by a single button whose action depends on uploadState. initData surrounds
 * the passed media with marker rows in mediaItems, computes each media etag and asks the presenter
 * which already exist on the server; showPublishCheckSuccess marks those rows and switches the
 * button to rerun that check. Otherwise a click (after the agreement dialog is accepted once) asks
 * the presenter to prepare the upload, and showPrepareSuccess or showPrepareFail update the rows.
 * The adapter's status callback then moves the state to retry or complete, and a final click
 * builds MaterialPublishInfo from uploadBeans and publishes it.
 */
package cn.galvivo.modules.main.ui.activity

import android.graphics.Color
import android.graphics.Rect
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.galvivo.R
import app.config.WebUrls
import app.export.MaterialPublishPresenter
import app.material.view.MaterialEditView
import app.material.view.MaterialPublishView
import cn.galvivo.application.MyApplication
import cn.galvivo.bean.MaterialPublishInfo
import cn.galvivo.bean.PublishCheckBean
import cn.galvivo.bean.PublishCheckInfo
import cn.galvivo.evvivo.ui.dialog.CustomDialog
import cn.galvivo.modules.main.model.bean.MaterialPrepareBean
import cn.galvivo.modules.main.model.bean.MaterialPrepareList
import cn.galvivo.modules.main.model.bean.MaterialPublishBean
import cn.galvivo.modules.main.model.bean.MediaDataItem
import cn.galvivo.modules.main.ui.activity.SimpleH5Activity
import cn.galvivo.modules.main.ui.adapter.MaterialUploadAdapter
import cn.galvivo.modules.main.ui.views.GridelayoutEditextManager
import cn.galvivo.modules.main.utils.VideoCloudUtil
import cn.galvivo.mvp.base.BaseVpActivity
import cn.galvivo.ui.activity.MyMaterialActivity
import cn.galvivo.ui.view.CustomProgressDialog
import cn.galvivo.util.AppUtil
import cn.galvivo.util.MyPreference
import cn.galvivo.util.ToastUtils2
import cn.galvivo.util.dpToPx
import cn.galvivo.util.setCornerBackground
import cn.galvivo.utils.ActivityManagerUtils
import cn.galvivo.utils.event.NotificationEvent
import java.util.concurrent.Executors
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/**
 *
 * 上传素材
 *
 */

class MaterialUploadActivity : BaseVpActivity<MaterialEditView>(), MaterialPublishView {

    lateinit var rv_upload: RecyclerView

    private var progressDialog: CustomProgressDialog? = null
    /**
     * Made visible when initData starts the server check and hidden by either check callback.
     */
    lateinit var loading_page: RelativeLayout
    /**
     * Filled only by showPrepareSuccess; its size is what the upload status callback waits for,
     * and each entry becomes one published material.
     */
    private val uploadBeans = ArrayList<MaterialPrepareBean>()
    /**
     * Adapter rows in order: a type 0 row, the passed media, a type 1 row and a type 3 row; only
     * rows with mediaInfo are real media, and the span lookup and decoration index this list by
     * adapter position.
     */
    private val mediaItems = ArrayList<MediaDataItem>()
    /**
     * Built once in initData and sent again whenever the button is clicked while hasServerMatch is
     * true.
     */
    private var publishCheckInfo: PublishCheckInfo? = null
    lateinit var iv_back: ImageView
    lateinit var tv_upload: TextView

    // 是否存在待上传素材
    private var hasPendingUpload = false
    // 是否存在服务端已有的相同素材
    private var hasServerMatch = false
    /**
     * Holds one of the UPLOAD_ constants and selects what a tv_upload click does;
     * exitIfNotUploading also reads it to block leaving mid-upload.
     */
    private var uploadState = UPLOAD_START
    private var source: String? = null
    /**
     * The trailing lambda stores the EditText the adapter hands back as titleEditText, which the
     * publish step reads; building the adapter also creates threadPoolExecutor, which it is given.
     */
    val contentAdapter by lazy { MaterialUploadAdapter(this, threadPoolExecutor){titleEditText = it} }
    val gridLayoutManager by lazy { GridelayoutEditextManager(this, 3) }
    /**
     * A single worker thread shared with the adapter, shut down in onDestroy.
     */
    val threadPoolExecutor by lazy { Executors.newFixedThreadPool(1) }
    /**
     * Stays null until the adapter supplies it, in which case the published title is an empty
     * string.
     */
    private var titleEditText : EditText? = null
    /**
     * Decides whether a successful publish posts a NotificationEvent or opens MyMaterialActivity.
     */
    private var fromRoute = false
    companion object {
        const val MATERIAL_TYPE = "material_type"
        const val UPLOAD_MEDIA = "upload_media"

        // 上传状态
        const val UPLOAD_START = 0
        const val UPLOAD_UPLOADING = 1
        const val UPLOAD_COMPLETE_FAIL = 2
        const val UPLOAD_COMPLETE_SUCCESS = 3
        const val UPLOAD_CHECK_REPEAT = 4
        const val OPTION = "refresh"
    }

    override val layoutRes: Int
        get() = R.layout.activity_material_upload

    /**
     * Views are bound before initView because initView attaches listeners, the layout manager and
     * the adapter to them.
     */
    override fun initAfterStatusBar() {
        loading_page = findViewById(R.id.loading_page)
        rv_upload = findViewById(R.id.rv_upload)
        tv_upload = findViewById(R.id.tv_upload)
        iv_back = findViewById(R.id.iv_back)
        initView()
    }

    /**
     * Both the back icon and system back come here, so leaving is blocked only in
     * UPLOAD_UPLOADING; every other state finishes the activity.
     */
    fun exitIfNotUploading() {
        if (uploadState == UPLOAD_UPLOADING) return
        finish()
    }

    override fun initData() {
        val list = intent.getSerializableExtra(UPLOAD_MEDIA) as List<MediaDataItem>
        fromRoute = intent.getBooleanExtra("from_route",false)
        source = intent.getStringExtra("source")
        // Registered so that finishAllActivity in showPublishSuccess closes this screen together
        // with the others.
        ActivityManagerUtils.INS.addActivity(this)
        // Example layout: three passed media give six rows, the type 0 row at 0, media at 1 to 3,
        // type 1 at 4 and type 3 at 5.
        loading_page.visibility = View.VISIBLE
        val headItem = MediaDataItem()
        headItem.type = 0
        mediaItems.add(headItem)
        mediaItems.addAll(list)
        val publicItem = MediaDataItem()
        publicItem.type = 1
        mediaItems.add(publicItem)
        val foot = MediaDataItem()
        foot.type = 3
        mediaItems.add(foot)

        // 判断个人素材是否已存在
        val data = mediaItems.mapNotNull {
            if (it.mediaInfo != null) {
                val media = it.mediaInfo!!
                val etag = VideoCloudUtil.getMediaEtag(media)
                PublishCheckInfo.PublishCheckData().also { item ->
                    item.etag = etag
                    item.path = ""
                }
            } else null
        }
        publishCheckInfo = PublishCheckInfo().also {
            it.list = data
        }
        // The answer arrives in showPublishCheckSuccess or showPublishCheckFail, which hide
        // loading_page and give mediaItems to the adapter.
        mPresenter?.showCheckResult(publishCheckInfo!!)
    }

    fun initView() {
        // The grid has three spans: type 2 rows take one span so three share a line, and every
        // other row type fills the full width.
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (mediaItems.isNotEmpty()) {
                    return if (mediaItems[position].type != 2) 3 else 1
                }else {
                    3
                }
            }

        }


        // 间距
        val decoration = object : RecyclerView.ItemDecoration() {
            // Type 2 rows get a 16dp top gap; every row gets a 9dp left gap.
            override fun getItemOffsets(outRect: Rect, position: Int, parent: RecyclerView) {
                if (mediaItems.isNotEmpty()) {
                    if (mediaItems[position].type == 2) {
                        outRect.top = 16f.dpToPx().toInt()
                    }
                    outRect.left = 9f.dpToPx().toInt()
                }

            }

        }
        rv_upload.addItemDecoration(decoration)

        rv_upload.layoutManager = gridLayoutManager
        rv_upload.adapter = contentAdapter
        tv_upload.setOnClickListener {
            // While any selected media already exists on the server, clicking never uploads; it
            // reruns the server check instead.
            if (hasServerMatch) {
                if (publishCheckInfo != null) {
                    mPresenter?.showCheckResult(publishCheckInfo!!)
                }
                return@setOnClickListener
            }

            when (uploadState) {
                UPLOAD_START -> {
                    // 点击上传
                    val canUploadList = MyPreference.acceptMaterialDialog
                    if (canUploadList) {
                        // Each media row is reset to status 3 with needUpload false;
                        // showPrepareSuccess later sets status 1 and needUpload true on the rows
                        // the server lists.
                        for (it in mediaItems) {
                            if (it.mediaInfo != null) {
                                it.needUpload = false
                                it.uploadStatus = 3
                            }
                        }
                        tv_upload.setCornerBackground(Color.parseColor("#FAAAA8"), 25f.dpToPx())
                        tv_upload.text = "上传中"
                        uploadState = UPLOAD_UPLOADING
                        // The prepare result comes back through showPrepareSuccess or
                        // showPrepareFail.
                        mPresenter?.showMediaItems(mediaItems)
                    } else {
                        showAgreementDialog()
                    }
                }
                UPLOAD_UPLOADING -> {
                    //上传素材中不可点击
                }
                // Retry repeats the start path without the agreement check, since acceptance was
                // needed to get here.
                UPLOAD_COMPLETE_FAIL -> {
                    // 重试时将所有素材item转变为上传中
                    uploadState = UPLOAD_UPLOADING
                    for (it in mediaItems) {
                        if (it.mediaInfo != null) {
                            it.needUpload = false
                            it.uploadStatus = 3
                        }
                    }
                    uploadState = UPLOAD_UPLOADING
                    tv_upload.text = "上传中"
                    tv_upload.setCornerBackground(Color.parseColor("#FAAAA8"), 25f.dpToPx())
                    mPresenter?.showMediaItems(mediaItems)

                }
                UPLOAD_COMPLETE_SUCCESS -> {
                    // 完成上传 - 提交上传
                    progressDialog = AppUtil.getCancelableProgressDialog(this, "正在提交数据")
                    AppUtil.safeShow(progressDialog)
                    val publishList = ArrayList<MaterialPublishInfo.PublishInfo>()
                    for (uploadBean in uploadBeans) {
                        val properties = MaterialPublishInfo.PublishInfo.PropertiesInfo()
                        properties.latitude = uploadBean.latitude
                        properties.longitude = uploadBean.longitude
                        // For kind 1 the bitrate is file_size times 8 divided by duration; for
                        // example file_size 1,000,000 and duration 20 give 400,000.
                        if (uploadBean.kind == 1) {
                            properties.bitrate = uploadBean.file_size * 8 / uploadBean.duration
                        }
                        val publishInfo = MaterialPublishInfo.PublishInfo()
                        publishInfo.properties = properties
                        publishInfo.kind = uploadBean.kind
                        // Both branches set the same file and cover fields; duration is copied
                        // only for kinds other than 0.
                        if (uploadBean.kind == 0) {
                            publishInfo.etag = uploadBean.etag ?: ""
                            publishInfo.height = uploadBean.height
                            publishInfo.width = uploadBean.width
                            publishInfo.path = uploadBean.path ?: ""
                            publishInfo.logo_path = uploadBean.logo_path ?: ""
                            publishInfo.logo_etag = uploadBean.logo_etag ?: ""
                            publishInfo.logo_height = uploadBean.logo_height
                            publishInfo.logo_width = uploadBean.logo_width
                            publishInfo.file_size = uploadBean.file_size
                            publishInfo.logo_size = uploadBean.logo_size
                        } else {
                            publishInfo.logo_etag = uploadBean.logo_etag ?: ""
                            publishInfo.logo_path = uploadBean.logo_path ?: ""
                            publishInfo.logo_height = uploadBean.logo_height
                            publishInfo.logo_width = uploadBean.logo_width
                            publishInfo.width = uploadBean.width
                            publishInfo.height = uploadBean.height
                            publishInfo.path = uploadBean.path ?: ""
                            publishInfo.etag = uploadBean.etag ?: ""
                            publishInfo.duration = uploadBean.duration
                            publishInfo.file_size = uploadBean.file_size
                        }
                        // storage was stamped onto every bean from the prepare result in
                        // showPrepareSuccess.
                        publishInfo.storage = uploadBean.storage
                        publishList.add(publishInfo)
                    }

                    val info = MaterialPublishInfo()
                    info.title = titleEditText?.text?.toString() ?: ""
                    info.materials = publishList
                    info.source = source ?: ""
                    // The outcome is reported through showPublishSuccess or showPublishFail.
                    mPresenter?.showPublishInfo(info)
                }
            }
        }

        // Nothing changes until the number of reported results equals uploadBeans.size; e.g. with
        // two beans, one reported success does nothing, while one success plus one failure gives
        // UPLOAD_COMPLETE_FAIL and the text 重试.
        contentAdapter.setUploadStatusCallBack {
            // 任一素材上传失败时按钮变为重试, 全部成功则上传完成
            if (it.isNotEmpty()) {
                if (uploadBeans.size == it.size) {
                    for ((_, value) in it) {
                        if (!value) {
                            uploadState = UPLOAD_COMPLETE_FAIL
                            break
                        }
                    }
                    // The button turns back to the active colour in both outcomes; only its text
                    // and state differ.
                    tv_upload.setCornerBackground(Color.parseColor("#F22A25"), 25f.dpToPx())
                    if (uploadState == UPLOAD_COMPLETE_FAIL) {
                        tv_upload.text = "重试"
                    } else {
                        // Reached only when no reported value is false, so the next click
                        // publishes.
                        uploadState = UPLOAD_COMPLETE_SUCCESS
                        tv_upload.text = "完成"
                    }
                }
            }
        }

        iv_back.setOnClickListener {
            exitIfNotUploading()
        }


    }

    override fun getPresenter(): MaterialEditView {
        return MaterialPublishPresenter(this)
    }

    override fun onBackPressed() {
        exitIfNotUploading()
    }

    /**
     * The dialog is dismissed and the executor stopped before super.onDestroy, so no queued
     * adapter work starts after teardown.
     */
    override fun onDestroy() {
        AppUtil.safeDismiss(progressDialog)
        threadPoolExecutor.shutdown()
        super.onDestroy()
    }

    fun showAgreementDialog() {
        // Skipped while the activity is finishing or destroyed, so the dialog is never shown over
        // a closing window.
        if (!isFinishing && !isDestroyed) {
            val dialog = CustomDialog(this, R.layout.dialog_matrial_upload, R.style.CustomDialogStyle, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER, 0)
            dialog.apply {
                val iv_close: ImageView = findViewById(R.id.iv_close)
                val tv_agree: TextView = findViewById(R.id.tv_agree)
                val tv_confirm: TextView = findViewById(R.id.tv_confirm)
                val tv_data_agreement: TextView = findViewById(R.id.tv_data_agreement)
                val ssb = SpannableStringBuilder("5、点击同意即同意《乐影素材版权协议》")
                //设置部分文字点击事件
                val clickableSpan: ClickableSpan = object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        SimpleH5Activity.showActivity(this@MaterialUploadActivity, WebUrls.teamAgreementUrl)
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        ds.color = Color.parseColor("#5588be")
                    }
                }
                // Indices 10 to 17 are the eight characters between the book-title brackets;
                // editing the sentence requires moving these bounds.
                ssb.setSpan(clickableSpan, 10, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                // Without LinkMovementMethod the TextView would not pass touches to the
                // ClickableSpan.
                tv_data_agreement.movementMethod = LinkMovementMethod.getInstance()
                tv_data_agreement.text = ssb

                iv_close.setOnClickListener {
                    dismiss()
                }

                // Only closes the dialog; acceptance is recorded by tv_confirm alone, so the
                // dialog returns on the next upload click.
                tv_agree.setOnClickListener {
                    dismiss()
                }
                tv_confirm.setOnClickListener {
                    // Confirming records acceptance, which lets later uploads skip this dialog,
                    // then starts the upload. That start matches the UPLOAD_START branch
                    // except that the button text is left unchanged.
                    MyPreference.acceptMaterialDialog = true
                    dismiss()
                    for (it in mediaItems) {
                        if (it.mediaInfo != null) {
                            it.needUpload = false
                            it.uploadStatus = 3
                        }
                    }
                    tv_upload.setCornerBackground(Color.parseColor("#FAAAA8"), 25f.dpToPx())
                    uploadState = UPLOAD_UPLOADING
                    mPresenter?.showMediaItems(mediaItems)
                }
            }
            dialog.show()
        }
    }

    /**
     * Replaces uploadBeans with this result and gives each bean the result's storage before
     * matching rows.
     */
    override fun showPrepareSuccess(bean: MaterialPrepareList, upLoadList: List<MaterialPrepareBean>) {
        uploadBeans.clear()
        uploadBeans.addAll(upLoadList)
        for (uploadBean in uploadBeans) {
            uploadBean.storage = bean.storage
        }
        hasPendingUpload = false
        if (bean.file_list != null && bean.file_list!!.isNotEmpty()) {
            // Example: a file_list with etags matching two of three media marks those two rows
            // status 1 with needUpload true, leaves the third at 3, and sets UPLOAD_UPLOADING.
            for (it in bean.file_list!!) {
                for (media in mediaItems) {
                    if (media.mediaInfo != null) {
                        // hasPendingUpload is reset for each prepare result, so only this
                        // result's matches decide whether it reports uploading.
                        if (it.etag == VideoCloudUtil.getMediaEtag(media.mediaInfo!!)) {
                            hasPendingUpload = true
                            media.needUpload = true
                            media.uploadStatus = 1
                            media.storage = bean.storage
                        }
                    }
                }
            }
            // Only the state changes here; the button keeps whatever text the click that started
            // the upload gave it.
            uploadState = if (!hasPendingUpload) {
                UPLOAD_COMPLETE_SUCCESS
            }else {
                UPLOAD_UPLOADING
            }
        } else {
            // A null or empty file_list means nothing needs sending, so the state goes straight to
            // UPLOAD_COMPLETE_SUCCESS.
            uploadState = UPLOAD_COMPLETE_SUCCESS
        }

        // Rebinding lets the adapter see the new needUpload and uploadStatus values on every row.
        contentAdapter.notifyDataSetChanged()
    }

    /**
     * Every media row is set to status 2 and the button shows 重试, so the next click takes the
     * UPLOAD_COMPLETE_FAIL path.
     */
    override fun showPrepareFail() {
        for (it in mediaItems) {
            if (it.mediaInfo != null) {
                it.needUpload = false
                it.uploadStatus = 2
            }
        }
        uploadState = UPLOAD_COMPLETE_FAIL
        tv_upload.setCornerBackground(Color.parseColor("#F22A25"), 25f.dpToPx())
        tv_upload.text = "重试"
        contentAdapter.notifyDataSetChanged()
    }

    override fun showPublishCheckSuccess(bean: PublishCheckBean) {
        // The etag comparison runs off the main thread, and every view change is posted back to
        // the UI handler. mediaItems and hasServerMatch are updated there, on the main thread,
        // where the click handlers read them.
        Thread {
            // Each row's etag is compared with every etag in the returned list; a row matching
            // more than one entry is collected more than once, which only sets its status again.
            if (mediaItems.isNotEmpty()) {
                val matchedItems = ArrayList<MediaDataItem>()
                for (mediaDataItem in mediaItems) {
                    if (!bean.list.isNullOrEmpty()) {
                        for (materialItem in bean.list) {
                            if (mediaDataItem.mediaInfo != null && TextUtils.equals(VideoCloudUtil.getMediaEtag(mediaDataItem.mediaInfo!!), materialItem.etag)) {
                                matchedItems.add(mediaDataItem)
                            }
                        }
                    }
                }
                MyApplication.getUiHandler().post {
                    for (matchedItem in matchedItems) {
                        // Status 4 marks rows whose media is already on the server.
                        matchedItem.uploadStatus = 4
                    }
                    if (matchedItems.isNotEmpty()) {
                        hasServerMatch = true
                    }
                    loading_page.visibility = View.GONE
                    // With any match the button reads 重试, and its click reruns the check rather
                    // than uploading.
                    if (hasServerMatch) {
                        tv_upload.text = "重试"
                    }else {
                        tv_upload.text = "上传素材"
                    }
                    contentAdapter.items = mediaItems
                    // 滚动到顶部
                    rv_upload.post {
                        rv_upload.scrollToPosition(0)
                    }
                }
            }
        }.start()

    }

    /**
     * On failure no rows are marked and hasServerMatch stays false, so the first click goes to the
     * upload start path.
     */
    override fun showPublishCheckFail() {
        loading_page.visibility = View.GONE
        contentAdapter.items = mediaItems
    }

    override fun showPublishSuccess(bean: MaterialPublishBean) {
        AppUtil.safeDismiss(progressDialog)
        // finishAllActivity also closes this activity, since initData registered it.
        ActivityManagerUtils.INS.finishAllActivity()

        if(fromRoute) {
            // The event payload has the shape {"data":{"id":...}}, with an empty id when
            // material_upload_id is null.
            val data = JSONObject()
            data.put("id", bean.material_upload_id ?: "")
            val json = JSONObject()
            json.put("data", data)
            EventBus.getDefault().post(NotificationEvent(json))
        }else {
            MyMaterialActivity.showActivity(this, false, 1)
        }
    }

    /**
     * uploadState stays UPLOAD_COMPLETE_SUCCESS, so clicking again rebuilds and resubmits the same
     * materials.
     */
    override fun showPublishFail(msg : String) {
        AppUtil.safeDismiss(progressDialog)
        ToastUtils2.showShortToast(msg)
    }
}
