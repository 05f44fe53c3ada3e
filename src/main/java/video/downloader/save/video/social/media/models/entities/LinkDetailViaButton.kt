/*
 * Has the same three nullable, mutable fields as LinkDetail (url, postLink, html) under a separate
 * type, and @Keep shields it from shrinking.
 */
package video.downloader.save.video.social.media.models.entities

import androidx.annotation.Keep

@Keep
class LinkDetailViaButton(url: String? = null, postLink: String? = null, html: String? = null) {
    @Suppress("unused")
    var url: String? = url
    @Suppress("unused")
    var postLink: String? = postLink
    @Suppress("unused")
    var html: String? = html
}
