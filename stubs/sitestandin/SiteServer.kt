// Stand-in for the social network's site, which can't be reached here: a small HTTP server on the
// loopback address that serves the files of a folder (post pages and media, one sub-folder per host
// of the site) for GET and HEAD. Run: SiteServer <folder> [port]; SiteStandIn points the app at it.
package sitestandin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress

class SiteServer(private val root: File, port: Int = 0) {
    private val server: HttpServer =
        HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    init {
        server.createContext("/") { exchange -> exchange.use { serve(it) } }
    }

    /** http://127.0.0.1:<port>, the value for the "site.standin" property. */
    val baseUrl: String
        get() = "http://127.0.0.1:${server.address.port}"

    fun start(): SiteServer {
        server.start()
        return this
    }

    fun stop() {
        server.stop(0)
    }

    private fun serve(exchange: HttpExchange) {
        val method = exchange.requestMethod
        if (method != "GET" && method != "HEAD") {
            exchange.sendResponseHeaders(405, -1)
            return
        }
        var file = File(root, exchange.requestURI.path)
        if (file.isDirectory) file = File(file, "index.html")
        val inRoot = file.canonicalPath.startsWith(root.canonicalPath + File.separator)
        if (!inRoot || !file.isFile) {
            exchange.sendResponseHeaders(404, -1)
            return
        }
        exchange.responseHeaders.add("Content-Type", contentType(file.name))
        if (method == "HEAD") {
            exchange.responseHeaders.add("Content-Length", file.length().toString())
            exchange.sendResponseHeaders(200, -1)
            return
        }
        exchange.sendResponseHeaders(200, file.length())
        file.inputStream().use { it.copyTo(exchange.responseBody) }
    }

    private fun contentType(name: String): String = when (name.substringAfterLast('.', "").lowercase()) {
        "html" -> "text/html; charset=utf-8"
        "mp4" -> "video/mp4"
        "m4a" -> "audio/mp4"
        "aac" -> "audio/aac"
        "jpg", "jpeg" -> "image/jpeg"
        "png" -> "image/png"
        else -> "application/octet-stream"
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val root = File(if (args.isNotEmpty()) args[0] else "stubs/site")
            val port = if (args.size > 1) args[1].toInt() else 8089
            val server = SiteServer(root, port).start()
            println("Site stand-in serving $root at ${server.baseUrl} (set -D${SiteStandIn.PROPERTY}=${server.baseUrl})")
        }
    }
}
