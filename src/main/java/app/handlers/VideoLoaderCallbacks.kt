/*
 * Feeds MediaStore video rows to one of two hosts through the LoaderManager callbacks.
 * onCreateLoader clears entries and builds a CursorLoader over external video content. When the
 * cursor arrives, onLoadFinished resolves the column indexes and starts a main-thread coroutine.
 * In mode 0 that coroutine runs CursorLoadJob, which fills entries through VideoRowLoader and
 * publishes them. In mode 1 it passes the cursor and this object to the MainActivity's
 * loadMediaCoroutine. The mode is fixed by which constructor was used.
 */
package app.handlers

import ads.common.FacebookUtils
import android.database.Cursor
import android.os.Bundle
import android.provider.MediaStore
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import app.util.GeneralUtils
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import video.downloader.save.video.social.media.models.VideoItem
import video.downloader.save.video.social.media.view.activities.AllVidoesActivity
import video.downloader.save.video.social.media.view.activities.MainActivity

/**
 * Cursor loader callbacks that collect the device videos for AllVidoesActivity (mode 0)
 * or MainActivity (mode 1).
 */
class VideoLoaderCallbacks private constructor(
    private val mode: Int,
    private val host: AppCompatActivity
) : LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Shared result list. It is cleared at each onCreateLoader, appended to by VideoRowLoader on
     * an IO thread, and read by CursorLoadJob only after that work has been joined.
     */
    val entries: java.util.ArrayList<VideoItem> = java.util.ArrayList<VideoItem>()

    constructor(activity: AllVidoesActivity) : this(0, activity)

    constructor(activity: MainActivity) : this(1, activity)

    /**
     * Both modes query the same five columns with no selection, arguments or sort order, so every
     * external video row comes back in the provider's default order. DATE_ADDED is projected, but
     * only DATE_MODIFIED is read later.
     */
    override fun onCreateLoader(id: Int, args: Bundle?): CursorLoader {
        // Clearing here means a restarted loader starts from an empty list instead of appending
        // duplicates.
        entries.clear()
        FacebookUtils.logTest("checkLoaded-onCreateLoader 0")

        if (mode == 0) {
            return CursorLoader(
                host as AllVidoesActivity, MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                arrayOf<String>(
                    MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.DATE_ADDED,
                    MediaStore.Video.Media.DATE_MODIFIED,
                    MediaStore.Video.Media.DURATION,
                    MediaStore.Video.Media.SIZE
                ),
                null, null, null
            )
        }
        return try {
            CursorLoader(
                host as MainActivity, MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                arrayOf<String>(
                    MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.DATE_ADDED,
                    MediaStore.Video.Media.DATE_MODIFIED,
                    MediaStore.Video.Media.DURATION,
                    MediaStore.Video.Media.SIZE
                ),
                null, null, null
            )
        } catch (e: Exception) {
            null!!
        }
    }

    @OptIn(DelicateCoroutinesApi::class)
    override fun onLoadFinished(loader: Loader<Cursor>, cursor: Cursor?) {
        if (mode == 0) {
            try {
                FacebookUtils.logTest("checkLoaded-onLoadFinished")

                val filePath = Ref.ObjectRef<String?>()

                val date = Ref.ObjectRef<String?>()

                val durationText = Ref.ObjectRef<String?>()
                val duration = Ref.ObjectRef<String?>()
                duration.element = "0"

                val size = Ref.ObjectRef<String?>()

                val fileName = Ref.ObjectRef<String?>()

                // Only loader id 0 with a non-null cursor is handled. Any other id, or a null
                // cursor, leaves entries unchanged and publishes nothing.
                if (loader.id == 0 && cursor != null) {
                    val a = host as AllVidoesActivity
                    // getColumnIndexOrThrow throws IllegalArgumentException for a missing column.
                    // In this branch the empty catch below drops it, so nothing is loaded.
                    val pathColEx = cursor.getColumnIndexOrThrow((MediaStore.Video.Media.DATA))
                    val dateColEx =
                        cursor.getColumnIndexOrThrow((MediaStore.Video.Media.DATE_MODIFIED))
                    val durationColEx =
                        cursor.getColumnIndexOrThrow((MediaStore.Video.Media.DURATION))
                    val sizeColEx = cursor.getColumnIndexOrThrow((MediaStore.Video.Media.SIZE))

                    // GlobalScope is not bound to the activity lifecycle. The coroutine runs on
                    // the main thread with mediaObserver in its context, and passing this scope to
                    // run makes the IO work its child.
                    GlobalScope.launch(Dispatchers.Main + a.mediaObserver) {

                        CursorLoadJob(
                            dataColumn = pathColEx,
                            dateColumn = dateColEx,
                            durationColumn = durationColEx,
                            sizeColumn = sizeColEx,
                            cursor = cursor,
                            filePathHolder = filePath,
                            dateHolder = date,
                            durationHolder = duration,
                            sizeHolder = size,
                            durationTextHolder = durationText,
                            fileNameHolder = fileName,
                            loaderCallbacks = this@VideoLoaderCallbacks,
                            activity = a
                        ).run(this)

                    }
                }
            } catch (e: Exception) {
            }
        } else {
            try {
                FacebookUtils.logTest("checkLoaded-onLoadFinished")

                val filePath = Ref.ObjectRef<String?>()

                val date = Ref.ObjectRef<String?>()

                val durationText = Ref.ObjectRef<String?>()
                val duration = Ref.ObjectRef<String?>()
                duration.element = "0"

                val size = Ref.ObjectRef<String?>()

                val fileName = Ref.ObjectRef<String?>()

                if (loader.id == 0 && cursor != null) {
                    val a = host as MainActivity
                    val pathColEx = cursor.getColumnIndexOrThrow((MediaStore.Video.Media.DATA))
                    val dateColEx =
                        cursor.getColumnIndexOrThrow((MediaStore.Video.Media.DATE_MODIFIED))
                    val durationColEx =
                        cursor.getColumnIndexOrThrow((MediaStore.Video.Media.DURATION))
                    val sizeColEx = cursor.getColumnIndexOrThrow((MediaStore.Video.Media.SIZE))

                    // Mode 1 uses the activity's lifecycleScope, so the work is cancelled when the
                    // activity is destroyed.
                    a.lifecycleScope.launch(Dispatchers.Main + a.sessionState) {

                        a.loadMediaCoroutine(
                            cursor = cursor,
                            dataColumnIndex = pathColEx,
                            dateColumnIndex = dateColEx,
                            durationColumnIndex = durationColEx,
                            resolutionColumnIndex = sizeColEx,
                            activity = a,
                            scanResults = this@VideoLoaderCallbacks
                        )

                    }
                }
            } catch (e: Exception) {
                // Unlike mode 0, a failure here is logged under CHECK_EXCEPTION.
                GeneralUtils.logException(e, StringBuilder("Exception in onLoadFinished: "), "CHECK_EXCEPTION")
            }
        }
    }

    /**
     * No cleanup on reset: entries and any running coroutine are left as they are.
     */
    override fun onLoaderReset(loader: Loader<Cursor>) {
    }
}
