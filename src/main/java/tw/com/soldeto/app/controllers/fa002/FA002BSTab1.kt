/*
 * Fragment for one tab that lists the records returned by FA002Repo.dataQuery for type "BS" over
 * the last 30 days, grouped into day sections. onViewCreated must run first, because it finds the
 * FA002BS activity, gets the repo from ServiceProvider and attaches the adapter, and refreshData
 * needs all three. The tab controller then calls onTabLoaded or onTabFocused. These start
 * refreshData on a worker thread, and the worker posts a flat list of title and detail rows back
 * to the UI thread.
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
import tw.com.soldeto.app.controllers.TabController
import tw.com.soldeto.app.databinding.Fa002BsTab1Binding
import tw.com.soldeto.app.databinding.Fa002Tab1Item1Binding
import tw.com.soldeto.app.helper.DateHelper
import tw.com.soldeto.app.repos.FA002Repo
import tw.com.soldeto.app.services.ServiceProvider
import tw.com.soldeto.app.services.getService
import tw.com.soldeto.app.views.RecycleCommonAdapter

class FA002BSTab1 : Fragment(), TabController.ITabFragment {
    /**
     * One list row: isTitle decides whether the adapter reads only title, or time, sit and v1.
     */
    class RecycleItem {
        var isTitle: Boolean = false
        var title:String? = null

        var time:String? = null
        var sit:String? = null
        var v1:String? = null
        var v2:String? = null
        var v3:String? = null
    }

    class RecycleHolder(b: Fa002Tab1Item1Binding) : RecyclerView.ViewHolder(b.root) {
        var binding = b
    }
    /**
     * Every row inflates the same layout holding both a header section (layout1) and a detail
     * section (layout2). Binding always sets both visibilities, so a recycled holder never shows
     * the previous row's section.
     */
    class RecycleAdapter : RecycleCommonAdapter<RecycleItem, RecycleHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, i: Int): RecycleHolder {
            val binding: Fa002Tab1Item1Binding = Fa002Tab1Item1Binding.inflate(
                LayoutInflater.from(parent.context), parent, false)
            return RecycleHolder(binding)
        }
        override fun onBindViewHolder(holder: RecycleHolder, position: Int) {
            val data = items[position]

            if (data.isTitle) {
                holder.binding.layout1.visibility = View.VISIBLE
                holder.binding.layout2.visibility = View.GONE

                holder.binding.txtTitle.text = data.title
            }
            else {
                holder.binding.layout1.visibility = View.GONE
                holder.binding.layout2.visibility = View.VISIBLE

                holder.binding.txtTime.text = data.time

                // Detail rows always hide image1, image2 and txtV2, so txtV1 shows only v1
                // followed by the situation label.
                holder.binding.image1.visibility = View.GONE
                holder.binding.txtV1.text = "血糖 ${data.v1} ${data.sit}"

                holder.binding.image2.visibility = View.GONE
                holder.binding.txtV2.visibility = View.GONE
            }
        }
    }

    private lateinit var binding: Fa002BsTab1Binding
    private var _activity: FA002BS? = null
    private var _repo: FA002Repo? = null

    private var _recycleAdapter: RecycleAdapter? = null
    /**
     * Holds the activity's lastVsId from the last reload, so onTabFocused can skip the fetch when
     * that id has not changed.
     */
    private var _lastVsId: Int? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = Fa002BsTab1Binding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        _activity = getActivity() as FA002BS?

        _repo = ServiceProvider.shared.getService<FA002Repo>()

        val list = binding.recyList
        list.layoutManager = LinearLayoutManager(context)
        _recycleAdapter = RecycleAdapter()
        list.adapter = _recycleAdapter
        list.visibility = View.VISIBLE
    }

    private fun refreshData() {
        // The query runs on a new thread, and the adapter is only touched inside runOnUiThread.
        Thread {
            try {
                // Requests "BS" records for the current repo member, from DateHelper.getToday(-30)
                // to DateHelper.getToday().
                val data = _repo!!.dataQuery(_activity!!,
                    _repo!!.memberId!!, "BS", DateHelper.getToday(-30), DateHelper.getToday())
                // A non-OK result becomes an exception here, which skips the UI update and goes to
                // the catch block.
                data.throwIfNotOK()

                // The formatters are created on each call, so no SimpleDateFormat instance is
                // shared between threads. The day keys are zero-padded yyyy/MM/dd, so comparing
                // them as strings orders them by date. groupBy keeps each record's order within
                // its key, so each day's records stay newest first.
                val dateFormat1 = SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN)
                val timeFormat1 = SimpleDateFormat("HH:mm", Locale.TAIWAN)
                // newest first, grouped by day, days in descending order
                val groupMap = data.records!!.sortedWith { o1, o2 ->
                    compareValues(o2.measureTime!!,
                        o1.measureTime!!)
                }
                    .groupBy({ dateFormat1.format(it.measureTime!!) },
                        { it })
                        .entries.sortedWith { o1, o2 ->
                            compareValues(o2.key, o1.key) }.toTypedArray()

                // For each day, in descending order, this adds one title row followed by that
                // day's detail rows.
                _activity!!.runOnUiThread {
                    val recycleObjList = mutableListOf<RecycleItem>()
                    for(entry in groupMap) {
                        val date = entry.key
                        val records = entry.value

                        val itemTitle = RecycleItem()
                        itemTitle.isTitle = true
                        itemTitle.title = date
                        recycleObjList.add(itemTitle)

                        for(meal in records) {
                            val itemDetail = RecycleItem()
                            itemDetail.isTitle = false
                            if (meal.v1 != null)
                                // v1 is shown after toInt() conversion. When the record has no v1,
                                // the field stays null.
                                itemDetail.v1 = meal.v1!!.toInt().toString()
                            itemDetail.sit = getSitName(meal.SIT)
                            itemDetail.time = timeFormat1.format(meal.measureTime!!)

                            recycleObjList.add(itemDetail)
                        }
                    }

                    // The whole list is replaced and then redrawn by notifyDataSetChanged, not
                    // updated row by row.
                    _recycleAdapter!!.items.clear()
                    _recycleAdapter!!.items.addAll(recycleObjList)
                    _recycleAdapter!!.notifyDataSetChanged()
                }
            } catch (ex: Exception) {
                // Reports failures from the query, the throwIfNotOK check and the grouping through
                // the activity. This handler runs on the worker thread, and it does not cover
                // errors thrown inside the runOnUiThread block.
                _activity!!.handleExceptionMq(ex)
            }
        }.start()
    }

    /**
     * The first load always fetches and leaves _lastVsId unchanged.
     */
    override fun onTabLoaded() {
        refreshData()
    }

    override fun onTabFocused() {
        _activity?.closeKeyboard()

        // If the stored id is 5 and the activity still reports 5, nothing reloads. If the activity
        // reports 6, the tab stores 6 and refetches.
        if (_lastVsId == _activity!!.lastVsId)
            return

        _lastVsId = _activity!!.lastVsId

        refreshData()
    }

    override fun getFragment(): Fragment {
        return this
    }

    // Maps a measurement situation code to its display label
    private fun getSitName(sit: String?): String? {
        // Codes not listed here, including null, are returned unchanged.
        when (sit) {
            "0" -> return "空腹"
            "1" -> return "飯前"
            "2" -> return "飯後"
            "3" -> return "睡前"
            "X" -> return "其他"
        }
        return sit
    }
}
