/*
 * Shows a list of ScanIn records, one row each with document number, date and total item count,
 * and opens ActivityScanInItems with the tapped record as an intent extra. The bind step uses the
 * activity captured in onCreateViewHolder, so rows can be bound only after a holder has been
 * created.
 */
package jp.co.talbefen.adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import jp.co.talbefen.R
import jp.co.talbefen.activities.ActivityScanIn
import jp.co.talbefen.activities.ActivityScanInItems
import jp.co.talbefen.profiles.ScanIn

class ScanInRecyclerViewAdapter(private val dataset: ArrayList<ScanIn> = arrayListOf()) :
  BaseRecyclerViewAdapter<ScanIn>(dataset) {
  private lateinit var ctx: Context
  private lateinit var activity: ActivityScanIn

  companion object {
    private const val VIEW_ID = R.layout.list_simple_item
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
    ctx = parent.context
    // This cast throws ClassCastException if the list is hosted by any activity other than
    // ActivityScanIn.
    activity = ctx as ActivityScanIn
    val view =
        LayoutInflater.from(ctx).inflate(VIEW_ID, parent, false)
    return ViewHolder(view)
  }

  override fun getItemCount(): Int {
    return dataset.size
  }

  private fun bindViewHolder(holder: ViewHolder, position: Int) {
    val scanIn = dataset[position]
    holder.documentNumberText.text = scanIn.documentNumber
    holder.documentDateText.text = scanIn.documentDate
    holder.totalItemText.text =
        activity.getString(R.string.total_item, scanIn.totalItem)
    holder.itemView.setOnClickListener {
      val intent = Intent(ctx, ActivityScanInItems::class.java)
      // The extra key is the scan_in string resource, so the receiving screen must read the extra
      // with that same string.
      intent.putExtra(activity.getString(R.string.scan_in), scanIn)
      activity.startActivity(intent)
    }
  }

  override fun onBindViewHolder(holder: BaseRecyclerViewAdapter.ViewHolder, position: Int) {
    // The cast holds only because every holder comes from this adapter's onCreateViewHolder.
    bindViewHolder(holder as ViewHolder, position)
  }

  class ViewHolder(view: View) : BaseRecyclerViewAdapter.ViewHolder(view) {
    val documentNumberText: TextView = view.findViewById(R.id.text_one)
    val documentDateText: TextView = view.findViewById(R.id.text_two)
    val totalItemText: TextView = view.findViewById(R.id.text_three)
  }
}
