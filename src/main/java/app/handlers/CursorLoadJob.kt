/*
 * Reads the loader's video cursor off the main thread and then hands the collected list to the
 * activity's view model. run launches a VideoRowLoader in the caller's scope, on Dispatchers.IO
 * combined with the activity's mediaObserver. It suspends on join until every row is processed, so
 * the steps after it see the finished entries. It then destroys loader 0 and posts the list
 * through liveVideoAction.
 */
package app.handlers

import ads.common.FacebookUtils
import android.database.Cursor
import androidx.loader.app.LoaderManager
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import video.downloader.save.video.social.media.view.activities.AllVidoesActivity

// Runs the row loop in the background, waits for it and publishes the result
class CursorLoadJob(
    private val dataColumn: Int,
    private val dateColumn: Int,
    private val durationColumn: Int,
    private val sizeColumn: Int,
    private val cursor: Cursor,
    private val filePathHolder: Ref.ObjectRef<String?>,
    private val dateHolder: Ref.ObjectRef<String?>,
    private val durationHolder: Ref.ObjectRef<String?>,
    private val sizeHolder: Ref.ObjectRef<String?>,
    private val durationTextHolder: Ref.ObjectRef<String?>,
    private val fileNameHolder: Ref.ObjectRef<String?>,
    private val loaderCallbacks: VideoLoaderCallbacks,
    private val activity: AllVidoesActivity
) {
    suspend fun run(scope: CoroutineScope) {
        scope.launch(
            context = Dispatchers.IO + activity.mediaObserver
        ) {
            VideoRowLoader(
                dataColumn = dataColumn,
                dateColumn = dateColumn,
                durationColumn = durationColumn,
                sizeColumn = sizeColumn,
                cursor = cursor,
                filePathHolder = filePathHolder,
                dateHolder = dateHolder,
                durationHolder = durationHolder,
                sizeHolder = sizeHolder,
                durationTextHolder = durationTextHolder,
                fileNameHolder = fileNameHolder,
                loader = loaderCallbacks,
                activity = activity
            ).load()
        }.join()

        // Loader 0 is the only id onLoadFinished accepts, and destroying it only after join keeps
        // the cursor open while rows are still being read.
        LoaderManager.getInstance(activity).destroyLoader(0)
        FacebookUtils.logTest("checkLoaded-Completion")

        // Observers receive null first and then the entries list, so each observer must accept a
        // null value. setValue needs the main thread, which holds because the caller's coroutine
        // runs on Dispatchers.Main and resumes there after join.
        activity.viewModel.liveVideoAction.setValue(null)
        activity.viewModel.liveVideoAction.setValue(loaderCallbacks.entries)
    }
}
