/*
 * Binds each LiveGuardGuardianBean into a ranked row. The item at position 0 gets its own drawable
 * background and a visible badge, and later rows alternate between two solid colours. Every row
 * shows the name, avatar, an online indicator, level image, the guard_weekly value and a
 * guard_duration day count. Container and avatar taps pass user_id as an Int to onUserIdClick and
 * log an analytics event, while the position-0 badge forwards the id without the event.
 */
package cn.galvivo.modules.live_trtc.model_view

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import analytics2.StatUtil
import app.util2.ImageLoader
import cn.galvivo.R
import cn.galvivo.modules.live_trtc.bean.LiveGuardGuardianBean
import cn.galvivo.util.LogUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import org.jetbrains.anko.backgroundColor

class HostGuardListAdapter(
        private val context0: Context,
        private val onUserIdClick: ((userId: Int) -> Unit)?
) : BaseQuickAdapter<LiveGuardGuardianBean, BaseViewHolder>(R.layout.view_live_host_guard_item) {

    val tag = HostGuardListAdapter::class.java.simpleName

    override fun convert(holder: BaseViewHolder, item: LiveGuardGuardianBean) {

        val bgItem = holder.getView<View>(R.id.bg_item)
        val llContainer = holder.getView<View>(R.id.ll_container)
        val civAvatarTag = holder.getView<ImageView>(R.id.civ_avatar_tag)
        val ivFirstPeopleTag = holder.getView<ImageView>(R.id.iv_first_people_tag)
        val ivIsOnlineTag = holder.getView<View>(R.id.iv_is_online_tag)
        val tvPeopleTag = holder.getView<TextView>(R.id.tv_people_tag)
        val tvGuardDuration = holder.getView<TextView>(R.id.tv_guard_duration)
        val ivGuardTag = holder.getView<ImageView>(R.id.iv_guard_tag)
        val tvGuardWeekly = holder.getView<TextView>(R.id.tv_guard_weekly)

        // The position is looked up in data on each bind and decides both the first-row styling
        // and the stripe colour.
        val position = data.indexOf(item)

        LogUtil.log(tag, "HostGuardListAdapter,convert,position= " + position + ",item= " + item)

        // When user_id is null nothing is sent to onUserIdClick, but the analytics event still
        // fires.
        llContainer.setOnClickListener {
            item.user_id?.let { onUserIdClick?.invoke(it.toInt()) }
            StatUtil.onEvent(60012011)
        }
        civAvatarTag.setOnClickListener {
            item.user_id?.let { onUserIdClick?.invoke(it.toInt()) }
            StatUtil.onEvent(60012011)
        }
        // The else branch hides the badge and replaces the background, so a recycled first-row
        // view does not carry its styling to another position.
        if (position == 0) {
            bgItem?.background = ContextCompat.getDrawable(context, R.drawable.live_host_guard_item_first_people_bg)
            ivFirstPeopleTag?.visibility = View.VISIBLE

            ivFirstPeopleTag.setOnClickListener {
                LogUtil.log(tag, "HostGuardListAdapter,convert,civAvatarTag.setOnClickListener,item.id= " + item.user_id)

                item.user_id?.let { onUserIdClick?.invoke(it.toInt()) }
            }
        } else {
            // Positions 2, 4 and so on take the first colour and 1, 3 and so on the second;
            // position 0 never reaches this branch.
            val baseColor = if (position % 2 == 0) "#AC0E0E" else "#ff950909"
            bgItem?.backgroundColor = Color.parseColor(baseColor)
            ivFirstPeopleTag?.visibility = View.GONE
        }
        tvPeopleTag?.text = item.name
        ImageLoader.loadImageLegacy(context, item.icon_url, 0, civAvatarTag)

        // The indicator uses the has-user drawable only when online is exactly true, and the other
        // drawable for false or null.
        if (ivIsOnlineTag != null) {
            ivIsOnlineTag.background = ContextCompat.getDrawable(context, if (item.online == true) R.drawable.live_mic_has_user_bg else R.drawable.live_mic_no_user_bg)
        }
        ImageLoader.loadImageWithDefaults(context, item.guard_level, 0, ivGuardTag)

        // If guard_weekly is null, the concatenation shows the text null.
        tvGuardWeekly?.text = "" + item.guard_weekly

        // A null guard_duration is shown as 0 days.
        tvGuardDuration?.text = "已守护" + (item.guard_duration ?: 0) + "天"
    }
}
