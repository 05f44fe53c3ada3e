package ads.common

import app.models.MediaLink
import java.io.IOException
import kotlin.coroutines.resume
import kotlinx.coroutines.asExecutor
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener
import org.jsoup.Jsoup
import sitestandin.SiteStandIn
import video.downloader.save.video.social.media.models.entities.VideoInfo
import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.app.AlertDialog
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.webkit.CookieManager
import android.webkit.MimeTypeMap
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import app.ads.AdEventListener
import app.ads.NativeAdConsentCallback
import app.functional.Callback0
import app.functional.ResultCallback
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber
import utils.NoticeType
import video.downloader.save.video.social.media.R
import video.downloader.save.video.social.media.models.database.TinyDB
import video.downloader.save.video.social.media.models.enums.AdPlacement
import video.downloader.save.video.social.media.models.enums.FacebookVideoType
import video.downloader.save.video.social.media.utils.permissions.PermissionsActivity
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.text.DecimalFormat
import java.util.Locale

/**
 * The app's shared helpers: logging, lifecycle guards, network and permission checks, links,
 * cookies, files, notifications, small dialogs and the per-placement ad request flags.
 */
object FacebookUtils {

    private const val TAG = "FacebookUtils"

    /** TinyDB key of the placement name -> "request sent" map (JSON). */
    private const val AD_REQUEST_MAP_KEY = "adReqInfoMap"

    /** Channel of the "download complete" notification (the download service's channel). */
    private const val DOWNLOAD_CHANNEL_ID = "LOG_TAG_DOWNLOADSERVICE"
    private const val DOWNLOAD_CHANNEL_NAME = "Video Download Background Service"

    private val facebookLink =
        Regex("^(https?://)?([a-z0-9-]+\\.)*(facebook\\.com|fb\\.watch|fb\\.com)(/.*)?$", RegexOption.IGNORE_CASE)

    // ------------------------------------------------------------------ logging

    fun logTest(message: String) {
        Log.d(TAG, message)
    }

    fun logDebug(message: String) {
        Log.d(TAG, message)
    }

    fun logDebug(tag: String, message: String) {
        Log.d(tag, message)
    }

    fun logError(tag: String, message: String) {
        Log.e(tag, message)
    }

    /** Sent through Timber, whose planted FirebaseEventLogger logs it as an analytics event. */
    fun logFirebaseEvent(event: String, message: String) {
        Timber.tag(event).i(message)
    }

    // ------------------------------------------------------------------ lifecycle guards

    /** Runs [action] with the fragment's activity while the fragment is added and the activity is alive. */
    fun runIfFragmentActive(fragment: Fragment, action: (Activity) -> Any?) {
        val activity = fragment.activity ?: return
        if (fragment.isAdded && !activity.isFinishing) {
            action(activity)
        }
    }

    @JvmName("runIfFragmentActiveExt")
    fun Fragment.runIfFragmentActive(action: (Activity) -> Any?) = runIfFragmentActive(this, action)

    /** Runs [action] unless the activity is finishing or destroyed. */
    fun runOnActivity(activity: Activity, action: (Activity) -> Any?) {
        if (!activity.isFinishing && !activity.isDestroyed) {
            action(activity)
        }
    }

    /** A click listener that ignores clicks within 500 ms of the previous one. */
    fun setSafeClickListener(view: View, block: (View) -> Any?) {
        view.setOnClickListener(DebouncedClickListener { block(it as View) })
    }

    fun hideKeyboard(view: View) {
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    // ------------------------------------------------------------------ network

    fun isNetworkAvailable(context: Context?): Boolean {
        val cm = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager? ?: return false
        val capabilities = cm.getNetworkCapabilities(cm.activeNetwork) ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    /** Content-Length of [url] from a HEAD request, or null when the server gives none. */
    suspend fun getRemoteFileSize(context: Context, url: String): Long? = withContext(Dispatchers.IO) {
        var connection: HttpURLConnection? = null
        try {
            connection = URL(SiteStandIn.url(url)).openConnection() as HttpURLConnection
            connection.requestMethod = "HEAD"
            connection.setRequestProperty("User-Agent", AppConstants.MOBILE_USER_AGENT)
            CookieManager.getInstance().getCookie(url)?.let { connection.setRequestProperty("Cookie", it) }
            connection.connect()
            connection.contentLengthLong.takeIf { it >= 0 }
        } catch (e: Exception) {
            logError(TAG, "getRemoteFileSize: ${e.message}")
            null
        } finally {
            connection?.disconnect()
        }
    }

    // ------------------------------------------------------------------ permissions

    /** The media permissions the app needs on this API level. */
    val permissions: Array<String> = when {
        Build.VERSION.SDK_INT >= 33 -> arrayOf(Manifest.permission.READ_MEDIA_VIDEO)
        Build.VERSION.SDK_INT >= 30 -> arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        else -> arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /** True when every media permission is granted; otherwise, with [showDialog], says so in a toast. */
    fun hasMediaPermissions(context: Context, showDialog: Boolean): Boolean {
        val granted = permissions.all {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }
        if (!granted && showDialog) {
            Toast.makeText(context, R.string.utils_permission_needed, Toast.LENGTH_SHORT).show()
        }
        return granted
    }

    @JvmName("hasMediaPermissionsExt")
    fun Context.hasMediaPermissions(showDialog: Boolean): Boolean = hasMediaPermissions(this, showDialog)

    /**
     * Asks for [permissions] through PermissionsActivity. [onPermissionGranted] gets true when all
     * are granted (at once if they already are), [onPermissionDenied] gets false otherwise.
     */
    fun requestMediaPermissions(
        activity: Activity,
        permissions: Array<String>,
        onPermissionGranted: (Boolean) -> Any?,
        onPermissionDenied: (Boolean) -> Any?
    ) {
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) {
            onPermissionGranted(true)
            return
        }
        PermissionsActivity.request(activity, missing.toTypedArray()) { granted ->
            if (granted) onPermissionGranted(true) else onPermissionDenied(false)
        }
    }

    // ------------------------------------------------------------------ links and web views

    /** A link on one of the social network's hosts (facebook.com and subdomains, fb.watch, fb.com). */
    fun isValidLink(url: String?): Boolean = url != null && facebookLink.matches(url.trim())

    /** A post, video, watch, reel or story page. */
    fun isFacebookVideoLink(url: String?): Boolean {
        if (!isValidLink(url)) return false
        val link = url!!.lowercase(Locale.ROOT)
        return link.contains("fb.watch/") || listOf(
            "/videos/", "/video.php", "/watch", "/reel", "/story.php", "/posts/", "/permalink.php", "/share/"
        ).any { link.contains(it) }
    }

    /** The logged-out landing page: the bare host root, not home.php or the "?_rdr" redirect. */
    fun isFacebookHomeUrl(url: String?): Boolean {
        val uri = url?.let { Uri.parse(it) } ?: return false
        val host = uri.host ?: return false
        if (!isValidLink(url) || host.contains("fb.watch")) return false
        val path = uri.path ?: ""
        return (path == "" || path == "/") && uri.getQueryParameter("_rdr") == null && !url.contains("_rdr")
    }

    fun isFacebookLoginUrl(url: String?): Boolean = url?.contains("/login") == true

    fun getFacebookVideoType(postLink: String?): FacebookVideoType {
        val link = postLink?.lowercase(Locale.ROOT) ?: return FacebookVideoType.NOT_SPECIFIED
        return when {
            link.contains("/groups/") -> FacebookVideoType.Group
            link.contains("/reel") -> FacebookVideoType.Reel
            isValidLink(link) -> FacebookVideoType.Public
            else -> FacebookVideoType.NOT_SPECIFIED
        }
    }

    /** The value of cookie [name] that the web views hold for [url], or null. */
    fun getCookieValue(url: String, name: String): String? {
        val cookies = CookieManager.getInstance().getCookie(url) ?: return null
        return cookies.split(";")
            .map { it.trim() }
            .firstOrNull { it.substringBefore("=") == name }
            ?.substringAfter("=", "")
    }

    /** Loads [url] in [webView] with cookies (third-party ones too) on and [userAgent] set. */
    fun loadUrlWithCookies(webView: WebView, url: String, userAgent: String) {
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        cookieManager.setAcceptThirdPartyCookies(webView, true)
        webView.settings.userAgentString = userAgent
        webView.loadUrl(url)
    }

    @JvmName("loadUrlWithCookiesExt")
    fun WebView.loadUrlWithCookies(url: String, userAgent: String) = loadUrlWithCookies(this, url, userAgent)

    // ------------------------------------------------------------------ clipboard

    /** Puts [text] on the clipboard; "" clears a link that has been taken. */
    fun copyPostLink(context: Context?, text: String) {
        val clipboard = context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager? ?: return
        clipboard.setPrimaryClip(ClipData.newPlainText("post_link", text))
    }

    @JvmName("copyPostLinkExt")
    fun Context.copyPostLink(text: String) = copyPostLink(this, text)

    // ------------------------------------------------------------------ formatting

    fun formatFileSize(bytes: Long): String {
        if (bytes <= 0) return "0 B"
        val units = arrayOf("B", "KB", "MB", "GB", "TB")
        var value = bytes.toDouble()
        var unit = 0
        while (value >= 1024 && unit < units.size - 1) {
            value /= 1024
            unit++
        }
        return DecimalFormat("#,##0.#").format(value) + " " + units[unit]
    }

    /** Milliseconds (as text) to "mm:ss", or "h:mm:ss" from an hour on; null for text that is no number. */
    fun formatDuration(ms: String): String? {
        val totalSeconds = ms.trim().toLongOrNull()?.div(1000) ?: return null
        val hours = totalSeconds / 3600
        val minutes = totalSeconds % 3600 / 60
        val seconds = totalSeconds % 60
        return if (hours > 0) {
            String.format(Locale.ROOT, "%d:%02d:%02d", hours, minutes, seconds)
        } else {
            String.format(Locale.ROOT, "%02d:%02d", minutes, seconds)
        }
    }

    fun decodeBase64Bitmap(data: String?): Bitmap? {
        if (data.isNullOrBlank()) return null
        return try {
            val bytes = Base64.decode(data, Base64.DEFAULT)
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        } catch (e: IllegalArgumentException) {
            null
        }
    }

    // ------------------------------------------------------------------ files

    /** Where downloads go: Download/VideoDownloader from API 30, <external storage>/VideoDownloader below. */
    fun getDownloadDirectory(): File {
        val dir = if (Build.VERSION.SDK_INT >= 30) {
            File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "VideoDownloader")
        } else {
            File(Environment.getExternalStorageDirectory(), "VideoDownloader")
        }
        if (!dir.exists()) dir.mkdirs()
        return dir
    }

    fun createDownloadFile(name: String, ext: String?): File = File(getDownloadDirectory(), "$name.$ext")

    private fun contentUri(context: Context, file: File): Uri =
        FileProvider.getUriForFile(context, context.packageName + ".provider", file)

    private fun mimeTypeOf(file: File): String =
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase(Locale.ROOT)) ?: "video/*"

    /** Shares [file] as audio when [ext] is mp3, as video otherwise. */
    fun shareFile(activity: Context, ext: String?, file: File) {
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = if (ext == "mp3") "audio/*" else "video/*"
            putExtra(Intent.EXTRA_STREAM, contentUri(activity, file))
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.utils_share_with)))
    }

    fun shareFileOnly(activity: Context, file: File) {
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = mimeTypeOf(file)
            putExtra(Intent.EXTRA_STREAM, contentUri(activity, file))
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.utils_share_with)))
    }

    private fun openFileIntent(context: Context, file: File): Intent =
        Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(contentUri(context, file), mimeTypeOf(file))
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }

    /** Opens [file] in an app of the user's choice. */
    fun openFile(context: Context, file: File) {
        val intent = Intent.createChooser(openFileIntent(context, file), context.getString(R.string.utils_open_with))
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    // ------------------------------------------------------------------ notifications

    fun isAppInBackground(context: Context): Boolean {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val processes = am.runningAppProcesses ?: return true
        return processes.none {
            it.processName == context.packageName &&
                it.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
        }
    }

    fun createNotificationChannel2(context: Context, id: String, name: String, importance: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(NotificationChannel(id, name, importance))
        }
    }

    /**
     * Posts the "download complete" notification for [fileName]; a tap opens [fileLink]. The
     * picture is [thumbnail]; [thumbUrl] is not fetched here.
     */
    fun showDownloadNotification(
        context: Context,
        notificationId: Int,
        fileName: String?,
        thumbUrl: String?,
        fileLink: String?,
        thumbnail: Bitmap?
    ) {
        createNotificationChannel2(context, DOWNLOAD_CHANNEL_ID, DOWNLOAD_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH)
        val builder = NotificationCompat.Builder(context, DOWNLOAD_CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_sys_download_done)
            .setContentTitle(context.getString(R.string.utils_download_complete))
            .setContentText(fileName)
            .setAutoCancel(true)
        thumbnail?.let { builder.setLargeIcon(it) }
        fileLink?.let {
            val intent = openFileIntent(context, File(it)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            builder.setContentIntent(
                PendingIntent.getActivity(
                    context, notificationId, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
            )
        }
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.notify(notificationId, builder.build())
    }

    // ------------------------------------------------------------------ dialogs and messages

    /** Shows [message] in a toast. */
    fun noOpHandler(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    /** Asks before deleting; [onConfirm] runs on "Delete". */
    fun showDeleteDialog(activity: Context, onConfirm: () -> Unit) {
        AlertDialog.Builder(activity)
            .setTitle(R.string.utils_delete_title)
            .setMessage(R.string.utils_delete_message)
            .setPositiveButton(R.string.utils_delete) { dialog, _ ->
                dialog.dismiss()
                onConfirm()
            }
            .setNegativeButton(R.string.utils_cancel) { dialog, _ -> dialog.dismiss() }
            .show()
    }

    /**
     * Asks for a rating. "Rate" opens the store page; [callback] gets true for "Exit" and false
     * for "Later" or the store.
     */
    fun showRatingDialog(activity: Activity, callback: (Boolean) -> Any?) {
        AlertDialog.Builder(activity)
            .setTitle(R.string.utils_rate_title)
            .setMessage(R.string.utils_rate_message)
            .setPositiveButton(R.string.utils_rate) { dialog, _ ->
                dialog.dismiss()
                try {
                    activity.startActivity(
                        Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName))
                    )
                } catch (e: Exception) {
                    activity.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + activity.packageName)
                        )
                    )
                }
                callback(false)
            }
            .setNeutralButton(R.string.utils_later) { dialog, _ ->
                dialog.dismiss()
                callback(false)
            }
            .setNegativeButton(R.string.utils_exit) { dialog, _ ->
                dialog.dismiss()
                callback(true)
            }
            .show()
    }

    /** An app update has been downloaded: "Restart" passes true to [onRestart] to install it. */
    fun showUpdateDownloaded(activity: Activity, onRestart: (Boolean) -> Any?) {
        AlertDialog.Builder(activity)
            .setMessage(R.string.utils_update_downloaded)
            .setCancelable(false)
            .setPositiveButton(R.string.utils_restart) { dialog, _ ->
                dialog.dismiss()
                onRestart(true)
            }
            .show()
    }

    /** Shows the subscription terms in [message]. */
    fun showSubscriptionSheet(activity: Activity, message: String) {
        AlertDialog.Builder(activity)
            .setTitle(R.string.utils_subscription_title)
            .setMessage(message)
            .setPositiveButton(R.string.utils_ok) { dialog, _ -> dialog.dismiss() }
            .show()
    }

    fun showNotice(fragment: Fragment, type: NoticeType) {
        val context = fragment.context ?: return
        val message = when (type) {
            NoticeType.DASH_STREAM -> R.string.utils_notice_dash_stream
        }
        AlertDialog.Builder(context)
            .setMessage(message)
            .setPositiveButton(R.string.utils_ok) { dialog, _ -> dialog.dismiss() }
            .show()
    }

    fun openPrivacyPolicy(activity: Activity) {
        try {
            activity.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.utils_privacy_policy_url)))
            )
        } catch (e: Exception) {
            logError(TAG, "openPrivacyPolicy: ${e.message}")
        }
    }

    // ------------------------------------------------------------------ ad request flags

    private fun adRequestMap(tinyDb: TinyDB): HashMap<String, Boolean> {
        val json = tinyDb.getString(AD_REQUEST_MAP_KEY)
        if (json.isEmpty()) return HashMap()
        return try {
            Gson().fromJson(json, object : TypeToken<HashMap<String, Boolean>>() {}.type) ?: HashMap()
        } catch (e: Exception) {
            HashMap()
        }
    }

    private fun saveAdRequestMap(tinyDb: TinyDB, map: HashMap<String, Boolean>) {
        tinyDb.putString(AD_REQUEST_MAP_KEY, Gson().toJson(map))
    }

    /** Records whether a request for [placement] is out (true) or settled (false). */
    fun saveAdRequestStatus(tinyDb: TinyDB?, placement: AdPlacement, requested: Boolean) {
        tinyDb ?: return
        val map = adRequestMap(tinyDb)
        map[placement.name] = requested
        saveAdRequestMap(tinyDb, map)
    }

    /** Sets every placement's request flag back to false. */
    fun resetAdRequestMap(tinyDb: TinyDB?) {
        tinyDb ?: return
        val map = HashMap<String, Boolean>()
        AdPlacement.values().forEach { map[it.name] = false }
        saveAdRequestMap(tinyDb, map)
    }

    /** Logs the impression of [placementName]'s ad; its request is settled. */
    fun trackAdImpression(tinyDb: TinyDB?, placementName: String) {
        val map = tinyDb?.let { adRequestMap(it) } ?: HashMap()
        logFirebaseEvent(placementName, "impression, requested ${map[placementName] ?: false}")
        tinyDb ?: return
        map[placementName] = false
        saveAdRequestMap(tinyDb, map)
    }

    /** Logs an ad load result (every caller passes no TinyDB). */
    fun logAdStatus(tinyDb: TinyDB?, placement: AdPlacement, success: Boolean) {
        logTest("${placement.name} ad ${if (success) "loaded" else "failed to load"}")
    }

    // ------------------------------------------------------------------ ads

    /** The settings screen's banner, kept while the app runs. */
    var adView: AdView? = null

    private fun adRequest(): AdRequest = AdRequest.Builder().build()

    /** Loads a native ad: [onLoaded] gets the NativeAd, [onFailed] the LoadAdError, [onClicked] true. */
    fun loadNativeAd(
        context: Context,
        adUnitId: String,
        placement: String,
        onLoaded: ResultCallback,
        onFailed: ResultCallback,
        onClicked: ResultCallback
    ) {
        AdLoader.Builder(context, adUnitId)
            .forNativeAd(NativeAdConsentCallback(0) { ad ->
                trackAdRevenue(ad!!, adUnitId, "Native", placement)
                onLoaded(ad)
            })
            .withAdListener(AdEventListener(0, onFailed, onClicked))
            .withNativeAdOptions(
                NativeAdOptions.Builder()
                    .setVideoOptions(VideoOptions.Builder().setStartMuted(true).build())
                    .build()
            )
            .build()
            .loadAd(adRequest())
    }

    /** Loads an interstitial: [onLoaded] gets the InterstitialAd, [onFailed] runs on a failed load. */
    fun loadInterstitialAd(
        context: Context,
        placement: AdPlacement,
        adUnitId: String,
        onLoaded: ResultCallback,
        onFailed: Callback0
    ) {
        InterstitialAd.load(context, adUnitId, adRequest(), AdInterstitialCallback(adUnitId, onFailed, onLoaded, placement))
    }

    /** Loads a banner of [adSize]; [callbackAdMob] gets the AdView, or null when the load fails. */
    fun loadBannerAd(
        activity: Activity?,
        adSize: AdSize,
        adUnitId: String,
        callbackAdMob: (Any?) -> Any?,
        placement: String
    ) {
        activity ?: return
        val banner = AdView(activity)
        banner.setAdSize(adSize)
        banner.adUnitId = adUnitId
        banner.adListener = BannerAdListener(banner, adUnitId, placement) { callbackAdMob(it) }
        banner.loadAd(adRequest())
    }

    private fun adaptiveSize(context: Context, widthPx: Int): AdSize {
        val metrics = context.resources.displayMetrics
        val width = if (widthPx > 0) widthPx else metrics.widthPixels
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerSize(context, (width / metrics.density).toInt())
    }

    /** The anchored adaptive banner size for [container]'s width (the screen's before layout). */
    fun getAdaptiveAdSize(activity: Activity?, container: View): AdSize =
        adaptiveSize(activity ?: container.context, container.width)

    /** The anchored adaptive banner size for the screen's width. */
    fun getAdaptiveBannerSize(activity: Activity): AdSize = adaptiveSize(activity, 0)

    /**
     * Shows [ad] in [container], inflated from [layoutRes] inside a NativeAdView; the media view
     * is bound only [withMedia].
     */
    fun showNativeAd(activity: Activity, container: FrameLayout, ad: NativeAd, layoutRes: Int, withMedia: Boolean) {
        val adView = NativeAdView(activity)
        adView.addView(LayoutInflater.from(activity).inflate(layoutRes, adView, false))
        adView.headlineView = adView.findViewById(R.id.ad_headline)
        adView.bodyView = adView.findViewById(R.id.ad_body)
        adView.callToActionView = adView.findViewById(R.id.ad_action)
        adView.iconView = adView.findViewById(R.id.ad_icon)
        (adView.headlineView as TextView?)?.text = ad.headline
        adView.bodyView?.let { body ->
            body.visibility = if (ad.body == null) View.INVISIBLE else View.VISIBLE
            (body as TextView).text = ad.body
        }
        adView.callToActionView?.let { action ->
            action.visibility = if (ad.callToAction == null) View.INVISIBLE else View.VISIBLE
            (action as TextView).text = ad.callToAction
        }
        adView.iconView?.let { icon ->
            val drawable = ad.icon?.drawable
            icon.visibility = if (drawable == null) View.GONE else View.VISIBLE
            (icon as ImageView).setImageDrawable(drawable)
        }
        val media = adView.findViewById<MediaView?>(R.id.ad_media)
        if (withMedia && media != null && ad.mediaContent != null) {
            adView.mediaView = media
            media.setMediaContent(ad.mediaContent!!)
            media.visibility = View.VISIBLE
        } else {
            media?.visibility = View.GONE
        }
        adView.setNativeAd(ad)
        container.removeAllViews()
        container.addView(adView)
        container.visibility = View.VISIBLE
    }

    /**
     * Updates the consent information, then shows the consent form when ads may not be requested
     * yet. [onDone] gets true once consent is resolved, and also when the update fails.
     */
    fun showConsentForm(activity: Activity, info: ConsentInformation, onDone: ResultCallback) {
        info.requestConsentInfoUpdate(
            activity,
            ConsentRequestParameters.Builder().build(),
            {
                val listener = GdprConsentListener(info, onDone)
                if (UserMessagingPlatform.getConsentInformation(activity).canRequestAds()) {
                    listener.onConsentFormDismissed(null)
                } else {
                    UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, listener)
                }
            },
            NativeAdConsentCallback(0, onDone)
        )
    }

    /** Lets every paid event of [ad] (banner, interstitial, app-open or native) be logged as revenue. */
    fun trackAdRevenue(ad: Any, adUnitId: String, adType: String, placement: String) {
        val listener = PaidEventListener(0, ad, adType, adUnitId, placement)
        when (ad) {
            is AdView -> ad.setOnPaidEventListener(listener)
            is InterstitialAd -> ad.setOnPaidEventListener(listener)
            is AppOpenAd -> ad.setOnPaidEventListener(listener)
            is NativeAd -> ad.setOnPaidEventListener(listener)
        }
    }

    /** Logs one paid event of an ad as an "ad_revenue" analytics event. */
    fun logAdRevenue(ad: Any, adType: String, adUnitId: String, placement: String, adValue: AdValue) {
        logFirebaseEvent(
            "ad_revenue",
            "$adType $placement $adUnitId ${adValue.valueMicros / 1_000_000.0} ${adValue.currencyCode} " +
                "precision ${adValue.precisionType}"
        )
    }

    // ------------------------------------------------------------------ post pages


    private val SD_KEYS = listOf("browser_native_sd_url", "playable_url", "sd_src")
    private val HD_KEYS = listOf("browser_native_hd_url", "playable_url_quality_hd", "hd_src")

    /**
     * Fetches the post page at [postLink] and hands what it holds to [callback] on the calling
     * coroutine: the progressive SD/HD links, the DASH representations (the audio track last),
     * title, picture and author. A page without links (or one that could not be fetched) gives a
     * VideoInfo whose sdUrl and hdUrl are null. Cancelling the caller (the 60 s limit of the
     * starters) aborts the request.
     */
    suspend fun parseVideoPage(postLink: String, callback: (VideoInfo) -> Unit) {
        val page = fetchPage(postLink)
        val info = VideoInfo()
        info.postLink = postLink
        info.extension = "mp4"
        if (page != null) {
            info.sdUrl = findJsonString(page, SD_KEYS)
            info.hdUrl = findJsonString(page, HD_KEYS)
            val document = Jsoup.parse(page)
            info.title = document.select("meta[property=og:title]").attr("content").ifEmpty { null }
            info.thumbnailUrl = document.select("meta[property=og:image]").attr("content").ifEmpty { null }
            info.imageUrl = info.thumbnailUrl
            info.author = Regex("\"owner\":\\{[^{}]*?\"name\":\"((?:[^\"\\\\]|\\\\.)*)\"").find(page)
                ?.groupValues?.get(1)?.let { unescapeJson(it) }
            info.resolutions = getDashResolutions(page)
        }
        Log.e("parseVideoPage", "sd ${info.sdUrl} hd ${info.hdUrl} dash ${info.resolutions.size}")
        callback(info)
    }

    /**
     * The DASH representations of the first video on the page: one video-only MP4 per height
     * (type "MP4", isAudio false) and the audio track last (type "Audio"). Empty when the page
     * has no representations or no audio track to go with them.
     */
    fun getDashResolutions(page: String): ArrayList<MediaLink> {
        val list = ArrayList<MediaLink>()
        val start = page.indexOf("\"representations\":[")
        if (start < 0) return list
        val representations = try {
            JSONTokener(page.substring(start + "\"representations\":".length)).nextValue() as JSONArray
        } catch (e: JSONException) {
            return list
        }
        var audio: MediaLink? = null
        for (i in 0 until representations.length()) {
            val representation = representations.optJSONObject(i) ?: continue
            val baseUrl = representation.optString("base_url").replace("&amp;", "&")
            val mimeType = representation.optString("mime_type")
            if (baseUrl.isEmpty()) continue
            val mediaLink = MediaLink()
            mediaLink.link = baseUrl
            mediaLink.url = baseUrl
            mediaLink.mimeType = mimeType
            if (mimeType.contains("audio")) {
                mediaLink.quality = "Audio"
                mediaLink.type = "Audio"
                mediaLink.isAudio = true
                if (audio == null) audio = mediaLink
            } else if (mimeType.contains("video")) {
                mediaLink.quality = "${representation.optInt("height")}p"
                mediaLink.type = "MP4"
                mediaLink.isAudio = false
                list.add(mediaLink)
            }
        }
        if (audio == null) return ArrayList()
        list.add(audio)
        return list
    }

    /**
     * The playable (SD) MP4 link in a page source taken from the WebView: the src of a video
     * data-store, else the SD link of the page's JSON; "" when there is none.
     */
    fun getPlayableUrlFromPageSource(html: String): String {
        for (element in Jsoup.parse(html).select("[data-store]")) {
            try {
                val store = JSONObject(element.attr("data-store"))
                if (store.optString("type") == "video" && store.optString("src").isNotEmpty()) {
                    return store.optString("src").replace("&amp;", "&")
                }
            } catch (e: JSONException) {
            }
        }
        return findJsonString(html, SD_KEYS) ?: ""
    }

    fun extractVideoUrl(html: String): String = getPlayableUrlFromPageSource(html)

    /** Whether a page source read from a WebView holds a loaded page: a body with content in it. */
    fun isValidPageXml(html: String): Boolean =
        html.isNotBlank() && Jsoup.parse(html).body().children().isNotEmpty()

    /** The first non-null string value of one of [keys] in the page's JSON, unescaped. */
    private fun findJsonString(page: String, keys: List<String>): String? {
        for (key in keys) {
            val match = Regex("\"$key\":\"((?:[^\"\\\\]|\\\\.)*)\"").find(page) ?: continue
            val value = unescapeJson(match.groupValues[1])
            if (value.isNotEmpty()) return value
        }
        return null
    }

    /** Undoes the JSON escapes (\/, \uXXXX, \") and the HTML &amp; of a string taken from a page. */
    private fun unescapeJson(value: String): String {
        val text = try {
            JSONTokener("\"$value\"").nextValue() as String
        } catch (e: JSONException) {
            value.replace("\\/", "/")
        }
        return text.replace("&amp;", "&")
    }

    /**
     * GETs the page as a plain HTTP client (the Postman user agent, plus the WebView's cookies for
     * the site when logged in). Null when the page could not be had. The request is dropped when
     * the calling coroutine is cancelled.
     */
    private suspend fun fetchPage(postLink: String): String? = suspendCancellableCoroutine { continuation ->
        val connection = try {
            URL(SiteStandIn.url(postLink)).openConnection() as HttpURLConnection
        } catch (e: IOException) {
            continuation.resume(null)
            return@suspendCancellableCoroutine
        }
        continuation.invokeOnCancellation { connection.disconnect() }
        Dispatchers.IO.asExecutor().execute {
            val page = try {
                connection.setRequestProperty("User-Agent", AppConstants.POSTMAN_USER_AGENT)
                val cookies = try {
                    CookieManager.getInstance().getCookie(postLink)
                } catch (e: Exception) {
                    null
                }
                if (cookies != null) connection.setRequestProperty("Cookie", cookies)
                if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                    connection.inputStream.bufferedReader().use { it.readText() }
                } else {
                    null
                }
            } catch (e: IOException) {
                Log.e("parseVideoPage", "fetch failed: $e")
                null
            } finally {
                connection.disconnect()
            }
            if (continuation.isActive) continuation.resume(page)
        }
    }

    // ------------------------------------------------------------------ names some callers use

    fun log(message: String) = logTest(message)
    fun log(tag: String, message: String) = logDebug(tag, message)
    fun runIfAttached(fragment: Fragment, action: (Activity) -> Any?) = runIfFragmentActive(fragment, action)
    fun setAdPlacementFlag(tinyDb: TinyDB?, placement: AdPlacement, requested: Boolean) =
        saveAdRequestStatus(tinyDb, placement, requested)
    fun isSupportedUrl(url: String?) = isValidLink(url)
    fun getVideoFile(name: String, ext: String?) = createDownloadFile(name, ext)
}

// Top-level names the ad and download classes import some of these helpers under.
fun logTest(message: String) = FacebookUtils.logTest(message)
fun logError(tag: String, message: String) = FacebookUtils.logError(tag, message)
fun getDownloadDirectory(): File = FacebookUtils.getDownloadDirectory()
fun decodeBase64Bitmap(data: String?): Bitmap? = FacebookUtils.decodeBase64Bitmap(data)
fun isAppInBackground(context: Context) = FacebookUtils.isAppInBackground(context)
fun showDownloadNotification(context: Context, notificationId: Int, fileName: String?, thumbUrl: String?, fileLink: String?, thumbnail: Bitmap?) =
    FacebookUtils.showDownloadNotification(context, notificationId, fileName, thumbUrl, fileLink, thumbnail)
fun setPendingAdReset(tinyDb: TinyDB?, placement: AdPlacement, requested: Boolean) =
    FacebookUtils.saveAdRequestStatus(tinyDb, placement, requested)
