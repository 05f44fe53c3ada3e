/*
 * Wraps one private SharedPreferences file named "TinyDB" with typed getters and setters. List,
 * map and DownloadItem values pass through Gson and are kept as JSON text under their key. Every
 * write uses apply(), so it is queued rather than finished when the call returns. getInstance
 * keeps one shared instance, built from the application context.
 */
package video.downloader.save.video.social.media.models.database

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/** The app's key-value store: SharedPreferences, with lists and objects kept as JSON. */
class TinyDB(context: Context) {
    private val preferences: SharedPreferences =
        context.applicationContext.getSharedPreferences("TinyDB", Context.MODE_PRIVATE)
    private val gson = Gson()

    fun getBoolean(key: String, default: Boolean = false): Boolean = preferences.getBoolean(key, default)
    fun putBoolean(key: String, value: Boolean) = preferences.edit().putBoolean(key, value).apply()

    /**
     * A missing key and a key stored as "" read back the same, and so do a stored null and a
     * missing key.
     */
    fun getString(key: String): String = preferences.getString(key, "") ?: ""
    fun putString(key: String, value: String?) = preferences.edit().putString(key, value).apply()

    /**
     * A missing key reads as 0, which looks the same as a stored 0.
     */
    fun getInt(key: String): Int = preferences.getInt(key, 0)
    fun putInt(key: String, value: Int) = preferences.edit().putInt(key, value).apply()

    /** The stored login id (the `c_user` cookie value), "null" when logged out or never stored. */
    fun getLoginId(key: String): String = preferences.getString(key, null) ?: "null"

    /**
     * Returns null when the key was never written. A stored JSON null also decodes to null.
     */
    fun getPendingDownloads(key: String): ArrayList<Long>? =
        fromJson(key, object : TypeToken<ArrayList<Long>>() {})
    fun putPendingDownloads(key: String, ids: ArrayList<Long>) = putJson(key, ids)

    fun getMergeList(key: String): ArrayList<Int>? = fromJson(key, object : TypeToken<ArrayList<Int>>() {})
    fun putMergeList(key: String, ids: ArrayList<Int>?) = putJson(key, ids)
    fun getHashMap(key: String): HashMap<String, Boolean>? = fromJson(key, object : TypeToken<HashMap<String, Boolean>>() {})

    /**
     * Passing null stores the JSON text "null", and getFileModel reads that back as null.
     */
    fun putFileModel(key: String, item: DownloadItem?) = putJson(key, item)
    fun getFileModel(key: String): DownloadItem? = fromJson(key, object : TypeToken<DownloadItem>() {})
    fun putRenamedList(key: String, list: ArrayList<*>) = putJson(key, list)

    private fun putJson(key: String, value: Any?) = putString(key, gson.toJson(value))

    /**
     * The TypeToken carries the full generic type, such as ArrayList<Long>. Gson needs it to build
     * that element type instead of its default number type.
     */
    private fun <T> fromJson(key: String, type: TypeToken<T>): T? =
        preferences.getString(key, null)?.let { gson.fromJson<T>(it, type.type) }

    companion object {
        @Volatile
        private var instance: TinyDB? = null

        /**
         * The volatile field is first read without a lock, and only the first caller inside
         * synchronized builds the instance. The result is never null despite the nullable return
         * type.
         */
        fun getInstance(context: Context): TinyDB? =
            instance ?: synchronized(this) { instance ?: TinyDB(context).also { instance = it } }
    }
}
