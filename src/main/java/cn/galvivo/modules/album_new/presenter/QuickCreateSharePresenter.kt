/*
 * Shares a locally made album video to a channel, and first registers the video on the server if
 * it has no server id yet. doShareCreate checks login, marks the photo selection dirty and shows a
 * cancelable progress dialog. On a background thread it then posts the video's metadata if needed,
 * stores the returned id on the bean and calls shareVideo. Afterwards the UI thread dismisses the
 * dialog and by default logs a stat event for channel 1 or 2. shareVideo builds the share info
 * from the server reply and the bean, then hands it to ShareProxy.
 */
package cn.galvivo.modules.album_new.presenter

import android.app.Activity
import cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity
import cn.galvivo.modules.main.model.bean.MainHotLocalPhotoItemBean
import cn.galvivo.net.ServerApi
import cn.galvivo.net.ServerHandler
import cn.galvivo.util.AppUtil
import cn.galvivo.util.ValidationUtils
import app.config.ApiUrls
import app.config.AppConfig
import app.media3.ShareProxy
import analytics2.StatUtil
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.json.JSONObject

class QuickCreateSharePresenter {

    fun doShareCreate(bean: MainHotLocalPhotoItemBean, channel: Int, activity: Activity,
                      shareResultListener: ShareProxy.ShareCallback,
                      isDefalutOnEvent: Boolean = true) {
        if (!ServerHandler.isLoggedIn()) {
            RegisterAndLoginActivity.showActivity(activity, true, false);
            return
        }
        // This flag is set before the share starts, whether or not the share later succeeds.
        ChoosePhotoPresenter.isSelectionDirty = true
        val dialog = AppUtil.getCancelableProgressDialog(activity, "正在准备分享...")
        // A null dialog ends the call silently, before any network work.
        if (dialog == null) return
        dialog.show()
        doAsync {
            try {
            // The video has no server id yet, so create it on the server before sharing
            if (ValidationUtils.isStringEmpty(bean.data.video_id)) {
                val videoJson = JSONObject()
                videoJson.put("renderer", bean.data.version)
                videoJson.put("temp_id", bean.tempId)
                videoJson.put("mp4_etag", bean.data.mp4_etag)
                videoJson.put("mp4_url", bean.data.mp4_url)
                videoJson.put("mp4_path", bean.data.mp4_path)
                videoJson.put("mp4_width", bean.data.mp4_width)
                videoJson.put("mp4_height", bean.data.mp4_height)
                videoJson.put("duration", bean.data.duration)
                videoJson.put("logo_etag", bean.data.logo_etag)
                videoJson.put("logo_path", bean.data.logo_path)
                videoJson.put("code", bean.localId)
                videoJson.put("name", bean.data.name)
                videoJson.put("race", "new_album")
                videoJson.put("storage", bean.data.storage)
                val json = JSONObject()
                json.put("video", videoJson)
                val obj = ServerHandler.postJsonObject(ApiUrls.CREATE_VIDEO, json)
                // Any state other than 200 skips the share without calling shareResultListener. A
                // reply without "data" still shares, with video_id left as it was.
                val state = obj.getInt("state")
                if (state == 200) {
                    if (obj.has("data")) {
                        val data = obj.getJSONObject("data")
                        // The numeric id is stored on the bean as a string, so a later call on the
                        // same bean takes the else branch and shares directly.
                        bean.data.video_id = data.getInt("id") .toString() + ""
                    }
                    shareVideo(bean, channel, activity, shareResultListener)
                }
            } else {
                shareVideo(bean, channel, activity, shareResultListener)
            }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            uiThread {
                AppUtil.safeDismiss(dialog)
                // Channels 1 and 2 each log their own event, and other channels log nothing. The
                // map reads video_id after the server step, so it holds the new id when creation
                // succeeded.
                if (isDefalutOnEvent) {
                    val map = HashMap<String, String?>()
                    map.put("video_id", bean.data?.video_id)
                    map.put("temp_id", bean.tempId)
                    map.put("quick_temp_id", bean.tempId)
                    when (channel) {
                        1 -> {
                            StatUtil.onEvent(51904005, map)
                        }
                        2 -> {
                            StatUtil.onEvent(51904004, map)
                        }
                    }
                }
            }
        }
    }

    private fun shareVideo(bean: MainHotLocalPhotoItemBean, channel: Int, activity: Activity,
                           shareResultListener: ShareProxy.ShareCallback) {
        // This runs on the caller's thread, which for doShareCreate is the background worker. The
        // channel is sent to createShare and is also set on the returned info.
        val info = ServerApi.createShare(bean.data.video_id, channel, "new_album")
        info.channel = channel
        info.share_type = "normal"
        val helper = ShareProxy(activity)
        // The mini picture comes from the logo's full URL, built from the cdn base and logo_path.
        // The title and description both use the video name.
        info.mini_path = helper.getMiniPicByLogoUrl(AppConfig.joinUrl(bean.data.cdn, bean.data.logo_path))
        info.title = bean.data?.name
        info.desc = bean.data?.name
        helper.share(info, shareResultListener)
    }

}
