/*
 * SSLSocketFactory for an HttpsURLConnection that may connect by IP. When the connection is
 * layered over an existing socket, it uses the connection's Host header as the TLS hostname for
 * SNI and verification. It opens a fresh TLS socket to the same address and port. Only that
 * layered overload produces a socket; the others return null and the cipher suite lists are empty.
 */
package network

import android.net.SSLCertificateSocketFactory
import java.net.InetAddress
import java.net.Socket
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.SSLSession
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory

internal class HostHeaderSslSocketFactory(private val conn: HttpsURLConnection) : SSLSocketFactory() {
    private val hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier()

    override fun getDefaultCipherSuites(): Array<String?> {
        return arrayOfNulls<String>(0)
    }

    override fun getSupportedCipherSuites(): Array<String?> {
        return arrayOfNulls<String>(0)
    }

    override fun createSocket(s: Socket?, host: String?, port: Int, autoClose: Boolean): Socket {
        var host = host
        // The Host request property wins over the host argument, so a request to an IP with Host
        // set verifies against that name.
        host = conn.getRequestProperty("Host") ?: host
        val inetAddress = s?.getInetAddress()
        if (autoClose && s != null) {
            s.close()
        }
        val factory = SSLCertificateSocketFactory.getDefault(0) as SSLCertificateSocketFactory
        val ssl: SSLSocket
        // A new socket is opened to the original address; the passed socket is only closed, not
        // wrapped.
        ssl = factory.createSocket(inetAddress, port) as SSLSocket
        ssl.enabledProtocols = ssl.supportedProtocols.filter { it.startsWith("TLS") }.toTypedArray()
        factory.setHostname(ssl, host)
        // Reading the session starts the handshake, so verification below checks the negotiated
        // certificate.
        val s: SSLSession = ssl.session
        if (!hostnameVerifier.verify(host, s)) {
            ssl.close()
            throw SSLPeerUnverifiedException("Cannot verify hostname: $host")
        }
        return ssl
    }

    /**
     * These overloads return null, so this factory serves only the layered createSocket call.
     */
    override fun createSocket(host: String, port: Int): Socket? {
        return null
    }

    override fun createSocket(host: String, port: Int, localHost: InetAddress, localPort: Int): Socket? {
        return null
    }

    override fun createSocket(host: InetAddress, port: Int): Socket? {
        return null
    }

    override fun createSocket(address: InetAddress, port: Int, localAddress: InetAddress, localPort: Int): Socket? {
        return null
    }
}
