package app.language

import android.app.Activity
import android.os.SystemClock
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import ads.common.AppConstants
import ads.common.FacebookUtils
import app.actions.ActionCallback
import app.adapters.OptionsAdapter
import com.google.android.gms.ads.nativead.NativeAd
import video.downloader.save.video.social.media.R
import video.downloader.save.video.social.media.view.fragments.language.GenericModel
import video.downloader.save.video.social.media.view.fragments.language.LanguageFragment

/**
 * Setup of the first-run language screen (kind 2, posted by LanguageFragment.onViewCreated through
 * ActionRunnable): the list of R.array.choice_items with the saved language selected, the native
 * ad slot, and the done button. The settings twin of this is ActionCallback kind 21.
 */
class LanguageCallback(
    val fragment: LanguageFragment,
    val kind: Int
) : (Activity) -> Unit {

    override fun invoke(activity: Activity) {
        when (kind) {
            2 -> setUp(activity)
        }
    }

    private fun setUp(activity: Activity) {
        val binding = fragment.binding ?: return
        val adManager = fragment.entryPoint.adManager
        val tinyDb = adManager.tinyDb
        // The splash preloads this screen's native ad into languageNativeAd; ActionCallback 23 shows
        // it, or hides the card when it failed. Premium users and offline starts get no ad slot.
        if (!tinyDb.getBoolean(AppConstants.purchasedKey) && FacebookUtils.isNetworkAvailable(activity)) {
            binding.adShimmer.startShimmer()
            adManager.languageNativeAd.observe(
                fragment,
                Observer<NativeAd?>(ActionCallback(23, binding, fragment))
            )
        } else {
            binding.adCard.visibility = View.GONE
            binding.adShimmer.stopShimmer()
        }
        val names = fragment.resources.getStringArray(R.array.choice_items)
        fragment.selectedPosition = tinyDb.getInt(AppConstants.languageKey)
        val list = ArrayList<Any>()
        names.forEachIndexed { index, name ->
            list.add(GenericModel(name = name, isSelected = index == fragment.selectedPosition))
        }
        // Taps go to ActionCallback 24, which moves selectedPosition to the tapped row.
        binding.languageList.layoutManager = LinearLayoutManager(activity)
        binding.languageList.adapter = OptionsAdapter(list, ActionCallback(24, list, fragment))
        if (fragment.selectedPosition > 6) {
            binding.languageList.scrollToPosition(fragment.selectedPosition)
        }
        binding.selectLanguage.setOnClickListener {
            // One confirmation per moveDelayMillis: a second tap while leaving does nothing.
            val now = SystemClock.elapsedRealtime()
            if (now - fragment.lastActionTime >= fragment.moveDelayMillis) {
                fragment.lastActionTime = now
                tinyDb.putInt(AppConstants.languageKey, fragment.selectedPosition)
                tinyDb.putBoolean("lang_select_screen_shown", true)
                fragment.navigateAfterBilling()
            }
        }
        fragment.isReady = true
    }
}
