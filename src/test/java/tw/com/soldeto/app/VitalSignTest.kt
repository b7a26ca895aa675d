/*
 * Robolectric tests drive the vital-sign screens of the app against the in-process backend. Each
 * test calls login() first. It then opens an FA002 screen, switches its bottom tabs, types into
 * the input fields and submits. Afterwards it checks the dialog text, the records the backend
 * stored, the rows on the list tab and the URL the graph tab loaded. The private extension helpers
 * on TabController and View bundle these steps, so each test reads as the user's taps.
 */
package tw.com.soldeto.app

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import standin.phone.Phone
import standin.backend.VitalSign
import tw.com.soldeto.app.controllers.TabController
import tw.com.soldeto.app.controllers.fa002.FA002
import tw.com.soldeto.app.controllers.fa002.FA002BODYFAT
import tw.com.soldeto.app.controllers.fa002.FA002BP
import tw.com.soldeto.app.controllers.fa002.FA002BS
import tw.com.soldeto.app.controllers.fa002.FA002SPO2
import tw.com.soldeto.app.helper.DateHelper
import tw.com.soldeto.app.repos.FA002Repo
import tw.com.soldeto.app.services.AuthService
import tw.com.soldeto.app.view.NullProgress

class VitalSignTest : AppTest() {

    /**
     * Takes the root view of the i-th tab fragment. requireView throws if that fragment has no
     * view yet, which is why select idles before calling this.
     */
    private fun TabController.tab(i: Int): View = fragments!![i].getFragment().requireView()

    /** The user taps a bottom tab: 0 list, 1 graph, 2 input. */
    private fun TabController.select(i: Int): View {
        val nav = findViewById<BottomNavigationView>(R.id.navigation)
        // Setting selectedItemId runs the navigation listener just as a tap would, and idle() lets
        // the tab switch finish.
        nav.selectedItemId = nav.menu.getItem(i).itemId
        idle()
        return tab(i)
    }

    /**
     * setText replaces whatever is already in the field, so typing "" clears it. The tests rely on
     * this when they reuse one input view.
     */
    private fun View.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    private fun View.submit() {
        findViewById<View>(R.id.btnSubmit).performClick()
        idle()
    }

    /**
     * Submits and expects the input-hint dialog with the given message, then closes it so the same
     * input view can be edited and tried again.
     */
    private fun View.refused(message: String) {
        submit()
        assertEquals("輸入提示|$message", dialogText())
        press()
    }

    /** Each row of a list as its shown texts joined by spaces. */
    private fun rows(list: RecyclerView): List<String> {
        // RecyclerView only creates children once it is laid out, so the list gets a fixed 480 by
        // 4000 pixel area. Only rows that fit in that area are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 4000)
        // Day headers and readings come back as separate rows, for example a day row followed by
        // "HH:mm 體脂肪 23.5%".
        return (0 until list.childCount).map { Phone.texts(list.getChildAt(it)).joinToString(" ") }
    }

    /** Closes the message on screen and waits for the list tab to show expected. */
    private fun closeAndList(screen: TabController, vararg expected: String) {
        press()
        // The list tab is polled with until rather than asserted once, so the rows only have to
        // match eventually.
        until { rows(screen.tab(0).findViewById(R.id.recyList)) == expected.toList() }
    }

    /**
     * Takes a MeasureTime of the form yyyy-MM-ddTHH:mm:ss, keeps its first ten characters and
     * turns dashes into slashes, giving the day header the list shows.
     */
    private fun VitalSign.day() = MeasureTime!!.substring(0, 10).replace('-', '/')

    /**
     * Characters 11 to 15 give the HH:mm part that starts each reading row.
     */
    private fun VitalSign.hm() = MeasureTime!!.substring(11, 16)

    /**
     * Expects the graph tab's WebView to have loaded webBaseUrl/webapp/familyapp/<kind>/<current
     * auth token>.
     */
    private fun assertGraph(screen: TabController, kind: String) = assertEquals(
        "${backend.webBaseUrl}/webapp/familyapp/$kind/${service<AuthService>().getAuthToken()}",
        shadowOf(screen.tab(1).findViewById<WebView>(R.id.webview1)).lastLoadedUrl)

    @Test
    fun menuOpensBodyFatWhoseSavedValueIsStoredListedAndGraphed() {
        login()
        val menu = open(FA002::class.java).findViewById<RecyclerView>(R.id.recycleView1)
        // The menu lists eight kinds in this order, so body fat is row index 6, which is tapped
        // next.
        assertEquals(listOf("血壓", "血糖", "血氧", "體溫", "體重", "飲水量", "體脂肪", "握力"), rows(menu))

        tap(menu, 6)
        val screen = next(FA002BODYFAT::class.java)
        assertGraph(screen, "bodyfat")
        screen.select(2).apply { type(R.id.V1, "23.5"); submit() }
        assertEquals("成功|新增成功", dialogText())
        // single() fails unless exactly one reading was stored.
        val saved = backend.vitalSigns().single()
        assertEquals(listOf("BODYFAT", 23.5f, "M0001"), listOf(saved.Kind, saved.V1, saved.MemberId))
        closeAndList(screen, saved.day(), "${saved.hm()} 體脂肪 23.5%")
    }

    @Test
    fun bodyFatScreenRecreatedByTheSystemKeepsItsSign() {
        login()
        // recreate() destroys the activity and builds it again as the system would. The screen
        // must still graph body fat and save readings of kind BODYFAT.
        val screen = Robolectric.buildActivity(FA002BODYFAT::class.java).setup().recreate().get()
        assertGraph(screen, "bodyfat")
        val tabs = screen.findViewById<ViewGroup>(R.id.fragmentContainer)
        // After recreation exactly one child of the tab container may be visible.
        assertEquals(1, (0 until tabs.childCount).count { tabs.getChildAt(it).visibility == View.VISIBLE })
        screen.select(2).apply { type(R.id.V1, "23.5"); submit() }
        assertEquals("成功|新增成功", dialogText())
        assertEquals("BODYFAT", backend.vitalSigns().single().Kind)
    }

    @Test
    fun bloodPressureSavesAsksAboutDiscomfortListsByDayAndGraphs() {
        login()
        val repo = service<FA002Repo>()
        // Twelve hours before today's start is yesterday's noon, which the list shows as "12:00"
        // under the earlier day.
        val yesterdayNoon = DateHelper.addHours(DateHelper.getToday(), -12)
        // Seeds a 140/90 reading through the repo so the list has two days to show.
        repo.dataCRUD(NullProgress.shared, FA002Repo.DataRecord(kind = "BP", measureTime = yesterdayNoon, v1 = 140f, v2 = 90f), "C").throwIfNotOK()
        val screen = open(FA002BP::class.java)
        assertGraph(screen, "bp")

        screen.select(2).apply { type(R.id.numSbp, "128"); type(R.id.numDbp, "82"); type(R.id.numPulse, "71"); submit() }
        // Saving blood pressure asks about discomfort instead of showing the plain success
        // message.
        assertEquals("身體狀況關懷|請問你有身體不適的情況嗎?", dialogText())
        // Destructuring needs at least two records. The backend returns them in insertion order,
        // so the seeded reading comes first.
        val (before, saved) = backend.vitalSigns()
        assertEquals(listOf(128f, 82f, 71f), listOf(saved.V1, saved.V2, saved.V3))

        press(DialogInterface.BUTTON_POSITIVE)
        until { dialogText().startsWith("請選擇不舒服的情況|") }
        // Picks list position 1, which the next assertions expect to be 頭痛.
        dialog().listView.performItemClick(null, 1, 1)
        press()
        assertEquals("成功|感謝你的回饋!已回報完成", dialogText())
        assertEquals(listOf("頭痛"), backend.vitalSigns().last().Discomforts!!.map { it.Name })
        // Days are listed newest first. The seeded reading had no pulse, so its row ends at
        // 140/90.
        closeAndList(screen, saved.day(), "${saved.hm()} 血壓 128/82 71", before.day(), "12:00 血壓 140/90")
    }

    @Test
    fun bloodPressureInputNeedsBothPressuresOrPulseAlone() {
        login()
        val input = open(FA002BP::class.java).select(2)
        // Three inputs must be refused: all fields empty, systolic only and diastolic only.
        for ((fields, message) in listOf(
            listOf("", "", "") to "請輸入數值",
            listOf("120", "", "") to "請輸入舒張壓",
            listOf("", "80", "") to "請輸入收縮壓")) {
            input.type(R.id.numSbp, fields[0]); input.type(R.id.numDbp, fields[1]); input.type(R.id.numPulse, fields[2])
            input.refused(message)
        }
        assertEquals(0, backend.vitalSigns().size)

        // After the loop the fields hold "", "80" and "". Clearing diastolic and typing a pulse of
        // 66 leaves the pulse alone, which is accepted.
        input.type(R.id.numDbp, ""); input.type(R.id.numPulse, "66")
        input.submit()
        assertEquals("身體狀況關懷|請問你有身體不適的情況嗎?", dialogText())
        val saved = backend.vitalSigns().single()
        // The empty pressure fields are stored as null.
        assertEquals(listOf(null, null, 66f), listOf(saved.V1, saved.V2, saved.V3))
        // Answering no to the discomfort question ends with the plain success message.
        press(DialogInterface.BUTTON_NEGATIVE)
        assertEquals("成功|新增成功", dialogText())
    }

    @Test
    fun bloodSugarSavedWithSituationIsListedWithItsName() {
        login()
        val screen = open(FA002BS::class.java)
        assertGraph(screen, "bs")
        // Clicking radioSit1 stores SIT "1", which the list shows as 飯前.
        screen.select(2).apply { type(R.id.V1, "105"); findViewById<View>(R.id.radioSit1).performClick(); submit() }
        assertEquals("成功|新增成功", dialogText())
        val saved = backend.vitalSigns().single()
        assertEquals(listOf("BS", 105f, "1"), listOf(saved.Kind, saved.V1, saved.SIT))
        closeAndList(screen, saved.day(), "${saved.hm()} 血糖 105 飯前")
    }

    @Test
    fun bloodOxygenSavesOxygenAndPulseAndListsThem() {
        login()
        val screen = open(FA002SPO2::class.java)
        assertGraph(screen, "spo2")
        screen.select(2).apply { type(R.id.V1, "97"); type(R.id.V2, "72"); submit() }
        assertEquals("成功|新增成功", dialogText())
        val saved = backend.vitalSigns().single()
        assertEquals(listOf("SPO2", 97f, 72f), listOf(saved.Kind, saved.V1, saved.V2))
        closeAndList(screen, saved.day(), "${saved.hm()} 血氧 97% 72")
    }

    @Test
    fun sugarAndOxygenInputsNeedEveryField() {
        login()
        val sugar = open(FA002BS::class.java).select(2)
        // An empty form first asks for blood sugar. Only once a value is typed does it ask for the
        // situation.
        sugar.refused("請輸入血糖")
        sugar.type(R.id.V1, "105")
        sugar.refused("請輸入情境")

        val oxygen = open(FA002SPO2::class.java).select(2)
        // A pulse without oxygen asks for oxygen, and oxygen without a pulse asks for the pulse.
        oxygen.type(R.id.V2, "72")
        oxygen.refused("請輸入血氧")
        oxygen.type(R.id.V1, "97"); oxygen.type(R.id.V2, "")
        oxygen.refused("請輸入脈搏")
        assertEquals(0, backend.vitalSigns().size)
    }

    @Test
    fun dataQueryTakesThirtyDaysThroughTheEndOfTodayAndKeepsMeasureTimeToTheSecond() {
        login()
        val repo = service<FA002Repo>()
        val from = DateHelper.getToday(-30)
        // Tomorrow's start minus 1.5 seconds is still today, 1.5 seconds before midnight.
        val lateToday = Date(DateHelper.getToday(1).time - 1500)
        // Seeds three weight readings: one second before the range starts, exactly at its start,
        // and lateToday.
        for (t in listOf(Date(from.time - 1000), from, lateToday))
            repo.dataCRUD(NullProgress.shared, FA002Repo.DataRecord(kind = "WT", measureTime = t, v1 = 60f), "C").throwIfNotOK()

        val result = repo.dataQuery(NullProgress.shared, repo.memberId!!, "WT", DateHelper.getToday(-30), DateHelper.getToday())
        result.throwIfNotOK()
        // The reading before the range is left out, and the rest come newest first. Only whole
        // seconds are kept, so lateToday (tomorrow minus 1500 ms) comes back as tomorrow minus
        // 2000 ms, which is lateToday minus 500.
        assertEquals(listOf(Date(lateToday.time - 500), from), result.records!!.map { it.measureTime })
    }
}
