package app.brasatro.model

import androidx.annotation.Keep

/**
 * A downloaded video's thumbnail, kept in SharedPreferencesManager's "URLList": key is
 * "FB<name> _<index> VD", thumbNail the Base64 PNG ("" when no frame could be read).
 */
@Keep
data class ImageDetail(val key: String, val thumbNail: String)
