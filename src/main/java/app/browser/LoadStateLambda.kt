/*
 * Passes the host and a callback dispatcher to runIfFragmentActive, then sets the view model's
 * initialized flag to true once that call returns.
 */
package app.browser

import android.content.Context
import app.callbacks.AdViewAttacher as CallbackDispatcher
import ads.common.FacebookUtils
import kotlinx.coroutines.CoroutineScope

internal class LoadStateLambda(private val host: BrowserBottomSheet, private val context: Context) {

    suspend fun invokeSuspend(scope: CoroutineScope) {
        FacebookUtils.runIfFragmentActive(
            host,
            CallbackDispatcher(context, 23)
        )
        host.viewModel.initialized.value = true
    }
}
