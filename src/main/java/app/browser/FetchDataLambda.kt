package app.browser

import android.content.Context
import ads.common.FacebookUtils
import kotlinx.coroutines.CoroutineScope
import app.callbacks.CallbackAction

internal class FetchDataLambda(private val host: BrowserBottomSheet, private val context: Context) {

    /**
     * Called from LaunchFetchLambda on Dispatchers.IO, so parseVideoPage runs off the main thread.
     */
    suspend fun invokeSuspend(scope: CoroutineScope) {
        // Make sure the lazily created view model exists before parsing starts
        host.viewModel
        FacebookUtils.parseVideoPage(
            postLink = host.postLink,
            callback = CallbackAction(3, host, scope, context)
        )
    }
}
