/*
 * Binds each user in a rank header row to an avatar and a crown badge. The list given is both kept
 * as users and handed to the base adapter as its data.
 */
package cn.galvivo.modules.main.ui.adapter

import android.view.View
import android.widget.ImageView
import app.util2.ImageLoader
import cn.galvivo.R
import cn.galvivo.evvivo.ui.RoundRectImageView
import cn.galvivo.ormlite.model.User
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class PlayerHeaderRankAdapter(val users: MutableList<User>) :
    BaseQuickAdapter<User, BaseViewHolder>(R.layout.player_header_rank_item, users) {
    override fun convert(holder: BaseViewHolder, item: User) {
        val ivIcon = holder.getView<RoundRectImageView>(R.id.iv_icon)
        val ivCrown = holder.getView<ImageView>(R.id.iv_crown)
        // Crown 0 hides the icon and 1 to 3 show it in gold, silver or copper;
        // other values leave the recycled view untouched.
        if (item.crown in 1..3) ivCrown.visibility = View.VISIBLE
        when (item.crown) {
            0 -> ivCrown.visibility = View.GONE
            1 -> ivCrown.setImageResource(R.drawable.icon_gold)
            2 -> ivCrown.setImageResource(R.drawable.icon_silver)
            3 -> ivCrown.setImageResource(R.drawable.icon_copper)
        }
        // The avatar is loaded on every bind, replacing the image the recycled holder showed.
        ImageLoader.loadImageSimple(context, item.iconUrl, ivIcon)
    }
}
