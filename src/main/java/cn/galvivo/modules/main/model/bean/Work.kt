/*
 * Holds a work's config, cover and video references (URL, local path, etag) plus its metadata and
 * local download and selection state; every field defaults to an empty string, zero or false.
 */
package cn.galvivo.modules.main.model.bean

/**
 * All fields are constructor vars, so equals and hashCode include the local state too; two copies
 * of the same work differing only in progress compare unequal.
 */
data class Work(
        //作品的配置文件相关
        var config_etag: String = "",
        var config_path: String = "",
        var config_url: String = "",
        var cdn: String="",
        //作品的封面相关
        var logo_url: String = "",
        var logo_path: String = "",
        var logo_etag: String = "",
        //作品视频相关
        var mp4_url: String = "",
        var mp4_path: String = "",
        var mp4_etag: String = "",
        var mp4_width: Int = 0,
        var mp4_height: Int = 0,
        //作品的基本信息
        var name: String = "",
        var size: String = "",
        var type: String = "",
        var update_time: String = "",
        var work_id: String = "",
        var is_deleted: Boolean = false,
        //本地数据
        var isEditing: Boolean = false,
        var isChoose: Boolean = false,
        var download_status: Int = 0,
        var isDraft:Boolean=false,
        var progress: Int = 0
)
