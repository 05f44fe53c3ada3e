/*
 * Handles the home screen's link input and collapsible banner, with behaviour chosen by variant.
 * Variant 1 hides the header, shows the media container and requests a banner. The loaded AdView
 * comes back through a fresh variant-0 instance, which stores it on the fragment and adds it to
 * the container. Variant 2 validates the typed link and either starts parsing it or asks for media
 * permissions. Other variants receive a link string or null and either fill the input or fall back
 * to the clipboard.
 */
package app.ads.callbacks

import android.app.Activity
import android.util.Log
import android.view.View
import com.google.android.gms.ads.AdView
import com.google.android.material.snackbar.Snackbar
import video.downloader.save.video.social.media.R
import ads.common.FacebookUtils
import ads.common.FacebookUtils.copyPostLink
import ads.common.FacebookUtils.hasMediaPermissions
import ads.common.FacebookUtils.logTest
import ads.common.FacebookUtils.runIfFragmentActive
import app.binding.NativeAdBinding

class HomeInputAction(private val fragment: DownloadFragment, private val adBinding: NativeAdBinding, private val variant: Int) :
    (Any?) -> Unit {

    /** ObserverDispatcher passes the binding first. */
    constructor(adBinding: NativeAdBinding, fragment: DownloadFragment, variant: Int) : this(fragment, adBinding, variant)

    private fun onActivityReady(activity: Activity) {

        when (variant) {

            1 -> {
                adBinding.adHeader?.visibility = View.GONE
                adBinding.adMedia?.let { adContainer ->
                    adContainer.visibility = View.VISIBLE
                    fragment.apply {

                        val adSize = FacebookUtils.getAdaptiveAdSize(activity, adContainer)
                        // The callback is a new variant-0 action sharing this fragment and
                        // binding, so the AdView delivered on load is attached to this same
                        // adMedia container.
                        FacebookUtils.loadBannerAd(
                            activity,
                            adSize,
                            context?.getString(R.string.admob_Home_Collapse_Banner).toString(),
                            callbackAdMob = HomeInputAction(fragment, adBinding, 0),
                            "admob_Home_Collapse_Banner"
                        )
                    }
                }
            }

            else -> {
                val applicationContext = activity.applicationContext
                // Without a network connection the action is dropped entirely, with no message
                // shown.
                if (!FacebookUtils.isNetworkAvailable(applicationContext)) return

                fragment.apply {
                    // A missing input view yields the literal text null, which then goes through
                    // link validation like any other text.
                    val post_link: String = adBinding.adInput?.text?.toString() ?: "null"
                    if (FacebookUtils.isValidLink(post_link.trim())) {
                        if (adBinding.adInput?.text.toString() != "") {
                            // With media permissions granted, the loading dialog is shown, the
                            // link is handed to downloadViewModel for parsing, and both the input
                            // field and the stored copied link are cleared.
                            if (fragment.activity?.applicationContext?.hasMediaPermissions(false) == true) {
                                Log.e(
                                    "AnalysingDialogCheck",
                                    "Showing from DownloadFrag; download_btn_layout"
                                )
                                dialog?.show()
                                downloadViewModel.parseLink(adBinding.adInput?.text.toString())
                                adBinding.adInput?.setText("")
                                activity.applicationContext?.copyPostLink("")
                            } else {
                                val openAppAdDisplayed: Boolean =
                                    tinyDb.getBoolean("OpenAppAdDisplayed")
                                // Once an open-app ad has been displayed, the permission launcher
                                // is not started; isPermissionTaskOnHold is set to true in tinyDb
                                // instead.
                                if (!openAppAdDisplayed) {

                                    runIfFragmentActive {
                                        checkStoragePermissionLauncher.launch(
                                            fragment.requiredPermissions()
                                        )
                                    }

                                } else tinyDb.putBoolean(
                                    "isPermissionTaskOnHold",

                                    true
                                )
                            }
                        }
                    } else {
                        // An invalid link shows a not-valid snackbar when the field has text and a
                        // no-link snackbar when it is empty; both are anchored on adHeader.
                        if (adBinding.adInput?.text?.toString()?.length!! > 0) {
                            Snackbar.make(
                                adBinding.adHeader,
                                getString(R.string.text_link_not_valid), Snackbar.LENGTH_SHORT
                            ).show()
                        } else {
                            Snackbar.make(
                                adBinding.adHeader,
                                getString(R.string.text_link_no_link), Snackbar.LENGTH_SHORT
                            ).show()
                        }
                    }
                }
            }
        }
    }

    override fun invoke(value: Any?) {

        when (variant) {

            0 -> {

                // Variant 0 receives the loaded banner: it is kept in fragment.adView and added to
                // adMedia when that container exists.
                val adView = value as AdView
                fragment.apply {
                    this@HomeInputAction.fragment.adView = adView
                    adView.let { adBinding.adMedia?.addView(it) }
                }

            }

            // Variants 1 and 2 expect an Activity; the cast throws if anything else is passed.
            1, 2 -> {
                val activity = value as Activity
                onActivityReady(activity)
            }

            else -> {
                fragment.apply {
                    val post_link = value as String?
                    post_link?.let { logTest(it) }

                    // A null link makes success null, so the clipboard paste below runs. For an
                    // empty or non-empty string, success is whatever pasteLinkFromClipboard or
                    // copyPostLink returns, and the paste below runs a second time only if that
                    // result is null.
                    val success = when (post_link) {
                        null -> null
                        "" -> {
                            pasteLinkFromClipboard()
                        }

                        else -> {
                            adBinding.adInput.setText(post_link)
                            context?.copyPostLink(
                                ""
                            )
                        }
                    }

                    if (success == null) {
                        //instead of coming from dialog, directly paste from clipboard
                        pasteLinkFromClipboard()
                    }
                }
            }

        }
    }

}
