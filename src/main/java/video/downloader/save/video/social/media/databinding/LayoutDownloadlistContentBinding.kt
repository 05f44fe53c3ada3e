/*
 * Binds the views of the downloads list content, given the root that the tab's binding has already
 * found. bind is the only way in, because the constructor is private.
 */
package video.downloader.save.video.social.media.databinding

import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.gms.ads.nativead.NativeAdView
import video.downloader.save.video.social.media.R

/**
 * View binding of layout/layout_downloadlist_content: the downloads list, its empty state (icon and
 * text) and the ad slot (shimmer, native ad view, banner container).
 */
class LayoutDownloadlistContentBinding private constructor(
    val root: LinearLayout,
    val recycler: RecyclerView,
    val noListIcon: ImageView,
    val textView: TextView,
    val downloadlistAdContainer: ConstraintLayout,
    val listAd2Shimmer: ShimmerFrameLayout,
    val adMobNativeView: NativeAdView,
    val bannerContainer: FrameLayout
) {
    companion object {
        /**
         * Each lookup searches only under root, and ids with underscores such as
         * downloadlist_ad_container map to camel-case fields. Every field is typed non-null, so
         * code using them assumes all seven views exist in this layout.
         */
        fun bind(root: LinearLayout): LayoutDownloadlistContentBinding = LayoutDownloadlistContentBinding(
            root,
            root.findViewById(R.id.recycler),
            root.findViewById(R.id.noListIcon),
            root.findViewById(R.id.textView),
            root.findViewById(R.id.downloadlist_ad_container),
            root.findViewById(R.id.listAd2Shimmer),
            root.findViewById(R.id.adMobNativeView),
            root.findViewById(R.id.bannerContainer)
        )
    }
}
