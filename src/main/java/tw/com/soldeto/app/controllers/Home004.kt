/*
 * Shows the app version and the current web base URL, and lets the user repoint the app at another
 * backend site. A click on the change button opens a password prompt; only the matching value
 * opens the site picker built from _webSources. Confirming a pick logs out, rewrites the web, API
 * and photo base URLs in AppOptionsService, saves them and refreshes the labels. Services must be
 * resolved before refreshInfo runs, since it reads the stored options.
 */
package tw.com.soldeto.app.controllers

import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import tw.com.soldeto.app.R
import tw.com.soldeto.app.helper.OSHelper
import tw.com.soldeto.app.services.AppOptionsService
import tw.com.soldeto.app.services.AuthService
import tw.com.soldeto.app.services.ServiceProvider
import tw.com.soldeto.app.services.getRequiredService

class Home004 : BaseController() {

    private var txtVersion: TextView? = null
    private var txtWebUrl: TextView? = null
    private var btnChangeWebUrl: Button? = null

    /**
     * Fixed list filled once in onCreate; its order is the order of the picker items, and the
     * picker's index maps straight back into it.
     */
    private val _webSources: ArrayList<WebSource> = ArrayList()
    /**
     * Set only by tapping a picker item and never cleared, so a later dialog opened with nothing
     * checked still holds the earlier pick.
     */
    private var _webSelected: WebSource? = null

    private lateinit var _auth: AuthService
    private lateinit var _appOptionsService: AppOptionsService

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.home004)
        setActionBarStyle()

        // Resolved here because refreshInfo at the end of onCreate and the dialog handlers both
        // depend on these services.
        _appOptionsService = ServiceProvider.shared.getRequiredService()
        _auth = ServiceProvider.shared.getRequiredService()

        txtVersion = this.findViewById(R.id.txtVersion)
        txtWebUrl = this.findViewById(R.id.txtWebUrl)
        btnChangeWebUrl = this.findViewById(R.id.btnChangeWebUrl)
        this.btnChangeWebUrl?.setOnClickListener {
            this.btnChangeWebUrlClick(it)
        }

        var s1 = WebSource()
        s1.Title = "範例醫師(正式網站)"
        s1.WebUrl = "https://portal.example"
        s1.PhotoUrl = "https://media.example/main"
        this._webSources.add(s1)

        s1 = WebSource()
        s1.Title = "範例醫師(DEV/Office)"
        s1.WebUrl = "http://172.20.6.129:5000"
        s1.PhotoUrl = "https://devmedia.example/demo"
        this._webSources.add(s1)

        s1 = WebSource()
        s1.Title = "範例醫師(DEV/Home)"
        s1.WebUrl = "http://192.168.0.6:5000"
        s1.PhotoUrl = "https://devmedia.example/demo"
        this._webSources.add(s1)

        refreshInfo()
    }

    private fun refreshInfo() {
        this.txtVersion!!.text = OSHelper.versionName
        this.txtWebUrl!!.text = _appOptionsService.options.webBaseUrl
    }

    private fun btnChangeWebUrlClick(sender: View) {
        // Switching the backend site is gated by an engineering password
        prompt("密碼輸入", "請輸入工程密碼!") { isPositive, value ->
            if (!isPositive)
                return@prompt

            // Any other input, empty included, shows a toast and ends without opening the picker.
            if (value != "123344961") {
                toast("error password")
                return@prompt
            }
            confirmWebSite()
        }
    }

    private fun confirmWebSite() {
        val builder = AlertDialog.Builder(this)
        // Passing -1 starts with no item checked, so nothing is selected until the user taps one.
        builder.setSingleChoiceItems(_webSources.map { it.Title }.toTypedArray(), -1) { dialog, which ->
            _webSelected = _webSources[which]
        }
        builder.setTitle("請選擇設定")
        builder.setPositiveButton("確定") { dialog, which ->
            try {
                // Logout runs before the URLs change, while the session still belongs to the old
                // site.
                _auth.logout()
                // If OK is pressed before any item is picked, _webSelected is null here, the throw
                // skips saving and handleExceptionMq receives it.
                _appOptionsService.options.webBaseUrl = _webSelected!!.WebUrl
                // API base is the web URL plus "/App1", so a site at X gives X/App1.
                _appOptionsService.options.apiBaseUrl = String.format("%s/App1", _webSelected!!.WebUrl)
                _appOptionsService.options.photoBaseUrl = _webSelected!!.PhotoUrl
                _appOptionsService.saveConfig()
                refreshInfo()
                showMessage("成功", "已設定完成，請重新啟動App")
            } catch (ex: Exception) {
                handleExceptionMq(ex)
            }
        }
        builder.setNegativeButton("取消", null)
        builder.show()
    }

    data class WebSource(
        var Title: String = "",
        var WebUrl: String = "",
        var PhotoUrl: String = "",
    )
}
