/*
 * Shows the select-language layout, with a Back press that navigates up the nav stack, and hands
 * setup of the view to an ActionCallback posted once the view is attached. TinyDB is taken from
 * the activity-scoped BrowserViewModel's ad manager in onCreate, so it is set before the posted
 * callback can run. Views found through findCachedView stay in viewCache until onDestroyView
 * clears it, and onDestroy removes this fragment's observers from languageNativeAd.
 */
package video.downloader.save.video.social.media.view.fragments.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import ads.common.FacebookUtils
import app.actions.ActionCallback
import app.brasatro.BrowserViewModel
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import video.downloader.save.video.social.media.R
import video.downloader.save.video.social.media.models.database.TinyDB

class InsideSettingLanguageFragment : Fragment() {

    val entryPoint: BrowserViewModel by activityViewModel()

    lateinit var tinyDb: TinyDB

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // tinyDb is lateinit and set only here, so reading it before onCreate throws
        // UninitializedPropertyAccessException.
        tinyDb = entryPoint.adManager.tinyDb

        // The callback is registered with this fragment as lifecycle owner, so it handles Back
        // only while the fragment is started and is removed when the fragment is destroyed.
        activity?.onBackPressedDispatcher?.addCallback(this) { NavHostFragment.findNavController(this@InsideSettingLanguageFragment).navigateUp() }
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
        entryPoint.adManager.languageNativeAd.removeObservers(this)
    }

    /**
     * Entries point at views of the current hierarchy only, so onDestroyView clears the map to
     * keep a recreated view from getting lookups that return the old views.
     */
    val viewCache = LinkedHashMap<Int, View>()

    // Only views that were actually found are cached
    fun findCachedView(id: Int): View? =
        viewCache[id] ?: view?.findViewById<View>(id)?.also { viewCache[id] = it }

    var indexA = 0
    var indexB = 0
    var isReady = false

    override fun onDestroyView() {
        super.onDestroyView()
        viewCache.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Defer setup until the view has been attached
        try {
            view.post { FacebookUtils.runIfFragmentActive(this, ActionCallback(21, this, view)) }
        } catch (e: Exception) {
        }
    }
}
