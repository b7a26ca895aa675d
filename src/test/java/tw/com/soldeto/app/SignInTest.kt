/*
 * Covers signing in and out. Home002 sends the account and password, and on a first login shows
 * the Home005 agreement, where refusing leaves the user signed out and accepting keeps the login
 * across restarts. storeToken writes signed tokens into AuthConfig.json to test which stored
 * tokens AuthService accepts and when it refreshes them. Home006 shows the member and can log out
 * or withdraw the agreement.
 */
package tw.com.soldeto.app

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.webkit.WebView
import io.jsonwebtoken.Jwts
import io.jsonwebtoken.security.Keys
import java.io.File
import java.util.Date
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import standin.backend.Backend
import standin.phone.Phone
import tw.com.soldeto.app.controllers.Home002
import tw.com.soldeto.app.controllers.Home005
import tw.com.soldeto.app.controllers.Home006
import tw.com.soldeto.app.controllers.RESULT_NOTAGREE
import tw.com.soldeto.app.services.AuthService
import tw.com.soldeto.app.services.PreferenceService
import tw.com.soldeto.app.services.ServiceProvider

class SignInTest : AppTest() {

    private fun submit(screen: Home002, account: String, password: String) {
        screen.findViewById<EditText>(R.id.txtAccount).setText(account)
        screen.findViewById<EditText>(R.id.txtPassword).setText(password)
        screen.findViewById<Button>(R.id.btnSubmit).performClick()
    }

    /** Home005 as the user sees it once the agreement page has loaded. */
    private fun agreement(): Home005 {
        val screen = next(Home005::class.java)
        val web = screen.findViewById<WebView>(R.id.webView1)
        // The shadow WebView only records the data it was given, so the test checks that data and
        // then fires the page-finished callback itself.
        assertTrue(shadowOf(web).lastLoadDataWithBaseURL.data.contains("使用"))
        shadowOf(web).webViewClient.onPageFinished(web, null)
        idle()
        return screen
    }

    @Test
    fun firstLoginGoesThroughAgreementWhichCanBeRefusedOrAccepted() {
        val refused = open(Home002::class.java)
        submit(refused, "demo", "demo1234")
        // The server accepts the login, and the agreement screen starts next.
        until { shadowOf(app).peekNextStartedActivity() != null }
        val notAgreed = agreement()
        notAgreed.findViewById<Button>(R.id.btnDisAgree).performClick()
        // Refusing returns RESULT_NOTAGREE, after which Home002 finishes and the user stays signed
        // out.
        assertEquals(RESULT_NOTAGREE, shadowOf(notAgreed).resultCode)
        returnResult(refused, notAgreed)
        assertTrue(refused.isFinishing)
        assertFalse(service<AuthService>().isAuthOk())

        val accepted = open(Home002::class.java)
        // The upper-case account still signs in as M0001.
        submit(accepted, "DEMO", "demo1234")
        until { shadowOf(app).peekNextStartedActivity() != null }
        val agreed = agreement()
        agreed.findViewById<Button>(R.id.btnAgree).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(agreed).resultCode)
        returnResult(accepted, agreed)
        assertEquals(Activity.RESULT_OK, shadowOf(accepted).resultCode)
        assertTrue(accepted.isFinishing)
        val auth = service<AuthService>()
        assertEquals("M0001", auth.userId)
        assertTrue(service<PreferenceService>().getAgree("M0001"))
        // the login is kept for the next start of the app
        ServiceProvider.shared = ServiceProvider()
        assertEquals("M0001", service<AuthService>().userId)
    }

    @Test
    fun wrongPasswordShowsTheErrorAndStaysSignedOut() {
        val screen = open(Home002::class.java)
        submit(screen, "demo", "wrong")
        assertTrue(dialogText().contains("密碼"))
        assertFalse(screen.isFinishing)
        assertFalse(service<AuthService>().isAuthOk())
        assertEquals(null, shadowOf(app).peekNextStartedActivity())
    }

    /**
     * Builds a token for subject M0001 with the given audience and an expiry the given number of
     * days from now; a negative count gives an expiry in the past. It writes the token to
     * AuthConfig.json and renews the provider so AuthService reads it. hmacShaKeyFor needs at
     * least 32 bytes of key.
     */
    private fun storeToken(audience: String, expiresInDays: Int, secret: String = Backend.SECRET): String {
        val token = Jwts.builder()
            .setSubject("M0001")
            .setAudience(audience)
            .setExpiration(Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(expiresInDays.toLong())))
            .signWith(Keys.hmacShaKeyFor(secret.toByteArray()))
            .compact()
        File(app.filesDir, "AuthConfig.json").writeText("""{"Token":"$token"}""")
        ServiceProvider.shared = ServiceProvider()
        return token
    }

    @Test
    fun storedTokenCountsOnlyWithItsSignatureAudienceAndExpiry() {
        // A token counts only if its audience is this device's id, it is signed with the backend's
        // secret, and it has not expired.
        storeToken(Phone.DEVICE_ID, 5)
        assertTrue(service<AuthService>().isAuthOk())
        storeToken("another-device", 5)
        assertFalse(service<AuthService>().isAuthOk())
        storeToken(Phone.DEVICE_ID, 5, "not-the-secret-of-this-app-at-all!!")
        assertFalse(service<AuthService>().isAuthOk())
        storeToken(Phone.DEVICE_ID, -1)
        assertFalse(service<AuthService>().isAuthOk())
        // After a rejected token, the file no longer holds a Token string value.
        assertFalse(File(app.filesDir, "AuthConfig.json").readText().contains("Token\":\""))
    }

    @Test
    fun tokenIsRefreshedOnlyWhenItExpiresWithinThreeDays() {
        val farToken = storeToken(Phone.DEVICE_ID, 5)
        val far = service<AuthService>()
        // The looper runs and the thread sleeps so any refresh would have time to finish; a token
        // with 5 days left is kept.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        Thread.sleep(500)
        assertEquals(farToken, far.getAuthToken())

        // A token with 2 days left is within the three-day window, so it is replaced.
        val nearToken = storeToken(Phone.DEVICE_ID, 2)
        val near = service<AuthService>()
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        until { near.getAuthToken() != nearToken }
        assertNotEquals(nearToken, near.getAuthToken())
        assertEquals("M0001", near.userId)
        // the fresh token runs about seven days
        val exp = Jwts.parserBuilder().setSigningKey(Keys.hmacShaKeyFor(Backend.SECRET.toByteArray())).build()
            .parseClaimsJws(near.getAuthToken()).body.expiration.time
        assertTrue(exp > System.currentTimeMillis() + TimeUnit.DAYS.toMillis(6))
    }

    @Test
    fun memberAccountShowsMemberAndLogsOutAfterConfirm() {
        login()
        val screen = open(Home006::class.java)
        until { screen.findViewById<TextView>(R.id.txtNo).text.toString() == "M0001" }
        assertEquals("王小明", screen.findViewById<TextView>(R.id.txtName).text.toString())
        assertEquals("demo", screen.findViewById<TextView>(R.id.txtAccount).text.toString())

        screen.findViewById<Button>(R.id.btnSubmit).performClick()
        assertEquals("登出|確定要登出嗎?", dialogText())
        // The negative button cancels, and the user stays signed in.
        press(android.content.DialogInterface.BUTTON_NEGATIVE)
        assertTrue(service<AuthService>().isAuthOk())
        screen.findViewById<Button>(R.id.btnSubmit).performClick()
        press()
        assertFalse(service<AuthService>().isAuthOk())
        assertTrue(screen.isFinishing)
    }

    @Test
    fun withdrawingTheAgreementClearsItAndLogsOut() {
        login()
        val screen = open(Home006::class.java)
        // Withdrawing goes through the same agreement page; refusing there clears the agreement,
        // signs the user out and closes Home006.
        screen.findViewById<Button>(R.id.btnUseAgree).performClick()
        val page = agreement()
        page.findViewById<Button>(R.id.btnDisAgree).performClick()
        returnResult(screen, page)
        assertFalse(service<PreferenceService>().getAgree("M0001"))
        assertFalse(service<AuthService>().isAuthOk())
        assertTrue(screen.isFinishing)
    }
}
