/*
 * Describes the client device and app build for JSON exchange, mapping camelCase properties to
 * snake_case keys.
 */
package cn.galvivo.bean

import com.google.gson.annotations.SerializedName

/**
 * osType and channel start with fixed defaults unless a caller or parsed JSON sets them.
 */
data class AppInfoEntity(
    @SerializedName("udid")
    var udid: String = "",
    @SerializedName("device_type")
    var deviceType: String = "",
    @SerializedName("app_version")
    var appVersion: String = "",
    @SerializedName("os_version")
    var osVersion: String = "",
    @SerializedName("os_type")
    var osType: String = "Android",
    @SerializedName("channel")
    var channel: String = "flutter"
) : BaseBean
