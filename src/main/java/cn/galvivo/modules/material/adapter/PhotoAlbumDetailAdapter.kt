/*
 * Drives a list that mixes section-title rows (String entries) with feed rows (FeedsBean entries),
 * each feed row holding a nested three-column image grid backed by PhotoAlbumDetailImageAdapter.
 * Assigning data redraws the whole list, and sourceType, groupId and fileId are handed down to
 * each grid adapter and into analytics events. Tapping a feed's more button passes the feed id, a
 * RemoveFeedCallback and the material count to the MaterialListView listener. When that task
 * reports success, the feed captured at tap time is removed from the shared data list and the list
 * is redrawn.
 */
package cn.galvivo.modules.material.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import analytics2.StatUtil
import app.util2.ImageLoader
import cn.galvivo.R
import cn.galvivo.evvivo.ui.RoundRectImageView
import cn.galvivo.modules.material.bean.PhotoAlbumDetialBean
import cn.galvivo.modules.material.decoration.ItemDecoration
import cn.galvivo.net.ServerHandler
import cn.galvivo.util.inflater
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import material.album.MaterialListView
import material.album.TaskCallback
import java.util.LinkedHashMap

class PhotoAlbumDetailAdapter(
    val listener: MaterialListView,
    val groupId: String?,
    val fileId: String?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val TYPE_TITLE = 1
        const val TYPE_CONTENT = 2
    }

    /**
     * Read at bind time. Values 0 and 1 show the more button on every feed and log an event; other
     * values show it only on the current user's feeds. Rows already bound keep the old behaviour
     * until rebound.
     */
    var sourceType: Int = 0

    /**
     * Entries are String titles or FeedsBean feeds. RemoveFeedCallback removes items from this
     * same list in place. A null list yields zero items.
     */
    var data: MutableList<Any>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    /**
     * Anything that is not a FeedsBean is drawn as a title. This indexes data without a null
     * check, which holds because getItemCount is zero while data is null.
     */
    override fun getItemViewType(position: Int): Int {
        return if (data!![position] is String) {
            TYPE_TITLE
        } else if (data!![position] is PhotoAlbumDetialBean.GroupsBean.FeedsBean) {
            TYPE_CONTENT
        } else {
            TYPE_TITLE
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == TYPE_TITLE) {
            val textView = (holder as TitleHolder).textView
            // toString shows a String title exactly as stored.
            textView.text = data!![position].toString()
        } else if (getItemViewType(position) == TYPE_CONTENT) {
            val feedsBean = data!![position] as PhotoAlbumDetialBean.GroupsBean.FeedsBean
            val contentHolder = holder as ContentHolder
            contentHolder.nameView.text = feedsBean.name
            val context = contentHolder.coverImage.context
            // Loads the author's icon, falling back to the default head icon when the user or URL
            // is missing.
            ImageLoader.loadImageLegacyNoTransform(context, feedsBean.user?.icon_url, R.drawable.default_headicon,
                contentHolder.coverImage)
            // Source types 0 and 1 always show the more button; otherwise only the feed's own author sees it
            if (sourceType != 0 && sourceType != 1) {
                if (feedsBean.user != null) {
                    if (feedsBean.user!!.id == ServerHandler.getCurrentUserId()) {
                        contentHolder.moreButton.visibility = View.VISIBLE
                    } else {
                        contentHolder.moreButton.visibility = View.GONE
                    }
                } else {
                    contentHolder.moreButton.visibility = View.GONE
                }
            } else {
                contentHolder.moreButton.visibility = View.VISIBLE
                // The LinkedHashMap keeps the key order. Kotlin's toString on a null value yields
                // "null", so a missing groupId or user is sent as the text "null".
                val properties: MutableMap<String, String> = LinkedHashMap()
                properties["groupId"] = groupId.toString()
                properties["fileId"] = fileId.toString()
                properties["createdId"] = feedsBean.user?.id.toString()
                // This runs on every bind of a feed row, so scrolling a row back into view logs
                // the event again.
                StatUtil.onEvent(
                    53707008,
                    properties
                )
            }
            // The inner image grid's layout is configured only once per holder; its adapter is
            // rebuilt for each feed that has a user, so the author id, feed id and source type
            // follow the bound feed.
            if (contentHolder.imageAdapter == null) {
                // Three images per grid row.
                contentHolder.rcvImage.layoutManager = GridLayoutManager(contentHolder.rcvImage.context, 3)
                contentHolder.rcvImage.addItemDecoration(ItemDecoration(contentHolder.rcvImage.context, 2, 0))
                (contentHolder.rcvImage.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            }
            // If a reused holder is bound to a feed without a user, the old grid adapter is kept
            // and only feedId and data change. The grid then still carries the previous feed's
            // author id.
            if (contentHolder.imageAdapter == null || feedsBean.user != null) {
                // The first feed bound to a new holder may have no user; its grid then takes 0
                // as the author id.
                contentHolder.imageAdapter =
                    PhotoAlbumDetailImageAdapter(
                        this, listener,
                        sourceType, feedsBean.user?.id ?: 0, groupId, fileId
                    )
                contentHolder.rcvImage.adapter = contentHolder.imageAdapter
            }
            contentHolder.imageAdapter?.feedId = feedsBean.feed_id
            contentHolder.imageAdapter?.data = feedsBean.materials
            // Replaces the feed name set earlier; with no user, the name view ends up empty.
            contentHolder.nameView.text = feedsBean.user?.name
        }
    }


    /**
     * viewType comes from getItemViewType, so it is one of the two constants.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        if (viewType == TYPE_TITLE) {
            val view = parent.inflater.inflate(R.layout.item_material_title, parent, false)
            holder = TitleHolder(view)
        } else if (viewType == TYPE_CONTENT) {
            val view = parent.inflater.inflate(R.layout.item_photo_album_detail, parent, false)
            holder = ContentHolder(view)
        } else {
            val view = parent.inflater.inflate(R.layout.item_photo_album_name, parent, false)
            holder = TitleHolder(view)
        }
        return holder
    }

    /**
     * The layout's root view must be a TextView, or this cast throws.
     */
    inner class TitleHolder(view: View) : RecyclerView.ViewHolder(view) {
        val textView = itemView as TextView
    }

    inner class ContentHolder(view: View) : RecyclerView.ViewHolder(view) {

        val coverImage = view.findViewById<RoundRectImageView>(R.id.icon)
        val nameView = view.findViewById<TextView>(R.id.name)
        val rcvImage = view.findViewById<RecyclerView>(R.id.imageList)
        val moreButton = view.findViewById<ImageView>(R.id.more_button)

        /**
         * Null until the holder's first bind creates the grid adapter.
         */
        var imageAdapter: PhotoAlbumDetailImageAdapter? = null

        @SensorsDataInstrumented
        private fun onMoreClick(holder: ContentHolder, adapter: PhotoAlbumDetailAdapter, view: View) {
            // adapterPosition is negative while the holder is detached or a full refresh is
            // pending. The click is then still tracked but otherwise ignored.
            if (holder.adapterPosition < 0) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view)
                return
            }
            // The cast relies on the more button existing only in feed rows.
            val feed = adapter.data!![holder.adapterPosition] as PhotoAlbumDetialBean.GroupsBean.FeedsBean
            // Building the callback here captures the feed at the tapped position.
            val callback = RemoveFeedCallback(adapter, holder)
            // With no materials, no task is started and nothing is removed, but the click event
            // below is still logged.
            if (!feed.materials.isNullOrEmpty()) {
                adapter.listener.uploadMaterial(feed.feed_id, callback, feed.materials!!.size)
            }
            val properties: MutableMap<String, String> = LinkedHashMap()
            properties["groupId"] = adapter.groupId.toString()
            properties["fileId"] = adapter.fileId.toString()
            properties["createdId"] = feed.user?.id.toString()
            StatUtil.onEvent(
                53707009,
                properties
            )
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }

        inner class RemoveFeedCallback(
            private val adapter: PhotoAlbumDetailAdapter,
            private val holder: ContentHolder
        ) : TaskCallback {
            /**
             * Evaluated when the callback is constructed, that is at tap time.
             */
            private val feed: Any = adapter.data!![holder.adapterPosition]

            override fun success() {
                if (adapter.data != null) {
                    // The feed is captured when the button is tapped, so the tapped feed is
                    // removed even if the list changed before the upload finished.
                    adapter.data!!.remove(feed)
                }
                // Redraws the whole list even if data became null in the meantime.
                adapter.notifyDataSetChanged()
            }

            /**
             * On failure, the feed stays in the list unchanged.
             */
            override fun fail() {}
        }

        init {
            // The holder is passed rather than a position, so the position is read when the click
            // happens, not when the holder was created.
            moreButton.setOnClickListener { onMoreClick(this@ContentHolder, this@PhotoAlbumDetailAdapter, it) }
        }
    }


}
