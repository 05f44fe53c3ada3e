/*
 * Handles player control clicks. Modes 0 and 1 hide the hint views and save
 * AppConstants.playerHintKey as true. Mode 2, which is the secondary constructor's default, and
 * any other mode step the video container through four sizes. A step happens only while the video
 * view reports that it is playing. Each step calls resetLayoutParams, then writes to the
 * activity's layoutParams and zoomLevel.
 */
package app.handlers

import android.view.View
import android.view.ViewGroup
import binding.PlayerControlsBinding
import ads.common.AppConstants
import video.downloader.save.video.social.media.view.activities.VideoPlayerActivity

class PlayerControlsClickListener(private val binding: PlayerControlsBinding, private val activity: VideoPlayerActivity, private val mode: Int) : View.OnClickListener{

    /**
     * Defaults the mode to 2, which takes the zoom branch.
     */
    constructor(binding: PlayerControlsBinding, activity: VideoPlayerActivity) : this(binding, activity, 2)

    override fun onClick(v: View) {
        when (mode) {
            0 -> {
                // The ?. lets either hint view be missing from the binding without throwing.
                binding.hintImage?.visibility = View.GONE
                binding.hintView?.visibility = View.GONE
                activity.adManager.saveBoolean(AppConstants.playerHintKey, true)
            }
            1 -> {
                binding.hintImage?.visibility = View.GONE
                binding.hintView?.visibility = View.GONE
                activity.adManager.saveBoolean(AppConstants.playerHintKey, true)
            }
            else -> {
                val playerView = activity.playerHolder?.videoView
                // A null holder, a null video view or a paused player leaves the size unchanged.
                if(playerView?.isPlaying == true){
                    // The cycle runs 0 → 1 → 2 → 3 → 0. A zoomLevel outside 0..3 matches no
                    // branch, so the click does nothing. baseWidth and baseHeight are asserted
                    // non-null, so a null value throws.
                    when (activity.zoomLevel) {
                        0 -> {
                            activity.resetLayoutParams()
                            // With a base of 1080×1920, this step gives 1030×1870.
                            activity.layoutParams?.width =
                                activity.baseWidth!! - 50
                            activity.layoutParams?.height =
                                activity.baseHeight!! - 50
                            binding.videoContainer?.layoutParams = activity.layoutParams
                            activity.zoomLevel++
                        }

                        1 -> {
                            activity.resetLayoutParams()
                            // The same base gives 780×1820.
                            activity.layoutParams?.width =
                                activity.baseWidth!! - 300
                            activity.layoutParams?.height =
                                activity.baseHeight!! - 100
                            binding.videoContainer?.layoutParams = activity.layoutParams
                            activity.zoomLevel++
                        }

                        2 -> {
                            activity.resetLayoutParams()
                            // MATCH_PARENT fills the parent's width, and the height returns to
                            // baseHeight.
                            activity.layoutParams?.width =
                                ViewGroup.LayoutParams.MATCH_PARENT
                            activity.layoutParams?.height = activity.baseHeight!!
                            binding.videoContainer?.layoutParams = activity.layoutParams
                            activity.zoomLevel++
                        }

                        3 -> {
                            activity.resetLayoutParams()
                            activity.layoutParams?.width = activity.baseWidth!!
                            // The same base gives 1080×1420. zoomLevel then wraps to 0, so the
                            // next click starts the cycle again.
                            activity.layoutParams?.height =
                                activity.baseHeight!! - 500
                            binding.videoContainer?.layoutParams = activity.layoutParams
                            activity.zoomLevel = 0
                        }
                    }

                }
            }
        }
    }
}
