package app.splash

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import video.downloader.save.video.social.media.view.fragments.splash.SplashFragment

/**
 * The scope argument is not used; SplashDelayedCoroutine runs in the fragment's lifecycle scope.
 */
class SplashLaunchCoroutine(private val fragment: SplashFragment) : suspend (CoroutineScope) -> Unit {
    public override suspend fun invoke(scope: CoroutineScope) {
        fragment.lifecycleScope.launch { SplashDelayedCoroutine(fragment).invokeSuspend() }
    }
}
