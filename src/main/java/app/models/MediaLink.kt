package app.models

import androidx.annotation.Keep
import java.io.Serializable

/**
 * One row of the resolution sheet: a progressive SD/HD link (isAudio = true, the file holds its own
 * audio) or a DASH representation (a video-only stream, isAudio = false, or the audio track,
 * type "Audio").
 */
@Keep
class MediaLink : Serializable {
    var link: String? = null
    var url: String? = null
    /** "SD", "HD" or the height of a DASH stream such as "720p". */
    var quality: String = ""
    /** "" for SD/HD, "MP4" for a DASH video stream, "Audio" for the DASH audio track. */
    var type: String = ""
    var mimeType: String? = null
    var isAudio: Boolean = false
    var fileSize: Long = 0L
    var size: String = "0 Bytes"
    var selected: Boolean = false

    var isSelected: Boolean
        @JvmName("isSelectedRow") get() = selected
        @JvmName("setSelectedRow") set(value) { selected = value }

    /** The row text, as the resolution sheet writes it. */
    val title: String
        get() = when (type) {
            "" -> quality.uppercase()
            "Audio" -> "Audio"
            else -> "$type - ${quality.uppercase()}"
        }
    val label: String
        get() = title
}
