/*
 * Binds LiveMaiStateItem rows for managing mic links: avatar, name, gender and wealth icons, and
 * an action button. The button's label, colour and background are chosen from the item's maiState
 * string. Tapping the button sends the row index and item to the listener's onApply, onAgree or
 * onRefuse callback, again chosen by maiState. Tapping the avatar passes the user id to onMessage.
 * When loadMoreEnabled is set, binding the row ten places from the end calls onSeatClick with the
 * current size.
 */
package cn.galvivo.modules.live_trtc.model_view

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import cn.galvivo.R
import cn.galvivo.application.MyApplication
import cn.galvivo.evvivo.ui.RoundRectImageView
import cn.galvivo.util.LogUtil
import cn.galvivo.util.ValidationUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import app.util2.ImageLoader

class LiveMaiStateAdapter(var activity: Activity, var loadMoreEnabled: Boolean, val listener: LiveMaiCallbacks?) : BaseQuickAdapter<LiveMaiStateItem, BaseViewHolder>(
        R.layout.layout_live_mai_state_item, null) {

    override fun convert(helper: BaseViewHolder, item: LiveMaiStateItem) {

        LogUtil.debug("LiveMaiStateAdapter", ",onBindViewHolder,item=$item")
        // This position is passed to every button callback and used by the load-more check; it is
        // -1 if the item is not found in data.
        val index = data.indexOf(item)
        val rootView = helper.getViewOrNull<View>(R.id.root)
        // Unlike getViewOrNull, getView needs the root view to exist; the row width is set to the
        // screen width on every bind.
        val rootLayoutParams = helper.getView<View>(R.id.root).layoutParams
        rootLayoutParams.width = MyApplication.getScreenSize().width()
        rootView?.layoutParams = rootLayoutParams
        val headIconView = helper.getViewOrNull<RoundRectImageView>(R.id.iv_head_icon)
        val nameText = helper.getViewOrNull<TextView>(R.id.tv_name_text)
        val genderImageView = helper.getViewOrNull<ImageView>(R.id.iv_gender_img)
        val wealthImageView = helper.getViewOrNull<ImageView>(R.id.iv_wealth_icon)
        val actionText = helper.getViewOrNull<TextView>(R.id.tv_action_text)

        headIconView?.setOnClickListener {
            // If user or id is null, the template produces the text null.
            listener?.onMessage?.invoke("${item.user?.id}")
        }
        ImageLoader.loadImageNoPlaceholder(activity, item.user?.icon_url, 0, headIconView)
        // Users with role 10000 get a fixed label in place of their name.
        nameText?.text = if (item.user?.role == 10000) "神秘富豪" else item.user?.name
        val gender = item.user?.gender
        genderImageView?.visibility = if (ValidationUtils.isStringNotEmpty(gender)) View.VISIBLE else View.GONE
        // Only the value male selects the boy icon; any other non-empty gender gets the girl icon.
        if (ValidationUtils.isStringNotEmpty(gender)) genderImageView?.setImageResource(if (gender.equals("male")) R.drawable.ic_boy_logo else R.drawable.ic_girl_logo)
        else genderImageView?.visibility = View.GONE
        ImageLoader.loadImage(activity, item.user?.wealth_level_icon_live, 0, wealthImageView)

        // Any state not listed leaves the button's text, colour and background as the recycled
        // view last showed them.
        when (item.maiState) {
            "STATUS_NOT_MAI" -> {
                actionText?.text = "邀请连麦"
                actionText?.setTextColor(Color.parseColor("#fff55a45"))
                actionText?.background = ContextCompat.getDrawable(activity, R.drawable.bg_live_mai_new_request)
            }
            "apply_up_audio_mai" -> {
                actionText?.text = "语音连麦"
                actionText?.setTextColor(Color.parseColor("#ffffffff"))
                actionText?.background = ContextCompat.getDrawable(activity, R.drawable.bg_live_mai_request)
            }
            "apply_up_video_mai" -> {
                actionText?.text = "视频连麦"
                actionText?.setTextColor(Color.parseColor("#ffffffff"))
                actionText?.background = ContextCompat.getDrawable(activity, R.drawable.bg_live_mai_request)
            }
            "connecting_audio" -> {
                actionText?.text = "等待中..."
                actionText?.setTextColor(Color.parseColor("#ff898f9b"))
                actionText?.background = ContextCompat.getDrawable(activity, R.drawable.bg_live_mai_cancel)
            }
            "connecting_video" -> {
                actionText?.text = "等待中..."
                actionText?.setTextColor(Color.parseColor("#ff898f9b"))
                actionText?.background = ContextCompat.getDrawable(activity, R.drawable.bg_live_mai_cancel)
            }
            "on_audio_maiing" -> {
                actionText?.text = "下麦"
                actionText?.setTextColor(Color.parseColor("#ffffffff"))
                actionText?.background = ContextCompat.getDrawable(activity, R.drawable.bg_live_mai_cancel_new)
            }
            "on_video_maiing" -> {
                actionText?.text = "下麦"
                actionText?.setTextColor(Color.parseColor("#ffffffff"))
                actionText?.background = ContextCompat.getDrawable(activity, R.drawable.bg_live_mai_cancel_new)
            }
            else -> {
            }
        }
        // maiState is read when the click happens, not at bind time, so a state changed on the
        // item after binding routes by the new value.
        actionText?.setOnClickListener {
            when (item.maiState) {
                "STATUS_NOT_MAI" -> {
                    // A user who is not on the mic gets an invite through onApply.
                    listener?.onApply?.invoke(index, item)
                }
                "apply_up_audio_mai" -> {
                    // Audio and video applications both go to onAgree.
                    listener?.onAgree?.invoke(index, item)
                }
                "apply_up_video_mai" -> {
                    listener?.onAgree?.invoke(index, item)
                }
                "on_audio_maiing" -> {
                    // Users on the mic in audio or video mode are taken off through onRefuse.
                    listener?.onRefuse?.invoke(index, item)
                }
                "on_video_maiing" -> {
                    listener?.onRefuse?.invoke(index, item)
                }
                "connecting_audio" -> {

                }
                "connecting_video" -> {

                }
            }
        }

        if (loadMoreEnabled) {
            // Example: with 30 rows, binding index 20 calls onSeatClick(30). The call fires only
            // when that exact index is bound, so with fewer than ten rows no row found in data
            // matches.
            if (index == data.size - 10) {
                listener?.onSeatClick?.invoke(data.size)
            }
        }
    }

}
