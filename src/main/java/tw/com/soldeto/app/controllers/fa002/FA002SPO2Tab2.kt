/*
 * Shows the SPO2 graph as a web page. onViewCreated enables JavaScript in the WebView, and
 * refreshData loads the address returned by FA002Repo.getGraphUrl("SPO2"). onTabLoaded always
 * loads it. onTabFocused reloads only when the host activity's lastVsId differs from the last
 * value this tab saw, so a newly saved reading refreshes the graph once.
 */
package tw.com.soldeto.app.controllers.fa002

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import tw.com.soldeto.app.controllers.TabController
import tw.com.soldeto.app.databinding.Fa002Spo2Tab2Binding
import tw.com.soldeto.app.repos.FA002Repo
import tw.com.soldeto.app.services.ServiceProvider
import tw.com.soldeto.app.services.getService

class FA002SPO2Tab2 : Fragment(), TabController.ITabFragment {
    private lateinit var binding: Fa002Spo2Tab2Binding
    private var _activity: FA002SPO2? = null
    private var _repo: FA002Repo? = null
    private var _lastVsId: Int? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        binding = Fa002Spo2Tab2Binding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        _activity = activity as FA002SPO2?
        _repo = ServiceProvider.shared.getService<FA002Repo>()

        var webview1 = binding.webview1
        webview1.settings.javaScriptEnabled = true
    }

    override fun getFragment(): Fragment {
        return this
    }

    override fun onTabLoaded() {
        refreshData()
    }

    override fun onTabFocused() {
        _activity?.closeKeyboard()
        // Both values are null on first focus, so nothing reloads here until lastVsId changes.
        if (_lastVsId == _activity!!.lastVsId) return
        _lastVsId = _activity!!.lastVsId
        refreshData()
    }

    private fun refreshData() {
        binding.webview1.loadUrl(_repo!!.getGraphUrl("SPO2"))
    }
}
