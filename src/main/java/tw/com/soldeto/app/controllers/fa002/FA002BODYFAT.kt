/*
 * Body-fat screen: reuses FA002V1's three tabs, each given the code BODYFAT, label 體脂肪 and unit %.
 */
package tw.com.soldeto.app.controllers.fa002

import tw.com.soldeto.app.controllers.TabController

class FA002BODYFAT : FA002V1() {
    override fun createFragments(): List<TabController.ITabFragment> {
        return listOf(FA002V1Tab1("BODYFAT","體脂肪","%"),
                    FA002V1Tab2("BODYFAT","體脂肪","%"),
                    FA002V1Tab3("BODYFAT","體脂肪","%"))
    }
}
