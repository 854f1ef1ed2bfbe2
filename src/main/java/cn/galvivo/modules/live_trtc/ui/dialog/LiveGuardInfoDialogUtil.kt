/*
 * Holds a list adapter that binds each Guardian to one row: avatar, shortened name, guardian and
 * rich icons, days and contrs text, and an online badge. Image loads use the application context,
 * so they do not depend on the adapter's activity field. That field is read only for the badge.
 * When the field is null, the badge image is cleared instead of failing. A tap on an avatar sends
 * that row's user_info to the shared object-level callback, read at tap time.
 */
package cn.galvivo.modules.live_trtc.ui.dialog

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import cn.galvivo.R
import cn.galvivo.application.MyApplication
import cn.galvivo.modules.live_trtc.bean.Guardian
import cn.galvivo.modules.live_trtc.bean.LiveUserInfo
import cn.galvivo.util.LogUtil
import cn.galvivo.util.TextWidthUtil
import cn.galvivo.im.view.CircleImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import app.util2.ImageLoader

object LiveGuardInfoDialogUtil {
    private val tag = LiveGuardInfoDialogUtil::class.java.simpleName
    /**
     * One callback for all rows. It receives the tapped guardian's user_info, possibly null, and a
     * tap does nothing while the callback is null.
     */
    private var callback: ((LiveUserInfo?) -> Unit)? = null



    class GuardAdapter protected constructor() : BaseQuickAdapter<Guardian, BaseViewHolder>(0) {

        /**
         * Used only to resolve the status badge drawable. A null value clears the badge.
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

            // A null user_info leaves the avatar and name as they were, so a reused row can still
            // show its earlier guardian.
            if(userInfo != null){
                // icon_url is passed even when null, so the loader's default head image handles
                // the missing case.
                ImageLoader.loadImageDefault(MyApplication.getAppContext(), userInfo.icon_url, R.drawable.common_image_head_default, avatar)

                // Trims the name to width 9 by TextWidthUtil's measure and appends "..." only if
                // the untrimmed name is wider than 9. A name of width 15 ends up as 9 width units
                // plus "...".
                var nick=userInfo.name
                nick=TextWidthUtil.truncateByWidth(nick,9)
                if(TextWidthUtil.getTextWidth(userInfo.name)>9){
                    nick+="..."
                }
                nickName?.text=nick
            }

            guardianIcon?.let {
                ImageLoader.loadImageDefault(MyApplication.getAppContext(), item.guardian_icon, 0, it)
            }
            richIcon?.let {
                ImageLoader.loadImageDefault(MyApplication.getAppContext(), item.rich_icon, 0, it)
            }

            contrs?.text= item.contrs
            days?.text="${item.days}"

            // With no activity, or no application context, the image is set to null. Otherwise
            // online == 1 selects the online drawable, and null or any other value selects
            // offline.
            onLineStatus?.let {
                it.setImageDrawable(
                    if(activity==null||activity!!.applicationContext==null) null else
                        ContextCompat.getDrawable(activity!!.applicationContext,
                    if (item.online!=null && item.online == 1) R.drawable.anchor_live_icon_online else R.drawable.anchor_live_icon_offline))
            }

            // Captures this row's item, so the callback gets the guardian bound when the tap
            // occurs.
            avatar?.setOnClickListener{
                callback?. invoke(item.user_info)
            }
        }
    }

}
