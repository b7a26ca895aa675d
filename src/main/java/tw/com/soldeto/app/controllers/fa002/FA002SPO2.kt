/*
 * A tab activity made of three FA002SPO2 tab fragments and the shared fa002 menu. onCreate applies
 * the action bar style after the base setup, and lastVsId stays null until it is assigned.
 */
package tw.com.soldeto.app.controllers.fa002

import android.os.Bundle
import tw.com.soldeto.app.R
import tw.com.soldeto.app.controllers.TabController

class FA002SPO2 : TabController()
{
    var lastVsId: Int? = null

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setActionBarStyle()
    }

    override fun createFragments(): List<TabController.ITabFragment>
    {
        return listOf(
            FA002SPO2Tab1(),
            FA002SPO2Tab2(),
            FA002SPO2Tab3())
    }

    override fun getMenuId(): Int
    {
        return R.menu.menu_fa002
    }
}
