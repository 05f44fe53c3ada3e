/*
 * Handles clicks on menu items, choosing the behaviour from the action code given at construction.
 * Code 0 shows a disclaimer dialog, 1 records a share flag and opens a share chooser, 2 switches
 * the dashboard pager and schedules a task, and any other value logs an event and opens the
 * all-videos screen. Every branch except the last needs the fragment's context and does nothing
 * without it.
 */
package app.ads.callbacks

import android.app.AlertDialog
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.viewpager2.widget.ViewPager2
import ads.common.DialogDismissClickListener
import ads.common.FacebookUtils
import video.downloader.save.video.social.media.R
import video.downloader.save.video.social.media.view.activities.AllVidoesActivity
import video.downloader.save.video.social.media.view.activities.MainActivity
import video.downloader.save.video.social.media.view.fragments.home.DashboardFragment

class DashboardClickListener3(
    val fragment: MenuFragment,
    val action: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (action) {
            0 -> {
                fragment.context?.let { ctx ->
                    var dialog: AlertDialog? = null
                    val config = ctx.resources.configuration
                    // Right-to-left configurations inflate the _ar layout. Both branches otherwise
                    // build the same cancelable dialog, differing only in layout and in the code
                    // passed to DialogDismissClickListener.
                    if (config.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                        val view =
                            LayoutInflater.from(ctx).inflate(R.layout.disclaimer_dialog_layout_ar, null, false)
                        val builder = AlertDialog.Builder(ctx)
                        builder.setView(view)
                        builder.setCancelable(true)
                        dialog = builder.create()
                        // The transparent window background lets the inflated layout's own shape
                        // show.
                        dialog?.window?.setBackgroundDrawableResource(R.color.transparent)
                        val okay = view.findViewById<TextView>(R.id.okay)
                        okay.setOnClickListener(DialogDismissClickListener(dialog, 0))
                        dialog?.show()
                    } else {
                        val view = LayoutInflater.from(ctx).inflate(R.layout.disclaimer_dialog_layout, null, false)
                        val builder = AlertDialog.Builder(ctx)
                        builder.setView(view)
                        builder.setCancelable(true)
                        dialog = builder.create()
                        dialog?.window?.setBackgroundDrawableResource(R.color.transparent)
                        val okay = view.findViewById<TextView>(R.id.okay)
                        okay.setOnClickListener(DialogDismissClickListener(dialog, 1))
                        dialog?.show()
                    }
                }
            }

            1 -> {
                val tiny = fragment.tinyDb
                // The flag is stored before the chooser is started, so it stays set even if
                // starting the chooser fails.
                tiny.putBoolean("isShareDialogShown",
                    true
                )
                fragment.context?.let { ctx ->
                    try {
                        val intent = Intent("android.intent.action.SEND")
                        intent.type = "application/octet-stream"
                        // This overrides the earlier octet-stream type, so the intent is sent as
                        // text/plain.
                        intent.setType("text/plain")
                        val str = "Hello,\nVideo downloader is fast, " +
                            "simple and amazing app that I use to download videos!\n" +
                            "https://share.example/app"
                        intent.putExtra("android.intent.extra.TEXT", str)
                        // Any exception from starting the chooser is swallowed, so the click then
                        // has no visible effect.
                        ctx.startActivity(Intent.createChooser(intent, "Share"))
                    } catch (unused: Exception) {
                    }
                }
            }

            2 -> {
                fragment.context?.let { ctx2 ->
                    var findFragmentById = (ctx2 as MainActivity).supportFragmentManager
                        .findFragmentById(R.id.main_navigation_graph)
                    // The first child of the nav host decides the outcome. An empty fragment list
                    // throws, and any non-dashboard fragment makes the click do nothing.
                    findFragmentById = (findFragmentById as NavHostFragment).childFragmentManager.fragments[0]
                    if (findFragmentById is DashboardFragment) {
                        val dashboardFragment = findFragmentById as DashboardFragment
                        val viewPager = dashboardFragment.binding?.pagerView as ViewPager2?
                        viewPager?.setCurrentItem(1)
                        // Posting defers DashboardTask with code 16 until after the current frame,
                        // so it runs after the page change is requested.
                        dashboardFragment.view?.post(DashboardTask(dashboardFragment, 16))
                    }
                }
            }

            else -> {
                FacebookUtils.logFirebaseEvent("AllVideos", "All Videos clicked")
                // The activity is started from the fragment, using its activity as the intent's
                // context.
                fragment.startActivity(Intent(fragment.activity, AllVidoesActivity::class.java))
            }
        }
    }
}
