/*
 * Handles two events for a BrowserBottomSheet, chosen by kind. Kind 0 is a View click that, once
 * per javascriptEvaluated flag and only with network, resolves a media URL for the current page
 * and either opens ActionBottomDialog with a new VideoInfo or shows the loading dialog and hands
 * off a BrowserLinkParser, then starts PageLoader in either case. Any other kind takes a Boolean
 * and closes the sheet when it is true.
 */
package app.browser

import android.content.Context
import android.util.Log
import android.view.View

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleCoroutineScopeImpl
import androidx.work.x_2

import video.downloader.save.video.social.media.view.activities.MainActivity

class BrowserSheetAction(
    val sheet: BrowserBottomSheet,
    val kind: Int
) : (Any?) -> Any {
    override fun invoke(p: Any?): Any {
        when (kind) {
            0 -> {
                p as View
                // Once javascriptEvaluated is set, later clicks do nothing; it is set before any
                // work, so it stays set even when an exception ends the attempt.
                if (!sheet.javascriptEvaluated) {
                    sheet.javascriptEvaluated = true
                    try {
                        val ctx: Context? = sheet.getContext()
                        if (ctx != null) {
                            if (FacebookUtils.isNetworkAvailable(ctx)) {
                                z7.i_2.v1(sheet.pageSource, "&amp;", "&")
                                // When the page source fails isSplashScreenPage, the sheet is
                                // marked invalid and postLink is fetched again with false,
                                // skipping URL resolution.
                                if (FacebookUtils.isSplashScreenPage(sheet.pageSource)) {
                                    // The URL comes from the first source available:
                                    // linkDetailViaButton, then linkDetail, then the page itself.
                                    // Each !! throws when a getter returns null, and the catch
                                    // below only prints it.
                                    if (FacebookUtils.isNetworkAvailable(ctx) && sheet.getViewModel().linkDetailViaButton != null) {
                                        sheet.getViewModel().pageHtml = sheet.getViewModel().linkDetailViaButton?.getHtml()!!
                                        sheet.postLink = sheet.getViewModel().linkDetailViaButton?.getPostLink()!!
                                        sheet.mediaUrl = sheet.getViewModel().linkDetailViaButton?.getUrl()!!
                                        sheet.extraInfo = ""
                                        Log.e("BrowserSheetTest", "Got SD url " + sheet.mediaUrl + " from getData()")
                                    } else if (FacebookUtils.isNetworkAvailable(ctx) && sheet.getViewModel().linkDetail != null) {
                                        sheet.getViewModel().pageHtml = sheet.getViewModel().linkDetail?.getHtml()!!
                                        sheet.postLink = sheet.getViewModel().linkDetail?.getPostLink()!!
                                        sheet.mediaUrl = sheet.getViewModel().linkDetail?.getUrl()!!
                                        sheet.extraInfo = ""
                                        Log.e("BrowserSheetTest", "Got SD url " + sheet.mediaUrl + " from getData()")
                                    } else {
                                        sheet.getViewModel().pageHtml = sheet.pageSource
                                        sheet.postLink = sheet.defaultUrl
                                        // Example: extractVideoUrl returns an empty string and
                                        // selectedItem.url is set, so that url becomes mediaUrl;
                                        // with selectedItem or its url null, mediaUrl stays empty
                                        // and the parse is retried below.
                                        sheet.mediaUrl = FacebookUtils.extractVideoUrl(sheet.pageSource)
                                        if (sheet.mediaUrl == "" && sheet.getViewModel().selectedItem != null) {
                                            if (sheet.getViewModel().selectedItem!!.url != null) {
                                                sheet.mediaUrl = sheet.getViewModel().selectedItem!!.url!!
                                            }
                                        }
                                        sheet.extraInfo = ""
                                    }
                                    // An empty mediaUrl shows the initial dialog unless it is
                                    // already up, then hands a BrowserLinkParser for this sheet
                                    // and context to x_2.G.
                                    if (sheet.mediaUrl == "") {
                                        Log.e("BrowserSheetTest", "SD URL linkParsing again")
                                        if (!sheet.loadingDialogShowing) {
                                            Log.e("missionLoading", "showInitialDialog: called from 5")
                                            sheet.showInitialDialog()
                                        }
                                        x_2.G(sheet, g8.t.a, 0, BrowserLinkParser(sheet, ctx, null), 2)
                                    } else {
                                        sheet.dismissLoadingDialog()
                                        Log.e("BrowserSheetTest", "Opening downloadDialogBottomSheet")
                                        // The VideoInfo gets an empty file name, the current time
                                        // in milliseconds as its timestamp and extension mp4, and
                                        // is set as downloadItem before the dialog is shown.
                                        val videoInfo = VideoInfo()
                                        videoInfo.fileName = ""
                                        videoInfo.timestamp = System.currentTimeMillis().toString()
                                        videoInfo.postLink = sheet.postLink
                                        videoInfo.url = sheet.mediaUrl
                                        videoInfo.extension = "mp4"
                                        val dialog = ActionBottomDialog.newInstance()
                                        val viewmodel = sheet.getViewModel()
                                        viewmodel.downloadItem = videoInfo
                                        sheet.getViewModel().downloadDialogShown.i(true)
                                        dialog.setCancelable(false)
                                        // The dialog is shown only when the context is a
                                        // MainActivity; otherwise downloadDialogShown has already
                                        // received true but nothing appears.
                                        val activity: FragmentActivity? = if (ctx is MainActivity) ctx else null
                                        if (activity != null) {
                                            val supportFragmentManager: FragmentManager? = activity.getSupportFragmentManager()
                                            if (supportFragmentManager != null) {
                                                dialog.show(supportFragmentManager, "ActionBottomDialog")
                                            }
                                        }
                                    }
                                    // PageLoader is started whether mediaUrl was found or not.
                                    val impl: LifecycleCoroutineScopeImpl = b8.z_2.e0(sheet)
                                    x_2.G(impl, g8.t.a, 0, PageLoader(sheet, null), 2)
                                } else {
                                    Log.e("BrowserSheetTest", "Page XML is not valid")
                                    sheet.isPageValid = false
                                    sheet.fetchPageSource(sheet.postLink, false)
                                }
                            } else {
                                // Without network only the loading dialog is dismissed.
                                sheet.dismissLoadingDialog()
                            }
                        }
                    } catch (e2: Exception) {
                        e2.printStackTrace()
                    }
                }
                return Unit
            }
            else -> {
                // A null value throws at !!; false does nothing. True clears RedirectionStatus,
                // dismisses the sheet and then passes false to closeBrowserSheet.
                val status = p as Boolean?
                if (status!!) {
                    sheet.tinyDb.putBoolean("RedirectionStatus", false)
                    sheet.dismiss()
                    sheet.getViewModel().closeBrowserSheet.i(false)
                }
                return Unit
            }
        }
    }
}
