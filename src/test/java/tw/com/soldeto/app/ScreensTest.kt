/*
 * Covers the menu, settings and behaviour shared by all screens: a guarded menu tile that asks for
 * login first, the prompt to update from the store, changing the site behind a password, throttled
 * update checks, every declared activity opening, a camera picture reaching FA003, and
 * repositories reporting refused or unreachable calls as result "EX".
 */
package tw.com.soldeto.app

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import tw.com.soldeto.app.controllers.Home002
import tw.com.soldeto.app.controllers.Home003
import tw.com.soldeto.app.controllers.Home004
import tw.com.soldeto.app.controllers.fa002.FA002
import tw.com.soldeto.app.controllers.fa003.FA003
import tw.com.soldeto.app.controllers.fa004.FA004A
import tw.com.soldeto.app.repos.FA001Repo
import tw.com.soldeto.app.repos.FA003Repo
import tw.com.soldeto.app.repos.FA004Repo
import tw.com.soldeto.app.services.AppOptions
import tw.com.soldeto.app.services.AuthService
import tw.com.soldeto.app.services.FA004Service
import tw.com.soldeto.app.services.PreferenceService
import tw.com.soldeto.app.services.ServiceProvider
import tw.com.soldeto.app.view.NullProgress

class ScreensTest : AppTest() {

    private fun tiles(menu: Home003): RecyclerView = menu.findViewById(R.id.recycleView1)

    @Test
    fun guardedMenuTileAsksForLoginThenOpensItsScreenAndTheAccountTileAppears() {
        // The agreement is recorded beforehand so the login below finishes without the agreement
        // screen.
        service<PreferenceService>().setAgree("M0001", true)
        val menu = open(Home003::class.java)
        // Five tiles show while signed out; after login a sixth, the account tile, appears.
        until { tiles(menu).adapter!!.itemCount == 5 }
        // Tile 1 needs a login: the tap opens Home002 first, and FA002 opens once the login result
        // comes back.
        tap(tiles(menu), 1)
        val login = next(Home002::class.java)
        login.findViewById<EditText>(R.id.txtAccount).setText("demo")
        login.findViewById<EditText>(R.id.txtPassword).setText("demo1234")
        login.findViewById<Button>(R.id.btnSubmit).performClick()
        until { login.isFinishing }
        returnResult(menu, login)
        next(FA002::class.java)
        assertEquals(6, tiles(menu).adapter!!.itemCount)
    }

    @Test
    fun menuTellsOfANewerVersionAndOffersTheStore() {
        backend.newestVersion = "1.3.0"
        open(Home003::class.java)
        assertEquals("版本更新通知|新版本1.3.0 已發布，請前往商店更新。謝謝!!", dialogText())
        press()
        val store = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        // The store is opened through a market: details URI built from the app's package id.
        assertEquals("market://details?id=tw.com.soldeto.app", store.dataString)
    }

    @Test
    fun changingTheSiteNeedsTheEngineeringPasswordThenSavesTheChoiceAndLogsOut() {
        login()
        val settings = open(Home004::class.java)
        assertEquals("1.1.0", settings.findViewById<TextView>(R.id.txtVersion).text.toString())
        assertEquals(backend.webBaseUrl, settings.findViewById<TextView>(R.id.txtWebUrl).text.toString())

        settings.findViewById<Button>(R.id.btnChangeWebUrl).performClick()
        val wrong = dialog()
        // The password dialog's view is an EditText; a wrong entry shows a toast and leaves the
        // user signed in.
        shadowOf(wrong).view.let { it as EditText }.setText("000")
        press()
        assertEquals("error password", ShadowToast.getTextOfLatestToast())
        assertTrue(service<AuthService>().isAuthOk())

        settings.findViewById<Button>(R.id.btnChangeWebUrl).performClick()
        shadowOf(dialog()).view.let { it as EditText }.setText("123344961")
        press()
        val sites = dialog()
        // A correct password leads to a second, different dialog listing sites, and item 0 is
        // chosen.
        assertTrue(sites !== wrong)
        shadowOf(sites).clickOnItem(0)
        press()
        assertEquals("成功|已設定完成，請重新啟動App", dialogText())
        // Saving a site signs the user out.
        assertFalse(service<AuthService>().isAuthOk())
        assertEquals("https://portal.example", settings.findViewById<TextView>(R.id.txtWebUrl).text.toString())
        // the next start of the app reads the choice
        ServiceProvider.shared = ServiceProvider()
        // The new start derives both addresses from the chosen site: the API address is the web
        // address plus /App1.
        assertEquals("https://portal.example/App1", service<AppOptions>().apiBaseUrl)
        assertEquals("https://media.example/main", service<AppOptions>().photoBaseUrl)
    }

    @Test
    fun screensAskPlayForAnUpdateAtMostEveryFiveMinutes() {
        val out = ByteArrayOutputStream()
        val console = System.out
        // System.out is captured and restored in finally, so a failing open cannot leave the
        // console redirected.
        System.setOut(PrintStream(out, true))
        try {
            open(Home004::class.java)
            open(Home004::class.java)
            idle()
        } finally {
            System.setOut(console)
        }
        // split gives one more part than there are matches, so minus one counts the messages: two
        // opens in a row must log only one check.
        assertEquals(1, out.toString().split("Checking for updates").size - 1)
        // Play is not on this machine: no update flow starts
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun everyScreenOpens() {
        login()
        val activities = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_ACTIVITIES).activities!!
        // The count of 24 is fixed, so adding or removing an activity fails here first.
        assertEquals(24, activities.size)
        for (info in activities) {
            val cls = Class.forName(info.name).asSubclass(Activity::class.java)
            // The consultId "none" is for screens that read it. FA004B needs a real product id,
            // which is taken from the first product of the first category's first sub-category
            // once the categories have loaded.
            val intent = Intent(app, cls).putExtra("consultId", "none")
            if (cls.simpleName == "FA004B") {
                until { service<FA004Service>().cates != null }
                intent.putExtra("Id", service<FA004Service>().cates!![0].cates!![0].prods!![0].id)
            }
            val screen = Robolectric.buildActivity(cls, intent).setup().get()
            idle()
            // The check is only that setup ran without throwing and produced a content view.
            assertTrue(info.name, screen.window.decorView.findViewById<android.view.View>(android.R.id.content) != null)
        }
    }

    @Test
    fun cameraPictureReachesThePhotoList() {
        login()
        val photos = open(FA003::class.java)
        photos.setTabFocus(1)
        idle()
        photos.findViewById<Button>(R.id.btnCamera).performClick()
        val capture = shadowOf(photos).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
        // the camera app writes the picture where the app asked it to
        val output = capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The file is named by the last segment of the output URI and placed in cacheDir/camera,
        // where the test expects the app to look.
        File(File(app.cacheDir, "camera"), output.lastPathSegment!!).outputStream().use {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
        }
        // The result data is null because, with EXTRA_OUTPUT, the picture is in the file and not
        // in the result intent.
        shadowOf(photos).receiveResult(capture, Activity.RESULT_OK, null)
        val list = photos.findViewById<RecyclerView>(R.id.recyclePhotos)
        until { list.adapter!!.itemCount == 1 }
    }

    @Test
    fun refusedOrUnreachableServerComesBackFromTheReposAsEX() {
        // not signed in: the server refuses the calls
        val uploads = service<FA003Repo>().dataQuery(NullProgress.shared, 30)
        assertEquals("EX", uploads.result)
        assertEquals("Authorization Failure", uploads.message)
        val consults = service<FA001Repo>().getConsults(NullProgress.shared, "U-M0001", Date(), 10)
        assertEquals("EX", consults.result)
        assertEquals("Authorization Failure", consults.message)

        backend.close()
        // Once the backend is closed the call cannot connect, and this also comes back as "EX";
        // the message is not checked.
        assertEquals("EX", service<FA004Repo>().prodQuery(NullProgress.shared)!!.result)
    }
}
