/*
 * Request payload for requestUploadSignature, whose fields all default to empty.
 */
package cn.galvivo.upload.bean

class UploadSignatureBody(
    var files: List<UploadSignatureBodyFile> = emptyList(),

    var storage: String = "",

    var place: String = "",

    var user_id: String = "",

    var udid: String = "",
)
