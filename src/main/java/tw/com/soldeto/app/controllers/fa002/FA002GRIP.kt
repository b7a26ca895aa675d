/*
 * Sets up the "GRIP" tab screen: three FA002V1 tab fragments, each given the same kind code, label
 * and unit.
 */
package tw.com.soldeto.app.controllers.fa002

import tw.com.soldeto.app.controllers.TabController

class FA002GRIP : FA002V1()
{
    override fun createFragments(): List<TabController.ITabFragment>
    {
        return listOf(
            FA002V1Tab1("GRIP", "握力", "kg"),
            FA002V1Tab2("GRIP", "握力", "kg"),
            FA002V1Tab3("GRIP", "握力", "kg")
        )
    }
}
