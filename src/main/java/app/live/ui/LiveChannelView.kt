/*
 * Declares the callback through which the live-channel presenter delivers a hot list, whether more
 * pages exist, and whether the data came from a refresh.
 */
package app.live.ui

import android.content.Context

import cn.galvivo.modules.live_trtc.bean.LiveHotItemBean
import cn.galvivo.modules.live_trtc.contract.HomeLiveChannelContract

import mvp.BaseView

/**
 * 直播频道视图
 */
interface LiveChannelView : BaseView<HomeLiveChannelContract.Presenter> {

    fun responseChannelData(success: Boolean,hasMore:Boolean, hotList: MutableList<LiveHotItemBean>?,isRefresh:Boolean)

    override fun getContext():Context

}
