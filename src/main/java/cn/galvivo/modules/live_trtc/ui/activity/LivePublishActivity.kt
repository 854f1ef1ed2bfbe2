/*
 * Runs the screen where a user sets a cover, title, tag, privacy mode and share channel before
 * opening a live room, then starts that room. showActivity closes any open instance and passes the
 * cover and room settings as extras, and readIntentData loads them into prePublishInfo, one object
 * that the single page fragment also reads through PublishCallback. The fragment reports each edit
 * back through that callback, and a tag choice starts publishing. A background task uploads a new
 * cover, sends the publish request and may request share data. It then either opens the live room
 * at once or shares first and opens the room when onResume runs.
 */
package cn.galvivo.modules.live_trtc.ui.activity

import analytics2.StatUtil
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.os.AsyncTask
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import api.ApiClient
import app.config.AppConfig
import app.media3.ShareProxy
import popup.PopItem
import cn.galvivo.R
import cn.galvivo.application.BaseActivity
import cn.galvivo.application.MyApplication
import cn.galvivo.bean.UploadFile
import cn.galvivo.bean.eventbus.BindPhoneSuccessEvent
import cn.galvivo.module_share.bean.ShareObject
import cn.galvivo.modules.live_common.base.mvp.SimpleBaseActivity
import cn.galvivo.modules.live_trtc.bean.LiveParamBean
import cn.galvivo.modules.live_trtc.ui.dialog.LiveWeekStarTipDialog
import cn.galvivo.modules.live_trtc.ui.fragment.LivePublishPreFragment
import cn.galvivo.modules.main.model.bean.RequestShareBody
import cn.galvivo.modules.main.ui.activity.BindPhoneActivity
import cn.galvivo.net.ApiUtils
import cn.galvivo.upload.CloudAdapter
import cn.galvivo.net.ServerHandler
import cn.galvivo.ormlite.model.Live
import cn.galvivo.ui.activity.hanlder.ActivityDispatchManager
import cn.galvivo.ui.activity.slide.StudioCoverCropActivity
import cn.galvivo.ui.dialog.BottomPopDialog
import cn.galvivo.ui.dialog.CommonDialog
import cn.galvivo.ui.view.momotablayout.MomoTabLayout
import cn.galvivo.util.AppUtil
import cn.galvivo.util.ChannelUtils
import cn.galvivo.util.FileMd5Util
import cn.galvivo.util.LogUtil
import cn.galvivo.util.ToastUtil
import cn.galvivo.util.ValidationUtils
import cn.galvivo.utilcode.util.ActivityUtils
import cn.galvivo.utilcode.util.FileProviderUtils
import cn.galvivo.utilcode.util.ImageUtils
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import json.JsonUtil
import java.io.File
import java.io.IOException
import navigation.PushJumpHandler
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LivePublishActivity : SimpleBaseActivity() {

    /**
     * Starts from the intent extra and is cleared only by a bind-phone success event for LIVE;
     * while it is true, publishing opens the bind-phone screen instead.
     */
    private var needBindPhone: Boolean = false
    /**
     * Becomes true when the intent carries a non-empty cover URL or when a cropped cover is saved;
     * publishing is refused with a toast while it is false.
     */
    private var hasCover: Boolean = false
    private var title: String? = null
    private var isPrivate: Boolean = false
    /**
     * Set when a new cropped cover is saved; after an upload attempt it holds the negation of the
     * upload result, so a failed upload is tried again on the next submit.
     */
    private var needUpload: Boolean = false  //是否需要在开启直播前上传海报
    /**
     * Set in the background task as soon as a share channel is chosen, before the share request
     * returns; onResume then starts the live room.
     */
    private var waitingShareReturn: Boolean = false
    /**
     * Zero means no sharing; setShareChannel stores the selected channel, and only 1, 2, 6 and 7
     * have their own stat keys.
     */
    private var shareChannel: Int = 0
    private var selectTag: String? = null
    private var liveType: Int? = 0
    /**
     * True only when the room settings ask for a WeChat Moments share and WeChat is installed; any
     * manual channel choice clears it, and while it is true, publishing first shows a confirm
     * dialog.
     */
    private var wxQuanShare = false
    /**
     * Becomes 1 when the week-star tip dialog runs its callback and is sent with the publish
     * request as check_piao.
     */
    private var weekStarFlag: Int = 0
    private val mLivePreFragment by lazy {
        LivePublishPreFragment()
    }
    lateinit var tab_layout: MomoTabLayout
    /**
     * Toggled only by checkKeyboardState, which uses it so that each change is reported once.
     */
    private var keyboardVisible = false
    lateinit var view_pager: ViewPager
    /**
     * Assigned in initListener, which initData calls before handing it to the fragment; reading it
     * earlier would throw.
     */
    private lateinit var publishCallback:PublishCallback

    /**
     * Relative to AppConfig.externalDir when set by a crop, else taken from the intent; it is the
     * upload path and is passed on to the live room.
     */
    private var logoPath: String? = null

    /**
     * Absolute path of the file the camera writes to, read back in onActivityResult to start
     * cropping.
     */
    private var capturePath: String? = null
    /**
     * MD5 of the saved cover file, sent with the publish request so the server can identify the
     * image.
     */
    private var logoEtag: String? = null

    /**
     * One instance is shared: the fragment receives this same object from getPrePublishInfo, so
     * changes made here, such as coverUrl after a crop, are visible there without copying.
     */
    data class LivePrePublishInfo(
        var coverUrl: String? = null,
        var liveParamBean: LiveParamBean? = null
    ) {
        override fun toString(): String {
            return JsonUtil.toJson(this)
        }
    }

    private val prePublishInfo: LivePrePublishInfo =
        LivePrePublishInfo()

    override fun getLayoutId(): Int {
        return 2131558733
    }

    /**
     * readIntentData must run first, because initView reads the week-star settings and initData
     * reads wxQuanShare from the parsed intent data.
     */
    override fun initViews(savedInstanceState: Bundle?) {
        readIntentData()
        initView()
        initData()
        addKeyboardListener()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun bindPhoneEvent(event: BindPhoneSuccessEvent) {
        // Only events whose message equals LIVE clear the flag, so bind-phone flows started
        // elsewhere do not unlock publishing.
        if (LIVE == event.getMsg()) {
            needBindPhone = false
        }
    }

    /**
     * 开播前校验绑定手机和封面，必要时确认朋友圈分享
     */
    private fun onPublishClick() {
        if (needBindPhone) {
            BindPhoneActivity.showActivity(context, LIVE, false)
            return
        }
        if (!hasCover) {
            ToastUtil.showShortToast(context, MyApplication.getToString(2131888313))
            return
        }
        // Both buttons still submit; Cancel first resets the share channel to 0 and logs that, so
        // the room opens without sharing.
        if (wxQuanShare) {
            val dialog = CommonDialog(context)
            dialog.setMessage("将要打开'微信朋友圈'分享直播？")
            dialog.setCancelText("取消")
            dialog.setConfirmText("确定")
            dialog.setListener(object : CommonDialog.ActionListener {
                override fun onCancel() {
                    setShareChannel(0, false)
                    submitLive()
                }

                override fun onConfirm() {
                    submitLive()
                }
            })
            dialog.show()
        } else {
            submitLive()
        }
    }


    fun onKeyboardChanged() {}


    private fun readIntentData() {
        prePublishInfo.coverUrl = intent.getStringExtra(LOGO_URL)
        logoPath = intent.getStringExtra(LOGO_PATH)
        if (!TextUtils.isEmpty(prePublishInfo.coverUrl)) {
            hasCover = true
        }
        needBindPhone = intent.getBooleanExtra(BINDPHONE, false)

        val liveParamBeanStr = intent.getStringExtra(LIVE_PARAM_KEY)
        prePublishInfo.liveParamBean = JsonUtil.fromJson(liveParamBeanStr, LiveParamBean::class.java)

        // If the bean is missing, the flag is off or WeChat is absent, the bean's flag is forced
        // to false, so the live room never gets a Moments share that cannot be performed.
        if (prePublishInfo.liveParamBean != null
            && prePublishInfo.liveParamBean!!.wx_quan_share
            && isWeChatInstalled
        ) {
            wxQuanShare = true
        } else {
            prePublishInfo.liveParamBean?.wx_quan_share = false
        }
    }


    /**
     * Copies the latest title and cover path into the room settings just before launch; it is
     * reached from onPostExecute or from onResume after a share.
     */
    private fun startLiveAndFinish() {
        prePublishInfo.liveParamBean?.title = title
        prePublishInfo.liveParamBean?.logo_path = logoPath
        LiveTrtcActivity.start(context, prePublishInfo.liveParamBean)
        finish()
    }

    /**
     * Contract between the fragment and this screen; where a sender argument equals 2, the
     * activity pushes the value back into the fragment so its view matches.
     */
    interface PublishCallback {
        fun onTitleChanged(title: String, sender: Int)
        fun onTabVisibilityChanged(visibility: Boolean)
        fun onShareChannelSelected(channel: Int, sender: Int, selected: Boolean)
        fun getPrePublishInfo(): LivePrePublishInfo
        fun onImageSelectRequested()
        fun onTagSelected(index: Int, selectTag: String)
        fun onPrivacyChanged(isPrivate: Boolean)
    }

    /**
     * The title list holds a single entry, so getPageTitle works only for position 0 even if more
     * fragments are passed in.
     */
    class LivePublishPagerAdapter(fm: FragmentManager, private val fragments:List<Fragment>) : FragmentStatePagerAdapter(fm) {
        var mTypeArray: ArrayList<String> = ArrayList()

        init {
            mTypeArray.add("视频直播")
        }

        override fun getCount(): Int {
            return fragments.size
        }

        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return mTypeArray[position]
        }

    }

    lateinit var pagerAdapter:LivePublishPagerAdapter

    /**
     * initListener must run before setPublishCallback, since publishCallback is lateinit; the
     * adapter holds only the preset fragment.
     */
    fun initData() {
        initListener()
        mLivePreFragment.setPublishCallback(publishCallback)
        pagerAdapter = LivePublishPagerAdapter(
            supportFragmentManager,
            arrayListOf(mLivePreFragment)
        )
        view_pager.adapter = pagerAdapter
        tab_layout.setViewPager(view_pager)
        // Preselects channel 1 for a Moments share, which also records the share stat event.
        if (wxQuanShare) setShareChannel(1, true)
    }


    fun initView() {
        view_pager = findViewById(R.id.view_pager)
        tab_layout = findViewById(R.id.tab_layout)
        try {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            // Draws the layout behind a transparent status bar; any failure is only logged, so the
            // screen still opens.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            getWindow().setStatusBarColor(Color.TRANSPARENT)
        } catch (e: Exception) {
            LogUtil.e(e)
        }

        // The tip dialog opens only when weekly_total_start is true and send_piao_count is above
        // 0; with a count of 0 no dialog appears and weekStarFlag stays 0.
        val starEnabled = prePublishInfo.liveParamBean?.weekly_start?.weekly_total_start ?: false
        val sendPiaoCount = prePublishInfo.liveParamBean?.weekly_start?.send_piao_count ?: 0
        if (starEnabled && sendPiaoCount > 0) {
            val liveWeekStarTipDialog = LiveWeekStarTipDialog(
                context
            ) { weekStarFlag = 1 }
            liveWeekStarTipDialog.showStarInfo(prePublishInfo.liveParamBean?.weekly_start)
            liveWeekStarTipDialog.show()
        }
    }

    private fun initListener() {
        publishCallback = object : PublishCallback {
            override fun onTitleChanged(titleText: String, sender: Int) {
                this@LivePublishActivity.title = titleText
                // Echoes the text into the fragment only for sender 2; other senders already show
                // it.
                if (sender == 2) mLivePreFragment.setTitleText(titleText)
            }

            override fun onTabVisibilityChanged(visibility: Boolean) {
                tab_layout.visibility = if (visibility) View.VISIBLE else View.GONE
            }

            override fun onShareChannelSelected(channel: Int, sender: Int, selected: Boolean) {
                // Any explicit channel choice drops the automatic Moments share, so onPublishClick
                // no longer asks for confirmation.
                wxQuanShare = false
                setShareChannel(channel, selected)
                if (sender == 2) mLivePreFragment.selectShareOptionByType(channel)
            }

            override fun getPrePublishInfo(): LivePrePublishInfo {
                return prePublishInfo
            }

            override fun onImageSelectRequested() {
                showImageSourceDialog()
            }

            // Picking a tag stores its index as liveType and its text, then runs the same checks
            // as pressing publish.
            override fun onTagSelected(index: Int, selectTag: String) {
                liveType = index
                this@LivePublishActivity.selectTag = selectTag
                onPublishClick()
            }

            override fun onPrivacyChanged(isPrivate: Boolean) {
                this@LivePublishActivity.isPrivate = isPrivate
                mLivePreFragment.setMirrorSelected(isPrivate)
                val map: HashMap<String, String> = HashMap()
                // Logs the privacy choice as "1" for private and "0" for public.
                map["LIVE_PUBLISH_IS_PRIVATE_KEY"] = if (isPrivate) "1" else "0"
                StatUtil.onEvent(52004001, map)
            }
        }
    }

    /**
     * Opens the crop screen with a fresh UUID and the 480 by 580 target size, then registers a
     * result listener under that UUID so the crop screen can return the bitmap; with no path, the
     * crop screen gets no image_path.
     */
    fun startPhotoZoom(imagePath: String?) {
        val id = AppUtil.getUUID()
        val intent = Intent(context, StudioCoverCropActivity::class.java)
        intent.putExtra(BaseActivity.IntentActCodeKey, id)
        intent.putExtra("width", IMAGE_LIVE_LOGO_WIDTH)
        intent.putExtra("height", IMAGE_LIVE_LOGO_HEIGHT)
        if (imagePath != null) {
            intent.putExtra("image_path", imagePath)
        }
        startActivity(intent)
        ActivityDispatchManager.INS.setDispatchListener(
            id, object : ActivityDispatchManager.ActivityDispatchListener {
                override fun onCancel(act: BaseActivity) {
                    act.finish()
                }

                override fun onResult(act: BaseActivity, data: Any) {
                    act.finish()
                    // The crop screen hands back a Bitmap; it is saved as a JPEG under
                    // photos/<deviceId>/<uuid>.jpg inside externalDir.
                    val bm = data as Bitmap
                    val path = "photos/" + AppConfig.deviceId + "/" + AppUtil.getUUID() + ".jpg"
                    val success = ImageUtils.save(
                        bm,
                        AppConfig.externalDir + path,
                        Bitmap.CompressFormat.JPEG,
                        true
                    )
                    // On success logoPath keeps the relative path for upload while coverUrl gets
                    // the full path for display; on failure only logoPath and logoEtag are cleared
                    // and hasCover keeps its earlier value.
                    if (success) {
                        logoPath = path
                        prePublishInfo.coverUrl = AppConfig.externalDir + path

                        hasCover = true
                        mLivePreFragment.loadCover(false)



                        logoEtag = FileMd5Util.getFileMd5(AppConfig.externalDir + path)
                        needUpload = true
                    } else {
                        logoPath = null
                        logoEtag = null
                    }
                }
            })
    }


    private fun openImageSource(emIntent: Int) {
        when (emIntent) {
            CAPTURE_IMAGE_CAMERA -> {
                // The file name is the user id plus the request code, e.g. user id 5000 gives
                // 5100.jpg, so each user reuses one capture file.
                val name = ServerHandler.getCurrentUserId().toInt() + emIntent

                val cameraPhotoFile = name.toString() + ".jpg"
                val dir: File? = File(AppConfig.externalDir + "photos/", cameraPhotoFile)
                val parentFile = dir!!.parentFile
                if (parentFile != null && !parentFile.exists()) {
                    parentFile.mkdirs()
                }

                try {
                    // An old capture is deleted and an empty file is created for the camera to
                    // write into; an IOException is only logged and the capture still starts.
                    if (dir!!.exists()) {
                        dir!!.delete()
                    }
                    dir!!.createNewFile()
                } catch (e: IOException) {
                    LogUtil.e(e)
                }
                capturePath=dir!!.path

                val cameraUri = FileProviderUtils.getUriForFile(dir)

                val intent = Intent("android.media.action.IMAGE_CAPTURE")
                // The camera opens only if some app handles the capture intent; otherwise nothing
                // happens.
                if (intent.resolveActivity(context.packageManager) != null) {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri)
                    startActivityForResult(intent, emIntent)
                }
            }
            // Gallery choice skips the camera and opens the crop screen with no image path.
            IMAGE_STORE -> startPhotoZoom(null)
        }
    }

    private fun submitLive() {
        LiveRoomStartAsyncTask().execute()
    }

    /**
     * onPreExecute runs on the main thread and builds the request from the current screen state;
     * doInBackground uploads, publishes and may fetch share data; onPostExecute acts on the result
     * code.
     */
    inner class LiveRoomStartAsyncTask : AsyncTask<String, Void, Int>() {
        private var progressDialog: Dialog? = null
        private var live: Live? = null
        private var shareObject: ShareObject? = null
        private var shareProxy: ShareProxy? = null

        override fun onPreExecute() {
            super.onPreExecute()
            progressDialog = AppUtil.showProgressDialog(context, MyApplication.getToString(2131888406))
            live = Live()
            live!!.setRoom_id(prePublishInfo.liveParamBean?.room_id)
            live!!.logoPath = logoPath
            live!!.check_piao = weekStarFlag
            live!!.logoEtag = logoEtag
            live!!.name = title
            live!!.liveType = liveType
            // The server gets "private" or "public" as the room kind.
            live!!.kind = if (isPrivate) "private" else "public"
            live!!.activity_name = selectTag
        }

        override fun doInBackground(vararg params: String): Int? {
            var result: Int? = null

            // The cover is uploaded only after a new crop; an intent-supplied cover is sent as it
            // stands.
            if (needUpload) {
                val uploadFile = UploadFile()
                uploadFile.path = logoPath
                val filelist = ArrayList<UploadFile>()
                filelist.add(uploadFile)
                needUpload = !CloudAdapter.INSTANCE.getSignAndUpload(filelist, "qcloud", "live_photo", object : CloudAdapter.UploadCallback {
                    override fun onComplete(success: Boolean, file: UploadFile) {
                        // Storage is recorded whatever the outcome, but the server path is set
                        // only on success, taken from the same UploadFile object placed in the
                        // list.
                        if (live != null) live!!.storage = file.storage
                        if (success) {
                            if (live != null) live!!.logo_server_path = uploadFile.serverPath
                        }
                    }

                    override fun onProgress(progress: Int) {
                    }

                    override fun onStart() {
                    }

                    override fun onFail(msg: String?) {

                    }
                })


            }

            // A null response leaves result null, so onPostExecute just closes the progress dialog
            // and the user stays on this screen.
            val res = ApiUtils.updatePublishImage(live)
            if (res != null) {
                if (ValidationUtils.isStringNotEmpty(res.cover_toast)) {
                    ToastUtil.showShortToast(res.cover_toast)
                }
                // The share request runs synchronously on the background thread; a state other
                // than 200 or an IOException falls through to result 2.
                if (shareChannel != 0) {
                    //需要分享
                    waitingShareReturn = true
                    val body = RequestShareBody()
                    body.id = prePublishInfo.liveParamBean?.room_id.toString()
                    body.channel = shareChannel
                    body.kind = "live"
                    val call = ApiClient.getInstance().getApiService().requestShare(
                        body,
                        shareChannel
                    )
                    try {
                        val execute = call!!.execute()
                        if (execute.body() != null && execute.body()!!.state == 200) {
                            shareProxy = ShareProxy(this@LivePublishActivity)
                            // Uses the local cover path and cover URL to build a small picture for
                            // the share.
                            val miniPicPath = shareProxy!!.getMiniPicPath(logoPath, prePublishInfo.coverUrl)
                            shareObject = execute.body()!!.data
                            shareObject?.channel = shareChannel
                            shareObject?.mini_path = miniPicPath
                            return 1 //分享并上报
                        }
                    } catch (e: IOException) {
                        LogUtil.e(e)
                    }

                }
                // Reached whenever a response exists and no share data was returned, meaning open
                // the room directly.
                result = 2 //直接开播
            }
            return result
        }

        override fun onPostExecute(result: Int?) {
            super.onPostExecute(result)
            AppUtil.safeDismiss(progressDialog)
            // Does nothing if the screen is already finishing, so no room opens from a closed
            // screen.
            if (result != null && !isFinishing) {
            if (result == 1) {
                //需要分享,等待onResume回调
                waitingShareReturn = true
                // Sharing leaves the app; when the user comes back, onResume sees the flag and
                // starts the live room.
                shareProxy!!.shareAndReport(shareObject)
            } else {
                startLiveAndFinish()
            }
            }
        }
    }

    /**
     * Every stat key starts at "0" and only the chosen one is set to "1"; e.g. channel 2 selected
     * logs WECHAT_CHAT=1 and stores 2, while selected false stores 0 whatever the channel.
     */
    private fun setShareChannel(channel: Int, selected: Boolean) {
        val map = HashMap<String, String>()
        map["LIVE_PUBLISH_SHARE_KEY_WECHAT_CIRCLE"] = "0"
        map["LIVE_PUBLISH_SHARE_KEY_WECHAT_CHAT"] = "0"
        map["LIVE_PUBLISH_SHARE_KEY_QQ"] = "0"
        map["LIVE_PUBLISH_SHARE_KEY_QZONE"] = "0"
        if (selected) {
            when (channel) {
                1 -> map["LIVE_PUBLISH_SHARE_KEY_WECHAT_CIRCLE"] = "1"
                2 -> map["LIVE_PUBLISH_SHARE_KEY_WECHAT_CHAT"] = "1"
                6 -> map["LIVE_PUBLISH_SHARE_KEY_QQ"] = "1"
                7 -> map["LIVE_PUBLISH_SHARE_KEY_QZONE"] = "1"
            }
            shareChannel = channel
        } else {
            shareChannel = 0
        }
        StatUtil.onEvent(52004005, map)
    }


    /**
     * The listener runs on every layout pass of the content view and is never removed.
     */
    fun addKeyboardListener() {
        val content: View = window.decorView.findViewById(android.R.id.content)
        content.viewTreeObserver.addOnGlobalLayoutListener()  {
            checkKeyboardState(content, this@LivePublishActivity)
        }
    }


    /**
     * Checks the WeChat SDK first, then falls back to looking for the WeChat package.
     */
    private val isWeChatInstalled: Boolean
        get() {
            val iwxapi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true)
            iwxapi.registerApp("YOUR_WECHAT_APP_ID")
            var installed = iwxapi.isWXAppInstalled
            if (!installed) {
                installed = ChannelUtils.isPackageInstalled(context, "com.tencent.mm")
                return installed
            }
            return installed
        }

    /**
     * Offers camera, gallery and cancel; each choice dismisses the menu and logs 1, 2 or 0 under
     * the same stat key.
     */
    private fun showImageSourceDialog() {
        val menuList = ArrayList<PopItem>()
        menuList.add(PopItem("open_camera", MyApplication.getToString(2131886381)))
        menuList.add(PopItem("pic_photo", MyApplication.getToString(2131886379)))
        menuList.add(PopItem("cancel", MyApplication.getToString(2131886412), resources.getColor(2131100677)))
        val bottomPopDialog = BottomPopDialog(context)
        bottomPopDialog?.setItems(menuList)
        bottomPopDialog?.setOnItemClickListener {
            val map = HashMap<String, String>()
            when (it.key) {
                "open_camera" -> {
                    openImageSource(CAPTURE_IMAGE_CAMERA)
                    bottomPopDialog?.dismiss()
                    map.put("LIVE_PUBLISH_SELECT_PIC_KEY", "1")
                }
                "pic_photo" -> {
                    openImageSource(IMAGE_STORE)
                    bottomPopDialog?.dismiss()
                    map.put("LIVE_PUBLISH_SELECT_PIC_KEY", "2")
                }
                "cancel" -> {
                    bottomPopDialog?.dismiss()
                    map.put("LIVE_PUBLISH_SELECT_PIC_KEY", "0")
                }
            }
            StatUtil.onEvent(52004008, map)
        }
        bottomPopDialog?.show()
    }


    /**
     * Only successful camera results are handled here; gallery picks come back through the crop
     * screen's dispatch listener.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                CAPTURE_IMAGE_CAMERA // 相机拍照
                -> {


                    startPhotoZoom(capturePath)
                }
                else -> {
                }
            }
        }
    }

    /**
     * Returning from the share app starts the live room and closes this screen.
     */
    override fun onResume() {
        super.onResume()
        if (waitingShareReturn) {
            startLiveAndFinish()
        }
    }



    companion object {
        const val BINDPHONE = "bindphone"
        const val LIVE = "live"

        /**
         * Target size passed to the crop screen as its width and height extras.
         */
        const val IMAGE_LIVE_LOGO_WIDTH = 480
        const val IMAGE_LIVE_LOGO_HEIGHT = 580

        const val CAPTURE_IMAGE_CAMERA = 100
        const val IMAGE_STORE = 200

        const val LOGO_URL = "logo_url"
        const val LOGO_PATH = "logo_path"
        const val LIVE_PARAM_KEY = "LIVE_PARAM_KEY"

        const val LIVE_TYPE_LIVE = 1
        const val LIVE_TYPE_AUDIO = 2

        /**
         * Finishes any open instance first, so only one publish screen exists, then serializes the
         * room settings to JSON for readIntentData; usePush sends the intent through
         * PushJumpHandler instead of a plain start.
         */
        @JvmStatic
        fun showActivity(context: Context, logoPath: String?, logoUrl: String?,
                   activityId: String?, usePush: Boolean, needBindPhone: Boolean, liveParamBean: LiveParamBean?) {
            val taskList = ActivityUtils.getActivityList()
            if (null != taskList && taskList.isNotEmpty()) {
                val count = taskList.size
                for (i in 0 until count) {
                    val activity = taskList[i]
                    if (activity != null && activity is LivePublishActivity) {
                        activity.finish()
                    }
                }
            }
            val intent = Intent(context, LivePublishActivity::class.java)
            intent.putExtra(LOGO_PATH, logoPath)
            intent.putExtra(LOGO_URL, logoUrl)
            intent.putExtra(BINDPHONE, needBindPhone)
            intent.putExtra(LIVE_PARAM_KEY, JsonUtil.toJson(liveParamBean))
            if (usePush) {
                PushJumpHandler.launchIntent(context, intent)
            } else {
                context.startActivity(intent)
            }
        }

        /**
         * The keyboard height is the view height minus the visible frame height, with a 300 px
         * threshold on both sides. For example, a height of 2000 with 1200 visible gives 800, so
         * the keyboard counts as shown; 1950 visible gives 50, so it counts as hidden. A
         * difference of exactly 300 changes nothing.
         */
        private fun checkKeyboardState(view: View, activity: LivePublishActivity) {
            val r = Rect()
            //获取当前界面可视部分
            view.getWindowVisibleDisplayFrame(r)
            //获取屏幕的高度
            val screenHeight = view.height
            //此处就是用来获取键盘的高度的， 在键盘没有弹出的时候 此高度为0 键盘弹出的时候为一个正数
            val heightDifference = screenHeight - (r.bottom - r.top)

            if (activity.keyboardVisible) {
                if (heightDifference < 300) {
                    activity.keyboardVisible = false
                    activity.onKeyboardChanged()
                }
            } else if (heightDifference > 300) {
                activity.keyboardVisible = true
                activity.onKeyboardChanged()
            }
        }
    }
}
