/*
 * Reads this app's version name and version code from the PackageManager, and the device's
 * ANDROID_ID, using the shared App context.
 */
package tw.com.soldeto.app.helper

import android.content.pm.PackageManager
import android.provider.Settings
import tw.com.soldeto.app.App

object OSHelper {

    @JvmStatic
    val versionName: String?
        get()  {
            // Returns null instead of throwing when the package lookup fails, after printing the
            // stack trace.
            var verName: String? = null
            try {
                val ctx = App.shared.context
                verName = ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionName
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            return verName
        }

    @JvmStatic
    val versionCode: Long
    /**
     * Unlike versionName, this lets NameNotFoundException reach the caller.
     */
    @Throws(PackageManager.NameNotFoundException::class)
    get()  {
        val ctx = App.shared.context
        return ctx.packageManager.getPackageInfo(ctx.packageName, 0).longVersionCode
    }

    @JvmStatic
    val deviceId: String
        get() {
        return androidId
    }

    private val androidId: String
        get() {
        return Settings.Secure.getString(App.shared.context.contentResolver, Settings.Secure.ANDROID_ID)
    }
}
