/*
 * Holds one uploaded file's etag, byte length and path, defaulting to empty or zero.
 */
package cn.galvivo.upload.bean

data class UploadSignatureBodyFile(
        var etag: String = "",
        var length: Long = 0,
        var path: String = "")
