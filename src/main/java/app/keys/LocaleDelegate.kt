package app.keys

import androidx.appcompat.app.AppCompatDelegate
import java.util.Locale

/**
 * LocaleActivity's locale state: the wrapping AppCompatDelegate, built once, and the locale
 * seen when the activity last paused.
 */
class LocaleDelegate {
    var appCompatDelegate: AppCompatDelegate? = null
    var locale: Locale = Locale.getDefault()
}
