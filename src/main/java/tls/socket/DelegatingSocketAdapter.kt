package tls.socket

import javax.net.ssl.SSLSocket

/**
 * Forwards calls to a delegate adapter that is created by the selector for the first
 * socket it matches; until then calls are ignored.
 */
class DelegatingSocketAdapter(
    val adapterSelector: AdapterSelector,
) : SocketAdapter {
    /**
     * This is set at most once and never cleared, so later sockets of another type still use it.
     */
    var delegate: SocketAdapter? = null

    override fun getSelectedProtocol(sslSocket: SSLSocket): String? =
        delegate(sslSocket)?.getSelectedProtocol(sslSocket)

    override fun setProtocols(
        sslSocket: SSLSocket,
        hostname: String?,
        protocols: List<String>,
    ) {
        delegate(sslSocket)?.setProtocols(sslSocket, hostname, protocols)
    }

    override fun supportsSocket(sslSocket: SSLSocket): Boolean = adapterSelector.matchesSocket(sslSocket)

    /**
     * This always reports true, and whether a socket matches is left to the selector.
     */
    override fun isSupported(): Boolean = true

    /**
     * Synchronized so that concurrent first calls create only one delegate.
     */
    @Synchronized
    private fun delegate(sslSocket: SSLSocket): SocketAdapter? {
        if (delegate == null) {
            // When no delegate exists and the socket does not match, the result is null, so the
            // calling methods do nothing.
            if (adapterSelector.matchesSocket(sslSocket)) {
                delegate = adapterSelector.create(sslSocket)
            }
        }
        return delegate
    }
}
