/*
 * Base tab screen that supplies menu_fa002, applies the action bar style on creation and holds
 * lastVsId for its tabs to compare.
 */
package tw.com.soldeto.app.controllers.fa002

import android.os.Bundle
import tw.com.soldeto.app.R
import tw.com.soldeto.app.controllers.TabController

abstract class FA002V1 : TabController() {
    var lastVsId: Int? = null

    override fun getMenuId(): Int {
        return R.menu.menu_fa002
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setActionBarStyle()
    }
}
