/*
 * Shows a bottom pop-up share sheet. It builds a RequestShareBody from the launch intent and asks
 * CommonSharePresenter for the share channels and extra actions, which fill two horizontal lists.
 * A tap on a channel writes that channel into the body and starts the share through the presenter.
 * A tap on an action is handed to presenter.handleAction. Group, post or user selections arrive
 * later over EventBus and re-run the share. Progress and results go out as ShareEvent2 and
 * ShareClickEvent posts, and every disposable the presenter returns is added to
 * mCompositeDisposable.
 */
package cn.galvivo.ui.activity

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import analytics2.StatUtil

import app.util2.JsonUtils
import app.util2.LogUtils2

import cn.galvivo.bean.PrivacyResponse
import cn.galvivo.bean.eventbus.ShareClickEvent
import cn.galvivo.module_share.SelectGroupOrUserPostEvent
import cn.galvivo.module_share.bean.ShareObject
import cn.galvivo.modules.main.model.bean.RequestShareBody
import cn.galvivo.module_share.BaseBottomPopActivity
import cn.galvivo.mvp.presenter.CommonSharePresenter
import cn.galvivo.network.stat.KeyValueEvent
import cn.galvivo.ormlite.model.Comment
import cn.galvivo.ormlite.model.Video
import cn.galvivo.module_share.CommonShareResponse
import cn.galvivo.ui.adapter.CommonShareActionAdapter
import cn.galvivo.ui.adapter.CommonShareAdapter
import cn.galvivo.ui.dialog.CommonDialog
import cn.galvivo.ui.handler.UnifyJumpHandler
import cn.galvivo.ui.view.CustomProgressDialog
import cn.galvivo.util.AppUtil
import cn.galvivo.util.ValidationUtils
import cn.galvivo.utilcode.util.ActivityUtils
import cn.galvivo.utilcode.util.ScreenUtils

import app.community.VideoInteractionPresenter

import com.alibaba.android.arouter.facade.annotation.Route
import cn.galvivo.R

import java.util.ArrayList
import java.util.LinkedHashMap

import cn.galvivo.module_share.CommonShareRequest

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject

import event.ShareEvent2

import sharecontract.BaseShareView

@Route(path = "/main/CommonShareActivity")
class CommonShareActivity : BaseBottomPopActivity(), BaseShareView, VideoInteractionPresenter.VideoInteractionListener {

    /**
     * Set on every path through initData, which runs before any listener can read it; later
     * mutated by clicks and SelectGroupOrUserPostEvent.
     */
    lateinit var requestShareBody: RequestShareBody
    lateinit var presenter: CommonSharePresenter
    /**
     * Assigned only when a share channel is tapped; onMessage reads it to repeat that share.
     */
    lateinit var currentItem: CommonShareResponse.CommonShareItem

    private var rootView: ConstraintLayout? = null
    private var containerView: ConstraintLayout? = null
    private var shareRecyclerView: RecyclerView? = null
    private var actionRecyclerView: RecyclerView? = null
    private var cancelText: TextView? = null
    private var snapshotImage: ImageView? = null
    private var scrollView: ScrollView? = null

    lateinit var shareAdapter: CommonShareAdapter
    lateinit var shareActionAdapter: CommonShareActionAdapter

    val TAG = "CommonShareActivity"
    private lateinit var progressDialog: CustomProgressDialog
    private lateinit var videoPlayWithCommentPresenter: VideoInteractionPresenter

    override fun useEventBus(): Boolean = true

    public override fun onCreate(savedInstanceState: Bundle?) {
        // The order of super.onCreate and requestWindowFeature depends on the SDK level, but both
        // paths request the feature before setContentView, as Android requires.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            super.onCreate(savedInstanceState)
            requestWindowFeature(Window.FEATURE_NO_TITLE)
        } else {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            super.onCreate(savedInstanceState)
        }
        setContentView(R.layout.activity_share)
        rootView = findViewById(R.id.main)
        containerView = findViewById(R.id.container)
        shareRecyclerView = findViewById(R.id.share_rv)
        actionRecyclerView = findViewById(R.id.action_rv)
        cancelText = findViewById(R.id.cancel_text)
        snapshotImage = findViewById(R.id.snapshot_image)
        scrollView = findViewById(R.id.scroll_view)
        // initView must run before initListener, because initListener reads the lateinit adapters
        // that initView creates.
        initView()
        initData()
        initListener()
        setupPopViews(containerView, rootView)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    private fun initListener() {
        cancelText?.setOnClickListener {
            dismiss()
        }
        rootView?.setOnClickListener {
            dismiss()
        }
        shareAdapter.setOnItemClickListener { adapter, _, position ->
            val shareItem = adapter.data[position] as CommonShareResponse.CommonShareItem
            currentItem = shareItem
            reportChannelEvent(shareItem.title)
            // The chosen channel is copied into the shared body, so performShare and any later
            // re-share from onMessage send it.
            requestShareBody.channel = currentItem.channel

            // For the old_photo kind, a stat event also records the chosen channel number.
            if ("old_photo" == requestShareBody.kind) {
                val attributes = LinkedHashMap<String, String>()
                attributes.put("type", "" + requestShareBody.channel)
                StatUtil.onEvent(63014006, attributes)
            }
            performShare(currentItem)
        }
        shareActionAdapter.setOnItemClickListener { adapter, _, position ->
            val shareAction = adapter.data[position] as CommonShareResponse.CommonShareAction
            // The action is stamped with the current body's id, kind and place (null place becomes
            // an empty string) before the presenter handles it.
            shareAction.id = requestShareBody.id
            shareAction.kind = requestShareBody.kind
            shareAction.place = requestShareBody.place ?: ""
            // Returned disposables are collected in mCompositeDisposable so the work is tied to this
            // activity.
            val disposable = presenter.handleAction(shareAction)
            if (disposable != null) {
                mCompositeDisposable.add(disposable)
            }
        }
    }

    private fun initView() {
        shareAdapter = CommonShareAdapter()
        shareActionAdapter = CommonShareActionAdapter()

        // Each list needs its own LayoutManager, because a RecyclerView can't share one with
        // another list.
        val layoutManager1 = LinearLayoutManager(mContext)
        layoutManager1.orientation = LinearLayoutManager.HORIZONTAL
        shareRecyclerView?.layoutManager = layoutManager1

        val layoutManager2 = LinearLayoutManager(mContext)
        layoutManager2.orientation = LinearLayoutManager.HORIZONTAL
        actionRecyclerView?.layoutManager = layoutManager2

        shareRecyclerView?.adapter = shareAdapter
        actionRecyclerView?.adapter = shareActionAdapter
    }

    private fun initData() {
        // A non-empty "data" extra takes precedence and supplies only kind, place and id.
        // Otherwise the JSON body written by launch is parsed, and if that is absent or empty a
        // blank RequestShareBody is used.
        val data = intent.getStringExtra("data")
        if (data.isNullOrEmpty()) {
            val mRequestShareBody = intent.getStringExtra("mRequestShareBody")
            if (!mRequestShareBody.isNullOrEmpty()) {
                val requestShareBody = JsonUtils.fromJsonString(mRequestShareBody, RequestShareBody::class.java)
                this.requestShareBody = requestShareBody
            }
            // Covers the case where mRequestShareBody was missing or empty, so requestShareBody is
            // initialised before anything reads it.
            if (!::requestShareBody.isInitialized) {
                this.requestShareBody = RequestShareBody()
            }
        } else {
            this.requestShareBody = RequestShareBody()
            // org.json optString yields an empty string for a missing key. If the data isn't valid
            // JSON, the exception is printed and the body keeps its defaults.
            try {
                val jsonObject = JSONObject(data)
                this.requestShareBody.kind = jsonObject.optString("kind")
                this.requestShareBody.place = jsonObject.optString("place")
                this.requestShareBody.id = jsonObject.optString("id")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Task ids travel as a separate string-list extra, so they are copied here on both paths.
        if (intent.hasExtra("task_ids")) {
            this.requestShareBody.task_ids = intent.getStringArrayListExtra("task_ids")
        }
        LogUtils2.logWithTag(TAG, "mInitData, requestShareBody = $requestShareBody")
        presenter = CommonSharePresenter(this, this)

        val manager = CommonShareRequest()
        manager.kind = this.requestShareBody.kind
        // The request never carries a null place; a null place is sent as an empty string.
        manager.place = if (this.requestShareBody.place == null) "" else this.requestShareBody.place
        manager.id = this.requestShareBody.id

        // The result comes back through showSuccessView or showErrorView.
        val disposable = presenter.loadShareInfo(manager)
        if (disposable != null) {
            mCompositeDisposable.add(disposable)
        }

        // Only when opened from the video detail screen is the video fetched, and that presenter
        // installed as the share presenter's handler. The id must parse as an Int: for example
        // "abc" throws, the error is logged, and no handler is set.
        if (START_FROM_VIDEO_DETAIL_ACTIVITY == intent.getStringExtra("from")) {
            videoPlayWithCommentPresenter = VideoInteractionPresenter(this)
            try {
                val vid = Integer.parseInt(requestShareBody.id)
                val dm_trace_id = requestShareBody.dm_trace_id
                val dm_scene_id = requestShareBody.dm_scene_id
                val dm_item_id = requestShareBody.dm_item_id
                videoPlayWithCommentPresenter.fetchVideo(vid, dm_trace_id, dm_scene_id, dm_item_id)
                presenter.handler = videoPlayWithCommentPresenter
            } catch (e: NumberFormatException) {
                LogUtils2.logException(e)
            }
        }
    }

    private fun reportChannelEvent(title: String) {
        // Only the synergy_project kind is tracked, with the project id and the tapped item's
        // title as the channel.
        if ("synergy_project" == requestShareBody.kind) {
            StatUtil.trackKeyValueEvent("project_detail_share", KeyValueEvent("project_id", requestShareBody.id), KeyValueEvent("channel", title))
        }
    }

    override fun finish() {
        super.finish()
        LogUtils2.logWithTag(TAG, "finish")
    }

    override fun dismiss() {
        // Closing is delayed by 500 ms after a tap on cancel, on the backdrop, or on a dialog
        // button.
        rootView?.postDelayed({ finish() }, 500)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onGetVideo(video: Video?) {
        // The fetched video is handed to the share presenter; it may be null.
        presenter.video = video
    }

    override fun onLiked(success: Boolean) {
    }

    fun onGetComments(comments: MutableList<Comment>?, nextId: String?) {
    }

    override fun onDownLoadMusic(success: Boolean) {
    }

    override fun onDownLoadZip(success: Boolean, msg: String?, zipPath: String?) {
    }

    override fun onDelete(success: Boolean, msg: String?) {
    }

    override fun onFollow() {
    }

    override fun onSetRestrictGift(success: Boolean, giftFlag: Int) {
    }

    override fun onSetRestrictShare(success: Boolean, restrictShare: Int) {
    }

    override fun onSetPrivacy(content: String, success: Boolean, privacyResponse: PrivacyResponse) {
    }

    override fun onFeedTop(success: Boolean, msg: String?) {
    }

    override fun onRemoveFeedTop(success: Boolean, msg: String?) {
    }

    override fun onNeedLogin(flag: String?) {
    }

    override fun onNeedLogin() {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessage(event: SelectGroupOrUserPostEvent) {
        val isGroup = ValidationUtils.isCollectionNotEmpty(event.groupIds)
        if (isGroup) {
            requestShareBody.group_ids = event.groupIds
        } else if (ValidationUtils.isCollectionNotEmpty(event.postIds)) {
            requestShareBody.post_ids = event.postIds
        } else if (ValidationUtils.isCollectionNotEmpty(event.userIds)) {
            requestShareBody.user_ids = event.userIds
        }
        sendEvvivoShareEvent(true, currentItem.channel, "prepare", false)
        performShare(currentItem)
    }

    /**
     * Posts a ShareEvent2 whose JSON has the form {"option": option, "data": {success, id, kind,
     * place, channel}}. If building the JSON fails, the partly filled object is still posted. With
     * close set, the activity finishes 500 ms later.
     */
    private fun sendEvvivoShareEvent(success: Boolean, channel: Int, option: String, close: Boolean) {
        val json = JSONObject()
        try {
            json.put("option", option)
            val data = JSONObject()
            data.put("success", success)
            data.put("id", requestShareBody.id)
            data.put("kind", requestShareBody.kind)
            data.put("place", requestShareBody.place)
            data.put("channel", channel)
            json.put("data", data)
            LogUtils2.logWithTag(TAG, "sendToEvvivoShareEvent: " + json)
        } catch (e: JSONException) {
            LogUtils2.logException(e)
        }

        EventBus.getDefault().post(ShareEvent2(json))
        if (close) {
            rootView?.postDelayed({ finish() }, 500)
        }
    }

    private fun performShare(item: CommonShareResponse.CommonShareItem) {
        // For every channel except 16 and 18, a "prepare" event with success=false is posted
        // before the share call. From onMessage this means a success=true prepare event is
        // followed by a false one for those channels.
        if (item.channel != 16 && item.channel != 18) {
            sendEvvivoShareEvent(false, item.channel, "prepare", false)
        }
        val disposable = presenter.share(requestShareBody)
        if (disposable != null) {
            mCompositeDisposable.add(disposable)
        }
        // A ShareClickEvent is posted on every share attempt, whatever the presenter returned.
        EventBus.getDefault().post(ShareClickEvent())
    }

    override fun showSuccessView(data: CommonShareResponse) {
        LogUtils2.logWithTag(TAG, "data=$data")

        // The action row is hidden when action_list is null or empty. Both adapters are then given
        // the new lists.
        val hasActions = ValidationUtils.isCollectionNotEmpty(data.action_list)
        if (hasActions) {
            actionRecyclerView?.visibility = View.VISIBLE
        } else {
            actionRecyclerView?.visibility = View.GONE
        }

        shareAdapter.replaceData(data.share_list)
        shareActionAdapter.replaceData(data.action_list)
    }

    override fun showErrorView() {
    }

    override fun showLoadingDialog(msg: String) {
        // Only a non-null dialog replaces the stored one, so dismissLoadingDialog closes the last
        // one shown.
        val dialog = AppUtil.showProgressDialog(this, msg)
        if (dialog != null) {
            progressDialog = dialog
        }
    }

    override fun dismissLoadingDialog() {
        // A dismiss that arrives before any dialog was shown is ignored instead of touching an
        // uninitialised property.
        if (::progressDialog.isInitialized) {
            AppUtil.safeDismiss(progressDialog)
        }
    }

    override fun showCustomDialog(shareObject: ShareObject) {
        val commonDialog = CommonDialog(mContext)
        commonDialog.setMessage(shareObject.dialog_title)
        commonDialog.setCancelText(shareObject.dialog_left_text)
        commonDialog.setConfirmText(shareObject.dialog_right_text)
        // The dialog can only be closed with its buttons. Both buttons close the share sheet as
        // well; confirm first jumps to shareObject.route.
        commonDialog.setCancelable(false)
        commonDialog.show()
        commonDialog.setListener(object : CommonDialog.ActionListener {
            override fun onCancel() {
                dismiss()

            }

            override fun onConfirm() {
                UnifyJumpHandler.INS.jump(mContext, shareObject.route, false)
                dismiss()
            }
        })

    }

    override fun showDownloadPic(picPath: String?) {
        picPath?.let {
            // decodeFile returns null for an unreadable file. In that case the image is cleared,
            // but the scroll view is still shown.
            var bm = BitmapFactory.decodeFile(picPath)
            // The bitmap is scaled uniformly to the screen width minus 16 dp on each side. For
            // example, a 1080 px screen at density 3 gives maxWidth 1080 − 96 = 984. A 1968 px
            // wide image then gets scale 0.5, so its height is also halved.
            val maxWidth = ScreenUtils.getScreenWidth() - AppUtil.dp2px(16f) * 2
            var resizeBmp: Bitmap? = null
            if (bm != null) {
                val scale = maxWidth * 1f / bm.width
                val matrix = Matrix()
                matrix.postScale(scale, scale)
                resizeBmp =  Bitmap.createBitmap(bm, 0, 0, bm.width, bm.height, matrix, false)
            }
            snapshotImage?.setImageBitmap(resizeBmp)
            scrollView?.visibility = View.VISIBLE
            // After the picture is shown, the first snapshot action is relabelled and renamed to
            // snapshot_save. Only that row is redrawn, so its next tap reaches
            // presenter.handleAction with the new action.
            val item = shareActionAdapter.data.find { (it as CommonShareResponse.CommonShareAction).action == "snapshot" }
            if (item != null) {
                (item as CommonShareResponse.CommonShareAction).title = "保存图片"
                item.action = "snapshot_save"
                val index = shareActionAdapter.data.indexOf(item)
                shareActionAdapter.notifyItemChanged(index)
            }
        }
    }

    companion object {
        const val START_FROM_VIDEO_DETAIL_ACTIVITY: String = "from_video_detail"

        /**
         * start and startFrom fill in defaults: an empty from and no task ids. All launches
         * serialise the body to JSON under mRequestShareBody, which initData parses back.
         */
        fun start(context: Context, requestShareBody: RequestShareBody) {
            startFrom(context, requestShareBody, "")
        }

        fun startFrom(context: Context, requestShareBody: RequestShareBody, from: String) {
            launch(context, requestShareBody, from, null)
        }

        fun launch(context: Context, requestShareBody: RequestShareBody, from: String, taskIds: ArrayList<String>?) {
            val intent = Intent(context, CommonShareActivity::class.java)
            intent.putExtra("mRequestShareBody", JsonUtils.toJson2(requestShareBody))
            intent.putExtra("from", from)
            // The task_ids extra is written only when ids are given; initData checks hasExtra
            // before reading it.
            taskIds?.let {
                intent.putStringArrayListExtra("task_ids", taskIds)
            }
            ActivityUtils.startActivity(intent)
        }
    }
}
