package video.downloader.save.video.social.media.models

import ads.common.FacebookUtils as BrowserLinkParser
import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.os.Build
import android.util.Log
import android.view.View
import android.widget.RemoteViews

import androidx.core.app.ActivityCompat
import androidx.core.app.ServiceCompat
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleService
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope

import app.ads.AdManager

import com.applovin.exoplayer2.a.VideoPauseListener
import com.downloader.OnCancelListener
import com.downloader.OnPauseListener
import com.downloader.OnProgressListener
import com.downloader.PRDownloader
import org.koin.android.ext.android.inject


import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Random

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext


import video.downloader.save.video.social.media.R
import video.downloader.save.video.social.media.models.database.DownloadItem
import video.downloader.save.video.social.media.models.database.TinyDB
import video.downloader.save.video.social.media.models.entities.MergingDetail
import video.downloader.save.video.social.media.utils.SharedPreferencesManager

import app.download.work.DownloadCompletionHandler
import app.download.work.DownloadProgressCallback
import app.download.work.AudioStartListener
import app.download.work.MergeAudioCallback
import app.download.work.MergeLaunchJob
import app.download.work.VideoStartListener

/**
 * Extending LifecycleService gives the service a lifecycle, so lifecycleScope coroutines and the
 * LiveData observer registered in onCreate end when the service is destroyed.
 */
class ForegroundService : LifecycleService() {

    val preferencesManager: SharedPreferencesManager by inject()
    /**
     * Koin resolves this lazily on first access. It supplies tinyDb, downloadsLiveData,
     * mergingLiveData, workingLiveData and the reporting flags read by the shutdown loop.
     */
    val downloadViewModel: AdManager by inject()
    val tinyDB: TinyDB by inject()

    /**
     * Set in onCreate and cleared in onDestroy; processMatches dereferences it with !!, so it may
     * only run between those two calls.
     */
    var appContext: Context?=null
    /**
     * Stamped by startServiceProcesses right after it schedules its foreground call.
     * showDefaultNotification uses it to skip a second promotion within 5 seconds.
     */
    var lastForegroundTime: Long = 0
    /**
     * The size in bytes of the file being downloaded, as last reported to DownloadProgressCallback.
     */
    var lastTimestamp: Long = 0
    /**
     * The steps run in this order so that notificationManager is assigned before the observer can
     * reach processMatches. An exception anywhere in the block is only logged, and super.onCreate
     * still runs.
     */
    override fun onCreate() {
        BrowserLinkParser.logError("ServiceMonitoring", "onCreate")
        try{
         appContext = this.applicationContext
         // A failed cast leaves the field null, and every later notify or cancel in this class
         // goes through ?. and becomes a no-op.
         notificationManager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
         // Promotes the service at once with the generic notification, before any download item is
         // known.
         showDefaultNotification()
            handleLiveDataObservers()
         // Marks the generic notification as shown; removeDefaultDownloadNotification writes false
         // to the same key.
         downloadViewModel.tinyDb.putBoolean("defaultNotifActive",true)
        }catch (e:Exception){
            Log.e("CHECK_EXCEPTION", "Foreground onCreate fails: " + e.message)
        }

        super.onCreate()
    }

    /**
     * Builds the generic notification on the calling thread, then makes the foreground call from a
     * lifecycleScope coroutine. If startServiceProcesses stamped lastForegroundTime at 10000 ms
     * and this runs at 13000 ms, the gap is 3000 < 5000, so it returns without posting. A fresh
     * instance has 0 and always proceeds.
     */
    fun showDefaultNotification() {
        try {

                if (System.currentTimeMillis() - lastForegroundTime < 5000) return
                val notificationDefault = createDefaultNotification()

                lifecycleScope.launch(Dispatchers.Main) {
                    withContext(Dispatchers.IO + CoroutineExceptionHandler { _, _ ->

                    }) {
                        delay(0L)
                        val isGranted2 = ActivityCompat.checkSelfPermission(
                            this@ForegroundService,
                            Manifest.permission.POST_NOTIFICATIONS
                        ) == PackageManager.PERMISSION_GRANTED
                        // With the permission granted on API 33+, the data-sync service type is
                        // passed. Every other case falls back to the manifest-declared type. Both
                        // branches use foreground id 2.
                        if (isGranted2 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            ServiceCompat.startForeground(this@ForegroundService,2,notificationDefault,
                                ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
                        } else {
                            startForeground(
                                2,
                                notificationDefault,
                                ServiceInfo.FOREGROUND_SERVICE_TYPE_MANIFEST
                            )
                        }
                    }

                }

        } catch (e: Exception) {
            Log.e("CHECK_EXCEPTION", "foregroundDefaultNotification fails: " + e.message)
        }
    }
    /**
     * Used for the foreground notification that shows before any item is attached. Above API 30 a
     * separate layout is chosen, and only that branch marks the notification silent.
     */
    fun createDefaultNotification(): Notification {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id here must equal the one passed to the builder below, or the
            // notification is posted to a channel that was never created.
            BrowserLinkParser.createNotificationChannel2(
                applicationContext,
                "LOG_TAG_DOWNLOADSERVICE",
                "Video Download Background Service",
                NotificationManager.IMPORTANCE_HIGH
            )
        }
        val notificationBuilder = NotificationCompat.Builder(
            getApplicationContext(),
            "LOG_TAG_DOWNLOADSERVICE"
        )


        // RemoteViews inflates the layout from the named package, so this literal must be the
        // package that holds the layout resource.
        var contentView = RemoteViews("video.downloader.save.video.social.media",
            R.layout.layout_default_download_notif)

        // SDK_INT > R means API 31 and up, which gets the _12 layout variants.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            contentView = RemoteViews("video.downloader.save.video.social.media",
                R.layout.layout_default_download_notif_12)
        }

        val notification: Notification
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            notification = notificationBuilder.apply {
                setContentTitle("Video Downloader")
                setSmallIcon(R.drawable.ic_notification_small)
                setOnlyAlertOnce(true)
                setColor(ContextCompat.getColor(applicationContext,R.color.colorPrimary))
                setSilent(true)
                setCustomContentView(contentView)
                setCustomBigContentView(contentView)
                setShowWhen(true)
                setContentText("Video Downloader")
                setWhen(System.currentTimeMillis())
                setOngoing(true)
            }.build()
        } else {
            notification = notificationBuilder.apply {
                setContentTitle("Video Downloader")
                setSmallIcon(R.drawable.ic_notification_small)
                setOnlyAlertOnce(true)
                setColor(ContextCompat.getColor(applicationContext,R.color.colorPrimary))
                setCustomContentView(contentView)
                setCustomBigContentView(contentView)
                setShowWhen(true)
                setContentText("Video Downloader")
                setWhen(System.currentTimeMillis())
                setOngoing(true)
            }.build()
        }

        // Plain assignment replaces every flag the builder set, leaving FLAG_ONGOING_EVENT alone.
        notification.flags = Notification.FLAG_ONGOING_EVENT
        return notification
    }

    /**
     * On each non-empty emission, keeps the persisted ongoing entries whose databaseItemId equals
     * the id of some emitted item. For example, with persisted ids [5, 7, 9] and emitted ids [7,
     * 11], the matching set is {7}. A null or empty emission does nothing. By LiveData rules the
     * observer only receives values once the service lifecycle is at least STARTED.
     */
    fun handleLiveDataObservers(){
        try {
            downloadViewModel.downloadsLiveData.observe(this@ForegroundService, Observer { items ->
                try {
                    if (items != null &&  items.size > 0){
                        val ongoingDownload = preferencesManager.readOngoingDownloadsList()
                        val matchingItems = ongoingDownload.filter { item ->
                            items.any { it.id == item.databaseItemId }
                        }.toSet()
                        if(matchingItems.isNotEmpty()) {
                            processMatches(ongoingDownload,matchingItems)
                        }
                    }

                }
                catch (e:Exception){
                    Log.e("CHECK_EXCEPTION", "handleLiveDataObservers inner fails: " + e.message)
                }
            })
        }
        catch (e:Exception){
            Log.e("CHECK_EXCEPTION", "handleLiveDataObservers fails: " + e.message)
        }
    }
    /**
     * For every persisted entry whose id is in the matching set, this posts a fresh progress
     * notification under the entry's notificationId. It may start the audio part and then restarts
     * the video download at the entry's index. Nothing at all is restarted for an entry when
     * notification permission is missing on API 33 and up.
     */
    private fun processMatches(ongoingDownload:ArrayList<DownloadListItem>,matchingItems:Set<DownloadListItem>){
        try {
            // Below API 33 there is no runtime notification permission, so the check counts as
            // granted.
            val isGranted = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.POST_NOTIFICATIONS
            ) == PackageManager.PERMISSION_GRANTED

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                BrowserLinkParser.createNotificationChannel2(
                    appContext!!,
                    "LOG_TAG_DOWNLOADSERVICE",
                    "Video Download Background Service",
                    NotificationManager.IMPORTANCE_HIGH
                )
            }

            ongoingDownload.filter { item ->
                matchingItems.any { it.databaseItemId == item.databaseItemId }
            }
                .forEach { item ->
                    if(isGranted){
                        // A null notificationId throws here, and the outer catch abandons every
                        // remaining entry in this pass.
                        val NOTIFICATION_ID = item.notificationId!!.toInt()

                        val builder = NotificationCompat.Builder(
                            this.applicationContext,
                            "LOG_TAG_DOWNLOADSERVICE"
                        )

                        // The whole restart, including both downloads, sits inside this block, so
                        // a null notificationManager skips it silently.
                        notificationManager?.apply {
                            val formattedTime = SimpleDateFormat(
                                "hh:mm aaa",
                                Locale.getDefault()
                            ).format(Date())
                            var contentView = RemoteViews(
                                this@ForegroundService.packageName,
                                R.layout.layout_custom_progress_notification
                            )
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                                contentView = RemoteViews(
                                    this@ForegroundService.packageName,
                                    R.layout.layout_custom_progress_notification_12
                                )
                            }
                            contentView.setTextViewText(
                                R.id.tvNotifTitle,
                                item.item!!.filename + "." + item.item!!.ext
                            )
                            contentView.setTextViewText(R.id.tvNotifTime, formattedTime)
                            item.item!!.size = 0

                            val notif: Notification
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                                notif = builder.apply {
                                    setContentTitle(item.downloadItem!!.filename + "." + item.downloadItem!!.ext)
                                    setSmallIcon(R.drawable.ic_notification_small)
                                    setOnlyAlertOnce(true)
                                    setColor(
                                        ContextCompat.getColor(
                                            this@ForegroundService,
                                            R.color.colorPrimary
                                        ))
                                    setSilent(true)
                                    setCustomContentView(contentView)
                                    setCustomBigContentView(contentView)
                                    setShowWhen(true)
                                    setContentText("Video Downloader")
                                    setWhen(System.currentTimeMillis())
                                    setOngoing(true)
                                }.build()
                            } else {
                                notif = builder.apply {
                                    setContentTitle(item.downloadItem!!.filename + "." + item.downloadItem!!.ext)
                                    setSmallIcon(R.drawable.ic_notification_small)
                                    setOnlyAlertOnce(true)
                                    setColor(
                                        ContextCompat.getColor(
                                            this@ForegroundService,
                                            R.color.colorPrimary
                                        ))
                                    setCustomContentView(contentView)
                                    setCustomBigContentView(contentView)
                                    setShowWhen(true)
                                    setContentText("Video Downloader")
                                    setWhen(System.currentTimeMillis())
                                    setOngoing(true)
                                }.build()
                            }

                            // Unlike the generic notification, the extra flag is OR'ed in here, so
                            // the flags the builder set are kept.
                            notif.flags = notif.flags or
                                Notification.FLAG_NO_CLEAR // This ensures the notification cannot be cleared

                            notificationManager?.notify(NOTIFICATION_ID, notif)


                            // The audio part is restarted here only when the item is flagged with
                            // isDownloadWithInitialResolution. The position passed is the index of
                            // the first persisted entry with the item's id.
                            if (preferencesManager.isDownloadWithInitialResolution(item.item!!.id)) {
                                item.item?.let {
                                    performAudioDownloadingItem(
                                        ongoingDownloads = ongoingDownload,
                                        databaseId = it.id,
                                        position = ongoingDownload.indexOfFirst { it.databaseItemId == item.item!!.id }
                                    )

                                }
                            }
                            // Both the audio and video restarts locate the entry by id with find
                            // or indexOfFirst. With duplicate ids, every duplicate resolves to the
                            // index of the first one.
                            val ifAudioMergingItem =
                                ongoingDownload.find { it.databaseItemId == item.item!!.id }
                            ifAudioMergingItem?.let {
                                val pos =
                                    ongoingDownload.indexOf(ongoingDownload.find { it.databaseItemId == item.item!!.id!! })
                                if (pos != -1) {
                                    downloadVideo(
                                        notificationId = it.notificationId!!,
                                        builder = builder,
                                        position = ongoingDownload.indexOf(
                                            ongoingDownload.find {
                                                it.databaseItemId == item.item!!.id!!
                                            }),
                                        ongoingDownloads = ongoingDownload
                                    )

                                }
                            }

                        }

                    }

                }

        }catch (e:Exception){
            Log.e("CHECK_EXCEPTION", "processMatches fails: " + e.message)
        }
    }


    /**
     * Assigned in onCreate and nulled in onDestroy. Each use goes through ?. so calls after
     * destruction post nothing.
     */
    var notificationManager: NotificationManager? = null

    /**
     * Uses its own CoroutineScope on Dispatchers.Default rather than lifecycleScope, so this work
     * is not cancelled when the service's lifecycle ends.
     */
    private fun handleServiceWork(intent: Intent?){
        CoroutineScope(Dispatchers.Default).launch {
            try {
                startServiceProcesses(intent)
            }
            catch (e:Exception){
                Log.e("CHECK_EXCEPTION", "onStartCommand fails: " + e.message)
            }
        }
    }

    /**
     * Synchronized on the service instance, so two start commands cannot interleave their read,
     * append and save of the persisted ongoing list.
     */
    @Synchronized
    internal fun startServiceProcesses(intent: Intent?){
        try {
            val ongoingDownloads = preferencesManager.readOngoingDownloadsList()

            // A missing extra, or one of another type, yields null through as?, and the let below
            // then skips everything.
            val serviceDownloadItem = intent?.getSerializableExtra("serviceDownloadItem") as? DownloadListItem

            // Callers must use the exact key "exsistingIndex". -1, or a missing key, means a new
            // item to append; any other value is taken as an index into the persisted list.
            val existingIndex = if (intent != null) {
                if (intent.hasExtra("exsistingIndex")) {
                    intent.getIntExtra("exsistingIndex", -1)
                } else {
                    -1
                }
            } else {
                -1
            }


            serviceDownloadItem?.let {item ->

                if (existingIndex == -1){
                    // Appending and saving before the download starts makes the new entry's
                    // position lastIndex. For example, with 2 stored entries the new one is at
                    // index 2, and that index travels into every listener.
                    ongoingDownloads.add(item)
                    Log.e("CHECK_INTERNET","201 - "+ ongoingDownloads )
                    preferencesManager.saveOngoingDownloadsList(ongoingDownloads)

                }

                val ongoingDownloadIndex = if (existingIndex == -1) ongoingDownloads.lastIndex else existingIndex
                if (ongoingDownloadIndex != -1){
                    if (ongoingDownloads.size > 0){
                        // This reads the stored entry at the index, not the intent's object, so
                        // for an existing index the download uses whatever was persisted there.
                        val item = ongoingDownloads[ongoingDownloadIndex]


                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                            BrowserLinkParser.createNotificationChannel2(
                                applicationContext,
                                "LOG_TAG_DOWNLOADSERVICE",
                                "Video Download Background Service",
                                NotificationManager.IMPORTANCE_HIGH
                            )
                        }
                        val builder = NotificationCompat.Builder(
                            applicationContext,
                            "LOG_TAG_DOWNLOADSERVICE"
                        )


                            // Fills the notification's time field, for example "03:07 PM" in the
                            // device locale.
                            val formattedTime = SimpleDateFormat(
                                "hh:mm aaa",
                                Locale.getDefault()
                            ).format(Date())
                            var contentView = RemoteViews(
                                "video.downloader.save.video.social.media",
                                R.layout.layout_custom_progress_notification
                            )
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                                contentView = RemoteViews(
                                    "video.downloader.save.video.social.media",
                                    R.layout.layout_custom_progress_notification_12
                                )
                            }
                            contentView.setTextViewText(
                                R.id.tvNotifTitle,
                                item.item!!.filename + "." + item.item!!.ext
                            )
                            contentView.setTextViewText(R.id.tvNotifTime, formattedTime)


                            val notif: Notification
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                                notif = builder.apply {
                                    setContentTitle(item.downloadItem!!.filename + "." + item.downloadItem!!.ext)
                                    setSmallIcon(R.drawable.ic_notification_small)
                                    setOnlyAlertOnce(true)
                                    setColor(
                                        ContextCompat.getColor(
                                            applicationContext,
                                            R.color.colorPrimary
                                        ))
                                    setSilent(true)
                                    setCustomContentView(contentView)
                                    setCustomBigContentView(contentView)
                                    setShowWhen(true)
                                    setContentText("Video Downloader")
                                    setWhen(System.currentTimeMillis())
                                    setOngoing(true)
                                }.build()
                            } else {
                                notif = builder.apply {
                                    setContentTitle(item.downloadItem!!.filename + "." + item.downloadItem!!.ext)
                                    setSmallIcon(R.drawable.ic_notification_small)
                                    setOnlyAlertOnce(true)
                                    setColor(
                                        ContextCompat.getColor(
                                            applicationContext,
                                            R.color.colorPrimary
                                        ))
                                    setCustomContentView(contentView)
                                    setCustomBigContentView(contentView)
                                    setShowWhen(true)
                                    setContentText("Video Downloader")
                                    setWhen(System.currentTimeMillis())
                                    setOngoing(true)
                                }.build()
                            }

                            // The same item notification also becomes the foreground notification
                            // under id 2, replacing the generic one.
                            lifecycleScope.launch(Dispatchers.Main) {

                                withContext(Dispatchers.IO + CoroutineExceptionHandler { _, _ ->

                                }) {
                                    delay(0L)

                                    val isGranted =  Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || ActivityCompat.checkSelfPermission(
                                        this@ForegroundService,
                                        Manifest.permission.POST_NOTIFICATIONS
                                    ) == PackageManager.PERMISSION_GRANTED
                                    if (isGranted&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                        ServiceCompat.startForeground(this@ForegroundService,2,notif,
                                            ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
                                    } else {
                                        startForeground(
                                            2,
                                            notif,
                                            ServiceInfo.FOREGROUND_SERVICE_TYPE_MANIFEST
                                        )
                                    }
                                }

                            }
                            // Stamped as soon as the coroutine is launched, before it has run, so
                            // showDefaultNotification stays quiet for the next 5 seconds.
                            lastForegroundTime = System.currentTimeMillis()

                            BrowserLinkParser.logError("ServiceMonitoring", "startForeground")
                            val NOTIFICATION_ID = item.notificationId


                            // The item's own notification id carries a second copy of the same
                            // notification, which progress and completion callbacks later update
                            // or cancel.
                            if (NOTIFICATION_ID != null) {
                                notificationManager?.notify(NOTIFICATION_ID.toInt(), notif)
                            }




                            // The MergingDetail must be saved before the audio download, because
                            // performAudioDownloadingItem looks it up by databaseId and starts no
                            // request when it is missing.
                            if (!preferencesManager.isDownloadWithInitialResolution(item.item!!.id)){
                                val mergingItem = MergingDetail()
                                mergingItem.databaseItemId =  item.item!!.id
                                mergingItem.originalFileName =  item.item!!.filename!!
                                val mergingItems = preferencesManager.readMergingList()
                                mergingItems.add(mergingItem)
                                preferencesManager.saveMergingList(mergingItems)
                                performAudioDownloadingItem(ongoingDownloads,item.item!!.id,ongoingDownloadIndex)
                            }

                            // The video download starts in both cases, so when audio is also
                            // fetched the two requests run side by side.
                            downloadVideo(
                                notificationId = item.notificationId!!,
                                builder = builder,
                                position = ongoingDownloadIndex,
                                ongoingDownloads = ongoingDownloads
                            )



                    }

                }

            }

        }catch (e:Exception){
            Log.e("CHECK_EXCEPTION", "startServiceProcesses fails: " + e.message)
        }
    }





    /**
     * Each start command launches its own work coroutine and its own polling loop, so repeated
     * commands leave several loops checking the same persisted state.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        BrowserLinkParser.logError("ServiceMonitoring", "onStartCommand")
        lifecycleScope.launch(Dispatchers.IO) {
            handleServiceWork(intent)
        }


        // Every 4 seconds the loop decides whether the service can shut down. It leaves through
        // stopSelf in the no-permission branch or through break after cleanup.
        lifecycleScope.launch(Dispatchers.IO) {
            while (true) {
                delay(4000) // Delay for 4 seconds
                    // Without notification permission the cleanup path below is skipped entirely.
                    // The loop only checks whether everything is idle, and stops the service if
                    // so.
                    if (ActivityCompat.checkSelfPermission(
                            this@ForegroundService,
                            Manifest.permission.POST_NOTIFICATIONS
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        val ongoingDownloads = preferencesManager.readOngoingDownloadsList()
                        // Idle means: no persisted ongoing entries, no unfinished merging detail,
                        // no unfinished item in mergingLiveData or workingLiveData, and neither
                        // reporting flag set on AdManager.
                        if (ongoingDownloads.isEmpty() && !preferencesManager.readMergingList()
                                .any { !it.done } && !downloadViewModel.mergingLiveData.value.orEmpty()
                                .any { !it.done } && !downloadViewModel.workingLiveData.value.orEmpty()
                                .any { !it.done } && !downloadViewModel.workingLiveData.value.orEmpty()
                                .any { !it.done } &&!downloadViewModel.isReporting &&!downloadViewModel.isReportingComplete){
                            stopSelf()
                            return@launch
                        }
                        continue

                    }



                val ongoingDownloadsList = preferencesManager.readOngoingDownloadsList()

                // all() is true on an empty list, so an empty ongoing list counts as finished
                // here.
                val isAllOngoingDownloadsDone = ongoingDownloadsList.all { it.isDone }
                if (isAllOngoingDownloadsDone){
                    delay(2000) // Delay for 2 seconds
                    // Re-reading after the pause catches items that were added or reopened during
                    // the 2 seconds.
                    val currentOngoingDownloadsList = preferencesManager.readOngoingDownloadsList()
                    val isAllCurrentOngoingDownloadsDone = currentOngoingDownloadsList.all { it.isDone }
                    val isMergingListNotEmpty = preferencesManager.readMergingList().any { !it.done }
                    if (!isAllCurrentOngoingDownloadsDone || isMergingListNotEmpty){
                        continue
                    }
                    val mergingItemList = downloadViewModel.mergingLiveData.value.orEmpty()
                    val pendingMergingItemList = mergingItemList.any { !it.done }
                    if (pendingMergingItemList){
                        continue
                    }

                    val workingItemList = downloadViewModel.workingLiveData.value.orEmpty()
                    val pendingWorkingItemList = workingItemList.any { !it.done }
                    if (pendingWorkingItemList){
                        continue
                    }

                    // postValue delivers on the main thread later, so after the 2-second pause the
                    // values are checked again. If either list is still non-empty, the loop goes
                    // round once more.
                    if (!downloadViewModel.mergingLiveData.value.isNullOrEmpty()||!downloadViewModel.workingLiveData.value.isNullOrEmpty()){
                        downloadViewModel.mergingLiveData.postValue(ArrayList())
                        downloadViewModel.workingLiveData.postValue(ArrayList())
                        downloadViewModel.workingLiveData.postValue(ArrayList())
                    }
                    delay(2000) // Delay for 2 seconds
                    if (!downloadViewModel.mergingLiveData.value.isNullOrEmpty()||!downloadViewModel.workingLiveData.value.isNullOrEmpty()){
                        continue
                    }
                    // Finished merges are pruned first; the ongoing list is cleared and the
                    // service removed only when no merge entry at all remains, otherwise polling
                    // continues.
                    deleteDownloadedFiles()
                    if (preferencesManager.readMergingList().isEmpty()) {
                        preferencesManager.saveOngoingDownloadsList(ArrayList())
                        removeDefaultDownloadNotification()
                        break
                    }


                }

            }
        }

        return super.onStartCommand(intent, flags, startId)
    }
    companion object{
        const val DEFAULT_INDEX = 0
        /**
         * Same channel id and name as the string literals used throughout this class.
         */
        const val CHANNEL_ID = "LOG_TAG_DOWNLOADSERVICE"
        const val CHANNEL_NAME = "Video Download Background Service"
        const val CHANNEL_DESCRIPTION = "Progress of video downloads"

        /**
         * An id for an item's progress or completion notification, drawn from 3..999 (seeded with
         * the time) so that it never replaces the foreground notification, id 2.
         */
        fun newNotificationId(seed: Long = System.currentTimeMillis()): Int = Random(seed).nextInt(997) + 3

    }
    /**
     * Deletes the audio parts of finished merges still on disk and drops those merge entries.
     */
    fun deleteDownloadedFiles() {
        // For example, with merge entries [A finished, B running], A's audio file is deleted if
        // its path is set, and [B] is saved back. Delete failures, such as a file already gone,
        // are ignored.
        val mergingList = preferencesManager.readMergingList()
        val finished = mergingList.filter { it.isMergingDone }
        if (finished.isEmpty()) return
        finished.forEach { detail -> detail.audioPath?.let { File(it).delete() } }
        // Removal goes by equality with the finished entries, so any entry equal to a finished one
        // is dropped too.
        mergingList.removeAll(finished.toSet())
        preferencesManager.saveMergingList(mergingList)
    }

    /**
     * Reads the persisted list, not a caller's copy. It returns true for an empty list and false
     * at the first entry not marked done, for example [done, pending] gives false.
     */
    fun areAllOngoingDownloadsDone(): Boolean {

        val ongoingDownloadList = preferencesManager.readOngoingDownloadsList()
        BrowserLinkParser.logError("ServiceMonitoring", "areAllOngoingDownloadsDone")
        if (!ongoingDownloadList.isNullOrEmpty() && ongoingDownloadList.size > 0) {

            for (i in ongoingDownloadList.indices) {

                if (!ongoingDownloadList[i].isDone) {
                    BrowserLinkParser.logError("ServiceMonitoring", "Found Pending Download")
                    return false
                }

            }
        }
        BrowserLinkParser.logError("ServiceMonitoring", "No Pending Download Found")
        return true
    }


    /**
     * Marks the entry at position done and passes the whole caller-held list to
     * saveOngoingDownloadsList. It then cancels the item's notification, and once every persisted
     * entry is done, clears the list and tears down the service. An out-of-range position throws,
     * and the catch only logs it.
     */
    fun removeNotification(ongoingDownloads:ArrayList<DownloadListItem>,position:Int,NOTIFICATION_ID: Int){

        try {
            if (ongoingDownloads.size > 0) {

                ongoingDownloads[position].isDone = true


                Log.e("CHECK_INTERNET","206 - "+ ongoingDownloads )
                preferencesManager.saveOngoingDownloadsList(ongoingDownloads)

                notificationManager?.cancel(NOTIFICATION_ID)

                try {
                    // Called only once no other item is still pending.
                    if (areAllOngoingDownloadsDone()) stopForeground(true)
                }
                catch (e:Exception) {
                }

                // This check reads back the list saved just above, so it already sees the isDone
                // flag set for this position.
                if (areAllOngoingDownloadsDone()) {
                        Log.e("CHECK_INTERNET","207")
                        preferencesManager.saveOngoingDownloadsList(ArrayList())
                        removeDefaultDownloadNotification()

                }


            }

        } catch (e2: Exception) {
            Log.e("CHECK_EXCEPTION", "Exception in removeNotification: " + e2.message)
        }
    }
    /** removeDefaultDownloadNotification under the name DelayedStopJob calls. */
    fun stopForegroundService() = removeDefaultDownloadNotification()

    /**
     * Clears the defaultNotifActive flag, cancels foreground id 2, and then stops both foreground
     * state and the service. A failure in stopping is logged, and the flag and cancel have already
     * taken effect.
     */
    fun removeDefaultDownloadNotification() {
        try {
            downloadViewModel.tinyDb.putBoolean("defaultNotifActive", false)
            notificationManager?.cancel(2)
            try {
                stopForeground(true)
                stopSelf()
            } catch (e: Exception) {
                Log.e("CHECK_EXCEPTION", "removeDefaultDownloadNotification startservice fails: " + e.message)

            }

        } catch (e: Exception) {
            Log.e("CHECK_EXCEPTION", "removeDefaultDownloadNotification fails: " + e.message)
        }
    }

    /**
     * Picks the target file first. If fileLink is set and "<fileLink>.temp" exists, the request
     * reuses fileLink. Otherwise a fresh file comes from getVideoFile(filename, ext). Only when
     * fileLink was null is the fresh path written back to fileLink. The request then gets start,
     * progress, pause and completion listeners that all carry this position and list.
     */
    fun downloadVideo(notificationId: Int, builder: NotificationCompat.Builder, position: Int, ongoingDownloads: ArrayList<DownloadListItem>) {
        try {
            if (ongoingDownloads.size > 0) {
                try {
                    val item = ongoingDownloads[position]
                    var videoFile: File? = null
                    if (item.item?.fileLink != null) {
                        var isFile = item.item!!.fileLink!! + ".temp"
                        val fileExist = File(isFile)
                        if (!fileExist.exists()) {
                            videoFile = item.item!!.filename?.let {
                                BrowserLinkParser.getVideoFile(
                                    it,
                                    item.item!!.ext
                                )
                            }
                        } else {
                            videoFile = File(item.item!!.fileLink!!)
                        }
                    } else {
                        videoFile = item.item?.filename?.let {
                            BrowserLinkParser.getVideoFile(
                                it,
                                item.item!!.ext
                            )
                        }
                        item.item?.fileLink = videoFile?.absolutePath
                    }
                    if (videoFile != null) {
                        // return leaves downloadVideo itself, so no request is built for an entry
                        // without an item.
                        val downloadItem = item.item ?: return

                        val request = PRDownloader.download(downloadItem.link, videoFile.parentFile?.absolutePath,videoFile.name).build().apply {
                            onStartOrResumeListener = VideoStartListener(position,item,this@ForegroundService)
                            onProgressListener = DownloadProgressCallback(this@ForegroundService,item,position,notificationId,builder,ongoingDownloads)
                            onPauseListener = VideoPauseListener(position,item,this@ForegroundService,ongoingDownloads)
                        }
                        // PRDownloader's start returns an Int id, which is kept on the item as a
                        // Long.
                        downloadItem.downloadId = request.start(
                            DownloadCompletionHandler(
                                item, this, notificationId,
                                videoFile, builder, position,ongoingDownloads
                            )).toLong()

                    }
                } catch (e: Exception) {
                    Log.e("CHECK_EXCEPTION", "ongoingDownloads size > 0 fails: " + e.message)
                }

            }
        } catch (e: Exception) {
            Log.e("CHECK_EXCEPTION", "downlaodVideo fails: " + e.message)
        }

    }

    /**
     * Acts only when the entry at position has an audioUrl and a MergingDetail exists for
     * databaseId. The file is named "<millis>_id_<databaseItemId>.aac", for example
     * "<millis>_id_42.aac". Completion goes to MergeAudioCallback, and pause, cancel and progress
     * are no-ops. The returned request id is stored as downloadIdAudio.
     */
    fun performAudioDownloadingItem(ongoingDownloads: ArrayList<DownloadListItem>, databaseId: Int, position: Int){

        try {
            if (ongoingDownloads.size >0){
                val ongoingItem = ongoingDownloads[position]
                ongoingItem.audioUrl?.let {
                    val item = preferencesManager.getItemInMergingList(databaseId)

                    val videoLink =  ongoingItem.audioUrl
                    val audioFileName = System.currentTimeMillis().toString() + "_id_" + item?.databaseItemId
                    val audioFile =  BrowserLinkParser.getVideoFile(audioFileName,"aac")
                    item?.tempAudioFileName = "$audioFileName.aac"


                    if (item != null){
                        val request = PRDownloader.download(videoLink, audioFile.parentFile?.absolutePath,audioFile.name).build().apply {
                            onStartOrResumeListener = AudioStartListener(item,this@ForegroundService,databaseId)
                            onPauseListener = OnPauseListener {}
                            onCancelListener = OnCancelListener {}
                            onProgressListener = OnProgressListener {}
                        }
                        item.downloadIdAudio = request.start(
                            MergeAudioCallback(
                                item,
                                audioFile,
                                this,
                                databaseId,
                                position,
                                ongoingDownloads
                            ))
                    }




                }
            }
        }
        catch (e:Exception){
            Log.e("CHECK_EXCEPTION", "performAudioDownloadingItem fails: " + e.message)
        }
    }



    /**
     * Returns at once when no MergingDetail exists for databaseId. Otherwise it adds item to
     * mergingLiveData and runs MergeLaunchJob on the main thread. LiveData.setValue is main-thread
     * only, so calling this off the main thread throws into the catch, and no merge starts.
     */
    fun mergeAudioAndVideo(
        databaseId: Int,
        item: DownloadItem?,
        audioFile: File?,
        processedId:Int,
        position:Int,
        ongoingDownloads:ArrayList<DownloadListItem>
    ){
        val adManager = downloadViewModel
        try {
            val mergingItem = preferencesManager.getItemInMergingList(databaseId) ?: return
            val itemList = adManager.mergingLiveData.value ?: ArrayList()
            // A null item throws here, which is caught and logged, so no merge starts.
            itemList.add(item!!)

            adManager.mergingLiveData.value = itemList
            if (adManager.mergingLiveData.value?.contains(item) == false) adManager.mergingLiveData.value?.add(item)
            // A fresh scope on Dispatchers.Main, not lifecycleScope, so the merge job is not
            // cancelled with the service's lifecycle.
            CoroutineScope(Dispatchers.Main).launch {
                // processedId -1 or a null filename skips the merge, leaving item listed in
                // mergingLiveData without a start time.
                if (processedId !=-1 && item.filename != null){
                    mergingItem.mergingStartTime = System.currentTimeMillis()

                    MergeLaunchJob(
                        this@ForegroundService,
                        item,
                        position,
                        mergingItem,
                        databaseId,
                        audioFile,
                        processedId,
                        ongoingDownloads
                    ).invoke()

                    // Once any persisted merge is done, the LiveData list is rebuilt from
                    // AdManager.getMergingDownloadItems.
                    if (preferencesManager.readMergingList().any { it.done }) {
                        adManager.mergingLiveData.postValue(adManager.getMergingDownloadItems())
                    }




                }



            }

        } catch (e: Exception) {
            Log.e("CHECK_EXCEPTION", "mergeAudioAndVideo: fails " + e.message)
        }

    }

    /**
     * Reuses the caller's builder, so title, icon and ongoing state set when the download started
     * carry over; only the content views change. The progress bar and size text are hidden and the
     * merge-progress row is shown, all under the item's own notification id.
     */
    fun updateNotificationForMerging(notificationId: Int, builder: NotificationCompat.Builder, position: Int, ongoingDownloads: ArrayList<DownloadListItem>) {
        try {
            if (ongoingDownloads.size > 0) {

                val ongoingItem = ongoingDownloads[position]
                BrowserLinkParser.logError("ServiceMonitoring", "updateNotificationForMerging")

                var contentView = RemoteViews(
                    "video.downloader.save.video.social.media",
                    R.layout.layout_custom_progress_notification
                )
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                    contentView = RemoteViews(
                        "video.downloader.save.video.social.media",
                        R.layout.layout_custom_progress_notification_12
                    )
                }
                contentView.setTextViewText(
                    R.id.tvNotifTitle,
                    ongoingItem.item!!.filename + "." + ongoingItem.item!!.ext
                )
                contentView.setViewVisibility(R.id.progress_bar, View.GONE)
                contentView.setViewVisibility(R.id.size_text, View.GONE)
                contentView.setViewVisibility(R.id.llMergeProgress, View.VISIBLE)
                builder.apply {
                    setCustomContentView(contentView)
                    setCustomBigContentView(contentView)
                }


                notificationManager?.notify(notificationId, builder.build())
            }
        } catch (e: Exception) {
            Log.e("CHECK_EXCEPTION", "updateNotificationForMerging fails: " + e.message)
        }
    }

    /**
     * onDestroy runs on the main thread, so setValue is allowed. After downloadsLiveData is set to
     * null, an observer registered later receives null first, and handleLiveDataObservers ignores
     * it.
     */
    override fun onDestroy() {
        lastForegroundTime =0
        downloadViewModel.downloadsLiveData.value = null
        BrowserLinkParser.logError("ServiceMonitoring", "onDestroy")
        notificationManager = null
        appContext = null

        super.onDestroy()
    }

}
