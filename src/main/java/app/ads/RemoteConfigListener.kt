/*
 * Applies Firebase Remote Config values to AppConstants and AdManager once a fetch task completes.
 * It reads the config directly and does not inspect the task result. Three numeric A/B-test values
 * go into AppConstants. The JSON string under "ad_settings_09_22_release" is parsed with Gson into
 * RemoteAdSettings, and each section is published through an AdManager setter. Four boolean flags
 * are then copied onto AdManager fields.
 */
package app.ads

import android.util.Log
import ads.common.AppConstants
import ads.common.logTest
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue
import com.google.gson.Gson
import video.downloader.save.video.social.media.utils.ads.RemoteAdSettings

class RemoteConfigListener(private val owner: AdManager) : OnCompleteListener<Boolean> {
    override fun onComplete(task: Task<Boolean>) {
        val firebaseInstance = owner.remoteConfig
        // Any exception ends the update and is logged. Settings after the throwing step keep their
        // previous values.
        try {
            // If remoteConfig is null, adData is null and the !! below throws, so the catch ends
            // the update before AppConstants is touched.
            val adData: FirebaseRemoteConfigValue? = firebaseInstance?.getValue("ad_settings_09_22_release")
            logTest("firebasevalue adData  $adData")

            val adSetting: RemoteAdSettings

            val homeScreenAbTest = firebaseInstance!!.getLong("home_screen_ad_ab_test")
            // toInt keeps only the low 32 bits, so for example a remote value of 4294967297
            // becomes 1.
            AppConstants.adRequestCount = homeScreenAbTest.toInt()

            val downloadScreenAbTest = firebaseInstance.getLong("download_screen_ad_ab_test")
            AppConstants.nativeAdIndex = downloadScreenAbTest.toInt()

            val allVideoAbTest = firebaseInstance.getLong("all_video_ad_ab_test")
            AppConstants.nativeAdCount = allVideoAbTest.toInt()

            if (adData != null) {
                logTest("config data is ${adData.asString()}")
                // Malformed JSON throws here, and the catch then skips both the section setters
                // and the boolean flags below. A null result falls back to a default
                // RemoteAdSettings, so the setters still run.
                val allSetting = Gson().fromJson(adData.asString(), RemoteAdSettings::class.java)
                adSetting = allSetting ?: run {
                    Log.e("allsetting", "is null")
                    RemoteAdSettings()
                }

                owner.openAppAdSettings.setValue(adSetting.Open_App_Ad)
                owner.splashAdDetails.setValue(adSetting.Splash_Int)

                owner.homeNativeDetails.setValue(adSetting.Home_Native)

                owner.interstitialDetails.setValue(adSetting.Download_Complete_Int)

                owner.adLoaded.setValue(adSetting.Download_Screen_Native)

                owner.videoBackpressAdSettings.setValue(adSetting.Video_Backpress_Int)

                owner.exitInterstitialDetails.setValue(adSetting.Exit_Backpress_Int)

                owner.ADS_HELPER.setValue(adSetting.All_Video_Native)

                owner.languageIntDetails.setValue(adSetting.Language_Int)

                adSetting.Video_quality_native.show


                // Open_App_Ad.show is also saved in tinyDb under "open_ad", besides its in-memory
                // setting.
                owner.tinyDb.putBoolean("open_ad", adSetting.Open_App_Ad.show)


                // isSettingAdsBanner is set true only when ad_settings was present and parsed. It
                // is separate from the settingAds_banner flag read below.
                owner.isSettingAdsBanner.setValue(true)
                logTest("firebasevalue allAdsSetting  All_Video_Native.priority ${adSetting.All_Video_Native.priority}")

            }

            // These boolean flags are read whether or not adData was present, but any earlier
            // exception skips them and keeps their old values.
            owner.isSettingAdsBanner2 = firebaseInstance.getBoolean("settingAds_banner");
            owner.isSplashSecondInterstitial = firebaseInstance.getBoolean("splashAdsSecond_interstital");
            owner.isLanguageInsideNative = firebaseInstance.getBoolean("language_inside_native");
            owner.isMetaDataShow = firebaseInstance.getBoolean("is_meta_data_show");

            logTest("firebasevalue adSettingValue settingAds2 ${owner.isSettingAdsBanner2} ${owner.isSplashSecondInterstitial} ${owner.isLanguageInsideNative} ${owner.isMetaDataShow}");

        } catch (e: Exception) {
            Log.e("RemoteConfigListener", "Failed to apply remote ad settings", e)
        }
    }
}
