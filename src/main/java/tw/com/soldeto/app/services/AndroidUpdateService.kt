package tw.com.soldeto.app.services

import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability

import java.util.Date

import tw.com.soldeto.app.App
import tw.com.soldeto.app.controllers.BaseController
import tw.com.soldeto.app.helper.DateHelper

class AndroidUpdateService {
    private val appUpdateManager: AppUpdateManager = AppUpdateManagerFactory.create(App.shared.context)
    val UPDATE_REQCODE = 301

    private var _dateLast: Date = Date()

    init{
        // Backdating by five hours lets the first check pass the five-minute throttle right away.
        _dateLast = DateHelper.addHours(_dateLast, -5)
    }

    fun checkUpdate(activity: BaseController) {

        // Check at most once every five minutes
        if (DateHelper.addMinute(Date(), -5) < _dateLast)
            return

        // Stamped before the async query, so a failed or pending query still counts toward the
        // throttle.
        _dateLast = Date()


        val appUpdateInfoTask = appUpdateManager.appUpdateInfo
        println("Checking for updates")

        // Checks that the platform will allow the specified type of update.
        appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)
            ) {
                // Request the update.
                println("Update available")
                startUpdate(appUpdateInfo, activity)
            } else {
                println("No Update available")
            }
        }
    }

    private fun startUpdate(appUpdateInfo: AppUpdateInfo, activity: BaseController) {
        // The result comes back to the activity's result callback with request code UPDATE_REQCODE
        // (301).
        appUpdateManager.startUpdateFlowForResult(
            // Pass the info returned by 'getAppUpdateInfo()'.
            appUpdateInfo, AppUpdateType.IMMEDIATE,
            // The current activity making the update request.
            activity,
            // Request code for the update flow result.
            UPDATE_REQCODE
        )
    }

}
