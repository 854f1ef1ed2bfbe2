/*
 * Fetches the resources behind recommended music and MV templates, and opens the studio preview.
 * downLoadMusic runs on a background thread: it downloads each track's audio and any lyric files
 * missing under the external directory, then posts one SelectMusicEvent that carries every track
 * as an audio resource. downLoadMvTemplate checks the config of the first recommended MV template.
 * If that succeeds, it writes the template and the first track into the shared
 * MediaSingleInstance, saves a draft and posts MvChangeEvent. startActivity launches
 * StudioPreviewActivity with the given flag.
 */
package cn.galvivo.modules.album_new.presenter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import app.config.AppConfig
import app.film.download.DownloadManager
import cn.galvivo.bean.MusicNetBeanResponse
import cn.galvivo.modules.album_new.model.bean.MediaInfo
import cn.galvivo.modules.album_new.model.bean.MvChangeEvent
import cn.galvivo.modules.album_new.model.bean.MediaSingleInstance
import cn.galvivo.modules.album_new.model.bean.RecommendPhotoBean
import cn.galvivo.modules.album_new.model.bean.RecommendQueryResponse
import cn.galvivo.modules.album_new.model.msgevent.SelectMusicEvent
import cn.galvivo.modules.album_new.ui.activity.StudioPreviewActivity
import cn.galvivo.modules.main.utils.ResourceVerifier
import cn.galvivo.ui.handler.DraftHandler
import cn.galvivo.util.AppUtil
import cn.galvivo.util.ValidationUtils
import org.greenrobot.eventbus.EventBus
import navigation.PushJumpHandler
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import java.io.File

class RecommendMusicPresenter constructor(private val context: Context) {
    private val TAG = "RecommendMusicPresenter"
    var recommendPhotos: ArrayList<RecommendPhotoBean> = ArrayList()
    var mediaInfoMap: HashMap<String, MediaInfo> = hashMapOf()
    private var handler: Handler = Handler()

    fun downLoadMusic(activity: Activity, resMusicBeans: List<MusicNetBeanResponse.MusicBean>) {
        val cancelDialog = AppUtil.getCancelableProgressDialog(activity, "正在下载完整音乐...")
        cancelDialog.show()
        doAsync {
            val event = SelectMusicEvent("")
            event.audioList = ArrayList()
            // Each file is fetched only when it does not exist yet. Lyric files are fetched only
            // when their URL is non-empty, so a track with no lyric URLs downloads audio only.
            for (musicBean in resMusicBeans) {
                val audioFile = File(AppConfig.externalDir + musicBean.audio_path)
                if (!audioFile.exists()) {
                    DownloadManager.getInstance().doDownload(musicBean.audio_url, audioFile, null, 1, null)
                }
                if (ValidationUtils.isStringNotEmpty(musicBean.krc_url)) {
                    val krcFile = File(AppConfig.externalDir + musicBean.krc_path)
                    if (!krcFile.exists())
                        DownloadManager.getInstance().fetchFile(musicBean.krc_url, krcFile)
                }
                if (ValidationUtils.isStringNotEmpty(musicBean.lrc_url)) {
                    val lrcFile = File(AppConfig.externalDir + musicBean.lrc_path)
                    if (!lrcFile.exists())
                        DownloadManager.getInstance().fetchFile(musicBean.lrc_url, lrcFile)
                }
                if (ValidationUtils.isStringNotEmpty(musicBean.krc_jieba_url)) {
                    val krcFile = File(AppConfig.externalDir + musicBean.krc_jieba_path)
                    if (!krcFile.exists())
                        DownloadManager.getInstance().fetchFile(musicBean.krc_jieba_url, krcFile)
                }
                if (ValidationUtils.isStringNotEmpty(musicBean.lrc_jieba_url)) {
                    val lrcFile = File(AppConfig.externalDir + musicBean.lrc_jieba_path)
                    if (!lrcFile.exists())
                        DownloadManager.getInstance().fetchFile(musicBean.lrc_jieba_url, lrcFile)
                }

                // Every bean is added whatever its downloads produced, because download results
                // are not checked here. audioList keeps the order of resMusicBeans.
                val audio = musicBean.musicBeanTransResourceAudio()
                event.audioList.add(audio)
            }
            // The event is posted from the background thread, before the dialog is cancelled. An
            // empty resMusicBeans still posts an event, with an empty audioList.
            EventBus.getDefault().post(event)
            uiThread {
                cancelDialog.cancel()
            }
        }
    }

    fun downLoadMvTemplate(context: Context, resp: RecommendQueryResponse) {
        doAsync {
            // Only the first template is used, and an empty list does nothing.
            if (ValidationUtils.isCollectionNotEmpty(resp.mv_templates)) {
                val mvTemplate = resp.mv_templates[0]
                val configPath = mvTemplate.config_path
                val configEtag = mvTemplate.config_etag
                // MediaSingleInstance changes only when the config downloads and parses. Otherwise
                // no event is posted and the caller is not told.
                if (ResourceVerifier.downloadAndParseConfig(configPath, configEtag, mvTemplate.cdn)) {
                    MediaSingleInstance.INSTANCE.mvTemplateId = mvTemplate.template_id
                    MediaSingleInstance.INSTANCE.mvTemplatePath = configPath
                    MediaSingleInstance.INSTANCE.mvTemplateEtag = configEtag
                    MediaSingleInstance.INSTANCE.mvTemplateCloudCode = mvTemplate.cloud_code
                    MediaSingleInstance.INSTANCE.mvAvailable = mvTemplate.available
                    MediaSingleInstance.INSTANCE.mvAlertMsg = mvTemplate.alert_msg
                    MediaSingleInstance.INSTANCE.mv_data = mvTemplate
                    MediaSingleInstance.INSTANCE.isMvMusic = true
                    // music_list[0] is read without a check, so the response must carry at least
                    // one track along with the template.
                    MediaSingleInstance.INSTANCE.mvMusicBean = resp.music_list[0]
                    // Music chosen earlier is cleared so that the MV track replaces it.
                    MediaSingleInstance.INSTANCE.musicBeanList?.clear()//切换后清空音乐

                    // The draft is marked and saved only after the shared state is updated, so the
                    // saved draft reflects the new MV template.
                    DraftHandler.INS.setSaveDraft(true)
                    DraftHandler.INS.saveAlbumDraftAsync()

                    // Unlike the event in downLoadMusic, this one is posted on the UI thread.
                    uiThread {
                        EventBus.getDefault().post(MvChangeEvent(""))
                    }
                }
            }
        }
    }

    /**
     * This uses the constructor's context rather than an Activity argument. The boolean travels as
     * the upload_photo_to_get_music extra.
     */
    fun startActivity(upload_photo_to_get_music: Boolean) {
        val intent = Intent(context, StudioPreviewActivity::class.java)
        intent.putExtra("upload_photo_to_get_music", upload_photo_to_get_music)
        PushJumpHandler.startActivity(context, intent, false)
    }

}
