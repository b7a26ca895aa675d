/*
 * Shows the member's records of type "BP" from the last 30 days as a list grouped by day, newest
 * first. The fetch runs on a worker thread, and the finished list is handed to the adapter on the
 * UI thread. onViewCreated must run before any refresh, because it sets the activity, the repo and
 * the adapter that refreshData dereferences with !!. onTabLoaded always reloads. onTabFocused
 * reloads only when the activity's lastVsId differs from the value seen at the last focus.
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
import tw.com.soldeto.app.databinding.Fa002BpTab1Binding
import tw.com.soldeto.app.databinding.Fa002Tab1Item1Binding
import tw.com.soldeto.app.helper.DateHelper
import tw.com.soldeto.app.repos.FA002Repo
import tw.com.soldeto.app.services.ServiceProvider
import tw.com.soldeto.app.services.getService
import tw.com.soldeto.app.views.RecycleCommonAdapter

class FA002BPTab1: Fragment(), TabController.ITabFragment {

    private var _activity: FA002BP? = null
    private var _repo: FA002Repo? = null

    /**
     * Last lastVsId this tab refreshed for. It starts null, so the first focus reloads unless the
     * activity's value is also null.
     */
    private var _lastVsId: Int? = null

    private lateinit var binding: Fa002BpTab1Binding

    private var _recycleAdapter: RecycleAdapter? = null

    // Life cycle
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        binding = Fa002BpTab1Binding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        _activity = activity as FA002BP?
        _repo = ServiceProvider.shared.getService<FA002Repo>()

        val recyView = binding.recyList
        val layoutManager = LinearLayoutManager(context)
        recyView.layoutManager = layoutManager

        _recycleAdapter = RecycleAdapter()
        recyView.adapter = _recycleAdapter
        recyView.visibility = View.VISIBLE
    }

    override fun onTabLoaded() {
        refreshData()
    }

    override fun onTabFocused() {
        _activity?.closeKeyboard()

        // When both values are null this returns without loading, leaving the first fill to
        // onTabLoaded.
        if (_lastVsId == _activity!!.lastVsId) return
        _lastVsId = _activity!!.lastVsId

        refreshData()
    }

    override fun getFragment(): Fragment {
        return this
    }

    private fun refreshData() {
        // The repo call blocks, so it runs off the main thread. The adapter is touched only inside
        // runOnUiThread.
        Thread {
            try {
                val repo = _repo!!
                val progress = _activity!!
                val memberId = _repo!!.memberId!!
                // The range runs from getToday(-30) to getToday(). A null repo, activity or
                // memberId throws here and is reported by the catch block.
                val result =
                    repo.dataQuery(progress, memberId, "BP", DateHelper.getToday(-30), DateHelper.getToday())
                // Turns a failed result into an exception, so it takes the same error path as a
                // thrown one.
                result.throwIfNotOK()

                // The day key pads every field to a fixed width, so comparing keys as strings
                // gives calendar order: month 09 sorts before month 10.
                val fmt1 = SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN)
                val fmt2 = SimpleDateFormat("HH:mm", Locale.TAIWAN)

                // Sorting records newest first before groupBy keeps each day's records newest
                // first, because groupBy keeps the order it meets them in. The entries are then
                // sorted by key, newest day first.
                val groups = result.records!!
                    .sortedWith { a, b -> b.measureTime!!.compareTo(a.measureTime!!) }
                    .groupBy { r -> fmt1.format(r.measureTime!!) }
                    .entries
                    .sortedWith { a, b -> b.key.compareTo(a.key) }

                _activity!!.runOnUiThread {
                    // Prepare recycler items
                    val items: MutableList<RecycleItem> = mutableListOf()

                    // Flattens the groups into one list of a header followed by that day's rows.
                    // For example, two days with 3 and 1 records give 6 items.
                    for (g in groups) {
                        // Add day header
                        items.add(RecycleItem().apply {
                            isTitle = true
                            title = g.key
                        })

                        // Add data items
                        for (r in g.value) {
                            items.add(RecycleItem().apply {
                                isTitle = false
                                // A null value leaves the field null, and the adapter uses that to
                                // pick the row layout.
                                r.v1?.let { v -> v1 = v.toInt().toString() }
                                r.v2?.let { v -> v2 = v.toInt().toString() }
                                r.v3?.let { v -> v3 = v.toInt().toString() }
                                time = fmt2.format(r.measureTime!!)
                            })
                        }
                    }

                    // The old list is replaced whole, and notifyDataSetChanged rebinds every row.
                    _recycleAdapter!!.items.clear()
                    _recycleAdapter!!.items.addAll(items)
                    _recycleAdapter!!.notifyDataSetChanged()
                }
            }
            catch (e: Exception)
            {
                // Runs on the worker thread. Any failure from the fetch, a !! check or the
                // formatting is passed to the activity.
                _activity!!.handleExceptionMq(e)
            }
        }
        .start()
    }

    // Helper classes
    class RecycleItem {
        /**
         * Marks the item as a day header (title is set) or a data row (v1–v3 and time are set).
         */
        var isTitle: Boolean = false
        var title: String? = null
        var v1: String? = null
        var v2: String? = null
        var v3: String? = null
        var time: String? = null
    }

    /**
     * Uses one view type, and each item view holds both the header and the row layout.
     * onBindViewHolder shows one layout and hides the other.
     */
    class RecycleAdapter: RecycleCommonAdapter<RecycleItem, RecycleHolder>() {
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

                // A missing v1 shows v3 alone next to the heart icon. A missing v3 shows only
                // v1/v2. Otherwise both are shown. Each branch sets the visibility of image1,
                // image2 and txtV2, so a recycled view does not keep the previous row's state.
                if(item.v1 == null)
                {
                    holder.binding.image1.visibility = View.VISIBLE
                    holder.binding.image1.setImageResource(R.drawable.ic_heart)
                    holder.binding.txtV1.text = "${item.v3}"

                    holder.binding.image2.visibility = View.GONE
                    holder.binding.txtV2.visibility = View.GONE
                }
                else if(item.v3 == null)
                {
                    holder.binding.image1.visibility = View.GONE
                    holder.binding.txtV1.text = "血壓 ${item.v1}/${item.v2}"

                    holder.binding.image2.visibility = View.GONE
                    holder.binding.txtV2.visibility = View.GONE
                }
                else
                {
                    holder.binding.image1.visibility = View.GONE
                    holder.binding.txtV1.text = "血壓 ${item.v1}/${item.v2}"

                    holder.binding.image2.visibility = View.VISIBLE
                    holder.binding.image2.setImageResource(R.drawable.ic_heart)
                    holder.binding.txtV2.visibility = View.VISIBLE
                    holder.binding.txtV2.text = "${item.v3}"
                }
            }
        }
    }

    class RecycleHolder(b: Fa002Tab1Item1Binding) : RecyclerView.ViewHolder(b.root) {
        var binding: Fa002Tab1Item1Binding = b
    }
}
