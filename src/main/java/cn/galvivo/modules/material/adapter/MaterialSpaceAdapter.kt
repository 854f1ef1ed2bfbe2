/*
 * Shows a mixed list in a RecyclerView: String entries become title rows and FeedsBean entries
 * become feed cards. A feed card shows the author, a nested three-column image grid, a manage
 * entry, the like state, a description with one tappable coloured link chosen by the feed's kind,
 * and a follow button. Follow, manage and like taps are passed to the AlbumTaskView listener along
 * with a callback. Those callbacks change `data` or the bean itself and then redraw the whole
 * list. Statistics events are recorded on each bind and on each tap. `setSpaceKind` must be called
 * before the first bind, because a holder reads it only once, when it builds its nested image
 * adapter.
 */
package cn.galvivo.modules.material.adapter

import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import analytics2.StatUtil
import app.util2.ImageLoader
import cn.galvivo.R
import cn.galvivo.evvivo.ui.RoundRectImageView
import cn.galvivo.modules.material.bean.GroupDynamicSpaceBean
import cn.galvivo.modules.material.decoration.ItemDecoration
import cn.galvivo.net.ServerHandler
import cn.galvivo.ui.handler.UnifyJumpHandler
import cn.galvivo.util.ValidationUtils
import cn.galvivo.util.inflater
import json.JsonUtil
import app.util2.JsonUtils
import material.album.ActionListener
import material.album.AlbumTaskView
import material.album.TaskCallback
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class MaterialSpaceAdapter :
    RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Handles follow, manage and like actions; the adapter passes it only the feed id, a state
     * value and, where needed, a callback.
     */
    val listener: AlbumTaskView
    /**
     * Nullable, so `toString()` places the text "null" in every stats map when there is no group.
     */
    val groupId: String?
    private var spaceKind = 0

    constructor(listener: AlbumTaskView, groupId: String?) {
        this.listener = listener
        this.groupId = groupId
    }

    /**
     * Each entry is a String (title) or a FeedsBean (card); assigning a new list redraws every
     * row.
     */
    var data: MutableList<Any>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Only read when a holder first creates its nested image adapter, so holders that were bound
     * earlier keep the previous value.
     */
    fun setSpaceKind(spaceKind: Int) {
        this.spaceKind = spaceKind
    }

    override fun getItemCount(): Int {
        // A null list counts as empty, so no row is requested.
        return if (data != null) data!!.size else 0
    }

    /**
     * The row type comes from the entry's runtime class; any entry that is neither a String nor a
     * FeedsBean is treated as a title and bound through `toString()`.
     */
    override fun getItemViewType(position: Int) = when {
        data!![position] is String -> TYPE_TITLE
        data!![position] is GroupDynamicSpaceBean.GroupsBean.FeedsBean -> TYPE_CONTENT
        else -> TYPE_TITLE
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == TYPE_TITLE) {
            (holder as TitleHolder).titleView.text = data!![position].toString()
        } else if (getItemViewType(position) == TYPE_CONTENT) {
            val bean: GroupDynamicSpaceBean.GroupsBean.FeedsBean =
                data!![position] as GroupDynamicSpaceBean.GroupsBean.FeedsBean
            // This map is created fresh on each bind and captured by the spans and the follow
            // click listener below; keys added later in the same bind ("fileld", "targetId") are
            // therefore present when those taps fire.
            val map = mutableMapOf<String, String>()
            map["groupId"] = groupId.toString()
            map["itemId"] = bean.feed_id.toString()
            map["position"] = position.toString()
            val contentHolder = holder as ContentHolder
            contentHolder.nameView.text = bean.user?.name
            ImageLoader.loadImage(
                contentHolder.avatar.context,
                bean.user?.icon_url,
                0,
                contentHolder.avatar,
            )

            // The nested adapter, grid layout and decoration are created once per holder. Adding
            // the decoration on every bind would stack decorations on recycled holders. The
            // constructor values (feed id, spaceKind, user id) stay those of the first feed this
            // holder showed, and later feeds reach it only through the two setters below.
            if (contentHolder.imageAdapter == null) {
                contentHolder.rcvImage.layoutManager =
                    GridLayoutManager(contentHolder.rcvImage.context, 3)
                contentHolder.imageAdapter =
                    GroupDynamicImageAdapter(
                        bean.feed_id,
                        spaceKind,
                        bean.user.id,
                        groupId,
                        false,
                    )
                contentHolder.rcvImage.addItemDecoration(ItemDecoration(contentHolder.rcvImage.context, 2, 0))
                contentHolder.rcvImage.adapter = contentHolder.imageAdapter
            }
            // Runs on every bind, so a recycled holder's grid shows the current feed's materials.
            contentHolder.imageAdapter?.setFeedData(bean)
            contentHolder.imageAdapter?.setMaterials(bean.materials)
            // The manage entry is shown to admins and to the feed's own author
            if (bean.is_admin == 1 || bean.user?.id == ServerHandler.getCurrentUserId()) {
                contentHolder.manageView.visibility = View.VISIBLE
                val manageMap = mutableMapOf<String, String>()
                manageMap["groupId"] = groupId.toString()
                manageMap["itemId"] = bean.feed_id.toString()
                // Recorded on every bind in which the entry is visible, so scrolling a card back
                // into view records it again.
                StatUtil.onEvent(53706018, manageMap)
            } else {
                contentHolder.manageView.visibility = View.GONE
            }
            // Only exactly zero hides the label; any other value, including a negative one, is
            // shown as a number.
            if (bean.liked_count == 0) {
                contentHolder.likeCount.visibility = View.GONE
            } else {
                contentHolder.likeCount.visibility = View.VISIBLE
                contentHolder.likeCount.text = bean.liked_count.toString()
            }
            // A zero value picks one drawable and any other value picks the other.
            if (bean.is_liked == 0) {
                contentHolder.likeIcon.setImageDrawable(contentHolder.likeIcon.resources.getDrawable(2131232303))
            } else {
                contentHolder.likeIcon.setImageDrawable(contentHolder.likeIcon.resources.getDrawable(2131232304))
            }
            // Kind 1 hides the like icon and renders the name followed by a localised link text;
            // only the link text is coloured and tappable.
            if (bean.kind == 1) {
                contentHolder.likeIcon.visibility = View.GONE
                val spannableStringBuilder = SpannableStringBuilder()
                val constIndex = contentHolder.tvDescribe.resources.getString(R.string.go_upload_material)
                spannableStringBuilder.append(bean.name).append(constIndex)
                val spanString = spannableStringBuilder.toString()
                // indexOf finds the first match, so if the name itself contains the link text, the
                // span lands inside the name. Example: name "ab" plus link "cd" gives "abcd",
                // indexStart 2, span [2,4).
                val indexStart = spanString.indexOf(constIndex, 0, false)
                val colorSpan = ForegroundColorSpan(Color.parseColor("#1A55A3"))
                // The colour span and the click span cover the same range. EXCLUSIVE_EXCLUSIVE
                // keeps text later inserted at either edge out of both spans.
                spannableStringBuilder.setSpan(
                    colorSpan,
                    indexStart,
                    indexStart + constIndex.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                )
                val colorClick = NameRouteSpan(holder, bean, map)
                spannableStringBuilder.setSpan(
                    colorClick,
                    indexStart,
                    indexStart + constIndex.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                )
                // Without LinkMovementMethod, ClickableSpan receives no taps in a TextView.
                contentHolder.tvDescribe.movementMethod = LinkMovementMethod.getInstance()
                contentHolder.tvDescribe.setText(spannableStringBuilder)

                // Converts the route map to JSON and reads data.album_id. optInt yields 0 when the
                // key is missing; if "data" is absent, the next call throws, the catch swallows
                // it, and the event is skipped.
                try {
                    val json = JsonUtils.mapToJsonObject(bean.name_route)
                    val jsonObject = json.optJSONObject("data")
                    val fileId = jsonObject.optInt("album_id")
                    map["fileld"] = fileId.toString()
                    StatUtil.onEvent(53706012, map)
                } catch (e: java.lang.Exception) {
                }
            }
            // Kind 2 always shows the like icon; the description depends on whether the feed has a
            // name.
            if (bean.kind == 2) {
                contentHolder.likeIcon.visibility = View.VISIBLE
                // With a name, the layout matches kind 1, using a different link text and
                // LookNowSpan.
                if (ValidationUtils.isStringNotEmpty(bean.name)) {
                    val spannableStringBuilder = SpannableStringBuilder()
                    val constIndex = contentHolder.tvDescribe.resources.getString(R.string.look_now)
                    spannableStringBuilder.append(bean.name).append(constIndex)
                    val spanString = spannableStringBuilder.toString()
                    val indexStart = spanString.indexOf(constIndex, 0, false)
                    val colorSpan = ForegroundColorSpan(Color.parseColor("#1A55A3"))
                    spannableStringBuilder.setSpan(
                        colorSpan,
                        indexStart,
                        indexStart + constIndex.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                    )
                    val colorClick = LookNowSpan(holder, bean, map)
                    spannableStringBuilder.setSpan(
                        colorClick,
                        indexStart,
                        indexStart + constIndex.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                    )
                    contentHolder.tvDescribe.movementMethod = LinkMovementMethod.getInstance()
                    contentHolder.tvDescribe.setText(spannableStringBuilder)
                    try {
                        val json = JsonUtils.mapToJsonObject(bean.name_route)
                        val jsonObject = json.optJSONObject("data")
                        val fileId = jsonObject.optInt("album_id")
                        map["fileld"] = fileId.toString()
                        StatUtil.onEvent(53706012, map)
                    } catch (e: java.lang.Exception) {
                    }
                } else {
                    // Without a name, the text is the formatted material count followed by the
                    // album name in quotes, and the quoted part is the link. Example: album_name
                    // "Trip" gives spanText "\"Trip\"" of length 6, spanned from its first index.
                    contentHolder.likeIcon.visibility = View.VISIBLE
                    val constIndex = contentHolder.tvDescribe.resources.getString(R.string.material_describe)
                    // String.format uses the default locale to format the count.
                    val spanIndex = String.format(constIndex, bean.material_count)
                    val spannableStringBuilder = SpannableStringBuilder()
                    val spanText = "\"" + bean.album_name + "\""
                    spannableStringBuilder.append(spanIndex).append(spanText)
                    val spanString = spannableStringBuilder.toString()
                    val indexStart = spanString.indexOf(spanText, 0, false)
                    val colorSpan = ForegroundColorSpan(Color.parseColor("#1A55A3"))
                    spannableStringBuilder.setSpan(
                        colorSpan,
                        indexStart,
                        indexStart + spanText.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                    )
                    val colorClick = AlbumNameSpan(holder, bean, map)
                    spannableStringBuilder.setSpan(
                        colorClick,
                        indexStart,
                        indexStart + spanText.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                    )
                    contentHolder.tvDescribe.movementMethod = LinkMovementMethod.getInstance()
                    contentHolder.tvDescribe.setText(spannableStringBuilder)
                    try {
                        val json = JsonUtils.mapToJsonObject(bean.name_route)
                        val jsonObject = json.optJSONObject("data")
                        val fileId = jsonObject.optInt("album_id")
                        map["fileld"] = fileId.toString()
                        StatUtil.onEvent(53706012, map)
                    } catch (e: java.lang.Exception) {
                    }
                    // The follow_state switch below runs afterwards and sets the button's
                    // visibility again in cases 0, 1 and 2, so its result takes precedence.
                    if (bean.user?.id == ServerHandler.getCurrentUserId()) {
                        contentHolder.followButton.visibility = View.GONE
                    } else {
                        contentHolder.followButton.visibility = View.VISIBLE
                    }
                }
            }

            // For state 0, the button is shown (with its text) unless the feed is the viewer's
            // own. States 1 and 2 hide it. Any other value, including a null user, only sets the
            // text and leaves visibility as it was, possibly from an earlier feed bound to this
            // recycled holder.
            when (bean.user?.follow_state) {
                0 -> {
                    if (bean.user?.id == ServerHandler.getCurrentUserId()) {
                        contentHolder.followButton.visibility = View.GONE
                    } else {
                        contentHolder.followButton.visibility = View.VISIBLE
                        contentHolder.followButton.text =
                            contentHolder.followButton.resources.getString(2131886138)
                        // Reads `user.id` without a null check.
                        map["targetId"] = bean.user.id.toString()
                        StatUtil.onEvent(53706010, map)
                    }
                }

                1 -> {
                    contentHolder.followButton.visibility = View.GONE
                }

                2 -> {
                    contentHolder.followButton.visibility = View.GONE
                }

                else -> {
                    contentHolder.followButton.text =
                        contentHolder.followButton.resources.getString(2131886138)
                }
            }
            // The listener is replaced on each bind, so it acts on this bind's bean. The `!!`
            // throws if the user or its follow_state is null.
            contentHolder.followButton.setOnClickListener {
                listener.onStatusChanged(
                    bean.user?.follow_state!!,
                    bean.feed_id,
                    bean.user?.id.toString(),
                )
                // Adds the target to the same map that the spans captured, so their later events
                // also carry it.
                map["targetId"] = bean.user.id.toString()
                StatUtil.onEvent(53706011, map)
            }
            // Recorded on every content bind, including any "fileld" or "targetId" keys added
            // above.
            StatUtil.onEvent(53706008, map)
        }
    }

    /**
     * Resource ids are passed as raw numbers; the else branch is only reached for view types other
     * than the two constants.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_TITLE -> {
                TitleHolder(parent.inflater.inflate(2131559601, parent, false))
            }

            TYPE_CONTENT -> {
                ContentHolder(parent.inflater.inflate(2131559462, parent, false))
            }

            else -> {
                TitleHolder(parent.inflater.inflate(2131559408, parent, false))
            }
        }
    }

    inner class TitleHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The title layout's root view must itself be a TextView, otherwise this cast throws.
         */
        val titleView: TextView = itemView as TextView
    }

    /**
     * Looks up each child view once; imageAdapter stays null until the first bind creates it.
     */
    inner class ContentHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val avatar = itemView.findViewById(R.id.avatar) as RoundRectImageView
        val nameView: TextView = itemView.findViewById(R.id.tv_name)
        val followButton: TextView = itemView.findViewById(R.id.follow_button)
        val tvDescribe: TextView = itemView.findViewById(R.id.tv_describe)
        val rcvImage: RecyclerView = itemView.findViewById(R.id.image_recycler)
        val manageView: TextView = itemView.findViewById(R.id.manage_view)
        val likeIcon: ImageView = itemView.findViewById(R.id.like_icon)
        val likeCount: TextView = itemView.findViewById(R.id.like_count)
        var imageAdapter: GroupDynamicImageAdapter? = null

        /**
         * Listeners are set once per holder and look up the bean through adapterPosition at tap
         * time, so they follow whichever feed the holder shows now. A negative position (no
         * current position) or an empty list ignores the tap, and the cast assumes the row is a
         * feed.
         */
        init {
            nameView.setOnClickListener {
                if (adapterPosition >= 0 && data != null && data!!.isNotEmpty()) {
                    val bean: GroupDynamicSpaceBean.GroupsBean.FeedsBean = data!![adapterPosition] as GroupDynamicSpaceBean.GroupsBean.FeedsBean
                    UnifyJumpHandler.INS.jump(nameView.context, bean.user.route, false)
                }
            }

            // Performs the same jump as the name tap and also records an event with the current
            // position.
            avatar.setOnClickListener {
                if (adapterPosition >= 0 && data != null && data!!.isNotEmpty()) {
                    val bean: GroupDynamicSpaceBean.GroupsBean.FeedsBean = data!![adapterPosition] as GroupDynamicSpaceBean.GroupsBean.FeedsBean
                    UnifyJumpHandler.INS.jump(nameView.context, bean.user.route, false)
                    val nameMap = mutableMapOf<String, String>()
                    nameMap["groupId"] = groupId.toString()
                    nameMap["itemId"] = bean.feed_id.toString()
                    nameMap["position"] = adapterPosition.toString()
                    StatUtil.onEvent(53706009, nameMap)
                }
            }

            manageView.setOnClickListener {
                if (adapterPosition >= 0 && data != null && data!!.isNotEmpty()) {
                    // Created before the bean lookup, and it captures that same row's feed itself.
                    val callback = FeedRemoveCallback()
                    val bean: GroupDynamicSpaceBean.GroupsBean.FeedsBean = data!![adapterPosition] as GroupDynamicSpaceBean.GroupsBean.FeedsBean
                    // Passes the feed id, the removal callback and the feed kind; the listener
                    // decides when the callback runs.
                    listener.uploadMaterial(bean.feed_id, callback, bean.kind)
                    val map = mutableMapOf<String, String>()
                    map["groupId"] = groupId.toString()
                    map["itemId"] = bean.feed_id.toString()
                    map["position"] = adapterPosition.toString()
                    StatUtil.onEvent(53706019, map)
                }
            }

            // A zero is_liked calls onRemoved. Otherwise onSaved is called only while liked_count
            // is positive. The callback holds the same bean object that sits in data, so its
            // changes show on the next redraw.
            likeIcon.setOnClickListener {
                if (adapterPosition >= 0 && data != null && data!!.isNotEmpty()) {
                    val bean: GroupDynamicSpaceBean.GroupsBean.FeedsBean = data!![adapterPosition] as GroupDynamicSpaceBean.GroupsBean.FeedsBean
                    val callback = LikeToggleCallback(bean)
                    if (bean.is_liked == 0) {
                        listener.onRemoved(bean.feed_id, callback)
                    } else {
                        if (bean.liked_count > 0) {
                            listener.onSaved(bean.feed_id, callback)
                        }
                    }
                    val map = mutableMapOf<String, String>()
                    map["groupId"] = groupId.toString()
                    map["itemId"] = bean.feed_id.toString()
                    map["position"] = adapterPosition.toString()
                    StatUtil.onEvent(53706017, map)
                }
            }
        }

        // Removes the item at this holder's position when the task started, once it succeeds
        inner class FeedRemoveCallback : TaskCallback {
            /**
             * Reads adapterPosition when constructed, so it must be built while the holder is
             * bound; it also assumes data is non-null.
             */
            private val feed = data!![adapterPosition] as GroupDynamicSpaceBean.GroupsBean.FeedsBean

            override fun success() {
                // The item is captured when the task starts, so later list changes or recycling
                // of the holder do not change which item is removed.
                data?.remove(feed)
                // Redraws every row after the removal.
                notifyDataSetChanged()
            }

            /**
             * A failure leaves the list unchanged.
             */
            override fun fail() {
            }
        }

        /**
         * Edits the bean's like fields in place and redraws the list. Example: liked with a count
         * of 1, onStart drops the count to 0 and clears is_liked. Not liked with a count of 0,
         * onFinish sets is_liked to 1 and the count to 1.
         */
        inner class LikeToggleCallback(val bean: GroupDynamicSpaceBean.GroupsBean.FeedsBean) :
            ActionListener {
            override fun onStart() {
                // Does nothing if the bean is not liked, so the count is decremented only from the
                // liked state.
                if (bean.is_liked == 0) {
                    return
                }
                bean.liked_count -= 1
                if (bean.liked_count <= 0) {
                    bean.is_liked = 0
                }
                notifyDataSetChanged()
            }

            override fun onFinish() {
                // Does nothing if is_liked is already 1, so a repeated onFinish does not raise the
                // count twice.
                if (bean.is_liked == 1) {
                    return
                }
                bean.is_liked = 1
                bean.liked_count += 1
                notifyDataSetChanged()
            }
        }
    }

    /**
     * The holder passed in must be a ContentHolder. A tap jumps to name_route and records an event
     * with the route's album_id; failures while reading the id are ignored.
     */
    class NameRouteSpan(
        private val holder: RecyclerView.ViewHolder,
        private val bean: GroupDynamicSpaceBean.GroupsBean.FeedsBean,
        private val map: MutableMap<String, String>,
    ) : ClickableSpan() {
        override fun onClick(widget: View) {
            val contentHolder = holder as ContentHolder
            UnifyJumpHandler.INS.jump(
                contentHolder.tvDescribe.context,
                bean.name_route,
                false,
            )
            try {
                val json = JsonUtils.mapToJsonObject(bean.name_route)
                val jsonObject = json.optJSONObject("data")
                val fileId = jsonObject.optInt("album_id")
                map["fileld"] = fileId.toString()
                StatUtil.onEvent(53706013, map)
            } catch (e: java.lang.Exception) {
            }
        }

        /**
         * Skipping super leaves out both the default link colour and the underline, so the
         * ForegroundColorSpan alone sets the colour.
         */
        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = false
        }
    }

    /**
     * Behaves the same as NameRouteSpan; it is used for kind 2 feeds that have a name.
     */
    class LookNowSpan(
        private val holder: RecyclerView.ViewHolder,
        private val bean: GroupDynamicSpaceBean.GroupsBean.FeedsBean,
        private val map: MutableMap<String, String>,
    ) : ClickableSpan() {
        override fun onClick(widget: View) {
            val contentHolder = holder as ContentHolder
            UnifyJumpHandler.INS.jump(
                contentHolder.tvDescribe.context,
                bean.name_route,
                false,
            )
            try {
                val json = JsonUtils.mapToJsonObject(bean.name_route)
                val jsonObject = json.optJSONObject("data")
                val fileId = jsonObject.optInt("album_id")
                map["fileld"] = fileId.toString()
                StatUtil.onEvent(53706013, map)
            } catch (e: java.lang.Exception) {
            }
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = false
        }
    }

    /**
     * Behaves the same as NameRouteSpan; it covers the quoted album name of kind 2 feeds that have
     * no name.
     */
    class AlbumNameSpan(
        private val holder: RecyclerView.ViewHolder,
        private val bean: GroupDynamicSpaceBean.GroupsBean.FeedsBean,
        private val map: MutableMap<String, String>,
    ) : ClickableSpan() {
        override fun onClick(widget: View) {
            val contentHolder = holder as ContentHolder
            UnifyJumpHandler.INS.jump(
                contentHolder.tvDescribe.context,
                bean.name_route,
                false,
            )
            try {
                val json = JsonUtils.mapToJsonObject(bean.name_route)
                val jsonObject = json.optJSONObject("data")
                val fileId = jsonObject.optInt("album_id")
                map["fileld"] = fileId.toString()
                StatUtil.onEvent(53706013, map)
            } catch (e: java.lang.Exception) {
            }
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = false
        }
    }

    companion object {
        /**
         * The two view-type values must differ; getItemViewType returns only these two.
         */
        const val TYPE_TITLE = 0x1
        const val TYPE_CONTENT = 0x2
    }
}
