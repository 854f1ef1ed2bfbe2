/*
 * Groups three optional handlers, each run with a LiveRoomVideoAudioItemView as its receiver.
 */
package cn.galvivo.modules.live_trtc.ui.views

data class LiveRoomVideoAudioItemCallBack(
    var onCloseClick: (LiveRoomVideoAudioItemView.() -> Unit)? = null,
    var onVideoViewClick: (LiveRoomVideoAudioItemView.() -> Unit)? = null,
    var onUserClick: (LiveRoomVideoAudioItemView.() -> Unit)? = null
)
