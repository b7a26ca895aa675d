/*
 * Shows the member's SPO2 readings as a scrolling list grouped by day, newest first. onViewCreated
 * attaches RecycleAdapter to the RecyclerView. refreshData queries FA002Repo on a worker thread,
 * sorts and groups the records there, and posts the flattened rows back to the UI thread, where
 * the adapter's list is replaced. onTabLoaded always loads. onTabFocused reloads only when the
 * host activity's lastVsId differs from the value this tab last saw.
 */
package tw.com.soldeto.app.controllers.fa002

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.text.SimpleDateFormat
import java.util.Locale
import tw.com.soldeto.app.R
import tw.com.soldeto.app.controllers.TabController
import tw.com.soldeto.app.databinding.Fa002Spo2Tab1Binding
import tw.com.soldeto.app.databinding.Fa002Tab1Item1Binding
import tw.com.soldeto.app.helper.DateHelper
import tw.com.soldeto.app.repos.FA002Repo
import tw.com.soldeto.app.services.ServiceProvider
import tw.com.soldeto.app.services.getService
import tw.com.soldeto.app.views.RecycleCommonAdapter

class FA002SPO2Tab1 : Fragment(), TabController.ITabFragment {
    private lateinit var binding: Fa002Spo2Tab1Binding
    private var _recycleAdapter: RecycleAdapter? = null
    private var _repo: FA002Repo? = null
    private var _activity: FA002SPO2? = null
    /**
     * The lastVsId seen at the last focus-driven refresh; it starts null, so it matches an
     * activity value that is still null.
     */
    private var _lastVsId: Int? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        binding = Fa002Spo2Tab1Binding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast expects the host to be FA002SPO2; refreshData, the error handler and
        // onTabFocused all go through this reference.
        _activity = activity as FA002SPO2?
        _repo = ServiceProvider.shared.getService<FA002Repo>()
        var recyList = binding.recyList
        recyList.layoutManager = LinearLayoutManager(context)
        _recycleAdapter = RecycleAdapter()
        recyList.adapter = _recycleAdapter
        recyList.visibility = View.VISIBLE
    }

    /**
     * Query and sorting run on a new thread, and the adapter is touched only inside runOnUiThread,
     * since views must be changed on the main thread. Each call starts its own thread; if two
     * overlap, the last to finish sets the list.
     */
    private fun refreshData() {
        var thread1 = Thread {
            try {
                // The range runs from DateHelper.getToday(-30) to DateHelper.getToday(), for the
                // repo's current memberId and kind "SPO2".
                val result = _repo!!.dataQuery(_activity!!, _repo!!.memberId!!, "SPO2", DateHelper.getToday(-30), DateHelper.getToday())
                result.throwIfNotOK()
                // The yyyy/MM/dd key has fixed-width fields, so string order equals date order and
                // the descending key sort puts later days first. groupBy keeps the newest-first
                // order inside each day. A record with a null measureTime throws, and the whole
                // refresh ends in handleExceptionMq.
                val fmtDate = SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN)
                val fmtHM = SimpleDateFormat("HH:mm", Locale.TAIWAN)
                // Newest first, grouped by day, days in descending order
                val items = result.records!!
                    .sortedWith { a, b -> b.measureTime!!.compareTo(a.measureTime!!) }
                    .groupBy { fmtDate.format(it.measureTime!!) }
                    .entries
                    .sortedWith { a, b -> b.key.compareTo(a.key) }
                    .toTypedArray()
                // Each day becomes one title row followed by one row per reading.
                _activity!!.runOnUiThread {
                    val arr = ArrayList<RecycleItem>()
                    items.forEach {
                        var item = RecycleItem()
                        item.isTitle = true
                        item.title = it.key
                        arr.add(item)
                        it.value.forEach {
                            var item = RecycleItem()
                            item.isTitle = false
                            // toInt truncates the float, so 97.8 shows as "97"; a null reading
                            // leaves the field null.
                            it.v1?.let { item.v1 = it.toInt().toString() }
                            it.v2?.let { item.v2 = it.toInt().toString() }
                            item.time = fmtHM.format(it.measureTime!!)
                            arr.add(item)
                        }
                    }
                    _recycleAdapter!!.items.clear()
                    _recycleAdapter!!.items.addAll(arr)
                    _recycleAdapter!!.notifyDataSetChanged()
                }
            } catch (e: Exception) {
                // Any failure, including throwIfNotOK, is passed to handleExceptionMq from this
                // worker thread, and the list keeps its previous rows.
                _activity!!.handleExceptionMq(e)
            }
        }
        thread1.start()
    }

    /**
     * Both row kinds share one item layout, and the adapter switches between its two sections by
     * visibility. Each branch sets both sections, so a recycled holder never shows the other
     * kind's content.
     */
    class RecycleAdapter : RecycleCommonAdapter<RecycleItem, RecycleHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecycleHolder {
            val binding = Fa002Tab1Item1Binding.inflate(LayoutInflater.from(parent.context), parent, false)
            return RecycleHolder(binding)
        }

        override fun onBindViewHolder(holder: RecycleHolder, position: Int) {
            val item = items[position]
            if (item.isTitle) {
                holder.binding.layout1.visibility = View.VISIBLE
                holder.binding.layout2.visibility = View.GONE
                holder.binding.txtTitle.text = item.title
            } else {
                holder.binding.layout1.visibility = View.GONE
                holder.binding.layout2.visibility = View.VISIBLE
                holder.binding.txtTime.text = item.time
                holder.binding.image1.visibility = View.GONE
                // v1 is shown with a label and a percent sign, and v2 beside the heart icon in
                // image2; image1 stays hidden.
                holder.binding.txtV1.text = "血氧 " + item.v1 + "%"
                holder.binding.image2.visibility = View.VISIBLE
                holder.binding.image2.setImageResource(R.drawable.ic_heart)
                holder.binding.txtV2.text = item.v2
            }
        }
    }

    class RecycleHolder(val binding: Fa002Tab1Item1Binding) : RecyclerView.ViewHolder(binding.root) {
    }

    /**
     * One list row: a title row uses only title, and a reading row uses time, v1 and v2.
     */
    class RecycleItem {
        var isTitle: Boolean = false
        var title: String? = null
        var sit: String? = null
        var time: String? = null
        var v1: String? = null
        var v2: String? = null
        var v3: String? = null
    }

    override fun getFragment(): Fragment {
        return this
    }

    override fun onTabLoaded() {
        refreshData()
    }

    override fun onTabFocused() {
        _activity?.closeKeyboard()
        // On first focus both values are null and this returns, so the initial load comes from
        // onTabLoaded. A new lastVsId set after a save triggers exactly one reload here.
        if (_lastVsId == _activity!!.lastVsId) return
        _lastVsId = _activity!!.lastVsId
        refreshData()
    }
}
