/*
 * Builds the three FA002V1 tabs for kind "WATER", labelled "飲水量", with unit ml.
 */
package tw.com.soldeto.app.controllers.fa002

import tw.com.soldeto.app.controllers.TabController

class FA002WATER: FA002V1() {

    override fun createFragments(): List<TabController.ITabFragment> {
        return listOf(
            FA002V1Tab1("WATER", "飲水量", "ml"),
            FA002V1Tab2("WATER", "飲水量", "ml"),
            FA002V1Tab3("WATER", "飲水量", "ml")
        )
    }
}
