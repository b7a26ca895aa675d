/*
 * Blood-pressure screen: uses its own three FA002BP tab fragments instead of the generic FA002V1
 * tabs, styles the action bar, and supplies the menu_fa002 options menu.
 */
package tw.com.soldeto.app.controllers.fa002

import android.os.Bundle

import tw.com.soldeto.app.R
import tw.com.soldeto.app.controllers.TabController

class FA002BP : TabController()
{
    var lastVsId: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setActionBarStyle()
    }

    override fun createFragments(): List<TabController.ITabFragment> {
        return listOf(FA002BPTab1(), FA002BPTab2(), FA002BPTab3())
    }

    override fun getMenuId(): Int {
        return R.menu.menu_fa002
    }
}
