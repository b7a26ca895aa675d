/*
 * Hosts the two FA001 tabs and ties FA001Service to this activity's lifetime. It starts the
 * service in onCreate, before the tabs poll it for a chat user id, and stops it in onDestroy.
 */
package tw.com.soldeto.app.controllers.fa001

import android.os.Bundle
import tw.com.soldeto.app.R
import tw.com.soldeto.app.controllers.TabController
import tw.com.soldeto.app.services.FA001Service
import tw.com.soldeto.app.services.ServiceProvider
import tw.com.soldeto.app.services.getService

class FA001 : TabController() {

    private var _fa001srv: FA001Service? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setActionBarStyle()

        _fa001srv = ServiceProvider.shared.getService<FA001Service>()
        _fa001srv!!.start()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Stops the service started in onCreate once the base class has finished its own teardown.
        _fa001srv!!.stop()
    }

    override fun createFragments(): List<ITabFragment> {
        return listOf(
            // Tab 1.
            FA001Tab1(),
            // Tab 2.
            FA001Tab2()
        )
    }

    override fun getMenuId(): Int {
        return R.menu.menu_fa001
    }
}
