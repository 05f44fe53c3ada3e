/*
 * Holds a language's display name, code and selection flag, defaulting to English.
 */
package video.downloader.save.video.social.media.view.fragments.language

import androidx.annotation.Keep

@Keep
data class GenericModel(
    var name: String = "English",
    var code: String = "en",
    var isSelected: Boolean = false
)
