/*
 * Routes LiveData values for the dashboard screen. The constructor's kind code decides how each
 * value is cast and handled: 0 is a rating-failure flag, 1 a fetched video result, 2 a finished
 * download, 3 a splash-done flag, 4 a shared URL, and any other code a shared-file Intent. Several
 * branches hand follow-up work to DashboardTask by posting it to the main looper or to the
 * fragment's view, using the same numeric-code style. Branches 0, 2 and 4 write a neutral value
 * (false, null or empty) back into their own source after handling it, and the checks in those
 * same branches then ignore that neutral value.
 */
package app.ads.callbacks

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ads.common.ClickHandler
import ads.common.FacebookUtils
import com.bumptech.glide.Glide
import video.downloader.save.video.social.media.R
import video.downloader.save.video.social.media.models.entities.DownloadCompleteDetail
import video.downloader.save.video.social.media.view.fragments.home.DashboardFragment
import video.downloader.save.video.social.media.models.entities.VideoInfo

class DashboardObserver(private val fragment: DashboardFragment, private val kind: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (kind) {
            0 -> {
                // A null or false value does nothing. After handling, the flag is set back to
                // false, which re-enters onChanged with false and stops at this check. An observer
                // that is attached again and receives the current value therefore does not repeat
                // the rating prompt.
                if ((value as Boolean?) == true) {
                    Log.e("RatingScenarioCheck", "Video BP Fail Observed In Dashboard")
                    fragment.showRatingByScenario(2)
                    fragment.repository.ratingFailure.value = false
                }
            }

            1 -> {
                val info = value as VideoInfo?
                Log.e("showInstructionDialog", "observer $info, ${info?.result}, ${info?.status}")
                // A null result only closes the loading dialog, and only if it is showing; no
                // sheet is opened.
                if (info == null) {
                    if (fragment.loadingDialog?.isShowing == true)
                        fragment.loadingDialog?.dismiss()
                } else {
                    // The status is compared case-sensitively, so only the exact text "Timedout"
                    // takes the timeout dialog path. Any other status, including null, falls to
                    // the bottom-sheet path.
                    if (info.status.equals("Timedout", ignoreCase = false)) {
                        fragment.loadingDialog?.dismiss()
                        // The dialog is built only while the fragment has an activity; when it has
                        // none, the loading dialog is still dismissed but nothing is shown.
                        fragment.activity?.let { activity ->

                            val builder = androidx.appcompat.app.AlertDialog.Builder(activity)
                            builder.setMessage("Request Timeout! Please try again.")
                            builder.setCancelable(true)
                            builder.setPositiveButton("Ok", OkClickListener(1))

                            builder.create().show()
                        }
                    } else {
                        fragment.activity?.let {
                            // The info counts as a usable result when it has a status or a result,
                            // or when its URL contains "reel". For example, status null, result
                            // null and a URL containing "/reel/" still take this branch. Only this
                            // branch stamps the current time in milliseconds and stores the info
                            // as the view model's selected video; the other branch opens the sheet
                            // with whatever selection was stored before.
                            if ((info.status != null || info.result != null) || info.url?.contains("reel") == true) {
                                // DashboardTask codes 7 and 8 both dismiss the loading dialog on
                                // the main looper, so the dialog is closed even when the fragment
                                // is not active and the direct dismiss below is skipped.
                                Handler(Looper.getMainLooper()).post(DashboardTask(fragment, 7))
                                info.timestamp = System.currentTimeMillis().toString()
                                fragment.getMainViewModel().selectedVideoInfo = info
                                FacebookUtils.logTest("showBrowserBottomSheet dashboard")
                                fragment.showBrowserBottomSheet(false)
                                if (fragment.isActive)
                                    fragment.loadingDialog?.dismiss()
                            }
                            else{
                                Handler(Looper.getMainLooper()).post(DashboardTask(fragment, 8))
                                FacebookUtils.logTest("showBrowserBottomSheet dashboard 2")
                                fragment.showBrowserBottomSheet(false)
                                if (fragment.isActive)
                                    fragment.loadingDialog?.dismiss()
                            }

                        }


                    }
                }
            }

            2 -> {
                val downloadSuccess = value as DownloadCompleteDetail?
                if (downloadSuccess != null) {
                    try {
                        // handlerDone is shared by reference with the click handler and with the
                        // delayed hide below; the hide runs only if the flag still holds true when
                        // the five seconds are up.
                        val handlerDone = Ref.BooleanRef()
                        fragment.binding?.let {

                            fragment.findViewCached<ImageView>(R.id.ivNotif)?.clipToOutline = true
                            if (fragment.findViewCached<ImageView>(R.id.ivNotif) != null) {
                                // The case-sensitive "mp3" match chooses the audio placeholder;
                                // anything else, including "MP3" or a null model, gets the video
                                // placeholder.
                                if (downloadSuccess.model?.ext.equals("mp3", ignoreCase = false)) {
                                    Glide.with(fragment).load(downloadSuccess.model?.fileLink).placeholder(R.drawable.ic_audio_placeholder)
                                        .into(fragment.findViewCached<ImageView>(R.id.ivNotif)!!)
                                } else {
                                    Glide.with(fragment).load(downloadSuccess.model?.fileLink).placeholder(R.drawable.ic_video_placeholder)
                                        .into(fragment.findViewCached<ImageView>(R.id.ivNotif)!!)
                                }

                            }
                            // If the model is null, both parts become the text "null", giving
                            // "null.null" as the title.
                            val fileName =
                                (downloadSuccess.model?.filename + "." + downloadSuccess.model?.ext)
                            fragment.findViewCached<TextView>(R.id.tvNotifTitle)?.text = fileName

                            fragment.findViewCached<ImageView>(R.id.ivNotif)?.setOnClickListener(ClickHandler(3, fragment, downloadSuccess, handlerDone))
                            fragment.findViewCached<android.view.View>(R.id.snackBar)?.visibility = android.view.View.VISIBLE
                        }
                        // The flag is set whether or not binding was null; the hide is posted to
                        // the main looper to run 5000 ms later.
                        handlerDone.element = true
                        Handler(Looper.getMainLooper()).postDelayed({
                            if (handlerDone.element) fragment.findViewCached<android.view.View>(R.id.snackBar)?.visibility = android.view.View.GONE
                        }, 5000L)
                    } catch (ignored: Exception) {
                    }
                    // This line runs even when the block above threw, since exceptions there are
                    // swallowed. Clearing the source to null makes the re-delivered null fail the
                    // null check above.
                    fragment.repository.downloadCompleteLiveData.value = null
                }
            }

            3 -> {
                val result = value as Boolean
                Log.e("splashAdDone", "handleLiveData:  splashAdDone $result")
                if (result) {
                    // The new observer is bound to the view lifecycle, so it is removed when the
                    // fragment's view is destroyed.
                    fragment.getMainViewModel().splashLiveData.observe(fragment.viewLifecycleOwner, DashboardObserver(fragment, 5))
                    // Task 12 is posted only when the splash is already ready, while task 4 is
                    // posted either way; both are dropped when the fragment has no view.
                    if (fragment.getMainViewModel().isSplashReady()) {
                        try {
                            fragment.view?.post(DashboardTask(fragment, 12))
                        } catch (e: Exception) {
                        }
                    }
                    try {
                        fragment.view?.post(DashboardTask(fragment, 4))
                    } catch (e: Exception) {
                    }
                }
            }

            4 -> {
                val model = value as String?
                if (model != null && model != "") {
                    // Null and empty strings are both skipped. After handling, the URL is reset to
                    // empty, so the same link is not handled again when the value is re-delivered.
                    fragment.handleSharedUrl(model)
                    fragment.getMainViewModel().sharedUrl.value = ""
                }
            }

            else -> {
                // Any kind other than 0 to 4 lands here and treats the value as an Intent; null is
                // ignored.
                val intent = value as Intent?
                if (intent != null)
                    // When media permission is missing, or the fragment has no activity, task 17
                    // is posted to the view instead of reading the file.
                    if (fragment.activity?.let { FacebookUtils.hasMediaPermissions(it, false) } == true) {
                        CoroutineScope(Dispatchers.Main).launch {
                            // The file path is resolved on the IO dispatcher, and the save then
                            // runs back on the main dispatcher; nothing is saved when the path
                            // comes back empty.
                            val patht = withContext(Dispatchers.IO) {
                                ResolveFilePathAction(fragment, intent)(this)
                            }
                            if (patht.isNotEmpty() || !patht.isNullOrEmpty()) {
                                fragment.saveSharedFileIntoInternalStorage(patht)
                            }
                        }
                    } else
                        fragment.view?.post(DashboardTask(fragment, 17))

            }
        }
    }
}
