/*
 * Gson model for one refresh setting, with refresh on and a time of 20 when keys are absent.
 */
package video.downloader.save.video.social.media.utils.ads

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class DetailRefresh(
    @SerializedName(value = "ToRefresh") val toRefresh: Boolean = true,
    @SerializedName(value = "RefreshTime") val refreshTime: Int = 20
)
