/*
 * Maps three JSON keys onto AdConfig entries through Gson.
 */
package video.downloader.save.video.social.media.utils.ads

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * All defaults give a no-argument constructor, so any missing key keeps a fresh AdConfig().
 */
@Keep
data class RemoteConfig(

    @SerializedName("Splash_Int_Second")
    val Splash_Int_Second: AdConfig = AdConfig(),

    @SerializedName("Language_Inside_Native")
    val Language_Inside_Native: AdConfig = AdConfig(),

    @SerializedName("Setting_App")
    val Setting_App: AdConfig = AdConfig(),
)
