/*
 * Shows ActionLog entries as rows of a simple three-text layout: the first text gets the entry's
 * datetime, the second its description, and the third is hidden. The list is shared with the base
 * class. Its clearList, addItem, editItem and deleteItem methods change the list and notify the
 * view, while this class only reads it by position.
 */
package jp.co.talbefen.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import jp.co.talbefen.R
import jp.co.talbefen.activities.ActivityActionLog
import jp.co.talbefen.profiles.ActionLog

class ActionLogRecyclerViewAdapter(
    private val dataset: ArrayList<ActionLog> = ArrayList()
) : BaseRecyclerViewAdapter<ActionLog>(dataset) {

    private lateinit var activity: ActivityActionLog
    private lateinit var ctx: Context

    companion object {
        private val VIEW_ID = R.layout.list_simple_item
    }

    class ViewHolder(view: View) : BaseRecyclerViewAdapter.ViewHolder(view) {
        val dateText: TextView = view.findViewById(R.id.text_one)
        val actionText: TextView = view.findViewById(R.id.text_two)
        val thirdText: TextView = view.findViewById(R.id.text_three)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        ctx = parent.context
        // The cast throws ClassCastException if the list is hosted anywhere other than
        // ActivityActionLog, even though binding here never uses the activity.
        activity = ctx as ActivityActionLog

        val v = LayoutInflater.from(ctx).inflate(VIEW_ID, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: BaseRecyclerViewAdapter.ViewHolder, position: Int) {
        bindViewHolder(holder as ViewHolder, position)
    }

    override fun getItemCount(): Int {
        return dataset.size
    }

    private fun bindViewHolder(holder: ViewHolder, position: Int) {
        val actionLog = dataset[position]

        holder.dateText.text = actionLog.datetime
        holder.actionText.text = actionLog.description
        // Hiding is set on every bind, so the third line never shows.
        holder.thirdText.visibility = View.GONE
    }
}
