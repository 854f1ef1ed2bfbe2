/*
 * Holds an avatar image's etag, stream path and absolute URL, each defaulting to empty.
 */
package cn.galvivo.bean

data class UserDetailHeadPhotoEntity(

        // 头像图标的etag
        var photo_etag: String = "",

        // 头像图标流路径
        var photo_path: String = "",

        // 头像图标绝对路径
        var photo_url: String = ""

)
