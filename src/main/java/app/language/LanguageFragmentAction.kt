package app.language

import android.app.Activity
import androidx.navigation.fragment.NavHostFragment
import ads.common.AppConstants
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.zeugmasolutions.localehelper.Locales
import video.downloader.save.video.social.media.R
import video.downloader.save.video.social.media.view.activities.MainActivity
import video.downloader.save.video.social.media.view.fragments.language.LanguageFragment
import java.util.Locale

/**
 * The first-run language screen's ways out, run through runIfFragmentActive: kind 0 shows the held
 * language interstitial and moves on when it closes; kind 1 goes to the dashboard and applies the
 * chosen language.
 */
class LanguageFragmentAction(
    val fragment: LanguageFragment,
    val kind: Int
) : (Activity) -> Unit {

    override fun invoke(activity: Activity) {
        when (kind) {
            0 -> {
                val adManager = fragment.entryPoint.adManager
                val interstitialAd = adManager.interstitialAd ?: return fragment.moveForward()
                interstitialAd.fullScreenContentCallback = object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        adManager.interstitialAd = null
                        fragment.moveForward()
                    }

                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        adManager.interstitialAd = null
                        fragment.moveForward()
                    }
                }
                interstitialAd.show(activity)
            }

            else -> {
                NavHostFragment.findNavController(fragment)
                    .navigate(R.id.action_selectLanguage_to_dashboard_fragment)
                // Applied last: setAppLocale recreates the activity, which then comes back on the
                // dashboard. Done before an interstitial closed, the recreated screen would never
                // hear of the close.
                val position = fragment.entryPoint.adManager.tinyDb.getInt(AppConstants.languageKey)
                if (position in LANGUAGE_LOCALES.indices) {
                    (activity as MainActivity).setAppLocale(LANGUAGE_LOCALES[position])
                }
            }
        }
    }

    companion object {
        /** The locale of each R.array.choice_items row, as DispatchClickListener 6 maps them. */
        val LANGUAGE_LOCALES: List<Locale> by lazy {
            listOf(
                Locales.English, Locales.Afrikaans, Locale("ar"), Locale.CHINESE, Locale("ur"),
                Locale("cs", "CZ"), Locales.Danish, Locales.Dutch, Locales.French, Locales.German,
                Locales.Greek, Locales.Hindi, Locales.Indonesian, Locales.Italian, Locales.Japanese,
                Locales.Korean, Locales.Malay, Locale("no"), Locales.Persian, Locales.Portuguese,
                Locales.Russian, Locales.Spanish, Locales.Thai, Locales.Turkish, Locales.Vietnamese
            )
        }
    }
}
