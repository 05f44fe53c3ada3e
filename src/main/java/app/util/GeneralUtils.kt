/*
 * Collects stateless helpers: string and StringBuilder joins, integer-to-name and integer-to-value
 * tables, two small arithmetic formulas, and pass-throughs to FacebookUtils for logging, file
 * sizes, notifications, ad request status and page parsing. Most of the name tables return
 * UNSET_NAME for a code they do not know. The bracket, index and scope tables throw
 * NullPointerException instead, so callers must pass only the listed codes to those.
 */
package app.util

import ads.common.FacebookUtils
import video.downloader.save.video.social.media.models.database.TinyDB
import video.downloader.save.video.social.media.models.enums.AdPlacement
import video.downloader.save.video.social.media.models.entities.VideoInfo
import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import org.json.JSONObject
import java.util.ArrayList

/**
 * Small shared helpers: logging an exception with its context, hashing, and name lookups.
 */
object GeneralUtils {

    /**
     * Counts from the end by adding shift to the size. A shift of -1 gives the last element and -2
     * the one before it. A shift of 0 or more, or below minus the size, throws
     * IndexOutOfBoundsException.
     */
    fun elementFromEnd(list: ArrayList<*>, shift: Int): Any? = list[list.size + shift]
    fun concatInt(a: String, b: Int): String = "$a$b"
    fun concatMixed(a: String, b: Int, c: String, d: Int, e: String): String = "$a$b$c$d$e"
    fun concatLong(a: String, b: Long): String = "$a$b"
    fun concat4(a: String, b: String, c: String, d: String): String = "$a$b$c$d"
    fun concat5(a: String, b: String, c: String, d: String, e: String): String = "$a$b$c$d$e"

    /**
     * Each append helper changes the builder it is given and returns all of its content, not just
     * the added part. For example, sb holding "a" with num 1 and text "b" returns "a1b".
     */
    fun appendIntAndString(sb: StringBuilder, num: Int, text: String): String {
        sb.append(num); sb.append(text); return sb.toString()
    }
    fun appendStringAndChar(sb: StringBuilder, text: String, char: Char): String {
        sb.append(text); sb.append(char); return sb.toString()
    }
    fun appendBooleanAndChar(sb: StringBuilder, flag: Boolean, char: Char): String {
        sb.append(flag); sb.append(char); return sb.toString()
    }
    /**
     * Appends num and text to sb, copies the whole of sb into target, then returns a new builder
     * that starts with other. sb keeps its content and is not cleared.
     */
    fun flushAndRestart(sb: StringBuilder, num: Int, text: String, target: StringBuffer, other: String): StringBuilder {
        sb.append(num); sb.append(text); target.append(sb.toString()); return StringBuilder(other)
    }
    fun flushIntoAndRestart(sb: StringBuilder, num: Int, target: StringBuilder, other: String): StringBuilder {
        sb.append(num); target.append(sb.toString()); return StringBuilder(other)
    }
    fun appendFlushAndRestart(sb: StringBuilder, pre: String, builderToAppend: String, target: StringBuffer, other: String): StringBuilder {
        sb.append(pre); sb.append(builderToAppend); target.append(sb.toString()); return StringBuilder(other)
    }
    fun newJsonObject(key: String, value: Int): JSONObject = JSONObject().apply { put(key, value) }
    /**
     * The exception message is added after whatever context sb already holds, so one log line
     * carries both. A null message appends the text "null".
     */
    fun logException(ex: Exception, sb: StringBuilder, key: String) { sb.append(ex.message); Log.e(key, sb.toString()) }

    /**
     * This is the four-letter text, not a null reference, so callers get a printable string for
     * any code the tables do not match.
     */
    const val UNSET_NAME = "null"
    /**
     * Codes start at 1. Zero, and any value beyond the table, return UNSET_NAME.
     */
    fun nameOfRunStage(stage: Int): String = when (stage) {
        1 -> "INITIALIZE"
        2 -> "SWITCH_TO_SOURCE_SERVICE"
        3 -> "DECODE_DATA"
        else -> UNSET_NAME
    }

    fun nameOfFetchStage(stage: Int): String = when (stage) {
        1 -> "INITIALIZE"
        2 -> "RESOURCE_CACHE"
        3 -> "DATA_CACHE"
        4 -> "SOURCE"
        5 -> "ENCODE"
        6 -> "FINISHED"
        else -> UNSET_NAME
    }

    fun nameOfAnchor(anchor: Int): String = when (anchor) {
        1 -> "UNKNOWN"
        2 -> "HORIZONTAL_DIMENSION"
        3 -> "VERTICAL_DIMENSION"
        4 -> "LEFT"
        5 -> "RIGHT"
        6 -> "TOP"
        7 -> "BOTTOM"
        8 -> "BASELINE"
        else -> UNSET_NAME
    }

    /**
     * Codes 1 and 3 both give a brace, and 2 and 4 both give a square bracket. closeBracket uses
     * the same pairing, so the same code always opens and closes a matching pair.
     */
    fun openBracket(bracketType: Int): Char = when (bracketType) {
        1 -> '{'
        2 -> '['
        3 -> '{'
        4 -> '['
        else -> throw NullPointerException()
    }

    fun closeBracket(bracketType: Int): Char = when (bracketType) {
        1 -> '}'
        2 -> ']'
        3 -> '}'
        4 -> ']'
        else -> throw NullPointerException()
    }

    /**
     * Maps 1 to 5 onto one less as a Long, so 3 gives 2L. Any other value throws.
     */
    fun longForIndex(i: Int): Long = when (i) {
        1 -> 0L
        2 -> 1L
        3 -> 2L
        4 -> 3L
        5 -> 4L
        else -> throw NullPointerException()
    }

    /**
     * For example, factor 10, value 4, scale 0.5 and offset 1 give (10 - 4) * 0.5 + 1 = 4.
     */
    fun scaleAndOffset(factor: Float, value: Float, scale: Float, offset: Float): Float
            = (factor - value) * scale + offset

    /**
     * An Int's hashCode is the value itself, so this computes (first + second) * seed in Int
     * arithmetic. For example, 2, 3 and 31 give 155, and large inputs wrap around on overflow.
     */
    fun combineHash(first: Int, second: Int, seed: Int): Int
            = (first.hashCode() + second) * seed

    fun noOp() {
    }

    /**
     * Unlike nameOfRunStage and the other name tables, an unknown scope throws instead of
     * returning UNSET_NAME.
     */
    fun nameOfScope(scope: Int): String = when (scope) {
        1 -> "Single"
        2 -> "Factory"
        3 -> "Scoped"
        else -> throw NullPointerException()
    }

    fun nameOfSourceKind(kind: Int): String = when (kind) {
        1 -> "SOURCE"
        2 -> "TRANSFORMED"
        3 -> "NONE"
        else -> UNSET_NAME
    }

    // The download classes call these helpers here; they live in FacebookUtils.
    fun logError(tag: String, message: String) = FacebookUtils.logError(tag, message)
    fun formatFileSize(bytes: Long) = FacebookUtils.formatFileSize(bytes)
    fun isAppInBackground(context: Context) = FacebookUtils.isAppInBackground(context)
    /**
     * Passes its arguments on unchanged and in the same order, including the nullable name, URLs
     * and bitmap.
     */
    fun showDownloadCompleteNotification(context: Context, notificationId: Int, fileName: String?, thumbUrl: String?, fileLink: String?, thumbnail: Bitmap?) =
        FacebookUtils.showDownloadNotification(context, notificationId, fileName, thumbUrl, fileLink, thumbnail)
    /**
     * tinyDb may be null here; saveAdRequestStatus decides what happens in that case.
     */
    fun updateAdPlacement(tinyDb: TinyDB?, placement: AdPlacement, requested: Boolean) =
        FacebookUtils.saveAdRequestStatus(tinyDb, placement, requested)
    /** The post sheet's page request (LoadPageCoroutine): the post page parsed, handed to callback. */
    suspend fun requestPage(url: String, callback: (VideoInfo) -> Unit) = FacebookUtils.parseVideoPage(url, callback)
}
