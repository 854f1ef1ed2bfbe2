package cn.galvivo.modules.live_trtc.bean

/**
 * An error of the live-video engine reported to the server (POST /live/crash/info): the room, the
 * app and engine versions, the engine's code and message, and extra data.
 */
class TrtcErrorMsgRequestParam {
    var data: Map<String, *>? = null
    var room_id: String? = null
    var version: String? = null
    var sdk_version: String? = null
    var error_code: String? = null
    var msg: String? = null
    var user_id: Int? = null
}
