package app.ads.callbacks

import android.app.Activity
import android.view.View
import androidx.navigation.fragment.NavHostFragment
import ads.common.FacebookUtils
import app.callbacks.AdViewAttacher
import com.google.android.gms.ads.AdView
import video.downloader.save.video.social.media.R

/**
 * Menu tab actions run through runIfFragmentActive (posted by ActionRunnable): kind 0 shows the
 * settings banner, kind 3 opens the language settings screen over the dashboard. What kind 2 (also
 * posted on every resume) did is not known; it does nothing.
 */
class MenuCallback(
    val fragment: MenuFragment,
    val kind: Int
) : (Activity) -> Unit {

    override fun invoke(activity: Activity) {
        when (kind) {
            0 -> {
                val binding = fragment.binding ?: return
                // Premium users, offline starts and remote config's "settingAds_banner" off get no
                // banner area.
                if (fragment.billingViewModel.isAvailable() || !FacebookUtils.isNetworkAvailable(activity) ||
                    !fragment.preferences.isSettingAdsBanner2
                ) {
                    binding.shimmerLayout.visibility = View.GONE
                    binding.frameHolder.visibility = View.GONE
                    return
                }
                // The banner loaded once is kept in FacebookUtils.adView and moved back in when the
                // tab comes back (onDestroyView takes it out).
                val kept = FacebookUtils.adView
                if (kept != null) {
                    if (kept.parent == null) AdViewAttacher(binding, 25).invoke(kept)
                    return
                }
                if (fragment.isRefreshing) return
                fragment.isRefreshing = true
                FacebookUtils.loadBannerAd(
                    activity,
                    FacebookUtils.getAdaptiveAdSize(activity, binding.frameHolder),
                    activity.getString(R.string.admob_Setting_Banner),
                    { adView ->
                        fragment.isRefreshing = false
                        FacebookUtils.adView = adView as AdView?
                        AdViewAttacher(binding, 25).invoke(adView)
                    },
                    "Setting_Banner"
                )
            }

            3 -> NavHostFragment.findNavController(fragment)
                .navigate(R.id.action_dashboard_fragment_to_insideSettingLanguageFragment)
        }
    }
}
