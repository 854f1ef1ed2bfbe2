/*
 * Shows download progress as a percentage on a TextView. Each progress value is posted to the UI
 * handler and written to the label, while success and failure are ignored.
 */
package cn.galvivo.modules.im.ui.adapter

import android.widget.TextView

import cn.galvivo.application.MyApplication
import cn.galvivo.util.HttpClientHelper

class DownloadProgressCallback(private val view: TextView?) :
    HttpClientHelper.DownloadCallback {
    override fun onProgress(progress: Int) {
        // 更新 UI 中的进度文字
        MyApplication.getUiHandler().post(Runnable { updateProgress(progress, view) })
    }

    override fun onSuccess(filePath: String?) {
    }

    override fun onFailure(error: String?) {
    }

    companion object {
        /**
         * Runs on the UI thread through the posted Runnable, so progress 42 becomes the text
         * "42%".
         */
        private fun updateProgress(progress: Int, view: TextView?) {
            // 在 UI 线程中执行更新进度的操作
            view!!.text = ("" + progress) + "%"
        }
    }
}
