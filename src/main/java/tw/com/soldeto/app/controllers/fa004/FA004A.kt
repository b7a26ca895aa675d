/*
 * Shows product categories in two lists and opens a product listing screen for the chosen category
 * or sub-category. onCreate wires the top category list and the sub-category flex list, clears the
 * service's product cache and posts tryLoadProds to the backend queue. tryLoadProds fetches the
 * categories off the UI thread, then on the UI thread puts a synthetic "全部" entry before the
 * name-sorted categories, stores product counts on each one and fills the first adapter. Tapping a
 * category fills the second list with a "全部" entry plus its sub-categories, and _cateSelected
 * carries that choice to the second list's click handler. Either list then starts FA004C with the
 * category and sub-category names as extras, using null for a level that isn't chosen.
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

import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent

import java.io.IOException
import java.util.stream.Collectors

import tw.com.soldeto.app.App
import tw.com.soldeto.app.R
import tw.com.soldeto.app.controllers.BaseController
import tw.com.soldeto.app.helper.UIHelper
import tw.com.soldeto.app.repos.FA004Repo.ProdCategory
import tw.com.soldeto.app.repos.FA004Repo.ProdRecord
import tw.com.soldeto.app.services.FA004Service
import tw.com.soldeto.app.services.ImageService
import tw.com.soldeto.app.services.ServiceProvider
import tw.com.soldeto.app.services.getRequiredService
import tw.com.soldeto.app.services.getService
import tw.com.soldeto.app.views.RecycleCommonAdapter

class FA004A : BaseController() {
    private val _activity: FA004A = this
    private lateinit var _fa004: FA004Service
    private var _img: ImageService? = null
    /**
     * Stays null until a load succeeds, and tryLoadProds returns early once it is set, so the
     * categories load at most once per activity.
     */
    private var _cates: List<ProdCategory>? = null
    private var recyclerView1: RecyclerView? = null
    private var _recycleAdapter: RecycleAdapter? = null
    private var recyclerView2: RecyclerView? = null
    private var _recycleAdapter2: RecycleAdapter2? = null

    /**
     * Set only by a tap on the first list; the second list is empty before that, so recycler2Click
     * never sees it null.
     */
    private var _cateSelected: ProdCategory? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.fa004a)
        this.setActionBarStyle()

        _fa004 = ServiceProvider.shared.getRequiredService<FA004Service>()

        // The image service is optional, while RecycleAdapter calls it with !! only for categories
        // that have a photoId.
        _img = ServiceProvider.shared.getService<ImageService>()
		this.recyclerView1 = findViewById(R.id.recyclerView1)
		this.recyclerView2 = findViewById(R.id.recyclerView2)

		_recycleAdapter = RecycleAdapter(_img)
		this.recyclerView1!!.adapter = _recycleAdapter

        UIHelper.setRecyclerViewItemClick(this.recyclerView1!!) {
                itemView: View,
                adapterPosition: Int
            ->
            recycler1Click(itemView, adapterPosition)
        }

		_recycleAdapter2 = RecycleAdapter2()
		// Lays the sub-category entries out in rows, left to right from the start edge.
		val lm = FlexboxLayoutManager(_activity)
		lm.flexDirection = FlexDirection.ROW
		lm.justifyContent = JustifyContent.FLEX_START
		this.recyclerView2!!.layoutManager = lm
		this.recyclerView2!!.adapter = _recycleAdapter2

		UIHelper.setRecyclerViewItemClick(this.recyclerView2!!) {
				itemView: View,
				adapterPosition: Int
			->
            recycler2Click(itemView, adapterPosition)
        }

        _fa004.clearProdsCache()
		// getProducts runs on the backend queue, and its result reaches the adapters through
		// runOnUiThread.
		App.shared.backendQueue.post { this.tryLoadProds() }
	}

    private fun recycler1Click(itemView: View?, adapterPosition: Int) {
        // Position 0 is the synthetic "全部" entry that tryLoadProds puts at the front.
        _cateSelected = _recycleAdapter!!.items[adapterPosition]

        val subCates = mutableListOf<ProdCategory>()
        val catAll = ProdCategory()
        catAll.Name = "全部"
        subCates.add(catAll)
        // A null cates list adds no sub-categories, as the synthetic top "全部" with its empty
        // list does.
        subCates.addAll(_cateSelected!!.cates.orEmpty())
        // The second list's "全部" copies the parent's total: a parent counted at 5 shows "全部(5)".
        catAll.pvProdCount = _cateSelected!!.pvProdCount

        _recycleAdapter2!!.items.clear()
        _recycleAdapter2!!.items.addAll(subCates)
        _recycleAdapter2!!.notifyDataSetChanged()


        // The top "全部" opens all products at once, and a category with no sub-categories (only the
        // "全部" entry) opens that category directly; otherwise the user picks from the second list.
        when {
            adapterPosition == 0 -> {
                showProds(null, null)
            }

            subCates.size == 1 -> {
                showProds(_cateSelected!!.Name, null)
            }
        }
    }

    private fun recycler2Click(itemView: View?, adapterPosition: Int) {
        var catName: String?
        var subCatName: String?

        when {
            // Identity check against the synthetic top entry: when it is selected, any tap in the
            // second list opens all products.
            _cateSelected === _recycleAdapter!!.items[0] -> {
                showProds(null, null)
                return
            }

            else -> {
                subCatName = _recycleAdapter2!!.items[adapterPosition].Name
                // Position 0 is the second list's own "全部", so a null sub-category asks for the
                // whole selected category.
                if (adapterPosition == 0) {
                    subCatName = null
                }

                catName = _cateSelected!!.Name
            }
        }

        showProds(catName, subCatName)
    }

    private fun showProds(
        cateName: String?,
        subCateName: String?,
    )
    {
        val intnt = Intent(this, FA004C::class.java)

        intnt.putExtra("cateName", cateName)
        intnt.putExtra("subCateName", subCateName)
        // Started for a result with request code 128.
        startActivityForResult(intnt, 128)
    }

	private fun tryLoadProds() {
		// The posted load, or a retry of it, may run after the screen is gone.
		if (_activity.isDestroyed) {
			return
		}
		if (_cates != null) {
			return
		}

		try {
			// A failure here leaves _cates null, so the retry that handleExceptionMq's callback
			// posts loads again.
			_cates = _fa004.getProducts(_activity)

			this@FA004A.runOnUiThread {
                val cates1 = mutableListOf<ProdCategory>()
                val catAll = ProdCategory()
                catAll.Name = "全部"
                catAll.cates = mutableListOf()
                catAll.prods = mutableListOf()

                cates1.add(catAll)

                // Sorting needs a non-null Name on every top-level category, or the !! throws.
                val sorted = _cates!!
                    .stream()
                    .sorted { a: ProdCategory, b: ProdCategory ->
                        a.Name!!.compareTo(b.Name!!)
                    }
                    .collect(Collectors.toCollection { ArrayList<ProdCategory>() })
                cates1.addAll(sorted)

                // Each count covers the category and its direct sub-categories: prods with ids 1
                // and 2 plus a sub-category with ids 2 and 3 gives 3.
                sorted.forEach { cate ->
                    cate.pvProdCount = getProdCount(setOf(cate))
                    cate.cates.orEmpty().forEach { cate2 -> cate2.pvProdCount = getProdCount(setOf(cate2)) }
                }
                // The total for "全部" counts a product listed in several categories only once.
                catAll.pvProdCount = getProdCount(sorted)

                _recycleAdapter!!.items.clear()
                _recycleAdapter!!.items.addAll(cates1)
                _recycleAdapter!!.notifyDataSetChanged()
            }
		} catch (e: Exception) {
            handleExceptionMq(e) { App.shared.backendQueue.post { tryLoadProds() } }
		}
	}

    // Counts distinct products of the given categories and their sub-categories.
    private fun getProdCount(cates: Iterable<ProdCategory>): Int {
        // Each product is checked against all collected ones, so the work grows with the square of
        // the product count.
        val prods = mutableListOf<ProdRecord>()

        cates.forEach {
            it.prods.orEmpty().forEach { prod ->
                when {
                    // Duplicates are matched by equal ids, so a product listed in several
                    // categories is counted once.
                    prods.stream().anyMatch { prod1 -> prod1.id == prod.id } -> {}
                    else -> prods.add(prod)
                }
            }

            // Only one level of sub-categories is walked; deeper levels are not counted.
            it.cates.orEmpty().forEach { cate ->
                cate.prods.orEmpty().forEach { prod ->
                    when {
                        prods.stream().anyMatch { prod1 -> prod1.id == prod.id } -> {}
                        else -> prods.add(prod)
                    }
                }
            }
        }

        return prods.size
    }

	class RecycleAdapter(private val _img: ImageService?) : RecycleCommonAdapter<ProdCategory, RecycleHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecycleHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.fa004a_item, parent, false)
            return RecycleHolder(view)
        }

        override fun onBindViewHolder(holder: RecycleHolder, position: Int) {
            val s = items[position]
            // The holder remembers the photo of the row it shows now, so a late photo of a row it
            // showed before is dropped.
            holder.imgProd.tag = s.photoId

            // The first row is the synthetic "全部" entry, shown by a fixed image with the name
            // hidden.
            if (position == 0) {
                holder.txtName.visibility = View.GONE
                holder.imgProd.setImageResource(R.drawable.category_all2)
                return
            }

            when {
                s.photoId != null -> {
                    // The photo loads asynchronously, while the holder may be recycled for another
                    // row.
                    _img!!.getPhoto(s.photoId!!, object : ImageService.EventListener {
                        override fun onSuccess(photoId: String, imageUri: Uri) {
                            if (holder.imgProd.tag == photoId)
                                holder.imgProd.setImageURI(imageUri)
                        }

                        override fun onFailure(photoId: String, ex: IOException) {
                        }
                    })

                    // INVISIBLE keeps the name's space in the layout while the photo stands for
                    // it.
                    holder.txtName.visibility = View.INVISIBLE
                }
                else -> {
                    holder.txtName.visibility = View.VISIBLE
                    holder.txtName.text = s.Name
                    // Categories without a photo show the default image with their name.
                    holder.imgProd.setImageResource(R.drawable.category_default)
                }
            }
        }
    }

    class RecycleHolder(view: View) : RecyclerView.ViewHolder(view) {
        var imgProd: ImageView = view.findViewById(R.id.imgProd)
        var txtName: TextView = view.findViewById(R.id.txtName)
    }

	class RecycleAdapter2 : RecycleCommonAdapter<ProdCategory, RecycleHolder2>() {
		override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecycleHolder2 {
			val view = LayoutInflater.from(parent.context).inflate(R.layout.fa004a_item2, parent, false)
			return RecycleHolder2(view)
		}

		override fun onBindViewHolder(holder: RecycleHolder2, position: Int) {
			val s = items[position]
			// Shows the name with the stored count; a category named "A" with 12 products reads
			// "A(12)".
			holder.txtName.text = String.format("%s(%d)", s.Name, s.pvProdCount)
		}
	}

	class RecycleHolder2(view: View) : RecyclerView.ViewHolder(view) {
		var txtName: TextView = view.findViewById(R.id.txtName)
	}
}
