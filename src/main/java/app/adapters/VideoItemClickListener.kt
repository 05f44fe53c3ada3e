/*
 * Handles taps on a video row's two buttons: action type 0 opens the video player and any other
 * value opens the download menu bottom sheet. Both paths first store the tapped VideoItem and the
 * holder's position in the hosting activity's view model, so the screen that opens next can see
 * which video was chosen. The adapter's listener has to be an AllVidoesActivity for the cast on
 * each click to succeed.
 */
package app.adapters

import android.content.Intent
import android.view.View
import app.browser.DownloadMenuSheet
import video.downloader.save.video.social.media.view.activities.AllVidoesActivity
import video.downloader.save.video.social.media.view.activities.VideoPlayerActivity
import video.downloader.save.video.social.media.models.VideoItem

internal class VideoItemClickListener(
    private val adapter: VideosAdapter,
    private val videoItem: VideoItem,
    private val holder: VideoViewHolder,
    private val actionType: Int
) : View.OnClickListener {

    override fun onClick(view: View?) {

        when (actionType) {

            0 -> {   // Play click ActionType

                // Read at click time rather than bind time, so it matches the row's current place
                // in the list.
                val position = holder.position
                val mActivity: AllVidoesActivity = (adapter.listener as AllVidoesActivity)
                try {
                    mActivity.viewModel.adSettings = videoItem
                    mActivity.viewModel.selectedPosition = position
                    val intent = Intent(mActivity, VideoPlayerActivity::class.java)
                    intent.putExtra("IsFromNotification", false)
                    intent.putExtra("isFromAllVideosTab", true)
                    mActivity.startActivity(intent)
                }catch (e:Exception){}
            }

            else -> {        // Menu Click ActionType

                val position = holder.position
                val mActivity: AllVidoesActivity = (adapter.listener as AllVidoesActivity)
                try {
                    mActivity.viewModel.adSettings = videoItem
                    mActivity.viewModel.selectedPosition = position
                    try {
                        val popupMenuFragment = DownloadMenuSheet()
                        // The sheet is stored on the activity before it is shown, so the activity
                        // keeps a reference to the sheet now open.
                        mActivity.bottomSheet = popupMenuFragment
                        mActivity.apply {
                            popupMenuFragment.show(
                                supportFragmentManager,
                                "ActionBottomDialog"
                            )
                        }
                    } catch (e: Exception){
                        // If showing the sheet fails, the trace is printed, and the view model
                        // still holds the values set above.
                        e.printStackTrace()
                    }
                }catch (e:Exception){}
            }
        }
    }
}
