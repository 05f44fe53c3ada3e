/*
 * Packs many different deferred actions into one Runnable type. The caller stores the object an
 * action needs in target and picks the action with code. When run, the matching branch casts
 * target to the type that code expects and makes one call on it. Nothing is kept between runs, so
 * running the same instance again repeats the same call. A target whose type does not match its
 * code is only caught when run, where the cast throws ClassCastException.
 */
package app.util

import com.inmobi.media.u2_2
import com.inmobi.media.ub
import com.inmobi.media.v4_2
import com.inmobi.media.we
import com.inmobi.media.y1_2
import com.inmobi.unifiedId.InMobiUnifiedIdInterface
import com.inmobi.unifiedId.InMobiUnifiedIdService
import com.inmobi.unifiedId.InMobiUserDataModel
import com.ironsource.environment.thread.IronSourceThreadManager
import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAd
import com.unity3d.ads.IUnityAdsInitializationListener
import com.unity3d.ads.IUnityAdsTokenListener
import com.unity3d.services.ads.UnityAdsImplementation
import com.unity3d.services.ads.gmascar.managers.BiddingBaseManager
import com.unity3d.services.ads.operation.show.ShowOperationState
import com.unity3d.services.banners.BannerView
import com.unity3d.services.banners.view.ScarBannerContainer
import com.vungle.ads.internal.executor.l_2
import com.vungle.ads.z_2
import app.browser.DownloadBottomSheet
import app.browser.DownloadMenuSheet
import app.ads.callbacks.DownloadListCallback
import app.ads.callbacks.DownloadListFragment
import app.jobs.JobRunner
import app.language.LanguageCallback
import app.tasks.TaskRunner
import ads.common.FragmentUtils
import java.util.concurrent.CountDownLatch
import video.downloader.save.video.social.media.models.database.TinyDB
import video.downloader.save.video.social.media.view.fragments.language.LanguageFragment

/**
 * Every branch casts target with a non-null as, so a null target throws when run. Codes 0 to 24
 * are matched one by one, and every other value, including negatives, falls through to the
 * LanguageFragment branch.
 */
class ActionRunnable(
    val target: Any?,
    val code: Int,
) : Runnable {
    override fun run() {
        when (this.code) {
            0 -> com.inmobi.media.u0_2.a(this.target as com.inmobi.media.u0_2)
            1 -> u2_2.b_2.a(this.target as List<*>)
            2 -> ub.a(this.target as ub)
            3 -> v4_2.a(this.target as v4_2)
            4 -> we.a(this.target as we)
            5 -> y1_2.a(this.target as y1_2)
            6 -> InMobiUnifiedIdService.a(this.target as InMobiUserDataModel)
            7 -> InMobiUnifiedIdService.b(this.target as InMobiUnifiedIdInterface)
            8 -> IronSourceThreadManager.c(this.target as CountDownLatch)
            9 -> LevelPlayNativeAd.d(this.target as LevelPlayNativeAd)
            10 -> UnityAdsImplementation.a(this.target as IUnityAdsTokenListener)
            11 -> BiddingBaseManager.a(this.target as BiddingBaseManager)
            12 -> ShowOperationState.c(this.target as ShowOperationState)
            13 -> BannerView.a(this.target as BannerView)
            14 -> ScarBannerContainer.a(this.target as ScarBannerContainer)
            // Code 15 calls the listener's callback on the instance itself, where the other codes
            // pass target to a static method.
            15 -> (this.target as IUnityAdsInitializationListener).onInitializationComplete()
            16 -> com.vungle.ads.s_2.c(this.target as l_2)
            17 -> z_2.b(this.target as z_2)
            18 -> com.vungle.ads.internal.load.i_2.a(this.target as com.vungle.ads.internal.load.i_2)
            // Codes 19 and 20 hand the runner to its own static run method, so the work done is
            // whatever that runner holds.
            19 -> JobRunner.runJob(this.target as JobRunner)
            20 -> TaskRunner.runTask(this.target as TaskRunner)
            21 -> com.vungle.ads.internal.util.i_2.b(this.target as com.vungle.ads.internal.util.i_2)
            22 -> {
                // Resets the saved isDeletionDialogShowing flag to false, so later reads of that
                // key treat the dialog as closed. helper.value must hold a TinyDB or the cast
                // throws.
                val sheet = this.target as DownloadMenuSheet
                val settings = DownloadMenuSheet.defaultMode
                (sheet.helper.value as TinyDB).putBoolean("isDeletionDialogShowing", false)
            }
            23 -> {
                val sheet = this.target as DownloadBottomSheet
                val act = sheet.activity
                // The view model is updated only while the sheet's activity exists and is not
                // finishing. A run that arrives after the activity has gone therefore does
                // nothing, rather than touching a closed screen.
                if (act != null && !act.isFinishing) {
                    val settings = DownloadBottomSheet.DEFAULT_INT
                    sheet.getDownloadViewModel().update(sheet.timerCallback)
                }
            }
            24 -> {
                val fragment = this.target as DownloadListFragment
                val NoOp = DownloadListFragment.ZERO_VALUE
                // The fragment is passed both to runIfFragmentActive and into the callback, so the
                // callback acts on the same fragment that the helper is given.
                FragmentUtils.runIfFragmentActive(fragment, DownloadListCallback(fragment, 0))
            }
            else -> {
                // Reached for any code not listed above, so an unexpected code is treated as a
                // language action, and its target must be a LanguageFragment or the cast throws.
                val fragment = this.target as LanguageFragment
                val NoOp = LanguageFragment.DEFAULT_VALUE
                FragmentUtils.runIfFragmentActive(fragment, LanguageCallback(fragment, 2))
            }
        }
    }
}
