/*
 * Lets OkHttp clean a server certificate chain by handing it to the platform
 * X509TrustManagerExtensions, which validates it for the given host and returns the trusted chain.
 * Validation failures become SSLPeerUnverifiedException, so OkHttp treats them as peer
 * verification errors. Instances come from build, which yields null when the platform rejects the
 * trust manager, and two cleaners are equal only when they share the same trust manager instance.
 */
package app.net.tls

import android.net.http.X509TrustManagerExtensions
import java.security.cert.Certificate
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.X509TrustManager
import okhttp3.internal.tls.CertificateChainCleaner

/**
 * 证书清理关键类！
 *
 * 使用 Android API 调用
 */
class AndroidCertificateCleaner(
        private val trustManager: X509TrustManager,
        private val trustManagerExtensions: X509TrustManagerExtensions
) : CertificateChainCleaner() {

    /**
     * 直接使用 X509TrustManagerExtensions 来清洗证书链
     */
    @Throws(SSLPeerUnverifiedException::class)
    override fun clean(chain: List<Certificate>, hostname: String): List<Certificate> {
        @Suppress("UNCHECKED_CAST")
        return (chain as List<X509Certificate>).toTypedArray().let { chainCopy ->
            try {
                // The auth type "RSA" is passed for every chain, and the list that
                // checkServerTrusted returns becomes the result of clean.
                trustManagerExtensions.checkServerTrusted(chainCopy, "RSA", hostname)
            } catch (e: CertificateException) {
                // initCause keeps the original CertificateException as the cause.
                throw SSLPeerUnverifiedException(e.message).apply { initCause(e) }
            }
        }
    }

    /**
     * 只要 trustManager 一致，则认为 x509TrustManagerExtensions 一致；
     */
    override fun equals(other: Any?): Boolean {
        return other is AndroidCertificateCleaner && other.trustManager === this.trustManager
    }

    override fun hashCode(): Int {
        return System.identityHashCode(trustManager)
    }

    companion object Factory {
        /**
         * 建造方法，构造时检查是否能用
         * @return 返回建造的 AndroidCertificateCleaner
         */
        fun build(trustManager: X509TrustManager): AndroidCertificateCleaner? {
            // The extensions constructor throws IllegalArgumentException for a trust manager it
            // cannot wrap; that case becomes null, so build returns null.
            val x509TrustManagerExtensions = try {
                X509TrustManagerExtensions(trustManager)
            } catch (iae: IllegalArgumentException) {
                null
            }

            return x509TrustManagerExtensions?.let {
                AndroidCertificateCleaner(trustManager, it)
            }
        }
    }
}
