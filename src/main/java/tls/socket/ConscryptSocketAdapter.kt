/*
 * Sets and reads ALPN protocols on Conscrypt sockets through Conscrypt's static helpers.
 * setProtocols skips sockets that are not Conscrypt's. Otherwise it turns on session tickets and
 * sets the protocol list from ProtocolUtils.protocolNames. getSelectedProtocol returns null for
 * foreign sockets and Conscrypt's value unchanged otherwise.
 */
package tls.socket

import org.conscrypt.Conscrypt
import platform.ConscryptFeature
import util.ProtocolUtils
import javax.net.ssl.SSLSocket

/**
 * Socket adapter for Conscrypt sockets.
 */
class ConscryptSocketAdapter : SocketAdapter {
    override fun setProtocols(
        sslSocket: SSLSocket,
        hostname: String?,
        protocols: List<String>,
    ) {
        if (!supportsSocket(sslSocket)) {
            return
        }

        // Session tickets are switched on every time protocols are set, before the protocol list
        // is applied.
        Conscrypt.setUseSessionTickets(sslSocket, true)
        Conscrypt.setApplicationProtocols(
            sslSocket,
            ProtocolUtils
                .protocolNames(protocols)
                .toTypedArray(),
        )
    }

    override fun getSelectedProtocol(sslSocket: SSLSocket): String? =
        when {
            supportsSocket(sslSocket) -> Conscrypt.getApplicationProtocol(sslSocket)
            else -> null
        }

    override fun supportsSocket(sslSocket: SSLSocket): Boolean = Conscrypt.isConscrypt(sslSocket)

    override fun isSupported(): Boolean = ConscryptFeature.isSupported

    companion object {
        val companion = AdapterFactory(1)
    }
}
