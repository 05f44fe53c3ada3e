package app.common

import android.content.Context
import android.content.SharedPreferences
import video.downloader.save.video.social.media.R

/**
 * The billing preferences: the premium flag BillingManager writes under "premium_user", and the
 * store products the app sells (the monthly and yearly subscriptions; no one-time product).
 */
class AppPreferences(context: Context) {
    val preferences: SharedPreferences =
        context.applicationContext.getSharedPreferences("AppPreferences", Context.MODE_PRIVATE)

    val isPremiumUser: Boolean
        get() = preferences.getBoolean("premium_user", false)

    val inAppSkus: List<String> = emptyList()

    val subscriptionSkus: List<String> = listOf(
        context.getString(R.string.monthly_package),
        context.getString(R.string.yearly_package)
    )

    fun saveBoolean(key: String, value: Boolean) {
        preferences.edit().putBoolean(key, value).apply()
    }
}
