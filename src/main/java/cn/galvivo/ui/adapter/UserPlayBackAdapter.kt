/*
 * Binds a user's live and playback entries into grid cards. Each card's height is derived from
 * half the screen width, and its cover, status badge and date are filled in. LoadMoreModule adds
 * the adapter's paged load-more support.
 */
package cn.galvivo.ui.adapter

import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import cn.galvivo.R
import cn.galvivo.application.MyApplication
import cn.galvivo.bean.UserDetailPlayBackLiveEntity
import cn.galvivo.util.AppUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import app.util2.ImageLoader

class UserPlayBackAdapter(data: MutableList<UserDetailPlayBackLiveEntity>) :
        BaseQuickAdapter<UserDetailPlayBackLiveEntity, BaseViewHolder>(
            R.layout.item_user_playback_layout, data.toMutableList()), LoadMoreModule {

    /**
     * The height-to-width ratio of each card.
     */
    private val aspectRatio = 84.0f / 72.0f;

    override fun convert(helper: BaseViewHolder, item: UserDetailPlayBackLiveEntity) {
        helper.apply {
            val image = getView<ImageView>(R.id.iv_item_user_data_live)
            val status = getView<TextView>(R.id.tv_item_user_data_info)
            val date = getView<TextView>(R.id.tv_item_user_date)
            val card = getView<CardView>(R.id.container)

            // Example: on a 1080px-wide screen, with 12dp as 36px at density 3, the width is 540 −
            // 36 = 504px, so the height is 504 × 84 / 72 = 588px.
            val widthPadding = MyApplication.getScreenRect().width() / 2 - AppUtil.dp2px(12.0f);

            val layoutParams = card.layoutParams
            // The height is recomputed on every bind, so recycled cards always get the current
            // screen-based size.
            layoutParams.height = (widthPadding * aspectRatio).toInt()
            card.layoutParams = layoutParams

            ImageLoader.loadImageSimple(image.context,item?.logo_url, image)
            // The kind "live" and any unrecognised kind show the 直播中 badge. Only "playback" shows
            // 回放 with its own background.
            if(item?.kind == "live"){
                status.text = "直播中"
                status.setBackgroundResource(R.drawable.shape_user_live_status_bg)
            }else if(item?.kind == "playback"){
                status.text = "回放"
                status.setBackgroundResource(R.drawable.shape_user_playback_status_bg)
            }else{
                status.text = "直播中"
                status.setBackgroundResource(R.drawable.shape_user_live_status_bg)
            }
            date.text = item?.date
        }
    }

}
