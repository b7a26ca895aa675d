/*
 * Sets up the "BT" tab screen: three FA002V1 tab fragments, each given the same kind code, label
 * and unit.
 */
package tw.com.soldeto.app.controllers.fa002

import tw.com.soldeto.app.controllers.TabController

class FA002BT : FA002V1()
{
    override fun createFragments(): List<TabController.ITabFragment>
    {
        return listOf(
            FA002V1Tab1("BT", "體溫", "°C"),
            FA002V1Tab2("BT", "體溫", "°C"),
            FA002V1Tab3("BT", "體溫", "°C")
        )
    }
}
