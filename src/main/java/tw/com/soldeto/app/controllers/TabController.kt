/*
 * Base screen for bottom-navigation tabs, where a subclass supplies the tab fragments and the menu
 * resource. Menu item i maps to fragment i by position. onCreate adds every fragment to one
 * container at once, and switching tabs only toggles view visibility, so the fragments stay
 * attached. The first onResume shows tab 0 and calls onTabLoaded on every tab before focusing the
 * first.
 */
package tw.com.soldeto.app.controllers

import android.os.Bundle
import android.view.Menu
import android.view.View
import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import tw.com.soldeto.app.R

abstract class TabController: BaseController() {

    /**
     * Wraps a tab's fragment with callbacks. onTabLoaded runs once for every tab on the first
     * resume, and onTabFocused runs each time its tab is selected or first shown.
     */
    interface ITabFragment {

        fun getFragment(): Fragment

        fun onTabLoaded()

        fun onTabFocused()

    }

    /**
     * The order must match the menu items, because the listener and showFragment index fragments
     * by menu position.
     */
    abstract fun createFragments(): List<ITabFragment>

    protected abstract fun getMenuId(): Int

    var fragments: List<ITabFragment>? = null

    /**
     * Guards the one-time setup in onResume so that returning to this screen does not load the
     * tabs again.
     */
    var init: Boolean = false

    protected var menu: Menu? = null

    private var _menuId: Int = 0

    private var _navigation: BottomNavigationView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tab_activity)

        fragments = createFragments()
        _menuId = getMenuId()

        _navigation = findViewById(R.id.navigation)
        _navigation!!.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)
        // Clearing first leaves the menu holding only the items from _menuId.
        _navigation!!.menu.clear()
        _navigation!!.inflateMenu(_menuId)
        this.menu = _navigation!!.menu

        val transaction = supportFragmentManager.beginTransaction()
        // Fragments the system restored after recreating the screen give way to the new set, so
        // each tab is shown once.
        supportFragmentManager.fragments.forEach { transaction.remove(it) }
        fragments!!.forEach { transaction.add(R.id.fragmentContainer, it.getFragment()) }
        transaction.commit()


    }

    /**
     * index is a menu position. Setting selectedItemId goes through the listener, which shows and
     * focuses the matching fragment.
     */
    fun setTabFocus(index: Int) {
        val id = menu!!.getItem(index).itemId
        _navigation!!.selectedItemId = id
    }

    /**
     * Finds the position of the tapped item, so the third item shows fragment 2. Returning false
     * for an unmatched id leaves the selection unchanged.
     */
    private val mOnNavigationItemSelectedListener = BottomNavigationView.OnNavigationItemSelectedListener { item ->

        for (i in 0 until  menu!!.size()) {
            if (menu!!.getItem(i).itemId == item.itemId) {
                showFragment(i)
                fragments!![i].onTabFocused()
                return@OnNavigationItemSelectedListener true
            }
        }

        false

    }


    /**
     * requireView needs the fragment views to exist, so this is called from onResume and the
     * listener, not from onCreate. INVISIBLE keeps hidden tabs laid out.
     */
    private fun showFragment(fragment_idx: Int) {
        for (i in 0 until fragments!!.size) {
            fragments!![i].getFragment().requireView().visibility = if (i == fragment_idx) View.VISIBLE else View.INVISIBLE
        }
    }

    override fun onResume() {
        super.onResume()

        // init is set before the callbacks run, so if one throws and goes to handleExceptionMq,
        // the setup is not retried on a later resume.
        if (!init) {
            showFragment(0)
            init = true
            try {
                for(f in fragments!!) f.onTabLoaded()
                fragments!![0].onTabFocused()
            } catch (exception: Exception) {
                this.handleExceptionMq(exception)
            }
        }

    }
}
