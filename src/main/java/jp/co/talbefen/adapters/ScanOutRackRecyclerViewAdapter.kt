/*
 * Shows one row per rack of a scan-out document and opens the item screen for the tapped rack.
 * onCreateViewHolder captures the host ActivityScanOutRacks from the parent's context.
 * bindViewHolder then uses that activity to format the counts, pass its scanOut along and start
 * ActivityScanOutItems. The activity fields are set only on holder creation, which RecyclerView
 * performs before any bind.
 */
package jp.co.talbefen.adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import java.util.ArrayList

import jp.co.talbefen.R
import jp.co.talbefen.activities.ActivityScanOutItems
import jp.co.talbefen.activities.ActivityScanOutRacks
import jp.co.talbefen.profiles.ScanOutRack

class ScanOutRackRecyclerViewAdapter(private val dataset: ArrayList<ScanOutRack> = arrayListOf()) :
    BaseRecyclerViewAdapter<ScanOutRack>(dataset) {

    companion object {
        private const val VIEW_ID = R.layout.list_simple_item
    }

    private lateinit var activity: ActivityScanOutRacks
    private lateinit var ctx: Context

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        ctx = parent.context
        // The cast throws if the list sits in any other context, so this adapter works only inside
        // ActivityScanOutRacks.
        activity = ctx as ActivityScanOutRacks
        val view = LayoutInflater.from(ctx).inflate(VIEW_ID, parent, false)
        return ViewHolder(view)
    }

    /**
     * RecyclerView passes the base holder type; the cast holds because onCreateViewHolder returns
     * only this ViewHolder.
     */
    override fun onBindViewHolder(holder: BaseRecyclerViewAdapter.ViewHolder, position: Int) {
        bindViewHolder(holder as ViewHolder, position)
    }

    override fun getItemCount(): Int {
        return dataset.size
    }

    class ViewHolder(view: View) : BaseRecyclerViewAdapter.ViewHolder(view) {
        val rackCodeText: TextView = view.findViewById(R.id.text_one)
        val totalItemText: TextView = view.findViewById(R.id.text_two)
        val totalItemFoundText: TextView = view.findViewById(R.id.text_three)
    }

    private fun bindViewHolder(holder: ViewHolder, position: Int) {
        val scanOutRack = dataset[position]

        holder.rackCodeText.text = scanOutRack.code
        holder.totalItemText.text = activity.getString(R.string.total_item, scanOutRack.totalItem)
        holder.totalItemFoundText.text =
            activity.getString(R.string.total_item_found, scanOutRack.totalItemFound)

        // The listener captures the rack bound at this moment, so rebinding a recycled row
        // replaces it with the new rack.
        holder.itemView.setOnClickListener {
            val intent = Intent(ctx, ActivityScanOutItems::class.java)
            // Extra keys are taken from string resources, and the parent scan-out travels together
            // with the chosen rack.
            intent.putExtra(activity.getString(R.string.scan_out), activity.scanOut)
            intent.putExtra(activity.getString(R.string.scan_out_rack), scanOutRack)
            activity.startActivity(intent)
        }
    }
}
