/*
 * Shows scan-in items as cards. Each card's colour reflects whether it is selected and how many of
 * its label and rack codes are filled, and a lock icon and the locker's name appear when it is
 * locked. The selected positions live in the hosting ActivityScanInItems, which this adapter
 * reads. A card tap passes the holder's current adapter position to setSelectedItem. The ctx and
 * activity fields are set in onCreateViewHolder, so binding relies on a holder having been created
 * first.
 */
package jp.co.talbefen.adapters

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.material.card.MaterialCardView
import java.text.DecimalFormat
import jp.co.talbefen.R
import jp.co.talbefen.activities.ActivityScanInItems
import jp.co.talbefen.profiles.ScanInItem

class ScanInItemRecyclerViewAdapter(
    private val dataset: ArrayList<ScanInItem>
) : BaseRecyclerViewAdapter<ScanInItem>(dataset) {

    private lateinit var activity: ActivityScanInItems
    private lateinit var ctx: Context

    companion object {
        private val VIEW_ID = R.layout.list_scan_in_item_2
    }

    class ViewHolder(view: View) : BaseRecyclerViewAdapter.ViewHolder(view) {
        val cardView: MaterialCardView = view.findViewById(R.id.card_view)
        val countText: TextView = view.findViewById(R.id.count)
        val tpnText: TextView = view.findViewById(R.id.tpn)
        val idText: TextView = view.findViewById(R.id.id)
        val tpnCodeText: TextView = view.findViewById(R.id.tpn_code)
        val keyText: TextView = view.findViewById(R.id.key)
        val lotText: TextView = view.findViewById(R.id.lot)
        val expiryText: TextView = view.findViewById(R.id.expiry)
        val defaultRackText: EditText = view.findViewById(R.id.default_rack)
        val labelCodeText: EditText = view.findViewById(R.id.label_code)
        val rackCodeText: EditText = view.findViewById(R.id.rack_code)
        val lockedByText: TextView = view.findViewById(R.id.locked_by)
        val quantityText: TextView = view.findViewById(R.id.quantity)
        val statusIcon: ImageView = view.findViewById(R.id.status_icon)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        ctx = parent.context
        // The cast throws ClassCastException unless the host is ActivityScanInItems, whose
        // selection state, strings and click handler binding uses.
        activity = ctx as ActivityScanInItems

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
        val scanInItem = dataset[position]

        // Selection is looked up by holder.adapterPosition rather than the bind position, and a
        // selected card skips the code-based colours.
        if (activity.selectedPositions.contains(holder.adapterPosition)) {
            holder.cardView.setCardBackgroundColor(ContextCompat.getColor(ctx, R.color.list_selected))
        } else {
            holder.cardView.setCardBackgroundColor(ContextCompat.getColor(ctx, R.color.white))
            // Both codes filled gives the done colour, exactly one gives semi-done, and neither
            // leaves white. For example, labelCode "A1" with an empty rackCode gives semi-done.
            if (scanInItem.labelCode != "" && scanInItem.rackCode != "") {
                holder.cardView.setCardBackgroundColor(ContextCompat.getColor(ctx, R.color.list_done))
            } else if (scanInItem.labelCode != "" || scanInItem.rackCode != "") {
                holder.cardView.setCardBackgroundColor(ContextCompat.getColor(ctx, R.color.list_semi_done))
            }
        }

        // The count is one-based, so position 0 shows "1".
        holder.countText.text = (position + 1).toString()
        holder.tpnText.text = scanInItem.tpn
        holder.idText.text = activity.getString(R.string.item_id, scanInItem.id)
        holder.tpnCodeText.text = activity.getString(R.string.tpn_code, scanInItem.tpnCode)
        holder.keyText.text = activity.getString(R.string.key, scanInItem.keyNo)
        holder.lotText.text = activity.getString(R.string.lot, scanInItem.lotNo)
        holder.expiryText.text = activity.getString(R.string.expiry, scanInItem.expiry)
        holder.defaultRackText.setText(scanInItem.defaultRack)

        // Either branch writes the field, so a recycled EditText never keeps a code shown for an
        // earlier item.
        if (scanInItem.labelCode != "") {
            holder.labelCodeText.setText(scanInItem.labelCode)
        } else {
            holder.labelCodeText.setText("")
        }

        if (scanInItem.rackCode != "") {
            holder.rackCodeText.setText(scanInItem.rackCode)
        } else {
            holder.rackCodeText.setText("")
        }

        // The locker's name follows the label and is drawn in black
        val lockedByStr = SpannableStringBuilder()
        lockedByStr.append(activity.getString(R.string.locked_by))
        // The start index is read before the second append runs, because arguments are evaluated
        // left to right. The span therefore covers exactly the lockedBy text, and it is empty when
        // lockedBy is empty.
        lockedByStr.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(ctx, R.color.black)),
                lockedByStr.length,
                lockedByStr.append(scanInItem.lockedBy).length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        holder.lockedByText.text = lockedByStr

        // The "0.#" pattern keeps at most one decimal and drops a trailing zero. For example, 12.0
        // shows as 12, and 3.25 shows as 3.2 under the default half-even rounding.
        val df = DecimalFormat("0.#")
        holder.quantityText.text = activity.getString(R.string.quantity, df.format(scanInItem.quantity.toDouble()), "KG")

        // An empty lockedBy means unlocked, which gives the wait icon and a hidden locker line.
        // Otherwise the lock icon shows and the line is visible. Visibility is set both ways so a
        // recycled holder doesn't keep the other state, and both branches make the card
        // selectable.
        if (scanInItem.lockedBy.isEmpty()) {
            holder.statusIcon.setImageResource(R.drawable.icon_wait)
            holder.lockedByText.visibility = View.GONE

            holder.cardView.setOnClickListener {
                activity.setSelectedItem(holder.adapterPosition)
            }
        } else {
            holder.statusIcon.setImageResource(R.drawable.icon_lock)
            holder.lockedByText.visibility = View.VISIBLE

            holder.cardView.setOnClickListener {
                activity.setSelectedItem(holder.adapterPosition)
            }
        }
    }
}
