package no.lanvalia.android

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import backend.Backend
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The start (mvn -B test -Dtest=StartApp): starts the backend stand-in, points the app at it and
 * launches the app from its manifest launcher under Robolectric, its host here. For each screen that
 * the app opens it prints the activity and its visible texts (and progress bars) and saves a picture to target/screens/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        // Port 0 avoids clashing over a fixed port; the app learns the chosen port through the
        // property below.
        val backend = Backend.start(0)
        System.setProperty("babo.backend.url", backend.url())
        val app = RuntimeEnvironment.getApplication()
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var screen = 1
        while (intent != null) {
            // The component's class name is trusted to be an Activity; a wrong one fails the cast
            // at once.
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<out Activity>
            val activity = Robolectric.buildActivity(type, intent).setup().get()
            // Screens are numbered from 1 in the order they open, giving pictures like
            // 1-SplashActivity.png, 2-LoginActivity.png.
            show(activity, screen++)
            // As a phone would, the host lets the screen's timers run, such as the splash delay.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
            // The loop ends when a screen starts nothing within its three seconds.
            intent = shadowOf(activity).nextStartedActivity
        }
        backend.stop()
    }

    private fun show(activity: Activity, screen: Int) {
        val root = activity.window.decorView
        println("== screen $screen: ${activity.javaClass.name}")
        texts(root).forEach { println("   $it") }
        // The root has to be laid out, because createBitmap throws on a zero width or height.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        // GraphicsMode NATIVE makes this draw real pixels; under the legacy mode the picture would
        // come out blank.
        root.draw(Canvas(bitmap))
        val file = File("target/screens/$screen-${activity.javaClass.simpleName}.png")
        // On the first run this creates target/screens, and when the folder already exists it does
        // nothing.
        file.parentFile.mkdirs()
        // PNG is lossless, so the quality of 100 is ignored.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("   picture: $file")
    }

    private fun texts(view: View): List<String> = when {
        // isShown also checks the ancestors, so a hidden group hides its whole subtree.
        !view.isShown -> emptyList()
        view is ProgressBar -> listOf("(progress bar)")
        // An EditText is a TextView, so an empty field lists its hint instead, and when both are
        // empty it lists nothing.
        view is TextView -> listOf(view.text.ifEmpty { view.hint ?: "" }.toString()).filter { it.isNotEmpty() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
