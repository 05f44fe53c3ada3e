/*
 * Sets up process-wide services at startup. onCreate starts Firebase and Koin, takes the billing
 * repository from Koin, builds and connects its billing client, and records the purchase flag
 * through the ad manager. It then configures the download engine, logging, Adjust attribution and
 * the app-open ad manager. The order matters because every get() call resolves from the Koin graph
 * started just before it. Locale wrapping is applied in attachBaseContext, onConfigurationChanged
 * and getApplicationContext, so the contexts handed out carry the chosen locale.
 */
package video.downloader.save.video.social.media

import android.content.Context
import android.content.res.Configuration
import ads.common.AppConstants
import ads.common.FacebookUtils
import ads.common.FirebaseEventLogger
import app.ads.AdManager
import base.BaseApplication
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.PendingPurchasesParams
import com.google.firebase.FirebaseApp
import com.zeugmasolutions.localehelper.LocaleHelper
import downloads.DownloadQueue
import downloads.DownloadSettings
import executors.DownloadCore
import network.DownloadHttpClient
import org.koin.android.ext.android.get
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import repository.BillingRepository
import storage.DownloadDatabase
import tasks.CleanupTask
import timber.log.Timber
import video.downloader.save.video.social.media.fcm.services.MessagingService
import video.downloader.save.video.social.media.utils.ads.AppOpenManager

class FacebookApplication : BaseApplication() {

    /**
     * Assigned in onCreate from Koin; because it is lateinit, reading it before onCreate runs
     * throws.
     */
    lateinit var billingRepositoryDetail: BillingRepository

    companion object {
        lateinit var instance: FacebookApplication
    }

    init {
        // Runs during construction, before attachBaseContext and onCreate, so instance exists
        // early but its context is not yet usable.
        instance = this
    }

    override fun attachBaseContext(base: Context) {
        attachContext(LocaleHelper.onAttach(base))
    }
    /**
     * Walks the current call stack, and the first frame from Chromium's BuildInfo decides the
     * answer. If that frame's method is getAll, the Chrome package name is returned; otherwise the
     * loop stops and the real package name is used. Any exception while reading the stack also
     * falls back to the real name.
     */
    override fun getPackageName(): String {
        try {
            val stackTrace = Thread.currentThread().stackTrace
            for (e in stackTrace) {
                if ("org.chromium.base.BuildInfo".equals(e.className, ignoreCase = true)) {
                    if ("getAll".equals(e.methodName, ignoreCase = true)) {
                        // Report Chrome's package name when Chromium's BuildInfo.getAll asks for it
                        return "com.android.chrome"
                    }
                    break
                }
            }
        } catch (e: Exception) {
        }
        return super.getPackageName()
    }


    override fun onConfigurationChanged(newConfig: Configuration) {
        applyConfiguration(newConfig)
        LocaleHelper.onAttach(this)
    }
    override fun onCreate() {
        super.onCreate()
        FirebaseApp.initializeApp(this)

        startKoin {
            androidContext(this@FacebookApplication)
            modules(ApplicationModule)
        }
        // Must come after startKoin, since get() resolves from the module registered there.
        billingRepositoryDetail = get()

        // Build the billing client and connect it
        val billingManager = billingRepositoryDetail.billingManager
        // The billing manager is its own listener, so purchase updates go back to it; the client
        // has to be assigned before the connection is started.
        billingManager.billingClient = BillingClient.newBuilder(billingManager.context)
            .setListener(billingManager)
            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
            .build()
        billingManager.startBillingConnection()

        // The result of isAvailable is mirrored into the purchased flag. A failure to get the ad
        // manager or to write through it is swallowed so startup continues.
        if (billingRepositoryDetail.isAvailable()) {
            FacebookUtils.logTest("FacebookApplication is isPremiumUser onCreate")
            try {
                val adManager: AdManager = get()
                adManager.saveBoolean(AppConstants.purchasedKey, true)
            } catch (_: Exception) {
            }
        } else {
            FacebookUtils.logTest("FacebookApplication ELSE isPremiumUser onCreate")
            try {
                val adManager: AdManager = get()
                adManager.saveBoolean(AppConstants.purchasedKey, false)
            } catch (_: Exception) {
            }
        }


        // Configures the shared download settings singleton before the queue is initialized; the
        // database is attached after the apply block.
        val config = DownloadSettings.instance.apply {
            readTimeout = 20000
            connectTimeout = 20000
            userAgent = "PRDownloader"
            httpClient = DownloadHttpClient()
        }
        config.database = DownloadDatabase(applicationContext)
        // Cleanup runs on the download core's background executor rather than on the thread
        // running onCreate.
        DownloadCore.getInstance().executorSupplier.backgroundExecutor.execute(CleanupTask())
        DownloadQueue.initialize()

        Timber.plant(FirebaseEventLogger())

        val environment = AdjustConfig.ENVIRONMENT_PRODUCTION
        val config_a = AdjustConfig(this, getString(R.string.adjust_token), environment)
        config_a.setFbAppId(getString(R.string.facebook_app_id))

        Adjust.initSdk(config_a)
        // Only reads the companion field, which loads MessagingService's companion; the value is
        // discarded.
        MessagingService.notificationId
        get<AdManager>().appOpenManager = AppOpenManager(this)
    }

    /**
     * Every caller of applicationContext gets the base application context passed through
     * LocaleHelper on each call.
     */
    override fun getApplicationContext(): Context {
        return LocaleHelper.onAttach(baseApplicationContext())
    }
}
