/*
 * Request-response callback that acts only for a started request (first argument true) while the
 * view model is active. It passes the ScrollChangeListener ad type to onRefresh and, when fadeIn
 * is set, draws a shimmer placeholder in the container. Both arguments are cast, so arguments of
 * other types throw ClassCastException.
 */
package ads.nativebanner

import android.widget.FrameLayout
import ads.common.FacebookUtils
import video.downloader.save.video.social.media.R
import video.downloader.save.video.social.media.utils.ads.NativeBannerRemote

class NativeRequestResponseHandler(
    private val remote: NativeBannerRemote,
    private val model: NativeBannerViewModel,
    private val onRefresh: (Any?) -> Any?,
    private val fadeIn: Boolean,
    private val layout: FrameLayout?,
    private val layoutRes: Int
) : (Any?, Any?) -> Unit {
    override fun invoke(p1: Any?, p2: Any?) {
        val isRequest = p1 as Boolean
        val adType = p2 as ScrollChangeListener
        FacebookUtils.logTest("NativeBannerModel requestResponse = { isRequest, AdType -> ${this.remote.adSequence}")
        if (!isRequest || !this.model.active) {
            return
        }
        this.onRefresh(adType)
        if (this.fadeIn) {
            // Sequence 0 uses the caller's layoutRes, and any other sequence uses the static video
            // layout.
            if (this.remote.adSequence != 0) {
                if (this.layout != null) {
                    StateObserver.showAdPlaceholder(
                        this.layout,
                        true,
                        R.layout.native_ad_all_video_static
                    )
                }
            } else if (this.layout != null) {
                StateObserver.showAdPlaceholder(this.layout, true, this.layoutRes)
            }
        }
    }
}
