/*
 * Starts the app from the launcher on a device that has internet and waits until the navigation
 * host shows SubscriptionFragment2 with its binding. From there the tests drive the screen through
 * its views. openScreen is the shared entry point for every test, and each test then polls with
 * runUntil because the store's answers reach the views and the billing state later than the
 * clicks. tearDown resets state that outlives one Application (owned purchases, Timber trees, the
 * app-open flag, Koin), so each test's app starts from nothing.
 */
package app.subscription

import ads.common.AppConstants
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController
import app.common.AppPreferences
import com.android.billingclient.api.BillingClient
import com.fast.billingclient.billing.enums.BillingState
import java.time.Duration
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import video.downloader.save.video.social.media.R
import video.downloader.save.video.social.media.view.activities.MainActivity
import video.downloader.save.video.social.media.view.fragments.subscription.SubscriptionFragment2
import video.downloader.save.video.social.media.setOnline
import video.downloader.save.video.social.media.runUntil

/** The subscription screen as the app shows it from its start: slider, dots, the two plans with the store's prices, Continue. */
@RunWith(RobolectricTestRunner::class)
class SubscriptionScreenTest {

    @After
    fun tearDown() {
        // ownedPurchases is reached through BillingClient itself, not through an instance, so
        // purchases left by one test would still be there in the next.
        BillingClient.ownedPurchases.clear()
        // The tree each started app plants stays in Timber's process-wide forest
        timber.log.Timber.uprootAll()
        // Set while the subscription screen shows; the flag outlives this Application
        video.downloader.save.video.social.media.utils.ads.AppOpenManager.isAppOpenAdShowing = false
        // Comes last so the next test's Application can call startKoin again; Koin refuses a
        // second start while a global context is still running.
        org.koin.core.context.stopKoin()
    }

    /** Starts the app online from the launcher: the splash makes the once-a-day offer on a first run. */
    private fun openScreen(): Pair<MainActivity, SubscriptionFragment2> {
        // Must come before the activity is built. With no connection the splash makes no offer (as
        // StartTest's first run shows), the fragment never appears, and runUntil fails after 30 s.
        setOnline(true)
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity::class.java)
        // setup() takes the activity through create, start, resume and visible, so the navigation
        // host and splash are running when it returns.
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        val host = activity.supportFragmentManager.findFragmentById(R.id.main_navigation_graph) as NavHostFragment
        // The primary navigation fragment is the current destination's fragment. Its binding is
        // non-null only once the view has been created, so this waits past the splash.
        runUntil { (host.childFragmentManager.primaryNavigationFragment as? SubscriptionFragment2)?.binding != null }
        return activity to host.childFragmentManager.primaryNavigationFragment as SubscriptionFragment2
    }


    @Test
    fun showsTheSliderAndBothPlansWithTheStorePrices() {
        val (activity, fragment) = openScreen()
        val binding = fragment.binding!!
        // The store's details arrive after the screen shows. The yearly loader going GONE and the
        // monthly detail turning VISIBLE means both plans have been filled in.
        runUntil { binding.yearlyLoader.visibility == View.GONE && binding.lblSubscriptionMonthDetail.visibility == View.VISIBLE }

        // Four slider pages, and one tab per page serving as its dot.
        assertEquals(4, binding.viewPager.adapter!!.itemCount)
        assertEquals(4, binding.tabLayout.tabCount)
        assertFalse(fragment.isPurchaseFlowActive)
        assertEquals("Monthly - 3 days free", binding.lblSubscriptionMonthTitle.text.toString())
        assertEquals("USD 4.99/Monthly", binding.lblSubscriptionMonthDetail.text.toString())
        assertEquals("Yearly - 3 days free", binding.lblSubscriptionTitle.text.toString())
        // The trailing spaces belong to the texts as the screen builds them, so the comparisons
        // must keep them.
        assertEquals("USD 19.99/Yearly ", binding.lblYearOfferPrice.text.toString())
        assertEquals("USD 29.99 /Yearly ", binding.lblYearActualPrice.text.toString())
        // The discount follows from the two yearly prices: (29.99 − 19.99) / 29.99 ≈ 33.3%, shown
        // as 33.
        assertEquals("33% OFF", binding.popularTag.text.toString())

        // Three seconds of looper time move the slider on from page 0 to page 1.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        assertEquals(1, binding.viewPager.currentItem)
        // The second page's dot is now the wide one
        val dotWidth = { i: Int -> binding.tabLayout.getTabAt(i)!!.customView!!.findViewById<View>(R.id.dotIndicator).layoutParams.width }
        // The current page's dot is 16sdp wide and the others 5sdp, read from the same resources
        // the screen uses.
        assertEquals(fragment.resources.getDimensionPixelSize(R.dimen._16sdp), dotWidth(1))
        assertEquals(fragment.resources.getDimensionPixelSize(R.dimen._5sdp), dotWidth(0))

        binding.termsTextView.performClick()
        // nextStartedActivity takes the intent off the shadow's queue, so this sees the one the
        // terms link started.
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).nextStartedActivity.action)

        // Close, from the splash with no language chosen yet: on to the language screen, the offer marked skipped
        val nav = fragment.findNavController()
        binding.closePremium.performClick()
        // The click only posts the navigation; idling the main looper lets it happen before the
        // destination is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.selectLanguage, nav.currentDestination!!.id)
        // The flag is read through Koin's AppPreferences with false as the default, so a missing
        // key fails the check.
        assertTrue(GlobalContext.get().get<AppPreferences>().preferences.getBoolean(AppConstants.subScriptionIsSkippedKey, false))
    }


    @Test
    fun continueBuysTheSelectedPlanAndTheStoreLeavesTheUserUnpaid() {
        val (_, fragment) = openScreen()
        val binding = fragment.binding!!
        runUntil { binding.lblSubscriptionMonthDetail.visibility == View.VISIBLE }
        // The billing manager is reached through the view model's repository. Its _billingState
        // holds the latest store response together with whether the screen has handled it.
        val billingManager = fragment.billingViewModel.billingRepository.billingManager

        binding.packageMonthly.performClick()
        // The monthly plan is selected first, so Continue buys that plan.
        binding.continueButtonID.performClick()
        // The store's answer, once the screen has taken it
        runUntil { billingManager._billingState.value.let { it != null && it.response.state != BillingState.Idle && it.handled } }

        val result = billingManager._billingState.value!!
        // The store answers the purchase with Cancelled, leaving the user unpaid.
        assertEquals(BillingState.Cancelled, result.response.state)
        assertTrue(result.handled)
        // The purchase flow stays flagged active after the cancelled answer, and the screen stays
        // on subscriptionFragment instead of navigating away.
        assertTrue(fragment.isPurchaseFlowActive)
        assertFalse(fragment.billingViewModel.isAvailable())
        assertEquals(R.id.subscriptionFragment, fragment.findNavController().currentDestination!!.id)
    }

    @Test
    fun offlineContinueSaysSoAndStartsNoPurchase() {
        val (_, fragment) = openScreen()
        // The connection is dropped only after the screen has opened, so the screen is up while
        // the device is offline.
        setOnline(false)
        val billingManager = fragment.billingViewModel.billingRepository.billingManager

        fragment.binding!!.continueButtonID.performClick()
        // One second of looper time lets the click's toast be posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        assertEquals(fragment.getString(R.string.text_internet_issue), ShadowToast.getTextOfLatestToast())
        // Only the product details' Idle state, no purchase answer
        assertTrue(billingManager._billingState.value?.response?.state.let { it == null || it == BillingState.Idle })
    }
}
