/*
 * Shows the details of one product picked by id, and lets the user ask to buy it. onCreate reads
 * the "Id" extra and searches the category tree held by FA004Service for that product with the two
 * findProd overloads. It then fills the text views and asks ImageService for the full photo, which
 * arrives later through a listener. The buy button opens FA004D with the product's id and name,
 * and a successful result from it shows a confirmation message.
 */
package tw.com.soldeto.app.controllers.fa004

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import java.io.IOException

import tw.com.soldeto.app.R
import tw.com.soldeto.app.controllers.BaseController
import tw.com.soldeto.app.repos.FA004Repo
import tw.com.soldeto.app.services.FA004Service
import tw.com.soldeto.app.services.ImageService
import tw.com.soldeto.app.services.ServiceProvider
import tw.com.soldeto.app.services.getService

class FA004B: BaseController() {

    /**
     * Set once in onCreate; the buy handler later reads its id and name.
     */
    private var _prod: FA004Repo.ProdRecord? = null

    private var imgProd: ImageView? = null
    private var txtProd: TextView? = null
    private var txtPrice: TextView? = null
    private var txtDesc: TextView? = null
    private var txtStockDesc: TextView? = null
    private var btnBuyIntent: Button? = null

    private var _imgSrv: ImageService? = null
    private var _fa004: FA004Service? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fa004b)
        setActionBarStyle()

        _imgSrv =
            ServiceProvider.shared.getService<ImageService>()
        _fa004 =
            ServiceProvider.shared.getService<FA004Service>()

        imgProd = findViewById(R.id.imgProd)
        txtProd = findViewById(R.id.txtProd)
        txtPrice = findViewById(R.id.txtPrice)
        txtDesc = findViewById(R.id.txtDesc)
        txtStockDesc = findViewById(R.id.txtStockDesc)
        btnBuyIntent = findViewById(R.id.btnBuyIntent)
        btnBuyIntent
            ?.setOnClickListener { btnBuyIntentClick(it) }

        // The lines below need a match that has a photoId, because findProd returns null when no
        // product has this id.
        var prodId = intent.getStringExtra("Id")
        _prod = findProd(prodId)
        // The photo loads asynchronously and is set only on success; on failure the view keeps
        // whatever it showed.
        _imgSrv?.getPhoto(
            _prod!!.photoId!!,
            object: ImageService.EventListener {
                override fun onSuccess(photoId: String, imageUri: Uri) {
                    imgProd?.setImageURI(imageUri)
                }

                override fun onFailure(photoId: String, ex: IOException) {
                }
            }
        )
        txtProd?.text = _prod!!.name
        // The price is a dollar sign followed by the integer, so a unitPrice of 250 shows "$250".
        txtPrice?.text = String.format("$%d", _prod!!.unitPrice)
        txtDesc?.text = _prod!!.description
        txtStockDesc?.text = _prod!!.stockDesc

    }

    /**
     * Searches the top-level categories in order and returns the first match; this needs
     * FA004Service's cates to be loaded already.
     */
    fun findProd(prodId: String?): FA004Repo.ProdRecord? {

        for(cate in _fa004!!.cates!!) {
            var prod: FA004Repo.ProdRecord? = findProd(prodId, cate)
            if(prod != null)
                return prod
        }

        return null
    }

    /**
     * Searches depth first: the category's own products, then each subcategory in turn. For
     * example, category A with products [p1] and subcategory B with [p2]: a search for p2 misses
     * in A, then recurses into B and finds it.
     */
    fun findProd(prodId: String?, cate: FA004Repo.ProdCategory): FA004Repo.ProdRecord? {

        var prod: FA004Repo.ProdRecord? = cate.prods?.find { it.id == prodId }
        if(prod !== null)
            return prod

        // A null subcategory list is searched as an empty one.
        for(scate in cate.cates.orEmpty()) {
            prod = findProd(prodId, scate)
            if(prod != null)
                return prod
        }

        return null
    }

    private fun btnBuyIntentClick(sender: Any) {
        var i = Intent(this, FA004D::class.java)
        i.putExtra("prodId", _prod?.id)
        i.putExtra("prodName", _prod?.name)
        // Request code 120 is the one onActivityResult checks.
        startActivityForResult(i, 120)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled or failed purchase screen shows nothing.
        if(requestCode == 120 && resultCode == Activity.RESULT_OK)
            showMessage("購買訊息", "已成功送交給銷售人員")
    }

}
