package base

import android.app.Application
import android.content.Context
import android.content.res.Configuration

/**
 * Application base that lets a subclass reach Application's own context and configuration
 * handling after it has overridden them (FacebookApplication wraps them with the saved locale).
 */
open class BaseApplication : Application() {

    fun attachContext(base: Context) = super.attachBaseContext(base)

    fun applyConfiguration(newConfig: Configuration) = super.onConfigurationChanged(newConfig)

    fun baseApplicationContext(): Context = super.getApplicationContext()
}
