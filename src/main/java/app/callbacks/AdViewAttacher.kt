package app.callbacks

import android.view.View
import android.widget.FrameLayout
import app.binding.ScrollContentBinding
import com.google.android.gms.ads.AdView

/**
 * The banner kinds of CallbackDispatcher, which stays out of the build (its other kinds are
 * serialization and SDK internals). Kind 24 adds the loaded banner to the downloads list's banner
 * container; any other kind puts it in the menu's ad frame, or hides the frame when none loaded.
 */
class AdViewAttacher(
    @JvmField val target: Any?,
    @JvmField val kind: Int
) : (Any?) -> Any? {

    override fun invoke(task: Any?): Any? {
        attachAdView(task as AdView?)
        return Unit
    }

    fun attachAdView(adView: AdView?) {
        when (this.kind) {
            24 -> adView?.let { (target as FrameLayout?)?.addView(it) }
            else -> {
                val binding = this.target as ScrollContentBinding
                if (adView != null) {
                    binding.shimmerLayout.visibility = View.INVISIBLE
                    binding.frameHolder.addView(adView)
                } else {
                    binding.shimmerLayout.visibility = View.GONE
                    binding.frameHolder.visibility = View.GONE
                }
            }
        }
    }
}
