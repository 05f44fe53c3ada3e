/*
 * Suspending action that only logs a fixed test message through FacebookUtils.logTest when
 * invoked.
 */
package app.ads.callbacks

import ads.common.FacebookUtils
import kotlinx.coroutines.CoroutineScope

class MainActivityResumeAction {

    suspend operator fun invoke(scope: CoroutineScope) {
        FacebookUtils.logTest("MainActivity1   launchWhenResumed")
    }
}
