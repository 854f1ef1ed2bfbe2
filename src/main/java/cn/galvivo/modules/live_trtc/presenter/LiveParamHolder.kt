package cn.galvivo.modules.live_trtc.presenter

/**
 * The live param and room info of the current room, read from [LiveUserInfoCache].
 */
typealias LiveParamHolder = LiveUserInfoCache.LiveParamHolder
