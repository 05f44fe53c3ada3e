/*
 * Groups native and banner refresh settings. The native default passes refreshTime 10 instead of
 * DetailRefresh's own 20, while the banner default keeps 20.
 */
package video.downloader.save.video.social.media.utils.ads

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class RefreshDetail(
    @SerializedName(value = "NativeRefresh") val nativeRefresh: DetailRefresh = DetailRefresh(
        toRefresh = true, refreshTime = 10
    ),
    @SerializedName(value = "BannerRefresh") val bannerRefresh: DetailRefresh = DetailRefresh(
        toRefresh = true, refreshTime = 20
    ),
)
