/*
 * Carries a URL, its post link and an HTML string, all nullable and mutable; @Keep shields the
 * class from shrinking.
 */
package video.downloader.save.video.social.media.models.entities

import androidx.annotation.Keep

@Keep
class LinkDetail(url: String? = null, postLink: String? = null, html: String? = null) {
    @Suppress("unused")
    var url:String? = url
    @Suppress("unused")
    var postLink:String? = postLink
    @Suppress("unused")
    var html:String? = html
}
