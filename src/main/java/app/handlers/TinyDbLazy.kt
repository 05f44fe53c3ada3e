package app.handlers

import android.content.ComponentCallbacks
import com.bumptech.glide.d_2
import video.downloader.save.video.social.media.models.database.TinyDB

class TinyDbLazy(private val callbacks: ComponentCallbacks, private val index: Int) : () -> Any {


    /**
     * Every index, unlisted ones included, performs the same TinyDB lookup. Callers must cast the
     * Any result.
     */
    override fun invoke(): Any {
        return when (index) {
            1 -> d_2.q(callbacks).b.b(null, TinyDB::class)
            2 -> d_2.q(callbacks).b.b(null, TinyDB::class)
            3 -> d_2.q(callbacks).b.b(null, TinyDB::class)
            else -> d_2.q(callbacks).b.b(null, TinyDB::class)
        }
    }
}
