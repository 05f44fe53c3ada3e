package app.ads.callbacks

import android.content.Intent
import video.downloader.save.video.social.media.view.activities.MainActivity
import video.downloader.save.video.social.media.view.fragments.home.DashboardFragment

/**
 * The file path behind a shared or opened video's data URI, as MainActivity resolves it; blank
 * when it finds none, so handleDataUri falls back to the dashboard's own lookup.
 */
fun resolveSharedPath(fragment: DashboardFragment, intent: Intent): String =
    intent.data?.let { (fragment.activity as? MainActivity)?.getRealPathFromUri(it) } ?: ""
