/*
 * Lists scan-out documents, one row each with number, date and item total, and opens the rack
 * screen for the tapped document. onCreateViewHolder stores the host ActivityScanOut taken from
 * the parent's context. bindViewHolder uses it to format the total and to start
 * ActivityScanOutRacks with the chosen ScanOut as an extra.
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
import jp.co.talbefen.activities.ActivityScanOut
import jp.co.talbefen.activities.ActivityScanOutRacks
import jp.co.talbefen.profiles.ScanOut

class ScanOutRecyclerViewAdapter(private val dataset: ArrayList<ScanOut> = arrayListOf()) :
    BaseRecyclerViewAdapter<ScanOut>(dataset) {

    companion object {
        private const val VIEW_ID = R.layout.list_simple_item
    }

    private lateinit var activity: ActivityScanOut
    private lateinit var ctx: Context

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        ctx = parent.context
        // Throws ClassCastException when the RecyclerView is in any other context, so the adapter
        // is tied to ActivityScanOut.
        activity = ctx as ActivityScanOut
        val view = LayoutInflater.from(ctx).inflate(VIEW_ID, parent, false)
        return ViewHolder(view)
    }

    /**
     * The downcast is sound because onCreateViewHolder only ever returns this ViewHolder subclass.
     */
    override fun onBindViewHolder(holder: BaseRecyclerViewAdapter.ViewHolder, position: Int) {
        bindViewHolder(holder as ViewHolder, position)
    }

    override fun getItemCount(): Int {
        return dataset.size
    }

    class ViewHolder(view: View) : BaseRecyclerViewAdapter.ViewHolder(view) {
        val documentNumberText: TextView = view.findViewById(R.id.text_one)
        val documentDateText: TextView = view.findViewById(R.id.text_two)
        val totalItemText: TextView = view.findViewById(R.id.text_three)
    }

    private fun bindViewHolder(holder: ViewHolder, position: Int) {
        val scanOut = dataset[position]

        holder.documentNumberText.text = scanOut.documentNumber
        // documentDate is shown exactly as stored; no date formatting happens here.
        holder.documentDateText.text = scanOut.documentDate
        holder.totalItemText.text = activity.getString(R.string.total_item, scanOut.totalItem)

        // The click captures the ScanOut bound at this moment; its extra key comes from the
        // scan_out string resource.
        holder.itemView.setOnClickListener {
            val intent = Intent(ctx, ActivityScanOutRacks::class.java)
            intent.putExtra(activity.getString(R.string.scan_out), scanOut)
            activity.startActivity(intent)
        }
    }
}
