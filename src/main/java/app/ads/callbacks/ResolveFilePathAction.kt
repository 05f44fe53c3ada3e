/*
 * Resolves the intent's data URI to the string in its "_data" column through the fragment
 * activity's content resolver. The result is "" when the URI, activity, resolver or cursor is
 * null, or when any step throws.
 */
package app.ads.callbacks

import android.content.Intent
import kotlinx.coroutines.CoroutineScope
import video.downloader.save.video.social.media.view.fragments.home.DashboardFragment

class ResolveFilePathAction(
    val fragment: DashboardFragment,
    val intent: Intent
) {

    suspend operator fun invoke(scope: CoroutineScope): String {
        val uri = this.intent.getData()
        var result = ""
        try {
            val projection = arrayOf("_data")
            if (uri != null) {
                val cursor =
                    fragment.activity?.contentResolver?.query(
                        uri,
                        projection,
                        null as String?,
                        null as Array<String?>?,
                        null as String?
                    )
                if (cursor != null) {
                    try {
                        val columnIndex = cursor.getColumnIndexOrThrow("_data")
                        // The moveToFirst result is ignored; on an empty cursor getString throws
                        // and the outer catch leaves result at "".
                        cursor.moveToFirst()
                        result = cursor.getString(columnIndex)
                    } finally {
                        // Closes the cursor even when reading it throws, before control reaches
                        // the outer catch.
                        cursor.close()
                    }
                }
            }
        } catch (exception: Exception) {
            // Any lookup failure falls back to an empty path.
        }
        return result
    }
}
