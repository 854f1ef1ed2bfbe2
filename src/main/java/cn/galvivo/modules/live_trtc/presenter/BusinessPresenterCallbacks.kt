package cn.galvivo.modules.live_trtc.presenter

/**
 * The listeners the option fragment hands to [LiveTrtcBussinessPresenter], kept in [LiveRoomCallbacks].
 */
typealias BusinessPresenterCallbacks = LiveRoomCallbacks
