// Stand-in for PRDownloader's settings holder (its ComponentHolder); written for this app.
package downloads

import network.DownloadHttpClient
import storage.DownloadDatabase

/** Timeouts (ms), user agent, HTTP client and download store that every download uses. */
class DownloadSettings private constructor() {
    var readTimeout = 20000
    var connectTimeout = 20000
    var userAgent = "PRDownloader"
    var httpClient = DownloadHttpClient()
    var database: DownloadDatabase? = null

    companion object {
        @JvmStatic
        val instance = DownloadSettings()
    }
}
