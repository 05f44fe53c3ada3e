/*
 * Defers a call that needs an object, a second argument and a Boolean. The three values are stored
 * when the runnable is built, and run() uses code to choose the call, casting target and arg to
 * the types that call expects.
 */
package app.util

import com.inmobi.media.ce
import com.inmobi.media.f8_2
import com.inmobi.media.k4_2
import com.inmobi.media.l5_2
import com.inmobi.media.m2_2
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.qi
import com.ironsource.sdk.controller.v_2
import app.browser.BrowserBottomSheet

class DispatchRunnable(
    val target: Any?,
    val arg: Any?,
    val param: Boolean,
    val code: Int,
) : Runnable {
    override fun run() {
        when (this.code) {
            0 -> f8_2.c_2.a(this.target as f8_2.c_2, this.arg as f8_2, this.param)
            1 -> k4_2.a(this.target as k4_2, this.arg as ce, this.param)
            // Code 2 is the only branch where target is a String, and that String is passed first.
            2 -> m2_2.c(this.target as String, this.param, this.arg as l5_2)
            3 -> qi.m(this.target as AdInfo, this.arg as qi, this.param)
            4 -> v_2.r_2.a(this.target as v_2.r_2, this.param, this.arg as String)
            else -> {
                // Any code outside 0 to 4 lands here. The options sheet is set up with the URL and
                // video flag only while optionsSheetShown is false, so repeated runs do not set it
                // up twice.
                val sheet = this.target as BrowserBottomSheet
                val urlParam = this.arg as String
                val isVideo = this.param
                val factory = BrowserBottomSheet.factory
                if (!sheet.optionsSheetShown) {
                    sheet.setupOptionsSheet(urlParam, isVideo)
                }
            }
        }
    }

    /**
     * Takes the Boolean before arg and reorders the two into the primary constructor, so both
     * argument orders build the same runnable.
     */
    constructor(target: Any?, param: Boolean, arg: Any?, code: Int) : this(target, arg, param, code)
}
