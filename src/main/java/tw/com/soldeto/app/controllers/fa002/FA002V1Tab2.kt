/*
 * Shows a graph for one measurement kind by loading a repository-supplied URL into a WebView with
 * JavaScript enabled. onTabLoaded performs the first load. onTabFocused reloads only when the
 * owning FA002V1's lastVsId differs from the value stored at the last focus-triggered reload. The
 * constructor arguments live in a Bundle and are read through getters. onViewCreated must run
 * before refreshData, which relies on binding and _repo.
 */
package tw.com.soldeto.app.controllers.fa002

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import tw.com.soldeto.app.controllers.TabController
import tw.com.soldeto.app.databinding.Fa002V1Tab2Binding
import tw.com.soldeto.app.repos.FA002Repo
import tw.com.soldeto.app.services.ServiceProvider
import tw.com.soldeto.app.services.getService

//---------------------------------------------------------------------------------------------------------------------
//	時間軸
//---------------------------------------------------------------------------------------------------------------------
class FA002V1Tab2 : Fragment, TabController.ITabFragment {

    //-------------------------------------------------------------------------------------------------------------
    //	建構式
    //-------------------------------------------------------------------------------------------------------------
    constructor(vsKind: String, vsName: String, vsUnit: String) {
        // Arguments are held in a Bundle, so they are restored when the system recreates the
        // fragment through the constructor without arguments.
        arguments = bundleOf("vsKind" to vsKind, "vsName" to vsName, "vsUnit" to vsUnit)
    }

    /**
     * Leaves arguments unset, so the getters below throw IllegalStateException unless the
     * framework has restored the arguments Bundle.
     */
    constructor()


    //-------------------------------------------------------------------------------------------------------------
    //	事件
    //-------------------------------------------------------------------------------------------------------------

    //-------------------------------------------------------------------------------------------------------------
    //	事件：創建View
    //-------------------------------------------------------------------------------------------------------------
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager attaches the returned root itself.
        binding = Fa002V1Tab2Binding.inflate(inflater, container, false)
        return binding.root
    }

    //-------------------------------------------------------------------------------------------------------------
    //	事件：View創建完成
    //-------------------------------------------------------------------------------------------------------------
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A null activity gives null, but any other host type throws ClassCastException, so this
        // tab requires FA002V1.
        _activity = getActivity() as FA002V1?

        _repo = ServiceProvider.shared.getService<FA002Repo>()

        //
        //	Web View
        //
        binding.webview1.settings.javaScriptEnabled = true
    }


    //-------------------------------------------------------------------------------------------------------------
    //	重新整理資料
    //-------------------------------------------------------------------------------------------------------------
    private fun refreshData() {
        // The URL depends only on _vsKind, and each call reloads the page in the WebView.
        val url = _repo!!.getGraphUrl(_vsKind)
        binding.webview1.loadUrl(url)
    }


    //-------------------------------------------------------------------------------------------------------------
    //	成員變數
    //-------------------------------------------------------------------------------------------------------------
    private var _activity: FA002V1? = null                  //  Owner Activity
    private var _repo: FA002Repo? = null                    //  儲存庫

    private lateinit var binding: Fa002V1Tab2Binding

    private val _vsKind: String get() = requireArguments().getString("vsKind")!!    //  資料類型
    private val _vsName: String get() = requireArguments().getString("vsName")!!    //  資料名稱
    private val _vsUnit: String get() = requireArguments().getString("vsUnit")!!    //  資料單位

    /**
     * Holds the activity's lastVsId from the last focus-triggered reload, and starts as null.
     */
    private var _lastVsId: Int? = null


    //-------------------------------------------------------------------------------------------------------------
    //	ITabFragment
    //-------------------------------------------------------------------------------------------------------------
    //  取得Fragment
    override fun getFragment(): Fragment {
        return this
    }

    //  首次進入
    override fun onTabLoaded() {
        refreshData()
    }

    //  進入Focused
    override fun onTabFocused() {
        _activity?.closeKeyboard()

        // If the stored value and the activity's value are equal, for example both 5, the page is
        // not reloaded.
        if (_lastVsId == _activity!!.lastVsId)
            return

        // The new value is stored before loading, so a repeated focus with the same value does
        // nothing.
        _lastVsId = _activity!!.lastVsId
        refreshData()
    }
}
