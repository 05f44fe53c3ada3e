/*
 * Loads one Google Mobile Ads native ad for a placement and binds it into a NativeAdView inside
 * the given container. handlePriority records the priority and, for some tags, calls
 * loadAdForPriority, which maps the priority to one of two placement keys and AdChoices settings.
 * loadAdmobNative builds the AdLoader. When an ad loads, it reports revenue, destroys the previous
 * ad, notifies the listener and hands the new ad to NativeAdLauncher. NativeAdLauncher reaches
 * NativeAdSetter on the main thread, which stores the ad and calls populateNativeAd.
 * NativeAdListener handles load success and failure logging.
 */
package ads.loader

import ads.callbacks.AdListener2
import ads.common.AppConstants
import ads.common.FacebookUtils
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import listeners.ViewHierarchyListener
import video.downloader.save.video.social.media.R
import video.downloader.save.video.social.media.models.enums.AdPlacement

class NativeAdHolder(
    var container: ConstraintLayout?,
    adUnitId: String?,
    placement: AdPlacement,
    adListener: AdListener2
) {

    var nativeAdView: NativeAdView? = null
    var headlineView: TextView? = null
    var bodyView: TextView? = null
    var callToActionView: Button? = null
    var iconView: ImageView? = null
    var mediaView: MediaView? = null
    /**
     * Zero means no priority has been set, and loadAdForPriority then requests nothing.
     */
    var priority: Int = 0
    var nativeAd: NativeAd? = null
    var placement: AdPlacement = AdPlacement.NOT_SPECIFIED
    var adUnitId: String? = ""
    /**
     * An empty value lets tag 3 start a load in handlePriority; any other value blocks it.
     */
    var pendingTag: String = ""
    var adListener: AdListener2? = null

    /**
     * Constructor arguments overwrite the field initializers, so adUnitId can end up null even
     * though the field starts as an empty string.
     */
    init {
        this.adUnitId = adUnitId
        pendingTag = ""
        this.placement = placement
        this.adListener = adListener
    }

    fun handlePriority(tag: Int, priority: Int, placementName: String) {
        this.priority = priority
        Log.e("test_ads", "Priority $tag")
        when (tag) {
            0 -> {
                Log.e("test_ads", "when 0")
                loadAdForPriority(tag)
            }
            // Tag 1 only logs; no ad is requested. Tags outside 0 to 3 do nothing at all.
            1 -> {
                Log.e("test_ads", "when 1")
            }
            2 -> {
                Log.e("test_ads", "when 2")
                loadAdForPriority(tag)
            }
            3 -> {
                Log.e("test_ads", "when 3")
                if (pendingTag == "") {
                    loadAdForPriority(tag)
                }
            }
        }
    }

    fun loadAdForPriority(tag: Int) {
        // Example: a priority equal to AppConstants.versionOne loads with AdChoices placement 1
        // and key admob_Download_Screen_Native. A priority matching neither constant loads
        // nothing.
        if (priority != 0) {
            if (priority == AppConstants.versionOne) {
                loadAdmobNative(tag = tag, adchoicesPlacement = 1, placementKey = "admob_Download_Screen_Native")
            } else if (priority == AppConstants.versionTwo) {
                loadAdmobNative(tag = tag, adchoicesPlacement = 0, placementKey = "admob_home_native")
            }
        }
    }

    fun loadAdmobNative(tag: Int, adchoicesPlacement: Int, placementKey: String) {
        // Without a container or its context nothing is requested, and no listener callback fires.
        container?.context?.let { context ->
            val videoOptions = VideoOptions.Builder()
                .setStartMuted(true)
                .build()

            val adOptions = NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .setAdChoicesPlacement(adchoicesPlacement)
                .build()

            val adLoader = AdLoader.Builder(context, adUnitId)
                .forNativeAd { nativeAd ->
                    FacebookUtils.trackAdRevenue(nativeAd, adUnitId ?: "", "Native", placementKey)
                    // The ad this holder showed before is destroyed before the listener hears of
                    // the new one.
                    this.nativeAd?.destroy()
                    adListener?.onAdLoaded(nativeAd)
                    // The ad goes to an IO coroutine and then back to Main through
                    // NativeAdLauncher, so view binding happens after this callback returns.
                    GlobalScope.launch(Dispatchers.IO) {
                        NativeAdLauncher(this@NativeAdHolder, nativeAd, placementKey).launch()
                    }
                }
                .withAdListener(NativeAdListener(this, tag))
                .withNativeAdOptions(adOptions)
                .build()

            adLoader.loadAd(AdRequest.Builder().build())
        }
    }

    fun populateNativeAd(nativeAd: NativeAd) {
        Log.e("test_ads", "setNativeAd $placement adPlacementKey")

        // Child views are looked up again on every call. Any id missing from the layout is skipped
        // rather than failing.
        val adView = container?.findViewById<NativeAdView>(R.id.adMob_NativeView)
        nativeAdView = adView
        adView?.visibility = View.VISIBLE

        headlineView = nativeAdView?.findViewById(R.id.ad_headline)
        bodyView = nativeAdView?.findViewById(R.id.ad_body)
        callToActionView = adView?.findViewById(R.id.ad_action)
        iconView = adView?.findViewById(R.id.ad_icon)
        mediaView = adView?.findViewById(R.id.ad_media)

        val headline = nativeAd.headline
        // An asset is registered with the NativeAdView only when both the asset and its view
        // exist. An empty headline or call to action therefore leaves that view unregistered.
        if (!headline.isNullOrEmpty() && headlineView != null) {
            headlineView?.text = nativeAd.headline
            nativeAdView?.headlineView = headlineView
        }

        // Unlike the other assets, the body is set even when it is null or empty, as long as its
        // view exists.
        if (bodyView != null) {
            bodyView?.text = nativeAd.body
            nativeAdView?.bodyView = bodyView
        }

        val mediaView = this.mediaView
        val mediaContent = nativeAd.mediaContent
        if (mediaView != null && mediaContent != null) {
            mediaView.setMediaContent(mediaContent)
            nativeAdView?.mediaView = mediaView
            nativeAdView?.mediaView?.setOnHierarchyChangeListener(
                ViewHierarchyListener(
                    3
                )
            )
        }

        val callToAction = nativeAd.callToAction
        if (!callToAction.isNullOrEmpty() && callToActionView != null) {
            callToActionView?.text = nativeAd.callToAction
            nativeAdView?.callToActionView = callToActionView
            callToActionView?.visibility = View.VISIBLE
        }
        if (nativeAd.icon != null && iconView != null) {
            iconView?.setImageDrawable(nativeAd.icon?.drawable)
            nativeAdView?.iconView=iconView
            iconView?.visibility=View.VISIBLE
        }
        nativeAdView?.visibility = View.VISIBLE
        // setNativeAd comes after all asset views are registered, so the SDK sees the final set of
        // views.
        nativeAdView?.setNativeAd(nativeAd)
        container?.visibility=View.VISIBLE
    }
}
