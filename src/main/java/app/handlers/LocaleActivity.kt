package app.handlers

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.ViewModelProvider

// Base activity that keeps the selected app locale applied and holds the Hilt component manager.
abstract class LocaleActivity : AppCompatActivity(), b7.b_2 {

    @Volatile
    var componentManager: dagger.hilt.android.internal.managers.b_2? = null
    val localeHelper: app.keys.LocaleDelegate = app.keys.LocaleDelegate()
    val lock: Any = Any()
    var injected: Boolean = false

    init {
        addOnContextAvailableListener(g.l_2(this, 2))
    }

    final override fun d(): Any {
        // Double-checked locking. Because componentManager is volatile, the second check sees
        // another thread's write, so at most one manager is created.
        if (componentManager == null) {
            synchronized(lock) {
                if (componentManager == null) {
                    componentManager =
                        dagger.hilt.android.internal.managers.b_2(this)
                }
            }
        }
        return componentManager!!.d()
    }

    final override fun getDelegate(): AppCompatDelegate {
        val delegate = super.getDelegate()
        // The wrapped delegate is built once and reused on every later call.
        if (localeHelper.appCompatDelegate == null) {
            localeHelper.appCompatDelegate = g.r0_2(delegate)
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
        // The layout direction is set to RTL when the default language is in twentiethSpec. This
        // happens before super.onCreate inflates anything.
        val layoutDirection = if (
            app.keys.SpecRegistry.twentiethSpec.value
                .contains(java.util.Locale.getDefault().language)
        ) {
            android.view.View.LAYOUT_DIRECTION_RTL
        } else {
            android.view.View.LAYOUT_DIRECTION_LTR
        }
        window.decorView.layoutDirection = layoutDirection
        super.onCreate(savedInstanceState)
    }

    /**
     * The locale seen on pause is kept so that onResume can detect a change made while the
     * activity was away.
     */
    fun onPauseSaveLocale() { super.onPause(); localeHelper.locale = java.util.Locale.getDefault() }
    fun onResumeCheckLocale() { super.onResume(); if (localeHelper.locale != java.util.Locale.getDefault()) recreate() }
    fun setAppLocale(localeToSwitchTo: java.util.Locale) {
        val sharedPreferences = getSharedPreferences(
            app.keys.LocaleUtils::class.java.name,
            android.content.Context.MODE_PRIVATE
        )
        // Language and country go to preferences named after LocaleUtils. apply() writes them
        // asynchronously.
        sharedPreferences.edit()
            .putString("Locale.Helper.Selected.Language", localeToSwitchTo.language)
            .putString("Locale.Helper.Selected.Country", localeToSwitchTo.country)
            .apply()
        // localeHelper.locale is updated before recreate(), so the next onResume finds no mismatch
        // and does not recreate a second time.
        java.util.Locale.setDefault(localeToSwitchTo)
        app.keys.LocaleUtils.updateLocale(this, localeToSwitchTo)
        localeHelper.locale = localeToSwitchTo; recreate()
    }

    /**
     * A null base context throws here.
     */
    final override fun attachBaseContext(newBase: android.content.Context?) =
        attachLocaleContext(newBase!!)

    final override fun createConfigurationContext(
        overrideConfiguration: android.content.res.Configuration
    ): android.content.Context =
        localizeConfigurationContext(overrideConfiguration)

    /**
     * This throws if the framework has no application context yet.
     */
    final override fun getApplicationContext(): android.content.Context =
        appContext

    final override fun getDefaultViewModelProviderFactory(): ViewModelProvider.Factory {
        return com.bumptech.glide.c_2.h0(
            this,
            super.getDefaultViewModelProviderFactory()
        )
    }

    val appContext: android.content.Context
        get() = super.getApplicationContext()!!
}
