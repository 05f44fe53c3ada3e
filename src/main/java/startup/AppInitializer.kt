package startup

import android.content.Context

/**
 * MainActivity calls this before setContentView. What it set up is not in the sources, so it
 * does nothing here.
 */
object AppInitializer {
    fun initialize(context: Context) {
    }
}
