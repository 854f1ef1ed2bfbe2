/*
 * Binds each theme row of the create feed: a class name, a "more" link and a horizontal strip of
 * template covers backed by a nested CreateTemplateFeedAdapter. The "more" link opens the theme
 * template screen for the row's theme and class ids. A forward scroll that settles with the fourth
 * template or a later one fully visible opens the same screen. Tapping a cover opens the template
 * preview and then reports a cover-click statistic built from that template's fields.
 */
package cn.galvivo.modules.main.ui.adapter

import android.graphics.Rect
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.galvivo.R
import cn.galvivo.evvivo.ui.MyLinearLayoutManager
import cn.galvivo.modules.album_new.ui.activity.Create2PreTemplateActivity
import cn.galvivo.modules.main.model.bean.CreateItem
import cn.galvivo.modules.main.model.bean.CreateVideoItem
import cn.galvivo.modules.main.ui.activity.CreateThemeTemplateActivity
import cn.galvivo.utilcode.util.ActivityUtils
import cn.galvivo.util.AppUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import org.json.JSONObject
import app.richtext.RichTextHelper
import analytics2.StatUtil

/**
 * classId is the fallback class id sent to the preview screen when a tapped template's own
 * class_id is 0.
 */
class CreateFeed2Adapter(private val classId: String, private val videos: MutableList<CreateItem>) :
    BaseQuickAdapter<CreateItem, BaseViewHolder>(R.layout.item_create_feed_2, videos),
    LoadMoreModule {

    private val coverClickEvent = "demo_cover_click" //创意列表视频封面点击 后台key

    override fun convert(vh: BaseViewHolder, item: CreateItem) {
        val tvClassName = vh.getView<TextView>(R.id.tv_classify_name)
        val rv = vh.getView<RecyclerView>(R.id.rv)
        val tvMore = vh.getView<TextView>(R.id.tv_more)
        tvClassName.text = item.name
        tvMore.setOnClickListener {
            CreateThemeTemplateActivity.startWithClass(context, "${item.theme_id}", "${item.class_id}")
        }

        // Every bind installs a new layout manager and a new nested adapter, so a recycled row
        // never keeps the previous item's templates. The scroll listener below reads this same
        // layoutManager.
        val layoutManager = MyLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        rv.layoutManager = layoutManager
        val adapter = CreateTemplateFeedAdapter(mutableListOf())
        rv.adapter = adapter
        adapter.setNewInstance(item.templates as MutableList<CreateVideoItem>?)

        //添加分割线
        if (rv.itemDecorationCount == 0) {
            rv.addItemDecoration(object : RecyclerView.ItemDecoration() {
                private val intervalSize = AppUtil.dp2px(8f)
                private val firstLastSize = AppUtil.dp2px(16f)
                override fun getItemOffsets(outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State) {

                    // First item gets 16dp left and 8dp right, middle items get 8dp right, and the
                    // last item gets 16dp right only. With a single template, pos 0 equals
                    // itemCount - 1, so it takes the last-item branch and gets no left margin.
                    val pos = parent.getChildAdapterPosition(view)
                    val itemCount = parent.adapter!!.itemCount
                    if (pos == itemCount - 1) {
                        //最后一个
                        outRect.right = firstLastSize
                    } else {
                        if (pos == 0) {
                            //第一个
                            outRect.left = firstLastSize
                        }
                        outRect.right = intervalSize
                    }
                }
            })
        }

        // scrolling forward past the third template opens the full theme list
        rv.clearOnScrollListeners()
        // Listeners are cleared just before this because each bind captures a new item and layout
        // manager. Without the clear, a recycled row would also navigate for an item it showed
        // earlier.
        rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Records the direction of the latest scroll step. dx > 0 is movement toward later
            // templates; a zero or negative dx resets it.
            var scrollingForward = false
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (scrollingForward) {
                        // Checked only once scrolling settles. If the last fully visible index is
                        // 3 (the fourth cover), the theme screen opens; at index 2 nothing
                        // happens. If no item is fully visible, the result is -1, which fails the
                        // check.
                        val lastPos = layoutManager.findLastCompletelyVisibleItemPosition()
                        if (lastPos >= 3) {
                            CreateThemeTemplateActivity.startWithClass(context,
                                "${item.theme_id}",
                                "${item.class_id}")
                        }
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                scrollingForward = dx > 0
            }
        })

        // Clicks come from the nested adapter, so position indexes that adapter's data, which
        // holds CreateVideoItem entries.
        adapter.setOnItemClickListener { adapter, view, position ->
            val itemData = adapter.data[position] as CreateVideoItem
            RichTextHelper.disableViewTemporarily(view)
            if (ActivityUtils.isActivityAlive(context)) {
                context.apply {
                    if (this != null) {
                        var place = itemData.place
                        // A null or empty place falls back to "create_tab".
                        if (TextUtils.isEmpty(place)) place = "create_tab"
                        // For example, class_id 0 with a row classId of "12" sends "12", while
                        // class_id 7 sends "7".
                        val finalClassId =
                            if (itemData.class_id == 0) classId else itemData.class_id.toString()
                        Create2PreTemplateActivity.start(this,
                            itemData.type,
                            place,
                            "",
                            "${itemData.theme_id}",
                            "${itemData.id}",
                            finalClassId)
                    }
                    //封面点击埋点
                    val event = JSONObject()
                    // Every field comes from the tapped template. template_vip is sent as 1 or 0
                    // instead of a boolean.
                    event.put("author_id", itemData.author_id)
                    event.put("tab_demo_id", itemData.id)
                    event.put("template_id", itemData.template_id)
                    event.put("template_name", itemData.template_name)
                    if (itemData.is_vip) {
                        event.put("template_vip", 1)
                    } else {
                        event.put("template_vip", 0)
                    }
                    // Types 0, 1 and 2 map to album, video and matting. Any other type leaves
                    // video_type out of the event.
                    when (itemData.type) {
                        0 -> {
                            event.put("video_type", "album")
                        }
                        1 -> {
                            event.put("video_type", "video")
                        }
                        2 -> {
                            event.put("video_type", "matting")
                        }
                    }
                    event.put("video_id", itemData.video_id)
                    event.put("classify_name", itemData.classify_name)
                    event.put("theme_name", itemData.theme_name)
                    StatUtil.onStringIdEvent(coverClickEvent, event)
                }
            }
        }
    }
}
