/*
 * Shows the consultation list for FA001Service's chat user and keeps it up to date. Loading runs
 * on App.shared.backendQueue. tryInit waits until the service has a chat user id, fetches consults
 * through FA001Repo, hands them to the adapter on the UI thread, and only then registers the chat
 * listener, so no live events are handled before the first list. Chat events of type NCT, NC and
 * FH, and an OK result from FA001B, each queue tryRefreshList stamped with the current time.
 * Failed loads show a toast and retry after one second.
 */
package tw.com.soldeto.app.controllers.fa001

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.util.Date
import tw.com.soldeto.app.App
import tw.com.soldeto.app.R
import tw.com.soldeto.app.controllers.TabController
import tw.com.soldeto.app.helper.DateHelper
import tw.com.soldeto.app.helper.UIHelper
import tw.com.soldeto.app.repos.FA001Repo
import tw.com.soldeto.app.services.ChatHubService
import tw.com.soldeto.app.services.FA001Service
import tw.com.soldeto.app.services.ServiceProvider
import tw.com.soldeto.app.services.getService
import tw.com.soldeto.app.views.RecycleCommonAdapter

class FA001Tab1 : Fragment(), TabController.ITabFragment {

    //
    // Props:
    //
    private var _activity: FA001? = null

    private var _fa001srv: FA001Service? = null

    private var _repo: FA001Repo? = null

    private var _recycleAdapter: RecycleAdapter? = null

    private var _chatEvent: ChatHubService.EventListener? = null

    /**
     * Time in milliseconds of the latest refresh that tryRefreshList accepted; any request stamped
     * earlier is dropped.
     */
    @Volatile
    private var _refreshTime: Long = 0

    //
    // Methods:
    //
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fa001_tab1, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The cast throws unless the host activity is FA001; later code dereferences _activity
        // with !!.
        _activity = activity as FA001?
        _repo = ServiceProvider.shared.getService<FA001Repo>()
        _fa001srv = ServiceProvider.shared.getService<FA001Service>()

        // The listener is only built here; tryInit adds it to the chat service after the first
        // list loads, and onDestroy removes it.
        _chatEvent = object : ChatHubService.EventListener {

            override fun onMessage(t: String?, cid: String?, respUser: String?) {

                // Events can still arrive after the host activity is destroyed, so they are
                // ignored then.
                if (_activity!!.isDestroyed) return

                consultOnMessage(t, cid, respUser)
            }

            override fun onPing(msg: String?) {

                Log.i("ChatService", String.format("onPing %s", msg))
            }

            override fun onError(msg: String?) {
            }
        }

        run {

            val recycleView: RecyclerView = view.findViewById(R.id.recycleView1)
            _recycleAdapter = RecycleAdapter()

            recycleView.layoutManager = LinearLayoutManager(context)
            recycleView.adapter = _recycleAdapter

            UIHelper.setRecyclerViewItemClick(recycleView, this::recycleItemClick)
        }


        // The first load runs on the backend queue rather than the UI thread; results return
        // through runOnUiThread.
        App.shared.backendQueue.post { tryInit() }
    }

    private fun tryInit() {

        if (_activity!!.isDestroyed) return

        // The service sets chatUserid later, so until then this checks again once a second without
        // fetching anything.
        if (_fa001srv!!.chatUserid == null) {

            App.shared.backendQueue.postDelayed(this::tryInit, 1000)
            return
        }

        try {
            //
            // 讀取服務資料,呼叫失敗就會進入 Catch,延遲 1 秒後重試.
            //
            val consults = _repo!!.getConsults(
                _activity!!,
                _fa001srv!!.chatUserid!!,
                DateHelper.getToday(1),
                100
            )
            // Turns a non-OK response into an exception, so the catch below treats it like a
            // failed call.
            consults.throwIfNotOK()

            //
            // 更新到資料到 RecycleView.
            //
            _activity!!.runOnUiThread {
                // Replaces the whole list rather than merging it, so consults missing from the new
                // result disappear from the view.
                _recycleAdapter!!.items.clear()
                _recycleAdapter!!.items.addAll(consults.records!!)
                _recycleAdapter!!.notifyDataSetChanged()
            }

            //
            // 註冊即時事件.
            //
            _fa001srv!!.chat!!.addListener(_chatEvent!!)

        } catch (ex: Exception) {

            // A failed first load retries every second and shows a toast each time, until it
            // succeeds or the activity is destroyed.
            _activity!!.toastMq(ex.localizedMessage)

            App.shared.backendQueue.postDelayed(this::tryInit, 1000)
        }
    }

    /**
     * requestTime is the wall-clock time in milliseconds when the refresh was requested.
     */
    private fun tryRefreshList(requestTime: Long) {

        if (_activity!!.isDestroyed) return

        // Drops a stale request. For example, if a request stamped 1500 has already set
        // _refreshTime, a retry stamped 1000 is skipped. Equal stamps still pass, so a retry of
        // the latest request runs.
        if (requestTime < _refreshTime) return
        _refreshTime = requestTime

        try {
            //
            // 讀取服務資料,呼叫失敗就會進入 Catch,延遲 1 秒後重試.
            //
            val consults = _repo!!.getConsults(
                _activity!!,
                _fa001srv!!.chatUserid!!,
                DateHelper.getToday(1),
                100
            )
            consults.throwIfNotOK()

            //
            // 更新到資料到 RecycleView.
            //
            _activity!!.runOnUiThread {
                _recycleAdapter!!.items.clear()
                _recycleAdapter!!.items.addAll(consults.records!!)
                _recycleAdapter!!.notifyDataSetChanged()
            }

        } catch (ex: Exception) {

            _activity!!.toastMq(ex.localizedMessage)

            // Retry with the same requestTime so that a newer request still takes precedence over
            // this one.
            App.shared.backendQueue.postDelayed({ tryRefreshList(requestTime) }, 1000)
        }
    }

    override fun onTabLoaded() {
    }

    override fun onDestroy() {
        super.onDestroy()

        // Detaches the listener so chat events no longer reach this fragment after it is
        // destroyed.
        _fa001srv!!.chat!!.removeListener(_chatEvent!!)
    }

    override fun onTabFocused() {
    }

    override fun getFragment(): Fragment {

        return this
    }

    private fun consultOnMessage(t: String?, cid: String?, respUser: String?) {

        Log.i("ChatService", String.format("onMessage %s, %s, %s", t, cid, respUser))

        // NCT refreshes only when respUser is this chat user. NC and FH refresh only when cid
        // matches a consult already in the list. Every other type is only logged.
        when (t) {

            "NCT" -> {
                //
                // 當發現有新提問案件和目前的使用者不同時.
                //
                if (respUser != _fa001srv!!.chatUserid) return

                // Each event gets the current time as its stamp, so tryRefreshList skips it if a
                // later stamp has already been accepted.
                App.shared.backendQueue.post { tryRefreshList(Date().time) }
            }

            "NC" -> {
                //
                // 分析是不是進線自己的問題.
                //
                _recycleAdapter!!.items.find { x -> x.id == cid } ?: return

                App.shared.backendQueue.post { tryRefreshList(Date().time) }
            }

            "FH" -> {
                //
                // 分析是不是進線自己的問題.
                //
                _recycleAdapter!!.items.find { x -> x.id == cid } ?: return

                App.shared.backendQueue.post { tryRefreshList(Date().time) }
            }

            else -> {
                //
                // Do nothing..
                //
            }
        }
    }

    private fun recycleItemClick(v: View, position: Int) {

        // position indexes the adapter list as last replaced on the UI thread.
        val consult = _recycleAdapter!!.items[position]

        val intent = Intent(_activity, FA001B::class.java)
        intent.putExtra("consultId", consult.id)
        // Request code 123 is matched in onActivityResult so the list refreshes after FA001B
        // returns.
        startActivityForResult(intent, 123)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Any other result, such as a cancel, leaves the list unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == 123) {

            App.shared.backendQueue.post { tryRefreshList(Date().time) }
        }
    }

    //
    // Child class:
    //
    class RecycleAdapter : RecycleCommonAdapter<FA001Repo.ConsultInfo, RecycleHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecycleHolder {

            return RecycleHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.fa001_tab1_item, parent, false)
            )
        }

        override fun onBindViewHolder(holder: RecycleHolder, position: Int) {

            val consult = items[position]

            // Finished consults get the finish icon and open ones the live icon.
            if (consult.isFinish) {
                holder.icon.setImageResource(R.drawable.ic_chat_finish)
            } else {
                holder.icon.setImageResource(R.drawable.ic_chat_live)
            }

            holder.message.text = consult.message

            // A zero count hides the badge with INVISIBLE, which keeps its layout space; any other
            // count is shown as text.
            if (consult.unReadedCount == 0) {
                holder.unReadCount.visibility = View.INVISIBLE
            } else {
                holder.unReadCount.visibility = View.VISIBLE
                holder.unReadCount.text = consult.unReadedCount.toString()
            }
        }
    }

    /**
     * Looks up the three row views once when the row is inflated, so binding reuses them without
     * searching again.
     */
    class RecycleHolder(view: View) : RecyclerView.ViewHolder(view) {

        var message: TextView = view.findViewById(R.id.lbAlbum)

        var unReadCount: TextView = view.findViewById(R.id.LbUnReadCount)

        var icon: ImageView = view.findViewById(R.id.imgIcon)
    }
}
