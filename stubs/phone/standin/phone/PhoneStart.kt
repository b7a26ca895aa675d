/*
 * Stand-in for the phone's launcher (see Phone.kt): starts the stand-in backend, then the app the
 * way Android does, through its launcher activity, and shows each screen until the menu.
 * Run: mvn -B test -Dtest=PhoneStart -Dsurefire.failIfNoSpecifiedTests=false
 */
package standin.phone

import android.content.Intent
import java.util.concurrent.TimeUnit
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import standin.backend.Backend
import tw.com.soldeto.app.controllers.BaseController

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhoneStart {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        Backend.start().use { backend ->
            println("backend: ${backend.baseUrl}")
            Phone.prepare(app, backend)
            val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            var screen: BaseController = Robolectric.buildActivity(
                Class.forName(launch.component!!.className).asSubclass(BaseController::class.java), launch).setup().get()
            var n = 1
            Phone.show(screen, "${n++}-${screen.javaClass.simpleName}")
            // the launch screen moves on by itself; follow each screen it opens
            while (true) {
                ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS)
                val next: Intent = shadowOf(app).nextStartedActivity ?: break
                // Earlier screens stay resumed here; on a device Android pauses and stops them
                // when this one starts.
                screen = Robolectric.buildActivity(
                    Class.forName(next.component!!.className).asSubclass(BaseController::class.java), next).setup().get()
                // a notice the screen puts up after asking the backend (e.g. a newer version)
                runCatching { Phone.idleUntil(3_000) { Phone.latestDialog() != null } }
                Phone.show(screen, "${n++}-${screen.javaClass.simpleName}")
            }
        }
    }
}
