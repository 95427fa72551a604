/*
 * Holds a mutable list and turns each edit of it into the matching RecyclerView change
 * notification, so subclasses only build and bind rows.
 */
package jp.co.talbefen.adapters

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class BaseRecyclerViewAdapter<T>(private val dataset: ArrayList<T>) : RecyclerView.Adapter<BaseRecyclerViewAdapter.ViewHolder>() {

    open class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    fun clearList() {
        /**
         * Size is read before clearing, since afterwards it would be zero and no rows would be
         * reported removed.
         */
        val size = dataset.size
        dataset.clear()
        notifyItemRangeRemoved(0, size)
    }

    fun addItem(item: T) {
        dataset.add(item)
        notifyItemInserted(itemCount - 1)
    }

    fun editItem(item: T, position: Int) {
        dataset[position] = item
        notifyItemChanged(position)
    }

    fun deleteItem(position: Int) {
        dataset.removeAt(position)
        notifyItemRemoved(position)
        notifyItemRangeChanged(0, itemCount)
    }
}
