/*
 * Calls NativeBannerViewModel.requestLoadNativeBanner twice on a bare FrameLayout in a plain
 * Activity. The first call runs with loads succeeding and the second with MobileAds.loadsFail set,
 * and each is followed by draining the main looper. After each call the test checks the slot's
 * children and visibility, the values passed to resultCallback, and what adManager.pendingAds
 * holds at 0.
 */
package ads.app

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import ads.nativebanner.NativeBannerViewModel
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.nativead.NativeAdView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import video.downloader.save.video.social.media.utils.ads.NativeBannerRemote

/**
 * The home tab's native banner, with the default remote settings: the shimmer shows while
 * the request is out, then the stand-in's ad is inflated and bound in its place; when no ad can be
 * loaded (native first, then the banner), the slot is emptied and hidden.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class NativeBannerTest {
    @After
    fun tearDown() {
        // loadsFail is a switch on the MobileAds class that outlives the test, so it is reset for
        // the tests that follow.
        MobileAds.loadsFail = false
        AdsTestApp.stop()
    }

    @Test
    fun shimmerThenTheBoundAdAndAFailedLoadHidesTheSlot() {
        val adManager = AdsTestApp.start()
        val model = GlobalContext.get().get<NativeBannerViewModel>()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val slot = FrameLayout(activity)
        activity.setContentView(slot)
        val results = ArrayList<Any?>()

        model.requestLoadNativeBanner(
            remote = NativeBannerRemote(),
            adContainer = slot,
            shimmerPreview = true,
            resultCallback = { results.add(it) },
            requestResponseCallback = { },
            callBackBannerAdTimerEnded = { }
        )
        // Checked before idling: the shimmer is added at once, while the ad arrives only when the
        // looper runs.
        assertTrue(slot.getChildAt(0) is ShimmerFrameLayout)
        AdsTestApp.idle()

        assertEquals(1, slot.childCount)
        val adView = slot.getChildAt(0) as NativeAdView
        assertEquals("Ad", (adView.headlineView as TextView).text)
        assertEquals("Open", (adView.callToActionView as TextView).text)
        // The object bound into the view is the very one handed to resultCallback and the one
        // stored in pendingAds at 0.
        assertSame(adView.nativeAd, results.single())
        assertSame(adView.nativeAd, adManager.pendingAds[0])

        MobileAds.loadsFail = true
        // Cleared first, so the later check at 0 cannot see the first request's ad.
        adManager.pendingAds.clear()
        model.requestLoadNativeBanner(
            remote = NativeBannerRemote(),
            adContainer = slot,
            shimmerPreview = true,
            resultCallback = { results.add(it) },
            requestResponseCallback = { },
            callBackBannerAdTimerEnded = { }
        )
        AdsTestApp.idle()
        assertEquals(0, slot.childCount)
        // The failed request removes the slot's children and also sets the slot to GONE.
        assertEquals(View.GONE, slot.visibility)
        assertNull(adManager.pendingAds[0])
    }
}
