package ads.nativebanner

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.descendants
import ads.common.FacebookUtils.logTest
import com.facebook.shimmer.Shimmer
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.gms.ads.nativead.MediaView
import video.downloader.save.video.social.media.R

/**
 * The loading placeholder of the native banner: the ad layout itself, greyed out under a shimmer
 * (as ViewUtils.showShimmer and inflateShimmerLayout draw it).
 */
object StateObserver {

    /**
     * When enabled, adds a shimmering copy of shimmerLayout to view and shows view. Each call adds
     * a new placeholder without removing earlier ones; the ad replaces them all.
     */
    @JvmStatic
    @Synchronized
    fun showAdPlaceholder(view: FrameLayout, enabled: Boolean, shimmerLayout: Int) {
        if (enabled) {
            logTest("NativeBannerModel requestShimmerToInflate isMediaShimmer false")
            inflateShimmerLayout(view, shimmerLayout)?.let { layout ->
                view.addView(layout)
                view.visibility = View.VISIBLE
            }
        }
    }

    @JvmStatic
    @Synchronized
    fun inflateShimmerLayout(view: FrameLayout, shimmerLayout: Int): ShimmerFrameLayout? {
        val inflater = LayoutInflater.from(view.context.applicationContext) ?: return null
        val inflated = inflater.inflate(shimmerLayout, null) ?: return null
        val transparent = ContextCompat.getColor(inflated.context.applicationContext, android.R.color.transparent)

        if (inflated is CardView) {
            inflated.setCardBackgroundColor(transparent)
        } else {
            inflated.setBackgroundColor(transparent)
        }

        // Containers become transparent, leaf views become grey blocks without image or text.
        val views = if (inflated is ViewGroup) inflated.descendants.toList() else emptyList()
        for (next in views) {
            when (next) {
                is LinearLayout -> next.setBackgroundColor(transparent)
                is ConstraintLayout -> next.setBackgroundColor(transparent)
                is CardView -> next.setCardBackgroundColor(transparent)
                is ViewGroup -> if (next is MediaView) next.setBackgroundColor(Color.GRAY)
                else -> {
                    next.setBackgroundColor(Color.GRAY)
                    if (next is ImageView) {
                        next.setImageDrawable(null)
                    } else if (next is TextView) {
                        next.text = ""
                    }
                }
            }
        }

        val admobFlag = if (shimmerLayout == R.layout.layout_nativead_admob) 0 else 1
        val customLayoutFlag = if (shimmerLayout != R.layout.native_ad_shimmer) 1 else 0
        val shimmer = Shimmer.ColorHighlightBuilder()
            .setBaseColor(0x888888)
            .setAutoStart(true)
            .setDuration(1500L)
            .setDirection(customLayoutFlag)
            .setShape(admobFlag)
            .setTilt(20.0f)
            .build()

        // The caller attaches the returned layout.
        return ShimmerFrameLayout(view.context.applicationContext).apply {
            addView(inflated)
            setShimmer(shimmer)
        }
    }
}
