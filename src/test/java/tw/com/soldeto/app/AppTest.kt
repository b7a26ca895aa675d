package tw.com.soldeto.app

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import java.util.concurrent.atomic.AtomicBoolean
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import standin.backend.Backend
import standin.phone.Phone
import tw.com.soldeto.app.services.AuthService
import tw.com.soldeto.app.services.PreferenceService
import tw.com.soldeto.app.services.ServiceProvider

/**
 * Each test gets a fresh app pointed at a fresh stand-in backend; screens are opened and clicked
 * as a user would, and started screens are opened the way Android would.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
abstract class AppTest {
    lateinit var backend: Backend
    val app: App get() = RuntimeEnvironment.getApplication() as App

    @Before
    fun startBackend() {
        backend = Backend.start()
        Phone.prepare(app, backend)
    }

    @After
    fun stopBackend() {
        backend.close()
    }

    inline fun <reified T : Any> service(): T = ServiceProvider.shared.getService(T::class) as T

    /** Signs in as a member who has agreed to the usage terms, as Home002 and Home005 leave it. */
    fun login(account: String = "demo", password: String = "demo1234"): AuthService {
        val auth = service<AuthService>()
        auth.loginAsync(account, password).throwIfNotOK()
        // The agreement is stored per user id, so it can only be set once login has given one.
        service<PreferenceService>().setAgree(auth.userId!!, true)
        return auth
    }

    fun <T : Activity> open(cls: Class<T>, intent: Intent = Intent(app, cls)): T =
        Robolectric.buildActivity(cls, intent).setup().get()

    /** Opens the screen the app started last. */
    fun <T : Activity> next(cls: Class<T>): T {
        // nextStartedActivity removes the intent it returns, so each started screen is handed out
        // once.
        val intent = shadowOf(app).nextStartedActivity ?: throw AssertionError("no screen was started")
        assertEquals(cls.name, intent.component!!.className)
        return open(cls, intent)
    }

    /** child has closed: its result goes back to the screen that started it. */
    fun returnResult(parent: Activity, child: Activity) {
        // The child's own intent is passed so the parent can match the result to its request.
        shadowOf(parent).receiveResult(child.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
        idle()
    }

    fun idle() = shadowOf(android.os.Looper.getMainLooper()).idle()

    fun until(done: () -> Boolean) = Phone.idleUntil(done = done)

    /** The app's request queue has done what it was given so far. */
    fun settled() {
        val done = AtomicBoolean()
        // A marker posted after the earlier work; waiting for it waits for what was queued before.
        app.backendQueue.post { done.set(true) }
        until { done.get() }
    }

    /** The dialog on screen, once one is up. */
    fun dialog(): AlertDialog {
        // A dialog may come up only after background work ends, so this waits rather than checking
        // once.
        until { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        return ShadowAlertDialog.getLatestAlertDialog()
    }

    fun dialogText(): String = dialog().let { "${shadowOf(it).title}|${shadowOf(it).message}" }

    fun press(button: Int = DialogInterface.BUTTON_POSITIVE) {
        dialog().getButton(button).performClick()
        idle()
    }

    /** A finger tap on a list row. */
    fun tap(list: RecyclerView, position: Int) {
        // The row exists only after the list has laid it out, which may follow a data load.
        until { list.findViewHolderForAdapterPosition(position) != null }
        val row = list.findViewHolderForAdapterPosition(position)!!.itemView
        // The row's centre in the list's coordinates, so findChildViewUnder picks this row.
        val x = row.left + row.width / 2f
        val y = row.top + row.height / 2f
        val t = SystemClock.uptimeMillis()
        // A down and an up 50 ms apart at one point read as a single tap, not a scroll or long
        // press.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
        idle()
    }
}
