/*
 * Binds each LiveGuardGuardianBean into a row with name, avatar, level image and an expiry label,
 * striped in two alternating background colours by list position. Avatar and container taps pass
 * the item to onItemClick. The row shows either the notify label or the already-notified label,
 * chosen by already_notify, and a tap on it passes the item and its bind-time index to
 * onPositionClick. Only the notify tap also records an analytics event carrying the item's
 * user_id.
 */
package cn.galvivo.modules.live_trtc.model_view

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import analytics2.StatUtil
import app.util2.ImageLoader
import cn.galvivo.R
import cn.galvivo.im.view.CircleImageView
import cn.galvivo.modules.live_trtc.bean.LiveGuardGuardianBean
import cn.galvivo.util.LogUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import org.jetbrains.anko.backgroundColor

/**
 * Both callbacks are nullable, and each call goes through ?.invoke, so a null callback makes the
 * matching taps do nothing.
 */
class HostGuardInvalidListAdapter(
        private val context0: Context,
        private val onPositionClick: ((mItem: LiveGuardGuardianBean, position: Int) -> Unit)?,
        private val onItemClick: ((item: LiveGuardGuardianBean) -> Unit)?
) : BaseQuickAdapter<LiveGuardGuardianBean, BaseViewHolder>(R.layout.view_live_host_guard_invalid_item) {

    val tag = HostGuardInvalidListAdapter::class.java.simpleName

    override fun convert(holder: BaseViewHolder, item: LiveGuardGuardianBean) {
        LogUtil.log(tag, "HostGuardListAdapter,convert,item= " + item)

        val bgItem = holder.getView<View>(R.id.bg_item)
        val llContainer = holder.getView<View>(R.id.ll_container)
        val civAvatarTag = holder.getView<CircleImageView>(R.id.civ_avatar_tag)
        val tvPeopleTag = holder.getView<TextView>(R.id.tv_people_tag)
        val ivGuardTag = holder.getView<ImageView>(R.id.iv_guard_tag)
        val tvExpired = holder.getView<TextView>(R.id.tv_expired)
        val tvNotify = holder.getView<TextView>(R.id.tv_notify)
        val tvAlreadyNotified = holder.getView<TextView>(R.id.tv_already_notified)

        civAvatarTag?.setOnClickListener {
            onItemClick?.invoke(item)
        }

        llContainer?.setOnClickListener {
            onItemClick?.invoke(item)
        }

        // Position at bind time, also handed to the notify callbacks
        val index = data.indexOf(item)
        // Even indices take the first colour and odd ones the second, so rows 0 and 2 share a
        // shade and row 1 differs.
        val baseColor = if (index % 2 == 0) "#32177C" else "#2C1371"
        bgItem?.backgroundColor = Color.parseColor(baseColor)

        tvPeopleTag?.text = item.name
        ImageLoader.loadImageWithDefaults(context, item.icon_url, 0, civAvatarTag)

        ImageLoader.loadImageWithDefaults(context, item.guard_level, 0, ivGuardTag)

        // A null outOf_days counts as 0 and shows the bare expired text. Any other count is
        // inserted into the longer form, so 3 puts 3 before the day unit.
        val outOfDays = item.outOf_days ?: 0
        tvExpired?.text = if (outOfDays == 0) "已过期" else "已过期${outOfDays}天"
        val alreadyNotify = item.already_notify

        // Only an explicit true counts as notified; false or null falls to the notify branch. Each
        // branch sets both visibilities because a recycled row keeps the state of its previous
        // item.
        if (alreadyNotify == true) {
            tvAlreadyNotified?.visibility = View.VISIBLE
            tvNotify?.visibility = View.GONE

            tvAlreadyNotified?.setOnClickListener {
                onPositionClick?.invoke(item, index)
            }
        } else {
            tvAlreadyNotified?.visibility = View.GONE
            tvNotify?.visibility = View.VISIBLE

            //去提醒
            tvNotify?.setOnClickListener {
                onPositionClick?.invoke(item, index)

                val params = mutableMapOf<String, String>()
                // The concatenation turns user_id into text for the params map, and a null id
                // becomes the text null.
                params["guard_id"] = "" + item.user_id
                StatUtil.onEvent(60012023, params)
            }
        }
    }
}
