/*
 * Takes the result of the outerHTML script that ProgressChromeClient2 runs and unwraps it from its
 * JSON string form. It then stores the result as the owner's pageSource, with the page URL as
 * defaultUrl. After handlerDelay.element milliseconds it posts a DelayedPageLoadRunnable on the
 * main looper. Kinds 0 and 1 take the URL from extra as a String, and any other kind takes a
 * WebView and reads its current URL.
 */
package app.browser

import android.os.Handler
import android.os.Looper
import android.util.JsonReader
import android.util.JsonToken
import android.webkit.ValueCallback
import android.webkit.WebView
import java.io.IOException
import java.io.StringReader
import kotlin.jvm.internal.Ref

/** Reads the page HTML returned by evaluateJavascript. */
internal class JsValueCallback(
    private val owner: BrowserBottomSheet,
    private val extra: Any?,
    private val handlerDelay: Ref.LongRef,
    private val kind: Int,
) : ValueCallback<String> {
  @Suppress("IMPLICIT_CAST_TO_ANY")
  public override fun onReceiveValue(`value`: String?) {
    when (kind) {
      0 -> {
        val viewUrl = extra as String
        val result = `value` as String
        val jsonReader = JsonReader(StringReader(result))
        // evaluateJavascript returns its result JSON-encoded, so the HTML arrives as one quoted
        // top-level string, which the Android JsonReader accepts only in lenient mode.
        jsonReader.setLenient(true)
        try {
          // A non-string result, such as null, leaves pageSource and defaultUrl unchanged and posts
          // nothing.
          if (jsonReader.peek()
              === JsonToken.STRING) {
            val link = jsonReader.nextString()
            if (link != null) {
              owner.pageSource = link
              owner.defaultUrl = viewUrl
              val handler = Handler(Looper.getMainLooper())
              // The delay is read from the shared Ref when the result arrives, so a change made to
              // it after this callback was built still applies.
              handler.postDelayed(DelayedPageLoadRunnable(owner, viewUrl, 0), handlerDelay.element)
            }
          }
        } catch (ignored: IOException) {
        } finally {
          // The reader is closed whether parsing succeeded, threw an IOException or found a
          // non-string token.
          jsonReader.close()
        }
      }
      1 -> {
        val viewUrl = extra as String
        val result = `value` as String
        val jsonReader = JsonReader(StringReader(result))
        jsonReader.setLenient(true)
        try {
          if (jsonReader.peek()
              === JsonToken.STRING) {
            val link = jsonReader.nextString()
            if (link != null) {
              owner.pageSource = link
              owner.defaultUrl = viewUrl
              val handler = Handler(Looper.getMainLooper())
              handler.postDelayed(DelayedPageLoadRunnable(owner, viewUrl, 1), handlerDelay.element)
            }
          }
        } catch (ignored: IOException) {
        } finally {
          jsonReader.close()
        }
      }
      else -> {
        val view = extra as WebView
        val result = `value` as String
        val jsonReader = JsonReader(StringReader(result))
        jsonReader.setLenient(true)
        try {
          if (jsonReader.peek()
              === JsonToken.STRING) {
            val link = jsonReader.nextString()
            if (link != null) {
              owner.pageSource = link
              // getUrl() is read twice, here and for the runnable, and !! throws if the WebView
              // has no URL.
              owner.defaultUrl = view.getUrl()!!
              val handler = Handler(Looper.getMainLooper())
              handler.postDelayed(DelayedPageLoadRunnable(owner, view.getUrl()!!, 2), handlerDelay.element)
            }
          }
        } catch (e: IOException) {
          // Unlike kinds 0 and 1, this kind prints a parse failure instead of dropping it.
          e.printStackTrace()
        } finally {
          jsonReader.close()
        }
      }
    }
  }
}
