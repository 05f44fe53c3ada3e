/*
 * Gson-mapped remote switch for showing an ad; an absent "show" key stays true.
 */
package video.downloader.save.video.social.media.utils.ads

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class AdConfig(
    @SerializedName("show") val show: Boolean = true
)
