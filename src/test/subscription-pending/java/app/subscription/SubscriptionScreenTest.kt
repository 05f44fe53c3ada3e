package app.subscription

import android.app.Application
import android.content.Intent
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import android.os.Bundle
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import ads.common.AppConstants
import app.common.AppPreferences
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import org.koin.core.context.GlobalContext
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.navigation.fragment.NavHostFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.navigation.fragment.findNavController
import com.fast.billingclient.billing.enums.BillingState
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import video.downloader.save.video.social.media.R
import video.downloader.save.video.social.media.view.fragments.subscription.SubscriptionFragment2
import java.util.concurrent.TimeUnit

/** The subscription screen as the app shows it: slider, dots, the two plans with the store's prices. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SubscriptionScreenTest {

    @After
    fun tearDown() {
        BillingClient.ownedPurchases.clear()
        org.koin.core.context.stopKoin()
    }

    private fun openScreen(args: Bundle = bundleOf("IS_FROM_SPLASH" to true)): Pair<AppCompatActivity, SubscriptionFragment2> {
        TestApp.start()
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val host = NavHostFragment()
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, host).setPrimaryNavigationFragment(host).commitNow()
        // The screens the subscription screen leaves for (language, dashboard) are not in the build yet: blank stand-ins
        host.childFragmentManager.fragmentFactory = object : FragmentFactory() {
            override fun instantiate(classLoader: ClassLoader, className: String): Fragment =
                try { super.instantiate(classLoader, className) } catch (e: Fragment.InstantiationException) { Fragment() }
        }
        val nav = host.navController
        nav.setGraph(
            nav.navInflater.inflate(R.navigation.main_navigation_graph).apply { setStartDestination(R.id.subscriptionFragment) },
            args
        )
        shadowOf(Looper.getMainLooper()).idle()
        return activity to host.childFragmentManager.primaryNavigationFragment as SubscriptionFragment2
    }

    @Test
    fun showsTheSliderAndBothPlansWithTheStorePrices() {
        val (activity, fragment) = openScreen()
        val binding = fragment.binding!!
        TestApp.waitFor { binding.yearlyLoader.visibility == View.GONE && binding.lblSubscriptionMonthDetail.visibility == View.VISIBLE }

        assertEquals(4, binding.viewPager.adapter!!.itemCount)
        assertEquals(4, binding.tabLayout.tabCount)
        assertFalse(fragment.isPurchaseFlowActive)
        assertEquals("Monthly - 3 days free", binding.lblSubscriptionMonthTitle.text.toString())
        assertEquals("USD 4.99/Monthly", binding.lblSubscriptionMonthDetail.text.toString())
        assertEquals("Yearly - 3 days free", binding.lblSubscriptionTitle.text.toString())
        assertEquals("USD 19.99/Yearly ", binding.lblYearOfferPrice.text.toString())
        assertEquals("USD 29.99 /Yearly ", binding.lblYearActualPrice.text.toString())
        assertEquals("33% OFF", binding.popularTag.text.toString())

        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        assertEquals(1, binding.viewPager.currentItem)
        // The second page's dot is now the wide one
        val dotWidth = { i: Int -> binding.tabLayout.getTabAt(i)!!.customView!!.findViewById<View>(R.id.dotIndicator).layoutParams.width }
        assertEquals(fragment.resources.getDimensionPixelSize(R.dimen._16sdp), dotWidth(1))
        assertEquals(fragment.resources.getDimensionPixelSize(R.dimen._5sdp), dotWidth(0))

        binding.termsTextView.performClick()
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).nextStartedActivity.action)

        // Close, from the splash with no language chosen yet: on to the language screen, the offer marked skipped
        val nav = fragment.findNavController()
        binding.closePremium.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.selectLanguage, nav.currentDestination!!.id)
        assertTrue(GlobalContext.get().get<AppPreferences>().preferences.getBoolean(AppConstants.subScriptionIsSkippedKey, false))
    }

    private fun setOnline(online: Boolean) {
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        if (online) shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, capabilities)
    }

    @Test
    fun continueBuysTheSelectedPlanAndTheStoreLeavesTheUserUnpaid() {
        setOnline(true)
        val (_, fragment) = openScreen()
        val binding = fragment.binding!!
        TestApp.waitFor { binding.lblSubscriptionMonthDetail.visibility == View.VISIBLE }
        val billingManager = fragment.billingViewModel.billingRepository.billingManager

        binding.packageMonthly.performClick()
        binding.continueButtonID.performClick()
        // The store's answer, once the screen has taken it
        TestApp.waitFor { billingManager._billingState.value.let { it != null && it.response.state != BillingState.Idle && it.handled } }

        val result = billingManager._billingState.value!!
        assertEquals(BillingState.Cancelled, result.response.state)
        assertTrue(result.handled)
        assertTrue(fragment.isPurchaseFlowActive)
        assertFalse(fragment.billingViewModel.isAvailable())
        assertEquals(R.id.subscriptionFragment, fragment.findNavController().currentDestination!!.id)
    }

    @Test
    fun offlineContinueSaysSoAndStartsNoPurchase() {
        setOnline(false)
        val (_, fragment) = openScreen()
        val billingManager = fragment.billingViewModel.billingRepository.billingManager

        fragment.binding!!.continueButtonID.performClick()
        TestApp.waitFor { false }

        assertEquals(fragment.getString(R.string.text_internet_issue), ShadowToast.getTextOfLatestToast())
        // Only the product details' Idle state, no purchase answer
        assertTrue(billingManager._billingState.value?.response?.state.let { it == null || it == BillingState.Idle })
    }

    @Test
    fun continueForAnOwnedPlanEndsTheScreen() {
        setOnline(true)
        // The store, set paid here among the tests, restores the yearly plan at the app's start
        BillingClient.ownedPurchases["subs"] = listOf(
            Purchase("""{"productId":"premium_yearly","purchaseToken":"token-1","purchaseState":1,"acknowledged":true}""", "")
        )
        val (_, fragment) = openScreen()
        val binding = fragment.binding!!
        val billingManager = fragment.billingViewModel.billingRepository.billingManager
        TestApp.waitFor {
            binding.yearlyLoader.visibility == View.GONE && fragment.billingViewModel.isAvailable() &&
                billingManager._billingState.value.let { it != null && it.handled }
        }
        val nav = fragment.findNavController()

        binding.continueButtonID.performClick()
        TestApp.waitFor { nav.currentDestination!!.id != R.id.subscriptionFragment }

        assertEquals(R.id.selectLanguage, nav.currentDestination!!.id)
        assertFalse(GlobalContext.get().get<AppPreferences>().preferences.getBoolean(AppConstants.subScriptionIsSkippedKey, false))
    }
}
