/*
 * Forwards ad listener events to two lambdas. A load failure passes its LoadAdError to
 * onFailedToLoad, and a click passes true to onClicked before the base handler runs. Every mode
 * takes the same action.
 */
package app.ads

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError

class AdEventListener(
    val mode: Int,
    val onFailedToLoad: (Any?) -> Unit,
    val onClicked: (Any?) -> Unit
) : AdListener() {
    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        when (mode) {
            0 -> {
                onFailedToLoad.invoke(loadAdError)
            }
            else -> {
                onFailedToLoad.invoke(loadAdError)
            }
        }
    }

    override fun onAdClicked() {
        when (mode) {
            0 -> {
                // The click callback gets the constant true, not the ad or any click detail.
                onClicked.invoke(true)
                super.onAdClicked()
            }
            else -> {
                onClicked.invoke(true)
                super.onAdClicked()
            }
        }
    }
}
