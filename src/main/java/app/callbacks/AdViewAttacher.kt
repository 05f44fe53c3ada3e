package app.callbacks

import ads.common.FacebookUtils
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import app.binding.ScrollContentBinding
import com.google.android.gms.ads.AdView
import video.downloader.save.video.social.media.R

/**
 * The app kinds of CallbackDispatcher, which stays out of the build (its other kinds are
 * serialization and SDK internals). Kind 24 adds the loaded banner to the downloads list's banner
 * container; kind 23 (LoadStateLambda's, target a Context) only reads the context, its error text
 * and the media permissions; any other kind puts the banner in the menu's ad frame, or hides the
 * frame when none loaded.
 */
class AdViewAttacher(
    @JvmField val target: Any?,
    @JvmField val kind: Int
) : (Any?) -> Any? {

    override fun invoke(task: Any?): Any? {
        if (this.kind == 23) {
            val context = this.target as Context
            val appContext = context.applicationContext
            val message = context.getString(R.string.text_err_video)
            val permissions = FacebookUtils.permissions
            return Unit
        }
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
