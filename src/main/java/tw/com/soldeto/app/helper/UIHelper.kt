/*
 * Attaches click handling to views by wrapping callbacks in the app's listener classes.
 */
package tw.com.soldeto.app.helper

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import tw.com.soldeto.app.views.RecyclerViewClickListener
import tw.com.soldeto.app.views.SafeClickListener

object UIHelper {
    /**
     * Adds a touch listener and does not replace existing ones, so calling this twice on one
     * RecyclerView registers two listeners.
     */
    fun setRecyclerViewItemClick(recyclerView: RecyclerView, itemClickEvent: (View, Int) -> Unit) {
        recyclerView
            .addOnItemTouchListener(RecyclerViewClickListener(
                recyclerView.context,
                itemClickEvent
            ))
    }

    fun setSafeOnClickListener(view: View, onSafeClick: (View) -> Unit) {
        // Replaces any click listener already set on the view.
        val safeClickListener = SafeClickListener {
            onSafeClick(it)
        }
        view.setOnClickListener(safeClickListener)
    }
}
