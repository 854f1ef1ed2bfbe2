package cn.galvivo.modules.main.ui.adapter

import android.widget.ImageView
import cn.galvivo.R
import cn.galvivo.bean.MainHotNewEntity

/**
 * The vote tags of a discussion card with one or two topics (MainHotArgueAdapter), set after the
 * card's layout pass as the adapter sets them inline for three: a topic not yet voted on shows
 * vote_icon, a voted one voted_icon; the first row's tag is the larger one (24x24 and 36x20 dp
 * against 20x20 and 32x18).
 */
class ArgueOneTagPost(
        private val adapter: MainHotArgueAdapter,
        private val item: MainHotNewEntity.DiscussionEntity,
        private val ivTag1: ImageView
) : Runnable {
    override fun run() {
        setArgueTag(adapter, ivTag1, item.contentList[0].is_vote, true)
    }
}

class ArgueTwoTagPost(
        private val adapter: MainHotArgueAdapter,
        private val item: MainHotNewEntity.DiscussionEntity,
        private val ivTag1: ImageView,
        private val ivTag2: ImageView
) : Runnable {
    override fun run() {
        setArgueTag(adapter, ivTag1, item.contentList[0].is_vote, true)
        setArgueTag(adapter, ivTag2, item.contentList[1].is_vote, false)
    }
}

private fun setArgueTag(adapter: MainHotArgueAdapter, tag: ImageView, isVote: Int, first: Boolean) {
    when (isVote) {
        0 -> {
            tag.setImageResource(R.drawable.vote_icon)
            if (first) adapter.setSizeDp(tag, 24f, 24f) else adapter.setSizeDp(tag, 20f, 20f)
        }
        else -> {
            tag.setImageResource(R.drawable.voted_icon)
            if (first) adapter.setSizeDp(tag, 36f, 20f) else adapter.setSizeDp(tag, 32f, 18f)
        }
    }
}
