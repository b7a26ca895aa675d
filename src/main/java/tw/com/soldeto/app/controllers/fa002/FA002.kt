/*
 * Shows a grid or list menu of vital-sign categories, and each entry opens its own recording
 * screen. onCreate builds eight MenuItem entries in display order, hands them to a RecycleAdapter
 * bound to recycleView1, and registers recycleClick for taps. recycleClick looks up the tapped
 * entry by adapter position. It starts that entry's activity class, or else runs its click
 * listener.
 */
package tw.com.soldeto.app.controllers.fa002

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import tw.com.soldeto.app.R
import tw.com.soldeto.app.controllers.BaseController
import tw.com.soldeto.app.databinding.Fa002Binding
import tw.com.soldeto.app.databinding.Fa002ItemBinding
import tw.com.soldeto.app.helper.UIHelper
import tw.com.soldeto.app.views.RecycleCommonAdapter

class FA002 : BaseController() {
    private var _recycleAdapter: RecycleAdapter? = null
    /**
     * Menu source list; its order is the on-screen order: blood pressure, blood sugar, blood
     * oxygen, body temperature, weight, water intake, body fat, grip strength.
     */
    private val _menuItems : MutableList<MenuItem> = ArrayList()

    private lateinit var binding: Fa002Binding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = Fa002Binding.inflate(layoutInflater)
        setContentView(binding.root)
        setActionBarStyle()

        val item0 = MenuItem()
        item0.activityClass = FA002BP::class.java
        item0.imageId = R.drawable.vs_bp
        item0.name = "血壓"
        _menuItems.add(item0)


        val item1 = MenuItem()
        item1.activityClass = FA002BS::class.java
        item1.imageId = R.drawable.vs_bs
        item1.name = "血糖"
        _menuItems.add(item1)

        val itemSpo2 = MenuItem()
        itemSpo2.activityClass = FA002SPO2::class.java
        itemSpo2.imageId = R.drawable.vs_spo2
        itemSpo2.name = "血氧"
        _menuItems.add(itemSpo2)

        val item2 = MenuItem()
        item2.activityClass = FA002BT::class.java
        item2.imageId = R.drawable.vs_bt
        item2.name = "體溫"
        _menuItems.add(item2)

        val item3 = MenuItem()
        item3.activityClass = FA002WT::class.java
        item3.imageId = R.drawable.vs_wt
        item3.name = "體重"
        _menuItems.add(item3)

        val item4 = MenuItem()
        item4.activityClass = FA002WATER::class.java
        item4.imageId = R.drawable.vs_water
        item4.name = "飲水量"
        _menuItems.add(item4)

        val item5 = MenuItem()
        item5.activityClass = FA002BODYFAT::class.java
        item5.imageId = R.drawable.vs_bodyfat
        item5.name = "體脂肪"
        _menuItems.add(item5)

        val item6 = MenuItem()
        item6.activityClass = FA002GRIP::class.java
        item6.imageId = R.drawable.vs_grip
        item6.name = "握力"
        _menuItems.add(item6)

        // The adapter is attached while still empty. The items are added at the end of onCreate,
        // and notifyDataSetChanged then redraws the list.
        _recycleAdapter = RecycleAdapter()
        binding.recycleView1.adapter = _recycleAdapter!!

        UIHelper.setRecyclerViewItemClick(binding.recycleView1, this::recycleClick)

        // Copies the menu entries into the adapter's own list, which is what onBindViewHolder and
        // recycleClick read from.
        _recycleAdapter?.items?.addAll(_menuItems)
        _recycleAdapter?.notifyDataSetChanged()
    }

    /**
     * The position indexes the adapter's items. An activity class takes priority over onClick, and
     * an entry with neither ignores the tap. All eight entries built in onCreate set an activity
     * class, so they all open a screen.
     */
    fun recycleClick(view: View, position:Int) {
        val item = _recycleAdapter!!.items[position]
        val cls = item.activityClass

        if(cls != null) {
            startActivity(Intent(this, cls))
        } else if(item.onClick != null){
            item.onClick!!.onClick(view)
        }
    }

    /**
     * Inflates one Fa002Item row per holder and fills its image and label from the MenuItem at
     * that position.
     */
    class RecycleAdapter : RecycleCommonAdapter<MenuItem, RecycleHolder>() {
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecycleHolder {
            val binding = Fa002ItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return RecycleHolder(binding)
        }

        override fun onBindViewHolder(
            holder: RecycleHolder,
            position: Int
        ) {
            val item = items[position]

            holder.binding.imgMenu.setImageResource(item.imageId)
            holder.binding.txtMenu.text = item.name
        }
    }

    /**
     * Keeps the row's view binding so binding can reach imgMenu and txtMenu without lookups.
     */
    class RecycleHolder(val binding: Fa002ItemBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * Mutable description of one menu entry. imageId is a drawable resource id, and activityClass
     * or onClick decides what a tap does.
     */
    class MenuItem {
        var name: String? = null
        var imageId: Int = 0
        var activityClass: Class<*>? = null
        var onClick: View.OnClickListener? = null
    }
}
