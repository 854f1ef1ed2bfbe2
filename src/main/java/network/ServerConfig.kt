/*
 * Mutable process-wide holder for server addresses and host lists. ApiClient and RetrofitProvider
 * read backServer when they build Retrofit. The four address fields start empty until
 * updateServers or direct assignment fills them.
 */
package network

import app.util2.StringUtil

/**
 * 服务器地址统一管理
 */
object ServerConfig {
    /** Settings reaches the object as ServerConfig.instance. */
    @JvmField
    val instance: ServerConfig = this

    /** API 服务器地址 */
    var backServer: String = ""

    /** Web 服务器地址 */
    var webServer: String = ""

    /** CDN 地址 */
    var cdnUrl: String = ""

    var bjCdnUrl: String = ""

    var serverList: ArrayList<String>? = ArrayList()

    var hostList: ArrayList<String>? = ArrayList()

    var ipList: ArrayList<String>? = ArrayList()

    var domainList: ArrayList<String>? = ArrayList()

    // 仅在传入值通过校验时覆盖对应地址
    fun updateServers(backServer: String, webServer: String, cdnUrl: String, bjCdnUrl: String) {
        // An empty argument leaves the current value, so callers can update only some addresses. A
        // new backServer still needs a setClient call to reach Retrofit.
        if (StringUtil.isNotEmpty(backServer)) this.backServer = backServer
        if (StringUtil.isNotEmpty(webServer)) this.webServer = webServer
        if (StringUtil.isNotEmpty(cdnUrl)) this.cdnUrl = cdnUrl
        if (StringUtil.isNotEmpty(bjCdnUrl)) this.bjCdnUrl = bjCdnUrl
    }
}
