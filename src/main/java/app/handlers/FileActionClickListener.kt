/*
 * Handles a click on a file action: mode 0 opens the file at uriString and any other mode shares
 * it. Both act only while the activity's playerHolder is not disposed, and a null playerHolder
 * throws.
 */
package app.handlers

import android.view.View
import ads.common.FacebookUtils
import java.io.File
import video.downloader.save.video.social.media.view.activities.VideoPlayerActivity

class FileActionClickListener(private val activity: VideoPlayerActivity, private val uriString: String, private val mode: Int) : View.OnClickListener{

    override fun onClick(v: View?) {
        when (mode) {
            0 -> {
                if (!activity.playerHolder!!.isDisposed) {
                    FacebookUtils.openFile(activity, File(uriString))
                }
            }
            else -> {
                if (!activity.playerHolder!!.isDisposed) {
                    // The type is "mp3" when the path ends in mp3, else "mp4": for example,
                    // /x/song.mp3 gives mp3 and /x/clip.webm gives mp4.
                    FacebookUtils.shareFile(activity, if(uriString.endsWith("mp3")) "mp3" else "mp4", File(uriString))
                }
            }
        }
    }
}
