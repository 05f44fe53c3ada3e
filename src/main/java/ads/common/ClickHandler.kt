/*
 * One View.OnClickListener serves four screens, and the type code fixes how host, extra1 and
 * extra2 are cast, so a mismatched pairing throws at click time, not at construction. Types 0 and
 * 1 hide the soft keyboard for an EditText and dismiss an AlertDialog. Type 2 applies a resolution
 * choice to a download sheet reached through an OptionsAdapter's listener. Any other value opens
 * VideoPlayerActivity for a completed download. The private extension properties at the end map
 * the names used here onto the adapter and sheet fields.
 */
package ads.common

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import app.adapters.OptionsAdapter
import app.adapters.VideoItemHolder
import app.browser.DownloadBottomSheet as ActionBottomDialog
import app.models.MediaLink
import app.binding.ShimmerListBinding
import kotlin.jvm.internal.Ref
import video.downloader.save.video.social.media.models.entities.DownloadCompleteDetail
import video.downloader.save.video.social.media.view.activities.AllVidoesActivity
import video.downloader.save.video.social.media.view.activities.MainActivity
import video.downloader.save.video.social.media.view.activities.VideoPlayerActivity
import video.downloader.save.video.social.media.view.fragments.home.DashboardFragment

/**
 * Click listener shared by several screens; the behaviour is selected by the [type] parameter.
 */
internal class ClickHandler(
    private val type: Int,
    private val host: Any,
    private val extra1: Any?,
    private val extra2: Any?,
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (type) {
            // Type 0: AllVidoesActivity - hide keyboard, dismiss dialog
            0 -> {
                (host as AllVidoesActivity).run {
                    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                        .hideSoftInputFromWindow(
                            (extra1 as EditText).windowToken, 0
                        )
                    (extra2 as AlertDialog).dismiss()
                }
            }

            // Type 1: MainActivity - hide keyboard, nullable dismiss
            1 -> {
                (host as MainActivity).run {


                    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                        .hideSoftInputFromWindow(
                            (extra1 as EditText).windowToken,
                            0
                        )

                    (extra2 as AlertDialog?)?.dismiss()
                }
            }

            // Type 2: OptionsAdapter - select resolution, highlight adapter item
            2 -> {
                (host as OptionsAdapter).run {
                    val resolution = extra1 as MediaLink
                    val holder = extra2 as VideoItemHolder
                    val pos = holder.position
                    (callback as ActionBottomDialog).run {
                        // Exceptions from any step below are caught and ignored, so steps that
                        // already ran stay applied.
                        try {
                            if (resolutions.isNotEmpty() == true) {
                                // Marks exactly the clicked row as selected and clears every other
                                // row; for example, with three resolutions and pos 1 the flags
                                // become false, true, false.
                                for (i in 0 until resolutions.size) {
                                    resolutions[i].selected = i == pos
                                }
                                // The adapter's items are replaced with the updated resolutions
                                // and fully redrawn; if resolutionData is null, the flags still
                                // change but nothing is refreshed.
                                resolutionData?.run {
                                    items.clear()
                                    items.addAll(resolutions)
                                    notifyDataSetChanged()
                                }
                            }
                            // Stored before the binding update, so the mime check below reads the
                            // new choice.
                            selectedResolution = resolution
                            binding?.run {
                                listRowB.apply {
                                    valueLabel?.text = resolution.title
                                    // The equals extension is case-sensitive here and accepts a
                                    // null receiver: "audio/mp4" hides the row, while any other
                                    // type, including a null one, shows it.
                                    if (selectedResolution?.mimeType.equals(
                                            "audio/mp4", false
                                        )
                                    ) this?.visibility =
                                        View.GONE else this?.visibility = View.VISIBLE
                                }
                            }
                        } catch (e: Exception) {
                        }
                    }
                }
            }

            // Type 3: DashboardFragment - open VideoPlayerActivity for a completed download
            else -> {
                (host as DashboardFragment).run {
                    val detail = extra1 as DownloadCompleteDetail
                    val isOpen = extra2 as Ref.BooleanRef
                    // Nothing happens while the fragment has no activity.
                    if (activity != null) {
                        repository.playerOpened.set(true)
                        var intent = Intent(
                            activity,
                            VideoPlayerActivity::class.java
                        )
                        // CLEAR_TOP with SINGLE_TOP reuses a VideoPlayerActivity already at the
                        // top of the task, delivering this intent to it instead of creating a new
                        // instance.
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                        // The action embeds notificationId, so intents for different downloads
                        // differ; a null id yields "Intentnull".
                        intent.action =
                            "Intent" + detail.notificationId
                        intent.putExtra("IsFromNotification", true)
                        intent.putExtra("isFromAllVideosTab", false)
                        detail.notificationId?.let {
                            intent.putExtra(
                                "notifid",
                                detail.notificationId.toString()
                            )
                        }
                        // Leaves the shared flag false, whatever it held before.
                        if (isOpen.element) {
                            isOpen.element = false
                        }
                        startActivity(intent)
                    }
                }
            }
        }
    }

}

// The names this listener reads, as the sheet and the adapter spell them.
private val OptionsAdapter.callback: Any get() = listener
/**
 * This list drives both the selection loop and the adapter refill in type 2.
 */
private val ActionBottomDialog.resolutions: ArrayList<MediaLink> get() = resolutionsList
private val ActionBottomDialog.binding get() = binding_sheet
// The "Watch now" row (llWatch), which an audio choice hides.
private val ShimmerListBinding.listRowB get() = footerRow
