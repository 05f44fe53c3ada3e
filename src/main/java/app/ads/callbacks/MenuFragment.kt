/*
 * Inflates the menu screen, checks that every expected child view exists, and wraps some of those
 * views in a ScrollContentBinding stored in binding. onCreateView must succeed before
 * onViewCreated. onViewCreated reads binding to show the saved language, shows or hides two
 * sections based on the ad manager's isMetaDataShow flag, and attaches click listeners. onResume
 * posts two ActionRunnable tasks to the root view. onDestroyView and onDestroy empty two
 * containers, detach the shared FacebookUtils.adView and drop binding. TinyDB and AdManager come
 * from Koin at construction, while the view models are resolved lazily.
 */
package app.ads.callbacks

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import com.facebook.shimmer.ShimmerFrameLayout
import com.fast.billingclient.billing.BillingProcessorViewModel
import com.google.android.gms.ads.AdView
import app.ads.AdManager
import ads.common.AppConstants
import ads.common.FacebookUtils
import app.binding.ScrollContentBinding
import app.brasatro.BrowserViewModel
import app.util.DispatchClickListener
import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.viewModel
import video.downloader.save.video.social.media.R
import video.downloader.save.video.social.media.models.database.TinyDB

class MenuFragment : BaseFragment(3) {
    /**
     * Non-null only between a successful onCreateView and the next onDestroyView or onDestroy, so
     * every reader in this class goes through binding?.let.
     */
    var binding: ScrollContentBinding? = null
    /**
     * Koin creates this lazily on first access, which happens in onViewCreated. Its adManager
     * supplies the stored language index and the isMetaDataShow flag.
     */
    private val settingsModel: BrowserViewModel by viewModel()
    /**
     * Resolved from Koin once, at construction, before any view exists.
     */
    val tinyDb: TinyDB = get<TinyDB>()
    /**
     * Same lookup as tinyDb, for the AdManager.
     */
    val preferences: AdManager = get<AdManager>()

    val billingViewModel: BillingProcessorViewModel by viewModel()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself. Adding it here as well would give the view two parents.
        val view = inflater.inflate(R.layout.fragment_menu_layout, container, false)
        // Every required child is looked up in turn; missingId holds the one being checked
        var missingId = R.id.ad_action
        // A return@run leaves only this block and falls through to the throw below, with missingId
        // still holding the view that was not found. For example, if ad_icon is absent, the
        // ad_action and ad_headline checks have already passed, so the exception names ad_icon.
        run {
            if (ViewBindings.findChildViewById<Button>(view, missingId) == null) return@run
            missingId = R.id.ad_headline
            if (ViewBindings.findChildViewById<TextView>(view, missingId) == null) return@run
            missingId = R.id.ad_icon
            if (ViewBindings.findChildViewById<ImageView>(view, missingId) == null) return@run
            missingId = R.id.ad_icon_layout
            if (ViewBindings.findChildViewById<CardView>(view, missingId) == null) return@run
            missingId = R.id.ad_layout
            if (ViewBindings.findChildViewById<ConstraintLayout>(view, missingId) == null) return@run
            missingId = R.id.ad_policy_icon
            if (ViewBindings.findChildViewById<TextView>(view, missingId) == null) return@run
            missingId = R.id.app_language_text
            if (ViewBindings.findChildViewById<TextView>(view, missingId) == null) return@run
            missingId = R.id.app_language_text_sub
            // A view checked with == null only has to exist. A view bound to a val, like this one,
            // is also passed into the binding.
            val appLanguageTextSub = ViewBindings.findChildViewById<TextView>(view, missingId) ?: return@run
            missingId = R.id.cloud_icon
            if (ViewBindings.findChildViewById<ImageView>(view, missingId) == null) return@run
            missingId = R.id.disclaimer_icon
            if (ViewBindings.findChildViewById<ImageView>(view, missingId) == null) return@run
            missingId = R.id.disclaimer_text
            if (ViewBindings.findChildViewById<TextView>(view, missingId) == null) return@run
            missingId = R.id.disclaimer_text_sub
            if (ViewBindings.findChildViewById<TextView>(view, missingId) == null) return@run
            missingId = R.id.feedback_arrow
            if (ViewBindings.findChildViewById<ImageView>(view, missingId) == null) return@run
            missingId = R.id.feedback_icon
            if (ViewBindings.findChildViewById<ImageView>(view, missingId) == null) return@run
            missingId = R.id.feedback_layout
            val feedbackLayout = ViewBindings.findChildViewById<ConstraintLayout>(view, missingId) ?: return@run
            missingId = R.id.feedback_text
            if (ViewBindings.findChildViewById<TextView>(view, missingId) == null) return@run
            missingId = R.id.feedback_text_sub
            if (ViewBindings.findChildViewById<TextView>(view, missingId) == null) return@run
            missingId = R.id.howto_text
            if (ViewBindings.findChildViewById<TextView>(view, missingId) == null) return@run
            missingId = R.id.howto_text_sub
            if (ViewBindings.findChildViewById<TextView>(view, missingId) == null) return@run
            missingId = R.id.ivAllVid
            if (ViewBindings.findChildViewById<ImageView>(view, missingId) == null) return@run
            missingId = R.id.ivArrow
            if (ViewBindings.findChildViewById<ImageView>(view, missingId) == null) return@run
            missingId = R.id.language_selection
            val languageSelection = ViewBindings.findChildViewById<ConstraintLayout>(view, missingId) ?: return@run
            missingId = R.id.language_selection_icon
            if (ViewBindings.findChildViewById<ImageView>(view, missingId) == null) return@run
            missingId = R.id.language_selection_icon_arrow
            if (ViewBindings.findChildViewById<ImageView>(view, missingId) == null) return@run
            missingId = R.id.logout_icon
            if (ViewBindings.findChildViewById<ImageView>(view, missingId) == null) return@run
            missingId = R.id.menu_adView
            if (ViewBindings.findChildViewById<AdView>(view, missingId) == null) return@run
            // The cast requires the layout's root to be a ConstraintLayout. Any other root throws
            // ClassCastException here instead of the missing-view exception.
            val root = view as ConstraintLayout
            missingId = R.id.menuFragmentScroller
            val menuFragmentScroller = ViewBindings.findChildViewById<ScrollView>(view, missingId) ?: return@run
            missingId = R.id.option1_arrow
            if (ViewBindings.findChildViewById<ImageView>(view, missingId) == null) return@run
            missingId = R.id.option1_how_to_download
            val option1HowToDownload = ViewBindings.findChildViewById<ConstraintLayout>(view, missingId) ?: return@run
            missingId = R.id.option2_arrow
            if (ViewBindings.findChildViewById<ImageView>(view, missingId) == null) return@run
            missingId = R.id.option2_share_with_friends
            val option2ShareWithFriends = ViewBindings.findChildViewById<ConstraintLayout>(view, missingId) ?: return@run
            missingId = R.id.option3_arrow
            if (ViewBindings.findChildViewById<ImageView>(view, missingId) == null) return@run
            missingId = R.id.option5_logout_facebook
            val option5LogoutFacebook = ViewBindings.findChildViewById<ConstraintLayout>(view, missingId) ?: return@run
            missingId = R.id.option_allvid
            val optionAllvid = ViewBindings.findChildViewById<ConstraintLayout>(view, missingId) ?: return@run
            missingId = R.id.option_arrow
            if (ViewBindings.findChildViewById<ImageView>(view, missingId) == null) return@run
            missingId = R.id.option_disclaimer
            val optionDisclaimer = ViewBindings.findChildViewById<ConstraintLayout>(view, missingId) ?: return@run
            missingId = R.id.privacy_policy
            val privacyPolicy = ViewBindings.findChildViewById<ConstraintLayout>(view, missingId) ?: return@run
            missingId = R.id.privacy_policy_icon
            if (ViewBindings.findChildViewById<ImageView>(view, missingId) == null) return@run
            missingId = R.id.privacy_policy_text
            if (ViewBindings.findChildViewById<TextView>(view, missingId) == null) return@run
            missingId = R.id.privacy_policy_text_sub
            if (ViewBindings.findChildViewById<TextView>(view, missingId) == null) return@run
            missingId = R.id.quality_ad2_shimmer
            val qualityAd2Shimmer = ViewBindings.findChildViewById<ShimmerFrameLayout>(view, missingId) ?: return@run
            missingId = R.id.setting_banner_container
            val settingBannerContainer = ViewBindings.findChildViewById<FrameLayout>(view, missingId) ?: return@run
            missingId = R.id.share_icon
            if (ViewBindings.findChildViewById<ImageView>(view, missingId) == null) return@run
            missingId = R.id.shareapp_text
            if (ViewBindings.findChildViewById<TextView>(view, missingId) == null) return@run
            missingId = R.id.shareapp_text_sub
            if (ViewBindings.findChildViewById<TextView>(view, missingId) == null) return@run
            missingId = R.id.tvAllVid
            if (ViewBindings.findChildViewById<TextView>(view, missingId) == null) return@run
            missingId = R.id.tvSubAllvid
            if (ViewBindings.findChildViewById<TextView>(view, missingId) == null) return@run
            // root is passed twice, in two constructor slots. The other arguments appear in the
            // order they were looked up.
            binding = ScrollContentBinding(
                root, appLanguageTextSub, feedbackLayout, languageSelection,
                root, menuFragmentScroller, option1HowToDownload, option2ShareWithFriends,
                option5LogoutFacebook, optionAllvid, optionDisclaimer, privacyPolicy,
                qualityAd2Shimmer, settingBannerContainer
            )
            // Because run is inline, this return exits onCreateView itself, so the throw below is
            // reached only when a lookup failed.
            return root
        }
        // getResourceName gives the package-qualified entry name in the form package:id/name, so
        // the message names the exact id that was missing.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    /**
     * Through the old binding, this empties two containers and detaches the shared ad view from
     * frameHolder. It then clears both the shared reference and the binding.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        binding?.let { b ->
            b.scrollView?.removeAllViews()
            b.sectionThree?.removeAllViews()
            // FacebookUtils.adView is held outside this fragment, so it is detached from this
            // hierarchy here. removeView does nothing if the ad view is not a child of holder.
            FacebookUtils.adView?.let { adView ->
                b.frameHolder?.let { holder ->
                    holder.removeView(adView)

                }
            }
        }
        // Runs even when binding is already null, so the shared reference is dropped on every
        // path.
        FacebookUtils.adView = null
        binding = null
    }
    /**
     * Repeats the onDestroyView cleanup. If onDestroyView has already run, binding is null, so
     * only the adView reset at the end has any effect.
     */
    override fun onDestroy() {
        super.onDestroy()
        binding?.let { b ->
            b.scrollView?.removeAllViews()
            b.sectionThree?.removeAllViews()
            FacebookUtils.adView?.let { adView ->
                b.frameHolder?.let { holder ->
                    holder.removeView(adView)

                }
            }
        }
        FacebookUtils.adView = null
        binding = null
    }

    /**
     * Each task is posted only if the view exists. They run later on the main thread in the order
     * posted, code 2 before code 0, and both are queued before super.onResume is called.
     */
    override fun onResume() {
        FacebookUtils.logTest("MenuFragment onResume")
        view?.post(ActionRunnable(this, 2))

        view?.post(ActionRunnable(this, 0))

        super.onResume()
    }

    var isRefreshing = false
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val languageOptions = resources.getStringArray(R.array.choice_items)
        binding?.let { b ->

            if (languageOptions.isNotEmpty()) {
                // The array index is the int stored under AppConstants.languageKey. For example, a
                // stored 1 shows the array's second string.
                val selectedLanguage = languageOptions[settingsModel.adManager.tinyDb.getInt(AppConstants.languageKey)]
                b.titleView.text = selectedLanguage
            }


            FacebookUtils.logTest("MenuFragment onViewCreated")
            // When isMetaDataShow is true, both sectionFour and sectionEight are shown. Otherwise
            // both are set to GONE, which also removes them from layout.
            val isFirstLaunch = settingsModel.adManager.isMetaDataShow
            val howToDownloadLayout = b.sectionFour
            val logoutFacebook = b.sectionEight
            if (isFirstLaunch) {
                howToDownloadLayout.visibility = View.VISIBLE
                logoutFacebook.visibility = View.VISIBLE
            } else {
                howToDownloadLayout.visibility = View.GONE
                logoutFacebook.visibility = View.GONE
            }



            howToDownloadLayout?.setOnClickListener(DispatchClickListener(7,b,this ))
            // DashboardClickListener3 is shared by four sections with codes 0, 2, 1 and 3, and the
            // code selects the behaviour. Each code must therefore stay paired with its section.
            logoutFacebook.setOnClickListener( DashboardClickListener3(this ,  0))
            b.sectionNine?.setOnClickListener(ShareClickListener())
            b.sectionSix?.setOnClickListener(DashboardClickListener3(this , 2))
            b.sectionOne?.setOnClickListener(ViewResetClickListener(view , this))
            b.sectionTwo?.setOnClickListener(ViewResetClickListener(this ,view))
            b.sectionFive?.setOnClickListener( DashboardClickListener3(this , 1))
            b.sectionSeven?.setOnClickListener(DashboardClickListener3(this , 3))

        }
    }
}
