/*
 * Keeps the chosen locale applied by passing context creation and the AppCompat delegate through
 * locale helpers. It also recreates the activity when the default locale changes.
 * attachBaseContext and createConfigurationContext are final and delegate to helpers that wrap
 * contexts with LocaleUtils.onAttach. The onCreateWithLocale, onPauseSaveLocale and
 * onResumeCheckLocale helpers call the superclass lifecycle methods themselves, so they stand in
 * for the super calls.
 */
package app.handlers

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.app.LocaleHelperAppCompatDelegate
import com.zeugmasolutions.localehelper.LocaleHelper
import com.zeugmasolutions.localehelper.Locales

// Base activity that keeps the selected app locale applied.
abstract class LocaleActivity : AppCompatActivity() {

    val localeHelper: app.keys.LocaleDelegate = app.keys.LocaleDelegate()

    /**
     * The wrapper is built on the first call and cached in localeHelper, so every later call
     * returns the same delegate.
     */
    final override fun getDelegate(): AppCompatDelegate {
        val delegate = super.getDelegate()
        if (localeHelper.appCompatDelegate == null) {
            localeHelper.appCompatDelegate = LocaleHelperAppCompatDelegate(delegate)
        }
        return localeHelper.appCompatDelegate!!
    }

    fun attachLocaleContext(newBase: android.content.Context) =
        super.attachBaseContext(app.keys.LocaleUtils.onAttach(newBase))

    fun localizeConfigurationContext(
        overrideConfiguration: android.content.res.Configuration
    ): android.content.Context =
        app.keys.LocaleUtils.onAttach(super.createConfigurationContext(overrideConfiguration))

    fun onCreateWithLocale(savedInstanceState: android.os.Bundle?) {
        // The layout direction is set to RTL when the default language is an RTL one. This
        // happens before super.onCreate inflates anything.
        val layoutDirection = if (
            Locales.RTL
                .contains(java.util.Locale.getDefault().language)
        ) {
            android.view.View.LAYOUT_DIRECTION_RTL
        } else {
            android.view.View.LAYOUT_DIRECTION_LTR
        }
        window.decorView.layoutDirection = layoutDirection
        super.onCreate(savedInstanceState)
    }

    fun onPauseSaveLocale() { super.onPause(); localeHelper.locale = java.util.Locale.getDefault() }
    /**
     * Pairs with onPauseSaveLocale: if the default Locale differs from the one recorded at pause,
     * the activity is recreated so resources reload in the new locale.
     */
    fun onResumeCheckLocale() { super.onResume(); if (localeHelper.locale != java.util.Locale.getDefault()) recreate() }
    /**
     * Persists language and country under a preferences file named after LocaleUtils, sets the JVM
     * default, applies the locale through LocaleHelper, then recreates.
     */
    fun setAppLocale(localeToSwitchTo: java.util.Locale) {
        val sharedPreferences = getSharedPreferences(
            app.keys.LocaleUtils::class.java.name,
            android.content.Context.MODE_PRIVATE
        )
        sharedPreferences.edit()
            .putString("Locale.Helper.Selected.Language", localeToSwitchTo.language)
            .putString("Locale.Helper.Selected.Country", localeToSwitchTo.country)
            .apply()
        java.util.Locale.setDefault(localeToSwitchTo)
        LocaleHelper.setLocale(this, localeToSwitchTo)
        // Recording the new locale before recreating makes the next resume comparison match, so it
        // does not trigger a second recreate.
        localeHelper.locale = localeToSwitchTo; recreate()
    }

    /**
     * A null newBase throws a NullPointerException at the !! assertion.
     */
    final override fun attachBaseContext(newBase: android.content.Context?) =
        attachLocaleContext(newBase!!)

    final override fun createConfigurationContext(
        overrideConfiguration: android.content.res.Configuration
    ): android.content.Context =
        localizeConfigurationContext(overrideConfiguration)

    final override fun getApplicationContext(): android.content.Context =
        appContext

    val appContext: android.content.Context
        get() = super.getApplicationContext()!!
}
