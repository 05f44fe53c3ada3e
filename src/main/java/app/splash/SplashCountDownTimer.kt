/*
 * A CountDownTimer ticking every second that ends the splash wait early once an ad is ready. Mode
 * 0 watches the fragment's own open-app and interstitial ads and the billing state. Any other mode
 * watches the ad manager's banner, its interstitial and its failure flag. Each tick records
 * remainingTime on the fragment, and an early end cancels fragment.countDownTimer and then calls
 * onFinish directly. In mode 0, onFinish either navigates or posts SplashTask mode 2 to show an
 * ad; other modes navigate once the lifecycle is resumed.
 */
package app.splash

import android.os.CountDownTimer
import android.util.Log
import androidx.lifecycle.lifecycleScope
import ads.common.FacebookUtils
import video.downloader.save.video.social.media.view.fragments.splash.SplashFragment

class SplashCountDownTimer(
    millisInFuture: Long,
    private val fragment: SplashFragment,
    private val mode: Int
) : CountDownTimer(millisInFuture, 1000) {

    override fun onTick(millisUntilFinished: Long) {
        when (mode) {
            MODE_MAIN -> {
                try {
                    Log.e(
                        "splashAds",
                        "timer1 millisUntilFinished $millisUntilFinished isUserPremium = ${fragment.billingViewModel.isAvailable()}"
                    )
                    FacebookUtils.logTest("SplashFragment millisUntilFinished2 $millisUntilFinished isUserPremium = ${fragment.billingViewModel.isAvailable()}")
                    fragment.remainingTime = millisUntilFinished
                    // Premium users end the wait on the first tick, which CountDownTimer delivers
                    // right at start.
                    if (fragment.appOpenAd != null || fragment.interstitialAd != null || fragment.billingViewModel.isAvailable()) {
                        // The timer stored on the fragment is cancelled before finishing by hand,
                        // so the timer's own final onFinish does not also fire when that field
                        // holds this instance.
                        fragment.countDownTimer?.cancel()
                        onFinish()
                    }
                } catch (_: Exception) {
                }

            }

            else -> {
                fragment.remainingTime = millisUntilFinished
                Log.e("splashAds", "timer setupTimerForOtherAds remaining ${fragment.remainingTime}")
                try {
                    val bLoaded = fragment.splashViewModel.adManager.bannerAd.value
                    val iLoaded = fragment.splashViewModel.adManager.interstitialAd
                    val failed = fragment.splashViewModel.adManager.adLoadFailed
                    // A load failure also ends the wait, so navigation is not held until the
                    // countdown runs out.
                    if (bLoaded != null || iLoaded != null || failed) {
                        fragment.countDownTimer?.cancel()
                        onFinish()
                    }
                } catch (_: Exception) {
                }

            }
        }
    }

    override fun onFinish() {
        when (mode) {
            MODE_MAIN -> {
                try {

                    FacebookUtils.logTest("SplashFragment onFinish onFinish call")
                    // With no attached activity, onFinish returns inside the try and does nothing.
                    val ctx = fragment.activity ?: return
                    // Premium or offline users go straight to navigation in the else branch.
                    if (!fragment.billingViewModel.isAvailable() && FacebookUtils.isNetworkAvailable(ctx)) {
                        val appOpen = fragment.appOpenAd
                        // && binds tighter, so this reads (no ad loaded) || initialized; a repeat
                        // onFinish after the show branch lands here.
                        if (appOpen == null && fragment.interstitialAd == null || fragment.initialized) {
                            // Navigates only while openAppInitDone is false. For example, with
                            // initialized true and openAppInitDone true, nothing happens.
                            if ((appOpen == null || fragment.interstitialAd == null) && !fragment.openAppInitDone) {
                                FacebookUtils.logTest("SplashFragment onFinish else")
                                fragment.splashViewModel.splashCompleted.postValue(true)
                                fragment.splashViewModel.adManager.resetSplashAds()
                                fragment.tinyDb.putBoolean("OpenAppInitDone", true)
                                fragment.navigateToNextScreen()
                            }
                        } else {
                            FacebookUtils.logTest("SplashFragment onFinish if")
                            fragment.initialized = true
                            fragment.isTimerRunning = false
                            // shows the loaded interstitial or open-app ad, or moves on without them
                            fragment.view?.post(
                                SplashTask(fragment, 2)
                            )
                        }
                    } else {
                        FacebookUtils.logTest("SplashFragment onFinish isUserPremium = ${fragment.billingViewModel.isAvailable()}")
                        fragment.navigateToNextScreen()
                    }
                } catch (_: Exception) {
                }

            }

            else -> {
                // launchWhenResumed holds navigation until the fragment is resumed, so a finish in
                // the background navigates on return.
                fragment.lifecycleScope.launchWhenResumed {
                    fragment.navigateToNextScreen()
                }
            }
        }
    }

    companion object {
        private const val MODE_MAIN = 0

    }
}
