/*
 * Binds user-info tags to rows with an icon, a name and a description over the background view
 * v_bg. Each row's background is either a gradient built from the tag's two colour strings or the
 * drawable v_bg had from the layout. That original drawable is saved as a tag on the view itself,
 * so a recycled row that showed a gradient can be restored.
 */
package cn.galvivo.modules.live_trtc.ui.adapter

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.util2.ImageLoader
import cn.galvivo.bean.LiveTagBean
import cn.galvivo.util.AppUtil
import cn.galvivo.util.ValidationUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import cn.galvivo.R

class LiveUserInfoAdapter(tags: MutableList<LiveTagBean>) :
    BaseQuickAdapter<LiveTagBean, BaseViewHolder>(R.layout.item_live_user_info, tags) {

    override fun convert(holder: BaseViewHolder, item: LiveTagBean) {
        val ivIcon = holder.getView<ImageView>(R.id.iv_icon)
        val tvName = holder.getView<TextView>(R.id.tv_name)
        val tvDesc = holder.getView<TextView>(R.id.tv_desc)
        val vBg = holder.getView<View>(R.id.v_bg)
        
        ImageLoader.loadImageSimple(context, item.icon, ivIcon)
        tvName.text = item.name
        tvDesc.text = item.desc
        
        val startColor = item.startColor
        val endColor = item.endColor
        // The original background is saved only on the first bind of a view, wrapped in a
        // one-element array under the R.id.v_bg key. A later bind that has already set a gradient
        // therefore never overwrites the saved drawable. The array also lets a null background be
        // saved, because a null tag would look as if nothing had been saved.
        if (vBg.getTag(R.id.v_bg) == null) vBg.setTag(R.id.v_bg, arrayOf(vBg.background))

        // The gradient is only built when both colours are present; otherwise vBg gets back
        // the background it had from the layout.
        if (ValidationUtils.isStringNotEmpty(startColor) &&
            ValidationUtils.isStringNotEmpty(endColor)
        ) {
            // Color.parseColor accepts strings such as "#FF8800" or "#80FF8800" and throws on a
            // string it cannot parse. The first colour is at the top and the second at the bottom.
            val gradientDrawable =
                GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM,
                    intArrayOf(Color.parseColor(startColor), Color.parseColor(endColor))
                )
            gradientDrawable.cornerRadius = AppUtil.dp2px(8f).toFloat()
            vBg.background = gradientDrawable
        } else {
            vBg.background = (vBg.getTag(R.id.v_bg) as Array<*>)[0] as Drawable?
        }
    }

}
