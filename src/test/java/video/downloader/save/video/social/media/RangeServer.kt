package video.downloader.save.video.social.media

import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Collections
import java.util.concurrent.Executors

/** A small HTTP server on the loopback address for download tests, serving requests side by side. */
class RangeServer {
    /** The Range header of every request, "" when there was none. */
    val ranges: MutableList<String> = Collections.synchronizedList(ArrayList<String>())

    val http: HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        // A paused transfer's handler may still be writing when the resumed one asks.
        executor = Executors.newCachedThreadPool()
        start()
    }

    /** Serves body at path, honouring "Range: bytes=N-"; each 8 KiB chunk waits chunkDelayMs. */
    fun serve(path: String, body: ByteArray, chunkDelayMs: Long = 0, startDelayMs: Long = 0) {
        http.createContext(path) { exchange ->
            val range = exchange.requestHeaders.getFirst("Range") ?: ""
            ranges.add(range)
            Thread.sleep(startDelayMs)
            val from = Regex("bytes=(\\d+)-").find(range)?.groupValues?.get(1)?.toInt() ?: 0
            try {
                exchange.sendResponseHeaders(if (from > 0) 206 else 200, (body.size - from).toLong())
                exchange.responseBody.use { out ->
                    var i = from
                    while (i < body.size) {
                        val n = minOf(8192, body.size - i)
                        out.write(body, i, n)
                        out.flush()
                        i += n
                        Thread.sleep(chunkDelayMs)
                    }
                }
            } catch (_: Exception) {
                // The client went away (pause, cancel).
            }
        }
    }

    fun url(path: String) = "http://127.0.0.1:${http.address.port}$path"

    fun stop() = http.stop(0)
}
