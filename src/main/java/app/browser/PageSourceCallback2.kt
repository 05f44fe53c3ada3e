/*
 * Receives a JSON-encoded value and, when it decodes to a JSON string, stores it as the sheet's
 * pageSource with viewUrl as defaultUrl. Half a second later on the main thread the options sheet
 * is set up unless it was shown meanwhile. Other JSON values are ignored, IOException is printed,
 * and the reader is always closed.
 */
package app.browser

import android.os.Handler
import android.os.Looper
import android.util.JsonReader
import android.util.JsonToken
import android.webkit.ValueCallback

import java.io.IOException
import java.io.StringReader

class PageSourceCallback2(
    val viewUrl: String,
    val browser: BrowserBottomSheet,
    val showDialog: Boolean
) : ValueCallback<String> {
    override fun onReceiveValue(p: String?) {
        // A null value throws at this cast, before any reader exists.
        val s = p as String

        val reader = JsonReader(StringReader(s))
        reader.isLenient = true
        try {
            if (reader.peek() == JsonToken.STRING) {
                val msg = reader.nextString()
                if (msg != null) {
                    browser.pageSource = msg
                    browser.defaultUrl = viewUrl
                    Handler(Looper.getMainLooper()).postDelayed({ if (!browser.optionsSheetShown) browser.setupOptionsSheet(viewUrl, showDialog) }, 500L)
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            reader.close()
        }
    }
}
