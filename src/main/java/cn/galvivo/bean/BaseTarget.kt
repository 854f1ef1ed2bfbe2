/*
 * Open bean of media fields; numeric values default to 0, and the logo, mp4 and border strings
 * default to empty.
 */
package cn.galvivo.bean

open class BaseTarget {
    var duration: Long = 0
    var id: Int = 0
    var mobile_auto_play: Int = 0
    var mute: Int = 0
    var wifi_auto_play: Int = 0

    var logo_etag = ""
    var logo_path = ""
    var logo_url = ""
    var mp4_etag = ""
    var mp4_path = ""
    var mp4_url = ""
    var border_image_url: String = ""
}
