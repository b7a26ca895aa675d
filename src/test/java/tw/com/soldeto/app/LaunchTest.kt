/*
 * Checks what happens when the app starts. Home001 shows the version and title and hands over to
 * Home003 after 1.5 seconds, and on start a stored login is kept or dropped depending on the
 * user's agreement and on a first-launch marker file. Assigning a new ServiceProvider.shared makes
 * the services read their stored files again, and opening Home001 then runs the start-up checks.
 */
package tw.com.soldeto.app

import android.widget.TextView
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import tw.com.soldeto.app.controllers.Home001
import tw.com.soldeto.app.controllers.Home003
import tw.com.soldeto.app.services.AuthService
import tw.com.soldeto.app.services.ServiceProvider

class LaunchTest : AppTest() {

    @Test
    fun launchShowsVersionAndTitleThenOpensMenuAfterOneAndAHalfSeconds() {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val home = open(Home001::class.java, launch)
        assertEquals("Ver : 1.1.0", home.findViewById<TextView>(R.id.txtVersion).text.toString())
        assertEquals("居家照護", home.findViewById<TextView>(R.id.txtTitle).text.toString())

        // 1400 ms and then another 100 ms bracket the delay: nothing has started at 1.4 seconds,
        // and Home003 has started at 1.5 seconds.
        ShadowLooper.idleMainLooper(1400, TimeUnit.MILLISECONDS)
        assertNull(shadowOf(app).nextStartedActivity)
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        next(Home003::class.java)
    }

    @Test
    fun launchDropsStoredLoginOfUserWhoNeverAgreedAndKeepsOneWhoDid() {
        // family2 signs in through the service directly, and the later demo login replaces the
        // stored login, so the first restart checks demo's login.
        service<AuthService>().loginAsync("family2", "pass5678").throwIfNotOK()
        login("demo", "demo1234")
        // the app starts again: a new process reads the stored login
        ServiceProvider.shared = ServiceProvider()
        open(Home001::class.java)
        assertTrue(service<AuthService>().isAuthOk())

        // This time family2's login is the stored one, and the restart drops it.
        service<AuthService>().loginAsync("family2", "pass5678").throwIfNotOK()
        ServiceProvider.shared = ServiceProvider()
        open(Home001::class.java)
        assertFalse(service<AuthService>().isAuthOk())
    }

    @Test
    fun firstLaunchOfTheAppResetsTheServerAddressesAndLogsOutOnce() {
        // The backend addresses are saved first, because a first launch rewrites AppOptions.json
        // to a fixed ApiBaseUrl and the second half of the test must put them back.
        val backendAddresses = File(app.filesDir, "AppOptions.json").readText()
        login()
        // Deleting the marker makes the next start count as the first launch.
        File(app.filesDir, "firstlaunch_event.json").delete()
        ServiceProvider.shared = ServiceProvider()
        open(Home001::class.java)
        assertFalse(service<AuthService>().isAuthOk())
        val options = File(app.filesDir, "AppOptions.json").readText()
        assertTrue(options, options.contains("\"ApiBaseUrl\":\"https://app-backend.example/App1\""))
        // The first launch writes Launched true into the marker, so later starts skip the reset.
        assertTrue(File(app.filesDir, "firstlaunch_event.json").readText().contains("\"Launched\":true"))

        // later starts leave both alone
        File(app.filesDir, "AppOptions.json").writeText(backendAddresses)
        ServiceProvider.shared = ServiceProvider()
        login()
        ServiceProvider.shared = ServiceProvider()
        open(Home001::class.java)
        assertTrue(service<AuthService>().isAuthOk())
    }
}
