/*
 * Reads and writes ALPN protocols on BouncyCastle JSSE sockets through BCSSLSocket parameters.
 * setProtocols quietly does nothing for a socket that is not a BCSSLSocket. getSelectedProtocol
 * casts without that check, so a foreign socket there throws ClassCastException, and callers
 * should check supportsSocket first. A null or empty negotiated protocol comes back as null.
 */
package tls.socket

import org.bouncycastle.jsse.BCSSLSocket
import platform.BouncyCastleFeature
import util.ProtocolUtils
import javax.net.ssl.SSLSocket

/**
 * Socket adapter for BouncyCastle's BCSSLSocket API.
 */
class BouncyCastleSocketAdapter : SocketAdapter {
    override fun setProtocols(
        sslSocket: SSLSocket,
        hostname: String?,
        protocols: List<String>,
    ) {
        if (!supportsSocket(sslSocket)) {
            return
        }

        (sslSocket as BCSSLSocket).parameters =
            sslSocket.parameters.apply {
                applicationProtocols =
                    ProtocolUtils
                        .protocolNames(protocols)
                        .toTypedArray()
            }
    }

    override fun getSelectedProtocol(sslSocket: SSLSocket): String? =
        when (val alpn = (sslSocket as BCSSLSocket).applicationProtocol) {
            null, "" -> null
            else -> alpn
        }

    override fun supportsSocket(sslSocket: SSLSocket): Boolean = sslSocket is BCSSLSocket

    override fun isSupported(): Boolean = BouncyCastleFeature.support.isSupported()

    companion object {
        val companion = AdapterFactory(0)
    }
}
