/*
 * Shows a note list with three kinds of row: title rows built from coloured text segments, note
 * rows with author, date, title and cover, and a closing "no more data" row. Each entry's type
 * picks the row kind in getItemViewType, and both onCreateViewHolder and onBindViewHolder switch
 * on that result. setData replaces the list. setGoodsInfo stores ids and a name that are only read
 * by the analytics event sent when a note row is opened. Note row clicks are wired once per holder
 * and find the current entry through adapterPosition at click time.
 */
package cn.galvivo.modules.im.ui.adapter

import android.app.Activity
import android.content.Intent
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import analytics2.StatUtil
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import cn.galvivo.modules.im.model.bean.Declare
import cn.galvivo.modules.im.model.bean.NoteListBeanOfTitle
import cn.galvivo.modules.im.ui.activity.NoteDetailActivity
import cn.galvivo.im.view.CircleImageView
import cn.galvivo.ui.handler.UnifyJumpHandler
import cn.galvivo.util.ValidationUtils
import cn.galvivo.util.inflater
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import app.util2.ImageLoader

class NoteListAdapter(val context: Activity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Readable from outside but only replaced through setData; null means no rows.
     */
    var data: List<NoteListBeanOfTitle>? = null
        private set
    /**
     * Default to 0 and null until setGoodsInfo is called; each note-open event then carries them,
     * with null sent as an empty string.
     */
    private var goodsId: Int = 0
    private var goodsName: String? = null
    private var groupId: String? = null

    override fun getItemCount(): Int {
        return if (data == null) 0 else data!!.size
    }

    override fun getItemViewType(position: Int): Int {
        // Any type other than 2 or 3 maps to a title row, so an entry with type 7 renders as a
        // title row.
        return when (data!![position].type) {
            1 -> 1 //标题内容
            2 -> 2 //内容
            3 -> 3 //没有更多数据了
            else -> 1
        }
    }

    /**
     * Redraws every row at once.
     */
    fun setData(data: List<NoteListBeanOfTitle>?) {
        this.data = data
        notifyDataSetChanged()
    }

    /**
     * Does not notify the list, because these values are only read when a note row is clicked, so
     * the latest call before a click is what gets sent.
     */
    fun setGoodsInfo(goodsId: Int, goodsName: String?, groupId: String?) {
        this.goodsId = goodsId
        this.goodsName = goodsName
        this.groupId = groupId
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            1 -> run {
                holder as TitleHolder
                // Each declare adds one coloured segment: declares ("A", "#ff0000") and ("bc",
                // null) give the text "Abc" with A red and bc black.
                var declares: List<Declare>? = data!![position].declares
                val ssb = SpannableStringBuilder()
                if (ValidationUtils.isCollectionNotEmpty(declares)) {
                    if (declares != null) {
                        for (i in declares.indices) {
                            ssb.append(declares[i].content ?: "")
                            // A missing colour falls back to black. The span covers the segment
                            // just appended, at the end of the text built so far.
                            ssb.setSpan(ForegroundColorSpan(android.graphics.Color.parseColor(declares[i].color
                                    ?: "#000000")), ssb.length - (declares[i].content ?: "").length, ssb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }
                    }
                }
                // With no declares the text is set empty.
                holder.text.setText(ssb)
            }
            2 -> {
                holder as ContentHolder
                // Every missing field along note and user becomes an empty string, which also
                // clears text left on a recycled row.
                holder.userName.text = data!![position].note?.user?.name ?: ""
                // Images load with the Activity as context, and a missing URL is passed as an
                // empty string.
                ImageLoader.loadImage(context, data!![position].note?.user?.icon
                        ?: "", 0, holder.avatar)
                holder.createdAt.text = data!![position].note?.created_at ?: ""
                holder.title.text = data!![position].note?.title ?: ""
                ImageLoader.loadImage(context, data!![position].note?.icon
                        ?: "", 0, holder.cover)
            }
            3 -> {
                holder as NoMoreHolder
                holder.text.setText("无更多数据")
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The cases must match getItemViewType: 1 is a title row, 2 a note row, 3 the closing row;
        // any other value also gets a title row.
        when (viewType) {
            1 -> return TitleHolder(parent.inflater.inflate(2131559638, parent, false))
            2 -> return ContentHolder(parent.inflater.inflate(2131559636, parent, false))
            3 -> return NoMoreHolder(parent.inflater.inflate(2131559454, parent, false))
        }
        return TitleHolder(parent.inflater.inflate(2131559638, parent, false))
    }

    class TitleHolder(view: View) : RecyclerView.ViewHolder(view) {
        val text: TextView = view.findViewById(2131366032)
    }

    class NoMoreHolder(view: View) : RecyclerView.ViewHolder(view) {
        val text: TextView = view.findViewById(2131369862)
    }

    /**
     * Inner so its click listeners can read data, context and the goods fields. The listeners are
     * set once here and look up the entry by adapterPosition on each click, so they follow the row
     * across rebinds.
     */
    inner class ContentHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val container: ConstraintLayout = view.findViewById(2131362614)
        val avatar: CircleImageView
        val userName: TextView
        val createdAt: TextView
        val title: TextView
        val cover: ImageView

        init {
            avatar = view.findViewById(2131364411)
            // A negative adapterPosition means the holder has no current row, for example while it
            // is being removed; the click is then tracked but nothing opens.
            avatar.setOnClickListener { view ->
                if (adapterPosition < 0) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view)
                    return@setOnClickListener
                }
                UnifyJumpHandler.INS.jump(context, data!![adapterPosition].note?.user?.route, false)
                SensorsDataAutoTrackHelper.trackViewOnClick(view)
            }
            container.setOnClickListener { view ->
                if (adapterPosition < 0) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view)
                    return@setOnClickListener
                }
                // Opens the note detail screen for a result with request code 4028, passing the
                // note id (0 when it is missing) and a from_list flag.
                val intent = Intent(context, NoteDetailActivity::class.java)
                intent.putExtra("from_list", true)
                intent.putExtra("note_id", data!![adapterPosition].note?.id ?: 0)
                context.startActivityForResult(intent, 4028)
                //阅读复习短笔记点击量埋点
                val map: MutableMap<String, String> = HashMap()
                // Every value in the event map is a string, so the ids are converted and an unset
                // goodsId is sent as "0".
                map["group_id"] = groupId ?: ""
                map["goods_id"] = goodsId.toString()
                map["goods_name"] = goodsName ?: ""
                map["course_note_id"] = (data!![adapterPosition].note?.id ?: 0).toString()
                map["course_note_title"] = data!![adapterPosition].note?.title ?: ""
                // The event is sent only after the detail screen has been started, and the click
                // is tracked last.
                StatUtil.onEvent(66003002, map)
                SensorsDataAutoTrackHelper.trackViewOnClick(view)
            }
            // These views are found after the listeners are set; the order does not matter because
            // the listeners never use them.
            userName = view.findViewById(2131363526)
            createdAt = view.findViewById(2131369873)
            title = view.findViewById(2131369874)
            cover = view.findViewById(2131364410)
        }
    }
}
