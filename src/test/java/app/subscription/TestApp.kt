package app.subscription

import android.os.Looper
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.PendingPurchasesParams
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import repository.BillingRepository
import video.downloader.save.video.social.media.ApplicationModule

/** The app's start as far as billing goes, for tests that run under a plain Application: the part of FacebookApplication.onCreate they need (Koin, the billing client). */
object TestApp {
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        startKoin { androidContext(app); modules(ApplicationModule) }
        val billingManager = GlobalContext.get().get<BillingRepository>().billingManager
        billingManager.billingClient = BillingClient.newBuilder(app).setListener(billingManager)
            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()).build()
        billingManager.startBillingConnection()
    }

    /** Runs the main looper (and lets the IO threads work) until [condition] holds or 2 s have passed. */
    fun waitFor(condition: () -> Boolean) {
        repeat(80) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(25)
        }
    }
}
