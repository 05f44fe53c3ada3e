/*
 * Shows the language-selection screen: it binds the layout by hand, puts a native ad into the ad
 * card and decides how to leave. Setup runs in a FragmentRunnable posted once the view is
 * attached. navigateAfterBilling uses LanguageFragmentAction code 0 when an interstitial is held
 * and billing is unavailable, and otherwise goes through moveForward with code 1. onCreate records
 * in TinyDB that the screen was shown and makes Back finish the activity, and onDestroyView
 * releases the binding, the interstitial and the held native ad.
 */
package video.downloader.save.video.social.media.view.fragments.language

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import androidx.activity.addCallback
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import ads.common.FacebookUtils
import com.facebook.shimmer.ShimmerFrameLayout
import com.fast.billingclient.billing.BillingProcessorViewModel
import androidx.viewbinding.ViewBindings
import app.callbacks.CallbackAction
import app.util.FragmentRunnable
import app.language.LanguageFragmentAction
import com.google.android.gms.ads.nativead.NativeAd
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import video.downloader.save.video.social.media.databinding.FragmentSelectLanguageBinding
import app.brasatro.BrowserViewModel
import video.downloader.save.video.social.media.R

class LanguageFragment : Fragment() {

    val entryPoint: BrowserViewModel by activityViewModel()

    val moveDelayMillis: Int = 1000
    private val billingViewModel: BillingProcessorViewModel by activityViewModel()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_select_language, container, false)
        // Bind the layout's views; every one of them is required
        var missingId = R.id.ad_shimmer
        val adShimmer = ViewBindings.findChildViewById<ShimmerFrameLayout>(view, R.id.ad_shimmer)
        if (adShimmer != null) {
            missingId = R.id.facebook_text
            val facebookText = ViewBindings.findChildViewById<TextView>(view, R.id.facebook_text)
            if (facebookText != null) {
                missingId = R.id.language_mNative_AD_Container
                val adContainer =
                    ViewBindings.findChildViewById<FrameLayout>(view, R.id.language_mNative_AD_Container)
                if (adContainer != null) {
                    missingId = R.id.language_nav_ad
                    val navAd = ViewBindings.findChildViewById<CardView>(view, R.id.language_nav_ad)
                    if (navAd != null) {
                        missingId = R.id.rv_languages
                        val rvLanguages = ViewBindings.findChildViewById<RecyclerView>(view, R.id.rv_languages)
                        if (rvLanguages != null) {
                            missingId = R.id.select_language
                            val selectLanguage =
                                ViewBindings.findChildViewById<TextView>(view, R.id.select_language)
                            if (selectLanguage != null) {
                                missingId = R.id.toolbar
                                val toolbar = ViewBindings.findChildViewById<Toolbar>(view, R.id.toolbar)
                                if (toolbar != null) {
                                    missingId = R.id.upper_bar
                                    val upperBar =
                                        ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.upper_bar)
                                    if (upperBar != null) {
                                        // The root is cast unchecked, so a layout with another
                                        // root type throws ClassCastException here instead of the
                                        // NullPointerException below.
                                        val root = view as ConstraintLayout
                                        binding = FragmentSelectLanguageBinding(
                                            root, adShimmer, facebookText, adContainer, navAd,
                                            rvLanguages, selectLanguage, toolbar, upperBar
                                        )
                                        return root
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        throw NullPointerException(
            "Missing required view with ID: " + view.resources.getResourceName(missingId)
        )
    }


    override fun onDestroyView() {
        Log.e("TAG", "onDestroyView: 54754454 language screen")
        super.onDestroyView()
        // Code that reads binding after this point must handle null.
        binding = null
        // Once cleared, navigateAfterBilling takes the moveForward path until an interstitial is
        // assigned again.
        entryPoint.adManager.interstitialAd=null

        // The observers this fragment registered are removed before the value is set to null, so
        // none of them is notified of the null.
        entryPoint.adManager.languageNativeAd.removeObservers(this)
        // Any held native ad gets destroy() before the value is cleared.
        entryPoint.adManager.languageNativeAd.value?.destroy()
        entryPoint.adManager.languageNativeAd.value = null
        viewCache.clear()
    }

    val viewCache = LinkedHashMap<Int, View>()

    var isReady = false




    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Defer setup until the view has been attached
        try {
            view.post(FragmentRunnable(this, 25))
        } catch (e: Exception) {
        }
    }


    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Any exception from the dispatch is caught and logged, so the caller carries on.
     */
    fun moveForward() {
        try {
            Log.e("languageFragment", "moveForward: called ")
            FacebookUtils.runIfFragmentActive(this@LanguageFragment, LanguageFragmentAction(this, 1))

        } catch (e: Exception) {
            Log.e("languageFragment", "moveForward: $e ")
        }
    }

    fun navigateAfterBilling() {
        // With an interstitial held and isAvailable() false, code 0 runs; with no interstitial or
        // with billing available, moveForward runs code 1 instead.
        if (entryPoint.adManager.interstitialAd != null && !billingViewModel.isAvailable()) {
            FacebookUtils.runIfFragmentActive(this@LanguageFragment, LanguageFragmentAction(this, 0))
        } else {
            moveForward()
        }
    }

    var lastActionTime = 0L

    /** Shows the language native ad in the ad card (ActionCallback 25). */
    fun showNativeAd(activity: Activity, nativeAd: NativeAd?) {
        // A null ad is ignored; otherwise CallbackAction 7 runs with this fragment, the activity
        // and the ad.
        if (nativeAd != null) CallbackAction(7, this, activity, nativeAd).onActivity(activity)
    }

    var binding: FragmentSelectLanguageBinding? = null
    var selectedPosition = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Clearing FLAG_LAYOUT_NO_LIMITS stops the window drawing under the system bars; assigning
        // systemUiVisibility replaces every flag set before, leaving only the light status bar
        // flag, which makes the status icons dark.
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        activity?.window?.decorView?.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        // The flag is written when the fragment is created, before any choice is made, so opening
        // the screen is enough to mark it shown.
        entryPoint.adManager.tinyDb.putBoolean("lang_select_screen_shown", true)

        activity?.let {
            // Back on this screen finishes the whole activity instead of navigating up.
            it.onBackPressedDispatcher.addCallback(this) { requireActivity().finish() }
        }
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
