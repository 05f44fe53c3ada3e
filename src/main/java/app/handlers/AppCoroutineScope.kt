package app.handlers

import android.util.Log
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * A coroutine context element that logs a failed coroutine instead of letting it crash the app;
 * [mode] tells whose work failed (0 All Videos loading, 1 MainActivity loading, 2 download sheet).
 */
class AppCoroutineScope(private val mode: Int) :
    AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Log.e("CHECK_EXCEPTION", "Coroutine $mode failed: ${exception.message}")
    }
}
