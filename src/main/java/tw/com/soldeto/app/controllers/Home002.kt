/*
 * Collects an account and password, logs in on the backend queue and reports success to the
 * calling activity through RESULT_OK. A login only completes once the user has agreed: if the
 * stored agreement flag for their userId is false, Home005 is opened with request code 112, and
 * its answer either records the agreement and finishes with RESULT_OK or logs the user out. A user
 * already signed in when this screen is created is sent straight to Home003.
 */
package tw.com.soldeto.app.controllers

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import tw.com.soldeto.app.App
import tw.com.soldeto.app.R
import tw.com.soldeto.app.helper.NavHelper
import tw.com.soldeto.app.models.IApiResult
import tw.com.soldeto.app.services.AuthService
import tw.com.soldeto.app.services.PreferenceService
import tw.com.soldeto.app.services.ServiceProvider
import tw.com.soldeto.app.services.getRequiredService

class Home002 : BaseController() {

    private var txtAccount: EditText? = null
    private var txtPassword: EditText? = null
    private var btnSubmit: Button? = null

    private lateinit var _auth: AuthService
    private lateinit var _preference: PreferenceService


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.home002)
        this.setActionBarStyle()

        _auth = ServiceProvider.shared.getRequiredService<AuthService>()
        _preference = ServiceProvider.shared.getRequiredService<PreferenceService>()

        txtAccount = findViewById<EditText>(R.id.txtAccount)
        txtPassword = findViewById<EditText>(R.id.txtPassword)
        btnSubmit = findViewById<Button>(R.id.btnSubmit)
        btnSubmit?.setOnClickListener { btnSubmitClick(it) }

        if (_auth.isAuthOk()) {
            NavHelper.goHome003(this)
            this.finish()
        }
    }


    private fun btnSubmitClick(sender: View) {
        // Both fields are read here on the UI thread, before the work moves to the backend queue.
        val account = txtAccount!!.text.toString()
        val password = txtPassword!!.text.toString()

        App.shared.backendQueue.post {
            try {
                val result: IApiResult?
                try {
                    // The progress indicator is cleared in finally, so it goes away whether
                    // loginAsync returns or throws.
                    showProgressMq(true)
                    result = _auth.loginAsync(account, password)
                } finally {
                    showProgressMq(false)
                }
                // Any exception thrown here, including the NullPointerException from a null
                // result, is passed to handleExceptionMq below and no navigation happens.
                result!!.throwIfNotOK()
                // Setting the result, finishing and starting Home005 all run back on the UI
                // thread.
                this.runOnUiThread {
                    // users who have not agreed yet are sent to the agreement page
                    if (_preference.getAgree(_auth.userId ?: "")) {
                        this.setResult(RESULT_OK)
                        this.finish()
                    } else {
                        // Request code 112 ties this launch to the branch in onActivityResult.
                        startActivityForResult(Intent(this, Home005::class.java), 112)
                    }
                }
            } catch (e: Exception) {
                handleExceptionMq(e)
            }
        }

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 112) {
            // Any answer from Home005 other than RESULT_OK, including backing out, logs the user
            // out and finishes without setting a result, so the caller receives RESULT_CANCELED.
            if (resultCode != Activity.RESULT_OK) {
                _auth.logout()
                this.finish()
                return
            }

            // A null userId falls back to the empty string, the same key getAgree was checked with
            // in btnSubmitClick.
            _preference.setAgree(_auth.userId ?: "", true)
            this.setResult(RESULT_OK)
            this.finish()
        }
    }

}
