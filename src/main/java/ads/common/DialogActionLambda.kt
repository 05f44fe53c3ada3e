/*
 * Packs 30 callbacks into one class, each a shared instance fixed by an integer kind. invoke casts
 * its argument according to kind and hands it to the Activity action, the experiment logger or the
 * Boolean overload, and it always returns Unit. Effects seen on the Activity path include toasts
 * for kinds 0, 1, 2 and 11, a share chooser for 10, the download bottom sheet for 7 and 9, and the
 * tutorial dialog for 22. Kind 27, and any kind outside 0–29, falls through to the "downloading
 * prohibited" dialog. Callers take instances from the companion, some through alias names.
 */
package ads.common

import app.tutorial.showTutorialDialog
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.util.Log
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import app.actions.ActionCallback
import app.browser.DownloadBottomSheet
import kotlin.jvm.internal.Ref
import video.downloader.save.video.social.media.R
import video.downloader.save.video.social.media.view.activities.MainActivity

// Shared callback whose behaviour is selected by [kind].
class DialogActionLambda(val kind: Int) : (Any?) -> Any {

    /**
     * An argument of the wrong type throws ClassCastException. For example,
     * emptyFileName.invoke(activity) reaches kind 1 in runAction and shows a toast of
     * error_empty_file_name.
     */
    override fun invoke(p1: Any?): Any {
        when (kind) {
            // p1 must be a non-null Boolean, because a null cast to Boolean throws.
            4, 19, 23, 26 -> invoke(p1 as Boolean)
            // Any argument, null included, is accepted here.
            24, 28 -> logExperimentResult(p1)
            5, 6, 8, 27 -> runAction(p1 as Activity)
            7, 9 -> runAction(p1 as Activity)
            3, 14, 15, 16, 17, 13, 12, 2, 11, 10, 0 -> runAction(p1 as Activity)
            1, 18, 20, 21 -> runAction(p1 as Activity)
            // Kinds 25 and 29 ignore their argument entirely.
            25, 29 -> {}
            22 -> runAction(p1 as Activity)
            else -> runAction(p1 as Activity)
        }
        // Unit is returned so the class fits the (Any?) -> Any type its callers expect.
        return Unit
    }

    /**
     * Called directly or from invoke. Only kinds 7 and 9 need the Activity to be a MainActivity;
     * every other branch works with any Activity.
     */
    fun runAction(browser: Activity) {
        when (kind) {
            3 -> {
                val context = browser.applicationContext
                val baseHelper = browser.getString(R.string.error_empty_file_exists)
                val permissionIS = FacebookUtils.permissions
            }
            14, 15, 16 -> {
                val context = browser.applicationContext
                val baseHelper = FacebookUtils.permissions
            }
            17, 18, 20, 21 -> {}
            13 -> {
                val context = browser.applicationContext
                val baseHelper = browser.getString(R.string.text_err_space)
                val permissionIS = FacebookUtils.permissions
            }
            12 -> {
                val context = browser.applicationContext
                val baseHelper = browser.getString(R.string.text_err_video)
                val permissionIS = FacebookUtils.permissions
            }
            2 -> {
                val context = browser.applicationContext
                val baseHelper = browser.getString(R.string.error_empty_limit)
                val permissionIS = FacebookUtils.permissions
                // The toast uses the application context, so it isn't tied to this activity's
                // window.
                Toast.makeText(context, baseHelper, Toast.LENGTH_SHORT).show()
            }
            1 -> {
                val context = browser.applicationContext
                val baseHelper = browser.getString(R.string.error_empty_file_name)
                val permissionIS = FacebookUtils.permissions
                Toast.makeText(context, baseHelper, Toast.LENGTH_SHORT).show()
            }
            11 -> {
                val context = browser.applicationContext
                val baseHelper = browser.getString(R.string.text_fetch)
                val permissionIS = FacebookUtils.permissions
                Toast.makeText(context, baseHelper, Toast.LENGTH_SHORT).show()
            }
            5 -> {
                val context = browser.applicationContext
                val baseHelper = FacebookUtils.permissions
            }
            10 -> {
                // The shared text is the current AppConstants.selectedLanguage value, and the app
                // name goes in as the subject.
                val name = AppConstants.selectedLanguage
                try {
                    val shareIntent = Intent(Intent.ACTION_SEND)
                    shareIntent.type = "text/plain"
                    shareIntent.putExtra(
                        Intent.EXTRA_SUBJECT,
                        browser.getString(video.downloader.save.video.social.media.R.string.app_name)
                    )
                    // Assigning flags replaces any earlier ones; addFlags then ORs CLEAR_TOP onto
                    // SINGLE_TOP.
                    shareIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                    shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    shareIntent.putExtra(Intent.EXTRA_TEXT, name)
                    // If no activity can take the chooser, the exception is caught and printed,
                    // and nothing is shown.
                    browser.startActivity(Intent.createChooser(shareIntent, "choose one"))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            6 -> {
                val context = browser.applicationContext
                val baseHelper = browser.getString(R.string.text_err_video)
                val permissionIS = FacebookUtils.permissions
            }
            7, 9 -> {
                val dialog = DownloadBottomSheet.newInstance()
                // Back presses and outside touches can't dismiss this sheet.
                dialog.isCancelable = false
                // Throws ClassCastException outside any try if the Activity isn't a MainActivity.
                val manager = (browser as MainActivity).supportFragmentManager
                dialog.show(manager, "ActionBottomDialog")
            }
            22 -> {
                Log.e("showTutorialFragment", "setUpTutorial:  called")
                browser.showTutorialDialog(false)
            }
            8 -> {
                val context = browser.applicationContext
                val baseHelper = browser.getString(R.string.text_error_live)
                val permissionIS = FacebookUtils.permissions
            }
            0 -> {
                val context = browser.applicationContext
                val baseHelper = browser.getString(R.string.error_empty_file_exists)
                val permissionIS = FacebookUtils.permissions
                Toast.makeText(context, baseHelper, Toast.LENGTH_SHORT).show()
            }
            else -> {
                // The kind 26 instance, whose invoke expects a Boolean, is handed to the button
                // callback below.
                val privateDownload1 = youtubeDialog
                val privateDownload =
                    FacebookUtils.permissions
                try {
                    // The ref lets the click callback and the dismiss listener share the same
                    // dialog slot, and it is nulled once the dialog closes.
                    val obj = Ref.ObjectRef<AlertDialog?>()
                    val builder = AlertDialog.Builder(browser)
                    val inflater = browser.layoutInflater
                    val viewLay = inflater.inflate(
                        video.downloader.save.video.social.media.R.layout.dialog_youtube,
                        null as ViewGroup?
                    )
                    val gotIt =
                        if (viewLay != null) viewLay.findViewById<ImageView?>(video.downloader.save.video.social.media.R.id.imageView4) else null as ImageView?
                    gotIt?.setImageResource(video.downloader.save.video.social.media.R.drawable.download_icon)
                    val textDesc =
                        if (viewLay != null) viewLay.findViewById<TextView?>(video.downloader.save.video.social.media.R.id.textView9) else null as TextView?
                    textDesc?.text = browser.getString(video.downloader.save.video.social.media.R.string.downloading_prohibited)
                    builder.setView(viewLay)
                    // Only the got-it button, through its callback, is meant to close this dialog.
                    builder.setCancelable(false)
                    (obj.element as Dialog?)?.dismiss()
                    obj.element = builder.create()
                    (obj.element)?.window?.setBackgroundDrawableResource(android.R.color.transparent)
                    (obj.element as Dialog?)?.show()
                    // The listener is attached after show. DebouncedClickListener wraps an
                    // ActionCallback of kind 10 that receives the ref and the kind 26 callback.
                    viewLay?.findViewById<ConstraintLayout?>(video.downloader.save.video.social.media.R.id.btn_got_it)?.setOnClickListener(DebouncedClickListener(ActionCallback(10, obj, privateDownload1)))
                    (obj.element as Dialog?)?.setOnDismissListener { obj.element = null }
                } catch (e2: Exception) {
                    // A failure while inflating or showing is printed, and then no dialog appears.
                    e2.printStackTrace()
                }
            }
        }
    }

    /**
     * Kind 28 logs "result2" and kind 24 logs "result"; a non-null value adds " else". For
     * example, kind 24 with "ok" logs "HomeNativeBannerExperiment result ads else ok.", and with
     * null it logs "HomeNativeBannerExperiment result ads null."
     */
    fun logExperimentResult(p1: Any?) {
        when (kind) {
            28 -> {
                if (p1 == null) {
                    FacebookUtils.logTest("HomeNativeBannerExperiment result2 ads $p1.")
                } else {
                    FacebookUtils.logTest("HomeNativeBannerExperiment result2 ads else $p1.")
                }
            }
            else -> {
                if (p1 == null) {
                    FacebookUtils.logTest("HomeNativeBannerExperiment result ads $p1.")
                } else {
                    FacebookUtils.logTest("HomeNativeBannerExperiment result ads else $p1.")
                }
            }
        }
    }

    /**
     * Reached from invoke only by kinds 4, 19, 23 and 26, so the else branch applies to kind 26.
     * The first three kinds do nothing.
     */
    fun invoke(success: Boolean) {
        when (kind) {
            4, 19, 23 -> {}
            else -> {
                if (success) {
                    AppConstants.interstitialLoadCallback
                }
            }
        }
    }

    /**
     * Each instance holds only its kind, so one shared object per kind, 0 through 29, serves every
     * caller.
     */
    companion object {
        @JvmField val emptyFileExists = DialogActionLambda(0)
        @JvmField val emptyFileName = DialogActionLambda(1)
        @JvmField val emptyLimit = DialogActionLambda(2)
        @JvmField val emptyFileExistsRetry = DialogActionLambda(3)
        @JvmField val showBottomDialog = DialogActionLambda(4)
        @JvmField val contextCheckA = DialogActionLambda(5)
        @JvmField val textErrVideo = DialogActionLambda(6)
        @JvmField val showBottomDialogAlt = DialogActionLambda(7)
        @JvmField val textErrorLive = DialogActionLambda(8)
        @JvmField val showBottomDialogAlt2 = DialogActionLambda(9)
        @JvmField val shareLink = DialogActionLambda(10)
        @JvmField val fetchCheck = DialogActionLambda(11)
        @JvmField val errVideoAlt = DialogActionLambda(12)
        @JvmField val errSpace = DialogActionLambda(13)
        @JvmField val itCheck = DialogActionLambda(14)
        @JvmField val itCheckAlt = DialogActionLambda(15)
        @JvmField val aliveCheck = DialogActionLambda(16)
        @JvmField val mContextCheck = DialogActionLambda(17)
        @JvmField val itCheck2 = DialogActionLambda(18)
        @JvmField val noOpFlag = DialogActionLambda(19)
        @JvmField val itCheck3 = DialogActionLambda(20)
        @JvmField val itCheck4 = DialogActionLambda(21)
        @JvmField val tutorialSetup = DialogActionLambda(22)
        @JvmField val noOpFlag2 = DialogActionLambda(23)
        @JvmField val experimentResult = DialogActionLambda(24)
        @JvmField val dismissAction = DialogActionLambda(25)
        @JvmField val youtubeDialog = DialogActionLambda(26)
        @JvmField val activityAction = DialogActionLambda(27)
        @JvmField val experimentResult2 = DialogActionLambda(28)
        @JvmField val dismissAction2 = DialogActionLambda(29)

        // The names the sheets and the browser tab call their kinds by.
        @JvmField val INSTANCE = showBottomDialogAlt2
        @JvmField val insufficientStorage = errSpace
        @JvmField val noResolutionSelected = itCheck
        @JvmField val audioSelectionMissing = itCheckAlt
        @JvmField val uriNotFound = textErrVideo
    }
}
