/*
 * Plays one video file in a VideoView with its own controls: play/pause, a seek bar polled every
 * 500 ms, zoom, manual rotate, and accelerometer listening while the system auto-rotate setting is
 * on. Its open and share actions are chosen to fit where the file came from. onCreate builds the
 * controls and then calls openIntent. That asks for media permission when another app hands over a
 * URI, and otherwise calls handleIntent; each source ends in play and loadVideo. Leaving goes
 * through onBackPressed, which may show the back-press interstitial first, then through
 * executeBackWorking.
 */
package video.downloader.save.video.social.media.view.activities

import android.app.ActivityManager
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.database.ContentObserver
import android.hardware.Sensor
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.SeekBar
import android.widget.VideoView
import androidx.activity.viewModels
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.lifecycleScope
import ads.common.AppConstants
import ads.common.FacebookUtils
import app.ads.AdManager
import app.handlers.AutoRotateSensorListener
import app.handlers.FileActionClickListener
import app.handlers.LocaleActivity
import app.handlers.NotificationFlagResetJob
import app.handlers.PlayerActionClickListener
import app.handlers.PlayerCallback
import app.handlers.PlayerControlsClickListener
import app.handlers.PlayerObserver
import app.handlers.VideoPlayerCopyTask
import app.handlers.VideoPlayerOpenTask
import app.handlers.hideControlsDelayed
import app.handlers.markPermissionDialogShown
import binding.PlayerControlsBinding
import com.bumptech.glide.Glide
import com.fast.billingclient.billing.BillingProcessorViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.koin.android.ext.android.get
import video.downloader.save.video.social.media.R
import video.downloader.save.video.social.media.models.database.TinyDB
import video.downloader.save.video.social.media.models.enums.AdPlacement
import java.io.File

/**
 * Plays one video file in a VideoView. What to play comes from the intent: a content or file URI
 * (another app's "open with"), a "URI" extra holding a path (the dashboard hands external files on
 * this way), or else the item the caller left in the shared AdManager: adSettings when
 * isFromAllVideosTab is true, adConfig (a finished download) otherwise.
 */
class VideoPlayerActivity : LocaleActivity() {

    /**
     * Holds what the caller left to play (adSettings, adConfig) and the ad-state LiveData this
     * screen reads and writes.
     */
    val adManager: AdManager = get()
    val tinyDb: TinyDB = get()
    /**
     * When isAvailable() is true on this model, no back-press interstitial is requested or shown
     * and no rating flag is raised.
     */
    val billingViewModelLazy: Lazy<BillingProcessorViewModel> = viewModels()

    var binding: PlayerControlsBinding? = null
    var playerHolder: PlayerHolder? = null

    /** Zoom step 0..3 of the zoom button, and the video container's size before any zoom. */
    var zoomLevel = 0
    /**
     * Written by captureBaseSize after layout, and replaced by resetLayoutParams with the base
     * size, centred.
     */
    var layoutParams: ViewGroup.LayoutParams? = null
    /**
     * These stay null until the container's first posted layout read. resetLayoutParams then falls
     * back to MATCH_PARENT.
     */
    var baseWidth: Int? = null
    var baseHeight: Int? = null

    var sensorManager: SensorManager? = null
    var accelerometer: Sensor? = null
    val orientationListener: SensorEventListener = AutoRotateSensorListener(this)
    var lastAccelX = 0f
    var lastAccelY = 0f
    private val rotationSettingObserver = object : ContentObserver(Handler(Looper.getMainLooper())) {
        override fun onChange(selfChange: Boolean) {
            // Runs on the main thread because of the main-looper Handler. It makes the same
            // PlayerCallback(1) call onResume makes, so accelerometer listening follows the
            // setting as it changes.
            PlayerCallback(1, this@VideoPlayerActivity).invoke(selfChange as Any?)
        }
    }

    /** True while the back-press interstitial may still be requested for this screen. */
    var awaitingAd = false
    var adStatus: Any = "none"

    /** True once the current file is prepared; loadVideo prepares it again when false. */
    var isInitialized = false
    var videoPath: String? = null

    private var openAction: View.OnClickListener? = null
    private var shareAction: View.OnClickListener? = null
    private var hideJob: Job? = null
    private val progressHandler = Handler(Looper.getMainLooper())
    private val progressUpdater = object : Runnable {
        override fun run() {
            // Once playerHolder is null, the runnable returns without reposting, which ends the
            // polling chain.
            val videoView = playerHolder?.videoView ?: return
            if (videoView.isPlaying) {
                binding?.seekBar?.progress = videoView.currentPosition
                binding?.tvPosition?.text = formatTime(videoView.currentPosition)
            }
            // The runnable reposts every 500 ms even while paused, but moves the seek bar only
            // while playing. loadVideo removes any pending post before posting again, so one chain
            // runs at a time.
            progressHandler.postDelayed(this, 500L)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        onCreateWithLocale(savedInstanceState)
        val viewBinding = PlayerControlsBinding.inflate(layoutInflater)
        binding = viewBinding
        setContentView(viewBinding.root)
        playerHolder = PlayerHolder(viewBinding.videoView)

        // Either value may be null when the service or the sensor is absent. Later uses go through
        // ?., so nothing else depends on them.
        sensorManager = getSystemService(SENSOR_SERVICE) as SensorManager?
        accelerometer = sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        contentResolver.registerContentObserver(
            Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), false, rotationSettingObserver
        )

        setUpControls(viewBinding)
        // Runs after setContentView so the container exists. The size itself is read later, in a
        // posted block.
        captureBaseSize()

        // The back-press interstitial is requested once the network is known to be there.
        if (!billingViewModelLazy.value.isAvailable()) {
            awaitingAd = true
            // adLoadState starts as whether an interstitial is already loaded. The observer then
            // reacts to connectivity.
            adManager.adLoadState.value = AppConstants.interstitialAd != null
            adManager.internetAvailable.observe(this, PlayerObserver(this, 0))
        }

        // Comes last, so the binding, holder and listeners exist before any video is loaded.
        openIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        // The activity is reused for a new video. stopPlayback releases the old file, and clearing
        // isInitialized makes the next prepare count as fresh.
        playerHolder?.videoView?.stopPlayback()
        isInitialized = false
        openIntent(intent)
    }

    private fun setUpControls(viewBinding: PlayerControlsBinding) {
        viewBinding.root.setOnClickListener { showControls() }
        viewBinding.ivBack.setOnClickListener { onBackPressed() }
        viewBinding.btnPlayPause.setOnClickListener { togglePlayback() }
        viewBinding.btnZoom.setOnClickListener(PlayerControlsClickListener(viewBinding, this))
        viewBinding.btnRotate.setOnClickListener {
            requestedOrientation =
                if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                } else {
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                }
        }
        viewBinding.btnRepost.setOnClickListener(PlayerActionClickListener(this, 0))
        // The action is looked up at click time, because shareAction is set only once a source has
        // been picked. Before that, a tap does nothing.
        viewBinding.btnShare.setOnClickListener { shareAction?.onClick(it) }
        viewBinding.seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Only user drags seek. The progressUpdater's own writes to progress arrive with
                // fromUser false and are ignored here.
                if (fromUser) {
                    playerHolder?.videoView?.seekTo(progress)
                    viewBinding.tvPosition.text = formatTime(progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                // Keeps the controls from hiding mid-drag. onStopTrackingTouch starts the hide
                // timer again through showControls.
                hideJob?.cancel()
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                showControls()
            }
        })

        // The hint shows until the user has seen the controls once.
        if (!tinyDb.getBoolean(AppConstants.playerHintKey)) {
            viewBinding.hintView?.visibility = View.VISIBLE
            viewBinding.hintView?.setOnClickListener(PlayerControlsClickListener(viewBinding, this, 0))
            viewBinding.hintImage?.setOnClickListener(PlayerControlsClickListener(viewBinding, this, 1))
        }
    }

    /** Media permission is asked for only when another app hands over a URI. */
    private fun openIntent(intent: Intent) {
        if (intent.getBooleanExtra("IsFromNotification", false)) {
            tinyDb.putBoolean("IsFromNotification", true)
            // notifid arrives as text. A value that is not a number cancels no notification, but
            // it is still used to look up "fileModel<id>".
            intent.getStringExtra("notifid")?.toIntOrNull()?.let { NotificationManagerCompat.from(this).cancel(it) }
            // The finished download the dashboard's bar was tapped for, as the completion stored it.
            intent.getStringExtra("notifid")?.let { adManager.adConfig = tinyDb.getFileModel("fileModel$it") }
            lifecycleScope.launch(block = NotificationFlagResetJob(this))
        }
        // Only a URI intent needs media permission; path and in-app sources go straight to
        // handleIntent. The two PlayerCallbacks receive the request's outcome.
        if (intent.data != null && !FacebookUtils.hasMediaPermissions(this, false)) {
            markPermissionDialogShown()
            FacebookUtils.requestMediaPermissions(
                this, FacebookUtils.permissions, PlayerCallback(2, this), PlayerCallback(3, this)
            )
        } else {
            handleIntent(intent)
        }
    }

    fun handleIntent(intent: Intent) {
        val externalPath = intent.getStringExtra("URI")
        // Order matters. A data URI wins over a "URI" path extra, which wins over the All Videos
        // item, and adConfig comes last. When the chosen item is null, nothing is played.
        when {
            intent.data != null -> lifecycleScope.launch(block = VideoPlayerOpenTask(this, intent))
            externalPath != null -> playFromPath(externalPath, intent)
            intent.getBooleanExtra("isFromAllVideosTab", false) -> adManager.adSettings?.let {
                openAction = PlayerActionClickListener(this, 3)
                shareAction = PlayerActionClickListener(this, 4)
                play(it.filePath, it.fileName)
            }
            else -> adManager.adConfig?.fileLink?.let {
                openAction = PlayerActionClickListener(this, 1)
                shareAction = PlayerActionClickListener(this, 2)
                // When filename is null, play falls back to the file's own name for the title.
                play(it, adManager.adConfig?.filename)
            }
        }
    }

    /** A path resolved from the intent's URI; an empty one means the file is copied in first. */
    fun playFromPath(path: String, intent: Intent) {
        // A non-empty path plays directly, with file-based open and share actions. An empty one
        // starts the copy task, which ends in playCopiedFile.
        if (path.isNotEmpty()) {
            openAction = FileActionClickListener(this, path, 0)
            shareAction = FileActionClickListener(this, path, 1)
            play(path, null)
        } else {
            lifecycleScope.launch(block = VideoPlayerCopyTask(this, intent))
        }
    }

    /** Plays the copy VideoFileCopyJob made of the URI's content ("Name", "Path"). */
    fun playCopiedFile(json: JSONObject, intent: Intent) {
        val path = json.getString("Path")
        openAction = FileActionClickListener(this, path, 0)
        shareAction = FileActionClickListener(this, path, 1)
        // A missing "Name" gives an empty title rather than the file name, because optString does
        // not return null.
        play(path, json.optString("Name"))
    }

    private fun play(path: String, title: String?) {
        videoPath = path
        // Cleared before loading so the new file is prepared from scratch. The thumbnail covers
        // the view until the prepared listener hides it.
        isInitialized = false
        binding?.tvTitle?.text = title ?: File(path).name
        binding?.thumbnail?.let {
            it.visibility = View.VISIBLE
            Glide.with(this).load(File(path)).into(it)
        }
        loadVideo()
    }

    fun loadVideo() {
        val path = videoPath ?: return
        val videoView = playerHolder?.videoView ?: return
        // The listeners are set before setVideoPath starts preparing, so they are in place when it
        // finishes.
        videoView.setOnPreparedListener { player ->
            isInitialized = true
            // duration is in milliseconds, the same unit as currentPosition and seekTo, so a seek
            // bar value maps straight to a playback position.
            binding?.seekBar?.max = player.duration
            binding?.tvDuration?.text = formatTime(player.duration)
            binding?.thumbnail?.visibility = View.GONE
            videoView.start()
            binding?.btnPlayPause?.setText(R.string.player_pause)
            // Removes any earlier post so a second prepare does not start a second polling chain.
            progressHandler.removeCallbacks(progressUpdater)
            progressHandler.post(progressUpdater)
            showControls()
        }
        videoView.setOnCompletionListener {
            binding?.btnPlayPause?.setText(R.string.player_play)
            // Shows the controls at the end without starting a new hide timer.
            binding?.controlsView?.visibility = View.VISIBLE
        }
        videoView.setVideoPath(path)
    }

    private fun togglePlayback() {
        val videoView = playerHolder?.videoView ?: return
        if (videoView.isPlaying) {
            videoView.pause()
            binding?.btnPlayPause?.setText(R.string.player_play)
        } else {
            videoView.start()
            binding?.btnPlayPause?.setText(R.string.player_pause)
        }
        showControls()
    }

    private fun showControls() {
        binding?.controlsView?.visibility = View.VISIBLE
        hideJob?.cancel()
        // The previous timer is cancelled first, so only the latest call's delay hides the
        // controls.
        hideJob = lifecycleScope.launch { hideControlsDelayed() }
    }

    /** The repost button offers opening the file in another app or sharing it. */
    fun showRepostOptions() {
        // Returns with no dialog until a source has set both actions.
        val open = openAction ?: return
        val share = shareAction ?: return
        AlertDialog.Builder(this)
            .setItems(arrayOf(getString(R.string.player_open_with), getString(R.string.player_share))) { _, which ->
                if (which == 0) open.onClick(null) else share.onClick(null)
            }
            .show()
    }

    private fun captureBaseSize() {
        val container = binding?.videoContainer ?: return
        // Posted so width and height are read after layout. Read straight away, they would still
        // be 0.
        container.post {
            baseWidth = container.width
            baseHeight = container.height
            layoutParams = container.layoutParams
        }
    }

    /**
     * Only updates the stored field. It does not apply the params to the container.
     */
    fun resetLayoutParams() {
        layoutParams = FrameLayout.LayoutParams(
            baseWidth ?: ViewGroup.LayoutParams.MATCH_PARENT,
            baseHeight ?: ViewGroup.LayoutParams.MATCH_PARENT,
            Gravity.CENTER
        )
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // A rotation starts the zoom cycle again from the new full size.
        zoomLevel = 0
        binding?.videoContainer?.layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER
        )
        // Recaptures the base size after the new layout, and the next zoom cycle starts from it.
        captureBaseSize()
    }

    /** Called by PlayerObserver once the back-press interstitial is to be requested. */
    fun loadBackPressAd() {
        // Requests nothing unless the placement's setting says show. interstitialLoading stays
        // true until the failure callback clears it.
        if (adManager.videoBackpressAdSettings.value?.show != true) return
        AppConstants.interstitialLoading = true
        FacebookUtils.saveAdRequestStatus(tinyDb, AdPlacement.Video_Backpress_Int, true)
        adManager.loadInterstitialAd(
            getString(R.string.admob_Video_Backpress_Int),
            {
                AppConstants.interstitialLoading = false
                adManager.adLoadState.value = false
            },
            PlayerCallback(0, this),
            AdPlacement.Video_Backpress_Int
        )
    }

    /** Back shows the loaded interstitial first (not for premium users); leaving follows it. */
    override fun onBackPressed() {
        val interstitialAd = AppConstants.interstitialAd
        if (interstitialAd != null && !billingViewModelLazy.value.isAvailable()) {
            adStatus = "shown on back press"
            // The video is paused so it does not play behind the ad. Leaving then waits for
            // resumeAfterAd.
            playerHolder?.videoView?.pause()
            interstitialAd.show(this)
        } else {
            // No back-press interstitial to show ("Video BP fail"): the screen the player came from
            // may ask for a rating (All Videos through advideoMenuPClicked, the dashboard through
            // ratingFailure).
            if (!billingViewModelLazy.value.isAvailable()) {
                if (intent.getBooleanExtra("isFromAllVideosTab", false)) adManager.advideoMenuPClicked.value = true
                else adManager.ratingFailure.value = true
            }
            executeBackWorking()
        }
    }

    /** The back-press interstitial was dismissed or failed to show: carry on leaving. */
    fun resumeAfterAd() {
        adStatus = "closed"
        executeBackWorking()
    }

    /**
     * Finishes when MainActivity still roots one of the app's tasks; otherwise starts it at the
     * dashboard first.
     */
    fun executeBackWorking() {
        // Any failure reading the app's tasks counts as MainActivity not running, which leads to a
        // fresh start of it.
        val isMainRunning = try {
            val activityManager = getSystemService(ACTIVITY_SERVICE) as? ActivityManager
            activityManager?.appTasks?.any {
                MainActivity::class.java.name == it.taskInfo.baseActivity?.className
            } == true
        } catch (e: Exception) {
            false
        }
        if (isMainRunning) {
            FacebookUtils.logTest("VideoPlayerActivity1 executeBackWorking 1")
        } else {
            FacebookUtils.logTest("VideoPlayerActivity1 executeBackWorking 2")
            val intent = Intent(applicationContext, MainActivity::class.java)
            // NEW_TASK with CLEAR_TASK starts MainActivity as the root of a cleared task, with
            // isFromExternal set.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            intent.putExtra("isFromExternal", true)
            startActivity(intent)
        }
        // Runs on both paths, so the player always closes here.
        finish()
    }

    override fun onResume() {
        onResumeCheckLocale()
        // Listens to the accelerometer only while the system's auto-rotate is on.
        PlayerCallback(1, this).invoke(false as Any?)
    }

    override fun onPause() {
        onPauseSaveLocale()
        // Pauses when leaving the foreground and shows the Play label. Playback does not resume by
        // itself on return.
        playerHolder?.videoView?.let {
            if (it.isPlaying) {
                it.pause()
                binding?.btnPlayPause?.setText(R.string.player_play)
            }
        }
        // The listener is dropped here, and onResume registers it again only while auto-rotate is
        // on.
        sensorManager?.unregisterListener(orientationListener)
    }

    override fun onDestroy() {
        // The polling chain goes first so it stops touching the view. Then the observer and sensor
        // are released, playback is stopped and the holder is marked disposed, and binding is
        // cleared before super.onDestroy.
        progressHandler.removeCallbacks(progressUpdater)
        contentResolver.unregisterContentObserver(rotationSettingObserver)
        sensorManager?.unregisterListener(orientationListener)
        playerHolder?.let {
            it.videoView.stopPlayback()
            it.isDisposed = true
        }
        binding = null
        super.onDestroy()
    }

    /**
     * Passes the milliseconds as text. A null result shows as an empty label.
     */
    private fun formatTime(ms: Int): String = FacebookUtils.formatDuration(ms.toString()) ?: ""

    /** The VideoView and whether it has been released. */
    class PlayerHolder(val videoView: VideoView) {
        /**
         * Set only in onDestroy, after stopPlayback has run.
         */
        var isDisposed = false
    }
}
