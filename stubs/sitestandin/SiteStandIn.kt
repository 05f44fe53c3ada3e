// Stand-in for the social network's site, which can't be reached here: the setting that points the
// app's requests for the site's hosts at the local SiteServer. Off unless the system property
// "site.standin" holds the server's base URL (e.g. http://127.0.0.1:8089).
package sitestandin

import java.net.MalformedURLException
import java.net.URL

object SiteStandIn {
    const val PROPERTY = "site.standin"
    private val HOSTS = listOf("facebook.com", "fb.watch", "fbcdn.net")

    /**
     * [url] unchanged, or, while the setting is on and [url] is on one of the site's hosts, the
     * same resource on the stand-in server: https://www.facebook.com/a/b?c becomes
     * <base>/www.facebook.com/a/b?c.
     */
    fun url(url: String): String {
        val base = System.getProperty(PROPERTY)
        if (base.isNullOrEmpty()) return url
        val parsed = try {
            URL(url)
        } catch (e: MalformedURLException) {
            return url
        }
        val host = parsed.host.lowercase()
        if (HOSTS.none { host == it || host.endsWith(".$it") }) return url
        return base.trimEnd('/') + "/" + host + parsed.file
    }
}
