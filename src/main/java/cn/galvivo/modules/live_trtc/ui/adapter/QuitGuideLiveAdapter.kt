/*
 * Binds recommended live rooms to rows showing a cover, a title, a viewer count, the host avatar
 * and the host name, and opens a room's route when its row is tapped. convert sets a new click
 * listener on every bind, so a recycled row routes to the item it now shows. The adapter starts
 * with no data of its own and is filled later through the base adapter.
 */
package cn.galvivo.modules.live_trtc.ui.adapter

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.util2.ImageLoader
import cn.galvivo.im.view.CircleImageView
import cn.galvivo.modules.live_trtc.bean.LiveFinishRecommendInfoItem
import cn.galvivo.ui.handler.UnifyJumpHandler
import cn.galvivo.util.ClickUtil
import cn.galvivo.utilcode.util.ActivityUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import cn.galvivo.R
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

class QuitGuideLiveAdapter
    : BaseQuickAdapter<LiveFinishRecommendInfoItem, BaseViewHolder>(R.layout.rv_quit_guide_live) {

    override fun convert(holder: BaseViewHolder, item: LiveFinishRecommendInfoItem) {
        val ivHeader = holder.getView<ImageView>(R.id.iv_live_cover)
        val tvTitle = holder.getView<TextView>(R.id.tv_title)
        val tvWatchCount = holder.getView<TextView>(R.id.tv_watch_count)
        val tvUsername = holder.getView<TextView>(R.id.tv_anchor_name)
        val ivItemHeader = holder.getView<CircleImageView>(R.id.iv_item_header)

        val convertView = holder.itemView
        // A blank logo_url clears the cover view.
        if (!TextUtils.isEmpty(item.logo_url)) {
            // For an Activity context, the cover loads only while ActivityUtils reports that
            // Activity alive. A dead Activity skips the load, which leaves the cover as it was.
            // Any other kind of context is replaced by its application context before loading.
            if (convertView.context != null) {
                var temContext: Context?
                if (convertView.context is Activity) {
                    if (ActivityUtils.isActivityAlive(convertView.context)) {
                        temContext = convertView.context
                        ImageLoader.loadImageWithFileKey(temContext, item.logo_url, 0, ivHeader)
                    }
                } else {
                    temContext = convertView.context.applicationContext
                    ImageLoader.loadImageWithFileKey(temContext, item.logo_url, 0, ivHeader)
                }
            }
        } else {
            ivHeader.setImageDrawable(null)
        }

        tvTitle.text= item.title.orEmpty()
        // The viewer count is shown with the suffix 人, so a num of 120 gives "120人".
        tvWatchCount.text = "" + item.num + "人"
        // The host avatar falls back to R.drawable.default_avatar. It is loaded with the row's
        // context directly, without the alive check used for the cover.
        ImageLoader.loadImageUrl(
            convertView.context,
            item.user?.icon_url,
            R.drawable.default_avatar,
            ivItemHeader
        )
        tvUsername.text = item.user?.name.orEmpty()

        convertView.setOnClickListener {
            onRecommendClick(convertView, item, it)
        }
    }

    @SensorsDataInstrumented
    private fun onRecommendClick(
        convertView: View,
        item: LiveFinishRecommendInfoItem,
        view: View
    ) {
        // A tap that ClickUtil counts as too fast returns before the jump. Both paths still call
        // trackViewOnClick once, so the analytics helper records the tap either way.
        if (ClickUtil.isFastClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
            return
        }
        // The jump uses the row's context and the item's route, with false passed as the third
        // argument.
        UnifyJumpHandler.INS.jump(convertView.context, item.route, false)
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }
}
