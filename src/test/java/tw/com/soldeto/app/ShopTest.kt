/*
 * Walks the shop from the menu. Menu tile 3 opens FA004A's categories, a category fills a second
 * list of sub-categories with product counts, a sub-category opens FA004C's products, a product
 * opens FA004B, and its buy button opens the FA004D form. Twice the test binds one view holder to
 * two positions by hand to check that rebinding resets a row. The form remembers the name and
 * number for the next form and refuses a blank field.
 */
package tw.com.soldeto.app

import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import tw.com.soldeto.app.controllers.Home003
import tw.com.soldeto.app.controllers.fa004.FA004A
import tw.com.soldeto.app.controllers.fa004.FA004B
import tw.com.soldeto.app.controllers.fa004.FA004C
import tw.com.soldeto.app.controllers.fa004.FA004D

class ShopTest : AppTest() {

    /**
     * The helper waits until the row at position has a holder, then reads the text of the view
     * with the given id.
     */
    private fun RecyclerView.rowText(position: Int, id: Int): String {
        until { findViewHolderForAdapterPosition(position) != null }
        return findViewHolderForAdapterPosition(position)!!.itemView.findViewById<TextView>(id).text.toString()
    }

    /**
     * Both screens are returned so the form's result can later be handed back to its product page.
     */
    private fun buyIntentForm(products: FA004C, position: Int): Pair<FA004B, FA004D> {
        tap(products.findViewById(R.id.recyclerView1), position)
        val page = next(FA004B::class.java)
        page.findViewById<Button>(R.id.btnBuyIntent).performClick()
        return page to next(FA004D::class.java)
    }

    private fun FA004D.text(id: Int) = findViewById<EditText>(id).text.toString()

    private fun FA004D.submit(name: String, number: String) {
        findViewById<EditText>(R.id.txtCustName).setText(name)
        findViewById<EditText>(R.id.txtContactNum).setText(number)
        findViewById<Button>(R.id.btnSubmit).performClick()
        idle()
    }

    @Test
    fun shopTileLeadsThroughCategoryAndProductToARememberedBuyIntent() {
        login()
        val home = open(Home003::class.java)
        tap(home.findViewById(R.id.recycleView1), 3)
        val shop = next(FA004A::class.java)
        val cates = shop.findViewById<RecyclerView>(R.id.recyclerView1)
        until { cates.adapter!!.itemCount == 4 }
        // a row that showed 全部 (its name hidden) is reused for 輔具, which has no photo
        val adapter = cates.adapter as FA004A.RecycleAdapter
        // The holder is first bound to position 0, where the name is hidden, and then rebound to
        // position 3. The name being visible again shows that binding resets visibility.
        val reused = adapter.onCreateViewHolder(cates, 0).also { adapter.onBindViewHolder(it, 0) }
        adapter.onBindViewHolder(reused, 3)
        assertEquals("輔具" to View.VISIBLE, reused.txtName.text.toString() to reused.txtName.visibility)
        tap(cates, 1) // 照護用品: its own product and 成人紙尿褲's two
        val subCates = shop.findViewById<RecyclerView>(R.id.recyclerView2)
        assertEquals("全部(3)", subCates.rowText(0, R.id.txtName))
        assertEquals("成人紙尿褲(2)", subCates.rowText(1, R.id.txtName))
        tap(subCates, 1)

        val products = next(FA004C::class.java)
        val list = products.findViewById<RecyclerView>(R.id.recyclerView1)
        until { list.adapter!!.itemCount == 2 }
        assertEquals("成人紙尿褲 M 號 (10片)", list.rowText(0, R.id.txtProd))
        // a row reused for the second product keeps its thumbnail when the first one's arrives later
        val rows = list.adapter as FA004C.RecycleAdapter
        val row = rows.onCreateViewHolder(list, 0)
        settled()
        // Deleting P005's cached thumbnail makes row 0's image load again, so it arrives after the
        // holder has been rebound to row 1. The row must still show P006's thumbnail.
        File(app.cacheDir, "prod-P005-t.jpg").delete()
        rows.onBindViewHolder(row, 0)
        rows.onBindViewHolder(row, 1)
        settled()
        idle()
        // One pixel of the cached P006 thumbnail, decoded from disk, is compared with the same
        // pixel of the row's bitmap.
        assertEquals(BitmapFactory.decodeFile(File(app.cacheDir, "prod-P006-t.jpg").path).getPixel(1, 1),
            (row.imgProd.drawable as BitmapDrawable).bitmap.getPixel(1, 1))
        val (page, form) = buyIntentForm(products, 0)
        assertEquals("$320", page.findViewById<TextView>(R.id.txtPrice).text.toString())
        assertEquals("成人紙尿褲 M 號 (10片)", form.findViewById<TextView>(R.id.txtProdName).text.toString())
        form.submit("王小明", "0912345678")
        until { form.isFinishing }
        // Exactly one buy intent is recorded, for product P005 with the entered name and number.
        assertEquals(listOf("P005|王小明|0912345678"), backend.buyIntents().map { "${it.ProductId}|${it.CustName}|${it.ContactNum}" })
        returnResult(page, form)
        assertEquals("購買訊息|已成功送交給銷售人員", dialogText())

        val (_, form2) = buyIntentForm(products, 1)
        // The second form starts filled with the name and number submitted last time.
        assertEquals("王小明", form2.text(R.id.txtCustName))
        assertEquals("0912345678", form2.text(R.id.txtContactNum))
        form2.submit("王小明", "")
        // With the name present, a blank number is refused first; then a blank name is refused,
        // and the backend still holds one intent.
        assertEquals("輸入提示|請輸入聯絡電話", dialogText())
        press()
        form2.submit("", "0912345678")
        assertEquals("輸入提示|請輸入姓名", dialogText())
        assertEquals(1, backend.buyIntents().size)
    }
}
