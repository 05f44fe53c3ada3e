/*
 * Fills the static native ad layout with an AdMob NativeAd and shows it in one of two containers
 * on the all-videos screen. run picks the container and inflates the layout. It copies the
 * headline, body, icon and call to action into their views and registers each view on the
 * NativeAdView. It then binds the ad and swaps the layout into the container. Nothing happens when
 * the binding or the chosen container is null.
 */
package app.handlers

import android.view.LayoutInflater
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import ads.common.AppConstants
import ads.common.FacebookUtils
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import video.downloader.save.video.social.media.R
import video.downloader.save.video.social.media.view.activities.AllVidoesActivity

class NativeAdInflateCoroutine(private val activity: AllVidoesActivity, private val nativeAd: NativeAd) {
    fun run() {
        // When adRequestCount is 0 the ad goes in the top container; any other count uses the
        // bottom one.
        val adTarget: FrameLayout? = if (AppConstants.adRequestCount == 0) activity.binding?.innerAllActivity?.allVideoTopContainer else activity.binding?.innerAllActivity?.allVideoBottomContainer
        if (adTarget != null) {
            // 0 is View.VISIBLE, so a container that was hidden earlier is shown again.
            adTarget.visibility = 0
            val viewModel = activity.viewModel
            FacebookUtils.logTest("checkhandleLiveData showAdmobNativeAd")
            FacebookUtils.logTest("checkhandleLiveData showAdmobNativeAd  23 ")
            val inflater = viewModel.context.getSystemService("layout_inflater") as LayoutInflater
            // Inflated with no parent, so the layout is attached only when it is added to adTarget
            // below.
            val adLayout = inflater.inflate(R.layout.native_ad_all_video_static, null) as ConstraintLayout
            val adView = adLayout.findViewById<NativeAdView>(R.id.home_native_ad_view)

            val headline = adView.findViewById<TextView>(R.id.home_ad_headline)
            headline.text = nativeAd.headline
            adView.headlineView = headline

            val body = adView.findViewById<TextView>(R.id.home_body)
            body.text = nativeAd.body
            adView.bodyView = body

            val icon = adView.findViewById<ImageView>(R.id.home_ad_icon)
            icon.setImageDrawable(nativeAd.icon?.drawable)
            adView.iconView = icon
            // With no icon drawable, the icon's card is set to 8 (View.GONE), so no empty frame is
            // left in the layout.
            if (nativeAd.icon?.drawable == null) {
                adView.findViewById<CardView>(R.id.home_ad_icon_cv).visibility = 8
            }

            val action = adView.findViewById<Button>(R.id.home_ad_action_btn)
            action.text = nativeAd.callToAction
            adView.callToActionView = action

            adView.visibility = 0
            // setNativeAd comes after every asset view is registered, so the ad is bound to the
            // filled views.
            adView.setNativeAd(nativeAd)
            // Clearing first means a later call replaces the earlier ad rather than stacking a
            // second one.
            adTarget.removeAllViews()
            adTarget.addView(adLayout)
        }
    }
}
