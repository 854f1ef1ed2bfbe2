package app.net.tls

import javax.net.ssl.SSLSocket
import okhttp3.Protocol

/**
 * What configures a TLS socket's handshake (session tickets, ALPN), as AndroidSocketAdapter gives
 * it. No file holds this type; written from AndroidSocketAdapter's members.
 */
interface SocketAdapter {
    fun isSupported(): Boolean

    fun isSupportedSocket(sslSocket: SSLSocket): Boolean

    fun getSelectedProtocol(sslSocket: SSLSocket): String?

    fun configureTls(sslSocket: SSLSocket, hostname: String?, protocols: List<Protocol>)
}
