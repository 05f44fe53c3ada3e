package video.downloader.save.video.social.media.view.fragments.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.a0_2
import androidx.fragment.app.Fragment
import androidx.fragment.app.w1_2
import com.vungle.ads.y0_2
import app.browser.ViewModelLambda
import app.brasatro.BrowserViewModel
import video.downloader.save.video.social.media.R
import video.downloader.save.video.social.media.models.database.TinyDB

/**
 * The view model is created lazily, on first access of entryPoint.
 */
class InsideSettingLanguageFragment : Fragment() {

    val entryPoint: BrowserViewModel by lazy(ViewModelLambda(this, w1_2(15, this), 10))

    lateinit var tinyDb: TinyDB

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // tinyDb is lateinit and only set here, so reading it before onCreate throws
        // UninitializedPropertyAccessException.
        tinyDb = entryPoint.adManager.tinyDb

        // Registered with this fragment as lifecycle owner, so the callback follows the fragment's
        // lifecycle. Nothing is registered if the fragment has no activity.
        activity?.onBackPressedDispatcher?.addCallback(this, a0_2(4, this))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_select_language, container, false)
    }


    override fun onDestroy() {
        super.onDestroy()
        entryPoint.adManager.languageNativeAd.k(this)
    }

    val viewCache = LinkedHashMap<Int, View>()

    // Only views that were actually found are cached
    fun findCachedView(id: Int): View? =
        viewCache[id] ?: view?.findViewById<View>(id)?.also { viewCache[id] = it }

    var indexA = 0
    var indexB = 0
    var isReady = false

    /**
     * The cache is cleared so views from a destroyed hierarchy are never returned.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        viewCache.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Defer setup until the view has been attached
        try {
            view.post(y0_2(21, this, view))
        } catch (e: Exception) {
        }
    }
}
