/*
 * Tests FA003's upload path. Photos picked from the gallery collect in recyclePhotos, and
 * btnUpload opens FoodQty, where spinners describe the meal. The message FoodQty returns becomes
 * the comment on every photo uploaded to the FOOD album, and the uploads then appear in the list.
 * The helpers write small single-colour JPEGs, open the upload tab, and fill FoodQty's spinners
 * before pressing agree, waiting a second where the app would drop a tap that comes too soon after
 * the last one.
 */
package tw.com.soldeto.app

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import standin.phone.Phone
import tw.com.soldeto.app.controllers.fa003.FA003
import tw.com.soldeto.app.controllers.fa003.FoodQty

class PhotoUploadTest : AppTest() {

    /**
     * Each file gets its own colour so the files differ, and the per-index byte comparison would
     * catch uploads sent in the wrong order.
     */
    private fun jpeg(name: String, color: Int): File = File(app.cacheDir, name).also { f ->
        val bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        f.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
    }

    /** A second passes, as between a user's taps (the app ignores taps within a second). */
    private fun aSecondLater() = ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)

    private fun openUploadTab(): FA003 {
        val fa003 = open(FA003::class.java)
        fa003.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navFa003Upload
        // The wait after selecting the tab keeps the next button tap from falling inside the
        // one-second window.
        aSecondLater()
        return fa003
    }

    private fun fillMealForm(food: FoodQty, vararg picks: Pair<Int, Int>) {
        // Each pair is a spinner id and an entry position. idle lets the selection listeners run
        // before the wait and the agree tap.
        picks.forEach { (spinner, position) -> food.findViewById<AppCompatSpinner>(spinner).setSelection(position) }
        idle()
        aSecondLater()
        food.findViewById<Button>(R.id.btnAgree).performClick()
        idle()
    }

    @Test
    fun galleryPhotosGoToFoodAlbumWithMealTextAndAreListed() {
        login()
        val fa003 = openUploadTab()
        fa003.findViewById<Button>(R.id.btnPhoto).performClick()
        val pick = shadowOf(fa003).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, pick.action)
        val files = listOf(jpeg("a.jpg", Color.RED), jpeg("b.jpg", Color.BLUE))
        // Two picks arrive as ClipData, the multi-select form of the result: the first URI starts
        // the clip and the second is added as an item.
        val clip = ClipData.newRawUri("", Uri.fromFile(files[0])).apply { addItem(ClipData.Item(Uri.fromFile(files[1]))) }
        shadowOf(fa003).receiveResult(pick, Activity.RESULT_OK, Intent().apply { clipData = clip })

        val photos = fa003.findViewById<RecyclerView>(R.id.recyclePhotos)
        // The test also waits for a holder at position 1 so its menu image can be clicked.
        until { photos.adapter!!.itemCount == 2 && photos.findViewHolderForAdapterPosition(1) != null }
        photos.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.imgMenu).performClick()
        val viewer = ShadowDialog.getLatestDialog()
        // The viewer shows position over count, which is 2/2 for the second of two photos.
        assertTrue(Phone.texts(viewer.window!!.decorView).contains("2/2"))
        viewer.dismiss()

        fa003.findViewById<Button>(R.id.btnUpload).performClick()
        idle()
        val food = next(FoodQty::class.java)
        // The shown results give spinner1 position p the hour p−1, and group spinners position p
        // the portion p−1: 8 gives 07時 and 3 gives 2份.
        fillMealForm(food, R.id.spinner1 to 8, R.id.spinner2 to 3)
        assertEquals(123001, shadowOf(food).resultCode)
        val text = "用餐:07時、奶類:2份"
        assertEquals(text, shadowOf(food).resultIntent.getStringExtra("message"))
        returnResult(fa003, food)

        assertEquals("成功|圖片上傳成功", dialogText())
        // After a successful upload the pending photo list is empty.
        assertEquals(0, photos.adapter!!.itemCount)
        val uploads = backend.uploads()
        assertEquals(2, uploads.size)
        // Uploads are in pick order, so upload i holds the bytes of files[i].
        uploads.forEachIndexed { i, u ->
            assertEquals(backend.albums.first { it.Code == "FOOD" }.Id, u.AlbumId)
            assertEquals(text, u.Comment)
            assertArrayEquals(files[i].readBytes(), backend.photo(u.FileId!!))
        }
        press()

        val list = fa003.findViewById<RecyclerView>(R.id.recycleView1)
        until { list.adapter!!.itemCount == 2 }
        for (row in 0..1) {
            until { list.findViewHolderForAdapterPosition(row)?.itemView?.findViewById<ImageView>(R.id.imgIcon)?.drawable != null }
            val item = list.findViewHolderForAdapterPosition(row)!!.itemView
            assertEquals(text, item.findViewById<TextView>(R.id.lbComment).text.toString())
            // Photos uploaded just now are dated 今天.
            assertEquals("今天", item.findViewById<TextView>(R.id.lbDate).text.toString())
        }
    }

    @Test
    fun uploadNeedsAPhotoAndMealFormNeedsMealTimeAndReportsOnlyChosenGroups() {
        login()
        val fa003 = openUploadTab()
        fa003.findViewById<Button>(R.id.btnUpload).performClick()
        // Upload is refused before FoodQty opens when no photo has been picked.
        assertEquals("提示|請先選擇圖片", dialogText())
        press()

        // FoodQty is opened directly so its validation can be tested alone.
        val food = open(FoodQty::class.java)
        fillMealForm(food, R.id.spinner4 to 2)
        // A food group without a meal time is refused with a prompt.
        assertEquals("輸入提示|請輸入用餐時間", dialogText())
        press()
        fillMealForm(food, R.id.spinner1 to 13, R.id.spinner7 to 1)
        // spinner4 keeps position 2 from the refused attempt, so two groups are reported: 2 gives
        // 1份 and spinner7's 1 gives 0份. Hour 13−1 gives 12時, and spinners left unset are not
        // mentioned.
        assertEquals("用餐:12時、全殼雜糧:1份、油脂堅果:0份", shadowOf(food).resultIntent.getStringExtra("message"))
    }
}
