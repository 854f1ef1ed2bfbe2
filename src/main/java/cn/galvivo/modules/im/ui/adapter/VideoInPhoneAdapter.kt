/*
 * Shows a grid of videos from a MediaInfo list, each cell with a thumbnail and an mm:ss duration,
 * and keeps the selection on the tapped video path. A bind uses the item's imagePath and duration
 * when both are present. Otherwise, for an available video, it wraps the item in a
 * PhoneVideoInfoRunable and passes it through a queue to a thread pool; the adapter creates both
 * lazily if the caller gave none. A tap rewrites isselect flags in the shared list, rebinds every
 * cell and hands the whole list to the listener.
 */
package cn.galvivo.modules.im.ui.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import autoplay.AutoPlayPresenter
import callback.MediaListCallback
import cn.galvivo.R
import cn.galvivo.application.MyApplication
import cn.galvivo.modules.album_new.model.bean.MediaInfo
import cn.galvivo.modules.im.model.bean.PhoneVideoInfoRunable
import cn.galvivo.util.AppUtil
import cn.galvivo.util.EmptyCheckUtil
import cn.galvivo.util.LogUtil
import cn.galvivo.util.MediaThumbUtil
import cn.galvivo.util.inflater
import app.util2.ImageLoader

import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue

class VideoInPhoneAdapter(private var videoQueue: LinkedBlockingQueue<PhoneVideoInfoRunable>?, private var executor: ExecutorService?, val listener: MediaListCallback) : androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {

    /**
     * The holders' click handler changes isselect on these same objects. Null counts as an empty
     * grid.
     */
    private var data: List<MediaInfo>? = null

    /**
     * Width of one square cell: the screen width minus two 12dp margins, split in half. If the
     * screen is 1080 and dp2px(12f) gives 36, then (1080 - 72) / 2.0 = 504.
     */
    private val itemWidth = ((MyApplication.getScreenSize().width() - AppUtil.dp2px(12f) * 2) / 2.0).toInt()

    fun getData(): List<MediaInfo>? {
        return data
    }

    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    /**
     * Keeps the caller's list reference rather than a copy, then rebinds every row.
     */
    fun setData(mediaList: List<MediaInfo>?) {
        this.data = mediaList
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder builds only this holder type.
        val viewHolder = holder as VideoPhoneViewHolder

        viewHolder.bind(data!![position])
        // Both branches are needed because holders are reused, so a cell recycled from a selected
        // item must be hidden again.
        if (data!![position].isselect) {
            viewHolder.contentLayout.visibility = View.VISIBLE
        } else {
            viewHolder.contentLayout.visibility = View.GONE
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): androidx.recyclerview.widget.RecyclerView.ViewHolder {
        return VideoPhoneViewHolder(parent.inflater.inflate(R.layout.item_media_cell, parent, false))
    }

    /**
     * Lets the caller share a queue. If it is still null at bind time, bind creates one.
     */
    fun setVideoQueue(queue: LinkedBlockingQueue<PhoneVideoInfoRunable>?) {
        this.videoQueue = queue
    }

    fun getVideoQueue(): LinkedBlockingQueue<PhoneVideoInfoRunable>? {
        return this.videoQueue
    }

    fun setExecutor(executor: ExecutorService?) {
        this.executor = executor
    }

    fun getExecutor(): ExecutorService? {
        return executor
    }

    inner class VideoPhoneViewHolder(view: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(view) {
        private val thumbnailView: ImageView
        private val durationText: TextView
        private val selectLayout: ConstraintLayout
        val contentLayout: ConstraintLayout


        init {
            durationText = itemView.findViewById(R.id.duration_text)
            contentLayout = view.findViewById(R.id.cl_content)
            thumbnailView = itemView.findViewById(R.id.thumb_image)
            selectLayout = itemView.findViewById(R.id.cl_select)

            // Tapping a cell makes it the only selected path and reports the new state.
            selectLayout.setOnClickListener(View.OnClickListener { v ->
                if (adapterPosition < 0) {
                    return@OnClickListener
                }
                // Clears every item whose path differs from the tapped one. Items sharing the
                // tapped path keep their flag.
                for (j in 0 until data!!.size) {
                    if (data!![j].videoPath != data!![adapterPosition].videoPath) {
                        data!![j].isselect = false
                    }
                }
                // Toggles the tapped item, so a second tap deselects it.
                data!![adapterPosition].isselect = !data!![adapterPosition].isselect
                notifyDataSetChanged()
                // Passes the full list, not just the tapped item, so the listener must find the
                // selection itself.
                listener.onMediaList(data!!)
            })
        }

        fun bind(mediaInfo: MediaInfo?) {
            if (mediaInfo != null) {
                // Runs on every bind, before imagePath and duration are read below.
                MediaThumbUtil.updateVideoInfo(mediaInfo, false)
                // Needs both a thumbnail path and a positive duration. Otherwise it falls through
                // to the placeholder or background path.
                if (EmptyCheckUtil.isStringNotEmpty(mediaInfo.imagePath) && mediaInfo.duration > 0f) {
                    val videoDuration = AutoPlayPresenter.durationToSeconds(mediaInfo.duration)
                    val minute = videoDuration / 60
                    val second = videoDuration % 60
                    // Splits whole seconds into minutes and seconds. For example, 125 gives 2 and
                    // 5, shown as "02:05".
                    durationText.text = String.format(Locale.CHINA, "%02d:%02d", minute, second)
                    // Loads the thumbnail at itemWidth by itemWidth, with bg_photo_index as the
                    // placeholder.
                    ImageLoader.loadImageWithSizeAndCrop(thumbnailView.context,
                            mediaInfo.imagePath,
                            R.mipmap.bg_photo_index,
                            itemWidth, itemWidth, thumbnailView)
                } else {
                    // 如果视频缩略图无、无法获取到缩略图，使用默认缩略图设置
                    if (!mediaInfo.videoAvaiable) {
                        ImageLoader.loadResourceId(thumbnailView.context,
                                R.mipmap.bg_photo_no, thumbnailView)
                    } else {
                        if (videoQueue == null) {
                            videoQueue = LinkedBlockingQueue()
                        }

                        // A five-thread pool is created on first need and then reused by later
                        // binds.
                        if (executor == null) {
                            executor = Executors.newFixedThreadPool(5)
                        }

                        // Captures the adapter position at bind time, together with this adapter.
                        val videoRunable = PhoneVideoInfoRunable(mediaInfo,
                                adapterPosition, this@VideoInPhoneAdapter)
                        try {
                            // put and take can both throw InterruptedException, which is only
                            // logged. execute runs the queue's head, which is this runnable only
                            // when the queue held nothing older.
                            if (videoQueue != null) videoQueue!!.put(videoRunable)
                            executor!!.execute(videoQueue?.take())
                        } catch (e: InterruptedException) {
                            LogUtil.e(e)
                        }

                    }
                }
            }
        }
    }
}
