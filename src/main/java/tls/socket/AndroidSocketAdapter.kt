/*
 * Sets and reads ALPN protocols through the platform's SSLParameters and SSLSockets API.
 * setProtocols takes the socket's parameters, replaces their application protocols with the names
 * from ProtocolUtils.protocolNames and assigns them back. An IllegalArgumentException becomes an
 * IOException that keeps the original as its cause. getSelectedProtocol turns a null or empty
 * negotiated protocol into null.
 */
package tls.socket

import android.net.ssl.SSLSockets
import com.google.android.material.button.a_2
import util.ProtocolUtils
import java.io.IOException
import javax.net.ssl.SSLSocket

/**
 * Socket adapter built on the platform's android.net.ssl.SSLSockets API.
 */
class AndroidSocketAdapter : SocketAdapter {
    override fun setProtocols(
        sslSocket: SSLSocket,
        hostname: String?,
        protocols: List<String>,
    ) {
        try {
            a_2.o(sslSocket)
            sslSocket.sslParameters =
                sslSocket.sslParameters.apply {
                    applicationProtocols =
                        ProtocolUtils
                            .protocolNames(protocols)
                            .toTypedArray()
                }
        } catch (e: IllegalArgumentException) {
            throw IOException("Android internal error", e)
        }
    }

    override fun getSelectedProtocol(sslSocket: SSLSocket): String? =
        when (val alpn = sslSocket.applicationProtocol) {
            null, "" -> null
            else -> alpn
        }

    /**
     * Only sockets that SSLSockets itself accepts match this adapter.
     */
    override fun supportsSocket(sslSocket: SSLSocket): Boolean = SSLSockets.isSupportedSocket(sslSocket)

    /**
     * Defers to the ProtocolUtils instance held in the companion, built once for the class.
     */
    override fun isSupported(): Boolean = companion.isSupported()

    companion object {
        val companion = ProtocolUtils(25, 0)
    }
}
