package language

import android.view.View
import app.actions.ActionCallback
import app.adapters.OptionsAdapter
import video.downloader.save.video.social.media.view.fragments.language.GenericModel

/**
 * Tap on a language row: the adapter's listener (ActionCallback 20 or 24) selects the row by its
 * name, then the list is redrawn to move the tick.
 */
class LanguageClickListener(
    private val adapter: OptionsAdapter,
    private val position: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        val model = adapter.items[position] as GenericModel
        (adapter.listener as ActionCallback).invoke(model.name)
        adapter.notifyDataSetChanged()
    }
}
