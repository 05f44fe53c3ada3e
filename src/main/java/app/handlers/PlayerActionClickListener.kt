/*
 * Handles clicks on the player's action buttons by mode. Mode 0 shows the repost options. Modes 1
 * and 2 store a shown flag, then open or share the file at adConfig.fileLink. Mode 3 and any other
 * mode open or share adSettings.filePath. Each action runs only while playerHolder is not
 * disposed.
 */
package app.handlers

import android.view.View
import ads.common.FacebookUtils
import java.io.File
import video.downloader.save.video.social.media.view.activities.VideoPlayerActivity

class PlayerActionClickListener(private val activity: VideoPlayerActivity, private val mode: Int) : View.OnClickListener {


    override fun onClick(v: View?) {
        when (mode) {

            0 -> {
                if (!activity.playerHolder!!.isDisposed) {
                    activity.showRepostOptions()
                }
            }

            1 ->{
                // The flag is stored before the disposed check, so it is set even when no file
                // opens. Any exception in this branch, such as a null fileLink, is swallowed.
                try {
                    activity.tinyDb.putBoolean("isVideoRepostShown",true)
                    if (!activity.playerHolder!!.isDisposed) {
                        FacebookUtils.openFile(
                            activity, File(
                                activity.adManager?.adConfig?.fileLink!!
                            )
                        )
                    }
                }catch (e:Exception){}
            }

            2 -> {
                try {
                    activity.tinyDb.putBoolean("isVideoShareShown",true)
                    if (!activity.playerHolder!!.isDisposed) {
                        // The share type here comes from adConfig.ext, not from the path suffix.
                        FacebookUtils.shareFile(activity, activity.adManager.adConfig!!.ext, File(
                            activity.adManager?.adConfig?.fileLink!!
                        )
                        )
                    }
                }catch (e:Exception){}
            }

            3 -> {
                // This branch has no try, so a null playerHolder, adSettings or filePath throws
                // out of onClick.
                if (!activity.playerHolder!!.isDisposed) {
                    FacebookUtils.openFile(activity, File(activity.adManager.adSettings!!.filePath!!))
                }
            }

            else -> {
                if (!activity.playerHolder!!.isDisposed) {
                    val f = activity.adManager.adSettings!!
                    // The type is mp3 only when filePath ends in mp3: a.mp3 gives mp3 and a.mp4
                    // gives mp4.
                    FacebookUtils.shareFile(
                        activity, if(f.filePath != null && f.filePath!!.endsWith("mp3")) "mp3" else "mp4",
                        File(f.filePath!!)
                    )
                }
            }
        }
    }



}
