/*
 * Holds ten named ad slots, each filled by Gson from the JSON key of the same name into a
 * RemoteAdDetails, so callers read one slot's settings as a plain property.
 */
package video.downloader.save.video.social.media.utils.ads

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class RemoteAdSettings(

    @SerializedName("Open_App_Ad")
    val Open_App_Ad: RemoteAdDetails = RemoteAdDetails(true,0),

    @SerializedName("Splash_Int")
    val Splash_Int: RemoteAdDetails = RemoteAdDetails(true,0),

    @SerializedName("Home_Native")
    val Home_Native: RemoteAdDetails = RemoteAdDetails(true,0),

    @SerializedName("Download_Complete_Int")
    val Download_Complete_Int: RemoteAdDetails = RemoteAdDetails(true,0),

    @SerializedName("Download_Screen_Native")
    val Download_Screen_Native: RemoteAdDetails = RemoteAdDetails(true,0),

    @SerializedName("Video_Backpress_Int")
    val Video_Backpress_Int: RemoteAdDetails = RemoteAdDetails(true,0),

    @SerializedName("Exit_Backpress_Int")
    val Exit_Backpress_Int: RemoteAdDetails = RemoteAdDetails(true,0),

    @SerializedName("Video_quality_native")
    val Video_quality_native: RemoteAdDetails = RemoteAdDetails(true,0),

    @SerializedName("Language_Int")
    val Language_Int: RemoteAdDetails = RemoteAdDetails(true,0),

    @SerializedName("All_Video_Native")
    val All_Video_Native: RemoteAdDetails = RemoteAdDetails(true,0),

)
