/*
 * Gives access to the Firebase Remote Config singleton. On every read of remoteConfig it applies a
 * zero minimum fetch interval and a set of in-app defaults. The defaults include Gson JSON of
 * freshly built RemoteAdSettings and NativeBannerRemote objects, boolean switches and integer A/B
 * test values of 0. The init block reads the property once when the object is first used.
 */
package ads.loader

import ads.common.FacebookUtils
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.gson.Gson
import video.downloader.save.video.social.media.utils.ads.NativeBannerRemote
import video.downloader.save.video.social.media.utils.ads.RemoteAdSettings

object RemoteConfigInit {

    @JvmStatic
    val remoteConfig: FirebaseRemoteConfig
        get() = FirebaseRemoteConfig.getInstance().apply {
            // Zero lets every fetch go to the server instead of being served from the cached
            // result.
            val minimumFetchIntervalInSeconds = 0L

            val configSettings =
                FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(
                    minimumFetchIntervalInSeconds
                ).build()

            // The settings and defaults calls return Tasks that are not awaited, so a read right
            // after this getter may still see earlier values.
            setConfigSettingsAsync(configSettings)

            // ---------------- Default Values ----------------

            val remoteAdSettingsJson = Gson().toJson(RemoteAdSettings())

            val bannerJson = Gson().toJson(NativeBannerRemote())
            // Both banner keys get the same default JSON, built from a new NativeBannerRemote.
            val languageJson = Gson().toJson(NativeBannerRemote())

            val configDefaults = mapOf(
                "ad_settings_09_22_release" to remoteAdSettingsJson,
                "settingAds_banner" to true,
                "splashAdsSecond_interstital" to true,
                "language_inside_native" to true,
                "is_meta_data_show" to false,

                "all_video_ad_ab_test" to 0,
                "download_screen_ad_ab_test" to 0,
                "home_screen_ad_ab_test" to 0,
                "home_banner_native_release" to bannerJson,
                "quality_banner_native_release" to languageJson
            )

            setDefaultsAsync(configDefaults)
        }

    val configVersion: Int = 0

    init {
        FacebookUtils.logTest("initializeConfigs $remoteConfig")
    }
}
