/*
 * Binds paged DownloadItem rows to DownloadViewHolder views and wires their clicks to the
 * DownloadListener. On each bind, onBindViewHolder collapses completed rows whose file is gone
 * from disk. It then fills the name, thumbnail, progress and size texts, and switches the icon and
 * the visibilities by status code 0 to 3. Ids found in TinyDB's merge-pending list get the merge
 * indicator, and debounced click listeners are attached last. onChange supplies the fast
 * scroller's popup text. The compactLayout flag is shared by all rows: once any row is collapsed,
 * every later visible bind rebuilds full layout params.
 */
package ads.callbacks

import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.RecyclerView
import ads.common.AppConstants
import ads.common.DebouncedClickListener
import ads.common.FacebookUtils
import app.actions.ActionCallback
import app.comparator.DownloadComparator
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.qtalk.recyclerviewfastscroller.RecyclerViewFastScroller
import video.downloader.save.video.social.media.R
import video.downloader.save.video.social.media.models.database.DownloadItem
import video.downloader.save.video.social.media.models.database.TinyDB
import java.io.File

/**
 * Download rows backed by Paging: the items come from the PagingData the fragment submits.
 */
class DownloadListAdapter(
    val listener: DownloadListener,
    private val tinyDB: TinyDB
) : PagingDataAdapter<DownloadItem, DownloadViewHolder>(DownloadComparator()),
    RecyclerViewFastScroller.OnPopupTextUpdate {

    /**
     * Becomes true the first time any row is collapsed and is never reset here. While it is true,
     * each visible bind replaces the 0x0 params that a recycled holder may still carry.
     */
    private var compactLayout = false

    /** Shows items as they are, in the listener's (the list fragment's) lifecycle. */
    fun setData(items: List<DownloadItem>) =
        submitData((listener as androidx.lifecycle.LifecycleOwner).lifecycle, androidx.paging.PagingData.from(items))

    /**
     * A null item, such as a Paging placeholder that has not loaded yet, returns early, so the
     * holder keeps whatever it showed last.
     */
    override fun onBindViewHolder(holder: DownloadViewHolder, position: Int) {
        val viewHolder = holder
        val item: DownloadItem? = getItem(position)
        val containerContext = viewHolder.itemView.context
        if (item == null) {
            return
        }
        // Any exception during the bind is caught and printed, which leaves the row partly bound
        // instead of crashing the list.
        try {
            val fileLink = item.fileLink
            // The holder's adapter is the one that created it, and compactLayout, tinyDB and
            // listener are read through it.
            val adapter = viewHolder.adapter
            if (fileLink != null) {
                val file = File(fileLink)
                // Only completed rows (status 1) with a missing file are collapsed, so an
                // in-progress item with no file yet stays visible. GONE together with zero-size
                // params keeps the row from taking any space.
                if (!file.exists() && item.status == 1) {
                    FacebookUtils.logTest("AdapterWithCallBacks delete does not show")
                    adapter.compactLayout = true
                    viewHolder.itemView.visibility = View.GONE
                    val params = RecyclerView.LayoutParams(0, 0)
                    viewHolder.itemView.layoutParams = params
                } else {
                    FacebookUtils.logTest("AdapterWithCallBacks show")
                    viewHolder.itemView.visibility = View.VISIBLE
                    // Restores a full-width row that is 100dp high with 8dp margins on every side,
                    // because a recycled holder may still carry the collapsed params.
                    if (adapter.compactLayout) {
                        // Restore layout parameters
                        val params: ViewGroup.MarginLayoutParams = RecyclerView.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            containerContext?.let {
                                // applyDimension converts dp to pixels using the screen density:
                                // at density 2.0, 100dp becomes 200px and 8dp becomes 16px. The ?:
                                // 0 fallbacks apply only when the context is null.
                                TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP,
                                    100f, containerContext.resources.displayMetrics
                                ).toInt()
                            } ?: 0
                        )

                        params.setMargins(
                            containerContext?.let {
                                TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP,
                                    8f, containerContext.resources.displayMetrics
                                ).toInt()
                            } ?: 0, containerContext?.let {
                                TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP,
                                    8f, containerContext.resources.displayMetrics
                                ).toInt()
                            } ?: 0, containerContext?.let {
                                TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP,
                                    8f, containerContext.resources.displayMetrics
                                ).toInt()
                            } ?: 0, containerContext?.let {
                                TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP,
                                    8f, containerContext.resources.displayMetrics
                                ).toInt()
                            } ?: 0
                        )

                        viewHolder.itemView.layoutParams = params
                    }
                }
            } else {
                // With no file path, the visibility and params are left as the recycled holder had
                // them.
                Log.e("AdapterWithCallBacks", "fileLink is null for item at position $position")
            }

            val textView = viewHolder.videoName
            val fileExtension = item.ext

            textView?.let {
                // The name joins the filename and the extension with a dot, so "clip" and "mp4"
                // give "clip.mp4".
                textView.text = "${item.filename}.${fileExtension}"
            }
            containerContext?.let {
                // Only the exact lowercase extension "mp3" counts as audio and gets the audio
                // placeholder; every other extension uses the video one.
                val isAudio = fileExtension == "mp3"
                val imageView = viewHolder.videoIcon
                val placeholder = if (isAudio) {
                    R.drawable.ic_audio_placeholder
                } else {
                    R.drawable.ic_video_placeholder
                }

                val builder = Glide.with(containerContext.applicationContext).load(item.fileLink)
                    .placeholder(placeholder)

                // Non-audio loads are set to bypass the disk cache while still using the memory
                // cache. Audio loads keep Glide's defaults.
                if (!isAudio) {
                    builder
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(false)
                }
                // When the icon view is missing, the request is built but never started.
                if (imageView != null) builder.into(imageView)

            }
            val progressBar = viewHolder.progressBar
            // max and progress take the same units, so a progress of 50 against a total of 200
            // fills a quarter of the bar.
            progressBar?.max = item.total.toInt()
            progressBar?.progress = item.progress.toInt()

            val status = item.status
            val sizeText = viewHolder.sizeText
            val sizeTextTop = viewHolder.sizeTextTop
            val mergeProgressLayout = viewHolder.mergeProgressLayout

            // A completed item shows its progress value as the file size on top. Any other status
            // shows "progress / total", with each side formatted by formatFileSize.
            if (status == 1) {
                // Show only the file size on top
                sizeTextTop?.visibility = View.VISIBLE
                sizeTextTop?.text = FacebookUtils.formatFileSize(item.progress)
            } else {
                // Show downloaded and total size
                sizeTextTop?.visibility = View.GONE
                sizeText?.text = FacebookUtils.formatFileSize(item.progress) + " / " +
                        FacebookUtils.formatFileSize(item.total)
            }

            val downloadStatusIcon = viewHolder.downloadStatusIcon

            // This block sets the visibilities for each status and overrides the top-size
            // visibility set above. A status outside 0 to 3 keeps the visibilities from above or
            // from the recycled holder.
            when (item.status) {
                0 -> { // In Progress
                    downloadStatusIcon?.setImageResource(R.drawable.pause_download_icon)
                    progressBar?.visibility = View.VISIBLE
                    sizeTextTop?.visibility = View.GONE
                    sizeText?.visibility = View.VISIBLE
                    if (progressBar != null) {
                        // The drawable is reassigned on every bind because a holder can be
                        // recycled across statuses. Statuses 0 and 3 use progress_bar_shape and
                        // status 2 uses the pause shape.
                        progressBar.progressDrawable =
                            progressBar.context?.getDrawable(R.drawable.progress_bar_shape)
                    }
                    mergeProgressLayout?.visibility = View.GONE
                }

                1 -> { // Completed
                    downloadStatusIcon?.setImageResource(R.drawable.play_download_icon)
                    progressBar?.visibility = View.GONE
                    sizeTextTop?.visibility = View.VISIBLE
                    sizeText?.visibility = View.GONE
                    mergeProgressLayout?.visibility = View.GONE
                }

                2 -> { // Paused
                    downloadStatusIcon?.setImageResource(R.drawable.resume_download_icon)
                    progressBar?.visibility = View.VISIBLE
                    sizeTextTop?.visibility = View.GONE
                    sizeText?.visibility = View.VISIBLE
                    if (progressBar != null) {
                        progressBar.progressDrawable =
                            progressBar.context?.getDrawable(R.drawable.progress_bar_pause_shape)
                    }
                    mergeProgressLayout?.visibility = View.GONE
                }

                3 -> { // Resume
                    downloadStatusIcon?.setImageResource(R.drawable.pause_download_icon)
                    progressBar?.visibility = View.VISIBLE
                    sizeTextTop?.visibility = View.GONE
                    sizeText?.visibility = View.VISIBLE
                    if (progressBar != null) {
                        progressBar.progressDrawable =
                            progressBar.context?.getDrawable(R.drawable.progress_bar_shape)
                    }
                    mergeProgressLayout?.visibility = View.GONE
                }
            }


            // This runs after the status block so it can override it: a listed id hides the size
            // text and the progress bar and shows the merge layout. Only the status cases hide
            // that layout again.
            val mergePendingDownloads =
                adapter.tinyDB.getMergeList(AppConstants.mergePendingDownloadsKey)
            if (mergePendingDownloads != null && mergePendingDownloads.contains(item.id)) {
                sizeText?.visibility = View.GONE
                progressBar?.visibility = View.GONE
                mergeProgressLayout?.visibility = View.VISIBLE
            }

            // Set click listener for the download status icon
            downloadStatusIcon?.let { statusIcon ->
                statusIcon.setOnClickListener(
                    DebouncedClickListener {
                        Log.e("CHECK_CLICK","Download Status Icon Clicked")
                        try {
                            // Each guard drops the click without feedback when there is no
                            // context, no application context or no network.
                            val context = statusIcon.context ?: return@DebouncedClickListener
                            val appContext = context.applicationContext ?: return@DebouncedClickListener
                            if (!FacebookUtils.isNetworkAvailable(appContext)) return@DebouncedClickListener
                            Log.e("download_status_icon", item.status.toString())
                            val downloadStatusIc = statusIcon
                            // item and position are the values captured at this bind. Status 0
                            // pauses the download and also updates the in-memory field and the
                            // icon.
                            when (item.status) {
                                1 -> { // Completed
                                    Log.e("CHECK_CLICK","Second Use Case Save & Send Model")
                                    downloadStatusIc.setImageResource(R.drawable.play_download_icon)
                                    // A completed item opens in the player through the listener,
                                    // and the icon stays the play icon.
                                    adapter.listener.openVideoPlayer(item)
                                }

                                0 -> { // In Progress
                                    Log.e("CHECK_CLICK","First Use Case")
                                    downloadStatusIc.setImageResource(R.drawable.resume_download_icon)
                                    adapter.listener.pauseDownload(item)
                                    item.status = 2
                                }

                                2 -> { // Paused
                                    Log.e("CHECK_CLICK","Third Use Case Resume Item")
                                    // Resume download
                                    downloadStatusIc.setImageResource(R.drawable.pause_download_icon)
                                    // Resume also passes position, which is the adapter position
                                    // at the time of this bind.
                                    adapter.listener.resumeDownload(item, position)
                                }

                                3 -> { // Resume
                                    Log.e("CHECK_CLICK","Four Use Case Pause")
                                    // Pause download
                                    downloadStatusIc.setImageResource(R.drawable.resume_download_icon)
                                    // Unlike status 0, this branch leaves item.status at 3 until
                                    // the row is bound again.
                                    adapter.listener.pauseDownload(item)
                                }
                            }
                        } catch (e: Exception) {
                            // Failures inside the click are logged with their stack trace and
                            // never reach the caller.
                            Log.e("CHECK_CLICK","Download Status Exception - ${e.message}")
                            FacebookUtils.logTest(e.stackTraceToString())
                        }
                    }
                )
            }

            viewHolder.itemLayout?.let {
                // A tap on the row body goes through ActionCallback with code 8, the item and this
                // adapter, and is debounced like the other clicks.
                it.setOnClickListener(DebouncedClickListener(ActionCallback(8, item, adapter)))
            }

            val menuIcon = viewHolder.menuIcon
            if (menuIcon != null) {
                // The menu tap is handed to DownloadItemClickListener with the item and position
                // captured at this bind.
                menuIcon.setOnClickListener(
                    DebouncedClickListener(
                        DownloadItemClickListener(
                            adapter,
                            item,
                            position
                        )
                    )
                )
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The fast scroller's popup text is the string form of the date of the item at this index in
     * the current snapshot's loaded items.
     */
    override fun onChange(position: Int): CharSequence {
        val s: String = "${snapshot().items[position].date}"
        return s
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DownloadViewHolder {
        // Each holder inflates its own row and keeps a reference to this adapter for the bind and
        // click code.
        return DownloadViewHolder(this, parent)
    }
}
