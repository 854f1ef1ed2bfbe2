/*
 * Relays AutoPlayView playback events for one feed row. Start hides the row's badge and logs the
 * video id. Stop hands the entry to the adapter, and pause and resume call ShareHelper with codes
 * 1 and 2.
 */
package cn.galvivo.ui.adapter

import android.view.View
import android.widget.ImageView

import analytics2.StatUtil

import app.community.ShareHelper

import cn.galvivo.bean.UserDetailDynamicEntity
import cn.galvivo.modules.main.ui.views.PlaybackControl

import java.util.HashMap

/**
 * 滑动视频回调监听
 *
 */
class VideoActionListener(
        private val view: ImageView,
        private val ob: UserDetailDynamicEntity.Ob,
        private val adapter: UserDynamicNewAdapter
) : PlaybackControl {

    override fun start() {
        view.visibility = View.INVISIBLE
        val head = HashMap<String,String>()
        head["videoId"] = "${ob.target.id}"
        StatUtil.onEvent(51909004,head)
    }

    /**
     * The adapter's mOnGoDetail must be assigned before this runs, or the lateinit access throws.
     */
    override fun stop() {
        adapter.mOnGoDetail.onAutoPlay(ob);
    }

    override fun pause() {
        ShareHelper.shareFromSlide("${ob.target.id}", 1, adapter.context)
    }

    override fun resume() {
        ShareHelper.shareFromSlide("${ob.target.id}", 2, adapter.context)
    }

}
