/*
 * Starts the video page parse on the IO dispatcher as a child of the given scope, so this call
 * returns without waiting for the fetch.
 */
package app.browser

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class LaunchFetchLambda(private val host: BrowserBottomSheet, private val context: Context) {

    suspend fun invokeSuspend(coroutineScope: CoroutineScope) {
        coroutineScope.launch(Dispatchers.IO) {
            FetchDataLambda(host, context).invokeSuspend(this)
        }
    }
}
