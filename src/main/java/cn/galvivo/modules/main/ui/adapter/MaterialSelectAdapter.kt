/*
 * Drives a media picker grid that mixes date title rows (view type 1) with media rows
 * (ITEM_CONTENT), and keeps the picked items in selectedItems in tap order. Binding a video row
 * that lacks a thumbnail path or a positive duration first calls MediaThumbUtil.updateVideoInfo
 * inline. If that still leaves the fields unset and the video is not marked unavailable, a
 * ThumbnailTask runs on a lazily created five-thread pool and posts notifyItemChanged, so the row
 * binds again with the new values. Tapping an image adds it up to a limit of nine, each numbered
 * by selectNum, and tapping it again removes it and renumbers the rest. Tapping a video clears the
 * selection and opens VideoCropActivity with the values stored by setCropConfig. Each change is
 * reported through selectCallBack.
 */
package cn.galvivo.modules.main.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.utils.widget.ImageFilterView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder

import cn.galvivo.application.MyApplication
import cn.galvivo.modules.album_new.model.bean.MediaInfo
import cn.galvivo.modules.album_new.ui.activity.VideoCropActivity
import cn.galvivo.modules.main.model.bean.MediaDataItem
import cn.galvivo.util.MediaThumbUtil
import cn.galvivo.util.ToastUtils2
import cn.galvivo.util.ValidationUtils
import cn.galvivo.util.dpToPx
import cn.galvivo.util.getContext
import cn.galvivo.util.layoutInflater
import cn.galvivo.util.setCornerBackground

import cn.galvivo.R

import app.draft.TaskScheduler
import app.media3.PhotoUtil
import app.util2.ImageLoader

import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue

class MaterialSelectAdapter(val context: Context, val serialExecutor: TaskScheduler): RecyclerView.Adapter<ViewHolder>() {
    /**
     * The queue and the pool are created the first time a video row needs background thumbnail
     * work, then reused for every later such row.
     */
    private var loadQueue: LinkedBlockingQueue<ThumbnailTask>? = null
    private var executor: ExecutorService? = null
    /**
     * These crop settings are read only when a video is tapped and are passed unchanged to
     * VideoCropActivity; until setCropConfig runs they are 0, false and null.
     */
    private var cropWidth: Int = 0
    private var cropHeight: Int = 0
    private var duration: Long = 0
    private var needsCrop: Boolean = false
    private var sourcePage: String? = null

    /**
     * Replacing the list redraws every row but leaves selectedItems as it is, so earlier picks
     * stay in the selection.
     */
    var data: MutableList<out MediaDataItem>? = null
        @SuppressLint("NotifyDataSetChanged")
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getItemViewType(position: Int): Int {
        // The item's own type field picks the row layout.
        return data!![position].type
    }

    override fun getItemCount(): Int {
        if (data == null) return 0
        return data!!.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val itemViewType = getItemViewType(position)
        if (itemViewType == 1) {
            val titleHolder = holder as TitleHolder
            titleHolder.titleView.text = data!![position].date ?: ""
        } else if (itemViewType == ITEM_CONTENT) {
            val contentHolder = holder as ContentHolder
            // Fast path: a video that already has a thumbnail path and a positive duration shows
            // its cached thumbnail and a length badge.
            if (data!![position].mediaInfo?.type ?: "" == "type_video" && ValidationUtils.isStringNotEmpty(data!![position].mediaInfo?.imagePath) && data!![position].mediaInfo?.duration!! > 0) {
                val duration = data!![position].mediaInfo?.duration ?: 0f
                val length = Math.round(duration)

                // The duration is rounded to whole seconds and split into minutes and seconds,
                // with minutes not capped at 60. For example, 125.4 becomes 125 and shows "02:05",
                // and 3725 shows "62:05".
                contentHolder.lengthView.text = String.format(Locale.CHINA, "%02d:%02d",length / 60,length % 60)
                contentHolder.lengthView.visibility = View.VISIBLE
                ImageLoader.loadImageWithCrossFade(context, data!![position].mediaInfo?.imagePath ?: "", cn.galvivo.R.drawable.album_default_bg, contentHolder.thumbnail)
            } else if (data!![position].mediaInfo?.type ?: "" == "type_video") {
                // Fills in the video info on the binding thread, then checks the same two fields
                // again before falling back to background work.
                MediaThumbUtil.updateVideoInfo(data!![position].mediaInfo, false)
                if (ValidationUtils.isStringNotEmpty(data!![position].mediaInfo?.imagePath) && data!![position].mediaInfo?.duration!! > 0) {
                    val duration = data!![position].mediaInfo?.duration ?: 0f
                    val length = Math.round(duration)

                    contentHolder.lengthView.text = String.format(Locale.CHINA, "%02d:%02d",length / 60,length % 60)
                    contentHolder.lengthView.visibility = View.VISIBLE
                    ImageLoader.loadImageWithCrossFade(context, data!![position].mediaInfo?.imagePath ?: "", cn.galvivo.R.drawable.album_default_bg, contentHolder.thumbnail)
                } else if (data!![position].mediaInfo != null && !data!![position].mediaInfo!!.videoAvaiable) {
                    ImageLoader.loadResourceId(context, cn.galvivo.R.drawable.album_default_bg, contentHolder.thumbnail)
                    contentHolder.lengthView.visibility =  View.GONE
                } else {
                    if (loadQueue == null) {
                        loadQueue = LinkedBlockingQueue()
                    }
                    if (executor == null) {
                        // 定义线程
                        executor = Executors.newFixedThreadPool(5)
                    }

                    // The task keeps the media info and the position as they are at bind time, and
                    // later refreshes that position.
                    val data = ThumbnailTask(data!![position].mediaInfo, position)
                    try {
                        // The put and the take run back to back on the binding thread, so the task
                        // just queued is the one handed to the pool.
                        loadQueue?.put(data)
                        executor?.execute(loadQueue?.take()!!)
                    } catch (e: InterruptedException) {
                    }
                }
            } else {
                // Non-video items load straight from imagePath and never show a length badge.
                ImageLoader.loadImageWithCrossFade(context, data!![position].mediaInfo?.imagePath ?: "", cn.galvivo.R.drawable.album_default_bg, contentHolder.thumbnail)
                contentHolder.lengthView.visibility =  View.GONE
            }

            // A selected row shows the overlay with its selectNum, which is its 1-based place in
            // the selection.
            if (data!![position].isSelect) {
                contentHolder.itemLayout.visibility = View.VISIBLE
                contentHolder.countView.text = (data!![position].mediaInfo?.selectNum ?: 0).toString()
            } else {
                contentHolder.itemLayout.visibility = View.GONE
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val holder: ViewHolder
        // Any view type other than ITEM_CONTENT gets a title holder.
        if (viewType == ITEM_CONTENT) {
            holder = ContentHolder(parent.layoutInflater.inflate(cn.galvivo.R.layout.item_album, parent, false))
        } else {
            holder = TitleHolder(parent.layoutInflater.inflate(cn.galvivo.R.layout.item_date_title, parent, false))
        }
        return holder
    }

    /**
     * The callback receives selectedItems itself, not a copy.
     */
    fun setSelectCallBack(selectCallBack: (MutableList<out MediaDataItem>) -> Unit) {
        this.selectCallBack = selectCallBack
    }

    /**
     * Stores the crop settings that are forwarded when a video is tapped.
     */
    fun setCropConfig(cropWidth: Int, cropHeight: Int, needsCrop: Boolean, duration: Long, source: String) {
        this.cropWidth = cropWidth
        this.cropHeight = cropHeight
        this.needsCrop = needsCrop
        this.duration = duration
        sourcePage = source
    }

    /**
     * Runs on a pool thread. It refreshes the video info only while the thumbnail path is empty or
     * the duration is not positive. It then posts notifyItemChanged to the UI handler, so the row
     * binds again on the main thread.
     */
    internal inner class ThumbnailTask(var mediaInfo: MediaInfo?, var position: Int) : Runnable {
        override fun run() {
            if (mediaInfo != null) {
                if (ValidationUtils.isStringEmpty(mediaInfo!!.imagePath) || mediaInfo!!.duration!! <= 0) {
                    MediaThumbUtil.updateVideoInfo(mediaInfo, true)
                    MyApplication.getUiHandler().post {
                        notifyItemChanged(position)
                    }
                }
            }
        }
    }

    class TitleHolder(view: View) : ViewHolder(view) {
        val titleView: TextView = view.findViewById(R.id.tv_title)
    }

    @SuppressLint("NotifyDataSetChanged")
    inner class ContentHolder(view: View) : ViewHolder(view) {
        val thumbnail: ImageFilterView = view.findViewById(cn.galvivo.R.id.iv_thumb)
        val lengthView: TextView = view.findViewById(cn.galvivo.R.id.tv_length)
        val countView: TextView = view.findViewById(R.id.tv_count)
        val itemLayout: ConstraintLayout = view.findViewById(cn.galvivo.R.id.item_layout)

        init {
            lengthView.setCornerBackground(Color.parseColor("#b3ffffff"), 10f.dpToPx())
            thumbnail.setOnClickListener {
                // Taps are ignored while the holder has no adapter position.
                if (adapterPosition < 0) {
                    return@setOnClickListener
                }
                if (data!![adapterPosition].mediaInfo == null) {
                    return@setOnClickListener
                }
                // Deselect path: every remaining item numbered above the removed one moves down by
                // one. For example, with picks 1, 2 and 3, removing 2 turns 3 into 2. All rows
                // redraw because other rows' numbers change.
                if (data!![adapterPosition].isSelect && selectedItems.contains(data!![adapterPosition])) {
                    selectedItems.remove(data!![adapterPosition])
                    for (i in 0 until selectedItems.size) {
                        if (selectedItems[i].mediaInfo == null) {
                            continue
                        }
                        if (selectedItems[i].mediaInfo!!.selectNum > data!![adapterPosition].mediaInfo!!.selectNum) {
                            selectedItems[i].mediaInfo!!.selectNum = selectedItems[i].mediaInfo!!.selectNum - 1
                        }
                    }
                    data!![adapterPosition].isSelect = false
                    notifyDataSetChanged()
                } else {
                    // Only non-video taps get this far, and they are refused once nine items are
                    // selected.
                    if (selectedItems.size >= 9) {
                        ToastUtils2.showShortToast("选择内容每次最多选择9份")
                        return@setOnClickListener
                    }
                    if (data!![adapterPosition].mediaInfo!!.type == "type_video") {
                        // Videos shorter than 3 seconds are refused before the current selection
                        // is touched.
                        if (data!![adapterPosition].mediaInfo!!.duration!! < 3f) {
                            ToastUtils2.showShortToast("上传视频不能小于3秒")
                            return@setOnClickListener
                        }
                        // A video replaces the whole selection and opens the crop screen. Earlier
                        // items are deselected and the callback gets the emptied selection; the
                        // video itself gets neither selectNum nor isSelect.
                        for (item in selectedItems) {
                            item.isSelect = false
                        }
                        selectedItems.clear()
                        notifyDataSetChanged()
                        selectCallBack?.invoke(selectedItems)
                        // After the callback sees the cleared list, the video becomes the only
                        // entry and is passed to the crop screen. The crop screen gets
                        // videoTempPath when it is set, otherwise videoPath, otherwise an empty
                        // string.
                        selectedItems.add(data!![adapterPosition])
                        VideoCropActivity.showActivityWithLength(this.getContext(), data!![adapterPosition].mediaInfo!!.videoTempPath ?: data!![adapterPosition].mediaInfo!!.videoPath ?: "", false,false, cropWidth, cropHeight,
                            true, selectedItems, needsCrop, duration, sourcePage
                        )
                        return@setOnClickListener
                    }
                    val mediaInfo = data!![adapterPosition].mediaInfo!!
                    // Images larger than 4 MiB (4,194,304 bytes) go through
                    // PhotoUtil.getMaterialImagePath with their temp path and size before they are
                    // added.
                    if (mediaInfo.size > 1024 * 1024 * 4) {
                        PhotoUtil.getMaterialImagePath(mediaInfo.imageTempPath,mediaInfo.width,mediaInfo.height)
                    }
                    selectedItems.add(data!![adapterPosition])
                    // The number is the new selection size, so picks are numbered 1..n in tap
                    // order; the third pick gets 3.
                    data!![adapterPosition].mediaInfo!!.selectNum = selectedItems.size
                    data!![adapterPosition].isSelect = true
                    // Only this row needs redrawing, because adding a pick does not change the
                    // other rows' numbers.
                    notifyItemChanged(adapterPosition)
                }
                // Both the add path and the remove path report the updated selection here.
                selectCallBack?.invoke(selectedItems)
            }
        }
    }

    companion object {
        /**
         * View type of a media item.
         */
        private const val ITEM_CONTENT = 2
    }

    /**
     * Stays null until setSelectCallBack is called; until then, selection changes are not
     * reported.
     */
    private var selectCallBack : ((MutableList<out MediaDataItem>) -> Unit)? = null
    /**
     * Holds the picked items in tap order; the callback and VideoCropActivity receive this same
     * list.
     */
    val selectedItems = mutableListOf<MediaDataItem>()
}
