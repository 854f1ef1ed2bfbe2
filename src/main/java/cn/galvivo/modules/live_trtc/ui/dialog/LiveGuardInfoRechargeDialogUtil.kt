/*
 * Defines a holder that groups a GuardGoods value with its row views, and an adapter that binds
 * each Privilege to a row showing its icon and name. The adapter loads the icon through its
 * activity field, so that field should be set before rows are bound.
 */
package cn.galvivo.modules.live_trtc.ui.dialog

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.galvivo.R
import cn.galvivo.modules.live_trtc.bean.GuardGoods
import cn.galvivo.modules.live_trtc.bean.Privilege
import cn.galvivo.util.LogUtil
import cn.galvivo.im.view.CircleImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import app.util2.ImageLoader

object LiveGuardInfoRechargeDialogUtil {
    private val tag = LiveGuardInfoRechargeDialogUtil::class.java.simpleName


    // ViewModel
    class GoodViewModel(
        var good: GuardGoods? = null,

        var itemRoot: View? = null,

        var ivGood: ImageView? = null,

        var tvPrice: TextView? = null,

        var tvPriceOri: TextView? = null,

        var tvDiamondDesc: TextView? = null
    )



    class PrivilegeAdapter protected constructor() : BaseQuickAdapter<Privilege, BaseViewHolder>(0) {

        /**
         * Context for the icon load. It is passed to the image loader as is, including when null.
         */
        internal var activity: Activity? = null

        override fun convert(helper: BaseViewHolder, item: Privilege) {
            LogUtil.log(tag, "PrivilegeAdapter,convert,item= $item")

            val avatar = helper.getView<CircleImageView>(R.id.iv_privilege_item_guard_info_recharge)
            val nickName = helper.getView<TextView>(R.id.tv_name_item_guard_info_recharge)

            // String templating turns a null name into the literal text "null".
            nickName?.text= "${item.name}"
            // The icon is stringified the same way. The default head drawable is given for when
            // the load has no image to show.
            ImageLoader.loadImageWithDefaults(activity, "${item.icon}", R.drawable.common_image_head_default, avatar)
        }
    }
}
