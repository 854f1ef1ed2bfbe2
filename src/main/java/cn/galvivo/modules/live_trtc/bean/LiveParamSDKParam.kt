/*
 * Holds the main-stream and link video sizes and bitrates, the encoder settings and the room
 * credentials, with every field defaulting to zero, false or null so an instance can be built with
 * no arguments. toString returns the JsonUtil serialization of the whole object instead of the
 * generated data-class text.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class LiveParamSDKParam(
    var videoWidth: Int =0,
    var videoHeight: Int =0,
    var linkVideoWidth: Int =0,
    var linkVideoHeight: Int =0,
    var videoBitRate: Int =0,
    var audioBitRate: Int =0,
    var linkVideoBitrate: Int =0,
    var linkAudioBitrate: Int =0,
    var fps: Int =0, //帧率
    var minBitRate: Int =0, //最小码率
    var maxBitRate: Int =0, //最大码率
    var HWCodecEnable: Boolean = false, //是否硬编码
    var roomToken: String? =null, //  trtc房间token
    //腾讯云rtmp推流地址
    var livePublishUrl: String? =null,
    //是否请求腾讯云trtc房间号
    var isTrtc: Boolean =false,
    var audioSampleRate: Int =0,//声音的采样率
    var audioChannels: Int =0,//声道数
    var videoGOP: Int=0,
    var userSig: String? =null,
    var privateMapKey: String? =null//视频校验凭证
) {

    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
