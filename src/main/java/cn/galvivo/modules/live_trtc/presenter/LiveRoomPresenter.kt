package cn.galvivo.modules.live_trtc.presenter

/**
 * The room's param, room info and mode are kept in [LiveUserInfoCache]; this is the name the option
 * fragment and the pk dialogs read them under.
 */
typealias LiveRoomPresenter = LiveUserInfoCache
