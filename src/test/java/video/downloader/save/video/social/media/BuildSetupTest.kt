/*
 * Checks that the app's resources resolve under a plain Application: a bare FragmentActivity
 * themed with AppTheme inflates activity_main through the generated R class and finds the
 * navigation host view.
 */
package video.downloader.save.video.social.media

import android.app.Application
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BuildSetupTest {
    @Test
    fun inflatesTheMainLayoutThroughR() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The theme is set before setContentView so the layout's theme attributes resolve when it
        // is inflated.
        activity.setTheme(R.style.AppTheme)
        activity.setContentView(R.layout.activity_main)
        assertNotNull(activity.findViewById(R.id.main_navigation_graph))
    }
}
