/*
 * Holds a list adapter that fills one row per Guardian with an avatar, a shortened name, guardian
 * and rich icons, the days and contrs text, and an online or offline badge. The adapter's activity
 * field is the context for every image load and for the badge drawable, so it must be set before
 * rows are bound. A tap on a row's avatar passes that guardian's user_info to the object-level
 * callback. The callback is read when the tap happens, not when the row is bound.
 */
package cn.galvivo.modules.live_trtc.ui.dialog

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import cn.galvivo.R
import cn.galvivo.modules.live_trtc.bean.Guardian
import cn.galvivo.modules.live_trtc.bean.LiveUserInfo
import cn.galvivo.util.LogUtil
import cn.galvivo.util.TextWidthUtil
import cn.galvivo.im.view.CircleImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import app.util2.ImageLoader

object LiveGuardHostDialogUtil {
    private val tag = LiveGuardHostDialogUtil::class.java.simpleName
    /**
     * Shared by every row of every adapter instance. It is invoked with the tapped guardian's
     * user_info, which may be null, and nothing happens while it is null.
     */
    private var callback: ((LiveUserInfo?) -> Unit)? = null



    class GuardAdapter protected constructor() : BaseQuickAdapter<Guardian, BaseViewHolder>(0) {

        /**
         * Must be non-null whenever a row with a status view is bound, because the badge lookup
         * below dereferences it with !!.
         */
        internal var activity: Activity? = null

        override fun convert(helper: BaseViewHolder, item: Guardian) {
            LogUtil.log(tag, "GoodsAdapter,convert,item= $item")

            helper.getView<View>(R.id.root_item_live_guard_info)
            val avatar = helper.getView<CircleImageView>(R.id.icv_avatar_item_live_guard_info)
            val onLineStatus = helper.getView<ImageView>(R.id.iv_status_item_live_guard_info)
            val nickName = helper.getView<TextView>(R.id.tv_name_item_live_guard_info)
            val richIcon = helper.getView<ImageView>(R.id.iv_rich_icon_item_live_guard_info)
            val guardianIcon = helper.getView<ImageView>(R.id.iv_guardian_item_live_guard_info)
            val days = helper.getView<TextView>(R.id.tv_days_item_live_guard_info)
            val contrs = helper.getView<TextView>(R.id.tv_contrs_item_live_guard_info)

            val userInfo = item.user_info

            // When user_info is null, the avatar and name are not touched. A reused row then keeps
            // whatever those views last showed.
            if(userInfo != null){

                // The avatar is requested only when icon_url is non-null. Otherwise the view keeps
                // its current image.
                userInfo.icon_url?.let { iconUrl->
                    ImageLoader.loadImageDefault(activity, "$iconUrl", R.drawable.common_image_head_default, avatar)
                }

                // Cuts the name to a width of 9 as measured by TextWidthUtil, then adds "..." only
                // if the full name measured wider than 9. For example, a name of width 12 becomes
                // its first 9 width units plus "...", while a name of width 9 is shown whole.
                var nick=userInfo.name
                nick=TextWidthUtil.truncateByWidth(nick,9)
                if(TextWidthUtil.getTextWidth(userInfo.name)>9){
                    nick+="..."
                }
                nickName?.text=nick
            }

            guardianIcon?.let {
                ImageLoader.loadImageDefault(activity, item.guardian_icon, 0, it)
            }
            richIcon?.let {
                ImageLoader.loadImageDefault(activity, item.rich_icon, 0, it)
            }

            contrs?.text= item.contrs
            days?.text="${item.days}"

            // Only online == 1 shows the online badge. Null and every other value show the offline
            // badge.
            onLineStatus?.let {
                it.setImageDrawable(ContextCompat.getDrawable(activity!!,
                    if (item.online != null && item.online == 1) R.drawable.anchor_live_icon_online else R.drawable.anchor_live_icon_offline))
            }

            // The listener captures this row's item, so a tap reports the guardian bound at that
            // moment.
            avatar?.setOnClickListener{
                callback?. invoke(item.user_info)
            }
        }
    }

}
