/*
 * Tab fragment that shows a web page in a WebView with JavaScript enabled, loading the URL from
 * FA002Repo.getGraphUrl("BS"). onViewCreated binds the WebView and repo. A page load then happens
 * on onTabLoaded, and on onTabFocused only when the activity's lastVsId differs from the value
 * seen last time.
 */
package tw.com.soldeto.app.controllers.fa002

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.fragment.app.Fragment
import tw.com.soldeto.app.R
import tw.com.soldeto.app.controllers.TabController
import tw.com.soldeto.app.repos.FA002Repo
import tw.com.soldeto.app.services.ServiceProvider
import tw.com.soldeto.app.services.getService

class FA002BSTab2 : Fragment(), TabController.ITabFragment {
    private var _webView1: WebView? = null
    private var _activity: FA002BS? = null
    private var _repo: FA002Repo? = null

    /**
     * Last activity lastVsId that triggered a reload. It starts as null.
     */
    private var _lastVsId: Int? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fa002_bs_tab2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        _activity = getActivity() as FA002BS?

        _repo = ServiceProvider.shared.getService<FA002Repo>()

        _webView1 = view.findViewById(R.id.webview1)
        // JavaScript is enabled before any loadUrl call, so it applies to the first page load.
        _webView1?.settings?.javaScriptEnabled = true
    }

    override fun onTabLoaded() {
        refreshData()
    }

    override fun onTabFocused() {
        _activity?.closeKeyboard()

        if (_lastVsId == _activity!!.lastVsId)
            return

        _lastVsId = _activity!!.lastVsId

        refreshData()
    }

    private fun refreshData() {
        // Each refresh reloads the full page from the repo's URL rather than updating it in place.
        val url = _repo!!.getGraphUrl("BS")
        _webView1!!.loadUrl(url)
    }

    override fun getFragment(): Fragment {
        return this
    }
}
