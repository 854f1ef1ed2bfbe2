/*
 * Carries the bucket, domain, expiry and key fields for object storage; the JSON key
 * security_token is read into token.
 */
package cn.galvivo.bean

import com.google.gson.annotations.SerializedName

data class AliyunOssEntity(
    var bucket: String = "",
    var domain: String = "",
    var expiration: String = "",
    var access_key_secret: String = "",
    var access_key_id: String = "",
    @SerializedName("security_token")
    var token: String = ""
) : BaseBean
