/*
 * A tab screen holding FA003Tab1 and FA003Tab2 that applies the action bar style after the base
 * onCreate and uses menu_fa003.
 */
package tw.com.soldeto.app.controllers.fa003

import android.os.Bundle

import tw.com.soldeto.app.R
import tw.com.soldeto.app.controllers.TabController

class FA003: TabController() {

    /**
     * An upload id kept on the activity; nothing in this class sets or reads it.
     */
    var lastUploadId: String? = null

    override fun createFragments(): List<TabController.ITabFragment> {
        return listOf(
            FA003Tab1(),
            FA003Tab2(),
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setActionBarStyle()
    }

    override fun getMenuId(): Int {
        return R.menu.menu_fa003
    }
}
