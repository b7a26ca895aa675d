/*
 * Drives the consultation screens against the test backend under Robolectric. FA001 lists the
 * user's consults and creates new ones, and FA001B shows a consult's chat lines and sends new
 * ones. The helpers do the common set-up: open the list and wait for its first row, create a
 * consult straight through FA001Repo, or open the chat of the single existing consult. The tests
 * wait with until and settled for hub and network work to reach the main looper before asserting.
 * backendADayBehind moves the backend's zone and the default zone apart so the day headers can be
 * checked, and restoreZone puts the default zone back after each test.
 */
package tw.com.soldeto.app

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.io.File
import java.time.ZoneId
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import standin.backend.Backend
import standin.phone.Phone
import tw.com.soldeto.app.controllers.fa001.FA001
import tw.com.soldeto.app.controllers.fa001.FA001B
import tw.com.soldeto.app.repos.FA001Repo
import tw.com.soldeto.app.services.FA001Service
import tw.com.soldeto.app.view.NullProgress

class ConsultTest : AppTest() {
    /**
     * JUnit makes a new instance for each test, so this holds the default zone as it was before
     * that test changed anything, and restoreZone sets it back.
     */
    private val zone = TimeZone.getDefault()

    @After
    fun restoreZone() = TimeZone.setDefault(zone)

    /** The backend's clock runs a day behind the phone's, so what it writes now is from yesterday here. */
    private fun backendADayBehind() {
        // The running backend is closed and a new one is started with its own zone, then
        // Phone.prepare is called again with the new instance so the app talks to it.
        backend.close()
        // Etc zone signs are inverted, so Etc/GMT+12 is UTC−12 and Etc/GMT-12 is UTC+12, which
        // puts the two clocks 24 hours apart: at 12:00 UTC the backend reads 00:00 on day D while
        // the phone reads 00:00 on day D+1.
        backend = Backend.start(zone = ZoneId.of("Etc/GMT+12"))
        Phone.prepare(app, backend)
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT-12"))
    }

    /**
     * The adapter can report items before position 0 has a laid-out holder, so this waits for the
     * holder; once until returns, the !! cannot fail.
     */
    private fun row(list: RecyclerView): View {
        until { list.findViewHolderForAdapterPosition(0) != null }
        return list.findViewHolderForAdapterPosition(0)!!.itemView
    }

    private fun unread(list: RecyclerView) = row(list).findViewById<TextView>(R.id.LbUnReadCount)
    /**
     * createdFromResId is the resource the row's icon drawable came from, so icons can be compared
     * with R.drawable ids.
     */
    private fun icon(list: RecyclerView) = shadowOf(row(list).findViewById<ImageView>(R.id.imgIcon).drawable).createdFromResId

    /**
     * Creates the consult through the repo rather than the UI, with type "1" for chat user M0001.
     * It throws unless the call is OK, and returns data, which the tests use as the consult id for
     * addStaffReply and chats.
     */
    private fun newConsult(text: String): String {
        val consult = FA001Repo.ConsultInfo(userId = backend.chatUserId("M0001"), message = text, consultTypeCode = "1")
        return service<FA001Repo>().createConsult(NullProgress.shared, consult).also { it.throwIfNotOK() }.data!!
    }

    /** FA001 with its one consult, tapped open; the chat is live once it returns. */
    private fun openChat(): FA001B {
        // Precondition: exactly one consult exists, because the helper waits for an item count of
        // one and then taps row 0.
        val list = open(FA001::class.java).findViewById<RecyclerView>(R.id.recycleView1)
        until { list.adapter!!.itemCount == 1 }
        tap(list, 0)
        val chat = next(FA001B::class.java)
        // The helper waits for both the hub connection and the first chat lines, so replies the
        // backend pushes afterwards reach a chat that is already listening.
        until { backend.hubClientCount == 1 && chat.findViewById<LinearLayout>(R.id.linear1).childCount > 0 }
        settled()
        return chat
    }

    private fun tab2Submit(fa: FA001, text: String) {
        fa.findViewById<EditText>(R.id.txtContent).setText(text)
        fa.findViewById<Button>(R.id.btnSubmit).performClick()
    }

    @Test
    fun newConsultOpensAndIsListedWithLiveUnreadCountAndStateThenReadInTheChat() {
        login()
        val fa = open(FA001::class.java)
        val list = fa.findViewById<RecyclerView>(R.id.recycleView1)
        // Waiting for the hub client and then settling lets the first load finish, so the 0 below
        // is a loaded count and not an adapter that has not been filled yet.
        until { backend.hubClientCount == 1 }
        settled()
        assertEquals(0, list.adapter!!.itemCount)

        fa.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navFa001New
        // Type buttons are found by tag, and tag "2" reaches the backend as ConsultTypeCode "2",
        // as the assertion below shows.
        fa.findViewById<View>(R.id.radioGroup1).findViewWithTag<RadioButton>("2").performClick()
        tab2Submit(fa, "父親昨晚血壓偏高")
        // FA001 starts the chat for a result only after the create call has returned, so the
        // backend is checked at that point.
        until { shadowOf(fa).peekNextStartedActivityForResult() != null }
        val consult = backend.consults().single()
        assertEquals("2" to "父親昨晚血壓偏高", consult.ConsultTypeCode to consult.Message)
        val created = next(FA001B::class.java)
        assertEquals(consult.Id, created.intent.getStringExtra("consultId"))
        created.onBackPressed()
        // returnResult hands FA001B's result back to FA001, as the system would when the chat
        // closes.
        returnResult(fa, created)

        // hub events: NCT lists it, NC counts the staff's reply, FH marks it finished
        until { list.adapter!!.itemCount == 1 }
        assertEquals("父親昨晚血壓偏高", row(list).findViewById<TextView>(R.id.lbAlbum).text.toString())
        assertEquals(View.INVISIBLE, unread(list).visibility)
        assertEquals(R.drawable.ic_chat_live, icon(list))
        backend.addStaffReply(consult.Id!!, "請問量了幾次?")
        until { unread(list).visibility == View.VISIBLE }
        assertEquals("1", unread(list).text.toString())
        backend.finishConsult(consult.Id!!)
        until { icon(list) == R.drawable.ic_chat_finish }

        // reading it in the chat clears the count once the chat closes (result of request 123)
        tap(list, 0)
        val chat = next(FA001B::class.java)
        assertEquals(consult.Id, chat.intent.getStringExtra("consultId"))
        until { chat.findViewById<LinearLayout>(R.id.linear1).childCount > 0 }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS) // the read mark goes a second after the chats show
        // The consult has two chat lines, the opening message and the staff reply, so a read mark
        // of 2 covers both.
        until { backend.consults().single().LastReadedChatNo == 2 }
        chat.onBackPressed()
        returnResult(fa, chat)
        until { unread(list).visibility == View.INVISIBLE }
    }

    @Test
    fun newConsultNeedsATypeAndOneTo200Characters() {
        login()
        val fa = open(FA001::class.java)
        until { service<FA001Service>().chatUserid != null }
        // Submitting needs the chat user id, so the test waits for the service to fetch it before
        // switching to tab index 1.
        fa.setTabFocus(1)

        tab2Submit(fa, "頭暈")
        // The checks run in this order: a missing type is reported first, then empty content, then
        // more than 200 characters.
        assertEquals("提示|請選擇諮詢類型", dialogText())
        press()
        fa.findViewById<View>(R.id.radioGroup1).findViewWithTag<RadioButton>("1").performClick()
        tab2Submit(fa, "")
        assertEquals("提示|必須要有內容", dialogText())
        press()
        tab2Submit(fa, "藥".repeat(201))
        // The count in the message is the character count of the content, so 201 repeats of one
        // character show as 201.
        assertEquals("提示|內容限制200字內目前=201", dialogText())
        press()
        assertTrue(backend.consults().isEmpty())

        // Exactly 200 characters are accepted, so the limit includes 200.
        tab2Submit(fa, "藥".repeat(200))
        until { backend.consults().size == 1 }
        assertEquals("藥".repeat(200), backend.consults()[0].Message)
    }

    @Test
    fun chatShowsDayHeaderSendsAndFollowsStaffUntilFinished() {
        backendADayBehind()
        login()
        val id = newConsult("母親膝蓋疼痛")
        backend.addStaffReply(id, "請問痛多久了?")
        val chat = openChat()
        val lines = chat.findViewById<LinearLayout>(R.id.linear1)
        // Three rows are expected: one day header, the user's opening message and the staff reply.
        // The header says 昨天 because the backend writes its times a day behind the phone.
        until { lines.childCount == 3 }
        assertEquals(listOf("昨天"), Phone.texts(lines.getChildAt(0)))
        assertEquals("母親膝蓋疼痛", lines.getChildAt(1).findViewById<TextView>(R.id.lbMessage).text.toString())
        assertEquals("林護理師", lines.getChildAt(2).findViewById<TextView>(R.id.lbMemberName).text.toString())
        assertEquals("請問痛多久了?", lines.getChildAt(2).findViewById<TextView>(R.id.lbMessage).text.toString())

        val edit = chat.findViewById<EditText>(R.id.editMessage)
        val send = chat.findViewById<Button>(R.id.btnSend)
        edit.setText("大約一週")
        send.performClick()
        until { "大約一週" in Phone.texts(lines) }
        assertEquals("大約一週", backend.chats(id).last().Message)

        backend.zone = ZoneId.of("Etc/GMT-12") // the backend catches up: its next reply is from today
        backend.addStaffReply(id, "明天請來門診")
        until { "明天請來門診" in Phone.texts(lines) }
        // The new reply carries today's date, so a header row is placed just before it, at
        // childCount − 2.
        assertEquals(listOf("今天"), Phone.texts(lines.getChildAt(lines.childCount - 2)))

        backend.finishConsult(id)
        // When the consult is finished, the input box and the send button are hidden and the title
        // gets a suffix.
        until { edit.visibility == View.GONE }
        assertEquals(View.GONE, send.visibility)
        assertTrue(chat.title.toString().endsWith("(已結案)"))
    }

    @Test
    fun chatMessageMustBeOneTo200Characters() {
        login()
        val id = newConsult("傷口換藥")
        val chat = openChat()
        val edit = chat.findViewById<EditText>(R.id.editMessage)
        val send = chat.findViewById<Button>(R.id.btnSend)

        send.performClick()
        // The empty check runs before the length check; each refusal is shown as a toast and
        // nothing is sent.
        assertEquals("請輸入內容", ShadowToast.getTextOfLatestToast())
        edit.setText("字".repeat(201))
        send.performClick()
        assertEquals("內容必須在200字內", ShadowToast.getTextOfLatestToast())
        // Settling first means any send still in flight would already have reached the backend, so
        // a count of 1 (only the opening message) proves nothing went out.
        settled()
        assertEquals(1, backend.chats(id).size)
    }

    @Test
    fun galleryPhotoIsUploadedShownAndOpensFullSize() {
        login()
        val id = newConsult("皮膚紅疹")
        val chat = openChat()
        val jpeg = File(app.cacheDir, "rash.jpg")
        // A real 64×48 JPEG is written to the cache so that the uploaded bytes can be compared
        // byte for byte.
        jpeg.outputStream().use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }

        chat.findViewById<Button>(R.id.btnPhoto).performClick()
        val pick = shadowOf(chat).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT to "image/*", pick.action to pick.type)
        // receiveResult delivers the picker's result as if the user had chosen this file.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(jpeg)))

        // The second chat line is the photo, after the opening message.
        until { backend.chats(id).size == 2 }
        val sent = backend.chats(id)[1]
        assertNotNull(sent.Tag)
        assertArrayEquals(jpeg.readBytes(), backend.photo(sent.PhotoId!!))
        val lines = chat.findViewById<LinearLayout>(R.id.linear1)
        // The last row counts as the sent photo once its tag matches the chat's Tag and its
        // uploading indicator is gone. The ?. covers a last row that is not a photo row yet.
        until {
            val photo = lines.getChildAt(lines.childCount - 1)
            photo.tag == sent.Tag && photo.findViewById<View>(R.id.imageUploading)?.visibility == View.GONE
        }

        lines.getChildAt(lines.childCount - 1).findViewById<ImageView>(R.id.imagePhoto).performClick()
        until { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The full-size viewer shows position over count, which is 1/1 for a single photo.
        assertTrue("1/1" in Phone.texts(ShadowDialog.getLatestDialog().window!!.decorView))
    }
}
