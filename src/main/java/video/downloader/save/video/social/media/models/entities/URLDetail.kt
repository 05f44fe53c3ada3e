/*
 * Holds a nullable thumbnail Bitmap and a required duration string, both mutable after
 * construction.
 */
package video.downloader.save.video.social.media.models.entities

import android.graphics.Bitmap
import androidx.annotation.Keep

@Suppress("unused")
@Keep
class URLDetail(thumbnail: Bitmap?, duration: String) {
    var thumbnail: Bitmap? = thumbnail
    var duration: String = duration

}
