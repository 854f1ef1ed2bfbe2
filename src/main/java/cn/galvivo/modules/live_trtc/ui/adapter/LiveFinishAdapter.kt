/*
 * Binds each LiveIncomeUser to a row showing avatar, name, one badge (noble if present, else
 * wealth level), a chat button, and, when displayMode is 0, the coin total and a follow button.
 * Rows come from the list passed to the constructor, and the load-more module comes through the
 * library's LoadMoreModule interface. setDisplayMode only stores a field that convert reads, so a
 * new mode shows on a row only when that row is bound again.
 */
package cn.galvivo.modules.live_trtc.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.media3.ChatLauncher
import app.util2.ImageLoader
import cn.galvivo.R
import cn.galvivo.evvivo.ui.RoundRectImageView
import cn.galvivo.modules.live_trtc.bean.LiveIncomeUser
import cn.galvivo.util.ValidationUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.BaseLoadMoreModule
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class LiveFinishAdapter(userList: MutableList<LiveIncomeUser>) : BaseQuickAdapter<LiveIncomeUser, BaseViewHolder>(R.layout.item_channel_user_finish, userList), LoadMoreModule {

    /**
     * 0 shows the contribution text and follow button; any other value hides both.
     */
    private var displayMode = 0
    override fun addLoadMoreModule(adapter: BaseQuickAdapter<*, *>): BaseLoadMoreModule {
        return super.addLoadMoreModule(adapter)
    }

    override fun convert(helper: BaseViewHolder, item: LiveIncomeUser) {
        val empty_cover = helper.getView<RoundRectImageView>(R.id.empty_cover)
        val channel_title = helper.getView<TextView>(R.id.channel_title)
        val imgLevel = helper.getView<ImageView>(R.id.imgLevel)
        val tv_contribution = helper.getView<TextView>(R.id.tv_contribution)
        val tv_follow = helper.getView<TextView>(R.id.tv_follow)
        val imgNoble = helper.getView<ImageView>(R.id.imgNoble)
        val imgTalk = helper.getView<ImageView>(R.id.imgTalk)
        ImageLoader.loadImageSimple(context,item.icon_url,empty_cover)
        channel_title.text = item.name
        // The two badges exclude each other: a noble icon url hides the wealth-level badge, and
        // without one the wealth-level icon is shown instead.
        if (ValidationUtils.isStringNotEmpty(item.noble_icon_url)) {
            imgNoble.visibility = View.VISIBLE
            imgLevel.visibility = View.GONE
            ImageLoader.loadImageSimple(context,item.noble_icon_url,imgNoble)
        } else {
            imgNoble.visibility = View.GONE
            imgLevel.visibility = View.VISIBLE
            ImageLoader.loadImageSimple(context,item.wealth_level_icon_url,imgLevel);
        }
        // Compared with true, so a null show_talk hides the chat button just like false.
        if (item.show_talk == true) {
            imgTalk.visibility = View.VISIBLE
        } else {
            imgTalk.visibility = View.GONE
        }
        // Set on every bind, even when the button is hidden, so a recycled row always opens chat
        // for the id of the item it now shows.
        imgTalk.setOnClickListener {
            ChatLauncher(context)
                    .startC2CChat(item.id.toString(), false)
        }
        if (displayMode == 0) {
            tv_contribution.visibility = View.VISIBLE
            // For example, send_coins 120 displays as "120彩币".
            tv_contribution.text = item.send_coins.toString() + "彩币"
            // Only follow_state 0 shows the follow button; every other value hides it.
            if (item.follow_state == 0) { // 可以关注
                tv_follow.visibility = View.VISIBLE
            } else { // 不可关注
                tv_follow.visibility = View.GONE
            }
        } else {
            tv_contribution.visibility = View.GONE
            tv_follow.visibility = View.GONE
        }
    }

    /**
     * Only stores the value; rows already on screen keep their old layout until they are rebound.
     */
    fun setDisplayMode(displayMode: Int) {
        this.displayMode = displayMode
    }

    companion object
}
