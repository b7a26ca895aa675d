/*
 * Shows the use agreement as HTML in a WebView and reports the user's answer to the calling
 * activity. The agree and disagree buttons stay hidden until the page has finished loading. Agree
 * returns RESULT_OK and disagree returns RESULT_NOTAGREE, and either one closes the screen.
 */
package tw.com.soldeto.app.controllers

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import tw.com.soldeto.app.App
import tw.com.soldeto.app.R

/**
 * Custom result code, different from RESULT_OK and RESULT_CANCELED, so the caller can tell an
 * explicit refusal from leaving with Back.
 */
const val RESULT_NOTAGREE = 120

class Home005 : BaseController() {

    private var webView1: WebView? = null
    private var btnAgree: Button? = null
    private var btnDisAgree: Button? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.home005)
        setActionBarStyle()

        this.webView1 = this.findViewById(R.id.webView1)
        this.btnAgree = this.findViewById(R.id.btnAgree)
        this.btnDisAgree = this.findViewById(R.id.btnDisAgree)
        this.btnAgree?.setOnClickListener {
            this.btnAgreeClick(it)
        }
        this.btnDisAgree?.setOnClickListener {
            this.btnDisAgreeClick(it)
        }

        val html = this.getString(R.string.use_agreement)
        // Buttons stay hidden until the agreement page has finished loading
        this.btnAgree?.visibility = View.INVISIBLE
        this.btnDisAgree?.visibility = View.INVISIBLE
        // The agreement comes from a string resource and is loaded as inline HTML with no base
        // URL.
        this.webView1?.loadDataWithBaseURL(null, html, "text/html", "utf-8", null)
        this.webView1?.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Buttons are shown through the app's main queue once loading ends.
                App.shared.mainQueue.post {
                    btnAgree?.visibility = View.VISIBLE
                    btnDisAgree?.visibility = View.VISIBLE
                }
            }
        }
    }

    private fun btnAgreeClick(sender: View) {
        this.setResult(Activity.RESULT_OK)
        this.finish()
    }

    private fun btnDisAgreeClick(sender: View) {
        this.setResult(RESULT_NOTAGREE)
        this.finish()
    }
}
