/*
 * Implements one View.OnClickListener whose behaviour is picked per instance by the integer type,
 * with target and extra supplying the objects that branch casts and acts on. Depending on type, a
 * click dismisses dialogs, runs a callback, passes a download handler to runIfFragmentActive on a
 * bottom sheet, wires the dashboard or pastes from the clipboard, saves and applies a language,
 * throttles a menu button and shows a one-time tutorial, or leaves the subscription screen. The
 * listener keeps no mutable state of its own. Branches write shared state instead, such as tinyDb
 * entries, FacebookUtils.adView, AppOpenManager.isAppOpenAdShowing and
 * AppConstants.appOpenLoading.
 */
package app.util

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.navigation.fragment.NavHostFragment
import app.ads.callbacks.DownloadFragment
import app.ads.callbacks.HomeInputAction
import app.ads.callbacks.MenuFragment
import app.binding.NativeAdBinding
import app.binding.ScrollContentBinding
import app.binding.ShimmerListBinding
import app.browser.DownloadBottomSheet
import app.browser.DownloadLiveDataHandler
import app.ui.lifecycle.ViewActionRunnable
import app.tutorial.showTutorialDialog
import androidx.navigation.Navigation
import ads.common.AppConstants
import ads.common.FacebookUtils
import ads.common.FacebookUtils.runIfFragmentActive
import com.zeugmasolutions.localehelper.Locales
import app.functional.Callback0
import kotlin.jvm.internal.Ref
import video.downloader.save.video.social.media.R
import video.downloader.save.video.social.media.utils.ads.AppOpenManager
import video.downloader.save.video.social.media.view.activities.MainActivity
import video.downloader.save.video.social.media.view.fragments.home.DashboardFragment
import video.downloader.save.video.social.media.view.fragments.home.InsideSettingLanguageFragment
import video.downloader.save.video.social.media.view.fragments.subscription.SubscriptionFragment2
import java.util.Locale

/**
 * type picks the branch and fixes what target and extra must be; a mismatched pair throws
 * ClassCastException on click. Any type outside 1 to 7 runs the last branch.
 */
class DispatchClickListener(
    val type: Int,
    val target: Any?,
    val extra: Any?
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (type) {
            1 -> {
                val permissions = target as Dialog
                val activity = extra as Activity
                // The dialog closes first. Only a MainActivity extra then gets
                // updateValuesAndExitActivity; any other Activity just sees the dialog close.
                permissions.dismiss()
                if (activity is MainActivity) activity.updateValuesAndExitActivity()
            }
            2 -> {
                // The callback runs before dismissal, so if it throws the dialog stays open; a
                // null extra skips dismissal entirely.
                val positiveCallback = target as Callback0
                val permissions = extra as AlertDialog?
                positiveCallback.invoke()
                permissions?.dismiss()
            }
            3 -> {
                // Here type is a local holding the DownloadBottomSheet and shadows the class
                // property inside this branch.
                val type = target as DownloadBottomSheet
                val downloadId = extra as ShimmerListBinding
                // Any exception here is caught and logged, so a failed click does nothing visible.
                try {
                    type.runIfFragmentActive(
                        DownloadLiveDataHandler(
                            downloadId,
                            type,
                            0
                        )
                    )
                } catch (e: Exception) {
                    Log.e("DispatchClickListener", "download click failed", e)
                }
            }
            4 -> {
                // Ref.BooleanRef is a shared mutable box, so clearing element is seen by every
                // holder of the same ref, such as a captured local. It is cleared before the
                // dialog is dismissed, and a null alertDialog is skipped.
                val backCancel = target as Ref.BooleanRef
                val fragment = extra as DashboardFragment
                backCancel.element = false
                fragment.alertDialog?.dismiss()
            }
            5 -> {
                val permissions = target as DownloadFragment
                val activity = extra as NativeAdBinding
                FacebookUtils.logTest("DownloadFragment paste_layout")
                FacebookUtils.logTest("DownloadFragment getDashboardFragment")
                // Looks up the first child fragment of the MainActivity's nav host; the safe calls
                // and casts make a missing context or nav host yield null instead of throwing.
                val downloadId =
                    ((permissions.context as? MainActivity)?.supportFragmentManager?.findFragmentById(
                        R.id.main_navigation_graph
                    ) as? NavHostFragment)?.childFragmentManager?.fragments?.get(0)
                // The clipboard paste runs only when this chain is null: no MainActivity context,
                // no NavHostFragment, a first child that is not a DashboardFragment, or
                // setupLayoutListener itself returning null. Otherwise the dashboard receives a
                // HomeInputAction with code 3 wrapping the fragment and binding.
                if (downloadId
                        ?.let { (it as? DashboardFragment)?.setupLayoutListener(HomeInputAction(permissions, activity, 3)) } == null
                ) {
                    (permissions as DownloadFragment).pasteLinkFromClipboard()
                }
            }
            6 -> {
                val position = target as InsideSettingLanguageFragment
                val v = extra as View
                FacebookUtils.logTest("InsideSettingLanguageFragment position ${position.indexB} selectedPosition ${position.indexA}")
                // The shared ad view is cleared on every click in this branch, even when the
                // language does not change.
                FacebookUtils.adView = null
                // Reselecting the current language saves nothing, applies no locale and does not
                // leave the screen.
                if (position.indexA != position.indexB) {
                        // The chosen index is saved through the entry point's ad manager store,
                        // while the shown flag goes to the fragment's own tinyDb.
                        position.entryPoint.adManager.tinyDb.putInt(
                            AppConstants.languageKey,
                            position.indexA
                        )
                        position.tinyDb.putBoolean("lang_select_screen_shown", true)
                        // Index to locale, for example 5 gives Locale("cs", "CZ") and 17 gives
                        // Locale("no"). An indexA outside 0 to 24 matches nothing, yet it is still
                        // saved and the screen is still left. These casts sit outside the try, so
                        // a view context that is not a MainActivity throws here and skips the
                        // navigation below.
                        when (position.indexA) {
                            0 -> (v.context as MainActivity).setAppLocale(Locales.English)
                            1 -> (v.context as MainActivity).setAppLocale(Locales.Afrikaans)
                            2 -> (v.context as MainActivity).setAppLocale(Locale("ar"))
                            3 -> (v.context as MainActivity).setAppLocale(Locale.CHINESE)
                            4 -> (v.context as MainActivity).setAppLocale(Locale("ur"))
                            5 -> (v.context as MainActivity).setAppLocale(Locale("cs", "CZ"))
                            6 -> (v.context as MainActivity).setAppLocale(Locales.Danish)
                            7 -> (v.context as MainActivity).setAppLocale(Locales.Dutch)
                            8 -> (v.context as MainActivity).setAppLocale(Locales.French)
                            9 -> (v.context as MainActivity).setAppLocale(Locales.German)
                            10 -> (v.context as MainActivity).setAppLocale(Locales.Greek)
                            11 -> (v.context as MainActivity).setAppLocale(Locales.Hindi)
                            12 -> (v.context as MainActivity).setAppLocale(Locales.Indonesian)
                            13 -> (v.context as MainActivity).setAppLocale(Locales.Italian)
                            14 -> (v.context as MainActivity).setAppLocale(Locales.Japanese)
                            15 -> (v.context as MainActivity).setAppLocale(Locales.Korean)
                            16 -> (v.context as MainActivity).setAppLocale(Locales.Malay)
                            17 -> (v.context as MainActivity).setAppLocale(Locale("no"))
                            18 -> (v.context as MainActivity).setAppLocale(Locales.Persian)
                            19 -> (v.context as MainActivity).setAppLocale(Locales.Portuguese)
                            20 -> (v.context as MainActivity).setAppLocale(Locales.Russian)
                            21 -> (v.context as MainActivity).setAppLocale(Locales.Spanish)
                            22 -> (v.context as MainActivity).setAppLocale(Locales.Thai)
                            23 -> (v.context as MainActivity).setAppLocale(Locales.Turkish)
                            24 -> (v.context as MainActivity).setAppLocale(Locales.Vietnamese)
                        }
                        Log.d("test_ads", "check language_position ${position.indexA}")
                        try {
                            if (position.indexA >= 0) {
                                // Holds the same 25 locales in the same order as the when above,
                                // so listLanguages[i] matches branch i. The locale is applied
                                // again through the fragment's own context, and only when that
                                // context is a MainActivity.
                                val listLanguages = arrayOf(
                                    Locales.English, Locales.Afrikaans, Locale("ar"), Locale.CHINESE, Locale("ur"), Locale("cs", "CZ"),
                                    Locales.Danish, Locales.Dutch,
                                    Locales.French, Locales.German,
                                    Locales.Greek, Locales.Hindi, Locales.Indonesian, Locales.Italian,
                                    Locales.Japanese, Locales.Korean, Locales.Malay, Locale("no"), Locales.Persian,
                                    Locales.Portuguese,
                                    Locales.Russian,
                                    Locales.Spanish, Locales.Thai, Locales.Turkish, Locales.Vietnamese
                                )
                                // An array's toString prints its type and identity hash, not its
                                // elements.
                                Log.d("test_ads", "check language_position $listLanguages")
                                // Together with the non-negative check above, this keeps the index
                                // within 0 to 24, so an indexA of 25 or more skips this second
                                // application.
                                if (position.indexA in 0..<listLanguages.size) {
                                    Log.d(
                                        "test_ads",
                                        "check language_position ${listLanguages[position.indexA]}"
                                    )
                                    (position.context as? MainActivity)?.setAppLocale(
                                        listLanguages[position.indexA]
                                    )
                                }
                            }
                        } catch (e: Exception) {
                            Log.e(
                                "languageFragment",
                                "setLanguage: $e "
                            )
                        }
                    // Runs whenever indexA differs from indexB, including when the try block above
                    // caught an exception.
                    NavHostFragment.findNavController(position).navigateUp()
                }
            }
            7 -> {
                val downloadState = target as ScrollContentBinding
                val fragment = extra as MenuFragment
                val btn = downloadState.sectionFour
                // The button is disabled at once and a ViewActionRunnable with code 3 is posted on
                // it 500 ms later, so taps within that window reach a disabled button.
                btn.isEnabled = false
                btn.postDelayed(ViewActionRunnable(btn, 3), 500L)
                // The flag is stored before the dialog is requested, so a null activity still uses
                // up the one-time tutorial.
                if (!fragment.tinyDb.getBoolean("isTutorialOneTimeClicked")) {
                    fragment.tinyDb.putBoolean("isTutorialOneTimeClicked", true)
                    fragment.activity?.showTutorialDialog(true)
                }
            }
            else -> {
                val position = target as SubscriptionFragment2
                val v = extra as ImageView
                // Any exception, including navigation failures, is caught and logged.
                try {
                    // Only the status bar change goes through runIfFragmentActive; the flag reset
                    // and the navigation below run directly.
                    position.runIfFragmentActive { position.changeStatusBarColor() }
                    AppOpenManager.isAppOpenAdShowing = false
                    // Premium users go back; others go to language selection until one
                    // is chosen, then to the dashboard.
                    if (position.navigateBackOnClose) {
                        // appOpenLoading is raised only on the pop-back path; both forward
                        // navigations leave it unchanged.
                        AppConstants.appOpenLoading = true
                        Navigation.findNavController(v).popBackStack()
                    } else if (!position.isLanguageSelected) Navigation.findNavController(v).navigate(
                        R.id.action_subscriptionFragment_to_selectLanguage, null
                    )
                    else Navigation.findNavController(v)
                        .navigate(R.id.action_subscriptionFragment_to_dashboard_fragment, null)
                } catch (e: Exception) {
                    Log.e("DispatchClickListener", "subscription navigation failed", e)
                }
            }
        }
    }
}
