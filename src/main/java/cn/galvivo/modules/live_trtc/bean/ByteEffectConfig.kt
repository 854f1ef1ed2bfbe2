/*
 * Holds url, path and etag strings, each nullable but defaulting to empty.
 */
package cn.galvivo.modules.live_trtc.bean

data class ByteEffectConfig (
    var url: String? = "",
    var path: String? = "",
    var etag: String? = "")
