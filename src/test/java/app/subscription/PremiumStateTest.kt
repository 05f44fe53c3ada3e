/*
 * Checks that the billing view model's premium state follows the store's owned purchases, under
 * Robolectric with a plain Application. TestApp.start brings up the Koin graph, and the tests read
 * BillingProcessorViewModel and InAppDetailDao from GlobalContext. TestApp.waitFor polls until the
 * asynchronous store sync settles. tearDown clears the shared ownedPurchases map and stops Koin,
 * since both outlive a test.
 */
package app.subscription

import android.app.Application
import app.billing.dao.InAppDetailDao
import app.common.AppPreferences
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.fast.billingclient.billing.BillingProcessorViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Where the premium state comes from: the store's owned purchases, kept under premium_user and in InApp_Detail. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PremiumStateTest {

    @After
    fun tearDown() {
        // ownedPurchases is shared on BillingClient, so a purchase left in it would make the next
        // test's user premium.
        BillingClient.ownedPurchases.clear()
        org.koin.core.context.stopKoin()
    }

    /**
     * Looked up fresh on every call from the graph TestApp.start created.
     */
    private fun viewModel() = GlobalContext.get().get<BillingProcessorViewModel>()

    /** The yearly plan's InApp_Detail row (read off the main thread, as Room asks). */
    private fun yearlyRow() = runBlocking(Dispatchers.IO) { GlobalContext.get().get<InAppDetailDao>().findDetailBySku("premium_yearly") }

    /**
     * purchaseState 1 is PURCHASED in the billing library; acknowledged decides whether the app
     * still has to acknowledge it.
     */
    private fun yearlyPurchase(acknowledged: Boolean) =
        Purchase("""{"productId":"premium_yearly","purchaseToken":"token-1","purchaseState":1,"acknowledged":$acknowledged}""", "")

    @Test
    fun unpaidStoreEndsAStoredPremiumState() {
        // A premium flag left from an earlier subscription
        org.robolectric.RuntimeEnvironment.getApplication()
            .getSharedPreferences("AppPreferences", 0).edit().putBoolean("premium_user", true).commit()
        TestApp.start()
        // Waits until the yearly row exists and the empty store has overridden the stored premium
        // flag.
        TestApp.waitFor { yearlyRow() != null && !viewModel().isAvailable() }

        assertFalse(viewModel().isAvailable())
        assertFalse(GlobalContext.get().get<AppPreferences>().isPremiumUser)
        assertTrue(yearlyRow()!!.canPurchase)
    }

    @Test
    fun restoredPaidSubscriptionMakesTheUserPremium() {
        // Set before start, so the first sync already finds the acknowledged purchase.
        BillingClient.ownedPurchases["subs"] = listOf(yearlyPurchase(acknowledged = true))
        TestApp.start()
        TestApp.waitFor { viewModel().isAvailable() }

        assertTrue(viewModel().isAvailable())
    }

    @Test
    fun paidPurchaseIsAcknowledgedAndMakesTheUserPremium() {
        TestApp.start()
        TestApp.waitFor { yearlyRow() != null }
        assertFalse(viewModel().isAvailable())

        // The store reports the yearly plan bought (set paid here, among the tests)
        val purchase = yearlyPurchase(acknowledged = false)
        BillingClient.ownedPurchases["subs"] = listOf(purchase)
        val billingManager = viewModel().billingRepository.billingManager
        // Calls the purchase listener directly with an OK result, as the store would after a
        // purchase flow.
        billingManager.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), listOf(purchase))
        TestApp.waitFor { viewModel().isAvailable() && yearlyRow()?.canPurchase == false }

        // The unacknowledged purchase must have been acknowledged while it was handled.
        assertTrue(purchase.isAcknowledged)
        assertTrue(viewModel().isAvailable())
        assertFalse(yearlyRow()!!.canPurchase)
    }
}
