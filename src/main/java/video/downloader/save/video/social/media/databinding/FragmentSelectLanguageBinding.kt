package video.downloader.save.video.social.media.databinding

import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.facebook.shimmer.ShimmerFrameLayout

/**
 * View binding of layout/fragment_select_language, built by LanguageFragment.onCreateView in the
 * layout's view order: adContainer is the native ad frame (language_mNative_AD_Container), adCard
 * the card around it (language_nav_ad), languageList the list (rv_languages).
 */
class FragmentSelectLanguageBinding(
    val root: ConstraintLayout,
    val adShimmer: ShimmerFrameLayout,
    val facebookText: TextView,
    val adContainer: FrameLayout,
    val adCard: CardView,
    val languageList: RecyclerView,
    val selectLanguage: TextView,
    val toolbar: Toolbar,
    val upperBar: ConstraintLayout
)
