package video.downloader.save.video.social.media

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import timber.log.Timber
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowNetworkCapabilities
import video.downloader.save.video.social.media.view.activities.MainActivity

/**
 * The start command, not a test (its name matches no test pattern): Robolectric creates the
 * manifest's Application, then MainActivity starts from a launcher intent, or from a SEND intent
 * with launch.text as EXTRA_TEXT; launch.extras adds "key=value,..." extras and launch.online=true
 * gives the device an internet connection. The main looper runs launch.seconds seconds, then the
 * screen's visible texts and navigation destination are printed and the screen is drawn to
 * app/target/screen.png:
 *
 *     mvn -q -o -pl app -am test -Dtest=LaunchApp -Dsurefire.failIfNoSpecifiedTests=false -Dlaunch.seconds=15
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchApp {

    @After
    fun tearDown() {
        stopKoin()
        // The app plants a Timber tree that reads Koin; Timber's forest outlives this Application.
        Timber.uprootAll()
    }

    @Test
    fun launch() {
        val app = RuntimeEnvironment.getApplication()
        if (System.getProperty("launch.online") == "true") {
            setOnline(true)
        }
        val text = System.getProperty("launch.text")
        val intent = if (text == null) {
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        } else {
            Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        }
        intent.setClass(app, MainActivity::class.java)
        System.getProperty("launch.extras")?.split(",")?.filter { "=" in it }?.forEach {
            val (key, value) = it.split("=", limit = 2)
            if (value == "true" || value == "false") intent.putExtra(key, value.toBoolean()) else intent.putExtra(key, value)
        }
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(System.getProperty("launch.seconds", "5").toLong()))

        val root = activity.window.decorView
        println("== visible texts")
        printTexts(root)
        val host = activity.supportFragmentManager.findFragmentById(R.id.main_navigation_graph) as? NavHostFragment
        val destination = host?.navController?.currentDestination
        println("== navigation destination: " +
            (destination?.let { "${activity.resources.getResourceEntryName(it.id)} (${it.label})" } ?: "none"))

        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File("target/screen.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== screen: " + png.absolutePath)
    }

    private fun printTexts(view: View) {
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) println(view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
