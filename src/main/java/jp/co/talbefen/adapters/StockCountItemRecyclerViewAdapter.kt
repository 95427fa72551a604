/*
 * Shows the codes scanned during a stock count, numbered from one, and lets the user rescan or
 * delete an entry. Each listener reads holder.adapterPosition when it fires, so after removals the
 * action targets the row's current place, not the position it was bound at. A tap goes to the host
 * activity's rescan, while a long press asks for confirmation in a dialog before calling
 * deleteItem.
 */
package jp.co.talbefen.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import java.util.ArrayList

import jp.co.talbefen.R
import jp.co.talbefen.activities.ActivityStockCount
import jp.co.talbefen.dialogs.DialogGeneric

class StockCountItemRecyclerViewAdapter(private val dataset: ArrayList<String> = arrayListOf()) :
    BaseRecyclerViewAdapter<String>(dataset) {

    companion object {
        private const val VIEW_ID = R.layout.list_simple_item
    }

    private lateinit var activity: ActivityStockCount
    private lateinit var ctx: Context

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        ctx = parent.context
        // The host must be ActivityStockCount, because the row listeners call its rescan and use
        // its fm.
        activity = ctx as ActivityStockCount
        val view = LayoutInflater.from(ctx).inflate(VIEW_ID, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: BaseRecyclerViewAdapter.ViewHolder, position: Int) {
        bindViewHolder(holder as ViewHolder, position)
    }

    override fun getItemCount(): Int {
        return dataset.size
    }

    class ViewHolder(view: View) : BaseRecyclerViewAdapter.ViewHolder(view) {
        val numberText: TextView = view.findViewById(R.id.text_one)
        val codeText: TextView = view.findViewById(R.id.text_two)
        val thirdText: TextView = view.findViewById(R.id.text_three)
    }

    private fun bindViewHolder(holder: ViewHolder, position: Int) {
        val code = dataset[position]

        // Position 0 shows as "1" and position 4 as "5".
        holder.numberText.text =
            activity.getString(R.string.index_number, (holder.adapterPosition + 1).toString())
        holder.codeText.text = code
        // The shared layout has a third text slot that this list does not use, so it is hidden on
        // every bind.
        holder.thirdText.visibility = View.GONE

        holder.itemView.setOnClickListener { activity.rescan(holder.adapterPosition) }
        // Returning true marks the long press as consumed, so the ordinary click listener does not
        // also fire.
        holder.itemView.setOnLongClickListener {
            DialogGeneric("Delete",
                "Are you sure you want to delete #${holder.adapterPosition + 1}?",
                "YES", { dialogInterface, _ ->
                    deleteItem(holder.adapterPosition)
                    dialogInterface.dismiss()
                }, "NO").show(activity.fm, "Dialog Generic")
            true
        }
    }
}
