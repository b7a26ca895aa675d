/*
 * Starts the app's screens from a given Activity, one method per target screen class. Each method
 * builds an explicit Intent with no extras or flags and calls startActivity, so the new screen is
 * pushed on top of the caller and receives no data from it. Any screen that needs parameters has
 * to be passed them some other way.
 */
package tw.com.soldeto.app.helper

import android.app.Activity
import android.content.Intent
import tw.com.soldeto.app.controllers.Home001
import tw.com.soldeto.app.controllers.Home002
import tw.com.soldeto.app.controllers.Home003
import tw.com.soldeto.app.controllers.fa001.FA001
import tw.com.soldeto.app.controllers.fa002.FA002
import tw.com.soldeto.app.controllers.fa002.FA002BP
import tw.com.soldeto.app.controllers.fa002.FA002BS
import tw.com.soldeto.app.controllers.fa003.FA003
import tw.com.soldeto.app.controllers.fa004.FA004A

object NavHelper {

    fun goHome001(activity: Activity) {
        activity.startActivity(
            Intent(activity, Home001::class.java)
        )
    }

    fun goHome002(activity: Activity) {
        activity.startActivity(
            Intent(activity, Home002::class.java)
        )
    }

    fun goHome003(activity: Activity) {
        activity.startActivity(
            Intent(activity, Home003::class.java)
        )
    }

    fun goFA001(activity: Activity) {
        activity.startActivity(
            Intent(activity, FA001::class.java)
        )
    }

    fun goFA002(activity: Activity){
        activity.startActivity(
            Intent(activity, FA002::class.java)
        )
    }
    fun goFA003(activity: Activity){
        activity.startActivity(
            Intent(activity, FA003::class.java)
        )
    }
    /**
     * Opens FA004A, not a class named FA004.
     */
    fun goFA004(activity: Activity){
        activity.startActivity(
            Intent(activity, FA004A::class.java)
        )
    }

    /**
     * Opens FA002BP, a screen separate from FA002, which goFA002 opens.
     */
    fun goFA002Bp(activity: Activity){
        activity.startActivity(
            Intent(activity, FA002BP::class.java)
        )
    }

    fun goFA002Bs(activity: Activity){
        activity.startActivity(
            Intent(activity, FA002BS::class.java)
        )
    }
}
