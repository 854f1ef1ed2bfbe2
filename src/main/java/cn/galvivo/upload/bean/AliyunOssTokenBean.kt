/*
 * Holds the oss upload credentials and client settings. The snake_case fields match the JSON keys,
 * and the security_token key is read into token.
 */
package cn.galvivo.upload.bean

import com.google.gson.annotations.SerializedName

/**
 * The timeouts are in milliseconds, so 60 * 1000 gives 60000, which is one minute.
 */
data class AliyunOssTokenBean(

    var bucket: String = "",

    var domain: String = "",

    var expiration: String = "",

    var access_key_secret: String = "",

    //key
    var access_key_id: String = "",

    //bucket的http dns
    var http_dns_enable: Boolean = false,

    //是否允许重定向
    var follow_redirects_enable: Boolean = false,

    //socket超时时间 60s
    var socket_timeout: Int = 60 * 1000,

    //连接超时时间 60s
    var connection_timeout: Int = 60 * 1000,

    //重试次数 3次
    var max_retry_count: Int = 3,

    @SerializedName("security_token")
    var token: String = "",

    )
