/*
 * Runs music-material work off the main thread and hands the results back to UI code through
 * callbacks. Local audio is transcoded by an AacTranscodeTask and uploaded by a CloudUploadTask,
 * and both run on the injected executor. Detail lookup, upload preparation, publishing and label
 * editing are Rx calls subscribed on the io scheduler and observed on the Android main thread. A
 * server reply counts as successful only when its state equals 200. The executor is the only state
 * shared across calls.
 */
package cn.galvivo.modules.main.repository

import android.annotation.SuppressLint
import app.config.AppConfig
import app.media3.ResourcePaths
import api.ApiClient
import cn.galvivo.application.MyApplication
import cn.galvivo.bean.MaterialPublishInfo
import cn.galvivo.bean.MusicNetBeanResponse
import cn.galvivo.modules.main.model.bean.MaterialPrepareList
import cn.galvivo.modules.main.model.bean.MusicLabelInfo
import cn.galvivo.modules.main.utils.VideoCloudUtil
import cn.galvivo.modules.short_film.bean.synergism.MaterialItemDetailInfo
import cn.galvivo.util.FileMd5Util
import cn.galvivo.util.ValidationUtils
import feed.callback.PlayerStateListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.concurrent.ExecutorService
import media.AacTranscodeTask
import media.CloudUploadTask

class MusicUploadRepository(threadPoolExecutor: ExecutorService) : TaggingRepository {

    /**
     * Shared pool for both transcode and upload tasks; this class never shuts it down.
     */
    val executor: ExecutorService = threadPoolExecutor

    fun clipsMusic(bean: MusicNetBeanResponse.MusicBean,
                   resultCallback: (MusicNetBeanResponse.MusicBean) -> Unit) {
        // A fresh key per call gives each clip its own temp file under the external directory.
        val uuid = FileMd5Util.newFileKey()
        bean.audio_path_temp = AppConfig.externalDir + ResourcePaths.materialAudioPath(uuid)
        val f = File(bean.audio_path_temp).parentFile
        // Parent folders are created before the task starts so the transcoder has somewhere to
        // write.
        if (!f.exists()) {
            f.mkdirs()
        }
        // Both the success and failure callbacks post to the UI handler, so resultCallback runs on
        // the main thread whichever way the task ends, and the caller tells the two apart only by
        // audio_path_temp.
        AacTranscodeTask(bean, {
            MyApplication.getUiHandler().post {
                resultCallback.invoke(bean)
            }
        }, {
            MyApplication.getUiHandler().post {
                // clipping failed: report the bean without a temp audio path
                bean.audio_path_temp = null;
                resultCallback.invoke(bean)
            }
        }).run {
            // Here run is Kotlin's scope function on the task, not the task's own run, so the work
            // is queued on the executor instead of running on the calling thread.
            executor.execute(this)
        }
    }

    /**
     * The lint suppression covers the discarded Disposable returned by subscribe.
     */
    @SuppressLint("CheckResult")
    fun getMaterialDetail(code: String, source: String,
                          callback: (MaterialItemDetailInfo) -> Unit,
                          errorCallback: (String) -> Unit) {
        ApiClient.getInstance().orCreateApiService.getDetailInfo(code, source)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    // A non-200 reply reaches errorCallback only when
                    // ValidationUtils.isStringNotEmpty accepts its msg; otherwise neither callback
                    // runs and the caller hears nothing.
                    if (it.state != 200) {
                        if (ValidationUtils.isStringNotEmpty(it.msg)) {
                            errorCallback.invoke(it.msg)
                        }
                        return@Consumer
                    }
                    // A 200 reply without data is dropped as well, with no callback.
                    it.data?.let { callback.invoke(it) }
                }, Consumer {
                    // Any thrown error, network or parsing, is reported with the same fixed
                    // message rather than its cause.
                    errorCallback.invoke("网络异常")
                })

    }

    @SuppressLint("CheckResult")
    fun prepareUploadMusic(prepareList: MaterialPrepareList,
                           callback: (MaterialPrepareList) -> Unit, errorCallback: (String) -> Unit) {
        ApiClient.getInstance().orCreateApiService.prepareCloudUploadRx(prepareList)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    if (it.state != 200) {
                        if (ValidationUtils.isStringNotEmpty(it.msg)) {
                            errorCallback.invoke(it.msg)
                        }
                        return@Consumer
                    }
                    // Unlike the other calls, data is passed on without a null check.
                    callback.invoke(it.data)
                }, Consumer {
                    errorCallback.invoke("网络异常")
                })

    }

    @SuppressLint("CheckResult")
    fun publishMusicMaterial(info: MaterialPublishInfo, publishCallback: (String) -> Unit,
                             errorCallback: (String) -> Unit) {
        ApiClient.getInstance().orCreateApiService.publishMaterial(info)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    if (it.state != 200) {
                        if (ValidationUtils.isStringNotEmpty(it.msg)) {
                            errorCallback.invoke(it.msg)
                        }
                        return@Consumer
                    }
                    it.data?.let {
                        // A missing upload id reaches publishCallback as an empty string, so
                        // callers see success with "" rather than an error.
                        publishCallback.invoke(it.material_upload_id ?: "")
                    }
                }, Consumer {
                    errorCallback.invoke("网络异常")
                })

    }

    @SuppressLint("CheckResult")
    fun submitMusicLabel(info: MusicLabelInfo, callback: () -> Unit, errorCallback: (String) -> Unit) {
        ApiClient.getInstance().orCreateApiService.editAudioMaterial(info)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    // Here only a null msg is skipped; an empty msg is still passed to
                    // errorCallback, unlike the other calls, which screen it through
                    // ValidationUtils.
                    if (it.state == 200) {
                        callback.invoke()
                    } else {
                        it.msg?.let {
                            errorCallback.invoke(it)
                        }
                    }
                }, Consumer {
                    errorCallback.invoke("网络异常")
                })
    }

    fun uploadVideo(path: String?,
                    storage: String,
                    progressCallback: (Int) -> Unit,
                    failCallBack: () -> Unit,
                    successCallBack: () -> Unit) {
        // The path may be null and goes straight to VideoCloudUtil.getAudioFile without a check.
        val bean = VideoCloudUtil.getAudioFile(path)
        val task = CloudUploadTask(bean, storage,
                object : PlayerStateListener {
                    override fun onStart() {

                    }

                    override fun onPause() {
                        failCallBack.invoke()
                    }

                    override fun onResume() {
                        successCallBack.invoke()
                    }

                    override fun onStateChanged(state: Int) {
                        progressCallback.invoke(state)
                    }

                }, false)
        // Upload runs on the same executor as transcoding, so a busy pool delays both.
        executor.execute(task)
    }

}
