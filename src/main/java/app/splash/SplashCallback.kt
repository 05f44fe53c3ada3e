/*
 * A one-argument callback whose mode picks one step of the splash flow on SplashFragment. invoke
 * handles the two modes that receive data, a loaded InterstitialAd and a consent Boolean, and
 * casts the argument to Activity for every other mode before handing it to onActivityReady. Steps
 * chain through runIfFragmentActive: the consent answer and MODE_SAFE_START run MODE_MAIN and then
 * MODE_RESET_SPLASH, MODE_MAIN starts the timer and the ad request, and SplashTask posts the
 * request, navigate and show modes. State is shared on the fragment, mainly adRequested,
 * interstitialAd, appOpenAd and state. Several branches swallow exceptions, so a failing step does
 * not reach the caller.
 */
package app.splash

import app.actions.ActionCallback
import app.ads.InterstitialPagerProvider
import app.ads.NativeAdLoadHandler
import android.app.Activity
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import ads.common.FacebookUtils
import app.ads2.AdCallbackWrapper
import com.google.android.gms.ads.interstitial.InterstitialAd
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import video.downloader.save.video.social.media.R
import video.downloader.save.video.social.media.models.enums.AdPlacement
import video.downloader.save.video.social.media.view.activities.MainActivity
import video.downloader.save.video.social.media.view.fragments.splash.SplashFragment

class SplashCallback(private val fragment: SplashFragment, private val mode: Int) :
    (Any?) -> Unit {

    /**
     * The type p1 must have depends on mode: InterstitialAd, Boolean or Activity. A wrong or null
     * argument makes the cast throw, and invoke does not catch it.
     */
    override fun invoke(p1: Any?) {
        when (mode) {
            MODE_INTERSTITIAL_LOADED -> {
                val ad = p1 as InterstitialAd
                fragment.interstitialAd = ad
                // The full-screen callback is set while the ad is stored, before
                // MODE_SHOW_INTER_SPLASH can show it.
                ad.setFullScreenContentCallback(AdCallbackWrapper(fragment, 6))
            }

            MODE_CONSENT_RESULT -> {
                // A false consent result does nothing here.
                if (p1 as Boolean) {
                    FacebookUtils.logTest("SplashFragment onViewCreated")
                    // Consent is recorded under is_consent_done before the ad setup steps run.
                    fragment.tinyDb.putBoolean("is_consent_done", true)
                    fragment.resetPreferences()

                    // MODE_MAIN runs before MODE_RESET_SPLASH, and its failure is caught here, so
                    // the reset still runs.
                    try {
                        FacebookUtils.runIfFragmentActive(fragment,
                            SplashCallback(fragment, MODE_MAIN)
                        )

                    } catch (_: Exception) {
                    }

                    FacebookUtils.runIfFragmentActive(fragment,
                        SplashCallback(fragment, MODE_RESET_SPLASH)
                    )
                }
            }

            else -> {
                onActivityReady(p1 as Activity)
            }
        }
    }

    /**
     * Runs the step that needs an Activity, using the one passed to invoke.
     * MODE_LANGUAGE_INTERSTITIAL and any unlisted mode reach the final else branch.
     */
    fun onActivityReady(activity: Activity) {
        when (mode) {
            MODE_MAIN -> {
                try {
                    val isConnected = FacebookUtils.isNetworkAvailable(activity)
                    // Ads are set up only when isAvailable() is false and a network exists.
                    // Otherwise textShow is hidden and a fixed 2000 ms timer runs with no ad
                    // request.
                    if (!fragment.billingViewModel.isAvailable() && isConnected) {
                        FacebookUtils.logTest("SplashFragment initialScreenSetup else")
                        // launch returns at once, so the timer and ad request below may start
                        // before SDK initialization completes.
                        fragment.lifecycleScope.launch(Dispatchers.IO) {
                            MobileAdsInitCoroutine(activity, fragment).invokeSuspend()
                        }
                        fragment.startTimer(fragment.timerStart)
                        fragment.sendSplashAdRequest()

                    } else {
                        val textShow: TextView? =
                            fragment.binding?.textShow
                        textShow?.visibility = View.GONE
                        FacebookUtils.logTest("SplashFragment setupTimer(2000) isUserPremium = ${fragment.billingViewModel.isAvailable()} ")
                        fragment.startTimer(2000L)
                    }
                } catch (_: Exception) {
                }

            }

            MODE_RESET_SPLASH -> {
                try {
                    // Any non-null value, true or false, triggers the reset. A value that is not a
                    // Boolean makes the cast throw, and the catch swallows it.
                    val map = fragment.splashViewModel.adManager.resetAdRequest.value as Boolean?

                    if (map != null) {
                        FacebookUtils.logTest("SplashFragment call resetAdRequestInfo")
                        FacebookUtils.resetAdRequestMap(fragment.tinyDb)
                    }
                } catch (_: Exception) {
                }
            }

            MODE_NAVIGATE -> {
                // onSplashAdCompleted runs before isTimerRunning is cleared.
                fragment.onSplashAdCompleted()
                fragment.isTimerRunning = false
            }

            MODE_SAFE_START -> {
                try {
                    // Premium users have textShow hidden at once, and the premium branch below
                    // hides it again after 2 s.
                    if (fragment.billingViewModel.isAvailable()) {
                        val textShow: TextView? =
                            fragment.binding?.textShow
                        textShow?.visibility = View.GONE
                    }

                    FacebookUtils.logTest("SplashFragment onViewCreated")
                    if (!fragment.billingViewModel.isAvailable()) {
                        // With consent already given, the same MAIN then RESET_SPLASH pair as
                        // MODE_CONSENT_RESULT runs. Otherwise the consent screen is shown and its
                        // answer comes back as MODE_CONSENT_RESULT.
                        if (fragment.consentDone) {
                            fragment.resetPreferences()

                            try {
                                FacebookUtils.runIfFragmentActive(fragment,
                                    SplashCallback(fragment, MODE_MAIN)
                                )

                            } catch (_: Exception) {
                            }

                            FacebookUtils.runIfFragmentActive(fragment,
                                SplashCallback(fragment, MODE_RESET_SPLASH)
                            )

                        } else {
                            // For a fragment whose activity is null, isFinishing == false is
                            // false, so no screen is shown.
                            if (fragment.activity?.isFinishing == false) {
                                val activityRef = fragment.requireActivity()
                                // The consent screen is shown only when the host is MainActivity;
                                // with any other host nothing is shown.
                                if (activityRef is MainActivity) {
                                    activityRef.showGDPRScreen(
                                        SplashCallback(fragment, MODE_CONSENT_RESULT)
                                    )
                                }
                            }
                        }
                    } else {
                        FacebookUtils.logTest("SplashFragment onViewCreated else")
                        // Premium path: after 2 s hide binding.textShow, then run a 1 s timer, the same
                        // steps as SplashHideViewCoroutine.
                        fragment.lifecycleScope.launch {
                            delay(2000)
                            val textShow: TextView? =
                                fragment.binding?.textShow
                            textShow?.visibility = View.GONE
                            fragment.startTimer(1000)
                        }
                    }


                } catch (_: Exception) {
                }
            }

            MODE_REQUEST_SPLASH_AD -> {
                FacebookUtils.logTest("SplashFragment sendRequestSplashOpenAppAd isUserPremium = ${fragment.billingViewModel.isAvailable()} ")
                // Premium users get no ad request, and state is left unchanged.
                if (!fragment.billingViewModel.isAvailable()) {
                    // Before the language screen has been shown, the remote splash details choose
                    // between the open-app ad and the interstitial. Afterwards only the second
                    // splash interstitial can be requested.
                    if (!fragment.languageSelectShown) {
                        val splashDetails = fragment.splashViewModel.adManager.splashAdDetails
                        // Missing details fall back to the open-app ad, as the else branch below
                        // shows.
                        if (splashDetails?.value != null) {
                            val details = splashDetails.value
                            if (details != null) {
                                // Example: show=true with priority=0 requests the open-app ad,
                                // while show=false or priority=1 goes to the interstitial.
                                if (details.show && details.priority == 0) {
                                    val adUnitId = fragment.activity?.applicationContext
                                        ?.getString(R.string.admob_Splash_Open_App_Ad_1)
                                    fragment.fetchSplashOpenAd(adUnitId!!)
                                } else {
                                    val adUnitId = fragment.activity?.applicationContext
                                        ?.getString(R.string.admob_Splash_Int)
                                    // the splash interstitial is requested only once
                                    if (!fragment.adRequested) {
                                        fragment.adRequested = true
                                        FacebookUtils.runIfFragmentActive(
                                            fragment,
                                            ActionCallback(26, fragment, adUnitId)
                                        )
                                    }
                                }
                            }
                        } else {
                            val adUnitId = fragment.activity?.applicationContext
                                ?.getString(R.string.admob_Splash_Open_App_Ad_1)
                            fragment.fetchSplashOpenAd(adUnitId!!)
                        }
                    } else {
                        FacebookUtils.logTest("SplashRemoteConfigValue loadSplashInterstitial  else")
                        // When isSplashSecondInterstitial is false, nothing is requested after the
                        // language screen.
                        if (fragment.splashViewModel.adManager.isSplashSecondInterstitial) {
                            val adUnitId = fragment.activity?.applicationContext
                                ?.getString(R.string.admob_Splash2_Int)
                            // This shares the adRequested flag with the first interstitial, so
                            // once either interstitial has been requested the other is skipped.
                            if (!fragment.adRequested) {
                                fragment.adRequested = true
                                FacebookUtils.runIfFragmentActive(
                                    fragment,
                                    ActionCallback(26, fragment, adUnitId)
                                )
                            }
                        }
                    }
                    // state is 1 before the language screen and 2 after it. It is set even when no
                    // request was made.
                    fragment.state = if (!fragment.languageSelectShown) 1 else 2
                }
            }

            MODE_SHOW_INTER_SPLASH -> {
                val ad = fragment.interstitialAd
                // With no interstitial loaded, the loaded open-app ad is shown; with neither, move
                // on instead of waiting.
                if (ad != null) {
                    // The interstitial takes priority when both ads are loaded.
                    ad.show(activity)
                } else if (fragment.appOpenAd != null) {
                    fragment.showAppOpenAd()
                } else {
                    fragment.onSplashAdCompleted()
                }
            }

            MODE_REQUEST_MEDIA_PERMISSION -> {
                // isInitialRun is the inverse of the permission check: it is true while media
                // permissions are missing.
                if (FacebookUtils.hasMediaPermissions(activity, showDialog = false)) {
                    fragment.tinyDb.putBoolean("isInitialRun", false)
                } else {
                    fragment.tinyDb.putBoolean("isInitialRun", true)
                }
            }

            else -> {
                try {
                    // The language interstitial loads only before the language screen and only
                    // when the remote details say show. Missing details load nothing.
                    if (!fragment.languageSelectShown) {
                        val details = fragment.splashViewModel.adManager.languageIntDetails?.value
                        if (details != null) {
                            FacebookUtils.logTest("SplashRemoteConfigValue getLanguageIntConfig  ${details.show}")
                            if (details.show) {
                                val adManager = fragment.splashViewModel.adManager
                                val adUnitId = fragment.activity?.applicationContext?.resources
                                    ?.getString(R.string.admob_Language_Int)!!
                                Log.e("splashAds", "language Interstitial called")
                                // Load results go to the shared adManager through the handler and
                                // provider built from it.
                                FacebookUtils.loadInterstitialAd(
                                    activity,
                                    AdPlacement.LanguageInt,
                                    adUnitId,
                                    NativeAdLoadHandler(adManager, 2),
                                    InterstitialPagerProvider(adManager, 0)
                                )
                            }
                        }
                    }
                } catch (_: Exception) {
                }
            }
        }
    }

    /**
     * Mode values come from SplashTask and from this class itself. MODE_LANGUAGE_INTERSTITIAL has
     * no case of its own and is handled by the final else branch.
     */
    companion object {
        const val MODE_MAIN = 0
        const val MODE_INTERSTITIAL_LOADED = 1
        const val MODE_RESET_SPLASH = 2
        const val MODE_NAVIGATE = 3
        const val MODE_CONSENT_RESULT = 4
        const val MODE_SAFE_START = 5
        const val MODE_REQUEST_MEDIA_PERMISSION = 6
        const val MODE_REQUEST_SPLASH_AD = 7
        const val MODE_SHOW_INTER_SPLASH = 8
        const val MODE_LANGUAGE_INTERSTITIAL = 9
    }
}
