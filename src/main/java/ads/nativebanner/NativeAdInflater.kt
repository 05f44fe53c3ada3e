/*
 * Runnable posted to a banner container. It builds a NativeAdView from a layout resource, binds a
 * loaded NativeAd's headline, body, call-to-action, icon and optional media, and places the view
 * in the container. Inflation runs under the view model's lock, while binding runs outside it.
 * mediaMode 0 binds a media view and any other value skips media. A binding exception is printed
 * and hides the ad view instead of propagating.
 */
package ads.nativebanner

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import listeners.ViewHierarchyListener
import video.downloader.save.video.social.media.R

class NativeAdInflater(
    private val model: NativeBannerViewModel,
    private val layoutRes: Int,
    private val mediaMode: Int,
    private val container: FrameLayout?,
    private val ad: NativeAd
) : Runnable {
    override fun run() {
        val inflatedAd = synchronized(model) {
            // A layoutRes of -1 means no layout, so run returns without touching the container.
            if (layoutRes == -1) null else {
                val inflater = LayoutInflater.from(model.context.applicationContext.applicationContext)

                // Inflated with a null parent, so the layout gets no layout params from a
                // container; it is wrapped in a NativeAdView, whose asset-view properties link
                // child views to the ad below.
                val layout = inflater.inflate(layoutRes, null)

                if (layout != null) NativeAdView(model.context.applicationContext.applicationContext)
                    .apply { addView(layout) }
                else null
            }
        }

        if (inflatedAd == null) return

        // Only mode 0 looks up R.id.ad_media; a mode of 1, for example, gives a null mediaId and
        // the media block below is skipped.
        val viewIds = if (mediaMode == 0) NativeViewIds(R.id.ad_body, R.id.ad_icon, R.id.ad_media)
        else NativeViewIds(R.id.ad_body, R.id.ad_icon, null)

        // The container is emptied and made visible before binding, so after a binding failure it
        // stays visible holding only a hidden ad view.
        container?.removeAllViews()

        container?.addView(inflatedAd)
        container?.visibility = View.VISIBLE

        try {
            inflatedAd.headlineView = inflatedAd.findViewById(R.id.ad_headline)
            inflatedAd.bodyView = viewIds.bodyId?.let { bodyViewId -> inflatedAd.findViewById(bodyViewId) }
            inflatedAd.callToActionView = inflatedAd.findViewById(R.id.ad_action)
            inflatedAd.iconView = viewIds.iconId?.let { iconViewId -> inflatedAd.findViewById(iconViewId) }

            (inflatedAd.headlineView as TextView).text = ad.headline

            // A missing body or call-to-action hides its view as INVISIBLE, keeping its space,
            // while a missing icon below uses GONE.
            ad.body?.let {
                inflatedAd.bodyView?.visibility = View.VISIBLE
                (inflatedAd.bodyView as TextView).text = ad.body
            } ?: inflatedAd.bodyView?.apply { visibility = View.INVISIBLE }

            ad.callToAction?.let {
                inflatedAd.callToActionView?.visibility = View.VISIBLE
                (inflatedAd.callToActionView as TextView).text = ad.callToAction
            } ?: inflatedAd.callToActionView?.apply { visibility = View.INVISIBLE }

            ad.icon?.let {
                (inflatedAd.iconView as ImageView).setImageDrawable(ad.icon?.drawable)
                inflatedAd.iconView?.visibility = View.VISIBLE
            } ?: inflatedAd.iconView?.apply { visibility = View.GONE }

            // The media view is shown only when the ad has media content and the view was found;
            // an ad without media content gets GONE.
            viewIds.mediaId?.let { mediaId ->
                val mediaView = inflatedAd.findViewById<MediaView>(mediaId)
                inflatedAd.mediaView = mediaView
                if (ad.mediaContent != null && inflatedAd.mediaView != null) {
                    inflatedAd.mediaView!!.setMediaContent(ad.mediaContent!!)
                    mediaView?.setOnHierarchyChangeListener(ViewHierarchyListener(0))
                    mediaView.visibility = View.VISIBLE
                } else {
                    mediaView.visibility = View.GONE
                }
            }

            // The ad is assigned only after every asset view has been set, so the NativeAdView is
            // handed the ad with its views complete.
            inflatedAd.nativeAd = ad
            inflatedAd.visibility = View.VISIBLE

        } catch (e: Exception) {
            e.printStackTrace()
            inflatedAd.visibility = View.GONE
        }
    }
}
