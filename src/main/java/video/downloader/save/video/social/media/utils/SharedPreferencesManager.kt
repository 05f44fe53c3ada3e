/*
 * Stores several app lists as Gson JSON strings under fixed keys in one private preferences file,
 * and a subscription time in a separate file named "Subscription". Every list follows the same
 * read-modify-write path: a read method turns the whole stored JSON array back into an ArrayList,
 * or returns an empty list when the key is unset. Lookups then scan that list by database item id,
 * or by a composed string key for image details. Changes rewrite the entire list through the
 * matching save method, which commits asynchronously with apply().
 */
package video.downloader.save.video.social.media.utils

import android.content.Context
import android.content.SharedPreferences
import android.content.SharedPreferences.Editor
import android.util.Log
import android.util.MalformedJsonException
import androidx.annotation.Keep
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import video.downloader.save.video.social.media.models.database.DownloadItem
import video.downloader.save.video.social.media.models.entities.MergingDetail
import video.downloader.save.video.social.media.models.entities.ResolutionTypeDetail
import video.downloader.save.video.social.media.models.enums.DownlaodState
import downloads.DownloadListItem
import downloads.ImageDetail

@Keep
class SharedPreferencesManager(val context: Context) {
    val SHARED_PREF_NAME = "AppSharedPreferences"
    /**
     * Opened once per manager instance; all list keys below live in this file, while the
     * subscription methods open their own file on each call.
     */
    val sharedPreferences: SharedPreferences =
        context.getSharedPreferences(
            SHARED_PREF_NAME,
            Context.MODE_PRIVATE
        )

    /**
     * Replaces the whole stored list with the given one. Any exception is logged and swallowed, so
     * if serialization fails the previous JSON stays stored unchanged.
     */
    fun saveOngoingDownloadsList(list: ArrayList<DownloadListItem>) {
        try {
            Log.d("CHECK_INTERNET", "Saving OngoingDownloadsList: ${list.size} items")
            val editor: Editor = sharedPreferences.edit()
            val gson = Gson()
            val json: String = gson.toJson(list)
            Log.d("CHECK_INTERNET", "JSON being saved: $json")
            editor.putString("OngoingDownloadsList", json)
            editor.apply()
        } catch (e: Exception) {
            Log.e("CHECK_INTERNET", "Error saving OngoingDownloadsList: ${e.message}")
        }
    }

    /**
     * A missing key reads as the default "", and a null or blank value gives a fresh empty list.
     * Unparseable JSON is logged and also yields an empty list, so callers cannot tell corrupt
     * data from no data.
     */
    fun readOngoingDownloadsList(): ArrayList<DownloadListItem> {
        val gson = Gson()
        val json: String? = sharedPreferences.getString("OngoingDownloadsList", "")
        return if (json.isNullOrBlank()) {
            Log.e("CHECK_INTERNET", "Use Case 101")
            ArrayList()
        } else {
            try {
                Log.e("CHECK_INTERNET", "Use Case 102 $json")
                // The anonymous TypeToken subclass keeps the generic element type at runtime,
                // which Gson needs to build DownloadListItem objects instead of untyped maps.
                val type: Type? = object : TypeToken<ArrayList<DownloadListItem?>?>() {
                }.type
                gson.fromJson(json, type)
            } catch (e: JsonSyntaxException) {
                Log.e("CHECK_INTERNET", "JsonSyntaxException - ${e.message}")
                ArrayList()
            }
        }
    }

    /**
     * Ongoing downloads not yet done; MainActivity restarts them when the network comes back.
     */
    fun getRemainingCount(): Int = readOngoingDownloadsList().count { !it.isDone }

    /**
     * Treats only an exact "" as empty and catches nothing, so malformed JSON reaches the caller
     * as a Gson exception.
     */
    fun readOngoingDownloadsListOld(): ArrayList<DownloadListItem> {
        val gson = Gson()
        val json: String? = sharedPreferences.getString("OngoingDownloadsList", "")
        // If nothing is found, return an empty list.
        return if (json == "") {
            ArrayList()
        } else {
            val type: Type = object : TypeToken<ArrayList<DownloadListItem?>?>() {
            }.type
            gson.fromJson(json, type)
        }
    }

    /**
     * Removes only the first entry whose downloadItem id matches, saves, and returns. If nothing
     * matches, nothing is written. Every entry scanned before a match must have a non-null
     * downloadItem, or the !! throws.
     */
    fun deleteItemInOngoingList(databaseItemId: Int) {
        val onGoingAllRecord = readOngoingDownloadsList()
        if (onGoingAllRecord.size > 0) {
            for (i in onGoingAllRecord.indices) {
                if (onGoingAllRecord[i].downloadItem?.id!! == databaseItemId) {
                    onGoingAllRecord.removeAt(i)
                    saveOngoingDownloadsList(onGoingAllRecord)
                    return
                }
            }
        }
    }

    /**
     * Unlike the ongoing-list save, exceptions here are not caught.
     */
    fun saveMergingList(list: ArrayList<MergingDetail>) {
        val editor: Editor = sharedPreferences.edit()
        val gson = Gson()
        val json: String = gson.toJson(list)
        editor.putString("MergingList", json)
        editor.apply()
    }

    /**
     * Only an exact "" counts as empty; parse failures propagate to the caller.
     */
    fun readMergingList(): ArrayList<MergingDetail> {
        val gson = Gson()
        val json: String? = sharedPreferences.getString("MergingList", "")
        // If nothing is found, return an empty list.
        return if (json == "") {
            ArrayList()
        } else {
            val type: Type? = object : TypeToken<ArrayList<MergingDetail?>?>() {
            }.type
            gson.fromJson(json, type)
        }
    }


    /**
     * Same first-match removal as the ongoing list, matched on MergingDetail.databaseItemId; a
     * missing id leaves storage untouched.
     */
    fun deleteItemInMergingList(databaseItemId: Int) {
        val onGoingAllRecord = readMergingList()
        if (onGoingAllRecord.size > 0) {
            for (i in onGoingAllRecord.indices) {
                if (onGoingAllRecord[i].databaseItemId  == databaseItemId) {
                    onGoingAllRecord.removeAt(i)
                    saveMergingList(onGoingAllRecord)
                    return
                }
            }
        }
    }


    fun saveVideoUrlDetails(list: ArrayList<ImageDetail>) {
        val editor: Editor = sharedPreferences.edit()
        val gson = Gson()
        val json: String = gson.toJson(list)
        editor.putString("URLList", json)
        editor.apply()
    }

    /**
     * Only android.util.MalformedJsonException is caught; other parse exceptions from Gson
     * propagate to the caller.
     */
    fun readVideoUrlDetails(): ArrayList<ImageDetail> {
        val gson = Gson()
        val json: String? = sharedPreferences.getString("URLList", "")
        // If nothing is found, return an empty list.
        return if (json == "") {
            ArrayList()
        } else {
            try {
                val type: Type? = object : TypeToken<ArrayList<ImageDetail?>?>() {
                }.type
                gson.fromJson(json, type)
            } catch (e: MalformedJsonException) {
                ArrayList()
            }
        }
    }

    fun getImageDetail(name: String?, videoIndex: Int): ImageDetail? {
        // For name "abc" and videoIndex 2 the key is "FBabc _2 VD"; a null name becomes "FBnull _2
        // VD". Stored ImageDetail keys must use exactly this spacing to match.
        val key = "FB" + name + " _" + videoIndex + " VD"
        val list = readVideoUrlDetails()
        if (list != null && list.size > 0) {
            for (indexItem in list) {
                if (indexItem.key == key) {
                    return indexItem
                }
            }
        }
        return null
    }

    /**
     * Rebuilds the same composed key as getImageDetail and removes the first matching entry.
     */
    fun deleteImageDetail(name: String?, videoIndex: Int) {
        val key = "FB" + name + " _" + videoIndex + " VD"
        val list = readVideoUrlDetails()
        if (list != null && list.size > 0) {
            for (indexItem in list) {
                if (indexItem.key == key) {
                    list.remove(indexItem)
                    // Leaving the loop right after remove avoids a ConcurrentModificationException
                    // from continuing to iterate the modified list.
                    break
                }
            }
            // Runs whenever the list was non-empty, so the list is rewritten even when no key
            // matched.
            saveVideoUrlDetails(list)
        }
    }

    fun saveResolutionTypeList(list: ArrayList<ResolutionTypeDetail>) {
        val editor: Editor = sharedPreferences.edit()
        val gson = Gson()
        val json: String = gson.toJson(list)
        editor.putString("ResolutionTypeDetail", json)
        editor.apply()
    }

    fun readResolutionTypeList(): ArrayList<ResolutionTypeDetail> {
        val gson = Gson()
        val json: String? = sharedPreferences.getString("ResolutionTypeDetail", "")
        // If nothing is found, return an empty list.
        return if (json == "") {
            ArrayList()
        } else {
            val type: Type? = object : TypeToken<ArrayList<ResolutionTypeDetail?>?>() {
            }.type
            gson.fromJson(json, type)
        }
    }

    /**
     * True if any stored entry for this id has isInitiaResolution set; an empty list or no such
     * entry gives false.
     */
    fun isDownloadWithInitialResolution(databaseItemId: Int): Boolean {
        val list = readResolutionTypeList()
        if (list != null && list.size > 0) {
            for (indexItem in list) {
                if (indexItem.databaseItemId == databaseItemId && indexItem.isInitiaResolution) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Returns the first entry with this id, or null.
     */
    fun getItemInMergingList(databaseItemId: Int): MergingDetail? {
        val list = readMergingList()
        if (list.size > 0) {
            for (indexItem in list) {
                if (indexItem.databaseItemId == databaseItemId) {
                    return indexItem
                }
            }
        }
        return null
    }

    /**
     * True only when some entry for this id has both audio and video paths set and both download
     * states DONE. An entry with the id that is still incomplete is skipped and the scan
     * continues.
     */
    fun isMergingAllowedForItem(databaseItemId: Int): Boolean {
        val list = readMergingList()
        if (list.size > 0) {
            for (indexItem in list) {
                if (indexItem!!.databaseItemId == databaseItemId
                    && indexItem.audioPath != null
                    && indexItem.downloadStateAudio == DownlaodState.DONE
                    && indexItem.videoPath != null
                    && indexItem.downloadStateVideo == DownlaodState.DONE
                ) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Replaces the first entry with this id in place and saves. If no entry matches, the record is
     * not appended and nothing is written.
     */
    fun updateItemInMergingList(databaseItemId: Int, updatedRecord: MergingDetail) {
        val objList = readMergingList()
        if (objList.size > 0) {
            for (i in objList.indices) {
                if (objList[i].databaseItemId == databaseItemId) {
                    objList[i] = updatedRecord
                    saveMergingList(objList)
                    return
                }
            }
        }
    }

    /**
     * Both id and filename must match. String?.equals treats two null filenames as equal. An id
     * match with a different filename keeps scanning. Returns -1 when no entry matches or its
     * notificationId is null.
     */
    fun getServiceNotificationId(databaseDownloadItem: DownloadItem): Int {
        val list = readOngoingDownloadsList()
        Log.e("issueTracing", "databaseDownloadItem list size " + list.size + " ")
        if (list.size > 0) {
            for (i in list.indices) {
                if (list[i].downloadItem != null && list[i].downloadItem?.id == databaseDownloadItem.id) {
                    if (list[i].downloadItem?.filename.equals(databaseDownloadItem.filename)) {
                        return if (list[i].notificationId != null) list[i].notificationId!! else -1
                    }
                }
            }
        }
        return -1
    }


    /**
     * Stored as a Long under the key "Subscription" in a preferences file of the same name, apart
     * from the list data above.
     */
    fun setSubscriptionScreenTime(time: Long) {
        context.getSharedPreferences("Subscription", Context.MODE_PRIVATE).edit()
            .putLong("Subscription", time).apply()
    }

    /**
     * Returns the stored time, or 0 when it was never set or has been cleared.
     */
    fun isSubscriptionScreenTime(): Long {
        return context.getSharedPreferences("Subscription", Context.MODE_PRIVATE)
            .getLong("Subscription", 0)
    }

    /**
     * After removal, isSubscriptionScreenTime reads 0 again.
     */
    fun clearSubscriptionScreenTime() {
        context.getSharedPreferences("Subscription", Context.MODE_PRIVATE).edit()
            .remove("Subscription").apply()
    }
}
