/*
 * Runs one of three UI actions once an Activity is available, chosen by kind and applied to
 * fragment, which must be the matching type or the cast throws. Kind 0 swaps the
 * DownloadBottomSheet's shimmer for its top card and requests an adaptive banner, whose AdView or
 * null reaches AdLoadCallback. Kind 1 closes a DownloadFragment. Every other kind checks for a
 * WebView, then takes the repository's prefetched link and shows, updates or replaces the
 * DashboardFragment's BrowserBottomSheet. flag becomes retryOnFail for kind 0 and openedViaButton
 * otherwise.
 */
package app.browser

import android.app.Activity
import android.content.pm.PackageManager
import android.util.Log

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.gson.Gson

import ads.common.AdLoadListener
import ads.common.AppConstants
import ads.common.FacebookUtils
import video.downloader.save.video.social.media.models.entities.VideoInfo

import video.downloader.save.video.social.media.R
import video.downloader.save.video.social.media.view.fragments.home.DashboardFragment

class ActivityCallback(
    val kind: Int,
    val fragment: Fragment,
    val flag: Boolean
) : (Any?) -> Any {
    /**
     * The argument is cast to Activity, so null or any other type throws here.
     */
    override fun invoke(p: Any?): Any {
        onActivityReady(p as Activity)
        return Unit
    }

    fun onActivityReady(activity: Activity) {
        when (kind) {
            0 -> {
                val bottomSheet = fragment as DownloadBottomSheet
                val vb = bottomSheet.binding_sheet
                if (vb != null) {
                    // 8 and 0 are View.GONE and View.VISIBLE: the shimmer placeholder is hidden
                    // and the real top card shown before the ad is requested.
                    vb.shimmerTop.setVisibility(8)
                    vb.topCard.setVisibility(0)
                }

                // The !! throws NullPointerException when nativeBannerRemote, refresh or
                // bannerRefresh is missing, so no ad is requested in that case.
                val refreshDetail = bottomSheet.nativeBannerRemote?.refresh?.bannerRefresh!!
                val adId = if (refreshDetail.toRefresh) {
                    activity.applicationContext?.getString(R.string.admob_Video_Quality_Banner_Refresh).toString()
                } else {
                    activity.applicationContext?.getString(R.string.admob_Video_Quality_Banner_Notrefresh).toString()
                }

                val adBinding = bottomSheet.binding_sheet
                if (adBinding != null) {
                    val h = adBinding.overlayFrame
                    // The request is sent only when overlayFrame exists, the container
                    // AdLoadCallback later adds the loaded banner to.
                    if (h != null) {
                        h.setVisibility(0)

                        FacebookUtils.logTest("DownloadBottomSheet banner ads request send")
                        activity.applicationContext
                        val callback = AdLoadCallback(bottomSheet, adBinding, flag)
                        try {
                            val adView = AdView(activity)
                            adView.setAdUnitId(adId)
                            adView.setAdSize(FacebookUtils.getAdaptiveBannerSize(activity))
                            val adRequest = AdRequest.Builder().build()
                            // The listener wraps the callback and is attached before loadAd starts
                            // the request.
                            adView.setAdListener(AdLoadListener(callback, adView, adId))
                            adView.loadAd(adRequest)
                        } catch (e: Exception) {
                            // An exception while building or loading the AdView passes null to the
                            // callback, the same input as a failed load, so flag decides retry or
                            // reset.
                            callback.invoke(null)
                        }
                    }
                }
            }
            1 -> {
                Log.e("DISMISS_SCREEN", "003")
                // Kind 1 clears RedirectionStatus and cancels parseTimer so the timer is stopped
                // before the fragment is dismissed.
                val downloadFragment = fragment as DownloadFragment
                downloadFragment.tinyDb.putBoolean("RedirectionStatus", false)
                downloadFragment.parseTimer.cancel()
                downloadFragment.dismiss()
            }
            else -> {
                // Without the WebView package, fall back to the system feature flag
                var isWebViewAvailable = true
                val packageManager: PackageManager? = activity.packageManager
                if (packageManager != null) {
                    // If the lookup throws NameNotFoundException, the system webview feature
                    // decides; with a null packageManager the check is skipped and availability
                    // stays true.
                    isWebViewAvailable = try {
                        packageManager.getPackageInfo("com.android.webview", 1)
                        true
                    } catch (e: PackageManager.NameNotFoundException) {
                        packageManager.hasSystemFeature("android.software.webview")
                    }
                }

                // Nothing is shown when no WebView is available or AppConstants.isSheetBlocked is
                // set.
                if (!isWebViewAvailable || AppConstants.isSheetBlocked) {
                    activity.applicationContext
                    return
                }

                FacebookUtils.logTest("DashBoardFragment isWebViewAvailable")
                val dashboardFragment = fragment as DashboardFragment
                dashboardFragment.getMainViewModel().openedViaButton = flag
                val tb = dashboardFragment.tinyDb
                tb.putBoolean("RedirectionStatus", false)

                val repository = dashboardFragment.repository
                // dashboardResult wins; linkResult is read only when dashboardResult holds null.
                // The cast below throws if the value is not a VideoInfo.
                var downloadItem = repository.dashboardResult.value

                Log.e("showInstructionDialog", "showBrowserBottomSheet downloadItem before ${Gson().toJson(downloadItem)}")

                if (downloadItem == null) {
                    downloadItem = repository.linkResult.value
                }
                val item = downloadItem as VideoInfo?
                dashboardFragment.getMainViewModel().prefetchedInfo = item
                dashboardFragment.getMainViewModel().prefetchedInfo = item
                Log.e("showInstructionDialog", "showBrowserBottomSheet downloadItem after ${Gson().toJson(downloadItem)}")

                if (downloadItem != null) {
                    tb.putBoolean("BottomSheetStatus", true)
                    // copiedLink is static and is set before the sheet is constructed; a sheet is
                    // created here only when none is held yet.
                    if (dashboardFragment.browserBottomSheet == null) {
                        BrowserBottomSheet.copiedLink = (downloadItem as VideoInfo).postLink.toString()
                        dashboardFragment.browserBottomSheet = BrowserBottomSheet()
                        Log.e("DownloadFragment", "newInstance: 2 ")
                    }

                    // Pending transactions are flushed first so isVisible and isAdded below
                    // reflect committed state.
                    dashboardFragment.getChildFragmentManager().executePendingTransactions()
                    val fragmentTransaction: FragmentTransaction = dashboardFragment.getChildFragmentManager().beginTransaction()
                    val downloadFragment = dashboardFragment.browserBottomSheet

                    if (downloadFragment != null) {
                        Log.e("DEBUG_TAG", "showBrowserBottomSheet: ${downloadFragment.isVisible()}")
                        try {
                            // downloadFragment keeps the old sheet throughout. Example: a visible
                            // sheet only gets browserUrl updated and stays open. An added but
                            // hidden sheet is removed synchronously, and since it is still not
                            // visible, the block below adds another new sheet with the link. A
                            // never-added sheet skips removal and is replaced and added the same
                            // way.
                            if (downloadFragment.isVisible()) {
                                dashboardFragment.getMainViewModel().browserUrl = (downloadItem as VideoInfo).postLink.toString()
                            } else if (downloadFragment.isAdded()) {
                                val removeTransaction = dashboardFragment.getChildFragmentManager().beginTransaction()
                                removeTransaction.remove(downloadFragment)
                                removeTransaction.commitNow()

                                BrowserBottomSheet.copiedLink = (downloadItem as VideoInfo).postLink.toString()
                                dashboardFragment.browserBottomSheet = BrowserBottomSheet()
                                Log.e("DownloadFragment", "newInstance: 2 2")
                            }
                            if (!downloadFragment.isVisible()) {
                                BrowserBottomSheet.copiedLink = (downloadItem as VideoInfo).postLink.toString()
                                val newSheet = BrowserBottomSheet()
                                dashboardFragment.browserBottomSheet = newSheet
                                fragmentTransaction.add(newSheet, "ActionBottomDialog")
                                // commitNow runs synchronously; it throws IllegalStateException
                                // after the fragment manager has saved state, which the catch
                                // logs.
                                fragmentTransaction.commitNow()
                                Log.e("DownloadFragment", "newInstance: 2 3")
                            }
                        } catch (e: Exception) {
                            Log.e("DownloadFragment", "showBrowserBottomSheet failed", e)
                        }
                    }
                }
            }
        }
    }
}
