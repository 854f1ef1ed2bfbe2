/*
 * Runnable that uploads one local file through CloudAdapter to the "qcloud"/"material" target and
 * then reports the upload to the server. Progress events are passed to a PlayerStateListener. When
 * the server confirms with state 200, uploaded becomes true and onPause is called. Every other
 * outcome ends in onResume. The callback holds the task so it can write the shared uploaded flag.
 */
package media

import api.ApiClient
import cn.galvivo.bean.UploadFile
import cn.galvivo.modules.main.model.bean.FileCloudBean
import cn.galvivo.modules.main.model.bean.UploadFileCloudBean
import cn.galvivo.upload.CloudAdapter
import cn.galvivo.util.LogUtil
import feed.callback.PlayerStateListener
import java.io.IOException

class CloudUploadTask(private val fileCloudBean: FileCloudBean?, private val tag: String?, private val listener: PlayerStateListener, private val flag: Boolean) : Runnable{
    /**
     * Written only by UploadCallbackImpl.onResult, possibly on whatever thread CloudAdapter uses
     * for callbacks.
     */
    var uploaded: Boolean = false

    class UploadCallbackImpl(
        private val listener: PlayerStateListener,
        private val sourceFile: UploadFile,
        private val cloudBean: FileCloudBean,
        private val task: CloudUploadTask
    ) : CloudAdapter.UploadCallback {
        override fun onStart() {
            listener.onStart()
        }

        override fun onProgress(percentage: Int) {
            listener.onStateChanged(percentage)
        }

        override fun onResult(success: Boolean, file: UploadFile) {
            if (success) {
                val fileCloudBean = UploadFileCloudBean()
                fileCloudBean.file_path = sourceFile.serverPath
                fileCloudBean.file_etag = cloudBean.etag
                fileCloudBean.absolute_path = cloudBean.absolute_path
                fileCloudBean.file_size = cloudBean.file_size
                fileCloudBean.storage = file.storage
                val call = ApiClient.getInstance().apiService.uploadCloudSuccess(fileCloudBean)
                try {
                    // execute() blocks the callback's thread. A null body or any state other than
                    // 200 leaves uploaded false and leads to onResume below.
                    task.uploaded = call.execute().body()?.state == 200
                } catch (e: IOException) {
                    LogUtil.e(e)
                    // After an IOException uploaded is still false, so onResume is called here
                    // and the method returns.
                    listener.onResume()
                    return
                }
                if (task.uploaded) {
                    listener.onPause()
                } else {
                    listener.onResume()
                }
            } else {
                listener.onResume()
                task.uploaded = false
            }
        }

        /**
         * Unlike a failed onResult, this leaves uploaded unchanged.
         */
        override fun onFail(failInfo: String?) {
            listener.onResume()
        }
    }

    fun uploadFile(f: UploadFile, bean: FileCloudBean, tag: String?, listener: PlayerStateListener): Boolean {
        val files = ArrayList<UploadFile>()
        files.add(f)
        val uploadCallback = UploadCallbackImpl(listener, f, bean, this)
        CloudAdapter.INSTANCE.getSignAndUpload(files, "qcloud", "material", uploadCallback)
        // Returns uploaded as it stands when getSignAndUpload returns. It reflects this upload
        // only if the callback has already run by then.
        return uploaded
    }

    override fun run() {
        val uploadFile = UploadFile(fileCloudBean?.path)
        uploadFile.localPath = fileCloudBean?.absolute_path
        // fileCloudBean must be non-null; the reads above tolerate null, but this call throws.
        uploadFile(uploadFile, fileCloudBean!!, tag, listener)
    }
}
