/*
 * Shows the last 30 days of one measurement kind as a list grouped by day, with the newest day and
 * the newest reading first. onTabLoaded triggers the first load. onTabFocused reloads only when
 * the owning FA002V1's lastVsId differs from the value stored at the last focus-triggered reload.
 * refreshData queries the repository and sorts and groups the records on a worker thread. It then
 * builds flat header and value rows on the UI thread and replaces the adapter contents.
 * onViewCreated must run before any refresh, because refreshData relies on _activity, _repo and
 * _recycleAdapter being set there.
 */
package tw.com.soldeto.app.controllers.fa002

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.text.SimpleDateFormat
import java.util.Locale
import tw.com.soldeto.app.controllers.TabController
import tw.com.soldeto.app.databinding.Fa002Tab1Item1Binding
import tw.com.soldeto.app.databinding.Fa002V1Tab1Binding
import tw.com.soldeto.app.helper.DateHelper
import tw.com.soldeto.app.repos.FA002Repo
import tw.com.soldeto.app.services.ServiceProvider
import tw.com.soldeto.app.services.getService
import tw.com.soldeto.app.views.RecycleCommonAdapter

//---------------------------------------------------------------------------------------------------------------------
//	資料區間
//---------------------------------------------------------------------------------------------------------------------
class FA002V1Tab1 : Fragment, TabController.ITabFragment {

    //-------------------------------------------------------------------------------------------------------------
    //	建構式
    //-------------------------------------------------------------------------------------------------------------
    constructor(vsKind: String, vsName: String, vsUnit: String) {
        // Arguments are held in a Bundle, so they are restored when the system recreates the
        // fragment through the constructor without arguments.
        arguments = bundleOf("vsKind" to vsKind, "vsName" to vsName, "vsUnit" to vsUnit)
    }

    /**
     * Leaves arguments unset, so reading _vsKind, _vsName or _vsUnit throws IllegalStateException
     * unless the framework has restored the arguments Bundle.
     */
    constructor()


    //-------------------------------------------------------------------------------------------------------------
    //	事件
    //-------------------------------------------------------------------------------------------------------------

    //-------------------------------------------------------------------------------------------------------------
    //	事件：創建View
    //-------------------------------------------------------------------------------------------------------------
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        binding = Fa002V1Tab1Binding.inflate(inflater, container, false)
        return binding.root
    }

    //-------------------------------------------------------------------------------------------------------------
    //	事件：View創建完成
    //-------------------------------------------------------------------------------------------------------------
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A null activity gives null, but a host of any other type throws ClassCastException, so
        // this tab must live inside FA002V1.
        _activity = getActivity() as FA002V1?

        binding.textTitle.text = "最近一個月的${_vsName} 值"

        // refreshData dereferences _repo with !!, so a refresh before this line has run throws.
        _repo = ServiceProvider.shared.getService<FA002Repo>()

        //
        //	Recycle
        //
        val recy_list = binding.recyList
        recy_list.layoutManager = LinearLayoutManager(getContext())
        // The adapter keeps the name and unit given here and uses them to label every value row.
        _recycleAdapter = RecycleAdapter(_vsName, _vsUnit)
        recy_list.adapter = _recycleAdapter
        recy_list.visibility = View.VISIBLE
    }


    //-------------------------------------------------------------------------------------------------------------
    //	重新整理資料
    //-------------------------------------------------------------------------------------------------------------
    private fun refreshData() {
        Thread {
            try {
                // Queries the range DateHelper.getToday(-30) to DateHelper.getToday() for _vsKind;
                // a null memberId throws here, and the catch below handles that the same as a
                // query failure.
                val result = _repo!!.dataQuery(
                    _activity!!, _repo!!.memberId!!,
                    _vsKind,
                    DateHelper.getToday(-30), DateHelper.getToday())
                // A non-OK result throws into the catch, so the list keeps its previous rows.
                result.throwIfNotOK()

                // The zero-padded yyyy/MM/dd keys sort as strings in calendar order, which the day
                // sort below relies on.
                val date_sdf = SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN)
                val time_sdf = SimpleDateFormat("HH:mm", Locale.TAIWAN)

                //
                //  排序
                //
                val sort_list = result.records!!.sortedWith { o1, o2 -> compareValues(o2.measureTime!!, o1.measureTime!!) }

                //
                //  群組
                //
                val group_map = mutableMapOf<String,MutableList<FA002Repo.DataRecord>>()
                // Records are already sorted newest first, so readings from one day at 08:00 and
                // 20:00 land in that day's list as 20:00 then 08:00.
                for (item in sort_list) {
                    val key = date_sdf.format(item.measureTime!!)
                    var list = group_map[key]
                    if (list == null) {
                        list = mutableListOf()
                        group_map[key] = list
                    }
                    list.add(item)
                }
                // Day keys are sorted in descending string order, so the most recent day comes
                // first.
                val group_list = group_map.entries.sortedWith { o1, o2 -> compareValues(o2.key, o1.key) }

                //
                //	In UI Thread
                //
                _activity!!.runOnUiThread {

                    // Each day produces one title row followed by one row per reading, all in a
                    // single flat list that the adapter indexes by position.
                    val list = mutableListOf<RecycleItem>()
                    for ((key, value) in group_list.toTypedArray()) {
                        //
                        //	Title Item
                        //
                        val item = RecycleItem()
                        item.isTitle = true
                        item.title = key
                        list.add(item)

                        for (data in value) {
                            val item = RecycleItem()
                            item.isTitle = false
                            item.v1 = data.v1?.toString()
                            item.time = time_sdf.format(data.measureTime!!)

                            list.add(item)
                        }
                    }

                    // The rows are fully replaced rather than merged, so notifyDataSetChanged
                    // redraws every row.
                    _recycleAdapter!!.items.clear()
                    _recycleAdapter!!.items.addAll(list)
                    _recycleAdapter!!.notifyDataSetChanged()
                }
            } catch (ex: Exception) {
                // This catch covers the query, the null checks and the grouping, but it runs on
                // the worker thread, not the UI thread.
                _activity!!.handleExceptionMq(ex)
            }
        }.start()
    }


    //-------------------------------------------------------------------------------------------------------------
    //	成員變數
    //-------------------------------------------------------------------------------------------------------------
    private var _activity: FA002V1? = null                  //  Owner Activity
    private var _repo: FA002Repo? = null                    //  儲存庫

    private lateinit var binding: Fa002V1Tab1Binding

    private val _vsKind: String get() = requireArguments().getString("vsKind")!!    //  資料類型
    private val _vsName: String get() = requireArguments().getString("vsName")!!    //  資料名稱
    private val _vsUnit: String get() = requireArguments().getString("vsUnit")!!    //  資料單位

    /**
     * Holds the activity's lastVsId from the last focus-triggered reload, and starts as null.
     */
    private var _lastVsId: Int? = null

    private var _recycleAdapter: RecycleAdapter? = null     //  Adapter


    //-------------------------------------------------------------------------------------------------------------
    //	ITabFragment
    //-------------------------------------------------------------------------------------------------------------
    //  取得Fragment
    override fun getFragment(): Fragment {
        return this
    }

    //
    //	首次進入
    //
    override fun onTabLoaded() {
        refreshData()
    }

    //
    //	進入Focused
    //
    override fun onTabFocused() {
        _activity?.closeKeyboard()

        // For example, if the stored value and the activity's value are both 5, the reload is
        // skipped; when the activity's value changes to 6, the new value is stored and the data is
        // reloaded.
        if (_lastVsId == _activity!!.lastVsId)
            return

        _lastVsId = _activity!!.lastVsId
        refreshData()
    }


    //-------------------------------------------------------------------------------------------------------------
    //	資料
    //-------------------------------------------------------------------------------------------------------------
    class RecycleItem {
        /**
         * Selects the layout: title rows use only title, and value rows use time and v1.
         */
        public var isTitle: Boolean = false
        public var title: String? = null
        public var time: String? = null
        public var v1: String? = null
        public var v2: String? = null
        public var v3: String? = null
        public var sit: String? = null
    }


    //-------------------------------------------------------------------------------------------------------------
    //	View Holder
    //-------------------------------------------------------------------------------------------------------------
    class RecycleHolder(b: Fa002Tab1Item1Binding) : RecyclerView.ViewHolder(b.root) {
        /**
         * Keeps the item binding so onBindViewHolder can reach both layouts of a reused row
         * without new lookups.
         */
        public var binding: Fa002Tab1Item1Binding

        init {
            this.binding = b
        }
    }


    //-------------------------------------------------------------------------------------------------------------
    //	Adapter
    //-------------------------------------------------------------------------------------------------------------
    class RecycleAdapter(vsName: String, vsUnit: String) :
        RecycleCommonAdapter<RecycleItem, RecycleHolder>() {

        private val _vsName: String
        private val _vsUnit: String

        init {
            _vsName = vsName
            _vsUnit = vsUnit
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecycleHolder {
            val l = LayoutInflater.from(parent.context)
            val b = Fa002Tab1Item1Binding.inflate(l, parent, false)
            return RecycleHolder(b)
        }

        override fun onBindViewHolder(holder: RecycleHolder, position: Int) {
            val item = this.items[position]
            // Holders are reused for both row kinds, so each branch sets the visibility of both
            // layouts.
            if (item.isTitle) {
                holder.binding.layout1.visibility = View.VISIBLE
                holder.binding.layout2.visibility = View.GONE
                holder.binding.txtTitle.text = item.title
            }
            else {
                holder.binding.layout1.visibility = View.GONE
                holder.binding.layout2.visibility = View.VISIBLE

                //
                //	Time
                //
                holder.binding.txtTime.text = item.time

                //
                //	V1
                //
                holder.binding.image1.visibility = View.GONE
                // With name "X", v1 "72" and unit "u", this shows "X 72u", with no space before
                // the unit.
                holder.binding.txtV1.text = "${_vsName} ${item.v1}$_vsUnit"

                //
                //	V2
                //
                holder.binding.image2.visibility = View.GONE
                // This tab shows only one value per row, so the second value line stays hidden.
                holder.binding.txtV2.visibility = View.GONE
            }
        }
    }
}
