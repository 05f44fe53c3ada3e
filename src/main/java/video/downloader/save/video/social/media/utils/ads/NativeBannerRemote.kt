/*
 * Gson model for placement settings. Every field has a default, so absent keys leave strategy 2,
 * sequence 0, position 0 and a default RefreshDetail.
 */
package video.downloader.save.video.social.media.utils.ads

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class NativeBannerRemote(
    @SerializedName(value = "Strategy") val strategy: Int = 2,
    @SerializedName(value = "Ad_Sequence") val adSequence: Int = 0,
    @SerializedName(value = "Position") val position: Int = 0,
    @SerializedName(value = "Refresh") val refresh: RefreshDetail = RefreshDetail(),
)
