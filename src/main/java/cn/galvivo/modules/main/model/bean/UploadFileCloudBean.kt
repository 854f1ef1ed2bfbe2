/*
 * Mutable holder pairing a local file path with its cloud path, etag, size, storage and work id.
 */
package cn.galvivo.modules.main.model.bean

class UploadFileCloudBean {
    /**
     * 本地文件路径
     */
    var absolute_path: String? = null
    var file_etag: String? = null
    /**
     * 云端文件路径
     */
    var file_path: String? = null
    var file_size: Long = 0
    var storage: String? = null
    var work_id: String? = null
}
