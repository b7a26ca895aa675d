/*
 * Builds the three FA002V1 tabs for kind "WT", labelled "體重", with unit kg.
 */
package tw.com.soldeto.app.controllers.fa002

import tw.com.soldeto.app.controllers.TabController

class FA002WT: FA002V1() {
    override fun createFragments(): List<TabController.ITabFragment> {
        return listOf(
            FA002V1Tab1("WT", "體重", "kg"),
            FA002V1Tab2("WT", "體重", "kg"),
            FA002V1Tab3("WT", "體重", "kg")
        )
    }
}
