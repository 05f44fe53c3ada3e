/*
 * Gson model for one remotely configured ad. Absent keys give show true, priority 0, a null time,
 * a loading_dialog_time of 2000 and an empty ad_id.
 */
package video.downloader.save.video.social.media.utils.ads

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class RemoteAdDetails(
    @SerializedName(value = "show") val show: Boolean = true,
    @SerializedName(value = "priority") val priority: Int = 0,
    @SerializedName(value = "time") val time: Int? = null,
    @SerializedName(value = "loading_dialog_time") val loading_dialog_time: Long = 2000L,
    @SerializedName(value = "ad_id") val ad_id: String = "",
)
