/*
 * Activity that hosts three BS tab fragments under the menu_fa002 action-bar menu.
 */
package tw.com.soldeto.app.controllers.fa002

import android.os.Bundle

import tw.com.soldeto.app.R
import tw.com.soldeto.app.controllers.TabController

class FA002BS : TabController() {

  /**
   * Nullable and never assigned in this class.
   */
  var lastVsId: Int? = null


  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setActionBarStyle()
  }


  override fun getMenuId(): Int {
    return R.menu.menu_fa002
  }

  override fun createFragments(): List<ITabFragment> {
    return listOf(FA002BSTab1(), FA002BSTab2(), FA002BSTab3())
  }
}
