package cn.galvivo.bean

/**
 * Two file lists with different UploadFile types: uploadFiles from this package, files from
 * cn.galvivo.upload.
 */
data class UploadFilesBean(
    var uploadFiles: List<UploadFile> = mutableListOf(),
    var files: List<cn.galvivo.upload.UploadFile> = mutableListOf(),
    var storage: String = ""
)
