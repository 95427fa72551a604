/*
 * Shows each ScanOutItem of a list as a card in a RecyclerView hosted by ActivityScanOutItems.
 * onCreateViewHolder stores the parent context and casts it to that activity, and bindViewHolder
 * then reads the activity's selectedPositions and currentPosition to pick the card's stroke and
 * background colors. Binding fills the text fields from the item, colors the value part after each
 * label black with a span, and shows or hides the found and locked-by rows and the status icon.
 * Because ctx and activity are lateinit, a holder must be created before any bind runs.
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
import jp.co.talbefen.activities.ActivityScanOutItems
import jp.co.talbefen.profiles.ScanOutItem

/**
 * Adapter for scan out item RecyclerView (ActivityScanOutItems)
 */
class ScanOutItemRecyclerViewAdapter(private val dataset:ArrayList<ScanOutItem>) :
    BaseRecyclerViewAdapter<ScanOutItem>(dataset) {

    /**
     * Assigned on every onCreateViewHolder call; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var ctx:Context
    private lateinit var activity:ActivityScanOutItems

    companion object {
        /**
         * Every row uses this one layout, whatever the view type.
         */
        private val VIEW_ID = R.layout.list_scan_out_item_2
    }



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        ctx = parent.context
        // Throws ClassCastException if the RecyclerView sits in any other context than
        // ActivityScanOutItems.
        activity = ctx as ActivityScanOutItems
        // attachToRoot is false because the RecyclerView attaches the row itself.
        val view = LayoutInflater.from(ctx).inflate(VIEW_ID, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount():Int {
        // Counts the same list that binding indexes, so changes to dataset need a notify call to
        // keep rows in step.
        return dataset.size
    }

    private fun bindViewHolder(holder:ViewHolder, position:Int) {
        val data = dataset[position]

        // A blue stroke marks rows whose position is in the activity's multi-selection; all others
        // get the half-transparent black stroke.
        if (activity.selectedPositions.contains(holder.adapterPosition)) {
            holder.cardView.strokeColor = ContextCompat.getColor(ctx, R.color.list_blue)
        } else {
            holder.cardView.strokeColor = ContextCompat.getColor(ctx, R.color.black_a50)
        }

        // currentPosition is a string, and empty means no current row; otherwise toInt parses it,
        // so "3" highlights the fourth row.
        if (activity.currentPosition.isNotEmpty() && holder.adapterPosition == activity.currentPosition.toInt()) {
            holder.cardView.setCardBackgroundColor(ContextCompat.getColor(ctx, R.color.list_selected))
        } else {
            holder.cardView.setCardBackgroundColor(ContextCompat.getColor(ctx, R.color.white))
            // Only reached when the row is not current, so the current-row color wins over the
            // found color.
            if (data.found == "YES") holder.cardView.setCardBackgroundColor(ContextCompat.getColor(ctx, R.color.list_done))
        }

        //convert them to str for display
        holder.countText.text = (position+1).toString()
        holder.tpnText.text = data.tpn
        // Each getString call fills the item value into a formatted string resource.
        holder.idText.text = activity.getString(R.string.item_id, data.id)
        holder.tpnCodeText.text = activity.getString(R.string.tpn_code, data.tpnCode)
        holder.keyText.text = activity.getString(R.string.key, data.keyNo)
        holder.lotText.text = activity.getString(R.string.lot, data.lotNo)
        holder.expiryText.text = activity.getString(R.string.expiry, data.expiry)

        //paste the label code
        if (data.labelCode != "") holder.labelCodeText.setText(data.labelCode)
        else holder.labelCodeText.setText("")

        //paste the rack code
        if (data.rackCode != "") holder.rackCodeText.setText(data.rackCode)
        else holder.rackCodeText.setText("")

        //locked by
        val lockedByStr = SpannableStringBuilder()
        lockedByStr.append(activity.getString(R.string.locked_by))
        val lockedByColor = ForegroundColorSpan(ContextCompat.getColor(ctx, R.color.black))
        // The start is taken after the label, so the span covers only the appended value: a
        // 10-character label plus "abc" spans 10 to 13.
        val lockedByStart = lockedByStr.length
        lockedByStr.append(data.lockedBy)
        // INCLUSIVE_EXCLUSIVE means text inserted at the span start would take the black color,
        // while text added at the end would not.
        lockedByStr.setSpan(lockedByColor, lockedByStart, lockedByStr.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        holder.lockedByText.text = lockedByStr

        //founded by
        val foundByStr = SpannableStringBuilder()
        foundByStr.append(activity.getString(R.string.founded_by))
        val foundByColor = ForegroundColorSpan(ContextCompat.getColor(ctx, R.color.black))
        val foundByStart = foundByStr.length
        foundByStr.append(data.foundBy)
        foundByStr.setSpan(foundByColor, foundByStart, foundByStr.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        holder.foundByText.text = foundByStr

        //found time
        val foundTimeStr = SpannableStringBuilder()
        foundTimeStr.append(activity.getString(R.string.found_time))
        val foundTimeColor = ForegroundColorSpan(ContextCompat.getColor(ctx, R.color.black))
        val foundTimeStart = foundTimeStr.length
        foundTimeStr.append(data.foundDatetime)
        foundTimeStr.setSpan(foundTimeColor, foundTimeStart, foundTimeStr.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        holder.foundTimeText.text = foundTimeStr

        //quantity text and unit
        val formattedNumStr = DecimalFormat("0.#").format(data.quantity.toDouble())
        // The "0.#" format keeps at most one decimal digit and drops a trailing zero, so 2.50
        // shows "2.5" and 3.0 shows "3".
        holder.quantityText.text = activity.getString(R.string.quantity, formattedNumStr, data.unit)

        //process UI based on status
        if (data.found == "YES") {
            // Only the exact string "YES" counts as found; any other value takes the hidden branch
            // below.
            holder.statusIcon.visibility = View.VISIBLE
            holder.statusIcon.setImageResource(R.drawable.icon_done)
            holder.statusIcon.setColorFilter(ContextCompat.getColor(ctx, R.color.success))
            holder.foundTimeText.visibility = View.VISIBLE
            holder.foundByText.visibility = View.VISIBLE
        } else {
            // GONE, not INVISIBLE, so hidden rows leave no blank space in the card.
            holder.statusIcon.visibility = View.GONE
            holder.foundTimeText.visibility = View.GONE
            holder.foundByText.visibility = View.GONE
        }

        //check if locked by
        if (data.lockedBy.isEmpty()) {
            // An empty lockedBy hides the whole line, label included, even though the span was
            // already built.
            holder.lockedByText.visibility = View.GONE
        } else {
            holder.lockedByText.visibility = View.VISIBLE
        }

    }

    override fun onBindViewHolder(holder: BaseRecyclerViewAdapter.ViewHolder, position: Int) {
        // Holders come from onCreateViewHolder above, which always creates this subclass, so the
        // downcast matches.
        bindViewHolder(holder as ViewHolder, position)
    }

    /**
     * Looks up every child view once per holder; each !! throws if the layout lacks that id.
     */
    class ViewHolder(viewItem: View) : BaseRecyclerViewAdapter.ViewHolder(viewItem) {

        val cardView = viewItem.findViewById<MaterialCardView>(R.id.card_view)!!
        val countText = viewItem.findViewById<TextView>(R.id.count)!!
        val tpnText = viewItem.findViewById<TextView>(R.id.tpn)!!
        val idText = viewItem.findViewById<TextView>(R.id.id)!!
        val tpnCodeText = viewItem.findViewById<TextView>(R.id.tpn_code)!!
        val keyText = viewItem.findViewById<TextView>(R.id.key)!!
        val lotText = viewItem.findViewById<TextView>(R.id.lot)!!
        val expiryText = viewItem.findViewById<TextView>(R.id.expiry)!!
        /**
         * Label and rack codes are EditText fields, so they are filled with setText, and an empty
         * code clears the old text of a reused holder.
         */
        val labelCodeText = viewItem.findViewById<EditText>(R.id.label_code)!!
        val rackCodeText = viewItem.findViewById<EditText>(R.id.rack_code)!!
        val lockedByText = viewItem.findViewById<TextView>(R.id.locked_by)!!
        val foundByText = viewItem.findViewById<TextView>(R.id.found_by)!!
        val foundTimeText = viewItem.findViewById<TextView>(R.id.found_time)!!
        val quantityText = viewItem.findViewById<TextView>(R.id.quantity)!!
        val statusIcon = viewItem.findViewById<ImageView>(R.id.status_icon)!!
    }

}
