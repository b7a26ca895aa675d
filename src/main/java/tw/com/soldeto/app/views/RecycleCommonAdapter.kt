/*
 * Base RecyclerView adapter whose item count is the size of its mutable items list; subclasses
 * create and bind the holders.
 */
package tw.com.soldeto.app.views

import androidx.recyclerview.widget.RecyclerView

abstract class RecycleCommonAdapter<TItem, THolder : RecyclerView.ViewHolder>() : RecyclerView.Adapter<THolder>() {
    var items: ArrayList<TItem> = ArrayList<TItem>()
    override fun getItemCount(): Int {
        return items.size
    }
}
