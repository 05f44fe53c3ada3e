/*
 * Opens a URLSpan's address in an app that handles ACTION_VIEW when the span is tapped; if no app
 * can, the ActivityNotFoundException is caught and only its stack trace is printed.
 */
package ads.common

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View

internal class UrlClickableSpan(private val activity: Activity, val url: URLSpan) :
    ClickableSpan() {

    override fun onClick(view: View) {
        try {
            val intent = Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse(url.url)
            }
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }

}
