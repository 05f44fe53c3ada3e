/*
 * Walks a media cursor row by row and appends a VideoItem to scanResults.entries for each file
 * that exists, is non-empty and has a duration column value above 1000. Date and size text come
 * from the activity's filesManager, and duration text from FacebookUtils.formatDuration. The loop
 * stops once the cursor is closed, keeping whatever entries were already added.
 */
package app.handlers

import ads.common.FacebookUtils
import android.database.Cursor
import java.io.File
import java.util.ArrayList
import video.downloader.save.video.social.media.models.VideoItem
import video.downloader.save.video.social.media.view.activities.MainActivity

fun MainActivity.scanMediaCursor(
    cursor: Cursor,
    dataColumnIndex: Int,
    dateColumnIndex: Int,
    durationColumnIndex: Int,
    resolutionColumnIndex: Int,
    activity: MainActivity,
    scanResults: VideoLoaderCallbacks
) {
    while (!cursor.isClosed && cursor.moveToNext()) {
        val path = cursor.getString(dataColumnIndex)
        val file = File(path)
        if (!cursor.isClosed && file.exists() && file.length() > 0) {
            val dateString = activity.filesManager.getReadableDate(cursor.getLong(dateColumnIndex))
            // A null duration becomes "00", which parses to 0 and so fails the duration check
            // below.
            val formattedDuration = cursor.getString(durationColumnIndex) ?: "00"
            val resolution = cursor.getString(resolutionColumnIndex)
            val duration = FacebookUtils.formatDuration(formattedDuration)
            // Keeps the text after the last slash, e.g. /a/b/clip.mp4 gives clip.mp4.
            val cleanPath = path.substring(path.lastIndexOf("/") + 1)
            val fileName = ArrayList<String>().apply { add(cleanPath) }[0]
            if (formattedDuration.toInt() > 1000) {
                val videoItem = VideoItem()
                videoItem.fileName = fileName
                videoItem.date = dateString
                videoItem.durationText = duration
                videoItem.filePath = path
                videoItem.sizeBytes = cursor.getLong(resolutionColumnIndex)
                cursor.getLong(durationColumnIndex)
                videoItem.readableSize = activity.filesManager.getReadableSize(videoItem.sizeBytes)
                val parentDir: String = file.parent
                scanResults.entries.add(videoItem)
            }
        }
    }
}
