/*
 * Shows a "BP" graph page inside a WebView, loading the URL the repo builds. The refresh rules are
 * the same as in the list tab: onTabLoaded always reloads, and onTabFocused reloads only when the
 * activity's lastVsId has changed. The binding and repo come from onCreateView and onViewCreated,
 * so both must have run first.
 */
package tw.com.soldeto.app.controllers.fa002

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import tw.com.soldeto.app.controllers.TabController
import tw.com.soldeto.app.databinding.Fa002BpTab2Binding
import tw.com.soldeto.app.repos.FA002Repo
import tw.com.soldeto.app.services.ServiceProvider
import tw.com.soldeto.app.services.getService

class FA002BPTab2: Fragment(), TabController.ITabFragment {

    private var _activity: FA002BP? = null
    private var _repo: FA002Repo? = null

    private var _lastVsId: Int? = null

    private lateinit var binding: Fa002BpTab2Binding

    // Life cycle
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        binding = Fa002BpTab2Binding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        _activity = activity as FA002BP?
        _repo = ServiceProvider.shared.getService<FA002Repo>()

        // Turned on before refreshData can run, so the loaded page's scripts execute.
        binding.webview1.settings.javaScriptEnabled = true
    }

    override fun onTabFocused() {
        _activity?.closeKeyboard()

        // If both ids are null, the page is loaded only by onTabLoaded.
        if (_lastVsId == _activity!!.lastVsId) return
        _lastVsId = _activity!!.lastVsId

        refreshData()
    }

    override fun onTabLoaded() {
        refreshData()
    }

    override fun getFragment(): Fragment {
        return this
    }

    private fun refreshData() {
        // Called on the UI thread. WebView fetches the page itself, so no worker thread is needed.
        binding.webview1.loadUrl(_repo!!.getGraphUrl("BP"))
    }
}
