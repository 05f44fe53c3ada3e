package app.splash

import androidx.work.x_2
import b8.y_2
import b8.z_2
import video.downloader.save.video.social.media.view.fragments.splash.SplashFragment

/**
 * The scope argument is not used; only the fragment is passed on, both to z_2.e0 and to
 * SplashDelayedCoroutine.
 */
class SplashLaunchCoroutine(private val fragment: SplashFragment) : suspend (y_2) -> Unit {
    public override suspend fun invoke(scope: y_2) {
        x_2.G(z_2.e0(fragment), null, 0, SplashDelayedCoroutine(fragment), 3)
    }
}
