/*
 * Cleans a server certificate chain by letting Android's X509TrustManagerExtensions check it for
 * the hostname, and returns the chain that check yields. A CertificateException becomes an
 * SSLPeerUnverifiedException with the same message and the original as its cause. Two cleaners are
 * equal when they wrap the very same trust manager instance.
 */
package tls.socket

import android.net.http.X509TrustManagerExtensions
import com.bumptech.glide.d_2
import java.security.cert.Certificate
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.X509TrustManager

/**
 * A chain cleaner that uses the certificate cleaner method on Android platform.
 */
class PlatformChainCleaner(
    val trustManager: X509TrustManager,
    val extensions: X509TrustManagerExtensions,
) : d_2() {
    @Suppress("UNCHECKED_CAST")
    override fun f(
        chain: List<Certificate>,
        hostname: String,
    ): List<Certificate> =
        try {
            // The auth type passed is always "RSA". The list is cast unchecked, so each element is
            // taken to be an X509Certificate.
            extensions.checkServerTrusted(
                (chain as List<X509Certificate>).toTypedArray(),
                "RSA",
                hostname,
            )
        } catch (ce: CertificateException) {
            throw SSLPeerUnverifiedException(ce.message).apply { initCause(ce) }
        }

    override fun equals(other: Any?): Boolean = other is PlatformChainCleaner && other.trustManager === trustManager

    /**
     * The identity hash matches the === test in equals, so equal cleaners always hash alike.
     */
    override fun hashCode(): Int = System.identityHashCode(trustManager)
}
