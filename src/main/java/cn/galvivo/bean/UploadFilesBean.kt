/*
 * Groups two UploadFile lists with a storage string; both lists default to empty.
 */
package cn.galvivo.bean

data class UploadFilesBean(
    var uploadFiles: List<UploadFile> = mutableListOf(),
    var files: List<UploadFile> = mutableListOf(),
    var storage: String = ""
)
