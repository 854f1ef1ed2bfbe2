package cn.galvivo.modules.main.ui.fragment

import android.view.View
import cn.galvivo.R
import cn.galvivo.bean.MainHotNewEntity
import cn.galvivo.ui.activity.UserDetailActivity
import cn.galvivo.ui.handler.UnifyJumpHandler
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * Taps in a hot row. The cover or the player opens the work's page
 * (VideoPlayWithCommentActivity_C), 评论 opens it at the comments with the input shown; an expired
 * work shows the expiry notice instead. 点赞 likes, 转发 shares, the more button opens the menu, the
 * text folds or unfolds, the author's head or name opens the author, 关注 follows. A living hosts'
 * row opens the tapped room, a topic row's head the topic list's route.
 */
class HotItemChildClickListener(private val fragment: MainHot2Fragment) : OnItemChildClickListener {
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val item = adapter.data.getOrNull(position) as? MainHotNewEntity.Ob ?: return
        fragment.currentItem = item
        when (view.id) {
            R.id.cl_video_container, R.id.play_view -> openWork(item, view, false, false)
            R.id.ll_comment -> openWork(item, view, true, true)
            R.id.ll_praise -> fragment.likeItem(item, position)
            R.id.ll_share, R.id.ll_wechat_share -> fragment.shareItem(item)
            R.id.ll_more -> fragment.showMoreMenu(item, position)
            R.id.tv_intro -> @Suppress("UNCHECKED_CAST") fragment.togglePressed(item, adapter as BaseQuickAdapter<Any, BaseViewHolder>, position)
            R.id.rl_user_info, R.id.rl_avatar -> UserDetailActivity.start(fragment.context, item.user.id)
            R.id.tv_attention -> fragment.followAuthor(item, position, true)
            2131365135 -> UnifyJumpHandler.INS.jump(fragment.context, item.target.anchors_list[0].route, false)
            2131365136 -> UnifyJumpHandler.INS.jump(fragment.context, item.target.anchors_list[1].route, false)
            2131364120 -> UnifyJumpHandler.INS.jump(fragment.context, item.route, false)
        }
    }

    private fun openWork(item: MainHotNewEntity.Ob, view: View, scrollToComment: Boolean, showInput: Boolean) {
        if (item.target.expired == 1) {
            fragment.showExpiredDialog(if (item.target.race == "album") "相册" else "视频")
            return
        }
        fragment.openVideoPlay(item, view, scrollToComment, showInput)
    }
}
