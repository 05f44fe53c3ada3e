package video.downloader.save.video.social.media.player

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.core.content.FileProvider
import androidx.navigation.fragment.NavHostFragment
import java.time.Duration
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import video.downloader.save.video.social.media.R
import video.downloader.save.video.social.media.models.database.TinyDB
import video.downloader.save.video.social.media.utils.SharedPreferencesManager
import video.downloader.save.video.social.media.view.activities.MainActivity
import video.downloader.save.video.social.media.view.fragments.home.DashboardFragment

/** Runs the main looper (its clock moving on) until [done] holds, letting background work finish. */
fun idleUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!done() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(10)
    }
    shadowOf(Looper.getMainLooper()).idle()
}

/** FileProvider keeps the path roots of the first application it served (an earlier test's data folder). */
fun forgetEarlierApps() {
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
}

/** Starts the app from the launcher (language chosen, today's offer made) and runs it to the dashboard. */
fun startAppAtDashboard(): ActivityController<MainActivity> {
    val app = RuntimeEnvironment.getApplication()
    SharedPreferencesManager(app).setSubscriptionScreenTime(System.currentTimeMillis() + 86_400_000L)
    GlobalContext.get().get<TinyDB>().putBoolean("lang_select_screen_shown", true)
    val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity::class.java)
    val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
    idleUntil { dashboard(controller.get())?.view != null }
    return controller
}

fun dashboard(activity: MainActivity): DashboardFragment? =
    (activity.supportFragmentManager.findFragmentById(R.id.main_navigation_graph) as NavHostFragment?)
        ?.childFragmentManager?.fragments?.firstOrNull() as? DashboardFragment

/** The last activity the app started of class [type], created and shown as Android would. */
fun <T : Activity> launched(type: Class<T>): T {
    val app = shadowOf(RuntimeEnvironment.getApplication())
    val intent = generateSequence { app.nextStartedActivity }.first { it.component?.className == type.name }
    return Robolectric.buildActivity(type, intent).setup().get()
}
