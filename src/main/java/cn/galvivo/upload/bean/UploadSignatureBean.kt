/*
 * Holds the server reply to a signature request: the storage, the files to upload, and qcloud or
 * oss credentials, either of which may be null.
 */
package cn.galvivo.upload.bean

import cn.galvivo.bean.UploadFile

data class UploadSignatureBean(

    var storage: String = "",

    /**
     * 准备需要上传的文件和路径
     */
    var files: List<UploadFile>,

    //腾讯的qcloud
    var qcloud: QcloudTokenBean?,

    //阿里云 oss
    var oss: AliyunOssTokenBean?,

    ) {
    /**
     * Prints qcloud through its masked toString and leaves out oss.
     */
    override fun toString(): String {
        return "UploadSignatureBean(storage='$storage', token=$qcloud,files=$files)"
    }
}
