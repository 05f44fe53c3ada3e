/*
 * Registers the app's shared objects with Koin. Each single is built lazily on first request and
 * then reused, while each viewModel is created per ViewModelStoreOwner. get() resolves a
 * constructor argument by its type from these same definitions, so the order of definitions does
 * not matter, but every type asked for needs a definition.
 */
package video.downloader.save.video.social.media

import ads.loader.RemoteConfigInit
import ads.nativebanner.NativeBannerViewModel
import app.ads.AdManager
import app.billing.BillingManager
import app.billing.dao.InAppDetailDao
import app.brasatro.BrowserViewModel
import app.common.AppPreferences
import com.fast.billingclient.billing.BillingProcessorViewModel
import com.fast.billingclient.database.BillingDatabase
import com.google.android.ump.UserMessagingPlatform
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import repository.BillingRepository
import video.downloader.save.video.social.media.models.FilesManager
import video.downloader.save.video.social.media.models.database.DataDb
import video.downloader.save.video.social.media.models.database.TinyDB
import video.downloader.save.video.social.media.utils.SharedPreferencesManager

/**
 * What the app gets from Koin (started in FacebookApplication.onCreate).
 */
val ApplicationModule = module {
    single { SharedPreferencesManager(androidContext()) }
    single { TinyDB(androidContext()) }
    single { DataDb.getInstance(androidContext()).getDownloadItemDao() }
    single { FirebaseAnalytics.getInstance(androidContext()) }
    // Remote config with the app's settings and defaults applied.
    single { RemoteConfigInit.remoteConfig }
    single { UserMessagingPlatform.getConsentInformation(androidContext()) }
    single { AdManager(androidContext(), get(), get(), get(), get()) }
    single { FirebaseCrashlytics.getInstance() }
    single { FilesManager(androidContext()) }
    viewModel { NativeBannerViewModel(get(), androidContext()) }
    viewModel { BrowserViewModel(get(), get(), get()) }
    single { AppPreferences(androidContext()) }
    // Builds the billing database once and keeps only its DAO; the database itself is not
    // registered.
    single { BillingDatabase.build(androidContext()).getInAppDetailDao() }
    single { BillingManager(androidContext(), get(), get()) }
    // The explicit type makes Koin look up the DAO registered above as InAppDetailDao. A plain
    // get() would look for the parameter's BillingDao type and not find it.
    single { BillingRepository(get(), get<InAppDetailDao>()) }
    viewModel { BillingProcessorViewModel(get()) }
}
