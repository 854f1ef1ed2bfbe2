/*
 * Fetches the full-size image of a note's picture message off the UI thread, then opens it in the
 * photo preview screen. doInBackground turns any failure into the marker string "error".
 * onPostExecute, back on the UI thread, uses that string to choose a path. The failure path
 * notifies the adapter's download listener, and the success path opens the preview. Unless the
 * adapter is in preview mode, both paths first send an analytics event built from the adapter's
 * note fields.
 */
package cn.galvivo.modules.im.ui.adapter

import android.os.AsyncTask

import cn.galvivo.modules.im.model.bean.ImageBean
import cn.galvivo.modules.main.ui.activity.PhotoMultiPreviewActivity

import com.bumptech.glide.request.target.Target

import app.util2.ImageLoader
import analytics2.StatUtil

import java.util.ArrayList
import java.util.HashMap

class ImageDownloadTask(
    private val context: NoteCreatAdapter,
    private val messageBean: ImageBean?
) :
    AsyncTask<Void?, Void?, String?>() {
    override fun doInBackground(vararg params: Void?): String? {
        try {
            // Asking for Target.SIZE_ORIGINAL on both sides requests the image without resizing,
            // and get() blocks this worker thread until the file is ready or loading fails.
            val future =
                ImageLoader.loadFileFuture(
                    context.context, messageBean?.URL,
                    Target.SIZE_ORIGINAL,
                    Target.SIZE_ORIGINAL
                )
            val file = future.get()
            return file.path
        } catch (e: Exception) {
            // Any exception from loading or waiting collapses into this exact text, which
            // onPostExecute compares against to choose the failure path.
            return "error"
        }
    }

    override fun onPostExecute(path: String?) {
        // A null result skips both the analytics event and the preview.
        if (path == null) {
            return
        }
        if (path == "error") {
            if (!context.isPreview()) {
                // Every value is made non-null with ?: or toString(), so the cast to Map<String,
                // String> at the call below holds for this map.
                val params: MutableMap<String?, String?> = HashMap<String?, String?>()
                params["group_id"] = context.groupId ?: ""
                params["course_note_id"] = context.noteId.toString()
                params["course_note_title"] = context.noteTitle ?: ""
                params["goods_id"] = context.goodsId.toString()
                params["goods_name"] = context.goodsName ?: ""
                params["message_type"] = "图片"
                params["resoure_status"] = "不可用"
                params["resoure_url"] = messageBean?.URL ?: ""
                StatUtil.onEvent(
                    66003004,
                    params as Map<String, String>?
                )
            }
            // 图片无法显示错误的处理，可根据需要进行处理
            context.downLoadStatusListener?.onDownloadFailed()
        } else {
            // The fields are the same as in the failure event, except that resoure_status is 可用.
            if (!context.isPreview()) {
                val params: MutableMap<String?, String?> = HashMap<String?, String?>()
                params["group_id"] = context.groupId ?: ""
                params["course_note_id"] = context.noteId.toString()
                params["course_note_title"] = context.noteTitle ?: ""
                params["goods_id"] = context.goodsId.toString()
                params["goods_name"] = context.goodsName ?: ""
                params["message_type"] = "图片"
                params["resoure_status"] = "可用"
                params["resoure_url"] = messageBean?.URL ?: ""
                StatUtil.onEvent(
                    66003004,
                    params as Map<String, String>?
                )
            }
            val photos = ArrayList<String?>()
            photos.add(path)
            // Opens the preview with the single downloaded file at index 0, and the boolean flags
            // are passed as they stand.
            PhotoMultiPreviewActivity.showActivity(
                context.context, photos, true, false,
                0, false, true
            )
        }
        super.onPostExecute(path)
    }
}
