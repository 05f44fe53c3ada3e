/*
 * Launches loadPageCoroutine for the host on the IO dispatcher within the given scope and discards
 * the returned Job.
 */
package app.browser

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class LaunchIoLambda(private val scope: CoroutineScope, private val host: BrowserBottomSheet) {

    fun invoke() {
        (scope.launch(Dispatchers.IO) {
            loadPageCoroutine(this, host)
        })
    }
}
