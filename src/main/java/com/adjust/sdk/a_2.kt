/*
 * Runs one deferred action chosen by the integer c, applying it to the target object e with the
 * flag d. All three values are fixed at construction, and run() casts e to the type that its
 * branch expects. c and e must therefore be paired correctly, or the cast throws
 * ClassCastException.
 */
package com.adjust.sdk

import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import app.browser.ReelsBottomSheet
import ads.common.FacebookUtils
import com.applovin.exoplayer2.b.g_2
import com.inmobi.media.q9_2
import video.downloader.save.video.social.media.view.fragments.home.DashboardFragment

class a_2(@JvmField val c: Int, @JvmField val e: Any, @JvmField val d: Boolean) : Runnable {

    override fun run() {
        when(c) {

            0 -> ActivityHandler.a(e as ActivityHandler, d)

            1 -> g_2.a_2.a(e as g_2.a_2, d)

            2 -> {
                val view = e as View
                if (d) {
                    // A show through the insets controller returns early, so the show call below runs
                    // only when d is false or no insets controller exists.
                    val keyboardController = ViewCompat.getWindowInsetsController(view)
                    if (keyboardController != null) {
                        keyboardController.show(WindowInsetsCompat.Type.ime())
                        return
                    }
                }
                // Falls back to showing the keyboard through the input method manager
                val imm = ContextCompat.getSystemService(view.context, InputMethodManager::class.java)
                imm!!.showSoftInput(view, 1)
            }

            3 -> q9_2.A(e as q9_2, d)

            4 -> {
                val sheet = e as ReelsBottomSheet

                Log.e("DISMISS_SCREEN", "002")
                // The dismissal is handed as a block to FacebookUtils.runIfFragmentActive. When d
                // is true the sheet uses dismiss(), which throws if the fragment state is already
                // saved. Otherwise it uses dismissAllowingStateLoss(), which tolerates that state.
                FacebookUtils.runIfFragmentActive(sheet) {
                    if (d) {
                        sheet.dismiss()
                    } else {
                        sheet.dismissAllowingStateLoss()
                    }
                }
            }

            else -> {
                val fragment = e as DashboardFragment
                FacebookUtils.runIfFragmentActive(fragment) {
                    fragment.showLoginFragment(d)
                }
            }
        }
    }
}
