/*
 * Pairs a database item id, default 0, with an isInitiaResolution flag that defaults to true.
 */
package video.downloader.save.video.social.media.models.entities

import androidx.annotation.Keep

@Keep
class ResolutionTypeDetail(databaseItemId: Int = 0, isInitiaResolution: Boolean = true) {
    var databaseItemId:Int =databaseItemId
    var isInitiaResolution:Boolean =isInitiaResolution
}
