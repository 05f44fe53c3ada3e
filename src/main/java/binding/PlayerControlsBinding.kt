/*
 * Inflates the video player screen once and hands out its views as fields, so the player code
 * never looks them up again. The constructor is private, so inflate is the only way to build one.
 * Five fields are nullable: if the layout has no view with that id, findViewById gives null and
 * callers must allow for it. The other eleven views are typed as always present.
 */
package binding

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.VideoView
import video.downloader.save.video.social.media.R

/**
 * View binding of layout/activity_video_player with its included player_controls_layout: the
 * video view inside videoContainer, the thumbnail shown until playback starts, the controls
 * overlay (controlsView) and the first-run hint (hintView, hintImage).
 */
class PlayerControlsBinding private constructor(
    val root: FrameLayout,
    val videoContainer: FrameLayout?,
    val videoView: VideoView,
    val thumbnail: ImageView?,
    val controlsView: View?,
    val hintView: View?,
    val hintImage: View?,
    val ivBack: TextView,
    val tvTitle: TextView,
    val tvPosition: TextView,
    val tvDuration: TextView,
    val seekBar: SeekBar,
    val btnPlayPause: TextView,
    val btnZoom: TextView,
    val btnRotate: TextView,
    val btnRepost: TextView,
    val btnShare: TextView
) {

    companion object {
        fun inflate(inflater: LayoutInflater): PlayerControlsBinding {
            // With no parent, the inflater gives the root no layout params. The cast throws if the
            // layout's root is not a FrameLayout.
            val root = inflater.inflate(R.layout.activity_video_player, null, false) as FrameLayout
            // Arguments follow the constructor's order, each looked up by id under root. Swapping
            // two of the same type would still compile but bind the wrong views.
            return PlayerControlsBinding(
                root,
                root.findViewById(R.id.videoContainer),
                root.findViewById(R.id.videoView),
                root.findViewById(R.id.thumbnail),
                root.findViewById(R.id.controlsView),
                root.findViewById(R.id.hintView),
                root.findViewById(R.id.hintImage),
                root.findViewById(R.id.ivBack),
                root.findViewById(R.id.tvTitle),
                root.findViewById(R.id.tvPosition),
                root.findViewById(R.id.tvDuration),
                root.findViewById(R.id.seekBar),
                root.findViewById(R.id.btnPlayPause),
                root.findViewById(R.id.btnZoom),
                root.findViewById(R.id.btnRotate),
                root.findViewById(R.id.btnRepost),
                root.findViewById(R.id.btnShare)
            )
        }
    }
}
