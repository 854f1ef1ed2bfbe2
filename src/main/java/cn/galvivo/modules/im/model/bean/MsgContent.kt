/*
 * Holds one message's content as a flat, mutable, Serializable record with text, sound, image,
 * thumbnail and video fields side by side; fields a message does not use keep their 0 or null
 * defaults.
 */
package cn.galvivo.modules.im.model.bean

import java.io.Serializable

/**
 * Because every parameter has a default, Kotlin also emits a no-argument constructor on the JVM;
 * Java serialization fails unless any ImageBean and ContentBean objects held here are Serializable
 * too.
 */
data class MsgContent(
        var Index: Int = 0,
        var ImageInfoArray: List<ImageBean> = ArrayList(),            //ImageInfo 数组
        var ImageFormat: Int = 0,          //图片格式
        var Download_Flag: Int = 0,       //下载标识
        var Second: Int = 0,
        var Size: Long = 0,
        var UUID: String? = null,
        var Url: String? = null,
        var Desc: String? = null,
        var Ext: String? = null,
        var Sound: String? = null,
        var Text: String? = null,
        var ThumbDownloadFlag: Int = 0,
        var ThumbFormat: String? = null,
        var ThumbHeight: Int = 0,
        var ThumbSize: Int = 0,
        var ThumbUUID: String? = null,
        var ThumbUrl: String? = null,
        var ThumbWidth: Int = 0,
        var VideoDownloadFlag: Int = 0,
        var VideoFormat: String? = null,
        var VideoSecond: Int = 0,
        var VideoSize: Int = 0,
        var VideoUUID: String? = null,
        var VideoUrl: String? = null,
        var VideoHeight: Int = 0,
        var VideoWidth: Int = 0,

        var Data: ContentBean? = null

) : Serializable {

}
