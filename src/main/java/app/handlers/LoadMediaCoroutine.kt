/*
 * Runs the media cursor scan on the IO dispatcher, combined with the activity's sessionState
 * context, and suspends until it finishes. Only after the scan returns are loader 0 destroyed and
 * the collected entries published through the ad manager's liveVideoAction.
 */
package app.handlers

import ads.common.FacebookUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import android.database.Cursor
import androidx.loader.app.LoaderManager
import video.downloader.save.video.social.media.view.activities.MainActivity

suspend fun MainActivity.loadMediaCoroutine(
    cursor: Cursor,
    dataColumnIndex: Int,
    dateColumnIndex: Int,
    durationColumnIndex: Int,
    resolutionColumnIndex: Int,
    activity: MainActivity,
    scanResults: VideoLoaderCallbacks
) {
    coroutineScope {
        async(Dispatchers.IO + sessionState) {
            scanMediaCursor(
                cursor = cursor,
                dataColumnIndex = dataColumnIndex,
                dateColumnIndex = dateColumnIndex,
                durationColumnIndex = durationColumnIndex,
                resolutionColumnIndex = resolutionColumnIndex,
                activity,
                scanResults
            )
        }.await().also {
            LoaderManager.getInstance(activity).destroyLoader(0)
            FacebookUtils.logTest("checkLoaded-Completion")
            // The value passes through null before the entries are set, so it changes even if it
            // already held the same list object.
            adManager.liveVideoAction.value = null
            adManager.liveVideoAction.value = scanResults.entries
        }
    }
}
