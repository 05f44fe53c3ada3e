/*
 * Provides helpers for video files. MIME types for five video extensions are resolved once at
 * construction. Other members search VideoItem lists by title, extract duration and thumbnails
 * from file paths, format dates and sizes, and launch view or share intents through FileProvider.
 * The methods are independent of each other, and only readFiles uses the context passed to the
 * constructor.
 */
package video.downloader.save.video.social.media.models

import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.util.Log
import android.webkit.MimeTypeMap
import androidx.annotation.Keep
import androidx.core.content.FileProvider
import androidx.lifecycle.MutableLiveData
import ads.common.FacebookUtils
import android.app.Activity
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.log10
import kotlin.math.pow

@Keep
class FilesManager(mContext: Context) {

    /**
     * Each MIME type is null when the platform's MimeTypeMap has no entry for that extension.
     */
    val mp4: String?

    val v3gp: String?

    val mov: String?

    val avi: String?

    val wmv: String?

    init {
        val map = MimeTypeMap.getSingleton()
        mp4 = map.getMimeTypeFromExtension("mp4")
        v3gp = map.getMimeTypeFromExtension("3gp")
        mov = map.getMimeTypeFromExtension("mov")
        avi = map.getMimeTypeFromExtension("avi")
        wmv = map.getMimeTypeFromExtension("wmv")
    }

    /**
     * Used by readFiles for its content resolver query; openFile and shareFile use their own
     * context parameter instead.
     */
    val context: Context = mContext

    private var allFilesList = MutableLiveData<ArrayList<VideoItem>>()

    fun loadAllFiles(activity: Activity): ArrayList<VideoItem> {
        val videos = ArrayList<VideoItem>()

        return videos
    }

    /**
     * Does a case-insensitive substring match of each title against the query, both lowered with
     * Locale.ROOT, and keeps the order of data. A null query becomes the text "null" through
     * toString, and a null list gives an empty result. For example, query "Cat" matches the title
     * "my cat video".
     */
    fun searchVideos(
        searchQuery: String?,
        data: List<VideoItem>?
    ): ArrayList<VideoItem> {
        val searchFiles = ArrayList<VideoItem>()
        data?.forEachIndexed { _, item ->
            try {
                if (item.title.toString().lowercase(Locale.ROOT).contains(
                        searchQuery.toString().lowercase(Locale.ROOT), false
                    )
                ) {
                    searchFiles.add(item)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return searchFiles
    }


    /**
     * Queries every row of external video media with five columns and turns each row into a
     * VideoItem. A null cursor or a query error is printed and leaves whatever rows were already
     * read. The list is then sorted by dateAdded parsed as dd-MM-yyyy, newest first; parse errors
     * in that step are not caught here.
     */
    private fun readFiles(files: Array<String>, directoryPath: String): ArrayList<VideoItem> {
        val listVideos = ArrayList<VideoItem>()
        try {
            val PROJECTION = arrayOf(
                MediaStore.MediaColumns.DATE_ADDED,
                MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.SIZE,
                MediaStore.MediaColumns.DATE_MODIFIED
            )
            val c: Cursor? =
                this.context.contentResolver.query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    PROJECTION,
                    null,
                    null,
                    null
                )

            while (c!!.moveToNext()) {
                listVideos.add(setVideoModel(c))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Newest date first
        val format = SimpleDateFormat("dd-MM-yyyy")
        val sorted = listVideos.sortedWith(compareByDescending<VideoItem> { format.parse(it.dateAdded) })
        listVideos.clear()
        listVideos.addAll(sorted)
        return listVideos
    }


    private fun setVideoModel(c: Cursor): VideoItem {
        return VideoItem()
    }

    /**
     * Reads the duration metadata string, which Android gives in milliseconds, and parses it to an
     * Int. A missing file or absent metadata gives 0. The stream is closed by use once the source
     * is set, and the retriever is released in finally even if setDataSource throws; non-numeric
     * metadata would throw from toInt.
     */
    @Throws(IOException::class)
    fun getVideoTime(path: String): Int {
        val file = File(path)
        if (file.exists()) {
            val retriever = MediaMetadataRetriever()
            Log.e("video", "path " + file.absoluteFile)
            val time = try {
                FileInputStream(file.absoluteFile).use { retriever.setDataSource(it.fd) }
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            } finally {
                retriever.release()
            }
            if (time != null) {
                return time.toInt()
            }
        }
        return 0
    }

    /**
     * Uses the same extraction as getVideoTime, but formats the millisecond string with
     * FacebookUtils.formatDuration; a missing file or no duration gives 00:00.
     */
    @Throws(IOException::class)
    fun getVideoDuration(path: String): String {
        val file = File(path)
        if (file.exists()) {
            val retriever = MediaMetadataRetriever()
            Log.e("video", "path " + file.absoluteFile)
            val time = try {
                FileInputStream(file.absoluteFile).use { retriever.setDataSource(it.fd) }
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            } finally {
                retriever.release()
            }
            if (time != null) {
                return FacebookUtils.formatDuration(time)!!
            }
        }
        return "00:00"
    }

    /**
     * Builds a micro-kind thumbnail from the path. When the platform returns null, a 1x1 ARGB
     * bitmap is returned, so callers get a Bitmap unless the name is null, which throws at the !!.
     */
    fun getThumbnail(mFileName: String?): Bitmap {
        return ThumbnailUtils.createVideoThumbnail(mFileName!!, MediaStore.Images.Thumbnails.MICRO_KIND)
            ?: Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
    }

    /**
     * Takes seconds since the epoch, multiplies by 1000 for Date's milliseconds, and formats as
     * dd-MM-yyyy in the device's default time zone.
     */
    fun getReadableDate(timeStamp: Long): String {
        try {
            val sdf = SimpleDateFormat("dd-MM-yyyy", Locale.US)
            val netDate = (Date(timeStamp.times(1000)))
            return sdf.format(netDate)
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }
    }

    /**
     * Picks the unit from the base-1024 logarithm of size, then divides and formats with at most
     * one decimal using US symbols. For example, 1536 gives a ratio of about 1.05, so group 1,
     * then 1536/1024 = 1.5, giving "1.5 kB". Zero or negative sizes give "0", and a group past TB
     * throws inside the try and yields an empty string.
     */
    fun getReadableSize(size: Long): String {
        try {
            val symbols = DecimalFormatSymbols.getInstance(Locale.US)

            if (size <= 0) {
                return "0"
            }
            val units = arrayOf("B", "kB", "MB", "GB", "TB")
            val digitGroups = (log10(size.toDouble()) / log10(1024.0)).toInt()
            val numberFormat = DecimalFormat("#,##0.#", symbols)
            return numberFormat.format(size / 1024.0.pow(digitGroups.toDouble())) + " " + units[digitGroups]
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }
    }


    /**
     * Returns the text after the last slash; a path with no slash is returned whole, because
     * lastIndexOf gives -1.
     */
    fun getFileNameFromPath(path: String): String {
        return path.substring(path.lastIndexOf("/") + 1)
    }


    /**
     * Builds a view intent for the file: on API 24 and above the URI comes from FileProvider with
     * the package name as authority, otherwise a file URI is used. The MIME type comes from the
     * first branch whose extension text appears anywhere in the path, so "a.pdf.mp4" is sent as
     * PDF and ".docx" matches the ".doc" test. Returns true after starting the activity, and a
     * null context throws.
     */
    fun openFile(url0: String?, context: Context?): Boolean {
        // Create URI
        val file = File(url0)
        var uri = Uri.fromFile(file)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context!!, context.packageName, File(url0))
        }
        val intent = Intent(Intent.ACTION_VIEW)

        // Pick the MIME type by matching known extensions in the file path
        if (file.toString().contains(".doc") || file.toString().contains(".docx")) {
            // Word document
            intent.setDataAndType(uri, "application/msword")
        } else if (file.toString().contains(".pdf")) {
            // PDF file
            intent.setDataAndType(uri, "application/pdf")
        } else if (file.toString().contains(".ppt") || file.toString().contains(".pptx")) {
            // Powerpoint file
            intent.setDataAndType(uri, "application/vnd.ms-powerpoint")
        } else if (file.toString().contains(".xls") || file.toString().contains(".xlsx")) {
            // Excel file
            intent.setDataAndType(uri, "application/vnd.ms-excel")
        } else if (file.toString().contains(".zip") || file.toString().contains(".rar")) {
            // ZIP or RAR archive
            intent.setDataAndType(uri, if (file.toString().contains(".rar")) "application/x-rar-compressed" else "application/zip")
        } else if (file.toString().contains(".rtf")) {
            // RTF file
            intent.setDataAndType(uri, "application/rtf")
        } else if (file.toString().contains(".wav") || file.toString().contains(".mp3")) {
            // WAV audio file
            intent.setDataAndType(uri, "audio/x-wav")
        } else if (file.toString().contains(".gif")) {
            // GIF file
            intent.setDataAndType(uri, "image/gif")
        } else if (file.toString().contains(".jpg") || file.toString().contains(".jpeg") || file.toString()
                .contains(".png")
        ) {
            // JPG file
            intent.setDataAndType(uri, "image/jpeg")
        } else if (file.toString().contains(".txt")) {
            // Text file
            intent.setDataAndType(uri, "text/plain")
        } else if (file.toString().contains(".3gp") || file.toString().contains(".mpg") ||
            file.toString().contains(".mpeg") || file.toString().contains(".mpe") || file.toString()
                .contains(".mp4") || file.toString().contains(".avi")
        ) {
            // Video files
            intent.setDataAndType(uri, "video/*")
        } else {
            // Unknown extension: let Android offer every installed app
            intent.setDataAndType(uri, "*/*")
        }

        // NEW_TASK lets a non-activity context start the intent, and the read grant lets the
        // receiving app open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

        context!!.startActivity(intent)


        return true
    }

    /**
     * Sends the file through a chooser as a FileProvider content URI with any MIME type. The
     * authority is the application's package name, so it must match this app's declared provider;
     * unlike openFile, there is no file-URI branch for older versions.
     */
    fun shareFile(path: String?, context: Context?) {
        val fileWithinMyDir = File(path)


        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "*/*"
        val fileUri: Uri = FileProvider.getUriForFile(
            context!!,
            context.applicationContext.packageName,
            fileWithinMyDir
        )
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.putExtra(Intent.EXTRA_SUBJECT, "Pdf Viewer")
        intent.putExtra(Intent.EXTRA_STREAM, fileUri)
        context?.startActivity(Intent.createChooser(intent, "Share File"))
    }
}
