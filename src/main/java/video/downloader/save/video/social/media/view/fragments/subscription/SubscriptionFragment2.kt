package video.downloader.save.video.social.media.view.fragments.subscription

import ads.common.FacebookUtils
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import b7.b_2
import com.bumptech.glide.c_2
import com.bumptech.glide.d_2
import com.bumptech.glide.e_2
import com.fast.billingclient.billing.BillingProcessorViewModel
import com.fast.billingclient.billing.model.InAppCompleteRequiredDetail
import com.google.android.material.tabs.TabLayout
import ads.common.AppConstants
import dagger.hilt.android.internal.managers.FragmentComponentManager
import dagger.hilt.android.internal.managers.i_2
import app.binding.SubscriptionBinding
import injection.SubscriptionFragment2Injector
import kotlin.jvm.internal.k_2
import storage.AppPreferences
import video.downloader.save.video.social.media.R
import video.downloader.save.video.social.media.models.database.TinyDB
import video.downloader.save.video.social.media.utils.ads.AppOpenManager

class SubscriptionFragment2 : Fragment(), b_2 {

    companion object {
        const val DEFAULT_VALUE = 0
    }

    private var componentManager: i_2? = null
    private var useHiltContext = false

    @Volatile
    private var generatedComponent: FragmentComponentManager? = null

    private var navigateBackOnClose: Boolean = false
    private var monthlyPurchaseDetail: InAppCompleteRequiredDetail? = null
    private var yearlyPurchaseDetail: InAppCompleteRequiredDetail? = null
    private var isPurchaseFlowActive: Boolean = false
    private var isLanguageSelected: Boolean = false
    private var binding: SubscriptionBinding? = null
    private val cachedViews = LinkedHashMap<Int, View>()
    private val componentLock = Any()
    private var injected = false
    private val billingViewModel by viewModels<BillingProcessorViewModel>()
    /**
     * Resolved during construction through d_2.q(this), before onAttach has run.
     */
    private val preferences = d_2.q(this).b.b(null, AppPreferences::class) as AppPreferences
    /**
     * Lazy and tied to requireContext, so the first read must happen while attached. After that
     * the string is cached.
     */
    private val monthlyPlan by lazy { requireContext().getString(R.string.monthly_package) }
    private val yearlyPlan by lazy { requireContext().getString(R.string.yearly_package) }
    private val tinyDb = d_2.q(this).b.b(null, TinyDB::class) as TinyDB
    private val mainHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * The skipped flag is saved before navigating, so it stays set even if navigation throws and
     * the exception is swallowed.
     */
    private fun handleBackPress() {
        preferences.saveBoolean(AppConstants.subScriptionIsSkippedKey, true)
        AppOpenManager.isAppOpenAdShowing = true
        try {
            FacebookUtils.runIfFragmentActive(this) {
                changeStatusBarColor()
            }
            // navigateBackOnClose takes priority over the language check. The dashboard is reached
            // only when a language is already selected.
            if (navigateBackOnClose) {
                AppConstants.isBackFromSubscription = true
                e_2.r(this).g()
            } else if (!isLanguageSelected) {
                e_2.r(this).e(R.id.action_subscriptionFragment_to_selectLanguage, null)
            } else {
                e_2.r(this).e(R.id.action_subscriptionFragment_to_dashboard_fragment, null)
            }
        } catch (e: Exception) {
            // Navigation failures are ignored
        }
    }

    /**
     * Double-checked locking: generatedComponent is volatile and is created at most once under
     * componentLock. Every later call reuses the same FragmentComponentManager.
     */
    override fun d(): Any {
        if (generatedComponent == null) {
            synchronized(componentLock) {
                if (generatedComponent == null) {
                    generatedComponent = FragmentComponentManager(this)
                }
            }
        }
        return generatedComponent!!.generatedComponent()
    }

    /**
     * This returns null only while there is no base context and useHiltContext is false. Otherwise
     * it returns componentManager, creating it on demand.
     */
    override fun getContext(): Context? =
        if (super.getContext() == null && !useHiltContext)
            null
        else {
            ensureComponentManager()
            componentManager
        }

    /**
     * Selected dot: 16sdp wide. Unselected dot: 5sdp wide. Height is 5sdp either way. Reassigning
     * layoutParams makes the new size take effect.
     */
    private fun updateIndicator(dot: View, isSelected: Boolean) {
        with(dot) {
            layoutParams = layoutParams.apply {
                if (isSelected) {
                    setBackgroundResource(R.drawable.indicator_selected)
                    width = this@SubscriptionFragment2.resources.getDimensionPixelSize(R.dimen._16sdp)
                } else {
                    setBackgroundResource(R.drawable.indicator_unselected)
                    width = this@SubscriptionFragment2.resources.getDimensionPixelSize(R.dimen._5sdp)
                }
                height = this@SubscriptionFragment2.resources.getDimensionPixelSize(R.dimen._5sdp)
            }
        }
    }

    /**
     * This builds componentManager only once. useHiltContext is taken from the base context seen
     * at that first call and is not recomputed if the fragment is attached again.
     */
    private fun ensureComponentManager() {
        if (componentManager == null) {
            componentManager = i_2(super.getContext(), this)
            useHiltContext = k_2.O(super.getContext())
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        ensureComponentManager()
        // Same guard as the other onAttach. Whichever overload runs first does the lookup.
        if (!injected) {
            injected = true
            // Resolves the Hilt injector for this fragment
            d() as SubscriptionFragment2Injector
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_subscription_layout2, container, false)
        // missingId always holds the id being looked up, so a break reports exactly which child
        // view was absent.
        var missingId = R.id.border_line

        // Resolves every required child view and stops at the first one that is missing
        do {
            val borderLine = g9.b_2.x(R.id.border_line, view) ?: break
            missingId = R.id.bottomView
            val bottomView = g9.b_2.x(R.id.bottomView, view) ?: break
            missingId = R.id.cancelAnytime
            g9.b_2.x(R.id.cancelAnytime, view) as TextView? ?: break
            missingId = R.id.cardConstraintLayout
            g9.b_2.x(R.id.cardConstraintLayout, view) as ConstraintLayout? ?: break
            missingId = R.id.closePremium
            val closePremium = g9.b_2.x(R.id.closePremium, view) as ImageView? ?: break
            missingId = R.id.continueButtonID
            val continueButtonID = g9.b_2.x(R.id.continueButtonID, view) as TextView? ?: break
            missingId = R.id.crownImageView
            g9.b_2.x(R.id.crownImageView, view) as ImageView? ?: break
            missingId = R.id.goPremium
            g9.b_2.x(R.id.goPremium, view) as TextView? ?: break
            missingId = R.id.guideline2
            g9.b_2.x(R.id.guideline2, view) as Guideline? ?: break
            missingId = R.id.imgMonthRadio
            val imgMonthRadio = g9.b_2.x(R.id.imgMonthRadio, view) as ImageView? ?: break
            missingId = R.id.imgYearRadio
            val imgYearRadio = g9.b_2.x(R.id.imgYearRadio, view) as ImageView? ?: break
            missingId = R.id.lblSubscriptionMonthDetail
            val lblSubscriptionMonthDetail =
                g9.b_2.x(R.id.lblSubscriptionMonthDetail, view) as TextView? ?: break
            missingId = R.id.lblSubscriptionMonthTitle
            val lblSubscriptionMonthTitle =
                g9.b_2.x(R.id.lblSubscriptionMonthTitle, view) as TextView? ?: break
            missingId = R.id.lblSubscriptionTitle
            val lblSubscriptionTitle = g9.b_2.x(R.id.lblSubscriptionTitle, view) as TextView? ?: break
            missingId = R.id.lblYearActualPrice
            val lblYearActualPrice = g9.b_2.x(R.id.lblYearActualPrice, view) as TextView? ?: break
            missingId = R.id.lblYearOfferPrice
            val lblYearOfferPrice = g9.b_2.x(R.id.lblYearOfferPrice, view) as TextView? ?: break
            missingId = R.id.llDetails
            g9.b_2.x(R.id.llDetails, view) as LinearLayout? ?: break
            // The inflated root must itself be a ConstraintLayout. Another root type fails here
            // with a cast error, not the missing-view error.
            val rootView = view as ConstraintLayout
            missingId = R.id.monthlyLoader
            val monthlyLoader = g9.b_2.x(R.id.monthlyLoader, view) as ProgressBar? ?: break
            missingId = R.id.offersContainer
            g9.b_2.x(R.id.offersContainer, view) as TextView? ?: break
            missingId = R.id.packageMonthly
            val packageMonthly = g9.b_2.x(R.id.packageMonthly, view) as ConstraintLayout? ?: break
            missingId = R.id.packageYearly
            val packageYearly = g9.b_2.x(R.id.packageYearly, view) as ConstraintLayout? ?: break
            missingId = R.id.planTv
            g9.b_2.x(R.id.planTv, view) as TextView? ?: break
            missingId = R.id.popularTag
            val popularTag = g9.b_2.x(R.id.popularTag, view) as TextView? ?: break
            missingId = R.id.privacyPolicyTextView
            val privacyPolicyTextView = g9.b_2.x(R.id.privacyPolicyTextView, view) as TextView? ?: break
            missingId = R.id.subscriptionTextId
            val subscriptionTextId = g9.b_2.x(R.id.subscriptionTextId, view) as TextView? ?: break
            missingId = R.id.tabLayout
            val tabLayout = g9.b_2.x(R.id.tabLayout, view) as TabLayout? ?: break
            missingId = R.id.termsTextView
            val termsTextView = g9.b_2.x(R.id.termsTextView, view) as TextView? ?: break
            missingId = R.id.topView
            val topView = g9.b_2.x(R.id.topView, view) ?: break
            missingId = R.id.unlimitedText
            g9.b_2.x(R.id.unlimitedText, view) as TextView? ?: break
            missingId = R.id.view
            val separatorView = g9.b_2.x(R.id.view, view) ?: break
            missingId = R.id.view2
            val separatorView2 = g9.b_2.x(R.id.view2, view) ?: break
            missingId = R.id.viewPager
            val viewPager = g9.b_2.x(R.id.viewPager, view) as ViewPager2? ?: break
            missingId = R.id.yearlyLoader
            val yearlyLoader = g9.b_2.x(R.id.yearlyLoader, view) as ProgressBar? ?: break

            binding = SubscriptionBinding(
                rootView,
                borderLine,
                bottomView,
                closePremium,
                continueButtonID,
                imgMonthRadio,
                imgYearRadio,
                lblSubscriptionMonthDetail,
                lblSubscriptionMonthTitle,
                lblSubscriptionTitle,
                lblYearActualPrice,
                lblYearOfferPrice,
                monthlyLoader,
                packageMonthly,
                packageYearly,
                popularTag,
                privacyPolicyTextView,
                subscriptionTextId,
                tabLayout,
                termsTextView,
                topView,
                separatorView,
                separatorView2,
                viewPager,
                yearlyLoader
            )
            return rootView
        } while (false)

        // Builds the error from the resource name, e.g. "pkg:id/closePremium" instead of the raw
        // integer id.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops every pending main-thread callback so none runs after binding is cleared on the
        // next line.
        mainHandler.removeCallbacksAndMessages(null) // Clean up all callbacks
        // binding is null from here until the next onCreateView, which is why later uses go
        // through binding?.
        binding = null
        // cachedViews is tied to the view lifecycle and is emptied together with binding.
        cachedViews.clear()
    }

    override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
        val localInflater = super.onGetLayoutInflater(savedInstanceState)
        // Views inflated for this fragment get a context built by i_2 around the default inflater,
        // not the plain one.
        return localInflater.cloneInContext(i_2(localInflater, this))
    }

    override fun onResume() {
        super.onResume()
        AppOpenManager.isAppOpenAdShowing = true
        FacebookUtils.runIfFragmentActive(this) {
            changeStatusBarColor()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        FacebookUtils.runIfFragmentActive(this) {
            binding?.apply {
                closePremium.setOnClickListener {
                    handleBackPress()
                }

                // Selecting one package always deselects the other. Each radio's enabled state
                // mirrors its own package's selection.
                packageMonthly.setOnClickListener {
                    packageMonthly.isSelected = true
                    imgMonthRadio.isEnabled = true
                    packageYearly.isSelected = false
                    imgYearRadio.isEnabled = false
                }

                packageYearly.setOnClickListener {
                    packageYearly.isSelected = true
                    imgMonthRadio.isEnabled = false
                    packageMonthly.isSelected = false
                    imgYearRadio.isEnabled = true
                }

                viewPager.registerOnPageChangeCallback(object :
                    ViewPager2.OnPageChangeCallback() {
                    override fun onPageSelected(position: Int) {
                        // If any tab lacks a dotIndicator view, the return ends onPageSelected
                        // there, and later tabs keep their previous look.
                        for (i in 0 until tabLayout.tabCount) {
                            updateIndicator(
                                tabLayout.getTabAt(i)?.customView?.findViewById(R.id.dotIndicator)
                                    ?: return,
                                i == position
                            )
                        }
                    }
                })
            }
        }
    }

    /**
     * The check passes when no component manager exists yet or when the existing one belongs to
     * this same activity. A different activity fails with the message below.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        k_2.q(
            componentManager == null || FragmentComponentManager.findActivity(componentManager) === activity,
            "onAttach called multiple times with different Context! Hilt Fragments should not be retained."
        )
        ensureComponentManager()
        // Both onAttach overloads can run for one attach. The injected flag keeps the injector
        // lookup to once per instance.
        if (!injected) {
            injected = true
            d() as SubscriptionFragment2Injector
        }
    }

    /**
     * Wraps the default factory with c_2.j0, so viewModels such as billingViewModel are created
     * through it.
     */
    override fun getDefaultViewModelProviderFactory(): ViewModelProvider.Factory =
        c_2.j0(this, super.getDefaultViewModelProviderFactory())

    override fun onDestroy() {
        super.onDestroy()
    }
}
