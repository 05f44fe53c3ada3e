// Stand-in for PRDownloader's default HTTP client; written for this app.
package network

import downloads.DownloadSettings
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import sitestandin.SiteStandIn

class DownloadHttpClient {
    /**
     * Opens url (on the site stand-in while that is set, see [SiteStandIn]) asking for the bytes
     * from `from` on (none asked when 0), following redirects, also between http and https.
     */
    fun connect(url: String?, from: Long): HttpURLConnection {
        val settings = DownloadSettings.instance
        var address = URL(url?.let { SiteStandIn.url(it) })
        repeat(MAX_REDIRECTS) {
            val connection = address.openConnection() as HttpURLConnection
            connection.connectTimeout = settings.connectTimeout
            connection.readTimeout = settings.readTimeout
            connection.instanceFollowRedirects = false
            connection.setRequestProperty("User-Agent", settings.userAgent)
            if (from > 0) connection.setRequestProperty("Range", "bytes=$from-")
            val code = connection.responseCode
            val location = connection.getHeaderField("Location")
            if (code !in 300..399 || location == null) return connection
            connection.disconnect()
            address = URL(address, location)
        }
        throw IOException("Too many redirects: $url")
    }

    private companion object {
        const val MAX_REDIRECTS = 10
    }
}
