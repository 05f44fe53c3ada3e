/*
 * Posts an EndlessTimer for the host to its main handler, to run one second later.
 */
package app.browser

import kotlinx.coroutines.CoroutineScope

internal class DelayedRefreshLambda(private val host: BrowserBottomSheet) {

    suspend fun invokeSuspend(coroutineScope: CoroutineScope) {
        host.mainHandler.postDelayed(
            EndlessTimer(host, 6),
            1000L
        )
    }
}
