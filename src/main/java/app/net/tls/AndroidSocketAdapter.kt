/*
 * Implements OkHttp's socket adapter contract on Android 10 and later through the platform
 * SSLSockets API. createIfSupported returns an adapter only when running on Android at API level Q
 * or higher, and isSupportedSocket then asks the platform whether a given socket can be
 * configured. configureTls turns on session tickets and sets the ALPN names before the handshake,
 * and getSelectedProtocol reads the negotiated protocol afterwards, turning null or empty into
 * null.
 */
package app.net.tls

import android.annotation.SuppressLint
import android.net.ssl.SSLSockets
import android.os.Build
import java.io.IOException
import javax.net.ssl.SSLSocket
import okhttp3.Protocol
import okhttp3.internal.platform.Platform

/**
 * 通过 android.net.ssl.SSLSockets 配置 SSLSocket 的会话票据与 ALPN 协议；
 *
 * 只在 Android10+ 有效；
 */
@SuppressLint("NewApi")
class AndroidSocketAdapter : SocketAdapter {

    override fun isSupportedSocket(sslSocket: SSLSocket): Boolean {
        return SSLSockets.isSupportedSocket(sslSocket)
    }

    /**
     * 获取握手协商出的应用层协议，为空时返回 null
     */
    @SuppressLint("NewApi")
    override fun getSelectedProtocol(sslSocket: SSLSocket): String? {
        sslSocket.applicationProtocol.let { protocol ->
            return if (protocol == null || protocol.isEmpty()) {
                null
            } else {
                protocol
            }
        }
    }

    /**
     * 配置 Handshake 的基本信息
     * @param sslSocket 待配置的 SSLSocket
     * @param hostname Host
     * @param protocols HTTP 的 Protocol 列表
     */
    @SuppressLint("NewApi")
    override fun configureTls(sslSocket: SSLSocket, hostname: String?, protocols: List<Protocol>) {
        try {
            SSLSockets.setUseSessionTickets(sslSocket, true)

            val sslParameters = sslSocket.sslParameters
            // Converts OkHttp Protocol values to ALPN strings, e.g. [HTTP_2, HTTP_1_1] becomes
            // ["h2", "http/1.1"].
            val protocolNames = Platform.alpnProtocolNames(protocols)

            sslParameters.applicationProtocols = protocolNames.toTypedArray()
            // The getter returns a copy, so the edited parameters must be written back for the
            // ALPN list to take effect.
            sslSocket.sslParameters = sslParameters
        } catch (e: IllegalArgumentException) {
            // 抛出IO异常，是地层原因
            throw IOException("Android internal error", e)
        }
    }

    override fun isSupported(): Boolean {
        return isPlatformSupported()
    }

    companion object Factory {
        /**
         * 适配器支持时才创建
         */
        fun createIfSupported(): SocketAdapter? {
            return if (isPlatformSupported()) AndroidSocketAdapter() else null
        }

        fun isPlatformSupported(): Boolean {
            return Platform.isAndroid && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
        }
    }
}
