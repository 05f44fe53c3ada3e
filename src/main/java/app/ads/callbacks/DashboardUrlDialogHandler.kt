/*
 * Acts on a URL for the dashboard fragment once an Activity is passed in. invoke sends every kind
 * to showOpenUrlDialog, which branches on kind again. Kind 0 either shows the fragment's dialog
 * and copies a post link, or schedules a delayed task and requests media permissions. Other kinds,
 * once permissions are held, start parsing straight away when the stored Autopaste flag is set, or
 * otherwise build an open-URL dialog whose checkbox writes that same flag.
 */
package app.ads.callbacks

import ads.common.FacebookUtils
import android.app.Activity
import android.app.AlertDialog
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.InsetDrawable
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView
import app.brasatro.DashboardParseStarter
import app.util.DispatchClickListener
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import kotlin.jvm.internal.Ref
import video.downloader.save.video.social.media.R
import video.downloader.save.video.social.media.view.fragments.home.DashboardFragment

class DashboardUrlDialogHandler(
    val fragment: DashboardFragment,
    val url: String,
    val kind: Int
) : (Any) -> Unit {

    /**
     * Both branches are identical; an argument that is not an Activity throws ClassCastException
     * at the cast.
     */
    @Override
    override fun invoke(p1: Any) {
        when (this.kind) {
            0 -> showOpenUrlDialog(p1 as Activity)
            else -> showOpenUrlDialog(p1 as Activity)
        }
    }

    fun showOpenUrlDialog(activity: Activity) {
        when (this.kind) {
            0 -> {
                if (FacebookUtils.hasMediaPermissions(activity, false)) {
                    fragment.showDialog(url)
                    FacebookUtils.copyPostLink(activity, "")
                } else {
                    // Posted before the permission request, so DashboardTask code 22 runs on the
                    // main thread after 1500 ms whatever the request's outcome.
                    Handler(Looper.getMainLooper()).postDelayed(
                        DashboardTask(this.fragment, 22), 1500
                    )
                    // DashboardCallback codes 27 and 28 are the two result callbacks handed to the
                    // request.
                    FacebookUtils.requestMediaPermissions(
                        activity,
                        FacebookUtils.permissions,
                        DashboardCallback(this.fragment, 27),
                        DashboardCallback(this.fragment, 28)
                    )
                }
            }

            else -> {
                if (FacebookUtils.hasMediaPermissions(activity, false)) {
                    // Hides the browser bottom sheet first when the stored flag says it is shown,
                    // before either Autopaste path runs.
                    if (fragment.tinyDb.getBoolean("BottomSheetStatus")) {
                        this.fragment.hideBrowserBottomSheet()
                    }
                    if (fragment.tinyDb.getBoolean("Autopaste")) {
                        Log.e("AnalysingDialogCheck", "Showing from DashboardFrag; showDialog()")
                        this.fragment.loadingDialog?.show()
                        val viewModel = this.fragment.mainViewModel
                        // Runs the parse on the view model's scope with Dispatchers.IO, so it
                        // leaves the main thread and is cancelled if that scope is cancelled. The
                        // link copy below does not wait for it.
                        viewModel.viewModelScope.launch(Dispatchers.IO) {
                            DashboardParseStarter(this@DashboardUrlDialogHandler.url, viewModel).run()
                        }
                        FacebookUtils.copyPostLink(activity, "")
                    } else {
                        // Dismisses any dialog still showing before the field is replaced, so the
                        // old one is not left on screen with no reference.
                        val openDialog = this.fragment.alertDialog
                        if (openDialog != null && openDialog.isShowing) {
                            openDialog.dismiss()
                        }
                        val openUrlView = LayoutInflater.from(activity).inflate(
                            R.layout.layout_open_url_dialog, null, false
                        )
                        val builder = AlertDialog.Builder(activity, R.style.ThemeDialog)
                        builder.setView(openUrlView)
                        builder.setCancelable(true)
                        this.fragment.alertDialog = builder.create()
                        // A transparent colour inset by 20 px on each side becomes the window
                        // background, leaving a see-through margin around the dialog.
                        val insetDrawable = InsetDrawable(ColorDrawable(0), 20)
                        val dialog = this.fragment.alertDialog
                        if (dialog != null) {
                            val window = dialog.window
                            if (window != null) {
                                window.setBackgroundDrawable(insetDrawable)
                                window.decorView.setSystemUiVisibility(4102)
                            }
                        }
                        val rlOpen = openUrlView.findViewById<RelativeLayout>(R.id.rlOpen)
                        val rlClose = openUrlView.findViewById<RelativeLayout>(R.id.rlClose)
                        val cbChoice = openUrlView.findViewById<CheckBox>(R.id.cbChoice)
                        val tvCopiedLink = openUrlView.findViewById<TextView>(R.id.tvCopiedLink)
                        tvCopiedLink.text =this. url
                        // Underlines the copied link.
                        tvCopiedLink.setPaintFlags(tvCopiedLink.getPaintFlags() or 8)
                        // Writes Autopaste on every toggle, so ticking it sends later calls down
                        // the auto-parse branch instead of this dialog.
                        cbChoice.setOnCheckedChangeListener { _, checked ->
                            this.fragment.tinyDb.putBoolean("Autopaste", checked)
                        }
                        // One mutable flag, starting at true, shared by reference between the
                        // close and open click listeners.
                        val clickedClose = Ref.BooleanRef()
                        clickedClose.element = true
                        rlClose.setOnClickListener(DispatchClickListener(4, clickedClose, this.fragment))
                        rlOpen.setOnClickListener(DashboardClickListener(this.fragment, clickedClose, this.url, activity))
                        // Shown only after all listeners are wired; the safe call reads the field
                        // again, since it is a mutable property.
                        this.fragment.alertDialog?.show()
                    }
                }
            }
        }
    }
}
