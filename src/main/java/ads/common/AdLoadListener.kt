/*
 * Forwards banner ad load outcomes to a ResultCallback, passing it the loaded AdView, or null on
 * failure. The private type code picks the variant. The AdView constructor sets 0 and reports
 * revenue under "DownloadBottomSheet". The Ref.ObjectRef constructor sets 1, logs each outcome
 * through FacebookUtils.logTest and reports under "MenuFragment".
 */
package ads.common

import app.functional.ResultCallback
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import kotlin.jvm.internal.Ref

/**
 * AdListener for banner ads; the behaviour is selected by the [type] parameter.
 */
internal class AdLoadListener private constructor(
    private val type: Int,
    private val callback: ResultCallback,
    private val holder: Any,
    private val screen: String
) : AdListener() {

    constructor(callback: ResultCallback, view: AdView, screen: String) : this(
        0,
        callback,
        view,
        screen
    )

    constructor(view: Ref.ObjectRef<AdView>, screen: String, callback: ResultCallback) : this(
        1,
        callback,
        view,
        screen
    )

    override fun onAdFailedToLoad(adError: LoadAdError) {
        when (type) {
            0 -> {
                callback.invoke(null)
            }

            else -> {
                FacebookUtils.logTest("Ad failed to load: ${adError.message}")
                callback.invoke(null)
            }
        }
    }

    override fun onAdLoaded() {

        when (type) {
            0 -> {
                val view = holder as AdView
                FacebookUtils.trackAdRevenue(view, screen, "Banner", "DownloadBottomSheet")
                callback.invoke(view)
            }

            else -> {
                super.onAdLoaded()
                // The ad was successfully loaded
                FacebookUtils.logTest("Ad successfully loaded.")
                // The AdView is read from the ref when the ad loads, not when the listener is
                // built, so whatever the ref holds at that moment is reported and passed on.
                val view = (holder as Ref.ObjectRef<AdView>).element
                FacebookUtils.trackAdRevenue(view, screen, "Banner", "MenuFragment")
                callback.invoke(holder.element)
            }
        }

    }
}
