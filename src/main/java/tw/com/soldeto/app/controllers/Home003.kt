/*
 * Shows the main menu as a RecyclerView of icon tiles and opens the screen or action behind a
 * tapped tile. The list is rebuilt on every resume and after a successful login, so the account
 * tile appears only while signed in. Tiles flagged isAuthGuard need a login: the tapped tile is
 * kept in _tryEnterMenu, Home002 is started with request code 123, and on RESULT_OK the menu is
 * rebuilt and that tile opened. Each resume also asks the backend for a newer app version and, if
 * one is reported, offers to open the store listing.
 */
package tw.com.soldeto.app.controllers

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import tw.com.soldeto.app.App
import tw.com.soldeto.app.R
import tw.com.soldeto.app.controllers.fa001.FA001
import tw.com.soldeto.app.controllers.fa002.FA002
import tw.com.soldeto.app.controllers.fa003.FA003
import tw.com.soldeto.app.helper.NavHelper
import tw.com.soldeto.app.helper.OSHelper
import tw.com.soldeto.app.helper.UIHelper
import tw.com.soldeto.app.services.AuthService
import tw.com.soldeto.app.services.ServiceProvider
import tw.com.soldeto.app.services.UpgradeService
import tw.com.soldeto.app.services.getRequiredService
import tw.com.soldeto.app.services.getService
import tw.com.soldeto.app.views.RecycleCommonAdapter

class Home003 : BaseController() {

    private var _auth: AuthService? = null
    private lateinit var _upgradeRepo: UpgradeService

    /**
     * A tile opens activityClass when set; onClick is used only when activityClass is null.
     * isAuthGuard defaults to false, so tiles that leave it unset open without a login.
     */
    class MenuItem {
        var imageId: Int = 0
        var name: String? = null
        var activityClass: Class<*>? = null
        var onClick: View.OnClickListener? = null
        var isAuthGuard = false
    }

    private var _menuItems = mutableListOf<MenuItem>()
    /**
     * Holds the guarded tile tapped while signed out; onActivityResult opens it once the login
     * returns RESULT_OK.
     */
    private var _tryEnterMenu: MenuItem? = null

    private var recycleView1: RecyclerView? = null
    private var _recycleAdapter: RecycleAdapter? = null

    class RecycleHolder(v: View) : RecyclerView.ViewHolder(v) {
        var imgMenu: ImageView = v.findViewById<ImageView>(R.id.imgMenu)
    }

    class RecycleAdapter : RecycleCommonAdapter<MenuItem, RecycleHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecycleHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.home003_item, parent, false)
            return RecycleHolder(view)
        }

        /**
         * Only the icon is bound; the tile's name is not shown.
         */
        override fun onBindViewHolder(holder: RecycleHolder, position: Int) {
            val item = this.items[position]
            holder.imgMenu.setImageResource(item.imageId)
        }
    }

    // region override
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.home003)

        _auth = ServiceProvider.shared.getService<AuthService>()
        _upgradeRepo = ServiceProvider.shared.getRequiredService<UpgradeService>()

        recycleView1 = findViewById<RecyclerView>(R.id.recycleView1)
        _recycleAdapter = RecycleAdapter()
        recycleView1?.adapter = _recycleAdapter
        // Clicks report the adapter position, which recycleClick maps back to a MenuItem.
        UIHelper.setRecyclerViewItemClick(recycleView1!!, { view, position -> recycleClick(view, position) })
    }
    // endregion

    override fun onResume() {
        super.onResume()
        // Rebuilding on each resume picks up a login or logout made on another screen.
        refreshMenus()
        checkNewAppVersion()
    }

    private fun refreshMenus() {
        // Cleared first so repeated calls do not append duplicate tiles.
        _menuItems.clear()

        //FA001
        _menuItems.add(MenuItem().also {
            it.activityClass = FA001::class.java
            it.imageId = R.drawable.menu_fa001
            it.name = "問題諮詢"
            it.isAuthGuard = true
        })

        //FA002
        _menuItems.add(MenuItem().also {
            it.activityClass = FA002::class.java
            it.imageId = R.drawable.menu_fa002
            it.name = "生理訊號"
            it.isAuthGuard = true
        })

        //FA003
        _menuItems.add(MenuItem().also {
            it.activityClass = FA003::class.java
            it.imageId = R.drawable.menu_fa003
            it.name = "圖片上傳"
            it.isAuthGuard = true
        })

        //FA004: the shop opens through NavHelper
        _menuItems.add(MenuItem().also {
            // This tile has no activityClass, so goMenu falls through to this listener.
            it.onClick = View.OnClickListener { NavHelper.goFA004(this) }
            it.imageId = R.drawable.menu_fa004
            it.name = "產品專區"
            it.isAuthGuard = true
        })

        // No isAuthGuard here, so the settings tile opens even when signed out.
        _menuItems.add(MenuItem().also {
            it.activityClass = Home004::class.java
            it.imageId = R.drawable.menu_home004
            it.name = "系統設定"
        })

        // Added only while logged in, so it is the sixth item when present and absent otherwise.
        if (_auth!!.isAuthOk()) {
            _menuItems.add(MenuItem().also {
                it.activityClass = Home006::class.java
                it.imageId = R.drawable.menu_home006
                it.name = "會員帳號"
            })
        }

        // The adapter's list is replaced wholesale and redrawn with notifyDataSetChanged.
        _recycleAdapter!!.items.clear()
        _recycleAdapter!!.items.addAll(_menuItems)
        _recycleAdapter!!.notifyDataSetChanged()

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful login from Home002 continues; a cancelled one leaves the menu
        // unchanged and _tryEnterMenu still set.
        if ((requestCode == 123) && (resultCode == Activity.RESULT_OK)) {

            // Rebuilt before opening the tile so the list matches the new login state.
            this.refreshMenus()

            goMenu(_tryEnterMenu!!)
        }
    }

    private fun recycleClick(view: View, position: Int) {
        // The position indexes the adapter's list, which refreshMenus last filled.
        val item = _recycleAdapter!!.items[position]

        // Example: tapping the FA002 tile while signed out stores it and starts Home002; when
        // already signed in, or for the settings tile, goMenu runs at once.
        if (item.isAuthGuard) {
            if (!_auth!!.isAuthOk()) {
                _tryEnterMenu = item
                startActivityForResult(Intent(this@Home003, Home002::class.java), 123)
                return
            }
        }

        goMenu(item)
    }

    private fun goMenu(item: MenuItem) {
        if (item.activityClass != null) {
            val i = Intent(this@Home003, item.activityClass)
            startActivity(i)
        } else if (item.onClick != null) {
            // The listener receives a null View; the FA004 listener does not use its argument.
            item.onClick!!.onClick(null)
        }
    }

    private fun checkNewAppVersion() {
        // The version name is read on the UI thread before the backend call and must not be null.
        val ver = OSHelper.versionName!!

        App.shared.backendQueue.post {
            try {
                // Runs on the backend queue; the prompt appears only when the result is "OK" and
                // data is non-empty, and data is shown as the new version in the message.
                val result = _upgradeRepo.checkVersion(this.packageName, ver)
                if (result.result == "OK") {
                    val dataAsStr = result.data
                    if (dataAsStr != null && dataAsStr.length > 0) {

                        // The dialog is posted to the main queue because this block runs on the
                        // backend queue.
                        App.shared.mainQueue.post {
                            showMessage("版本更新通知", "新版本${dataAsStr} 已發布，請前往商店更新。謝謝!!", {
                                try {
                                    // The market: URI opens the store app; if no activity handles
                                    // it, ActivityNotFoundException falls back to the web listing
                                    // for the same package.
                                    startActivity(
                                        Intent(
                                            Intent.ACTION_VIEW,
                                            Uri.parse("market://details?id=" + this.packageName)
                                        )
                                    )
                                } catch (ex: ActivityNotFoundException) {
                                    startActivity(
                                        Intent(
                                            Intent.ACTION_VIEW,
                                            Uri.parse("https://play.google.com/store/apps/details?id=" + this.packageName)
                                        )
                                    )
                                }
                            })

                        }
                    }
                }
            } catch (e: Exception) {
                // A failed version check is only printed, so the menu stays usable.
                print(e.message)
            }
        }
    }
}
