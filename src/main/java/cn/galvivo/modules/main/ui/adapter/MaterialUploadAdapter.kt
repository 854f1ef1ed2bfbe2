/*
 * Feeds a RecyclerView of media rows: title, tip, content and placeholder rows are chosen by each
 * item's type, and only content rows are bound with data. Binding a content row whose item still
 * needs uploading submits two CloudUploadTask jobs in sequence to the injected executor: first the
 * source file, then a second derived file, chained through listener callbacks. Those callbacks
 * arrive off the main thread, so each one posts back to the UI handler before touching views, and
 * checks that the holder still shows the same position. Per-row outcomes go into uploadResults,
 * keyed by adapter position, and the map is handed to the registered status callback after every
 * write.
 */
package cn.galvivo.modules.main.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import cn.galvivo.R
import cn.galvivo.application.MyApplication
import cn.galvivo.modules.main.model.bean.MediaDataItem
import cn.galvivo.modules.main.utils.VideoCloudUtil
import cn.galvivo.util.dpToPx
import cn.galvivo.util.inflater
import cn.galvivo.util.setCornerBackground
import feed.callback.PlayerStateListener
import java.util.concurrent.ExecutorService
import app.util2.ImageLoader
import media.CloudUploadTask

/**
 * The executor runs every upload task this adapter creates. editTextCallBack is handed the title
 * row's EditText once each time a TitleHolder is constructed.
 */
class MaterialUploadAdapter(val context: Context, val threadPoolExecutor: ExecutorService, val editTextCallBack: (EditText) -> Unit) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * These values are matched against MediaDataItem.type in getItemViewType and
     * onCreateViewHolder. Any other value gets a PlaceHolder, and only TYPE_CONTENT rows are bound
     * with data.
     */
    companion object {
        const val TYPE_TITLE = 0 //标题
        const val TYPE_TIP = 1 //提示
        const val TYPE_CONTENT = 2 //内容
    }

    //定义一个保存上传结果标记的集合
    private val uploadResults: MutableMap<Int, Boolean> = mutableMapOf()

    /**
     * Stays null until setUploadStatusCallBack is called. Every write to uploadResults is followed
     * by invoking it with the adapter's own map rather than a copy, so the receiver sees later
     * writes through the same object.
     */
    private var uploadStatusCallBack:((Map<Int, Boolean>) -> Unit)? = null

    /**
     * Replaces any earlier callback. Writes made before registration are not replayed, though they
     * stay in the map passed on the next write.
     */
    fun setUploadStatusCallBack(uploadStatusCallBack: (Map<Int, Boolean>) -> Unit) {
        this.uploadStatusCallBack = uploadStatusCallBack
    }

    /**
     * A null list counts as empty, so RecyclerView never asks getItemViewType or onBindViewHolder
     * for a position while items is null.
     */
    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    /**
     * The !! is reached only with a non-null list, since getItemCount returns 0 otherwise. A
     * position outside the list throws.
     */
    override fun getItemViewType(position: Int): Int {
        return items?.get(position)!!.type
    }

    /**
     * Any replacement of the list clears uploadResults and redraws every row.
     */
    @set:SuppressLint("NotifyDataSetChanged")
    var items: List<MediaDataItem>? = null
        set(value) {
            field = value
            // Results are keyed by position, so entries kept from the old list would label the
            // wrong rows of the new one.
            uploadResults.clear()
            notifyDataSetChanged()
        }

    /**
     * Used when the upload source cannot be resolved during bind. Unlike the listener versions it
     * needs no layoutPosition check, because it runs synchronously on the holder just bound to
     * position. It shows the failure overlay and records false for that position.
     */
    private fun showUploadFailure(holder: ContentHolder, position: Int) {
        holder.clUploading.visibility = View.VISIBLE
        holder.group.visibility = View.VISIBLE
        holder.progressBar.visibility = View.GONE
        holder.statusText.text = "上传失败"
        holder.statusIcon.setImageResource(R.drawable.ic_fail)
        uploadResults[position] = false
        uploadStatusCallBack?.invoke(uploadResults)
    }

    //绑定上传状态
    private fun bindUploadState(holder: ContentHolder, item: MediaDataItem, position: Int) {
        // Hidden first because holders are recycled: a row with no mediaInfo or an unmatched
        // status must not keep the overlay left by a previous item.
        holder.clUploading.visibility = View.GONE
        if (item.mediaInfo == null) return
        // Status 1 is not yet uploaded, 2 failed, 3 done and 4 duplicate; any other value leaves
        // the overlay hidden.
        when (item.uploadStatus) {
            1 -> { //未上传
                // Each bind of a row with status 1 and needUpload set submits new tasks. Nothing
                // in this adapter changes uploadStatus or needUpload, so rebinding the same row
                // starts the upload again.
                if (item.needUpload) {
                    holder.clUploading.visibility = View.VISIBLE
                    holder.group.visibility = View.GONE
                    holder.progressBar.visibility = View.VISIBLE
                    // The overlay starts at 0 before any task callback arrives. For a mediaInfo
                    // type other than type_photo or type_video, no task is started and the bar
                    // stays at 0.
                    holder.progressBar.progress = 0
                    // 未上传，需要上传
                    if (item.mediaInfo.type == "type_photo") { //照片
                        //照片本身
                        val bean =
                            VideoCloudUtil.toFileCloudBean(item.mediaInfo.logoPath) ?: return showUploadFailure(holder, position)
                        // Stage one uploads the file built from logoPath, with the last flag
                        // false. Its listener's onPause starts stage two and its onResume records
                        // failure, so stage two only ever runs after stage one reports through
                        // onPause.
                        val task =
                            CloudUploadTask(bean,
                                item.storage,
                                object : PlayerStateListener {
                                    // onStart is posted to the UI handler like the other
                                    // callbacks in this listener.
                                    override fun onStart() {
                                        // Posted because the task's callbacks come from the
                                        // executor thread. The layoutPosition check skips view
                                        // changes when, by the time the post runs, the holder has
                                        // been recycled for another row.
                                        MyApplication.getUiHandler().post {
                                            if (holder.layoutPosition == position) {
                                                holder.clUploading.visibility = View.VISIBLE
                                                holder.group.visibility = View.GONE
                                                holder.progressBar.visibility = View.VISIBLE
                                                holder.progressBar.progress = 0
                                            }
                                        }
                                    }

                                    // onPause is handled as stage one finishing: it launches the
                                    // upload of the processed cover image built from
                                    // imageTempPath.
                                    override fun onPause() {
                                        MyApplication.getUiHandler().post {
                                            startUpload(item, this@MaterialUploadAdapter, holder, position)
                                        }
                                    }

                                    // onResume is handled as stage one failing; stage two is then
                                    // never started for this bind.
                                    override fun onResume() {
                                        MyApplication.getUiHandler().post {
                                            showFailure(holder, this@MaterialUploadAdapter, position)
                                        }
                                    }

                                    override fun onStateChanged(progress: Int) {
                                        MyApplication.getUiHandler().post {
                                            showProgress(holder, progress)
                                        }
                                    }

                                    private fun showProgress(
                                        holder: ContentHolder,
                                        progress: Int,
                                    ) {
                                        // If the recycled holder now shows another row it is left
                                        // alone, and this task's progress is dropped rather than
                                        // stored.
                                        if (holder.layoutPosition != position) return
                                        holder.clUploading.visibility = View.VISIBLE
                                        holder.group.visibility = View.GONE
                                        holder.progressBar.visibility = View.VISIBLE
                                        // Stage one fills the lower half of the bar with integer
                                        // division: a reported 60 shows as 30, 99 as 49 and 100 as
                                        // 50.
                                        holder.progressBar.progress = (progress / 2)
                                    }

                                    // Views change only if the holder still shows this row. The
                                    // false result is recorded and reported either way, so the map
                                    // stays correct even after scrolling.
                                    private fun showFailure(holder: ContentHolder, adapter: MaterialUploadAdapter, position: Int) {
                                        if (holder.layoutPosition == position) {
                                            holder.clUploading.visibility = View.VISIBLE
                                            holder.group.visibility = View.VISIBLE
                                            holder.progressBar.visibility = View.GONE
                                            holder.statusText.text = "上传失败"
                                            holder.statusIcon.setImageResource(R.drawable.ic_fail)
                                        }
                                        adapter.uploadResults[position] = false
                                        adapter.uploadStatusCallBack?.invoke(adapter.uploadResults)
                                    }

                                    // Called on the UI thread from stage one's onPause. It builds
                                    // the stage-two source from imageTempPath; if that yields
                                    // null, it reports failure instead of starting a task.
                                    private fun startUpload(
                                        item: MediaDataItem,
                                        adapter: MaterialUploadAdapter,
                                        holder: ContentHolder,
                                        position: Int,
                                    ) {
                                        //封面图（处理过的）
                                        val compressBean =
                                            VideoCloudUtil.toFileCloudBean(item.mediaInfo!!.imageTempPath) ?: return showFailure(holder, adapter, position)
                                        // Stage two has its own listener. onStart is ignored so
                                        // the bar keeps stage one's last value, onPause leads to
                                        // success and onResume to failure.
                                        val compressTask =
                                            CloudUploadTask(compressBean,
                                                item.storage,
                                                object : PlayerStateListener {
                                                    override fun onStart() {}

                                                    override fun onPause() {
                                                        MyApplication.getUiHandler().post {
                                                            showSuccess(holder, adapter, position)
                                                        }
                                                    }

                                                    override fun onResume() {
                                                        MyApplication.getUiHandler().post {
                                                            showFailure(holder, adapter, position)
                                                        }
                                                    }

                                                    override fun onStateChanged(progress: Int) {
                                                        MyApplication.getUiHandler().post { showProgress(holder, progress) }
                                                    }

                                                    private fun showProgress(
                                                        holder: ContentHolder,
                                                        progress: Int
                                                    ) {
                                                        if (holder.layoutPosition != position) return
                                                        // Stage two fills the upper half: a reported 0 shows
                                                        // as 50, 40 as 70 and 100 as 100. It only sets the
                                                        // value and leaves visibility as stage one left it.
                                                        holder.progressBar.progress = (progress / 2 + 50)
                                                    }

                                                    // This is the only place a photo row that really
                                                    // uploaded is recorded true. The result is written
                                                    // even if the holder now shows another row; only the
                                                    // view update is guarded.
                                                    private fun showSuccess(holder: ContentHolder, adapter: MaterialUploadAdapter, position: Int) {
                                                        if (holder.layoutPosition == position) {
                                                            holder.clUploading.visibility = View.VISIBLE
                                                            holder.group.visibility = View.VISIBLE
                                                            holder.progressBar.visibility = View.GONE
                                                            holder.statusText.text = "上传成功"
                                                            holder.statusIcon.setImageResource(R.drawable.upload)
                                                        }
                                                        adapter.uploadResults[position] = true
                                                        adapter.uploadStatusCallBack?.invoke(adapter.uploadResults)
                                                    }

                                                    private fun showFailure(holder: ContentHolder, adapter: MaterialUploadAdapter, position: Int) {
                                                        if (holder.layoutPosition == position) {
                                                            holder.clUploading.visibility = View.VISIBLE
                                                            holder.group.visibility = View.VISIBLE
                                                            holder.progressBar.visibility = View.GONE
                                                            holder.statusText.text = "上传失败"
                                                            holder.statusIcon.setImageResource(R.drawable.ic_fail)
                                                        }
                                                        adapter.uploadResults[position] = false
                                                        adapter.uploadStatusCallBack?.invoke(adapter.uploadResults)
                                                    }
                                                }, false)
                                        //上传封面图
                                        adapter.threadPoolExecutor.execute(compressTask)
                                    }
                                }, false)
                        //上传原照片
                        threadPoolExecutor.execute(task)
                    } else if (item.mediaInfo.type == "type_video") { //视频
                        // Video stage one uploads the file from getMediaFile with the flag true.
                        // Its listener ignores progress, so the bar holds at 0 until stage two
                        // reports.
                        val bean = VideoCloudUtil.getMediaFile(item.mediaInfo) ?: return showUploadFailure(holder, position)
                        //视频
                        val task =
                            CloudUploadTask(bean,
                                item.storage,
                                object : PlayerStateListener {


                                    // Same reset as in the photo branch, posted to the UI thread
                                    // and skipped if the holder was rebound.
                                    override fun onStart() {
                                        MyApplication.getUiHandler().post {
                                            if (holder.layoutPosition == position) {
                                                holder.clUploading.visibility = View.VISIBLE
                                                holder.group.visibility = View.GONE
                                                holder.progressBar.visibility = View.VISIBLE
                                                holder.progressBar.progress = 0
                                            }
                                        }
                                    }

                                    // As for photos, onPause starts stage two and onResume records
                                    // failure.
                                    override fun onPause() {
                                        MyApplication.getUiHandler().post {
                                            startUpload(item, this@MaterialUploadAdapter, holder, position)
                                        }
                                    }

                                    override fun onResume() {
                                        MyApplication.getUiHandler().post {
                                            showFailure(holder, this@MaterialUploadAdapter, position)
                                        }
                                    }

                                    override fun onStateChanged(progress: Int) {}
                                    // Builds the stage-two source with getMediaCloudFile from the
                                    // whole mediaInfo. A null result is reported as failure
                                    // without starting a task.
                                    private fun startUpload(
                                        item: MediaDataItem,
                                        adapter: MaterialUploadAdapter,
                                        holder: ContentHolder,
                                        position: Int,
                                    ) {
                                        //封面图（处理过的
                                        val compressBean =
                                            VideoCloudUtil.getMediaCloudFile(item.mediaInfo) ?: return showFailure(holder, adapter, position)
                                        // The flag is true here as in video stage one, whereas
                                        // both photo tasks pass false.
                                        val compressTask =
                                            CloudUploadTask(compressBean,
                                                item.storage,
                                                object : PlayerStateListener {
                                                    override fun onStart() {}

                                                    override fun onPause() {
                                                        MyApplication.getUiHandler().post {
                                                            showSuccess(holder, adapter, position)
                                                        }
                                                    }

                                                    override fun onResume() {
                                                        MyApplication.getUiHandler().post {
                                                            showFailure(holder, adapter, position)
                                                        }
                                                    }

                                                    override fun onStateChanged(progress: Int) {
                                                        MyApplication.getUiHandler().post { showProgress(holder, progress) }
                                                    }

                                                    // Records true for the row even when the holder has
                                                    // been recycled; views change only if it still shows
                                                    // position.
                                                    private fun showSuccess(holder: ContentHolder, adapter: MaterialUploadAdapter, position: Int) {
                                                        if (holder.layoutPosition == position) {
                                                            holder.clUploading.visibility = View.VISIBLE
                                                            holder.group.visibility = View.VISIBLE
                                                            holder.progressBar.visibility = View.GONE
                                                            holder.statusText.text = "上传成功"
                                                            holder.statusIcon.setImageResource(R.drawable.upload)
                                                        }
                                                        adapter.uploadResults[position] = true
                                                        adapter.uploadStatusCallBack?.invoke(adapter.uploadResults)
                                                    }

                                                    private fun showFailure(holder: ContentHolder, adapter: MaterialUploadAdapter, position: Int) {
                                                        if (holder.layoutPosition == position) {
                                                            holder.clUploading.visibility = View.VISIBLE
                                                            holder.group.visibility = View.VISIBLE
                                                            holder.progressBar.visibility = View.GONE
                                                            holder.statusText.text = "上传失败"
                                                            holder.statusIcon.setImageResource(R.drawable.ic_fail)
                                                        }
                                                        adapter.uploadResults[position] = false
                                                        adapter.uploadStatusCallBack?.invoke(adapter.uploadResults)
                                                    }

                                                    private fun showProgress(
                                                        holder: ContentHolder,
                                                        progress: Int
                                                    ) {
                                                        if (holder.layoutPosition != position) return
                                                        holder.clUploading.visibility = View.VISIBLE
                                                        holder.group.visibility = View.GONE
                                                        holder.progressBar.visibility = View.VISIBLE
                                                        // Video stage two uses the full bar, so a reported
                                                        // 40 shows as 40, because stage one adds nothing to
                                                        // it. Unlike photo stage two, this also re-shows the
                                                        // overlay and hides the status group.
                                                        holder.progressBar.progress = (progress)
                                                    }
                                                }, true)
                                        //上传封面图
                                        adapter.threadPoolExecutor.execute(compressTask)
                                    }

                                    // Failure handler for video stage one, with the same effect as
                                    // the photo one: views are updated only while the holder is
                                    // still bound to position, and false is recorded and reported
                                    // in every case.
                                    private fun showFailure(
                                        holder: ContentHolder,
                                        adapter: MaterialUploadAdapter,
                                        position: Int
                                    ) {
                                        if (holder.layoutPosition == position) {
                                            holder.clUploading.visibility = View.VISIBLE
                                            holder.group.visibility = View.VISIBLE
                                            holder.progressBar.visibility = View.GONE
                                            holder.statusText.text = "上传失败"
                                            holder.statusIcon.setImageResource(R.drawable.ic_fail)
                                        }
                                        adapter.uploadResults[position] = false
                                        adapter.uploadStatusCallBack?.invoke(adapter.uploadResults)
                                    }

                                }, true)
                        // Submitted from the bind call. Whether it starts at once or queues
                        // depends on the executor given to the constructor.
                        threadPoolExecutor.execute(task)
                    }
                } else {
                    //直接视为上传成功
                    uploadResults[position] = true
                    // The map write and the callback happen during bind, so a row that needs no
                    // upload is counted again, with the same true value, on every rebind.
                    uploadStatusCallBack?.invoke(uploadResults)
                    holder.group.visibility = View.VISIBLE
                    holder.progressBar.visibility = View.GONE
                    holder.statusText.text = "上传成功"
                    holder.clUploading.visibility = View.VISIBLE
                    holder.statusIcon.setImageResource(R.drawable.upload)
                }
            }
            // Status 2 shows failure but, unlike status 3, writes nothing to uploadResults. The
            // position is therefore absent from the map unless a task or an earlier bind wrote to
            // it.
            2 -> { //上传失败
                holder.clUploading.visibility = View.VISIBLE
                holder.group.visibility = View.VISIBLE
                holder.progressBar.visibility = View.GONE
                holder.statusText.text = "上传失败"
                holder.statusIcon.setImageResource(R.drawable.ic_fail)
            }
            // Status 3 is recorded true and reported to the callback on each bind, not only once.
            3 -> { //上传完成
                uploadResults[position] = true
                uploadStatusCallBack?.invoke(uploadResults)
                holder.group.visibility = View.VISIBLE
                holder.progressBar.visibility = View.GONE
                holder.statusText.text = "上传成功"
                holder.clUploading.visibility = View.VISIBLE
                holder.statusIcon.setImageResource(R.drawable.upload)
            }
            // A duplicate uses the failure icon with its own text and, like status 2, leaves
            // uploadResults untouched.
            4 -> { //重复素材
                holder.clUploading.visibility = View.VISIBLE
                holder.group.visibility = View.VISIBLE
                holder.progressBar.visibility = View.GONE
                holder.statusText.text = "重复素材"
                holder.statusIcon.setImageResource(R.drawable.ic_fail)
            }
        }
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Title, tip and placeholder rows get no per-position data here. Title rows are wired
        // once, when their holder is created.
        when (getItemViewType(position)) {
            TYPE_CONTENT -> {
                val contentHolder = holder as ContentHolder
                // A missing mediaInfo passes an empty path. bindUploadState then returns early
                // with the overlay hidden.
                ImageLoader.loadImageWithCrossFade(context,
                    items!![position].mediaInfo?.imagePath ?: "",
                    R.drawable.placeholder_rectangle,
                    contentHolder.thumbnail)
                bindUploadState(contentHolder, items?.get(position)!!, position)
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): RecyclerView.ViewHolder {
        // Each view type inflates its own layout. An unknown type becomes a PlaceHolder rather
        // than throwing.
        return when (viewType) {
            TYPE_TITLE -> {
                TitleHolder(parent.inflater.inflate(R.layout.item_material_upload_title,
                    parent,
                    false));
            }
            TYPE_TIP -> {
                TipHolder(parent.inflater.inflate(R.layout.item_material_upload_tip,
                    parent,
                    false));
            }
            TYPE_CONTENT -> {
                ContentHolder(parent.inflater.inflate(R.layout.item_material_upload_content,
                    parent,
                    false));
            }
            else -> {
                PlaceHolder(parent.inflater.inflate(R.layout.item_material_upload_place,
                    parent,
                    false));
            }
        }
    }

    //内容
    class ContentHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Views are looked up once per holder. The upload listeners capture this holder and
         * compare its layoutPosition with the bound position before writing to any of these views.
         */
        val thumbnail = view.findViewById<ImageView>(R.id.iv_thumbnail)
        val group = view.findViewById<Group>(R.id.group)
        val progressBar = view.findViewById<ProgressBar>(R.id.progress)
        val clUploading = view.findViewById<ConstraintLayout>(R.id.layout_uploading)
        val statusIcon = view.findViewById<ImageView>(R.id.iv_status_icon)
        val statusText = view.findViewById<TextView>(R.id.tv_status)

        init {
            // The upload overlay gets its background colour and 8 dp rounded corners here, once
            // per holder rather than on every bind.
            clUploading.setCornerBackground(Color.parseColor("#99000000"),
                8F.dpToPx())
        }
    }

    //标题
    inner class TitleHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * TitleHolder is an inner class so that its init block can reach the adapter's
         * editTextCallBack.
         */
        val editContent = view.findViewById<EditText>(R.id.et_material_desc)
        val clContent = view.findViewById<ConstraintLayout>(R.id.layout_content)
        val countText = view.findViewById<TextView>(R.id.tv_number_tip)

        init {
            clContent.setCornerBackground(Color.parseColor("#f5f5f5"),
                8F.dpToPx())
            // Runs once per created TitleHolder, before the watcher is attached. Text set by the
            // callback at this point does not update the count until the next edit.
            editTextCallBack(editContent)

            // The watcher is added only in init, so recycled title holders never stack extra
            // watchers.
            editContent.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int,
                ) {
                }

                override
                //s代表改变后的全部文字，也就是全部备注信息；count代表本次改变增加的文字数
                fun onTextChanged(
                    s: CharSequence,
                    start: Int,
                    before: Int,
                    count: Int,
                ) {
                }

                // The counter shows the full current length after each change, deletions included,
                // not the number of characters just typed.
                override fun afterTextChanged(s: Editable) {
                    //计数
                    countText.text = s.length.toString()
                }
            })
        }
    }

    //提示
    class TipHolder(view: View) : RecyclerView.ViewHolder(view) {}

    //占位
    class PlaceHolder(view: View) : RecyclerView.ViewHolder(view) {}
}
