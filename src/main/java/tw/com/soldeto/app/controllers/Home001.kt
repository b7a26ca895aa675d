/*
 * Shows a launch screen with the app title and version, records the launch, and on every resume
 * schedules a hop to Home003 after 1500 ms. Services are looked up once at construction, and
 * onCreate uses them to log out a signed-in user whose agreement flag is not set.
 */
package tw.com.soldeto.app.controllers

import android.os.Bundle
import android.widget.TextView
import tw.com.soldeto.app.R
import tw.com.soldeto.app.databinding.Home001Binding
import tw.com.soldeto.app.helper.NavHelper
import tw.com.soldeto.app.helper.OSHelper
import tw.com.soldeto.app.helper.QueueHelper
import tw.com.soldeto.app.services.AppOptionsService
import tw.com.soldeto.app.services.AuthService
import tw.com.soldeto.app.services.FirstLaunchService
import tw.com.soldeto.app.services.PreferenceService
import tw.com.soldeto.app.services.ServiceProvider
import tw.com.soldeto.app.services.getService

class Home001 : BaseController() {

    private var binding: Home001Binding? = null

    private var txtTitle: TextView? = null
    private var txtVersion: TextView? = null

    private var _isUpgradeReady = false

    //desc Services
    private var _appOptionsService: AppOptionsService? = null
    private var _auth: AuthService? = null
    private var _preference: PreferenceService? = null
    private var _firstlaunch: FirstLaunchService? = null

    init {
        _appOptionsService = ServiceProvider.shared.getService<AppOptionsService>()
        _auth = ServiceProvider.shared.getService<AuthService>()
        _preference = ServiceProvider.shared.getService<PreferenceService>()
        _firstlaunch = ServiceProvider.shared.getService<FirstLaunchService>()
    }

    // region override
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.home001)

        _firstlaunch?.launchApp()

        txtTitle = findViewById<TextView>(R.id.txtTitle)
        txtVersion = findViewById<TextView>(R.id.txtVersion)

        val ver = OSHelper.versionName
        // With a versionName of "1.2.0" the label reads "Ver : 1.2.0".
        txtVersion?.text = String.format("Ver : %s", ver)
        txtTitle?.text = this.title

        // A signed-in user whose stored agreement flag for their userId is false is logged out
        // here, so the agreement must be given again through the login flow in Home002.
        if (_auth!!.isAuthOk()) {
            if (!_preference!!.getAgree(_auth!!.userId!!)) {
                _auth!!.logout()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Queued on every resume, so coming back to this screen schedules the hop to Home003
        // again.
        QueueHelper.postdelayLastMq(goMenuActivity, 1500)
    }

    // endregion

    private val goMenuActivity = Runnable {
        // Navigation happens only if isVisible2 is true when the delay ends; otherwise the
        // runnable does nothing until the next onResume queues it again.
        if (isVisible2) {
            NavHelper.goHome003(this@Home001)
        }
    }
}
