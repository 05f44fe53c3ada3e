/*
 * When invoked, fetches the TinyDB instance from the Koin container of the given component. Every
 * index, unlisted ones included, runs the same lookup.
 */
package app.handlers

import android.content.ComponentCallbacks
import org.koin.android.ext.android.getKoin
import video.downloader.save.video.social.media.models.database.TinyDB

class TinyDbLazy(private val callbacks: ComponentCallbacks, private val index: Int) : () -> Any {


    override fun invoke(): Any {
        return when (index) {
            1 -> callbacks.getKoin().get<TinyDB>()
            2 -> callbacks.getKoin().get<TinyDB>()
            3 -> callbacks.getKoin().get<TinyDB>()
            else -> callbacks.getKoin().get<TinyDB>()
        }
    }
}
