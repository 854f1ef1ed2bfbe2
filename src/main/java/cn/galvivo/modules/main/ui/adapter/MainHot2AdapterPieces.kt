package cn.galvivo.modules.main.ui.adapter

// The listeners and posted runs MainHot2Adapter and MainHot2BannerPagerAdapter name.

import android.annotation.SuppressLint
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.galvivo.bean.MainHotNewEntity
import cn.galvivo.modules.album_new.model.msgevent.QuickCreatePhotoEvent
import cn.galvivo.modules.main.model.bean.MainHotLocalPhotoItemBean
import cn.galvivo.ui.handler.UnifyJumpHandler
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import kotlin.jvm.internal.Ref

/**
 * The like button's touches: a tap likes (through the row's child click); two taps within 400 ms
 * burst the like animation over the page (a like on one's own liked work bursts a little later).
 */
class AdapterTouchListener(private val adapter: MainHot2Adapter, private val lastClickTime: Ref.LongRef, private val item: Any) : View.OnTouchListener {
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (event.action != MotionEvent.ACTION_UP) return true
        val now = SystemClock.uptimeMillis()
        val ob = item as MainHotNewEntity.Ob
        if (now - lastClickTime.element < 400) {
            adapter.fragment.explodeLike(v, ob.liked == 1)
        } else {
            adapter.fragment.cancelLikeAnimation(v, true)
            v.performClick()
        }
        lastClickTime.element = now
        return true
    }
}

/** After the row is laid out: its text, folded to two lines unless the user unfolded it. */
class PostBindRunnable(private val adapter: MainHot2Adapter, private val tvContent: TextView, private val helper: BaseViewHolder, private val ob: MainHotNewEntity.Ob) : Runnable {
    override fun run() {
        if (tvContent.tag != helper.adapterPosition) return
        val text = if (ob.title.isNotEmpty()) ob.title else ob.target.name
        tvContent.text = text
        tvContent.maxLines = if (ob.is_pressed) 2 else Int.MAX_VALUE
        tvContent.visibility = if (text.isEmpty()) View.GONE else View.VISIBLE
    }
}

/** After the playing row's head gave way to the share button: the row is laid out again. */
class PostAvatarShowRunnable(private val listener: Any) : Runnable {
    override fun run() {
    }
}

/** After the stopped row's head came back: the row is laid out again. */
class PostAvatarHideRunnable(private val listener: Any) : Runnable {
    override fun run() {
    }
}

/** Redraws the whole list on the next pass of the main loop. */
class PostUpdateRunnable(private val adapter: MainHot2Adapter) : Runnable {
    override fun run() {
        adapter.notifyDataSetChanged()
    }
}

/** A tapped day of local photos starts the quick make with that day's photos. */
class LocalPhotoItemClickListener(private val adapter: MainHot2Adapter, private val photos: List<MainHotLocalPhotoItemBean>) : OnItemClickListener {
    override fun onItemClick(a: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val photo = photos.getOrNull(position) ?: return
        val json = JSONObject()
        json.put("ui_type", 1)
        json.put("kind", "local")
        json.put("logo_url", photo.imagePath)
        json.put("title", photo.title)
        EventBus.getDefault().post(QuickCreatePhotoEvent(json.toString()))
    }
}

/** A topic block in the topic row opens its topic. */
class TopicChildClickListener(private val helper: BaseViewHolder) : OnItemChildClickListener {
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val topic = adapter.data.getOrNull(position) as? MainHotNewEntity.TopicEntity ?: return
        UnifyJumpHandler.INS.jump(helper.itemView.context, topic.route, false)
    }
}

/** Touching the banner holds its turning (the adapter's handler) while the finger is down. */
class BannerTouchListener(private val adapter: MainHot2BannerPagerAdapter) : View.OnTouchListener {
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            adapter.handler.removeCallbacksAndMessages(null)
        }
        return false
    }
}

/** A banner opens its route. */
class BannerClickListener(private val container: ViewGroup, private val banner: MainHotNewEntity.BannerLargeEntity) : View.OnClickListener {
    override fun onClick(v: View) {
        UnifyJumpHandler.INS.jump(container.context, banner.route, false)
    }
}
