/*
 * Lists products for an optional category and subcategory in a RecyclerView, and opens a product's
 * detail screen when its row is tapped. onCreate takes the two names from the intent and passes
 * them to onCategoryChanged. That method stores the names, sets the heading and posts
 * tryRefreshProducts to the app's backend queue. The refresh loads the category tree through
 * FA004Service, then on the UI thread flattens the selected part of the tree with getProdsCurrent
 * and addProds into the adapter. If loading fails, the error handler is given an action that posts
 * the same refresh again.
 */
package tw.com.soldeto.app.controllers.fa004

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import java.io.IOException
import java.util.Locale

import tw.com.soldeto.app.App
import tw.com.soldeto.app.R
import tw.com.soldeto.app.controllers.BaseController
import tw.com.soldeto.app.helper.UIHelper
import tw.com.soldeto.app.repos.FA004Repo
import tw.com.soldeto.app.services.FA004Service
import tw.com.soldeto.app.services.ImageService
import tw.com.soldeto.app.services.ServiceProvider
import tw.com.soldeto.app.services.getService
import tw.com.soldeto.app.views.RecycleCommonAdapter

class FA004C : BaseController() {

    /**
     * Kept so that lambdas and the background refresh can refer to the activity.
     */
    private val _activity: FA004C = this

    /**
     * The category tree from the last successful load. It is written on the backend queue and read
     * on the UI thread.
     */
    private var _cates: List<FA004Repo.ProdCategory>? = null

    private var _recycleAdapter: RecycleAdapter? = null

    /**
     * Slot 0 holds the category name and slot 1 the subcategory name; null means no filter at that
     * level.
     */
    private val _cateNameSelecteds = arrayOfNulls<String>(2)

    private var recyclerView1: RecyclerView? = null
    private var txtCategory: TextView? = null

    private var _img: ImageService? = null
    private var _fa004: FA004Service? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fa004c)
        setActionBarStyle()

        _img = ServiceProvider.shared.getService<ImageService>()
        _fa004 =
            ServiceProvider.shared.getService<FA004Service>()

        recyclerView1 = findViewById(R.id.recyclerView1)
        txtCategory = findViewById(R.id.txtCategory)

        // The adapter starts empty and is filled by the refresh.
        _recycleAdapter = RecycleAdapter(_img)
        recyclerView1!!.adapter = _recycleAdapter

        UIHelper.setRecyclerViewItemClick(recyclerView1!!,
            { view, position -> recycleClick(view, position) })

        onCategoryChanged(intent.getStringExtra("cateName"),
            intent.getStringExtra("subCateName"))

    }

    /**
     * Heading cases: with no category a fixed label is shown, and the subcategory is ignored; with
     * a category only, its name is shown; with both, category "A" and subcategory "B" show "A/B".
     * The product list changes later, once the posted refresh runs.
     */
    fun onCategoryChanged(cateName: String?, cateSubName: String?) {
        _cateNameSelecteds[0] = cateName
        _cateNameSelecteds[1] = cateSubName

        if(_cateNameSelecteds[0] == null) {
            txtCategory!!.text = "全部"
        } else if(_cateNameSelecteds[1] == null) {
            txtCategory!!.text = _cateNameSelecteds[0]
        } else {
            txtCategory!!.text = _cateNameSelecteds[0]!! + "/" + _cateNameSelecteds[1]
        }
        App.shared.backendQueue
            .post { tryRefreshProducts() }
    }

    private fun recycleClick(view: View, position: Int) {
        // The position indexes the same item list that the adapter displays.
        var item = _recycleAdapter!!.items[position]
        var intent = Intent(_activity, FA004B::class.java)
        intent.putExtra("Id", item.id)
        // FA004B looks the product up again by this id.
        startActivityForResult(intent, 125)
    }

    private fun tryRefreshProducts() {
        // A refresh or retry queued before the screen closed does nothing.
        if(_activity.isDestroyed) return

        try {
            // This may block, so it runs on the backend queue rather than the UI thread.
            _cates = _fa004!!.getProducts(_activity)

            _activity.runOnUiThread {
                try {
                    var prods = getProdsCurrent()
                    _recycleAdapter!!.items.clear()
                    _recycleAdapter!!.items.addAll(prods)
                    _recycleAdapter!!.notifyDataSetChanged()
                } catch (ex: Exception) {
                    // A failure while rebuilding the list is reported without a retry.
                    _activity.handleExceptionMq(ex)
                }
            }
        } catch (ex: Exception) {
            // The retry action posts the refresh again, so each retry rechecks isDestroyed and
            // reloads from scratch.
            _activity.handleExceptionMq(ex,
                { App.shared.backendQueue
                    .post { tryRefreshProducts() } })
        }

    }

    /**
     * Cases: with no category, every top-level category is collected; with a category only, that
     * category and all of its subcategories; with both, only the named subcategory inside the
     * named category. A name that matches nothing yields an empty list, because addProds returns
     * on null.
     */
    private fun getProdsCurrent(): List<FA004Repo.ProdRecord> {

        var prods = mutableListOf<FA004Repo.ProdRecord>()

        if (_cateNameSelecteds[0] == null) {

            for (prodCate in _cates!!) {
                addProds(prods, prodCate)
            }
        } else if (_cateNameSelecteds[1] == null) {

            // find returns the first category with this Name; later ones with the same name are
            // ignored.
            var prodCate = _cates?.find { it.Name == _cateNameSelecteds[0] }
            addProds(prods, prodCate)
        } else {

            var cate1 = _cates?.find { it.Name == _cateNameSelecteds[0] }
            var cate2: FA004Repo.ProdCategory? = null
            if (cate1 != null) {
                cate2 = cate1.cates?.find { it.Name == _cateNameSelecteds[1] }
            }
            addProds(prods, cate2)
        }

        return prods
    }

    // Collects the products of the category and its subcategories, skipping ids already present
    private fun addProds(prods: MutableList<FA004Repo.ProdRecord>,
                         cate: FA004Repo.ProdCategory?) {

        if (cate == null) return

        val cateProds = cate.prods
        if (cateProds != null && !cateProds.isEmpty())
            for (prod in cateProds) {
                // Each check scans the whole list, so a product listed in both a parent and a
                // subcategory appears once, at its first position. For example, a parent with [p1,
                // p2] and a subcategory with [p2, p3] gives [p1, p2, p3].
                if (!prods.any({ it.id == prod.id }))
                    prods.add(prod)
            }

        // The recursion reaches any depth, and a parent's own products come before those of its
        // subcategories.
        val subcates = cate.cates
        if (subcates != null) {

            for (subcate in subcates) {

                addProds(prods, subcate)
            }
        }
    }

    class RecycleAdapter(
        private val _img: ImageService?
    ) : RecycleCommonAdapter<FA004Repo.ProdRecord, RecycleHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecycleHolder {
            // The row is inflated unattached, because RecyclerView adds it to the parent itself.
            var view = LayoutInflater.from(parent.context)
                .inflate(
                    R.layout.fa004c_item,
                    parent,
                    false
                )

            var holder = RecycleHolder(view)

            return holder
        }

        override fun onBindViewHolder(holder: RecycleHolder, position: Int) {

            val fa004item: FA004Repo.ProdRecord = this.items[position]
            holder.txtProd.text = fa004item.name
            // For example, a unitPrice of 1200 shows "$1200".
            holder.txtPrice.text =
                "$%d".format(fa004item.unitPrice, Locale.TAIWAN)
            // Loads the thumbnail photo, not the full one used on the detail screen. The holder
            // remembers it, so a late result of a row it showed before is dropped.
            holder.imgProd.tag = fa004item.photoId_T
            // Each bound row needs a non-null photoId_T.
            _img!!.getPhoto(fa004item.photoId_T!!,
                object: ImageService.EventListener {

                    override fun onSuccess(photoId: String, imageUri: Uri) {

                        // The image is not cleared when binding, so a reused row shows its
                        // previous picture until this success arrives.
                        if (holder.imgProd.tag == photoId)
                            holder.imgProd.setImageURI(imageUri)
                    }

                    override fun onFailure(photoId: String, ex: IOException) {
                    }
                })
        }
    }

    /**
     * The three row views are looked up once, when the holder is created, and reused on every
     * bind.
     */
    class RecycleHolder(view: View) : RecyclerView.ViewHolder(view) {
        var imgProd: ImageView
        var txtProd: TextView
        var txtPrice: TextView

        init {
            imgProd = view.findViewById(R.id.imgProd)
            txtProd = view.findViewById(R.id.txtProd)
            txtPrice = view.findViewById(R.id.txtPrice)
        }
    }

}
