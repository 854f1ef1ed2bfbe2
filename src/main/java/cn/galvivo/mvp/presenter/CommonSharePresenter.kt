/*
 * Drives a share sheet: it loads the share options, runs the sheet's action items and performs the
 * share through the model and a ShareProxy. Share options are shown from a SharedPreferences cache
 * first and then refreshed from the network. Presenter fields carry state between calls. A
 * "snapshot" action stores pictureUrl, and later doShare calls attach it. downloadPicture fills
 * picturePath, which "snapshot_save" copies into the album. signed persists across shares. The
 * caller must assign video before "save_local" or "private" can act, and handler before the
 * privacy dialog is confirmed.
 */
package cn.galvivo.mvp.presenter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.media.MediaScannerConnection
import android.os.Environment
import android.preference.PreferenceManager
import android.view.Gravity
import analytics2.StatUtil
import app.config.AppConfig
import app.media3.SlideExporter
import app.media3.ShareProxy
import app.util2.ImageLoader
import app.community.VideoInteractionPresenter
import cn.galvivo.R
import cn.galvivo.application.MyApplication
import cn.galvivo.module_share.ShareEvent
import cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity
import cn.galvivo.modules.main.model.bean.RequestShareBody
import cn.galvivo.modules.main.ui.activity.BindPhoneActivity
import cn.galvivo.modules.vip_center.NewVipCenterActivity
import cn.galvivo.module_share.bean.ShareObject
import cn.galvivo.upload.CloudAdapter
import cn.galvivo.net.ServerHandler
import cn.galvivo.network.exception.ApiException
import cn.galvivo.ormlite.model.Video
import cn.galvivo.ui.activity.FriendActivity
import cn.galvivo.ui.activity.PostAndGroupActivity
import cn.galvivo.module_share.CommonShareActionResponse
import cn.galvivo.module_share.CommonShareResponse
import cn.galvivo.ui.dialog.CommonDialog
import cn.galvivo.ui.handler.UnifyJumpHandler
import cn.galvivo.util.FileUtil
import cn.galvivo.util.LogUtil
import cn.galvivo.util.ToastUtils2
import cn.galvivo.util.ValidationUtils
import cn.galvivo.utils.event.CommonShareDeleteEvent
import com.google.gson.Gson
import json.JsonUtil
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableObserver
import java.io.File
import java.io.IOException
import org.greenrobot.eventbus.EventBus
import cn.galvivo.module_share.CommonShareRequest
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.json.JSONException
import org.json.JSONObject
import event.ShareEvent2
import sharecontract.BaseShareView
import sharecontract.ShareModel
import sharemodel.CommonShareModel
import cn.galvivo.util.FileMd5Util

class CommonSharePresenter @JvmOverloads constructor(
    act: Activity,
    mView: BaseShareView,
    mModel: ShareModel = CommonShareModel()
) {
    val TAG = "CommonSharePresenter"

    val activity: Activity
    val view: BaseShareView
    val model: ShareModel
    /**
     * Built from the activity in init. doShare uses it to look up a mini picture for the logo and
     * to hand the finished ShareObject over via shareAndReport.
     */
    val cache: ShareProxy
    /**
     * Local file of the last downloaded snapshot. It is written on a background thread in
     * downloadPicture and read on the caller's thread in savePictureToAlbum.
     */
    var picturePath: String? = null
    /**
     * Remote URL from the last "snapshot" response. Once set, it is never cleared here, so every
     * later doShare attaches it and appends "_img" to kind.
     */
    var pictureUrl: String? = null
    // 分享之前的签名状态
    var signed: Boolean = false
    // video for download
    var video: Video? = null
    /**
     * Dereferenced with !! when the privacy dialog is confirmed, so it must be assigned before a
     * "private" action reaches that point.
     */
    var handler: VideoInteractionPresenter? = null;

    init {
        activity = act
        view = mView
        model = mModel
        cache = ShareProxy(act)
    }

    /**
     * Only channels 15, 16 and 18 count. doShare uses this to decide whether signing is needed,
     * and share uses it to skip posting the ShareEvent.
     */
    private fun isSpecialChannel(channel: Int): Boolean = when (channel) {
        15,
        16,
        18 -> true
        else -> false
    }

    // show dialog
    private fun showActionDialog(item: CommonShareResponse.CommonShareAction) {
        // Builds a dialog from the texts in item.dialog. Confirm sends the action request and
        // toasts the server message. Cancel, completion or an error close the sheet. The
        // subscription's disposable is not kept.
        val dialog = CommonDialog(activity)
        val info = item.dialog
        dialog.setTitle(info.title)
        dialog.setMessage(info.content)
        dialog.setCancelText(info.leftBtn)
        dialog.setConfirmText(info.rightBtn)
        dialog.setListener(object : CommonDialog.ActionListener {
            override fun onCancel() {
                view.dismiss()
            }

            override fun onConfirm() {
                model.requestAction(item).subscribeWith(object :
                    DisposableObserver<CommonShareActionResponse>() {
                    @SuppressLint("CheckResult")
                    override fun onNext(t: CommonShareActionResponse) {
                        ToastUtils2.showShortToast(activity, t.msg)
                    }

                    override fun onComplete() {
                        view.dismiss()
                    }

                    override fun onError(e: Throwable) {
                        LogUtil.error(e)
                        ToastUtils2.showShortToast(activity, e.message)
                        view.dismiss()

                    }

                })
            }

        })
        dialog.show()
    }

    /**
     * Dispatch order matters. A non-empty route jumps and returns first. Next, an id that is
     * present but empty only shows a toast. Otherwise the action event is posted and the action
     * string is switched on. Branches that return null finish locally. "snapshot" and unknown
     * actions fall through to the shared request at the end, whose disposable is returned.
     */
    fun handleAction(item: CommonShareResponse.CommonShareAction): Disposable? {
        val route = item.route
        if (route != null && !route.isEmpty()) {
            val url = item.route
            UnifyJumpHandler.INS.jump(activity, url, false)
            sendEvvivoActionEvent(item, true)
            view.dismiss()
            return null
        } else if (item.id != null && item.id.isEmpty()) {
            // 点击无效
            ToastUtils2.showShortToast(activity, "")
            return null
        }

        // Posted with success=true before the action runs, so it records the tap rather than the
        // outcome.
        sendEvvivoActionEvent(item, true);

        when (item.action) {
            "delete" -> {
                CommonDialog.showTwoButtons(
                    activity,
                    activity.getString(R.string.title_data_check),
                    activity.getString(R.string.delete_content),
                    activity.getString(R.string.delete),
                    object : CommonDialog.ActionListener {
                        // The delete request is sent from onCancel, while onConfirm is empty, so
                        // only that button of the two-button dialog deletes.
                        override fun onCancel() {
                            view.showLoadingDialog("")
                            model.requestAction(item).subscribeWith(object :
                                DisposableObserver<CommonShareActionResponse>() {
                                override fun onNext(t: CommonShareActionResponse) {
                                    // Inside the "delete" branch this check always holds.
                                    // Subscribers of CommonShareDeleteEvent receive item.id so
                                    // they can drop the item.
                                    if (item.action == "delete") {
                                        EventBus.getDefault().post(CommonShareDeleteEvent("", item.id))
                                        LogUtil.debug(TAG, "CommonShareDeleteEvent---send")
                                        ToastUtils2.showShortToast(t.msg)
                                        view.dismiss()
                                    }
                                    view.dismissLoadingDialog();
                                }

                                override fun onComplete() {
                                    view.dismiss()

                                }

                                override fun onError(e: Throwable) {
                                    LogUtil.error(e)
                                    view.dismiss()
                                    view.dismissLoadingDialog();
                                }

                            })

                        }

                        override fun onConfirm() {

                        }

                    })
                return null
            }
            "apply_fine" -> {
                StatUtil.onEvent(52508002, mapOf("contentId" to item.id))
                showActionDialog(item)
                return null
            }
            "apply_delete" -> {
                StatUtil.onEvent(52508003, mapOf("contentId" to item.id))
                showActionDialog(item)
                return null
            }
            "snapshot" -> {
                // Only shows the loading dialog, then falls through to the shared request. Its
                // onNext downloads the picture and keeps the sheet open so the snapshot can be
                // displayed.
                view.showLoadingDialog("正在生成快照");
            }
            "snapshot_save" -> {
                view.showLoadingDialog("正在保存快照");
                // Relies on picturePath from an earlier "snapshot". The loading dialog is closed
                // only on the success path of savePictureToAlbum.
                savePictureToAlbum();
                return null;
            }
            "save_local" -> {
                // A null video is treated as not yet loaded. A non-empty error_msg blocks the
                // export.
                if (video == null) {
                    ToastUtils2.showShortToast(
                        activity,
                        "抱歉，网络状态不好，请稍候重试"
                    )
                } else if (ValidationUtils.isStringNotEmpty(video!!.error_msg)) {
                    ToastUtils2.showShortToast(
                        activity,
                        "非常抱歉！视频数据异常，无法保存到本地"
                    )
                } else {
                    // 检查是否过期
                    val name = MyApplication.getToString(R.string.save_photo_album)
                    // checkExpired shows the purchase dialog and returns true for expired videos.
                    // In that case nothing is exported and the sheet stays open.
                    val expired = checkExpired(name, video!!, item.place)
                    if (!expired) {
                        SlideExporter(activity).exportSlide(video, false)
                        view.dismiss()
                    }
                }
                return null;
            }
            "private" -> {
                if (video == null) {
                    ToastUtils2.showShortToast(
                        activity,
                        "抱歉，网络状态不好，请稍候重试"
                    )
                } else if (ValidationUtils.isStringNotEmpty(video!!.error_msg)) {
                    ToastUtils2.showShortToast(activity, "")
                } else if (ValidationUtils.isStringNotEmpty(video!!.set_privacy_text)) {
                    val dialog = CommonDialog(activity)
                    dialog.setMessage(video!!.set_privacy_text)
                    dialog.setGravity(Gravity.LEFT)
                    dialog.setCancelText("")
                    dialog.setConfirmText("")
                    dialog.setListener(object : CommonDialog.ActionListener {
                        override fun onCancel() {
                            view.dismiss()
                        }

                        override fun onConfirm() {
                            handler!!.setSlidePrivacy(video, "");
                            view.dismiss()
                        }
                    })
                    dialog.show()
                }
                return null;
            }
            else -> {
                // After the thanks toast, unknown actions are still sent through the shared
                // request below.
                ToastUtils2.showShortToast(activity, "感谢您的反馈")
            }
        }


        // This request serves "snapshot" and unrecognised actions. For every action except
        // "snapshot", completion closes the sheet.
        return model.requestAction(item).subscribeWith(object :
            DisposableObserver<CommonShareActionResponse>() {
            override fun onNext(t: CommonShareActionResponse) {
                if (item.action == "snapshot") {
                    // Both lines read the same response field. A null URL skips the download, and
                    // in that case pictureUrl is still overwritten with null.
                    downloadPicture(t.result?.picture_url);
                    pictureUrl = t.result?.picture_url;
                }
                view.dismissLoadingDialog();
            }

            override fun onComplete() {
                if (item.action != "snapshot") {
                    view.dismiss()
                }
            }

            override fun onError(e: Throwable) {
                LogUtil.error(e)
                view.dismiss()
            }

        })
    }

    /**
     * Attaches the snapshot URL before sending, so kind "video" with a snapshot becomes
     * "video_img". After the request, onNext checks signing and then handles the response in
     * priority order. Phone binding comes first, then a server error message, then a custom
     * dialog, and only then the actual share.
     */
    fun doShare(item: RequestShareBody): Disposable {
        view.showLoadingDialog("正在准备分享..")

        // 如果有生成的快照地址就用上
        if (pictureUrl != null) {
            item.picture_url = pictureUrl;
            item.kind += "_img";
        }

        // 同步到服务器
        return model.requestShare(item).subscribeWith(object : DisposableObserver<ShareObject>() {
            override fun onNext(shareObject: ShareObject) {
                LogUtil.debug(TAG, "onNext: $shareObject")
                view.dismissLoadingDialog()
                if (ValidationUtils.isStringNotEmpty(item.sharePicPath)) {
                    // A local share picture overrides picture_url, including any snapshot URL set
                    // above.
                    item.picture_url = AppConfig.resolveUrl(item.sharePicPath)

                    // Signing runs once per presenter. After it succeeds, signed stays true and
                    // later special-channel shares skip it. If signing fails, the method returns
                    // with the loading dialog closed but the sheet open and nothing shared.
                    if (isSpecialChannel(item.channel) && !signed) {
                        signed = CloudAdapter.INSTANCE.getSignAndWriteFile(item.sharePicPath, video?.storage, "", null)
                        if (!signed) return
                    }
                }
                if (shareObject.need_bind_phone) {
                    if (activity != null) {
                        BindPhoneActivity.showActivity(activity, "common_share", false);
                    }
                } else if (ValidationUtils.isStringNotEmpty(shareObject.error_msg)) {
                    ToastUtils2.showShortToast(activity, shareObject.error_msg)
                } else if (shareObject.show_dialog) {
                    view.showCustomDialog(shareObject)
                    trackShare(item);
                } else doAsync {
                    // 动态没有封面图时取当前分享的图片
                    if (ValidationUtils.isStringEmpty(shareObject.logo_url) && ValidationUtils.isStringNotEmpty(
                            item.picture_url
                        )
                    ) {
                        shareObject.logo_url = item.picture_url
                    }
                    if (ValidationUtils.isStringNotEmpty(shareObject.logo_url))
                        shareObject.mini_path = cache.getMiniPicByLogoUrl(shareObject.logo_url)
                    shareObject.channel = item.channel
                    // kind, id and place are copied back on the UI thread just before
                    // shareAndReport, so the proxy sees the values sent in the request.
                    uiThread {
                        shareObject.kind = item.kind
                        shareObject.id = item.id
                        shareObject.place = item.place

                        cache.shareAndReport(shareObject)
                        view.dismiss()

                        // 分享上报
                        trackShare(item)
                    }
                }
            }

            override fun onError(e: Throwable) {
                // ApiException carries a server message to show. Other errors get a fixed toast.
                // Every error closes the sheet.
                if (e is ApiException) {
                    try {
                        val mMessage = e.mMessage
                        ToastUtils2.showShortToast(MyApplication.getAppContext(), mMessage)
                    } catch (e1: IOException) {
                        e1.printStackTrace()
                    }

                } else {
                    ToastUtils2.showShortToast(MyApplication.getAppContext(), "")
                }
                LogUtil.error(e)
                view.dismiss()
            }

            override fun onComplete() {

            }

        })
    }

    /**
     * Blocks on the future's get() inside doAsync. If the download yields no file, picturePath
     * keeps its previous value, so an older snapshot may still be shown.
     */
    private fun downloadPicture(url: String?) {
        if (url != null) doAsync {
            // 从网络上下载到本地
            val fileFuture = ImageLoader.loadFileFuture(MyApplication.getAppContext(), url,
                Int.MIN_VALUE, Int.MIN_VALUE)
            if (fileFuture != null && fileFuture.get() != null) {
                fileFuture.get()?.let { picturePath = it.absolutePath }
            }
            uiThread {
                if (view != null && ValidationUtils.isStringNotEmpty(picturePath)) {
                    view.showDownloadPic(picturePath)
                }
            }
        }
    }

    /**
     * Cache-then-network. A cached response is shown at once, and the fresh response is shown
     * again and overwrites the cache under request.cacheKey. showSuccessView can therefore be
     * called twice. A corrupt cache entry or a network error is only logged.
     */
    fun loadShareInfo(request: CommonShareRequest): Disposable {
        // 从本地缓存中取上次分享的数据
        val sp = PreferenceManager.getDefaultSharedPreferences(activity)
        val shareStr = sp.getString(request.cacheKey, "")
        if (shareStr?.isNotEmpty()!!) {
            try {
                val shareResponse =
                    JsonUtil.fromJson(shareStr, CommonShareResponse::class.java)
                LogUtil.debug(TAG, "shareResponse=$shareResponse")
                if (shareResponse != null) view.showSuccessView(shareResponse)
            } catch (e: Exception) {
                LogUtil.error(e)
            }
        }
        return model.requestShareInfo(request)
            .subscribeWith(object : DisposableObserver<CommonShareResponse>() {
                override fun onNext(shareResponse: CommonShareResponse) {
                    view.showSuccessView(shareResponse)
                    sp.edit().putString(request.cacheKey, Gson().toJson(shareResponse)).apply()
                }

                override fun onError(e: Throwable) {
                    LogUtil.error(e)
                }

                override fun onComplete() {

                }
            })
    }

    /**
     * expired must be non-null because of the !!. The message replaces "{text}" with the action
     * name. Confirm opens the VIP centre for the given place, while cancel does nothing.
     */
    private fun checkExpired(name: String, video: Video, place: String): Boolean {
        // 检查视频是否过期
        if (video.expired!!) {
            LogUtil.debug(TAG, "视频过期，弹出购买框")
            val dialog = CommonDialog(activity)
            dialog.setMessage(
                MyApplication.getToString(R.string.video_expired_share)
                    .replace("{text}", name)
            )
            dialog.setListener(object : CommonDialog.ActionListener {
                override fun onCancel() {

                }

                override fun onConfirm() {
                    NewVipCenterActivity.showActivity(activity, place)
                }

            })
            dialog.show()
            return true
        }
        return false
    }

    /**
     * The target is DCIM/Camera/<md5 of file>.jpg, so saving the same picture twice yields the
     * same name. The media scan makes the copy visible to gallery apps.
     */
    private fun savePictureToAlbum() {

        if (ValidationUtils.isStringNotEmpty(picturePath)) {
            val file = File(picturePath)
            val target = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM
            ).absolutePath + "/Camera/" + FileMd5Util.getFileMd5(file.absolutePath) + ".jpg"

            val copyFile = FileUtil.INS.copyFile(picturePath, target, true)
            if (copyFile) {
                MediaScannerConnection.scanFile(
                    MyApplication.getAppContext(), arrayOf(target),
                    null, null
                )
                if (view != null) {
                    view.dismissLoadingDialog()
                    view.dismiss()
                }
                ToastUtils2.showShortToast(activity, "图片保存成功");
            } else {
                ToastUtils2.showShortToast(activity, "")
            }
        }
    }

    /**
     * Reports a share statistic with channel, a fixed action code and the content id, but only
     * when kind matches the compared literal. JSON errors are logged and nothing is sent.
     */
    private fun trackShare(body: RequestShareBody) {
        if ("" == body.kind) {
            val jsonObject = JSONObject()
            try {
                jsonObject.put("channel", body.channel)
                jsonObject.put("action", 3)
                jsonObject.put("video_id", body.id)
                StatUtil.onEvent(128, jsonObject)
            } catch (e: JSONException) {
                LogUtil.error(e)
            }

        }
    }

    /**
     * Builds {option, data:{success, id, kind, place, channel}}. If JSON building throws, whatever
     * was filled so far is still posted. postSticky lets subscribers that register later still
     * receive the latest event.
     */
    private fun sendEvvivoActionEvent(action: CommonShareResponse.CommonShareAction, success: Boolean) {
        val eventJson = JSONObject()
        try {
            eventJson.put("option", action.action)
            val data = JSONObject()
            data.put("success", success)
            data.put("", action.id)
            data.put("kind", action.kind)
            data.put("place", action.place)
            data.put("channel", action.channel)
            eventJson.put("data", data)
            LogUtil.debug(TAG, "sendToEvvivoActionEvent: $eventJson")
        } catch (e: JSONException) {
            LogUtil.error(e)
        }

        EventBus.getDefault().postSticky(ShareEvent2(eventJson))
    }

    /**
     * Logged-out users are sent to the login screen. Channel 16 needs user_ids, and channel 18
     * needs post_ids or group_ids. Without them, an event is posted and a picker screen opens
     * instead of sharing. The result is null whenever no share request was started.
     */
    fun share(item: RequestShareBody): Disposable? {
        if (!ServerHandler.isLoggedIn()) {
            if (activity != null) {
                // 跳转到登录界面
                activity?.let { RegisterAndLoginActivity.showActivity(it, true, false) }
            }
            return null;
        } else {
            when (item.channel) {
                16 -> {
                    if (!ValidationUtils.isCollectionEmpty(item.user_ids)) {
                        return doShare(item)
                    } else {
                        EventBus.getDefault().post(ShareEvent("", 1, "" + item.channel));
                        activity?.startActivity(Intent(activity, FriendActivity::class.java));
                    }
                }
                18 -> {
                    if (!ValidationUtils.isCollectionEmpty(item.post_ids) || !ValidationUtils.isCollectionEmpty(item.group_ids)) {
                        return doShare(item)
                    } else {
                        EventBus.getDefault().post(ShareEvent("", 1, "" + item.channel));
                        activity?.let {
                            PostAndGroupActivity.showActivity(
                                it, true,
                                ServerHandler.getCurrentUserId(), item.kind ?: ""
                            )
                        }
                    }
                }
                else -> {
                    // Among the special channels, only 15 reaches this branch, so it is the only
                    // one that skips this event.
                    if (!isSpecialChannel(item.channel))
                        EventBus.getDefault().post(ShareEvent("", 3, "" + item.channel));
                    return doShare(item);
                }
            }

            return null
        }
    }

}
