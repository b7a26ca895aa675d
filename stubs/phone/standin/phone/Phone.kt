/*
 * Stand-in for the phone (Robolectric plays it here): what the device and its owner do around the
 * app. It points the app at the stand-in backend through the app's own settings file, marks the
 * 1.0.0 first launch done (FirstLaunchService would otherwise reset the addresses), sets the device
 * id, runs the main looper until the app gets somewhere, and shows screens as text and PNG.
 */
package standin.phone

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.backend.Backend
import tw.com.soldeto.app.services.ServiceProvider

object Phone {
    const val DEVICE_ID = "5e0c2a9f71b3d846"

    /**
     * A freshly installed app, set up to talk to backend.
     */
    fun prepare(context: Context, backend: Backend) {
        File(context.filesDir, "AppOptions.json").writeText(
            """{"WebBaseUrl":"${backend.webBaseUrl}","ApiBaseUrl":"${backend.apiBaseUrl}","PhotoBaseUrl":"${backend.photoBaseUrl}"}""")
        File(context.filesDir, "firstlaunch_event.json").writeText("""[{"Version":"1.0.0","Launched":true}]""")
        // This works only under Robolectric; on a device an app may not write Settings.Secure.
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, DEVICE_ID)
        // a new process: no services kept from an earlier run
        ServiceProvider.shared = ServiceProvider()
    }

    /**
     * Runs what is due on the main looper, while the app's worker threads and the backend go on,
     * until done() holds (or fails after timeoutMs).
     */
    fun idleUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "the app did not get there in $timeoutMs ms" }
            Thread.sleep(20)
        }
    }

    fun texts(view: View): List<String> {
        if (view.visibility != View.VISIBLE) return emptyList()
        val own = (view as? TextView)?.text?.toString()?.takeIf { it.isNotBlank() }
        val children = (view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { texts(g.getChildAt(it)) } }
        return listOfNotNull(own) + children.orEmpty()
    }

    fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /**
     * Prints the screen's class, title and visible texts (and an open dialog's) and saves it as
     * target/screens/<name>.png.
     */
    fun show(activity: Activity, name: String) {
        println("== ${activity.javaClass.simpleName}: ${activity.title}")
        texts(activity.window.decorView).forEach { println("   $it") }
        latestDialog()?.let { d -> texts(d.window!!.decorView).forEach { println("   [dialog] $it") } }
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(maxOf(view.width, 1), maxOf(view.height, 1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/screens/$name.png").apply { parentFile!!.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("   screenshot: ${file.path}")
    }
}
